package org.jalmetro.service.client.rest.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Feign configuration
 */
@Configuration
@EnableConfigurationProperties(FeignProperties.class)
public class FeignConfiguration {
}
