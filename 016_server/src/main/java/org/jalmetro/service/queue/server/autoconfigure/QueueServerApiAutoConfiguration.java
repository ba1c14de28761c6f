package org.jalmetro.service.queue.server.autoconfigure;

import org.jalmetro.service.queue.client.config.QueueClientConfig;
import org.jalmetro.service.queue.server.config.QueueServerConfig;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * What a queue server application needs: sending and listening on the configured messaging type
 */
@Configuration
@Import({QueueServerConfig.class, QueueClientConfig.class})
public class QueueServerApiAutoConfiguration {
}
