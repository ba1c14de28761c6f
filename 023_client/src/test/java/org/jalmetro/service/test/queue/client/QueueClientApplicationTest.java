/*
 * Starts the queue client against RabbitMQ and acts as the queue server itself: a RabbitSender
 * under the service name queue-server sends one create, update and delete of the same SomeMessage.
 * The four listener service beans are replaced by Mockito spies, so real handling still runs while
 * the calls are recorded. Each verify waits for asynchronous delivery, and server.port=0 gives the
 * web server a random port.
 */
package org.jalmetro.service.test.queue.client;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import jakarta.validation.Validator;

import java.util.UUID;

import org.jalmetro.service.api.ServiceProperties;
import org.jalmetro.service.rabbit.api.properties.RabbitMQApiProperties;
import org.jalmetro.service.rabbit.server.sender.RabbitSender;
import org.jalmetro.service.test.api.SomeDTO;
import org.jalmetro.service.test.api.SomeMessage;
import org.jalmetro.service.test.queue.client.services.OnSomeMessageCreateListenerService;
import org.jalmetro.service.test.queue.client.services.OnSomeMessageDeleteListenerService;
import org.jalmetro.service.test.queue.client.services.OnSomeMessageUpdateListenerService;
import org.jalmetro.service.test.queue.client.services.SomeMessageListenerService;
import org.jalmetro.service.validation.services.DefaultValidationService;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;

/**
 * The queue client over RabbitMQ: what the queue server sends out reaches each of its listener services
 */
@SpringBootTest(properties = {"autumn.messaging.type=rabbitmq", "autumn.service.name=queue-client-test", "server.port=0"})
class QueueClientApplicationTest {

    @Autowired
    RabbitTemplate rabbitTemplate;
    @Autowired
    Validator validator;
    @MockitoSpyBean
    SomeMessageListenerService crudListener;
    @MockitoSpyBean
    OnSomeMessageCreateListenerService onCreate;
    @MockitoSpyBean
    OnSomeMessageUpdateListenerService onUpdate;
    @MockitoSpyBean
    OnSomeMessageDeleteListenerService onDelete;

    @Test
    void queueServerMessagesReachEachListener() {
        // The sending side's properties are built by hand with the name queue-server, so messages
        // go out as that service would send them.
        ServiceProperties server = new ServiceProperties();
        server.setName("queue-server");
        RabbitMQApiProperties serverProperties = new RabbitMQApiProperties();
        serverProperties.setServiceProperties(server);
        // The sender uses the context's RabbitTemplate, so it publishes to the same broker the
        // client listens on.
        RabbitSender<SomeDTO, SomeMessage> queueServer = new RabbitSender<>(rabbitTemplate, serverProperties, server, new DefaultValidationService(validator));
        SomeMessage message = new SomeMessage(SomeDTO.builder().id(UUID.randomUUID()).someProperty("p").build(), UUID.randomUUID());

        queueServer.sendCreate(message);
        queueServer.sendUpdate(message);
        queueServer.sendDelete(message);

        // timeout polls the spy until the call is seen or 20 seconds pass. atLeastOnce tolerates
        // redelivery or extra messages on the broker.
        verify(crudListener, timeout(20_000).atLeastOnce()).handleCreate(any());
        verify(crudListener, timeout(20_000).atLeastOnce()).handleUpdate(any());
        verify(crudListener, timeout(20_000).atLeastOnce()).handleDelete(any());
        // The on-listeners take two arguments, the payload and the event metadata.
        verify(onCreate, timeout(20_000).atLeastOnce()).onCreate(any(), any());
        verify(onUpdate, timeout(20_000).atLeastOnce()).onUpdate(any(), any());
        verify(onDelete, timeout(20_000).atLeastOnce()).onDelete(any(), any());
    }
}
