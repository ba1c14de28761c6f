/*
 * Implements SenderService by passing create, update and delete messages to one backend sender,
 * built once in the constructor. Each constructor first injects this object's own fields through
 * the context's bean factory and then reads queueApiProperties to choose RabbitMQ or Pub/Sub. The
 * first constructor builds the backend from ServiceProperties and the backend property beans. The
 * second takes an explicit service name and, for Pub/Sub, the optional publisher store. The two
 * inner classes only forward constructor arguments to RabbitSender and PubSubSender.
 */
package org.jalmetro.service.queue.server.sender;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.Nullable;

import org.jalmetro.service.api.ServiceProperties;
import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.pubsub.api.properties.PubSubApiProperties;
import org.jalmetro.service.pubsub.server.beans.PubSubPublisherStore;
import org.jalmetro.service.pubsub.server.sender.PubSubSender;
import org.jalmetro.service.queue.api.QueueApiProperties;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;
import org.jalmetro.service.queue.api.server.services.SenderService;
import org.jalmetro.service.rabbit.api.properties.RabbitMQApiProperties;
import org.jalmetro.service.rabbit.server.sender.RabbitSender;
import org.jalmetro.service.validation.services.DefaultValidationService;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class MessageSender<I extends Identifiable, M extends IdentifiableMessage<I>>
        implements SenderService<I, M> {

    /**
     * Null when the context has no RabbitTemplate bean. It is handed to InternalRabbitSender only
     * when isRabbitType is true.
     */
    @Autowired(required = false)
    @Nullable
    private RabbitTemplate rabbitTemplate;

    /**
     * Optional as well. Only the service-name constructor passes it to the Pub/Sub sender, so it
     * may reach PubSubSender as null.
     */
    @Autowired(required = false)
    @Nullable
    private PubSubPublisherStore store;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private QueueApiProperties queueApiProperties;

    @Autowired
    private ServiceProperties serviceProperties;

    /**
     * Required even when RabbitMQ is not the active backend. Injection fails unless
     * QueueServerConfig has registered these properties.
     */
    @Autowired
    private RabbitMQApiProperties rabbitApiProperties;

    @Autowired
    private PubSubApiProperties pubSubApiProperties;

    /**
     * Assigned exactly once, by whichever constructor runs. The three send methods all forward to
     * it.
     */
    private final SenderService<I, M> sender;

    public MessageSender(final DefaultValidationService validationService,
                         final ApplicationContext context) {
        // Injection happens inside the constructor, so queueApiProperties and the other fields are
        // filled in before the next line reads them. Without this call they would still be null
        // and the type check would throw.
        context.getAutowireCapableBeanFactory().autowireBean(this);
        // Any configuration that is not the Rabbit type falls through to Pub/Sub, in line with
        // Pub/Sub being the default loader.
        if (queueApiProperties.isRabbitType()) {
            sender = new InternalRabbitSender<>(rabbitTemplate, rabbitApiProperties, serviceProperties, validationService);
        } else {
            sender = new InternalPubSubSender<>(objectMapper, pubSubApiProperties, serviceProperties, validationService);
        }
    }

    /**
     * Takes the service name directly instead of passing ServiceProperties and the backend
     * property objects to the backend sender.
     */
    public MessageSender(final String service,
                         final DefaultValidationService validationService,
                         final ApplicationContext context) {
        context.getAutowireCapableBeanFactory().autowireBean(this);
        if (queueApiProperties.isRabbitType()) {
            sender = new InternalRabbitSender<>(rabbitTemplate, service, validationService);
        } else {
            // The store may be null here, because its field is optional.
            sender = new InternalPubSubSender<>(objectMapper, service, validationService, store);
        }
    }

    @Override
    public void sendCreate(final M message) {
        // Forwards the message unchanged. Any handling of the message happens in the backend
        // sender.
        this.sender.sendCreate(message);
    }

    @Override
    public void sendUpdate(final M message) {
        this.sender.sendUpdate(message);
    }

    @Override
    public void sendDelete(final M message) {
        this.sender.sendDelete(message);
    }

    /**
     * Non-static inner subclass that only exposes RabbitSender's two constructors. Each instance
     * keeps a reference to its enclosing MessageSender.
     */
    public class InternalRabbitSender<D extends Identifiable, N extends IdentifiableMessage<D>>
            extends RabbitSender<D, N> {

        public InternalRabbitSender(final RabbitTemplate rabbitTemplate,
                                    final String service,
                                    final DefaultValidationService validationService) {
            super(rabbitTemplate, service, validationService);
        }

        public InternalRabbitSender(final RabbitTemplate rabbitTemplate,
                                    final RabbitMQApiProperties rabbitApiProperties,
                                    final ServiceProperties serviceProperties,
                                    final DefaultValidationService validationService) {
            super(rabbitTemplate, rabbitApiProperties, serviceProperties, validationService);
        }
    }

    /**
     * Non-static inner subclass that only exposes PubSubSender's two constructors, one with a
     * publisher store and one built from properties.
     */
    public class InternalPubSubSender<D extends Identifiable, N extends IdentifiableMessage<D>>
            extends PubSubSender<D, N> {

        public InternalPubSubSender(final ObjectMapper objectMapper,
                                    final String service,
                                    final DefaultValidationService validationService,
                                    final PubSubPublisherStore store) {
            super(objectMapper, service, validationService, store);
        }

        public InternalPubSubSender(final ObjectMapper objectMapper,
                                    final PubSubApiProperties pubSubApiProperties,
                                    final ServiceProperties serviceProperties,
                                    final DefaultValidationService validationService) {
            super(objectMapper, pubSubApiProperties, serviceProperties, validationService);
        }
    }
}
