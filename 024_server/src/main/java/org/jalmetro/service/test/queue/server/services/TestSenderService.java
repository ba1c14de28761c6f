/*
 * Follows the same pattern as the person sender but is typed for SomeDTO and SomeMessage; Spring
 * supplies the validation service and application context, and the base MessageSender receives
 * both unchanged.
 */
package org.jalmetro.service.test.queue.server.services;

import org.jalmetro.service.queue.server.sender.MessageSender;
import org.jalmetro.service.test.api.SomeDTO;
import org.jalmetro.service.test.api.SomeMessage;
import org.jalmetro.service.validation.services.DefaultValidationService;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class TestSenderService extends MessageSender<SomeDTO, SomeMessage> {
    public TestSenderService(DefaultValidationService validationService, ApplicationContext context) {
        super(validationService, context);
    }
}
