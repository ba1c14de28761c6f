/*
 * Declares a Spring service for person messages by reusing the generic MessageSender with
 * PersonDTO and PersonMessage; the validation service and application context that Spring injects
 * are only passed on to the base constructor.
 */
package org.jalmetro.service.test.queue.server.services;

import org.jalmetro.service.queue.server.sender.MessageSender;
import org.jalmetro.service.test.api.PersonDTO;
import org.jalmetro.service.test.api.PersonMessage;
import org.jalmetro.service.validation.services.DefaultValidationService;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class PersonSenderService extends MessageSender<PersonDTO, PersonMessage> {
    public PersonSenderService(DefaultValidationService validationService, ApplicationContext context) {
        super(validationService, context);
    }
}
