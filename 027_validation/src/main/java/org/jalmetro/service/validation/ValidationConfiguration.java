/*
 * Brings in Spring Boot's validation auto-configuration, which supplies the Validator, and
 * registers DefaultValidationService, which uses it.
 */
package org.jalmetro.service.validation;

import org.jalmetro.service.validation.services.DefaultValidationService;
import org.springframework.boot.autoconfigure.validation.ValidationAutoConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ValidationAutoConfiguration.class, DefaultValidationService.class})
public class ValidationConfiguration {
}
