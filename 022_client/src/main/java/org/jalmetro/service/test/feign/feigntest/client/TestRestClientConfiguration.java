/*
 * Sets up the real HTTP client by importing shared API and Feign configuration, enabling Feign
 * client interfaces and scanning this package and below for beans.
 */
package org.jalmetro.service.test.feign.feigntest.client;

import org.jalmetro.service.api.APIConfiguration;
import org.jalmetro.service.client.rest.config.FeignConfiguration;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;

/**
 * Left out of the context whenever the test-rest-client-stubs profile is active.
 */
@Profile("!test-rest-client-stubs")
@Configuration
@Import(value = {APIConfiguration.class, FeignConfiguration.class})
@EnableFeignClients
@ComponentScan
public class TestRestClientConfiguration {
}
