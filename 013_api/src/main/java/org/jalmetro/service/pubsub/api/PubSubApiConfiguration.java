/*
 * Spring configuration that component-scans this package, binds PubSubApiProperties from the
 * environment and imports the shared validation configuration, so one import brings in the Pub/Sub
 * API setup.
 */
package org.jalmetro.service.pubsub.api;

import org.jalmetro.service.pubsub.api.properties.PubSubApiProperties;
import org.jalmetro.service.validation.ValidationConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;

@ComponentScan
@EnableConfigurationProperties(PubSubApiProperties.class)
@Import({ValidationConfiguration.class})
public class PubSubApiConfiguration {

}
