package org.jalmetro.service.queue.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.gax.core.NoCredentialsProvider;
import com.google.api.gax.grpc.GrpcTransportChannel;
import com.google.api.gax.rpc.FixedTransportChannelProvider;
import com.google.api.gax.rpc.TransportChannelProvider;
import com.google.cloud.spring.pubsub.PubSubAdmin;
import com.google.pubsub.v1.PushConfig;
import com.google.pubsub.v1.Subscription;

import io.grpc.ManagedChannelBuilder;

import java.net.Socket;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jalmetro.service.api.ServiceProperties;
import org.jalmetro.service.pubsub.api.properties.PubSubApiProperties;
import org.jalmetro.service.pubsub.server.beans.PubSubPublisherStore;
import org.jalmetro.service.pubsub.server.beans.PubSubStatsProcessor;
import org.jalmetro.service.pubsub.server.sender.PubSubSender;
import org.jalmetro.service.queue.api.client.listener.CrudQueueListener;
import org.jalmetro.service.queue.server.autoconfigure.QueueServerApiAutoConfiguration;
import org.jalmetro.service.stubs.GoogleCloudStub;
import org.jalmetro.service.test.api.SomeDTO;
import org.jalmetro.service.test.api.SomeMessage;
import org.jalmetro.service.validation.services.DefaultValidationService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.mock.env.MockEnvironment;

