/*
 * Serves persons under /api/v1/persons by handing the mapper, the JPA service and the entity
 * manager to a CSV streaming base controller. Its one added method, getDtoCsvContent, reads a
 * single page through the inherited findAll and returns four made-up persons when that page has no
 * rows.
 */
package org.jalmetro.service.test.feign.feigntest.client.person.controllers;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.UUID;

import org.jalmetro.service.csv.server.controllers.implementations.CsvFullStreamingRestController;
import org.jalmetro.service.test.api.PersonDTO;
import org.jalmetro.service.test.feign.feigntest.client.person.entities.PersonEntity;
import org.jalmetro.service.test.feign.feigntest.client.person.mappers.PersonMapper;
import org.jalmetro.service.test.feign.feigntest.client.person.services.PersonJpaService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/persons")
public class PersonController extends CsvFullStreamingRestController<PersonDTO, PersonEntity> {
  private static final Logger log = LoggerFactory.getLogger(PersonController.class);

  public PersonController(
      PersonMapper mapper, PersonJpaService service, EntityManager entityManager) {
    super(mapper, service, entityManager);
  }

  public List<PersonDTO> getDtoCsvContent(Pageable page) {
    // Only the rows of the requested page are kept, not its paging details, so the result holds at
    // most one page of persons.
    List<PersonDTO> ret = findAll(page).getContent();

    // isEmpty is true for null as well as an empty list, so either case falls through to the
    // placeholder set.
    if (CollectionUtils.isEmpty(ret)) {
      log.warn("Returning a default set instead of an empty list for testing purposes");
      // Each placeholder gets a fresh random UUID, so ids differ on every call, and the list from
      // List.of cannot be modified by callers.
      return List.of(
          PersonDTO.builder().firstName("Test").lastName("Person 1").id(UUID.randomUUID()).build(),
          PersonDTO.builder().firstName("Test").lastName("Person 2").id(UUID.randomUUID()).build(),
          PersonDTO.builder().firstName("Test").lastName("Person 3").id(UUID.randomUUID()).build(),
          PersonDTO.builder().firstName("Test").lastName("Person 4").id(UUID.randomUUID()).build());
    }

    return ret;
  }
}
