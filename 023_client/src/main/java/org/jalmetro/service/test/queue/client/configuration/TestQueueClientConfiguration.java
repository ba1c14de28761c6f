/*
 * Sets up the queue client environment. It pulls in the bean definitions from QueueClientConfig,
 * binds RabbitMQApiProperties from the application's properties, and supplies a meter registry
 * bean.
 */
package org.jalmetro.service.test.queue.client.configuration;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import org.jalmetro.service.queue.client.config.QueueClientConfig;
import org.jalmetro.service.rabbit.api.properties.RabbitMQApiProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(QueueClientConfig.class)
@EnableConfigurationProperties(RabbitMQApiProperties.class)
public class TestQueueClientConfiguration {

    @Bean
    public MeterRegistry meterRegistry() {
        // SimpleMeterRegistry keeps meters in memory only, so metrics recorded here are not
        // exported to any monitoring backend.
        return new SimpleMeterRegistry();
    }

}
