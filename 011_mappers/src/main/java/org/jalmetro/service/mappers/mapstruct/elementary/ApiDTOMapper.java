/*
 * Narrows the entity-to-DTO contract for MapStruct generation.
 */
package org.jalmetro.service.mappers.mapstruct.elementary;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.mappers.elementary.DTOMapper;
import org.mapstruct.Mapping;

public interface ApiDTOMapper<ENTITY extends ApiEntity, DTO extends Identifiable> extends DTOMapper<ENTITY, DTO> {
    /**
     * The entity's apiId property fills the DTO's id, while MapStruct maps other properties whose
     * names match.
     */
    @Mapping(source = "apiId", target = "id")
    @Override
    DTO mapToDTO(ENTITY entity);
}
