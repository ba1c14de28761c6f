/*
 * Relays incoming queue events to outgoing ones: each create, update or delete message the
 * listener receives is logged at trace level and handed unchanged to the matching send method of
 * the injected sender. One sender, fixed at construction, serves all three handlers, so subclasses
 * only bind the DTO and message types and supply that sender.
 */
package org.jalmetro.service.test.queue.server.services;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.queue.api.client.listener.CrudQueueListener;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;
import org.jalmetro.service.queue.api.server.services.SenderService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMessageListenerService<I extends Identifiable, M extends IdentifiableMessage<I>> implements CrudQueueListener<I, M> {
    private static final Logger log = LoggerFactory.getLogger(AbstractMessageListenerService.class);

    private final SenderService<I, M> messageSender;

    public AbstractMessageListenerService(SenderService<I, M> messageSender) {
        this.messageSender = messageSender;
    }

    @Override
    public void handleCreate(M message) {
        log.trace("handleCreate {}", message);
        messageSender.sendCreate(message);
    }

    @Override
    public void handleUpdate(M message) {
        log.trace("handleProviderUpdate {}", message);
        messageSender.sendUpdate(message);
    }

    @Override
    public void handleDelete(M message) {
        log.trace("handleProviderDelete {}", message);
        messageSender.sendDelete(message);
    }
}
