/*
 * Declares the reverse conversion: a generated implementation copies the DTO's values into the
 * entity passed as the mapping target and returns it.
 */
package org.jalmetro.service.mappers.elementary;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.mapstruct.MappingTarget;

public interface EntityMapper<DTO extends Identifiable, ENTITY extends ApiEntity> {
    ENTITY mapToEntity(DTO dto, @MappingTarget ENTITY entity);
}
