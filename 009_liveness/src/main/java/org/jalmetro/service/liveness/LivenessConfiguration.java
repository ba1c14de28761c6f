/*
 * Registers the liveness probe listener as a bean only when the property
 * management.endpoint.health.probes.enabled is set to true.
 */
package org.jalmetro.service.liveness;

import org.jalmetro.service.liveness.listener.LivenessProbeListener;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@ConditionalOnProperty(name = "management.endpoint.health.probes.enabled", havingValue = "true")
@Import(LivenessProbeListener.class)
public class LivenessConfiguration {
}
