/*
 * Registers QueueApiProperties for binding and imports the shared APIConfiguration, so a module
 * importing this one gets both.
 */
package org.jalmetro.service.queue.api;

import org.jalmetro.service.api.APIConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@EnableConfigurationProperties(QueueApiProperties.class)
@Import({APIConfiguration.class})
public class QueueApiConfiguration {
}
