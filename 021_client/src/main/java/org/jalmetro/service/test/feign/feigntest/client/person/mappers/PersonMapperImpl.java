/*
 * Copies person fields by hand between PersonDTO and PersonEntity, in both directions.
 */
package org.jalmetro.service.test.feign.feigntest.client.person.mappers;

import org.jalmetro.service.test.api.PersonDTO;
import org.jalmetro.service.test.feign.feigntest.client.person.entities.PersonEntity;
import org.springframework.stereotype.Component;

@Component
public class PersonMapperImpl implements PersonMapper {
  @Override
  public PersonDTO mapToDTO(PersonEntity entity) {
    if (entity == null) {
      return null;
    }

    PersonDTO.PersonDTOBuilder personDTO = PersonDTO.builder();

    // The DTO id comes from the entity's apiId, not its database key, and mapToEntity writes it
    // back to apiId, so the value survives a round trip.
    personDTO.id(entity.getApiId());
    personDTO.firstName(entity.getFirstName());
    personDTO.lastName(entity.getLastName());
    personDTO.lastModifiedDate(entity.getLastModifiedDate());
    personDTO.creationDate(entity.getCreationDate());

    return personDTO.build();
  }

  @Override
  public PersonEntity mapToEntity(PersonDTO dto, PersonEntity entity) {
    // A null DTO returns the given entity unchanged.
    if (dto == null) {
      return entity;
    }

    // The entity is updated in place and the same instance is returned, so a non-null entity must
    // be passed whenever the DTO is non-null.
    entity.setApiId(dto.getId());
    entity.setCreationDate(dto.getCreationDate());
    entity.setLastModifiedDate(dto.getLastModifiedDate());
    entity.setFirstName(dto.getFirstName());
    entity.setLastName(dto.getLastName());

    return entity;
  }
}
