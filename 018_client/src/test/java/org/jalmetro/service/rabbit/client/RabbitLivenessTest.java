/*
 * Checks that liveness follows the RabbitMQ connection by stopping and restarting the local
 * broker's application with rabbitmqctl. The state must first reach CORRECT, then BROKEN while the
 * broker is stopped, then CORRECT again after restart. This needs a local broker and rabbitmqctl
 * on the path.
 */
package org.jalmetro.service.rabbit.client;

import static org.awaitility.Awaitility.await;

import java.time.Duration;

import org.jalmetro.service.rabbit.api.properties.RabbitMQApiProperties;
import org.jalmetro.service.rabbit.client.config.RabbitClientConfig;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.availability.ApplicationAvailability;
import org.springframework.boot.availability.LivenessState;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Stops and starts the local broker's application: liveness follows the connection
 */
@SpringBootTest(properties = {"autumn.service.name=liveness", "management.endpoint.health.probes.enabled=true",
        "spring.rabbitmq.listener.simple.recovery-interval=1000"})
class RabbitLivenessTest {

    @Autowired
    ApplicationAvailability availability;

    @Test
    void livenessBrokenWhileTheBrokerIsDown() throws Exception {
        // The context may start before the connection is up, so CORRECT is awaited, not asserted.
        await().atMost(Duration.ofSeconds(30)).until(() -> availability.getLivenessState() == LivenessState.CORRECT);
        try {
            // stop_app stops the broker application but keeps its node running, so start_app can
            // bring it back.
            rabbitmqctl("stop_app");
            await().atMost(Duration.ofSeconds(60)).until(() -> availability.getLivenessState() == LivenessState.BROKEN);
        } finally {
            // Runs even if the BROKEN wait fails, so the broker is never left stopped for later
            // tests.
            rabbitmqctl("start_app");
        }
        await().atMost(Duration.ofSeconds(60)).until(() -> availability.getLivenessState() == LivenessState.CORRECT);
    }

    private static void rabbitmqctl(String command) throws Exception {
        // -q keeps the tool quiet; inheritIO shows its output in the test log, and waitFor blocks
        // until the command ends.
        new ProcessBuilder("rabbitmqctl", "-q", command).inheritIO().start().waitFor();
    }

    // Auto-configuration plus the client config, with the Rabbit properties bound for it.
    @Configuration
    @EnableAutoConfiguration
    @EnableConfigurationProperties(RabbitMQApiProperties.class)
    @Import(RabbitClientConfig.class)
    static class App {
    }
}
