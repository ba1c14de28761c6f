/*
 * Adds lookups and deletes by the UUID apiId used in the API to the generic create, paged read,
 * streaming read and update services, which are keyed by the Long database id.
 */
package org.jalmetro.service.jpa.services;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.jpa.repositories.JpaApiRepository;
import org.jalmetro.service.services.GenericCreateService;
import org.jalmetro.service.services.GenericReadFindAllService;
import org.jalmetro.service.services.GenericStreamingReadFindAllService;
import org.jalmetro.service.services.GenericUpdateService;

/**
 * Service of API entities: create, read, update and delete, entities looked up by their apiId
 */
public interface FullApiService<T extends ApiEntity> extends
        GenericCreateService<T, Long>,
        GenericReadFindAllService<T, Long>,
        GenericStreamingReadFindAllService<T, Long>,
        GenericUpdateService<T, Long> {

    /**
     * Gives callers the repository for queries the service does not wrap.
     */
    JpaApiRepository<T> getRepository();

    Optional<T> findByApiId(UUID apiId);

    List<T> findByApiIds(List<UUID> apiIds);

    void deleteByApiId(UUID apiId);

    void deleteByApiIds(List<UUID> apiIds);
}
