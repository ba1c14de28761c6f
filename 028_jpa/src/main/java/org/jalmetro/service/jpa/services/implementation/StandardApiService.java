/*
 * Stores API entities through a Spring Data repository and tells registered listeners about each
 * stored change. create and update save and flush the entity, then pass the saved instance to
 * every matching listener together with one EventMetaData holding a fresh random chain id. A
 * delete does the same for each entity the repository removed. Reads go straight to the
 * repository, and under Spring's proxy the class-level @Transactional puts the save and the
 * listener calls in one transaction.
 */
package org.jalmetro.service.jpa.services.implementation;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import org.jalmetro.service.event.listeners.generic.GenericOnCreateListener;
import org.jalmetro.service.event.listeners.generic.GenericOnDeleteListener;
import org.jalmetro.service.event.listeners.generic.GenericOnUpdateListener;
import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.jpa.repositories.JpaApiRepository;
import org.jalmetro.service.jpa.services.FullApiService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

/**
 * {@link FullApiService} over a repository: after each create, update and delete it calls the matching listeners,
 * each change with a new message chain id
 */
@Transactional
public class StandardApiService<T extends ApiEntity, R extends JpaApiRepository<T>> implements FullApiService<T> {

    private static final Logger log = LoggerFactory.getLogger(StandardApiService.class);

    private final R repository;
    /**
     * Listener lists are kept as given and called in list order; an empty list means changes are
     * stored without any notice.
     */
    private final List<GenericOnCreateListener<T, Long, EventMetaData>> onCreateListeners;
    private final List<GenericOnDeleteListener<T, Long, EventMetaData>> onDeleteListeners;
    private final List<GenericOnUpdateListener<T, Long, EventMetaData>> onUpdateListeners;

    public StandardApiService(R repository,
                              List<GenericOnCreateListener<T, Long, EventMetaData>> onCreateListeners,
                              List<GenericOnDeleteListener<T, Long, EventMetaData>> onDeleteListeners,
                              List<GenericOnUpdateListener<T, Long, EventMetaData>> onUpdateListeners) {
        this.repository = repository;
        this.onCreateListeners = onCreateListeners;
        this.onDeleteListeners = onDeleteListeners;
        this.onUpdateListeners = onUpdateListeners;
    }

    @Override
    public R getRepository() {
        return repository;
    }

    @Override
    public T create(T entity) {
        // saveAndFlush sends the SQL at once, so database errors surface here before any listener
        // runs, and the returned instance already carries its generated id.
        T created = repository.saveAndFlush(entity);
        log.debug("Created {}", created.getApiId());
        EventMetaData eventMetaData = newEventMetaData();
        // All listeners of this change share one EventMetaData, so every message they send carries
        // the same chain id. A runtime exception from a listener stops the remaining listeners
        // and, under Spring's default rollback rules in an active transaction, undoes the save.
        onCreateListeners.forEach(listener -> listener.onCreate(created, eventMetaData));
        return created;
    }

    @Override
    public T update(T entity) {
        T updated = repository.saveAndFlush(entity);
        log.debug("Updated {}", updated.getApiId());
        EventMetaData eventMetaData = newEventMetaData();
        onUpdateListeners.forEach(listener -> listener.onUpdate(updated, eventMetaData));
        return updated;
    }

    @Override
    public void deleteByApiId(UUID apiId) {
        // The repository returns the entities it removed, so each one gets its own chain id and
        // its own listener calls; an apiId with no match returns an empty list, and nothing is
        // notified or thrown.
        repository.deleteByApiId(apiId).forEach(deleted -> {
            log.debug("Deleted {}", apiId);
            EventMetaData eventMetaData = newEventMetaData();
            onDeleteListeners.forEach(listener -> listener.onDelete(deleted, eventMetaData));
        });
    }

    @Override
    public void deleteByApiIds(List<UUID> apiIds) {
        // Each id is deleted and notified separately, with its own chain id. For ids [a, b], the
        // listeners run for a's entity and then for b's, and an empty list does nothing.
        apiIds.forEach(this::deleteByApiId);
    }

    @Override
    public Optional<T> findByApiId(UUID apiId) {
        return repository.findByApiId(apiId);
    }

    @Override
    public List<T> findByApiIds(List<UUID> apiIds) {
        return repository.findAllByApiIdIn(apiIds);
    }

    @Override
    public Page<T> findAll(Pageable pageable) {
        return repository.findAll(pageable);
    }

    @Override
    public Stream<T> streamAll() {
        // Yields the oldest entity first; the caller should consume and close the stream.
        return repository.streamAllByOrderByCreationDate();
    }

    private EventMetaData newEventMetaData() {
        // Only the chain id is set on the builder, and it is a new random UUID on every call.
        return EventMetaData.builder().messageChainId(UUID.randomUUID()).build();
    }
}
