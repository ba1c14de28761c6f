/*
 * CSV controller contract for plain identifiable DTOs that redeclares getMapper to return a
 * DtoEntityMapper for the same DTO and entity types.
 */
package org.jalmetro.service.csv.server.controllers;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.csv.server.controllers.elementary.CsvDownloadController;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.mappers.DtoEntityMapper;

public interface CsvController<DTO extends Identifiable, T extends ApiEntity> extends CsvDownloadController<DTO, T> {

    @Override
    DtoEntityMapper<DTO, T> getMapper();
}
