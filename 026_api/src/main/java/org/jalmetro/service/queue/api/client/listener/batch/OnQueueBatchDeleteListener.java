package org.jalmetro.service.queue.api.client.listener.batch;

import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.event.listeners.OnBatchDeleteListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueDeleteListener;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;

/**
 * Receives the payloads of a batch of delete messages of one message class at once
 */
public interface OnQueueBatchDeleteListener<I extends Identifiable, M extends IdentifiableMessage<I>>
        extends OnQueueDeleteListener<I, M>, OnBatchDeleteListener<I, UUID> {
}
