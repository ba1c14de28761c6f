/*
 * Imports the queue server configuration into the context and enables Spring Data JPA repository
 * interfaces, such as the person repository, from this package down.
 */
package org.jalmetro.service.test.feign.feigntest.client;

import org.jalmetro.service.restqueueserver.RestQueueServerConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@Configuration
@Import({RestQueueServerConfiguration.class})
@EnableJpaRepositories
public class TestRestServerConfiguration {
}
