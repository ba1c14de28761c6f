/*
 * Starts the Spring Boot application, whose component scan from this package finds the
 * configuration and listener services beneath it.
 */
package org.jalmetro.service.test.queue.client;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class BxdServiceTestQueueClientApplication {
    public static void main(String[] args) {
        SpringApplication.run(BxdServiceTestQueueClientApplication.class, args);
    }
}
