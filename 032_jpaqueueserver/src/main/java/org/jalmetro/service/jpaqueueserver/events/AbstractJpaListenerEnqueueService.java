/*
 * Turns entity lifecycle events into outgoing queue messages. onCreate, onUpdate and onDelete each
 * build a fresh message holding the entity mapped to its DTO, validate that payload for the
 * operation, and pass the message to the sender's matching method. A payload that fails validation
 * throws before anything is sent, and the exception goes back to whoever raised the event, such as
 * StandardApiService inside its save.
 */
package org.jalmetro.service.jpaqueueserver.events;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.event.listeners.OnCreateListener;
import org.jalmetro.service.event.listeners.OnDeleteListener;
import org.jalmetro.service.event.listeners.OnUpdateListener;
import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.mappers.elementary.DTOMapper;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;
import org.jalmetro.service.queue.api.server.services.SenderService;
import org.jalmetro.service.validation.services.DefaultValidationService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.core.ResolvableType;
import org.springframework.util.ClassUtils;

/**
 * Entity listener that sends each created, updated or deleted entity as a message (of the class given as type
 * argument) carrying its DTO and the change's message chain id
 *
 * @param <T> type of the entity
 * @param <D> type of the DTO
 * @param <M> type of the message
 */
public abstract class AbstractJpaListenerEnqueueService<T extends ApiEntity, D extends Identifiable, M extends IdentifiableMessage<D>>
        implements OnCreateListener<T, Long>, OnUpdateListener<T, Long>, OnDeleteListener<T, Long> {

    private static final Logger log = LoggerFactory.getLogger(AbstractJpaListenerEnqueueService.class);

    /**
     * The transport used depends only on the sender passed in by the subclass.
     */
    private final SenderService<D, M> senderService;
    private final DTOMapper<T, D> mapper;
    private final DefaultValidationService validationService;

    protected AbstractJpaListenerEnqueueService(SenderService<D, M> senderService,
                                                DTOMapper<T, D> mapper,
                                                DefaultValidationService validationService) {
        this.senderService = senderService;
        this.mapper = mapper;
        this.validationService = validationService;
    }

    @Override
    public void onCreate(T entity, EventMetaData eventMetaData) {
        M message = toMessage(entity, eventMetaData);
        // The sender may check the payload again, as RabbitSender does.
        validationService.onCreateValidate(message.getPayload());
        senderService.sendCreate(message);
    }

    @Override
    public void onUpdate(T entity, EventMetaData eventMetaData) {
        M message = toMessage(entity, eventMetaData);
        validationService.onUpdateValidate(message.getPayload());
        senderService.sendUpdate(message);
    }

    @Override
    public void onDelete(T entity, EventMetaData eventMetaData) {
        // The deleted entity is still mapped in full, so the delete message carries the DTO as it
        // was when the entity was removed.
        M message = toMessage(entity, eventMetaData);
        validationService.onDeleteValidate(message.getPayload());
        senderService.sendDelete(message);
    }

    @SuppressWarnings("unchecked")
    private M toMessage(T entity, EventMetaData eventMetaData) {
        // Resolves the class bound to the third type parameter on the concrete subclass, after
        // stripping any CGLIB proxy class, and creates it through its no-argument constructor. For
        // a subclass declared with <FooEntity, FooDTO, FooMessage>, a new FooMessage is built for
        // every event; a subclass that leaves M unbound makes instantiation fail.
        M message = BeanUtils.instantiateClass((Class<M>) ResolvableType.forClass(ClassUtils.getUserClass(getClass()))
                .as(AbstractJpaListenerEnqueueService.class).resolveGeneric(2));
        message.setPayload(mapper.mapToDTO(entity));
        // The chain id comes from the event, so every message sent for one change carries the same
        // id.
        message.setMessageChainId(eventMetaData.getMessageChainId());
        log.debug("Sending {}", message);
        return message;
    }
}
