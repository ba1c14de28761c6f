/*
 * Registers beans by scanning this class's package and its subpackages, which include the
 * publisher store and stats processor, and imports the Pub/Sub API and metrics configurations.
 */
package org.jalmetro.service.pubsub.server;

import org.jalmetro.service.pubsub.api.PubSubApiConfiguration;
import org.jalmetro.service.pubsub.api.PubSubMetricsConfig;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@ComponentScan
@Import({PubSubApiConfiguration.class, PubSubMetricsConfig.class})
public class PubSubServerConfig {

}
