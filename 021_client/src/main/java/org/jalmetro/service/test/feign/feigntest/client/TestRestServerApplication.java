/*
 * Boots the Spring application; component scanning from this package finds the configuration,
 * controller, mapper and services beside it.
 */
package org.jalmetro.service.test.feign.feigntest.client;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class TestRestServerApplication {
    public static void main(String[] args) {
        SpringApplication.run(TestRestServerApplication.class, args);
    }
}
