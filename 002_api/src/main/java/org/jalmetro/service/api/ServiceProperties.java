package org.jalmetro.service.api;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Properties of this service: its name names its exchanges, topics, queues and subscriptions
 */
@ConfigurationProperties("autumn.service")
public class ServiceProperties {
    /**
     * Bound from the property autumn.service.name. It stays null while that property is not set.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
