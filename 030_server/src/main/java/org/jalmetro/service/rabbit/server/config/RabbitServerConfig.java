/*
 * Declares the topic exchange this service publishes to, named by RabbitMQApiProperties, and
 * imports the shared RabbitMQ API and JSON message configuration.
 */
package org.jalmetro.service.rabbit.server.config;

import org.jalmetro.service.rabbit.api.RabbitMQApiConfiguration;
import org.jalmetro.service.rabbit.api.properties.RabbitMQApiProperties;
import org.jalmetro.service.rabbit.client.config.MQJsonConfig;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Sending side of RabbitMQ: this service publishes to its out exchange
 */
@Configuration
@Import({RabbitMQApiConfiguration.class, MQJsonConfig.class})
public class RabbitServerConfig {

    // A TopicExchange built from a name alone is durable and not auto-deleted.
    @Bean
    public TopicExchange outExchange(RabbitMQApiProperties rabbitMQApiProperties) {
        return new TopicExchange(rabbitMQApiProperties.getOutExchangeName());
    }
}
