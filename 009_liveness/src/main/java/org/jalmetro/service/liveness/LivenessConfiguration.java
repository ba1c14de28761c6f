package org.jalmetro.service.liveness;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "management.endpoint.health.probes.enabled", havingValue = "true")
public class LivenessConfiguration {
}
