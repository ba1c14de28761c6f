/*
 * Turns a received Pub/Sub message into calls on registered listeners. The constructor indexes the
 * listeners by message type once. handle(PubsubMessage) reads the operation attribute and picks
 * handleCreate, handleUpdate or handleDelete. Each of these passes a callback to the shared
 * handle(message, callback), which base64-decodes the data, finds the target class from the
 * class-id attribute and deserializes the payload with Jackson. The callback calls the
 * CrudQueueListener instances for that class first, then the matching create, update or delete
 * listeners, in the order they were registered.
 */
package org.jalmetro.service.pubsub.client.listener;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.pubsub.v1.PubsubMessage;

import io.micrometer.core.annotation.Timed;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.pubsub.api.properties.PubSubApiProperties;
import org.jalmetro.service.queue.api.client.listener.CrudQueueListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueCreateListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueDeleteListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueUpdateListener;
import org.jalmetro.service.queue.api.client.listener.shared.MessageTyped;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class CrudMessageListenerAndDelegationService {

    private static final Logger log = LoggerFactory.getLogger(CrudMessageListenerAndDelegationService.class);

    private final ObjectMapper objectMapper;
    /**
     * Maps a class-id string, which is the Class.getName() of the message type, to that class.
     * handle uses it both to decide whether a message is known and to choose the Jackson target
     * type.
     */
    private final Map<String, Class<? extends IdentifiableMessage<?>>> classIdToClass;
    /**
     * Maps each message class to every CrudQueueListener that declares it, in constructor order.
     * The three maps below do the same for each operation.
     */
    private final Map<Class<? extends IdentifiableMessage<?>>, List<CrudQueueListener<?, ?>>> classToCrudQueue;
    private final Map<Class<? extends IdentifiableMessage<?>>, List<OnQueueCreateListener>> msgClassToOnCreateListener;
    private final Map<Class<? extends IdentifiableMessage<?>>, List<OnQueueUpdateListener>> msgClassToOnUpdateListener;
    private final Map<Class<? extends IdentifiableMessage<?>>, List<OnQueueDeleteListener>> msgClassToOnDeleteListener;

    public CrudMessageListenerAndDelegationService(
            ObjectMapper objectMapper,
            List<CrudQueueListener<?, ?>> crudQueueListeners,
            List<OnQueueCreateListener<?, ?>> onCreateListeners,
            List<OnQueueUpdateListener<?, ?>> onUpdateListeners,
            List<OnQueueDeleteListener<?, ?>> onDeleteListeners
    ) {
        this.objectMapper = objectMapper;
        // several listeners may share a message type, so duplicate keys keep the first mapping
        this.classIdToClass = crudQueueListeners
                .stream()
                .collect(
                        Collectors.toMap(
                                crudQueueListener -> crudQueueListener.getMessageType().getName(),
                                MessageTyped::getMessageType,
                                (existing, duplicate) -> existing
                        )
                );
        // putAll lets a later listener list overwrite an earlier entry, but each key is the name
        // of its own value class, so an overwrite only replaces a class with one of the same name.
        // A type registered only through, say, an OnQueueDeleteListener still gets an entry here,
        // so its create messages are deserialized even though no create listener exists.
        classIdToClass.putAll(
                onCreateListeners
                        .stream()
                        .collect(
                                Collectors.toMap(
                                        onCreateListener -> onCreateListener.getMessageType().getName(),
                                        OnQueueCreateListener::getMessageType,
                                        (existing, duplicate) -> existing
                                )
                        )
        );
        classIdToClass.putAll(
                onUpdateListeners
                        .stream()
                        .collect(
                                Collectors.toMap(
                                        onUpdateListener -> onUpdateListener.getMessageType().getName(),
                                        OnQueueUpdateListener::getMessageType,
                                        (existing, duplicate) -> existing
                                )
                        )
        );
        classIdToClass.putAll(
                onDeleteListeners
                        .stream()
                        .collect(
                                Collectors.toMap(
                                        onDeleteListener -> onDeleteListener.getMessageType().getName(),
                                        OnQueueDeleteListener::getMessageType,
                                        (existing, duplicate) -> existing
                                )
                        )
        );
        // groupingBy keeps every listener, unlike the toMap merges above, so all listeners that
        // share a message class are called later. A class with no listener of a given kind gets no
        // key, and lookups for it return null.
        this.classToCrudQueue = crudQueueListeners
                .stream()
                .collect(
                        Collectors.groupingBy(MessageTyped::getMessageType)
                );
        this.msgClassToOnCreateListener = onCreateListeners
                .stream()
                .collect(
                        Collectors.groupingBy(OnQueueCreateListener::getMessageType)
                );
        this.msgClassToOnUpdateListener = onUpdateListeners
                .stream()
                .collect(
                        Collectors.groupingBy(OnQueueUpdateListener::getMessageType)
                );
        this.msgClassToOnDeleteListener = onDeleteListeners
                .stream()
                .collect(
                        Collectors.groupingBy(OnQueueDeleteListener::getMessageType)
                );
    }

    /**
     * Unsupported operations are logged and dropped without an exception, so a caller such as the
     * push servlet sees a normal return. Exceptions from decoding, deserialization or a listener
     * propagate out of here.
     */
    public void handle(final PubsubMessage message) {

        String messageAction = message.getAttributesMap().get(PubSubApiProperties.DEFAULT_OPERATION_ATTRIBUTE);
        // A missing operation attribute is treated as create, so such messages still reach the
        // create listeners.
        if (messageAction == null) {
            log.warn("Received message without operation type header, defaulting to 'create'");
            messageAction = "create";
        } else {

            //remove modifiers from routingKey
            messageAction = messageAction.toLowerCase().split("\\.")[0];
        }

        // The attribute is lower-cased and cut at the first dot before matching, so
        // "Update.partial" becomes "update". An empty attribute splits to an empty string and
        // lands in default.
        switch (messageAction) {
            case "create":
                handleCreate(message);
                break;
            case "update":
                handleUpdate(message);
                break;
            case "delete":
                handleDelete(message);
                break;
            default:
                // Logs the raw attribute rather than the normalized value, so any dotted suffix
                // shows in the log.
                log.error("Operation not supported: {}, message will be dropped", message.getAttributesMap().get(PubSubApiProperties.DEFAULT_OPERATION_ATTRIBUTE));
                break;
        }
    }

    /**
     * The same steps run for all three operations: decode, resolve the class, deserialize, then
     * hand the class and message to the operation-specific callback. The callback runs only when
     * every earlier step succeeds.
     */
    @Timed(value = "autumn.messaging.pubsub.received", extraTags = {"routing-key", "in"}, description = "Number of messages received")
    void handle(
            final PubsubMessage message,
            final BiConsumer<Class<? extends IdentifiableMessage<?>>, IdentifiableMessage> msgClassAndMessage
    ) {

        var classId = message.getAttributesMap().get(PubSubApiProperties.DEFAULT_CLASSID_ATTRIBUTE);
        var messageAction = message.getAttributesMap().get(PubSubApiProperties.DEFAULT_OPERATION_ATTRIBUTE);

        log.trace("Received {} request for {}", messageAction, classId);

        String payload = null;
        try {
            // The data bytes hold base64 text that is decoded here. The result becomes a String in
            // the platform default charset.
            payload = new String(Base64.getDecoder().decode(message.getData().toByteArray()));
        } catch (Exception e){
            log.error("Caught Exeption while decoding message: {}", e.getMessage());
            // The new exception does not carry the original cause; only its message is logged
            // above.
            throw new RuntimeException("Failed to parse message body to String for classId: " + classId);
        }

        // A class id with no registered class is not an error: the message is logged with its
        // payload and the method returns normally, so the callback never runs.
        if (!classIdToClass.containsKey(classId)) {
            log.warn("Received a message, but no handler was registered in the context that can handle this message. " +
                            "Consider registering a class of OnQueueCreateListener<?, {}>, OnQueueUpdateListener<?, {}>, OnQueueDeleteListener<?, {}> or CrudQueueListener<?, {}> if you need direct access to the IdentifiableMessage instance." +
                            "Message is ignored: {}.",
                    classId,
                    classId,
                    classId,
                    classId,
                    payload
            );
            return;
        }
        Class<? extends IdentifiableMessage<?>> aClass = classIdToClass.get(classId);
        IdentifiableMessage<?> identifiableMessage;

        try {
            // Jackson reads the whole payload into the registered class. A payload that does not
            // fit that type ends in the IllegalStateException below, with the Jackson error as its
            // cause.
            identifiableMessage = objectMapper.readValue(
                    payload,
                    aClass
            );
        } catch (JsonProcessingException e) {
            log.error("JsonProcessingException while mapping message: {}", e.getMessage());
            throw new IllegalStateException("Failed to deserialize message body into class" +
                    aClass,
                    e
            );
        }
        msgClassAndMessage.accept(aClass, identifiableMessage);
    }

    /**
     * Calls the given CrudQueueListener method (handleCreate, handleUpdate or handleDelete) on
     * each listener for the class. A null or empty list is only logged at trace level.
     */
    public void delegateToCrudQueueListeners(
            Class<? extends IdentifiableMessage<?>> aClass,
            IdentifiableMessage<?> identifiableMessage,
            final BiConsumer<CrudQueueListener, IdentifiableMessage> crudQueueListenerConsumerMethod
    ) {
        List<CrudQueueListener<?, ?>> crudQueueListeners = classToCrudQueue.get(aClass);
        if (CollectionUtils.isEmpty(crudQueueListeners)) {
            log.trace("No CrudQueueListener for message {}", aClass.getSimpleName());
            return;
        }
        // forEach stops at the first listener that throws. Later listeners are skipped and the
        // exception leaves handle.
        crudQueueListeners.forEach(crudQueueListener -> crudQueueListenerConsumerMethod.accept(crudQueueListener, identifiableMessage));
    }

    /**
     * Passes the inner payload, not the IdentifiableMessage wrapper, to each create listener,
     * together with metadata that holds only the message chain id.
     */
    public void delegateToOnCreateListeners(
            Class<? extends IdentifiableMessage<?>> aClass,
            IdentifiableMessage<?> identifiableMessage
    ) {
        List<OnQueueCreateListener> onQueueCreateListeners = msgClassToOnCreateListener.get(aClass);
        if (CollectionUtils.isEmpty(onQueueCreateListeners)) {
            log.trace("No OnQueueCreateListener for message {}", aClass.getSimpleName());
            return;
        }
        // A new EventMetaData is built for each listener, so listeners do not share one metadata
        // instance.
        onQueueCreateListeners.forEach(onCreateListener -> onCreateListener.onCreate(
                identifiableMessage.getPayload(),
                EventMetaData
                        .builder()
                        .messageChainId(identifiableMessage.getMessageChainId())
                        .build()
        ));
    }

    /**
     * Follows the same steps as the create delegation, but calls onUpdate on the update listeners.
     */
    protected void delegateToOnUpdateListeners(
            Class<? extends IdentifiableMessage<?>> aClass,
            IdentifiableMessage<?> identifiableMessage
    ) {
        List<OnQueueUpdateListener> onQueueUpdateListeners = msgClassToOnUpdateListener.get(aClass);
        if (CollectionUtils.isEmpty(onQueueUpdateListeners)) {
            log.trace("No OnQueueUpdateListener for message {}", aClass.getSimpleName());
            return;
        }
        onQueueUpdateListeners.forEach(onUpdateListener -> onUpdateListener.onUpdate(
                identifiableMessage.getPayload(),
                EventMetaData
                        .builder()
                        .messageChainId(identifiableMessage.getMessageChainId())
                        .build()
        ));
    }

    /**
     * Follows the same steps as the create delegation, but calls onDelete on the delete listeners.
     */
    protected void delegateToOnDeleteListeners(
            Class<? extends IdentifiableMessage<?>> aClass,
            IdentifiableMessage<?> identifiableMessage
    ) {
        List<OnQueueDeleteListener> onQueueDeleteListeners = msgClassToOnDeleteListener.get(aClass);
        if (CollectionUtils.isEmpty(onQueueDeleteListeners)) {
            log.trace("No OnQueueDeleteListener for message {}", aClass.getSimpleName());
            return;
        }
        onQueueDeleteListeners.forEach(onDeleteListener -> onDeleteListener.onDelete(
                identifiableMessage.getPayload(),
                EventMetaData
                        .builder()
                        .messageChainId(identifiableMessage.getMessageChainId())
                        .build()
        ));
    }


    /**
     * CrudQueueListener instances run before OnQueueCreateListener instances for the same message.
     * If one in the first group throws, the second group is never called.
     */
    @Timed(value = "autumn.messaging.pubsub.received.create", extraTags = {"routing-key", "create"}, description = "Number of create messages received")
    void handleCreate(final PubsubMessage message) {
        this.handle(
                message,
                (aClass, identifiableMessage) -> {
                    delegateToCrudQueueListeners(aClass, identifiableMessage, CrudQueueListener::handleCreate);
                    delegateToOnCreateListeners(aClass, identifiableMessage);
                }
        );
    }

    /**
     * Runs in the same order as create: CrudQueueListener.handleUpdate first, then the update
     * listeners.
     */
    @Timed(value = "autumn.messaging.pubsub.received.update", extraTags = {"routing-key", "update"}, description = "Number of update messages received")
    void handleUpdate(final PubsubMessage message) {
        this.handle(
                message,
                (aClass, identifiableMessage) -> {
                    delegateToCrudQueueListeners(aClass, identifiableMessage, CrudQueueListener::handleUpdate);
                    delegateToOnUpdateListeners(aClass, identifiableMessage);
                }
        );
    }

    /**
     * Runs in the same order as create: CrudQueueListener.handleDelete first, then the delete
     * listeners.
     */
    @Timed(value = "autumn.messaging.pubsub.received.delete", extraTags = {"routing-key", "delete"}, description = "Number of delete messages received")
    void handleDelete(final PubsubMessage message) {
        this.handle(
                message,
                (aClass, identifiableMessage) -> {
                    delegateToCrudQueueListeners(aClass, identifiableMessage, CrudQueueListener::handleDelete);
                    delegateToOnDeleteListeners(aClass, identifiableMessage);
                }
        );
    }
}
