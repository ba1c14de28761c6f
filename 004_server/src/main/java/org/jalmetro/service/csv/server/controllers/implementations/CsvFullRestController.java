package org.jalmetro.service.csv.server.controllers.implementations;

import org.jalmetro.service.api.dtos.AuditedIdentifiable;
import org.jalmetro.service.csv.server.controllers.CsvController;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.jpa.services.FullApiService;
import org.jalmetro.service.mappers.DtoEntityMapper;
import org.jalmetro.service.server.controllers.implementations.FullRestController;

/**
 * Extension of {@link FullRestController} which also implements {@link CsvController}.
 *
 * @param <DTO> Class to which entities are converted and returned
 * @param <T>   Type of the entity of which the data will be stored and retrieved
 */
public abstract class CsvFullRestController<DTO extends AuditedIdentifiable, T extends ApiEntity>
        extends FullRestController<DTO, T>
        implements CsvController<DTO, T> {

    /**
     * Holds no state of its own: the mapper and service go straight to FullRestController, and the
     * CSV side comes only from the CsvController contract.
     */
    public CsvFullRestController(DtoEntityMapper<DTO, T> mapper, FullApiService<T> service) {
        super(mapper, service);
    }
}
