/*
 * Registers the RabbitMQ API properties class for Spring Boot property binding and brings the
 * validation configuration into the same application context.
 */
package org.jalmetro.service.rabbit.api;

import org.jalmetro.service.rabbit.api.properties.RabbitMQApiProperties;
import org.jalmetro.service.validation.ValidationConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;

@EnableConfigurationProperties(RabbitMQApiProperties.class)
@Import({ValidationConfiguration.class})
public class RabbitMQApiConfiguration {
}
