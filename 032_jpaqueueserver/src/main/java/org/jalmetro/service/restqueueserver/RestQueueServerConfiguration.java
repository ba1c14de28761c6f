package org.jalmetro.service.restqueueserver;

import org.jalmetro.service.csv.server.RestServerCSVConfiguration;
import org.jalmetro.service.queue.server.autoconfigure.QueueServerApiAutoConfiguration;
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
        QueueServerApiAutoConfiguration.class,
})
public class RestQueueServerConfiguration {
}
