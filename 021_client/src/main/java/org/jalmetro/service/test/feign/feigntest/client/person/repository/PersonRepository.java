/*
 * Spring Data repository for person entities; it declares no methods of its own beyond
 * JpaApiRepository.
 */
package org.jalmetro.service.test.feign.feigntest.client.person.repository;

import org.jalmetro.service.jpa.repositories.JpaApiRepository;
import org.jalmetro.service.test.feign.feigntest.client.person.entities.PersonEntity;

public interface PersonRepository extends JpaApiRepository<PersonEntity> {
}
