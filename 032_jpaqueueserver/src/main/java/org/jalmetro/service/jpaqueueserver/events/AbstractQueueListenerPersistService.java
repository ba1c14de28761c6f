package org.jalmetro.service.jpaqueueserver.events;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.jpa.services.FullApiService;
import org.jalmetro.service.mappers.DtoEntityMapper;
import org.jalmetro.service.queue.api.client.listener.CrudQueueListener;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;
import org.jalmetro.service.validation.services.DefaultValidationService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.core.ResolvableType;
import org.springframework.util.ClassUtils;

/**
 * Queue listener that creates, updates or deletes the entity (looked up by apiId) that each message carries
 *
 * @param <T> type of the entity
 * @param <D> type of the DTO
 * @param <M> type of the message
 */
public abstract class AbstractQueueListenerPersistService<T extends ApiEntity, D extends Identifiable, M extends IdentifiableMessage<D>>
        implements CrudQueueListener<D, M> {

    private static final Logger log = LoggerFactory.getLogger(AbstractQueueListenerPersistService.class);

    private final FullApiService<T> service;
    private final DtoEntityMapper<D, T> mapper;
    private final DefaultValidationService validationService;

    protected AbstractQueueListenerPersistService(FullApiService<T> service,
                                                  DtoEntityMapper<D, T> mapper,
                                                  DefaultValidationService validationService) {
        this.service = service;
        this.mapper = mapper;
        this.validationService = validationService;
    }

    @Override
    public void handleCreate(M message) {
        log.debug("Persisting create {}", message);
        validationService.onCreateValidate(message.getPayload());
        service.create(toEntity(message.getPayload()));
    }

    @Override
    public void handleUpdate(M message) {
        log.debug("Persisting update {}", message);
        validationService.onUpdateValidate(message.getPayload());
        service.update(toEntity(message.getPayload()));
    }

    @Override
    public void handleDelete(M message) {
        log.debug("Persisting delete {}", message);
        validationService.onDeleteValidate(message.getPayload());
        service.deleteByApiId(message.getPayload().getId());
    }

    @SuppressWarnings("unchecked")
    private T toEntity(D dto) {
        T entity = service.findByApiId(dto.getId()).orElseGet(() -> BeanUtils.instantiateClass(
                (Class<T>) ResolvableType.forClass(ClassUtils.getUserClass(getClass()))
                        .as(AbstractQueueListenerPersistService.class).resolveGeneric(0)));
        return mapper.mapToEntity(dto, entity);
    }
}
