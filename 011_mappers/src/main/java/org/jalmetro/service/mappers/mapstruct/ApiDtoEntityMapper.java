/*
 * Merges the two-way mapper contract with the MapStruct-facing single-direction interfaces. The
 * type parameters are passed in matching order, so each inherited mapToDTO and mapToEntity
 * declaration names the same signature.
 */
package org.jalmetro.service.mappers.mapstruct;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.mappers.DtoEntityMapper;
import org.jalmetro.service.mappers.mapstruct.elementary.ApiDTOMapper;
import org.jalmetro.service.mappers.mapstruct.elementary.ApiEntityMapper;

public interface ApiDtoEntityMapper<DTO extends Identifiable, ENTITY extends ApiEntity>
    extends DtoEntityMapper<DTO, ENTITY>, ApiEntityMapper<DTO, ENTITY>, ApiDTOMapper<ENTITY, DTO> {

}
