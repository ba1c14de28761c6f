/*
 * Runs service B against a RabbitMQ broker and checks end to end that messages published by
 * RabbitSender reach B's queue listeners. Listener beans in the nested App configuration record
 * each message they handle as a string in the shared received list. Each test sends messages, then
 * waits up to twenty seconds for the expected strings. The first test publishes as service A, the
 * second sends straight to B and checks validation, and the third hands B a raw JSON message built
 * without the sender.
 */
package org.jalmetro.service.rabbit.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import jakarta.validation.ConstraintViolationException;
import jakarta.validation.constraints.NotNull;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.jalmetro.service.api.ServiceProperties;
import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.queue.api.client.listener.CrudQueueListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueUpdateListener;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;
import org.jalmetro.service.rabbit.api.properties.RabbitMQApiProperties;
import org.jalmetro.service.rabbit.client.config.RabbitClientConfig;
import org.jalmetro.service.rabbit.server.config.RabbitServerConfig;
import org.jalmetro.service.rabbit.server.sender.RabbitSender;
import org.jalmetro.service.test.api.SomeDTO;
import org.jalmetro.service.test.api.SomeMessage;
import org.jalmetro.service.test.api.SomeOtherDTO;
import org.jalmetro.service.test.api.SomeOtherMessage;
import org.jalmetro.service.validation.services.DefaultValidationService;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Service B subscribes to service A over a real RabbitMQ broker on localhost
 */
@SpringBootTest(properties = {"autumn.service.name=B", "autumn.messaging.type=rabbitmq", "autumn.messaging.subscribe-to=A"})
class RabbitMessagingTest {

    // Static so that the listener beans Spring creates and the tests share it;
    // CopyOnWriteArrayList lets listener threads add entries while the test thread reads. It is
    // never cleared, so each test filters by its own chain id or by distinct strings.
    static final List<String> received = new CopyOnWriteArrayList<>();

    @Autowired
    RabbitTemplate rabbitTemplate;
    @Autowired
    DefaultValidationService validationService;

    @Test
    void serviceAOutExchangeReachesServiceBListeners() {
        // A's properties are built by hand so that this sender publishes to A's out exchange with
        // A's routing keys, while the context itself runs as B.
        ServiceProperties a = new ServiceProperties();
        a.setName("A");
        RabbitMQApiProperties aProperties = new RabbitMQApiProperties();
        aProperties.setServiceProperties(a);
        RabbitSender<SomeDTO, SomeMessage> sender = new RabbitSender<>(rabbitTemplate, aProperties, a, validationService);
        UUID chainId = UUID.randomUUID();
        SomeMessage message = new SomeMessage(SomeDTO.builder().id(UUID.randomUUID()).someProperty("x").build(), chainId);

        // A message of another DTO type with the same chain id is sent first; if B handed it to
        // the SomeDTO listeners, it would add an extra entry ending with this chain id and fail
        // the exact match below.
        new RabbitSender<SomeOtherDTO, SomeOtherMessage>(rabbitTemplate, aProperties, a, validationService)
                .sendCreate(new SomeOtherMessage(SomeOtherDTO.builder().id(UUID.randomUUID()).build(), chainId));
        sender.sendCreate(message);
        sender.sendUpdate(message);
        sender.sendDelete(message);

        // Expects exactly four entries with this chain id: one from each CrudQueueListener
        // handler, plus a single onUpdate entry from the OnQueueUpdateListener, which receives the
        // DTO and gets the message's chain id through EventMetaData.
        await().atMost(Duration.ofSeconds(20)).untilAsserted(() -> assertThat(received.stream().filter(r -> r.endsWith(chainId.toString()))).containsExactlyInAnyOrder(
                "create x " + chainId, "update x " + chainId, "delete x " + chainId, "onUpdate x " + chainId));
    }

