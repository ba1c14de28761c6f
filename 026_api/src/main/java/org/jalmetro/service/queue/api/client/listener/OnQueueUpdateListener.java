package org.jalmetro.service.queue.api.client.listener;

import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.event.listeners.OnUpdateListener;
import org.jalmetro.service.queue.api.client.listener.shared.MessageTyped;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;

/**
 * Receives the payload of each update message of one message class
 */
public interface OnQueueUpdateListener<I extends Identifiable, M extends IdentifiableMessage<I>>
        extends OnUpdateListener<I, UUID>, MessageTyped<M> {
}
