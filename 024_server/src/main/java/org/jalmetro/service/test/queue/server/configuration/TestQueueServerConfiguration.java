/*
 * Adds the queue server API configuration to the context and switches on Spring's scheduled and
 * asynchronous method execution; the class itself declares no beans or members.
 */
package org.jalmetro.service.test.queue.server.configuration;

import org.jalmetro.service.queue.server.autoconfigure.QueueServerApiAutoConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@Import({QueueServerApiAutoConfiguration.class})
@EnableScheduling
@EnableAsync
public class TestQueueServerConfiguration {
}
