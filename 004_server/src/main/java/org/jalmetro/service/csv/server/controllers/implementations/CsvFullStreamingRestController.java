package org.jalmetro.service.csv.server.controllers.implementations;

import jakarta.persistence.EntityManager;

import org.jalmetro.service.api.dtos.AuditedIdentifiable;
import org.jalmetro.service.csv.server.controllers.AuditedCsvController;
import org.jalmetro.service.jpa.entities.AbstractApiBaseEntity;
import org.jalmetro.service.jpa.services.FullApiService;
import org.jalmetro.service.mappers.DtoEntityMapper;
import org.jalmetro.service.server.controllers.implementations.FullRestController;

/**
 * Extension of {@link FullRestController} which also implements {@link AuditedCsvController}.
 *
 * @param <DTO> Class to which entities are converted and returned
 * @param <T>   Type of the entity on which the service will operate
 */
public abstract class CsvFullStreamingRestController<DTO extends AuditedIdentifiable,
        T extends AbstractApiBaseEntity>
        extends FullRestController<DTO, T>
        implements AuditedCsvController<DTO, T> {
    /**
     * The {@link EntityManager} used by this controller
     */
    private final EntityManager entityManager;
    /**
     * Constructor.
     *
     * @param mapper        DTO-Entity mapper to be used by the controller
     * @param service       Service which handles the main logic for the DTO-Entity created by the controller
     * @param entityManager The {@link EntityManager} used by this controller
     */
    public CsvFullStreamingRestController(
            final DtoEntityMapper<DTO, T> mapper,
            final FullApiService<T> service,
            final EntityManager entityManager
    ) {
        // Java requires the superclass constructor to run first; mapper and service go to
        // FullRestController, while this class keeps only the entity manager.
        super(mapper, service);
        // Stored once in a final field and never checked for null, so a null argument is returned
        // as is by getEntityManager.
        this.entityManager = entityManager;
    }

    /**
     * Getter for the {@link EntityManager}
     * @return The {@link EntityManager}
     */
    @Override
    public EntityManager getEntityManager() {
        // Satisfies the supertype's getEntityManager contract by returning the instance given to
        // the constructor, the same one on every call.
        return entityManager;
    }
}
