package org.jalmetro.service.client.rest;

import org.jalmetro.service.api.APIConfiguration;
import org.jalmetro.service.client.rest.config.FeignConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Rest client configuration
 */
@Configuration
@Import({FeignConfiguration.class, APIConfiguration.class})
public class RestClientConfiguration {
}
