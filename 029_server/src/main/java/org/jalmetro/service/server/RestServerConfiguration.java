package org.jalmetro.service.server;

import org.jalmetro.service.api.APIConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * REST server configuration: Page, Sort and java.time JSON as the REST clients read them
 */
@Configuration
@Import(APIConfiguration.class)
public class RestServerConfiguration {
}
