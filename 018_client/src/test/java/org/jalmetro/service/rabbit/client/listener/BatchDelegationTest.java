/*
 * Checks how CrudMessageListenerAndDelegationService splits one incoming batch between listeners.
 * Listeners that also implement the batch interfaces get the whole decoded list in one call, and
 * the others get one call per message. Each listener appends a label to the shared calls list, so
 * the order and count of the labels record exactly which methods ran.
 */
package org.jalmetro.service.rabbit.client.listener;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.queue.api.client.listener.CrudQueueListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueCreateListener;
import org.jalmetro.service.queue.api.client.listener.batch.CrudQueueBatchListener;
import org.jalmetro.service.queue.api.client.listener.batch.OnQueueBatchCreateListener;
import org.jalmetro.service.test.api.SomeDTO;
import org.jalmetro.service.test.api.SomeMessage;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;

class BatchDelegationTest {

    /**
     * Shared log of listener calls. JUnit creates a new instance per test method by default, so
     * each test starts with an empty list.
     */
    final List<String> calls = new ArrayList<>();

    @Test
    void batchListenersGetTheWholeListOthersOneMessageAtATime() {
        // Each registration list pairs a batch-capable listener with a plain one.
        var service = new CrudMessageListenerAndDelegationService(new ObjectMapper(), List.of(new Crud(), new PlainCrud()),
                List.of(new BatchCreate(), new PlainCreate()), List.of(), List.of());

        // handleList hands the callback the message class and the decoded messages. The callback
        // runs CRUD delegation before create delegation, so the CRUD labels come first in the
        // trace.
        service.handleList(List.of(message("a"), message("b")), (aClass, messages) -> {
            service.delegateListToCrudQueueListeners(aClass, messages, CrudQueueBatchListener::handleCreateList);
            service.delegateListToOnCreateListeners(aClass, messages);
        });

        // Expected trace for two messages: Crud gets handleCreateList once with size 2, and
        // BatchCreate gets the list overload once with size 2. PlainCreate gets two single calls,
        // a then b. containsExactly also proves that no "plain crud", "crud one" or "batch one"
        // call happened.
        assertThat(calls).containsExactly("crud list 2", "batch 2", "plain a", "plain b");
    }

    /**
     * Builds a message the service can decode: the __TypeId__ header names SomeMessage, and the
     * JSON body wraps someProperty in a payload object. getBytes() uses the platform charset,
     * which agrees with the declared UTF-8 for the ASCII letters used here.
     */
    private static Message message(String property) {
        MessageProperties properties = new MessageProperties();
        properties.setHeader("__TypeId__", SomeMessage.class.getName());
        properties.setConsumerQueue("b.in.create");
        properties.setContentEncoding("UTF-8");
        return new Message(("{\"payload\":{\"someProperty\":\"" + property + "\"}}").getBytes(), properties);
    }

    /**
     * Implements both the single and the batch CRUD interfaces; the expected trace allows only its
     * list method to run.
     */
    class Crud implements CrudQueueListener<SomeDTO, SomeMessage>, CrudQueueBatchListener<SomeDTO, SomeMessage> {
        public void handleCreate(SomeMessage message) { calls.add("crud one"); }
        public void handleUpdate(SomeMessage message) { }
        public void handleDelete(SomeMessage message) { }
        public void handleCreateList(List<SomeMessage> messages) { calls.add("crud list " + messages.size()); }
        public void handleUpdateList(List<SomeMessage> messages) { }
        public void handleDeleteList(List<SomeMessage> messages) { }
    }

    class PlainCrud implements CrudQueueListener<SomeDTO, SomeMessage> {
        public void handleCreate(SomeMessage message) { calls.add("plain crud"); }
        public void handleUpdate(SomeMessage message) { }
        public void handleDelete(SomeMessage message) { }
    }

    class BatchCreate implements OnQueueBatchCreateListener<SomeDTO, SomeMessage> {
        public void onCreate(List<SomeDTO> entities, EventMetaData eventMetaData) { calls.add("batch " + entities.size()); }
        public void onCreate(SomeDTO entity, EventMetaData eventMetaData) { calls.add("batch one"); }
    }

    class PlainCreate implements OnQueueCreateListener<SomeDTO, SomeMessage> {
        public void onCreate(SomeDTO entity, EventMetaData eventMetaData) { calls.add("plain " + entity.getSomeProperty()); }
    }
}
