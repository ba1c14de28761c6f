/*
 * Joins both mapping directions for one DTO and entity pair, so a single mapper both builds DTOs
 * from entities and writes DTO data into entities.
 */
package org.jalmetro.service.mappers;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.mappers.elementary.DTOMapper;
import org.jalmetro.service.mappers.elementary.EntityMapper;

public interface DtoEntityMapper<DTO extends Identifiable, ENTITY extends ApiEntity>
        extends DTOMapper<ENTITY, DTO>, EntityMapper<DTO, ENTITY> {

}
