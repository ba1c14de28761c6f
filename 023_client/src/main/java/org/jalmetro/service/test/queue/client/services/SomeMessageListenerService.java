/*
 * Logs SomeMessage events for create, update and delete, either one message at a time through
 * CrudQueueListener or as lists through CrudQueueBatchListener. Each handler writes the message
 * and then its payload date at trace level. No state is kept between calls and the data is not
 * changed.
 */
package org.jalmetro.service.test.queue.client.services;

import java.util.List;

import org.jalmetro.service.queue.api.client.listener.CrudQueueListener;
import org.jalmetro.service.queue.api.client.listener.batch.CrudQueueBatchListener;
import org.jalmetro.service.test.api.SomeDTO;
import org.jalmetro.service.test.api.SomeMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SomeMessageListenerService implements CrudQueueListener<SomeDTO, SomeMessage>, CrudQueueBatchListener<SomeDTO, SomeMessage> {
    private static final Logger log = LoggerFactory.getLogger(SomeMessageListenerService.class);
    @Override
    public void handleCreate(SomeMessage message) {
        log.trace("handleCreate some message {}", message);
        // getPayload().getSomeDate() is evaluated before log.trace checks the level, so a null
        // payload throws NullPointerException even with trace disabled.
        log.trace("date: {}", message.getPayload().getSomeDate());
    }

    @Override
    public void handleUpdate(SomeMessage message) {
        log.trace("handleUpdate some message {}", message);
        log.trace("date: {}", message.getPayload().getSomeDate());
    }

    @Override
    public void handleDelete(SomeMessage message) {
        log.trace("handleDelete some message {}", message);
        log.trace("date: {}", message.getPayload().getSomeDate());
    }


    public void handleCreateList(List<SomeMessage> messages) {
        // For three messages this logs "handleCreateList size3, some messages [...]". An empty
        // list logs size0, and the loop below writes nothing.
        log.trace("handleCreateList size{}, some messages {}", messages.size(), messages);
        for(SomeMessage message: messages){
            log.trace("date: {}", message.getPayload().getSomeDate());
        }
    }

    public void handleUpdateList(List<SomeMessage> messages) {
        log.trace("handleUpdateList size{}, some messages {}", messages.size(), messages);
        // Each element's payload is read eagerly, as in the single handlers, so a null entry or
        // null payload stops the loop with an exception.
        for(SomeMessage message: messages){
            log.trace("date: {}", message.getPayload().getSomeDate());
        }
    }

    public void handleDeleteList(List<SomeMessage> messages) {
        log.trace("handleDeleteList size{}, some messages {}", messages.size(), messages);
        for(SomeMessage message: messages){
            log.trace("date: {}", message.getPayload().getSomeDate());
        }
    }
}
