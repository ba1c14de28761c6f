package org.jalmetro.service.queue.api.client.listener;

import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.event.listeners.OnCreateListener;
import org.jalmetro.service.queue.api.client.listener.shared.MessageTyped;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;

/**
 * Receives the payload of each create message of one message class
 */
public interface OnQueueCreateListener<I extends Identifiable, M extends IdentifiableMessage<I>>
        extends OnCreateListener<I, UUID>, MessageTyped<M> {
}
