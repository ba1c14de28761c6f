package org.jalmetro.service.liveness.rabbit;

import org.jalmetro.service.liveness.LivenessConfiguration;
import org.jalmetro.service.liveness.rabbit.probes.RabbitMQLivenessEventListener;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.boot.actuate.amqp.RabbitHealthIndicator;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Liveness that follows the connection to RabbitMQ
 */
@Configuration
@Import({LivenessConfiguration.class, RabbitMQLivenessEventListener.class})
public class LivenessRabbitConfiguration {

    /**
     * The probe reads the broker's health from this indicator, which it needs under its own type
     */
    @Bean
    @ConditionalOnBean(RabbitTemplate.class)
    @ConditionalOnMissingBean(name = "rabbitHealthIndicator")
    public RabbitHealthIndicator rabbitHealthIndicator(RabbitTemplate rabbitTemplate) {
        // Created only when a RabbitTemplate bean exists and no bean named rabbitHealthIndicator
        // is defined, so an application's own indicator wins.
        return new RabbitHealthIndicator(rabbitTemplate);
    }
}
