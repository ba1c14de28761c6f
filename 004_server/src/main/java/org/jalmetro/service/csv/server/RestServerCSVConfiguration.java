/*
 * Spring configuration that imports RestServerConfiguration and scans this package and its
 * subpackages for the CSV server's beans.
 */
package org.jalmetro.service.csv.server;

import org.jalmetro.service.server.RestServerConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(RestServerConfiguration.class)
@ComponentScan
public class RestServerCSVConfiguration {
}
