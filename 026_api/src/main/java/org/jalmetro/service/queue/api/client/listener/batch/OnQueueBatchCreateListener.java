package org.jalmetro.service.queue.api.client.listener.batch;

import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.event.listeners.OnBatchCreateListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueCreateListener;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;

/**
 * Receives the payloads of a batch of create messages of one message class at once
 */
public interface OnQueueBatchCreateListener<I extends Identifiable, M extends IdentifiableMessage<I>>
        extends OnQueueCreateListener<I, M>, OnBatchCreateListener<I, UUID> {
}
