/*
 * Groups this API module's Spring setup: it binds ServiceProperties as configuration properties
 * and imports the Jackson module beans.
 */
package org.jalmetro.service.api;

import org.jalmetro.service.api.configuration.APIJacksonModuleConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;

@EnableConfigurationProperties({
        ServiceProperties.class
})
@Import({
        APIJacksonModuleConfiguration.class
})
public class APIConfiguration {
}
