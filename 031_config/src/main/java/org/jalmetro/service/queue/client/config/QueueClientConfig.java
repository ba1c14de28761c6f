/*
 * Binds the RabbitMQ, Pub/Sub and queue properties, imports the shared queue API configuration,
 * and loads the receiving configuration for at most one messaging system. Each nested loader
 * imports one client configuration and turns on auto-configuration with the other system's
 * auto-configurations excluded. That way the unused broker's client is not set up. The choice
 * rests only on the autumn.messaging.type property.
 */
package org.jalmetro.service.queue.client.config;

import com.google.cloud.spring.autoconfigure.pubsub.GcpPubSubAutoConfiguration;
import com.google.cloud.spring.autoconfigure.pubsub.GcpPubSubReactiveAutoConfiguration;

import org.jalmetro.service.pubsub.api.properties.PubSubApiProperties;
import org.jalmetro.service.pubsub.client.config.PubSubClientConfig;
import org.jalmetro.service.queue.api.QueueApiConfiguration;
import org.jalmetro.service.queue.api.QueueApiProperties;
import org.jalmetro.service.rabbit.api.properties.RabbitMQApiProperties;
import org.jalmetro.service.rabbit.client.config.RabbitClientConfig;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.amqp.RabbitAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Receiving side of the messaging, picked by 'autumn.messaging.type'
 */
@Configuration
@Import({QueueApiConfiguration.class})
@EnableConfigurationProperties({
        // All three property classes are bound whichever messaging type is chosen.
        RabbitMQApiProperties.class,
        PubSubApiProperties.class,
        QueueApiProperties.class,
})
public class QueueClientConfig {

    // Pub/Sub is the default messaging type when none is configured
    @Import(PubSubClientConfig.class)
    @Configuration
    @ConditionalOnProperty(name = "autumn.messaging.type", matchIfMissing = true, havingValue = "pubsub")
    @EnableAutoConfiguration(exclude = RabbitAutoConfiguration.class)
    public class PubSubClientConfigLoader {}

    // Active only when the type is rabbitmq; any value other than pubsub or rabbitmq loads neither
    // receiving configuration.
    @Import(RabbitClientConfig.class)
    @Configuration
    @ConditionalOnProperty(name = "autumn.messaging.type", havingValue = "rabbitmq")
    @EnableAutoConfiguration(exclude = {
            GcpPubSubAutoConfiguration.class,
            GcpPubSubReactiveAutoConfiguration.class
    })
    public class RabbitClientConfigLoader {}
}
