/*
 * Specialises the JPA-listener enqueue base for the person entity, DTO and message types,
 * supplying the person sender, mapper and validator; it adds no behaviour of its own.
 */
package org.jalmetro.service.test.feign.feigntest.client.person.services;

import org.jalmetro.service.jpaqueueserver.events.AbstractJpaListenerEnqueueService;
import org.jalmetro.service.test.api.PersonDTO;
import org.jalmetro.service.test.api.PersonMessage;
import org.jalmetro.service.test.feign.feigntest.client.person.entities.PersonEntity;
import org.jalmetro.service.test.feign.feigntest.client.person.mappers.PersonMapper;
import org.jalmetro.service.validation.services.DefaultValidationService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonJpaListenerEnqueueService extends AbstractJpaListenerEnqueueService<PersonEntity, PersonDTO, PersonMessage> {
  @Autowired
  public PersonJpaListenerEnqueueService(
      PersonSenderService personSenderService,
      PersonMapper personMapper,
      DefaultValidationService defaultValidationService) {
    // Spring resolves each argument by type, so the context must hold exactly one matching bean of
    // each.
    super(personSenderService, personMapper, defaultValidationService);
  }
}
