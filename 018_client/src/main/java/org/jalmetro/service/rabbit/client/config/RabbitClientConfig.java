/*
 * Declares the broker topology this service consumes from and builds the bean that turns inbound
 * RabbitMQ messages into listener calls. providerBindings creates one inbound topic exchange and
 * three quorum queues bound to it by the create, update and delete routing keys. For each
 * subscribed service it also adds a binding that forwards matching traffic from that service's
 * outbound exchange into the inbound exchange. listenerDelegation hands all listener beans of the
 * four listener types to CrudMessageListenerAndDelegationService, which consumes from those
 * queues.
 */
package org.jalmetro.service.rabbit.client.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jalmetro.service.liveness.rabbit.LivenessRabbitConfiguration;
import org.jalmetro.service.queue.api.QueueApiConfiguration;
import org.jalmetro.service.queue.api.QueueApiProperties;
import org.jalmetro.service.queue.api.client.listener.CrudQueueListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueCreateListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueDeleteListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueUpdateListener;
import org.jalmetro.service.rabbit.api.properties.RabbitMQApiProperties;
import org.jalmetro.service.rabbit.client.listener.CrudMessageListenerAndDelegationService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarable;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;

@Configuration
@EnableRabbit
@Import({QueueApiConfiguration.class, MQJsonConfig.class, LivenessRabbitConfiguration.class})
@PropertySources({@PropertySource("classpath:service.properties")})
public class RabbitClientConfig {
    private static final Logger log = LoggerFactory.getLogger(RabbitClientConfig.class);
    // Queue arguments shared by all three inbound queues. Setting "x-queue-type" to "quorum" asks
    // RabbitMQ for a quorum queue, and quorum queues must be durable and non-exclusive, which
    // matches the flags passed below.
    private static final Map<String, Object> QUEUE_ARGS = new HashMap<>();

    static {
        QUEUE_ARGS.put("x-queue-type", "quorum");
    }

    // Spring supplies each list with the beans of that listener type, and the service indexes them
    // by message class once, at construction.
    @Bean
    public CrudMessageListenerAndDelegationService listenerDelegation(ObjectMapper objectMapper,
                                                                      List<CrudQueueListener<?, ?>> crudQueueListeners,
                                                                      List<OnQueueCreateListener<?, ?>> onCreateListeners,
                                                                      List<OnQueueUpdateListener<?, ?>> onUpdateListeners,
                                                                      List<OnQueueDeleteListener<?, ?>> onDeleteListeners) {
        return new CrudMessageListenerAndDelegationService(objectMapper,
                crudQueueListeners,
                onCreateListeners,
                onUpdateListeners,
                onDeleteListeners);
    }

    // Collects the exchanges, queues and bindings into one Declarables bean so that Spring AMQP's
    // admin can declare them on the broker. If an existing exchange or queue is redeclared with
    // other settings or arguments, the broker rejects it.
    @Bean
    public Declarables providerBindings(@Autowired QueueApiProperties queueApiProperties,
                                        @Autowired RabbitMQApiProperties rabbitMQApiProperties) {
        log.trace("creating client bindings");
        List<Declarable> declarables = new ArrayList<>();

        //EXHCANGES
        final TopicExchange inExchange = new TopicExchange(rabbitMQApiProperties.getInExchangeName());
        declarables.add(inExchange);

        // inCreateQueue
        final Queue inCreateQueue = new Queue(rabbitMQApiProperties.getInCreateQueue(), true, false, false, QUEUE_ARGS);
        // The queue is durable, not exclusive and not auto-deleted, so it outlives broker restarts
        // and consumer disconnects.
        declarables.add(inCreateQueue);
        // The getAllCreateKey pattern decides which messages reaching the inbound exchange land in
        // this queue; the update and delete queues follow the same scheme with their own keys.
        declarables.add(
                BindingBuilder.bind(inCreateQueue).to(inExchange).with(RabbitMQApiProperties.getAllCreateKey())
        );

        // inUpdateQueue
        final Queue inUpdateQueue = new Queue(rabbitMQApiProperties.getInUpdateQueue(), true, false, false, QUEUE_ARGS);
        declarables.add(inUpdateQueue);
        declarables.add(
                BindingBuilder.bind(inUpdateQueue).to(inExchange).with(RabbitMQApiProperties.getAllUpdateKey())
        );

        // inDeleteQueue
        final Queue inDeleteQueue = new Queue(rabbitMQApiProperties.getInDeleteQueue(), true, false, false, QUEUE_ARGS);
        declarables.add(inDeleteQueue);
        declarables.add(
                BindingBuilder.bind(inDeleteQueue).to(inExchange).with(RabbitMQApiProperties.getAllDeleteKey())
        );

        // Services queues bindings
        if (queueApiProperties.getSubscribeTo() != null && !queueApiProperties.getSubscribeTo().isEmpty()) {
            // bind(inExchange).to(serviceExchange) makes an exchange-to-exchange binding whose
            // source is the subscribed service's outbound exchange and whose destination is this
            // service's inbound exchange. A message published there with a key matching
            // getAllServiceKey(service) is copied into the inbound exchange and then reaches a
            // queue whose create, update or delete pattern it matches.
            queueApiProperties.getSubscribeTo().forEach(service -> {
                TopicExchange serviceExchange = new TopicExchange(RabbitMQApiProperties.getOutExchangeName(service));
                declarables.add(serviceExchange);
                declarables.add(
                        BindingBuilder.bind(inExchange).to(serviceExchange)
                                .with(RabbitMQApiProperties.getAllServiceKey(service))
                );
            });
        }

        return new Declarables(declarables);
    }
}