    @Test
    void serviceNameSenderReachesThatServiceAndRefusesInvalidPayloads() {
        // Built from the name B, so it publishes into B's own in exchange rather than to an out
        // exchange that B subscribes to.
        RabbitSender<CheckedDTO, CheckedMessage> sender = new RabbitSender<>(rabbitTemplate, "B", validationService);
        CheckedDTO invalid = new CheckedDTO();
        // name is null and so breaks @NotNull, which makes sendCreate throw before publishing.
        assertThatThrownBy(() -> sender.sendCreate(new CheckedMessage(invalid))).isInstanceOf(ConstraintViolationException.class);

        CheckedDTO valid = new CheckedDTO();
        valid.setName("valid");
        sender.sendCreate(new CheckedMessage(valid));
        await().atMost(Duration.ofSeconds(20)).until(() -> received.contains("checked valid"));
        // Checked only after the valid message has arrived, as evidence that the refused one was
        // never published.
        assertThat(received).doesNotContain("checked null");
    }

    @Test
    void aMessageWithoutContentEncodingIsRead() {
        // Sent through the plain template with no content type or encoding set; the __TypeId__
        // header, which Spring AMQP's JSON converter reads, names the class to build.
        MessageProperties properties = new MessageProperties();
        properties.setHeader("__TypeId__", SomeMessage.class.getName());
        // The payload has no id and the message has no chain id, so the listener records "create
        // raw null"; the prefix match ignores the chain id.
        rabbitTemplate.send("B.in.exchange", "outside.create", new Message("{\"payload\":{\"someProperty\":\"raw\"}}".getBytes(), properties));
        await().atMost(Duration.ofSeconds(20)).until(() -> received.stream().anyMatch(r -> r.startsWith("create raw")));
    }

    @Data
    @NoArgsConstructor
    public static class CheckedDTO implements Identifiable {
        UUID id;
        /**
         * This constraint is what makes the second test's first message get refused.
         */
        @NotNull
        String name;
    }

    @NoArgsConstructor
    public static class CheckedMessage extends IdentifiableMessage<CheckedDTO> {
        /**
         * Each message gets a fresh random chain id.
         */
        CheckedMessage(CheckedDTO payload) {
            super(payload, UUID.randomUUID());
        }
    }

    // Picked up as the test's configuration; it imports both the receiving and the sending
    // RabbitMQ setup, so this one context both consumes and publishes.
    @Configuration
    @EnableAutoConfiguration
    @EnableConfigurationProperties(RabbitMQApiProperties.class)
    @Import({RabbitClientConfig.class, RabbitServerConfig.class})
    static class App {
        @Bean
        CrudQueueListener<SomeDTO, SomeMessage> crudListener() {
            return new CrudQueueListener<>() {
                public void handleCreate(SomeMessage m) { received.add("create " + m.getPayload().getSomeProperty() + " " + m.getMessageChainId()); }
                public void handleUpdate(SomeMessage m) { received.add("update " + m.getPayload().getSomeProperty() + " " + m.getMessageChainId()); }
                public void handleDelete(SomeMessage m) { received.add("delete " + m.getPayload().getSomeProperty() + " " + m.getMessageChainId()); }
            };
        }

        @Bean
        OnQueueUpdateListener<SomeDTO, SomeMessage> onUpdateListener() {
            return new OnQueueUpdateListener<>() {
                // Records the DTO property together with the chain id taken from the metadata.
                public void onUpdate(SomeDTO dto, EventMetaData meta) { received.add("onUpdate " + dto.getSomeProperty() + " " + meta.getMessageChainId()); }
            };
        }

        @Bean
        OnQueueUpdateListener<CheckedDTO, CheckedMessage> checkedListener() {
            return new OnQueueUpdateListener<>() {
                // Records nothing; the CheckedDTO entries come only from checkedCrudListener.
                public void onUpdate(CheckedDTO dto, EventMetaData meta) { }
            };
        }

        @Bean
        CrudQueueListener<CheckedDTO, CheckedMessage> checkedCrudListener() {
            return new CrudQueueListener<>() {
                public void handleCreate(CheckedMessage m) { received.add("checked " + m.getPayload().getName()); }
                public void handleUpdate(CheckedMessage m) { }
                public void handleDelete(CheckedMessage m) { }
            };
        }
    }
}
