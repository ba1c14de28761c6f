package org.jalmetro.service.restqueueserver;

import org.jalmetro.service.csv.server.RestServerCSVConfiguration;
import org.jalmetro.service.queue.client.config.QueueClientConfig;
import org.jalmetro.service.queue.server.config.QueueServerConfig;
import org.jalmetro.service.validation.ValidationConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * REST server with CSV downloads over JPA entities, which sends each change as a message and persists the
 * messages it receives
 */
@Configuration
@Import({
        RestServerCSVConfiguration.class,
        ValidationConfiguration.class,
        QueueServerConfig.class,
        QueueClientConfig.class,
})
public class RestQueueServerConfiguration {
}
