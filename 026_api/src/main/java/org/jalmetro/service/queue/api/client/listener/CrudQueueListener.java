package org.jalmetro.service.queue.api.client.listener;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.queue.api.client.listener.shared.MessageTyped;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;

/**
 * Receives the whole create, update and delete messages of one message class
 */
public interface CrudQueueListener<I extends Identifiable, M extends IdentifiableMessage<I>> extends MessageTyped<M> {

    /**
     * Each method gets the whole message, not only its payload, one call per message.
     */
    void handleCreate(M message);

    void handleUpdate(M message);

    void handleDelete(M message);
}
