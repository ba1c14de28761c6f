package org.jalmetro.service.queue.api.client.listener.batch;

import java.util.List;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;

/**
 * Receives whole batches of create, update and delete messages of one message class
 */
public interface CrudQueueBatchListener<I extends Identifiable, M extends IdentifiableMessage<I>> {

    /**
     * Unlike CrudQueueListener it does not extend MessageTyped; each call gets a whole list of
     * messages at once.
     */
    void handleCreateList(List<M> messages);

    void handleUpdateList(List<M> messages);

    void handleDeleteList(List<M> messages);
}
