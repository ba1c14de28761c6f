/*
 * Fixes the generic sender's id type to UUID and joins the queue API's SenderService, adding no
 * behaviour of its own. Both constructors only forward to the superclass.
 */
package org.jalmetro.service.pubsub.server.sender;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.UUID;

import org.jalmetro.service.api.ServiceProperties;
import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.pubsub.api.properties.PubSubApiProperties;
import org.jalmetro.service.pubsub.server.beans.PubSubPublisherStore;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;
import org.jalmetro.service.queue.api.server.services.SenderService;
import org.jalmetro.service.validation.services.DefaultValidationService;

/**
 * {@link GenericPubSubSender} for payloads with UUID ids
 */
public class PubSubSender<D extends Identifiable, N extends IdentifiableMessage<D>>
        extends GenericPubSubSender<D, N, UUID> implements SenderService<D, N> {

    /**
     * Takes the Pub/Sub and service properties, as the test builds them for service A.
     */
    public PubSubSender(ObjectMapper objectMapper, PubSubApiProperties properties,
                        ServiceProperties serviceProperties, DefaultValidationService validationService) {
        super(objectMapper, properties, serviceProperties, validationService);
    }

    /**
     * Takes a service name and an existing publisher store in place of properties; the test uses
     * it to send to service B's in topic.
     */
    public PubSubSender(ObjectMapper objectMapper, String serviceName,
                        DefaultValidationService validationService, PubSubPublisherStore store) {
        super(objectMapper, serviceName, validationService, store);
    }
}
