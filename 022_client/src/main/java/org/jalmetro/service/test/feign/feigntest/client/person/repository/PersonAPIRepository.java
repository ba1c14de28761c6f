/*
 * Declares a Feign client whose proxy sends the calls inherited from DefaultAPIRepository, typed
 * to PersonDTO, to a configurable base URL.
 */
package org.jalmetro.service.test.feign.feigntest.client.person.repository;

import org.jalmetro.service.client.rest.config.FeignClientConfiguration;
import org.jalmetro.service.client.rest.repositories.DefaultAPIRepository;
import org.jalmetro.service.test.api.PersonDTO;
import org.springframework.cloud.openfeign.FeignClient;

/**
 * If the bxd.test-rest-client.url property is unset, requests go to the localhost default.
 */
@FeignClient(
        name = "personClientRepository",
        url = "${bxd.test-rest-client.url:http://localhost:8080/api/v1/persons}",
        configuration = FeignClientConfiguration.class
)
public interface PersonAPIRepository extends DefaultAPIRepository<PersonDTO> {
}
