/*
 * Binds the standard API service base to person entities and their repository, adding no methods
 * of its own. Spring gathers every bean that implements the create, delete or update listener
 * interface for PersonEntity into one of three lists, and the base receives those lists with the
 * repository.
 */
package org.jalmetro.service.test.feign.feigntest.client.person.services;

import java.util.List;

import org.jalmetro.service.event.listeners.generic.GenericOnCreateListener;
import org.jalmetro.service.event.listeners.generic.GenericOnDeleteListener;
import org.jalmetro.service.event.listeners.generic.GenericOnUpdateListener;
import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.jpa.services.implementation.StandardApiService;
import org.jalmetro.service.test.feign.feigntest.client.person.entities.PersonEntity;
import org.jalmetro.service.test.feign.feigntest.client.person.repository.PersonRepository;
import org.springframework.stereotype.Service;

@Service
public class PersonJpaService extends StandardApiService<PersonEntity, PersonRepository> {
  /**
   * Generic types are matched during injection, so a listener bean reaches these lists only if it
   * declares PersonEntity, Long and EventMetaData as its type arguments.
   */
  public PersonJpaService(
      PersonRepository repository,
      List<GenericOnCreateListener<PersonEntity, Long, EventMetaData>> onCreateListeners,
      List<GenericOnDeleteListener<PersonEntity, Long, EventMetaData>> onDeleteListeners,
      List<GenericOnUpdateListener<PersonEntity, Long, EventMetaData>> onUpdateListeners) {
    super(repository, onCreateListeners, onDeleteListeners, onUpdateListeners);
  }
}
