/*
 * Maps DTO ids onto the entity's apiId on update, leaving the entity's own id alone.
 */
package org.jalmetro.service.mappers.mapstruct.elementary;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.mappers.elementary.EntityMapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;

public interface ApiEntityMapper<DTO extends Identifiable, ENTITY extends ApiEntity> extends EntityMapper<DTO, ENTITY> {
    @Mapping(source = "id", target = "apiId")
    @Mapping(target = "id", ignore = true)
    @Override
    ENTITY mapToEntity(DTO dto, @MappingTarget ENTITY entity);
}
