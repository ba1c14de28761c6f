/*
 * Audited CSV controller contract that redeclares getMapper so implementations return a
 * DtoEntityMapper for the same DTO and entity types.
 */
package org.jalmetro.service.csv.server.controllers;

import org.jalmetro.service.api.dtos.AuditedIdentifiable;
import org.jalmetro.service.csv.server.controllers.elementary.AuditedCsvDownloadController;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.mappers.DtoEntityMapper;

public interface AuditedCsvController<DTO extends AuditedIdentifiable, T extends ApiEntity> extends AuditedCsvDownloadController<DTO, T> {

    @Override
    DtoEntityMapper<DTO, T> getMapper();
}
