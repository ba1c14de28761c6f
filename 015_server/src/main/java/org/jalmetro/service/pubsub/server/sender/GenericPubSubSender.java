/*
 * Base for typed senders that validate a message payload and publish the message as JSON to one
 * Pub/Sub topic, tagged with its class name and an operation string. A subclass chooses a
 * constructor. The first targets the configured out topic, whose publisher the store registers at
 * startup. The second targets the in topic derived from a service name and creates that topic and
 * its publisher immediately. Each send method validates with the rules for its operation, looks up
 * the topic's publisher in the store's static map and publishes.
 */
package org.jalmetro.service.pubsub.server.sender;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.gax.rpc.AlreadyExistsException;
import com.google.api.gax.rpc.PermissionDeniedException;
import com.google.cloud.pubsub.v1.Publisher;
import com.google.protobuf.ByteString;
import com.google.pubsub.v1.PubsubMessage;

import io.micrometer.core.annotation.Timed;

import java.io.IOException;
import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.UUID;

import org.jalmetro.service.api.ServiceProperties;
import org.jalmetro.service.identifiable.GenericIdentifiable;
import org.jalmetro.service.pubsub.api.properties.PubSubApiProperties;
import org.jalmetro.service.pubsub.server.beans.PubSubPublisherStore;
import org.jalmetro.service.queue.api.messages.GenericIdentifiableMessage;
import org.jalmetro.service.queue.api.server.services.GenericSenderService;
import org.jalmetro.service.validation.services.DefaultValidationService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GenericPubSubSender<I extends GenericIdentifiable<ID>
        , M extends GenericIdentifiableMessage<I, ID>
        , ID extends Serializable> implements GenericSenderService<I, M, ID> {
    private static final Logger log = LoggerFactory.getLogger(GenericPubSubSender.class);
    /**
     * Message for the IllegalStateException thrown when the store holds no publisher for the
     * topic, which is also the case after stopPublishing has cleared the map.
     */
    private static final String NO_PUBLISHER_FOUND_FOR_TOPIC_S_SERVER_MAY_BE_SHUTTING_DOWN = "No publisher found for topic: %s, server may be shutting down";
    private final ObjectMapper objectMapper;
    private final DefaultValidationService validationService;
    /**
     * Service name, used to derive the operation routing keys and, in the second constructor, the
     * topic.
     */
    private final String service;
    private final String topic;

    /**
     * Creates no topic or publisher. Sends work only if the store holds a publisher under the out
     * topic name, which it registers at startup.
     */
    public GenericPubSubSender(ObjectMapper objectMapper, PubSubApiProperties properties, ServiceProperties serviceProperties, DefaultValidationService validationService) {
        this.objectMapper = objectMapper;
        this.validationService = validationService;
        this.service = serviceProperties.getName();
        this.topic = properties.getOutTopicName();
    }

    public GenericPubSubSender(ObjectMapper objectMapper,
                               String serviceName,
                               DefaultValidationService validationService,
                               PubSubPublisherStore store) {
        this.objectMapper = objectMapper;
        this.validationService = validationService;
        this.service = serviceName;
        // The topic name is derived from the service name, so every sender built with the same
        // name targets one topic, and each construction re-registers its publisher.
        this.topic = PubSubApiProperties.getInTopicName(serviceName);

        // Topic setup failures are logged rather than thrown, so construction continues even when
        // the topic could not be created.
        try {
            store.createTopic(topic);
        } catch (AlreadyExistsException e){
            //ignore it topic is there
        }  catch (IOException e) {
            log.error("Error setting up topic '{}': {}", topic, e.getMessage(), e);
        } catch (PermissionDeniedException e) {
            log.error("\r\n *** Permission denied setting up topic '{}': {} ***\r\n\r\n", topic, e.getMessage(), e);
        }

        // Runs even when topic setup failed. If this step also fails, no map entry exists and
        // every send throws IllegalStateException.
        try {
            store.createPublisher(topic);
        }catch (IOException e){
            log.error("Error setting up publisher for topic '{}': {}", topic, e.getMessage(), e);
        }
    }

    /**
     * The message id comes from the message chain id, or from a random UUID when that id is null.
     */
    private PubsubMessage createMessage(M message, String operation){
        try {
            return PubsubMessage.newBuilder()
                    .putAttributes(PubSubApiProperties.DEFAULT_CLASSID_ATTRIBUTE, message.getClass().getName())
                    .putAttributes(PubSubApiProperties.DEFAULT_OPERATION_ATTRIBUTE, operation)
                    .setMessageId(message.getMessageChainId() == null ? UUID.randomUUID().toString() : message.getMessageChainId().toString())
                    .setOrderingKey(getOrderingKey())
                    .setData(toPayload(message))
                    .build();
        } catch (JsonProcessingException e) {
            // A serialization failure is rethrown unchecked, so the send method stops before
            // anything is published.
            throw new RuntimeException(e);
        }
    }

    /**
     * Serializes with the injected ObjectMapper and stores the JSON as UTF-8 bytes.
     */
    private ByteString toPayload(M message) throws JsonProcessingException {
        return ByteString.copyFromUtf8(objectMapper.writeValueAsString(message));
    }
    /**
     * Protected so that subclasses can supply their own key. By default the key is the epoch
     * milliseconds followed by the nano-of-second padded to nine digits: 1042 ms and 42000500 ns
     * give '1042042000500'. The two parts come from separate now() calls, so they may describe
     * slightly different instants.
     */
    protected String getOrderingKey(){
        return String.format("%d%09d", LocalDateTime.now().toInstant(ZoneOffset.UTC).toEpochMilli(), LocalDateTime.now().toInstant(ZoneOffset.UTC).getNano());
    }

    @Override
    @Timed(value = "autumn.messaging.pubsub.sent.create", description = "Number of create messages sent", extraTags = {"routing-key", "create"})
    public void sendCreate(M message) {
        log.trace("send create to topic:{} with routing key {} and message {}"
                , topic, PubSubApiProperties.getCreateRoutingKey(service), message);
        // Create rules are applied to the payload before the publisher is looked up.
        validationService.onCreateValidate(message.getPayload());

        // The future returned by publish is not awaited, so this method returns once the message
        // is handed to the publisher, not when the server accepts it.
        PubSubPublisherStore.getPublisher(topic)
                .orElseThrow(()-> new IllegalStateException(String.format(NO_PUBLISHER_FOUND_FOR_TOPIC_S_SERVER_MAY_BE_SHUTTING_DOWN, topic)))
                .publish(createMessage(message, PubSubApiProperties.getCreateRoutingKey(service)));
    }

    /**
     * Same flow as sendCreate, with update validation and the update routing key as the operation
     * attribute.
     */
    @Override
    @Timed(value = "autumn.messaging.pubsub.sent.update", description = "Number of update messages sent", extraTags = {"routing-key", "update"})
    public void sendUpdate(M message) {
        log.trace("send update to topic:{} with routing key {} and message {}", topic, PubSubApiProperties.getUpdateRoutingKey(service),message);
        validationService.onUpdateValidate(message.getPayload());

        PubSubPublisherStore.getPublisher(topic)
                .orElseThrow(()-> new IllegalStateException(String.format(NO_PUBLISHER_FOUND_FOR_TOPIC_S_SERVER_MAY_BE_SHUTTING_DOWN, topic)))
                .publish(createMessage(message,PubSubApiProperties.getUpdateRoutingKey(service)));
    }

    /**
     * Same flow as sendCreate, with delete validation and the delete routing key as the operation
     * attribute.
     */
    @Override
    @Timed(value = "autumn.messaging.pubsub.sent.delete", description = "Number of delete messages sent", extraTags = {"routing-key", "delete"})
    public void sendDelete(M message) {
        log.trace("send delete to topic:{} with routing key {} and message {}", topic, PubSubApiProperties.getDeleteRoutingKey(service),message);
        validationService.onDeleteValidate(message.getPayload());

        PubSubPublisherStore.getPublisher(topic)
                .orElseThrow(()-> new IllegalStateException(String.format(NO_PUBLISHER_FOUND_FOR_TOPIC_S_SERVER_MAY_BE_SHUTTING_DOWN, topic)))
                .publish(createMessage(message,PubSubApiProperties.getDeleteRoutingKey(service)));
    }
}
