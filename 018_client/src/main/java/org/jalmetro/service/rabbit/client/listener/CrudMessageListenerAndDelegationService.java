/*
 * Receives create, update and delete messages from three RabbitMQ queues, decodes each JSON body
 * into the message class named by its type header, and fans it out to registered listeners. The
 * constructor indexes the injected listeners twice: by class name, to resolve the header to a
 * Class, and by Class, to find who handles that type. These maps are built once and only read
 * afterwards. Each queue handler calls handle, which decodes the message and then invokes a
 * callback that runs the CRUD listeners first and then the create, update or delete listeners for
 * that type. handleList and the delegateList methods do the same for a batch: batch-capable
 * listeners get the whole list, and the others are called once per message.
 */
package org.jalmetro.service.rabbit.client.listener;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.micrometer.core.annotation.Timed;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.queue.api.client.listener.CrudQueueListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueCreateListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueDeleteListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueUpdateListener;
import org.jalmetro.service.queue.api.client.listener.batch.CrudQueueBatchListener;
import org.jalmetro.service.queue.api.client.listener.batch.OnQueueBatchCreateListener;
import org.jalmetro.service.queue.api.client.listener.batch.OnQueueBatchDeleteListener;
import org.jalmetro.service.queue.api.client.listener.batch.OnQueueBatchUpdateListener;
import org.jalmetro.service.queue.api.client.listener.shared.MessageTyped;
import org.jalmetro.service.queue.api.messages.GenericIdentifiableMessage;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.support.converter.AbstractJavaTypeMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public class CrudMessageListenerAndDelegationService {

    private static final Logger log = LoggerFactory.getLogger(CrudMessageListenerAndDelegationService.class);
    private final ObjectMapper objectMapper;
    /**
     * Maps a fully qualified class name to its message class, merged from all four listener lists.
     * A header naming a class that no listener handles is absent here, and that absence is how
     * handle and handleList decide to drop a message.
     */
    private final Map<String, Class<? extends IdentifiableMessage<?>>> classIdToClass;
    /**
     * Maps a message class to its CRUD listeners in injection order; the three maps below do the
     * same for the create, update and delete listeners. A class with no listener of a given kind
     * has no key, and the delegate methods treat that as nothing to call.
     */
    private final Map<Class<? extends IdentifiableMessage<?>>, List<CrudQueueListener<?, ?>>> classToCrudQueue;
    private final Map<Class<? extends IdentifiableMessage<?>>, List<OnQueueCreateListener>> msgClassToOnCreateListener;
    private final Map<Class<? extends IdentifiableMessage<?>>, List<OnQueueUpdateListener>> msgClassToOnUpdateListener;
    private final Map<Class<? extends IdentifiableMessage<?>>, List<OnQueueDeleteListener>> msgClassToOnDeleteListener;

    @Autowired
    public CrudMessageListenerAndDelegationService(ObjectMapper objectMapper,
                                                   List<CrudQueueListener<?, ?>> crudQueueListeners,
                                                   List<OnQueueCreateListener<?, ?>> onCreateListeners,
                                                   List<OnQueueUpdateListener<?, ?>> onUpdateListeners,
                                                   List<OnQueueDeleteListener<?, ?>> onDeleteListeners) {
        this.objectMapper = objectMapper;
        // several listeners may share a message type; they all map to the same class
        this.classIdToClass = crudQueueListeners.stream()
                .collect(Collectors.toMap(
                        crudQueueListener -> crudQueueListener.getMessageType().getName(),
                        MessageTyped::getMessageType,
                        (first, second) -> first)
                );
        // These putAll calls add the names from the create, update and delete listeners, so a type
        // handled only by, for example, an OnQueueDeleteListener still resolves in handle.
        this.classIdToClass.putAll(onCreateListeners.stream()
                .collect(Collectors.toMap(
                        onCreateListener -> onCreateListener.getMessageType().getName(),
                        OnQueueCreateListener::getMessageType,
                        (first, second) -> first)
                ));
        this.classIdToClass.putAll(onUpdateListeners.stream()
                .collect(Collectors.toMap(
                        onUpdateListener -> onUpdateListener.getMessageType().getName(),
                        OnQueueUpdateListener::getMessageType,
                        (first, second) -> first)
                ));
        this.classIdToClass.putAll(onDeleteListeners.stream()
                .collect(Collectors.toMap(
                        onDeleteListener -> onDeleteListener.getMessageType().getName(),
                        OnQueueDeleteListener::getMessageType,
                        (first, second) -> first)
                ));

        // groupingBy keeps listeners in the order of the injected list, and that is the order in
        // which they are later called for a given class.
        this.classToCrudQueue = crudQueueListeners.stream()
                .collect(Collectors.groupingBy(MessageTyped::getMessageType));
        this.msgClassToOnCreateListener = onCreateListeners.stream()
                .collect(Collectors.groupingBy(OnQueueCreateListener::getMessageType));
        this.msgClassToOnUpdateListener = onUpdateListeners.stream()
                .collect(Collectors.groupingBy(OnQueueUpdateListener::getMessageType));
        this.msgClassToOnDeleteListener = onDeleteListeners.stream()
                .collect(Collectors.groupingBy(OnQueueDeleteListener::getMessageType));
    }

    /**
     * Shared decoding step for single messages: it resolves the class from the type header, reads
     * the body as text, deserializes it with the ObjectMapper and passes the class and message to
     * the callback, which does the actual delegation. Any failure throws before the callback runs,
     * so no listener is called for a message that failed to decode.
     */
    @Timed(value = "autumn.messaging.rabbitmq.received",
            description = "Number of messages received",
            extraTags = {"routing-key", "in"})
    void handle(Message message, BiConsumer<Class<? extends IdentifiableMessage<?>>, IdentifiableMessage> msgClassAndMessage) {

        // This is the class-id header that Spring AMQP's Jackson type mapper writes. To be
        // handled, its value must equal the fully qualified name of a class registered in
        // classIdToClass.
        String classId = message.getMessageProperties().getHeader(AbstractJavaTypeMapper.DEFAULT_CLASSID_FIELD_NAME);
        String consumerQueue = message.getMessageProperties().getConsumerQueue();
        // The action is the part of the queue name from its last dot on, dot included, and it is
        // used only in the trace log; for example "orders.in.create" gives ".create".
        String messageAction = consumerQueue.substring(consumerQueue.lastIndexOf("."));
        log.trace("Received {} request for {}", messageAction, classId);

        final String payload;
        try {
            // The body is decoded with the message's content encoding, or with UTF-8 when none is
            // set. An encoding name the JVM does not know raises UnsupportedEncodingException.
            payload = new String(message.getBody(), Objects.requireNonNullElse(message.getMessageProperties().getContentEncoding(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            log.error("UnsupportedEncodingExeption while decoding message: {}", e.getMessage());
            throw new RuntimeException("Failed to parse message body to String for classId: " + classId);
        }

        // An unknown class id ends the call without an exception, so the message is dropped and
        // only a trace-level line is logged.
        if (!classIdToClass.containsKey(classId)) {
            log.trace("Received a message, but no handler was registered in the context that can handle this message. Consider registering a class of OnQueueCreateListener<?, {}>, OnQueueUpdateListener<?, {}>, OnQueueDeleteListener<?, {}> or CrudQueueListener<?, {}> if you need direct access to the IdentifiableMessage instance." +
                    "Message is ignored: {}.", classId, classId, classId, classId, payload);
            return;
        }

        Class<? extends IdentifiableMessage<?>> aClass = classIdToClass.get(classId);

        IdentifiableMessage<?> identifiableMessage;

        try {
            // Jackson maps the JSON text onto the resolved class. A body that does not fit throws
            // JsonProcessingException, which is rethrown as IllegalStateException so the listener
            // container sees the failure.
            identifiableMessage = objectMapper.readValue(payload, aClass);
        } catch (JsonProcessingException e) {
            log.error("JsonProcessingException while mapping message: {}", e.getMessage());
            throw new IllegalStateException("Failed to deserialize message body into class" + aClass, e);
        }

        msgClassAndMessage.accept(aClass, identifiableMessage);
    }

    /**
     * Batch counterpart of handle: every message in the list is decoded as the class named by the
     * first message's header, and the callback is called once with the whole list. If any body
     * fails to decode, the exception aborts the batch before the callback, so no message from it
     * reaches a listener.
     */
    @Timed(value = "autumn.messaging.rabbitmq.received.bulk",
            description = "Number of messages received",
            extraTags = {"routing-key", "in"})
    public void handleList(List<Message> messages, BiConsumer<Class<? extends IdentifiableMessage<?>>, List<IdentifiableMessage<?>>> msgClassAndMessage) {
        // A null or empty list returns here, which guarantees that the delegateList methods get a
        // non-empty list for their get(0) calls when they are reached through this method.
        if (CollectionUtils.isEmpty(messages)) {
            log.warn("handleList called with an empty message list");
            return;
        }
        // Only the first message supplies the class id and queue name, so the batch must hold a
        // single message type; a later message of another type is still read as aClass.
        Message message = messages.get(0);
        String classId = message.getMessageProperties().getHeader(AbstractJavaTypeMapper.DEFAULT_CLASSID_FIELD_NAME);
        String consumerQueue = message.getMessageProperties().getConsumerQueue();
        String messageAction = consumerQueue.substring(consumerQueue.lastIndexOf("."));
        log.trace("Received batch of {} {} requests for {}", messages.size(), messageAction, classId);

        if (!classIdToClass.containsKey(classId)) {
            log.trace("Received a batch of messages, but no handler was registered in the context that can handle this message. Consider registering a class of OnQueueBatchCreateListener<?, {}>, OnQueueBatchUpdateListener<?, {}>, OnQueueBatchDeleteListener<?, {}> or CrudQueueListener<?, {}> if you need direct access to the IdentifiableMessage instance." +
                    "Messages are ignored: {}.", classId, classId, classId, classId, messages);
            return;
        }

        Class<? extends IdentifiableMessage<?>> aClass = classIdToClass.get(classId);

        // The decoded messages keep the batch order, and batch listeners receive their payloads in
        // that order.
        List<IdentifiableMessage<?>> identifiableMessages = new ArrayList<>();
        for (Message current : messages) {
            try {
                identifiableMessages.add(objectMapper.readValue(new String(current.getBody(), Objects.requireNonNullElse(current.getMessageProperties().getContentEncoding(), "UTF-8")), aClass));
            } catch (UnsupportedEncodingException e) {
                log.error("UnsupportedEncodingExeption while decoding message: {}", e.getMessage());
                throw new RuntimeException("Failed to parse message body to String for classId: " + classId);
            } catch (JsonProcessingException e) {
                log.error("JsonProcessingException while mapping message: {}", e.getMessage());
                throw new IllegalStateException("Failed to deserialize message body into class" + aClass, e);
            }
        }

        msgClassAndMessage.accept(aClass, identifiableMessages);
    }

    /**
     * Calls the given listener method, such as CrudQueueListener::handleCreate, on each CRUD
     * listener registered for the class. It passes the whole IdentifiableMessage rather than just
     * its payload, and if no listener is registered it only logs.
     */
    public void delegateToCrudQueueListeners(Class<? extends IdentifiableMessage<?>> aClass,
                                             IdentifiableMessage<?> identifiableMessage,
                                             BiConsumer<CrudQueueListener, IdentifiableMessage> crudQueueListenerConsumerMethod
    ) {

        List<CrudQueueListener<?, ?>> crudQueueListeners = classToCrudQueue.get(aClass);
        if (CollectionUtils.isEmpty(crudQueueListeners)) {
            log.trace("No CrudQueueListener for message {}", aClass.getSimpleName());
            return;
        }

        crudQueueListeners.forEach(crudQueueListener -> crudQueueListenerConsumerMethod.accept(crudQueueListener, identifiableMessage));
    }

    /**
     * Only CRUD listeners that also implement CrudQueueBatchListener are called, each once with
     * the full list; CRUD listeners without batch support get nothing from this method.
     */
    public void delegateListToCrudQueueListeners(Class<? extends IdentifiableMessage<?>> aClass,
                                                 List<IdentifiableMessage<?>> identifiableMessages,
                                                 BiConsumer<CrudQueueBatchListener, List<IdentifiableMessage<?>>> crudQueueListenerConsumerMethod) {

        List<CrudQueueListener<?, ?>> crudQueueListeners = classToCrudQueue.get(aClass);
        if (CollectionUtils.isEmpty(crudQueueListeners)) {
            log.trace("No CrudQueueListener for message {}", aClass.getSimpleName());
            return;
        }

        crudQueueListeners.stream().filter(CrudQueueBatchListener.class::isInstance)
                .forEach(crudQueueListener -> crudQueueListenerConsumerMethod.accept((CrudQueueBatchListener) crudQueueListener, identifiableMessages));
    }


    /**
     * Each create listener receives only the payload plus an EventMetaData built from the
     * message's chain id.
     */
    public void delegateToOnCreateListeners(Class<? extends IdentifiableMessage<?>> aClass,
                                            IdentifiableMessage<?> identifiableMessage) {

        List<OnQueueCreateListener> onQueueCreateListeners = msgClassToOnCreateListener.get(aClass);
        if (CollectionUtils.isEmpty(onQueueCreateListeners)) {
            log.trace("No OnQueueCreateListener for message {}", aClass.getSimpleName());
            return;
        }
        onQueueCreateListeners.forEach(onCreateListener -> onCreateListener.onCreate(identifiableMessage.getPayload(),
                EventMetaData.builder().messageChainId(identifiableMessage.getMessageChainId()).build()));
    }

    /**
     * Precondition: the list must not be empty, because the batch branch reads its first element.
     * A listener implementing OnQueueBatchCreateListener gets one call with all payloads in list
     * order and only the first message's chain id. Any other create listener gets one call per
     * message, each with its own chain id. For example, with chain ids a, b and c, a batch
     * listener sees a once, while a plain listener sees a, b and c.
     */
    public void delegateListToOnCreateListeners(Class<? extends IdentifiableMessage<?>> aClass,
                                                List<IdentifiableMessage<?>> identifiableMessages) {

        List<OnQueueCreateListener> onQueueCreateListeners = msgClassToOnCreateListener.get(aClass);
        if (CollectionUtils.isEmpty(onQueueCreateListeners)) {
            log.trace("No OnQueueCreateListener for message {}", aClass.getSimpleName());
            return;
        }
        onQueueCreateListeners.forEach(onCreateListener -> {
            if (onCreateListener instanceof OnQueueBatchCreateListener) {
                ((OnQueueBatchCreateListener) onCreateListener).onCreate(
                        identifiableMessages.stream().map(GenericIdentifiableMessage::getPayload).collect(Collectors.toList()),
                        EventMetaData.builder().messageChainId(identifiableMessages.get(0).getMessageChainId()).build()
                );
            } else {
                for (IdentifiableMessage identifiableMessage : identifiableMessages) {
                    onCreateListener.onCreate(
                            identifiableMessage.getPayload(),
                            EventMetaData.builder().messageChainId(identifiableMessage.getMessageChainId()).build()
                    );
                }
            }
        });
    }

    /**
     * Works like delegateToOnCreateListeners, but calls onUpdate on the update listeners
     * registered for the class.
     */
    protected void delegateToOnUpdateListeners(Class<? extends IdentifiableMessage<?>> aClass,
                                               IdentifiableMessage<?> identifiableMessage) {

        List<OnQueueUpdateListener> onQueueUpdateListeners = msgClassToOnUpdateListener.get(aClass);
        if (CollectionUtils.isEmpty(onQueueUpdateListeners)) {
            log.trace("No OnQueueUpdateListener for message {}", aClass.getSimpleName());
            return;
        }
        onQueueUpdateListeners.forEach(onUpdateListener -> onUpdateListener.onUpdate(identifiableMessage.getPayload(),
                EventMetaData.builder().messageChainId(identifiableMessage.getMessageChainId()).build()));
    }

    /**
     * Uses the same split as delegateListToOnCreateListeners: batch update listeners get all
     * payloads with the first message's chain id, and the others get one call per message. The
     * list must not be empty.
     */
    public void delegateListToOnUpdateListeners(Class<? extends IdentifiableMessage<?>> aClass,
                                                List<IdentifiableMessage<?>> identifiableMessages) {

        List<OnQueueUpdateListener> onQueueUpdateListeners = msgClassToOnUpdateListener.get(aClass);
        if (CollectionUtils.isEmpty(onQueueUpdateListeners)) {
            log.trace("No OnQueueUpdateListener for message {}", aClass.getSimpleName());
            return;
        }
        onQueueUpdateListeners.forEach(onUpdateListener -> {
            if (onUpdateListener instanceof OnQueueBatchUpdateListener) {
                ((OnQueueBatchUpdateListener) onUpdateListener).onUpdate(
                        identifiableMessages.stream().map(GenericIdentifiableMessage::getPayload).collect(Collectors.toList()),
                        EventMetaData.builder().messageChainId(identifiableMessages.get(0).getMessageChainId()).build()
                );
            } else {
                for (IdentifiableMessage identifiableMessage : identifiableMessages) {
                    onUpdateListener.onUpdate(
                            identifiableMessage.getPayload(),
                            EventMetaData.builder().messageChainId(identifiableMessage.getMessageChainId()).build()
                    );
                }
            }
        });
    }

    /**
     * Works like delegateToOnCreateListeners, but calls onDelete on the delete listeners
     * registered for the class.
     */
    protected void delegateToOnDeleteListeners(Class<? extends IdentifiableMessage<?>> aClass,
                                               IdentifiableMessage<?> identifiableMessage) {

        List<OnQueueDeleteListener> onQueueDeleteListeners = msgClassToOnDeleteListener.get(aClass);
        if (CollectionUtils.isEmpty(onQueueDeleteListeners)) {
            log.trace("No OnQueueDeleteListener for message {}", aClass.getSimpleName());
            return;
        }
        onQueueDeleteListeners.forEach(onDeleteListener -> onDeleteListener.onDelete(identifiableMessage.getPayload(),
                EventMetaData.builder().messageChainId(identifiableMessage.getMessageChainId()).build()));
    }

    /**
     * Uses the same split as the create batch path: batch delete listeners get all payloads with
     * the first message's chain id, and the others get one call per message.
     */
    public void delegateListToOnDeleteListeners(Class<? extends IdentifiableMessage<?>> aClass,
                                                List<IdentifiableMessage<?>> identifiableMessages
    ) {
        List<OnQueueDeleteListener> onQueueDeleteListeners = msgClassToOnDeleteListener.get(aClass);
        if (CollectionUtils.isEmpty(onQueueDeleteListeners)) {
            log.trace("No OnQueueDeleteListener for message {}", aClass.getSimpleName());
            return;
        }
        onQueueDeleteListeners.forEach(onDeleteListener -> {
            if (onDeleteListener instanceof OnQueueBatchDeleteListener) {
                ((OnQueueBatchDeleteListener) onDeleteListener).onDelete(
                        identifiableMessages.stream().map(GenericIdentifiableMessage::getPayload).collect(Collectors.toList()),
                        EventMetaData.builder().messageChainId(identifiableMessages.get(0).getMessageChainId()).build()
                );
            } else {
                for (IdentifiableMessage identifiableMessage : identifiableMessages) {
                    onDeleteListener.onDelete(
                            identifiableMessage.getPayload(),
                            EventMetaData.builder().messageChainId(identifiableMessage.getMessageChainId()).build()
                    );
                }
            }
        });
    }

    /**
     * The queue name comes from the autumn.service.name property; for example, a value of "orders"
     * gives "orders.in.create".
     */
    @RabbitListener(queues = "${autumn.service.name}.in.create")
    @Timed(value = "autumn.messaging.rabbitmq.received.create",
            description = "Number of create messages received",
            extraTags = {"routing-key", "create"})
    void handleCreate(Message message) {
        // For each message the CRUD listeners run before the create listeners. An exception from
        // any listener stops the remaining ones and propagates to the listener container.
        this.handle(message, (aClass, identifiableMessage) -> {
            this.delegateToCrudQueueListeners(aClass, identifiableMessage, CrudQueueListener::handleCreate);
            this.delegateToOnCreateListeners(aClass, identifiableMessage);
        });
    }

    @RabbitListener(queues = "${autumn.service.name}.in.update")
    @Timed(value = "autumn.messaging.rabbitmq.received.update",
            description = "Number of update messages received",
            extraTags = {"routing-key", "update"})
    void handleUpdate(Message message) {
        // Updates follow the same order: CRUD listeners first, then update listeners.
        this.handle(message, (aClass, identifiableMessage) -> {
            this.delegateToCrudQueueListeners(aClass, identifiableMessage, CrudQueueListener::handleUpdate);
            this.delegateToOnUpdateListeners(aClass, identifiableMessage);
        });
    }

    @RabbitListener(queues = "${autumn.service.name}.in.delete")
    @Timed(value = "autumn.messaging.rabbitmq.received.delete",
            description = "Number of delete messages received",
            extraTags = {"routing-key", "delete"})
    void handleDelete(Message message) {
        // Deletes follow the same order: CRUD listeners first, then delete listeners.
        this.handle(message, (aClass, identifiableMessage) -> {
            this.delegateToCrudQueueListeners(aClass, identifiableMessage, CrudQueueListener::handleDelete);
            this.delegateToOnDeleteListeners(aClass, identifiableMessage);
        });
    }
}
