/*
 * Serves person operations as a Spring service that meets PersonService and FullService by handing
 * over the injected Feign repository, and it holds no other state.
 */
package org.jalmetro.service.test.feign.feigntest.client.person.services;

import org.jalmetro.service.client.rest.services.FullService;
import org.jalmetro.service.test.api.PersonDTO;
import org.jalmetro.service.test.feign.feigntest.client.person.repository.PersonAPIRepository;
import org.jalmetro.service.test.services.PersonService;
import org.springframework.stereotype.Service;

@Service
public class PersonAPIService implements PersonService, FullService<PersonDTO> {

    private final PersonAPIRepository personAPIRepository;

    /**
     * Spring injects the Feign proxy for PersonAPIRepository through this constructor.
     */
    public PersonAPIService(PersonAPIRepository personAPIRepository) {
        this.personAPIRepository = personAPIRepository;
    }

    @Override
    public PersonAPIRepository getRepository() {
        return personAPIRepository;
    }
}
