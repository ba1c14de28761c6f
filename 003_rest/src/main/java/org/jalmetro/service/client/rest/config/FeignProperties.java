/*
 * Holds the autumn.rest-client settings bound by Spring Boot; FeignClientConfiguration reads the
 * log level from it for Feign.
 */
package org.jalmetro.service.client.rest.config;

import feign.Logger;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("autumn.rest-client")
public class FeignProperties {
    /**
     * Defaults to BASIC when autumn.rest-client.log-level is not set.
     */
    private Logger.Level logLevel = Logger.Level.BASIC;
    private Boolean oauth2;
    private String audience;

    public Logger.Level getLogLevel() {
        return logLevel;
    }

    public Boolean getOauth2() {
        return oauth2;
    }

    public String getAudience() {
        return audience;
    }

    public void setLogLevel(Logger.Level logLevel) {
        this.logLevel = logLevel;
    }

    public void setOauth2(Boolean oauth2) {
        this.oauth2 = oauth2;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }
}
