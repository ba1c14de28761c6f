/*
 * Publishes create, update and delete messages to a RabbitMQ exchange through a RabbitTemplate.
 * Each send method first validates the payload, so a refused payload throws
 * ConstraintViolationException and nothing is published. It then takes that operation's routing
 * key, built from the service name, and converts and sends the message. The exchange and the
 * service name are fixed at construction and never change.
 */
package org.jalmetro.service.rabbit.server.sender;

import io.micrometer.core.annotation.Timed;

import org.jalmetro.service.api.ServiceProperties;
import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;
import org.jalmetro.service.queue.api.server.services.SenderService;
import org.jalmetro.service.rabbit.api.properties.RabbitMQApiProperties;
import org.jalmetro.service.validation.services.DefaultValidationService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * Sends validated messages to this service's out exchange, or to another service's in exchange
 */
public class RabbitSender<D extends Identifiable, N extends IdentifiableMessage<D>> implements SenderService<D, N> {
    private static final Logger log = LoggerFactory.getLogger(RabbitSender.class);

    private final RabbitTemplate rabbitTemplate;
    private final DefaultValidationService validationService;
    /**
     * The name the routing keys are built from: this service's own name, or the target service's
     * name.
     */
    private final String service;
    private final String exchange;

    /**
     * Publishes as this service, to its own out exchange, with routing keys built from its own
     * name.
     */
    public RabbitSender(RabbitTemplate rabbitTemplate, RabbitMQApiProperties properties,
                        ServiceProperties serviceProperties, DefaultValidationService validationService) {
        this.rabbitTemplate = rabbitTemplate;
        this.validationService = validationService;
        this.service = serviceProperties.getName();
        this.exchange = properties.getOutExchangeName();
    }

    /**
     * Publishes into the named service's in exchange, with routing keys built from that service's
     * name; the test uses this to send straight to service B.
     */
    public RabbitSender(RabbitTemplate rabbitTemplate, String serviceName, DefaultValidationService validationService) {
        this.rabbitTemplate = rabbitTemplate;
        this.validationService = validationService;
        this.service = serviceName;
        this.exchange = RabbitMQApiProperties.getInExchangeName(serviceName);
    }

    /**
     * Micrometer times each call under its own metric name, tagged with the operation.
     */
    @Override
    @Timed(value = "autumn.messaging.rabbitmq.sent.create", description = "Number of create messages sent", extraTags = {"routing-key", "create"})
    public void sendCreate(N message) {
        // An invalid payload throws here, and the template is never called.
        validationService.onCreateValidate(message.getPayload());
        send(RabbitMQApiProperties.getCreateRoutingKey(service), message);
    }

    @Override
    @Timed(value = "autumn.messaging.rabbitmq.sent.update", description = "Number of update messages sent", extraTags = {"routing-key", "update"})
    public void sendUpdate(N message) {
        validationService.onUpdateValidate(message.getPayload());
        send(RabbitMQApiProperties.getUpdateRoutingKey(service), message);
    }

    @Override
    @Timed(value = "autumn.messaging.rabbitmq.sent.delete", description = "Number of delete messages sent", extraTags = {"routing-key", "delete"})
    public void sendDelete(N message) {
        validationService.onDeleteValidate(message.getPayload());
        send(RabbitMQApiProperties.getDeleteRoutingKey(service), message);
    }

    private void send(String routingKey, N message) {
        log.trace("send to exchange:{} with routing key {} and message {}", exchange, routingKey, message);
        // convertAndSend turns the message into an AMQP message through the template's converter;
        // the exchange then routes it to the queues whose bindings match the routing key.
        rabbitTemplate.convertAndSend(exchange, routingKey, message);
    }
}
