package org.jalmetro.service.queue.api.client.listener.batch;

import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.event.listeners.OnBatchUpdateListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueUpdateListener;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;

/**
 * Receives the payloads of a batch of update messages of one message class at once
 */
public interface OnQueueBatchUpdateListener<I extends Identifiable, M extends IdentifiableMessage<I>>
        extends OnQueueUpdateListener<I, M>, OnBatchUpdateListener<I, UUID> {
}