/**
 * Service B subscribes to service A through the Google Cloud stand-in of stubs/, started in this JVM
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = {"server.port=18081",
        "spring.profiles.active=local", "spring.cloud.gcp.pubsub.emulator-host=localhost:18085",
        "autumn.service.name=B", "autumn.messaging.subscribe-to=A", "autumn.messaging.pubsub.project-id=test-project",
        "autumn.messaging.pubsub.cloud-run-server-url=http://localhost:18081",
        "autumn.messaging.pubsub.subscriptions.authentication.enabled=false"})
class PubSubMessagingTest {

    // Static because the listener bean lives in the static config class; copy-on-write because
    // servlet threads add while test threads read.
    static final List<String> received = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startStandIn() {
        // 18085 matches the emulator-host property above; 18086 is a second port for the stub.
        System.setProperty("port", "18085");
        System.setProperty("token.port", "18086");
        Thread stub = new Thread(() -> {
            try {
                GoogleCloudStub.main(new String[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Daemon thread, so the stub never keeps the JVM alive after the tests.
        stub.setDaemon(true);
        stub.start();
        // Connecting throws until the stub listens; ignoreExceptions keeps polling through those
        // failures.
        await().ignoreExceptions().until(() -> new Socket("localhost", 18085).isConnected());
    }

    @Autowired
    ObjectMapper objectMapper;
    @Autowired
    DefaultValidationService validationService;
    @Autowired
    PubSubPublisherStore store;
    @Autowired
    PubSubAdmin pubSubAdmin;
    @Autowired
    TestRestTemplate rest;

    @Test
    void serviceAOutTopicAndServiceNameSenderReachServiceBListeners() throws Exception {
        ServiceProperties a = new ServiceProperties();
        a.setName("A");
        PubSubApiProperties aProperties = new PubSubApiProperties();
        aProperties.setServiceProperties(a);
        // A's out topic needs a publisher in the shared store before A's sender can publish to it.
        store.createPublisher(aProperties.getOutTopicName());
        PubSubSender<SomeDTO, SomeMessage> sender = new PubSubSender<>(objectMapper, aProperties, a, validationService);
        UUID chainId = UUID.randomUUID();
        SomeMessage message = new SomeMessage(SomeDTO.builder().id(UUID.randomUUID()).someProperty("a").build(), chainId);
        sender.sendCreate(message);
        sender.sendUpdate(message);
        sender.sendDelete(message);
        // Sent under the name B, this message reaches B through its in-topic subscriptions, not
        // through A's out topic.
        new PubSubSender<SomeDTO, SomeMessage>(objectMapper, "B", validationService, store)
                .sendCreate(new SomeMessage(SomeDTO.builder().id(UUID.randomUUID()).someProperty("in").build(), chainId));

        // Delivery is an asynchronous push to B's servlet, hence the wait; each entry is
        // operation, someProperty and chain id.
        await().atMost(Duration.ofSeconds(30)).untilAsserted(() -> assertThat(received).contains(
                "create a " + chainId, "update a " + chainId, "delete a " + chainId, "create in " + chainId));
    }

    @Test
    void pushEndpointDefaultsToCreateDropsUnknownOperationsAndRefusesUndecodableMessages() {
        // Payload without id or chain id, Base64-encoded as Pub/Sub push data is.
        String data = Base64.getEncoder().encodeToString("{\"payload\":{\"someProperty\":\"pushed\"}}".getBytes());
        // No operation attribute: handled as a create, recorded as "create pushed null" because no
        // chain id was sent.
        assertThat(push("{\"__TypeId__\":\"" + SomeMessage.class.getName() + "\"}", data)).isEqualTo(200);
        // An unknown operation, sent with the padding stripped, is still answered 200.
        assertThat(push("{\"__TypeId__\":\"" + SomeMessage.class.getName() + "\",\"__Operation__\":\"archive.A\"}", data.replace("=", ""))).isEqualTo(200);
        // Data that does not decode gives 500, and no update is recorded.
        assertThat(push("{\"__TypeId__\":\"" + SomeMessage.class.getName() + "\",\"__Operation__\":\"update.A\"}", "%%%")).isEqualTo(500);
        assertThat(received).contains("create pushed null").noneMatch(r -> r.startsWith("update pushed"));
    }

    @Test
    void statsAboveMaximumOrErrorOutsideTheLocalProfile() throws Exception {
        // In topic of a service named "stats", created here directly rather than by a runner.
        String topic = PubSubApiProperties.getInTopicName("stats");
        store.createTopic(topic);
        // Nothing answers at port 1, so the message stays on this subscription as backlog.
        pubSubAdmin.createSubscription(Subscription.newBuilder().setName("stats.monitored").setTopic(topic)
                .setPushConfig(PushConfig.newBuilder().setPushEndpoint("http://localhost:1/down")));
        new PubSubSender<SomeDTO, SomeMessage>(objectMapper, "stats", validationService, store)
                .sendCreate(new SomeMessage(SomeDTO.builder().id(UUID.randomUUID()).build(), UUID.randomUUID()));
        var channel = FixedTransportChannelProvider.create(GrpcTransportChannel.create(
                ManagedChannelBuilder.forTarget("localhost:18085").usePlaintext().build()));

        // With maximum 0 and a non-local profile, wait until the backlog of one message shows up
        // as above maximum.
        await().atMost(Duration.ofSeconds(20)).until(() -> stats(channel, 0, "dev").checkQueuesAboveMaximumOrError());
        // One waiting message is not above a maximum of 1.
        assertThat(stats(channel, 1, "dev").checkQueuesAboveMaximumOrError()).isFalse();
        // The local profile reports false even when above maximum.
        assertThat(stats(channel, 0, "local").checkQueuesAboveMaximumOrError()).isFalse();
        var down = FixedTransportChannelProvider.create(GrpcTransportChannel.create(
                ManagedChannelBuilder.forTarget("localhost:1").usePlaintext().build()));
        // An unreachable stats channel counts as an error, so the check is true.
        assertThat(stats(down, 1, "dev").checkQueuesAboveMaximumOrError()).isTrue();
    }

    // Builds a processor watching only "stats.monitored", with the given maximum and active
    // profile.
    private PubSubStatsProcessor stats(TransportChannelProvider channel, int maximum, String profile) {
        PubSubApiProperties properties = new PubSubApiProperties();
        properties.setProjectId("test-project");
        properties.getMonitoring().setSubscriptions(List.of("stats.monitored"));
        properties.getMonitoring().setSubscriptionMaxMessages(maximum);
        MockEnvironment environment = new MockEnvironment();
        environment.setActiveProfiles(profile);
        return new PubSubStatsProcessor(NoCredentialsProvider.create(), channel, environment, properties);
    }

    private int push(String attributes, String data) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Shaped like a Pub/Sub push envelope: message with attributes, Base64 data and messageId,
        // plus a subscription name.
        String body = "{\"message\":{\"attributes\":" + attributes + ",\"data\":\"" + data + "\",\"messageId\":\"1\"},\"subscription\":\"s\"}";
        return rest.postForEntity(PubSubApiProperties.PUSH_ENDPOINT, new HttpEntity<>(body, headers), String.class).getStatusCode().value();
    }

    // Auto-configuration plus the queue server setup; the one listener records every create,
    // update and delete it gets.
    @Configuration
    @EnableAutoConfiguration
    @Import(QueueServerApiAutoConfiguration.class)
    static class App {
        @Bean
        CrudQueueListener<SomeDTO, SomeMessage> crudListener() {
            return new CrudQueueListener<>() {
                public void handleCreate(SomeMessage m) { received.add("create " + m.getPayload().getSomeProperty() + " " + m.getMessageChainId()); }
                public void handleUpdate(SomeMessage m) { received.add("update " + m.getPayload().getSomeProperty() + " " + m.getMessageChainId()); }
                public void handleDelete(SomeMessage m) { received.add("delete " + m.getPayload().getSomeProperty() + " " + m.getMessageChainId()); }
            };
        }
    }
}
