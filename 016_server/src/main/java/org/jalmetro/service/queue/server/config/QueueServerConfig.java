/*
 * Spring configuration that imports the queue and API configurations, loads classpath
 * service.properties and binds the RabbitMQ, Pub/Sub and queue property classes. It then picks at
 * most one messaging backend from the property autumn.messaging.type, using two nested loader
 * configurations. The Pub/Sub loader matches "pubsub" or a missing property and turns off Rabbit
 * auto-configuration. The RabbitMQ loader matches "rabbitmq" and turns off both GCP Pub/Sub
 * auto-configurations.
 */
package org.jalmetro.service.queue.server.config;

import com.google.cloud.spring.autoconfigure.pubsub.GcpPubSubAutoConfiguration;
import com.google.cloud.spring.autoconfigure.pubsub.GcpPubSubReactiveAutoConfiguration;

import org.jalmetro.service.api.APIConfiguration;
import org.jalmetro.service.pubsub.api.properties.PubSubApiProperties;
import org.jalmetro.service.pubsub.server.PubSubServerConfig;
import org.jalmetro.service.queue.api.QueueApiConfiguration;
import org.jalmetro.service.queue.api.QueueApiProperties;
import org.jalmetro.service.rabbit.api.properties.RabbitMQApiProperties;
import org.jalmetro.service.rabbit.server.config.RabbitServerConfig;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.amqp.RabbitAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;

@Configuration
@Import({
        QueueApiConfiguration.class,
        APIConfiguration.class,
})
@PropertySources(
        @PropertySource("classpath:service.properties")
)
@EnableConfigurationProperties({
        // All three property classes are bound whatever backend is chosen, because MessageSender
        // autowires both the RabbitMQ and Pub/Sub properties as required fields, not just the
        // active backend's.
        RabbitMQApiProperties.class,
        PubSubApiProperties.class,
        QueueApiProperties.class,
})
public class QueueServerConfig {

    // Pub/Sub is the default messaging type when none is configured
    @Import(PubSubServerConfig.class)
    @Configuration
    @ConditionalOnProperty(name = "autumn.messaging.type", matchIfMissing = true, havingValue = "pubsub")
    @EnableAutoConfiguration(exclude = RabbitAutoConfiguration.class)
    public class PubSubServerConfigLoader {}

    // Matches only the exact value rabbitmq. Any value other than pubsub or rabbitmq activates
    // neither loader, so neither backend server config is imported.
    @Import(RabbitServerConfig.class)
    @Configuration
    @ConditionalOnProperty(name = "autumn.messaging.type", havingValue = "rabbitmq")
    @EnableAutoConfiguration(exclude = {
            GcpPubSubAutoConfiguration.class,
            GcpPubSubReactiveAutoConfiguration.class
    })
    public class RabbitServerConfigLoader {}
}
