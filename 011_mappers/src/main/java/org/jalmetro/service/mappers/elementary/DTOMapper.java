/*
 * Declares the one-way conversion from an entity to an identifiable DTO.
 */
package org.jalmetro.service.mappers.elementary;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.jpa.entities.ApiEntity;

public interface DTOMapper<ENTITY extends ApiEntity, DTO extends Identifiable> {
    DTO mapToDTO(ENTITY entity);
}
