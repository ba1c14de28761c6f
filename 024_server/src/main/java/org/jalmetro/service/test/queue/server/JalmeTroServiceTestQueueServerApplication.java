/*
 * Boots the Spring application; the annotation turns on component scanning and auto-configuration
 * from this package down, so the configuration and services below are picked up.
 */
package org.jalmetro.service.test.queue.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class JalmeTroServiceTestQueueServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(JalmeTroServiceTestQueueServerApplication.class, args);
    }

}
