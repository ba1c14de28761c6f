/*
 * Spring binds these fields through the setters. type falls back to pubsub when unset, and
 * subscribeTo stays null, not empty, when no list is configured.
 */
package org.jalmetro.service.queue.api;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Messaging properties: the messaging type and the services whose messages this one receives
 */
@ConfigurationProperties("autumn.messaging")
public class QueueApiProperties {
    public static final String RABBIT_TYPE = "rabbitmq";

    private String type = "pubsub";
    private List<String> subscribeTo;

    /**
     * Case-insensitive, so RabbitMQ also counts. A null type gives false rather than an exception
     * because the constant is the receiver.
     */
    public boolean isRabbitType() {
        return RABBIT_TYPE.equalsIgnoreCase(type);
    }

    public String getType() {
        return type;
    }

    public List<String> getSubscribeTo() {
        return subscribeTo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubscribeTo(List<String> subscribeTo) {
        this.subscribeTo = subscribeTo;
    }
}
