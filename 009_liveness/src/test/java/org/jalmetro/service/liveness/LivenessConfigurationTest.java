/*
 * Starts a minimal context with the liveness configuration and Spring Boot's availability bean,
 * and checks that the probe's setLiveness moves the application's liveness state. Setting liveness
 * to false must give BROKEN and setting it back to true must give CORRECT again, each seen right
 * after the call.
 */
package org.jalmetro.service.liveness;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.jalmetro.service.liveness.probes.LivenessProbe;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.availability.ApplicationAvailability;
import org.springframework.boot.availability.ApplicationAvailabilityBean;
import org.springframework.boot.availability.LivenessState;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;

/**
 * Only these three classes make up the context; the property turns on the health probes.
 */
@SpringBootTest(classes = {LivenessConfiguration.class, ApplicationAvailabilityBean.class, LivenessConfigurationTest.Probe.class},
        properties = "management.endpoint.health.probes.enabled=true")
class LivenessConfigurationTest {

    static class Probe {
        @Bean
        LivenessProbe probe(ApplicationEventPublisher publisher) {
            // The probe is given the publisher through which it sends its events.
            return new LivenessProbe(publisher);
        }
    }

    @Autowired
    LivenessProbe probe;

    @Autowired
    ApplicationAvailability availability;

    @Test
    void probeTurnsLivenessBrokenAndBack() {
        assertEquals(LivenessState.CORRECT, availability.getLivenessState());
        probe.setLiveness(false, "connection lost");
        // Checked straight after the call, so the state change must take effect on the calling
        // thread.
        assertEquals(LivenessState.BROKEN, availability.getLivenessState());
        // A null reason is accepted when liveness is restored.
        probe.setLiveness(true, null);
        assertEquals(LivenessState.CORRECT, availability.getLivenessState());
    }
}
