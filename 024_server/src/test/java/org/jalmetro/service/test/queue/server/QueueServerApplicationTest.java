/*
 * Starts the queue server and checks that messages reaching its input are republished on its out
 * exchange with the operation kept. A probe queue bound with the wildcard # collects everything
 * published there, and a MessageSender named after this same service feeds the input. Each send is
 * checked before the next, so the three routing keys must arrive in order.
 */
package org.jalmetro.service.test.queue.server;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.UUID;

import org.jalmetro.service.queue.server.sender.MessageSender;
import org.jalmetro.service.rabbit.api.properties.RabbitMQApiProperties;
import org.jalmetro.service.test.api.SomeDTO;
import org.jalmetro.service.test.api.SomeMessage;
import org.jalmetro.service.validation.services.DefaultValidationService;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

/**
 * The queue server over RabbitMQ: what reaches its input goes on to its out exchange as the same operation
 */
@SpringBootTest(properties = {"autumn.messaging.type=rabbitmq", "autumn.service.name=queue-server-test", "server.port=0"})
class QueueServerApplicationTest {

    @Autowired
    ApplicationContext context;
    @Autowired
    AmqpAdmin admin;
    @Autowired
    RabbitTemplate rabbitTemplate;

    @Test
    void eachMessageIsSentOnAsTheSameOperation() {
        // Non-durable probe queue. Purging drops messages left from earlier runs, which would
        // otherwise be read first.
        String out = admin.declareQueue(new Queue("queue-server-test.out.probe", false));
        admin.purgeQueue(out, false);
        // getOutExchangeName derives the exchange from the service name, and the # key matches
        // every routing key.
        admin.declareBinding(new Binding(out, Binding.DestinationType.QUEUE,
                RabbitMQApiProperties.getOutExchangeName("queue-server-test"), "#", null));
        MessageSender<SomeDTO, SomeMessage> input = new MessageSender<>("queue-server-test",
                context.getBean(DefaultValidationService.class), context);
        SomeMessage message = new SomeMessage(SomeDTO.builder().id(UUID.randomUUID()).someProperty("p").build(), UUID.randomUUID());

        input.sendCreate(message);
        assertThat(routingKey(out)).isEqualTo("queue-server-test.create");
        input.sendUpdate(message);
        assertThat(routingKey(out)).isEqualTo("queue-server-test.update");
        input.sendDelete(message);
        assertThat(routingKey(out)).isEqualTo("queue-server-test.delete");
    }

    // Waits up to 20 seconds for the next probe message. The not-null assertion turns a timeout
    // into a clear failure before the routing key is read.
    private String routingKey(String queue) {
        Message received = rabbitTemplate.receive(queue, 20_000);
        assertThat(received).isNotNull();
        return received.getMessageProperties().getReceivedRoutingKey();
    }
}
