/* Stand-in for Google Cloud Pub/Sub (gRPC google.pubsub.v1): Publisher CreateTopic and Publish,
 * Subscriber CreateSubscription, and push delivery of each published message to the push endpoint of
 * every subscription of its topic whose filter matches; state in memory. */
package org.jalmetro.service.stubs;

import com.google.gson.JsonObject;
import com.google.protobuf.Message;
import com.google.protobuf.Timestamp;
import com.google.pubsub.v1.PublishRequest;
import com.google.pubsub.v1.PublishResponse;
import com.google.pubsub.v1.PubsubMessage;
import com.google.pubsub.v1.Subscription;
import com.google.pubsub.v1.Topic;

import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.ServerCalls;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PubSubStub {
    private static final Logger log = LoggerFactory.getLogger(PubSubStub.class);
    private static final Pattern TOPIC = Pattern.compile("projects/[^/]+/topics/[^/]+");
    private static final Pattern SUBSCRIPTION = Pattern.compile("projects/[^/]+/subscriptions/[^/]+");
    /** The one filter form the project writes: PubSubApiProperties.getKeyFilter. */
    private static final Pattern HAS_PREFIX = Pattern.compile("\\s*hasPrefix\\(\\s*attributes\\.(\\w+)\\s*,\\s*\"([^\"]*)\"\\s*\\)\\s*");
    private static final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    private final Map<String, List<Sub>> topics = new ConcurrentHashMap<>();
    private final Map<String, Sub> subscriptions = new ConcurrentHashMap<>();
    private final AtomicLong messageIds = new AtomicLong();

    public ServerServiceDefinition publisher() {
        ServerServiceDefinition.Builder service = ServerServiceDefinition.builder("google.pubsub.v1.Publisher");
        unary(service, "google.pubsub.v1.Publisher/CreateTopic", Topic.getDefaultInstance(), Topic.getDefaultInstance(), this::createTopic);
        unary(service, "google.pubsub.v1.Publisher/Publish", PublishRequest.getDefaultInstance(), PublishResponse.getDefaultInstance(), this::publish);
        return service.build();
    }

    public ServerServiceDefinition subscriber() {
        ServerServiceDefinition.Builder service = ServerServiceDefinition.builder("google.pubsub.v1.Subscriber");
        unary(service, "google.pubsub.v1.Subscriber/CreateSubscription", Subscription.getDefaultInstance(), Subscription.getDefaultInstance(), this::createSubscription);
        return service.build();
    }

    public Collection<Sub> subscriptions() {
        return subscriptions.values();
    }

    /** Binds one unary gRPC method; a StatusRuntimeException thrown by the handler is the call's answer. */
    static <Q extends Message, R extends Message> void unary(ServerServiceDefinition.Builder service, String fullMethodName,
                                                             Q request, R response, Function<Q, R> handler) {
        service.addMethod(MethodDescriptor.<Q, R>newBuilder()
                        .setType(MethodDescriptor.MethodType.UNARY)
                        .setFullMethodName(fullMethodName)
                        .setRequestMarshaller(ProtoUtils.marshaller(request))
                        .setResponseMarshaller(ProtoUtils.marshaller(response))
                        .build(),
                ServerCalls.asyncUnaryCall((q, answer) -> {
                    try {
                        answer.onNext(handler.apply(q));
                        answer.onCompleted();
                    } catch (StatusRuntimeException e) {
                        answer.onError(e);
                    }
                }));
    }

    static Timestamp now() {
        long millis = System.currentTimeMillis();
        return Timestamp.newBuilder().setSeconds(millis / 1000).setNanos((int) (millis % 1000) * 1_000_000).build();
    }

    private static StatusRuntimeException error(Status status, String text, Object... args) {
        return status.withDescription(text.formatted(args)).asRuntimeException();
    }

    private Topic createTopic(Topic topic) {
        if (!TOPIC.matcher(topic.getName()).matches()) {
            throw error(Status.INVALID_ARGUMENT, "Invalid topic name: %s", topic.getName());
        }
        if (topics.putIfAbsent(topic.getName(), new CopyOnWriteArrayList<>()) != null) {
            throw error(Status.ALREADY_EXISTS, "Topic already exists: %s", topic.getName());
        }
        log.info("Created topic {}", topic.getName());
        return topic;
    }

    private PublishResponse publish(PublishRequest request) {
        List<Sub> subs = topics.get(request.getTopic());
        if (subs == null) {
            throw error(Status.NOT_FOUND, "Topic not found: %s", request.getTopic());
        }
        PublishResponse.Builder response = PublishResponse.newBuilder();
        for (PubsubMessage sent : request.getMessagesList()) {
            PubsubMessage message = sent.toBuilder()
                    .setMessageId(Long.toString(messageIds.incrementAndGet()))
                    .setPublishTime(now())
                    .build();
            List<Sub> matching = subs.stream().filter(sub -> sub.matches(message)).toList();
            log.info("Published message {} to {} with attributes {}: for {} of {} subscription(s)",
                    message.getMessageId(), request.getTopic(), message.getAttributesMap(), matching.size(), subs.size());
            matching.forEach(sub -> sub.enqueue(message));
            response.addMessageIds(message.getMessageId());
        }
        return response.build();
    }

    private synchronized Subscription createSubscription(Subscription subscription) {
        if (!SUBSCRIPTION.matcher(subscription.getName()).matches()) {
            throw error(Status.INVALID_ARGUMENT, "Invalid subscription name: %s", subscription.getName());
        }
        List<Sub> subs = topics.get(subscription.getTopic());
        if (subs == null) {
            throw error(Status.NOT_FOUND, "Topic not found: %s", subscription.getTopic());
        }
        if (subscriptions.containsKey(subscription.getName())) {
            throw error(Status.ALREADY_EXISTS, "Subscription already exists: %s", subscription.getName());
        }
        Matcher filter = HAS_PREFIX.matcher(subscription.getFilter());
        if (!subscription.getFilter().isBlank() && !filter.matches()) {
            throw error(Status.INVALID_ARGUMENT, "The stand-in takes only hasPrefix(attributes.KEY, \"PREFIX\") filters: %s",
                    subscription.getFilter());
        }
        Subscription created = subscription.getAckDeadlineSeconds() > 0 ? subscription
                : subscription.toBuilder().setAckDeadlineSeconds(10).build();
        Sub sub = new Sub(created, subscription.getFilter().isBlank() ? null : filter);
        subscriptions.put(created.getName(), sub);
        subs.add(sub);
        log.info("Created subscription {} on {}: push endpoint '{}', filter '{}', ack deadline {}s, OIDC token for '{}'",
                created.getName(), created.getTopic(), created.getPushConfig().getPushEndpoint(), created.getFilter(),
                created.getAckDeadlineSeconds(), created.getPushConfig().getOidcToken().getServiceAccountEmail());
        return created;
    }

    /** A subscription: its undelivered messages, pushed one at a time by its own worker. */
    public static class Sub {
        final Subscription subscription;
        private final String filterKey;
        private final String filterPrefix;
        private final Map<String, PubsubMessage> undelivered = new ConcurrentHashMap<>();
        private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

        Sub(Subscription subscription, Matcher filter) {
            this.subscription = subscription;
            this.filterKey = filter == null ? null : filter.group(1);
            this.filterPrefix = filter == null ? null : filter.group(2);
        }

        public int undeliveredCount() {
            return undelivered.size();
        }

        boolean matches(PubsubMessage message) {
            if (filterKey == null) {
                return true;
            }
            String value = message.getAttributesMap().get(filterKey);
            return value != null && value.startsWith(filterPrefix);
        }

        void enqueue(PubsubMessage message) {
            undelivered.put(message.getMessageId(), message);
            if (!subscription.getPushConfig().getPushEndpoint().isEmpty()) {
                worker.execute(() -> push(message, 0));
            }
        }

        private void push(PubsubMessage message, int attempt) {
            JsonObject attributes = new JsonObject();
            message.getAttributesMap().forEach(attributes::addProperty);
            JsonObject json = new JsonObject();
            if (!attributes.isEmpty()) {
                json.add("attributes", attributes);
            }
            json.addProperty("data", Base64.getEncoder().encodeToString(message.getData().toByteArray()));
            json.addProperty("messageId", message.getMessageId());
            JsonObject body = new JsonObject();
            body.add("message", json);
            body.addProperty("subscription", subscription.getName());

            String endpoint = subscription.getPushConfig().getPushEndpoint();
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(endpoint))
                    .timeout(Duration.ofSeconds(subscription.getAckDeadlineSeconds()))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
            String account = subscription.getPushConfig().getOidcToken().getServiceAccountEmail();
            if (!account.isEmpty()) {
                String audience = subscription.getPushConfig().getOidcToken().getAudience();
                request.header("Authorization", "Bearer " + TokenStub.jwt(account, audience.isEmpty() ? endpoint : audience));
            }
            String result;
            try {
                int status = http.send(request.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
                if (status / 100 == 2) {
                    undelivered.remove(message.getMessageId());
                    log.info("Pushed message {} of {} to {}: {}, acknowledged", message.getMessageId(), subscription.getName(), endpoint, status);
                    return;
                }
                result = "status " + status;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                result = e.toString();
            }
            long delay = Math.min(subscription.getAckDeadlineSeconds() * 1000L, 100L << Math.min(attempt, 10));
            log.info("Pushed message {} of {} to {}: {}, not acknowledged, retry in {} ms",
                    message.getMessageId(), subscription.getName(), endpoint, result, delay);
            worker.schedule(() -> push(message, attempt + 1), delay, TimeUnit.MILLISECONDS);
        }
    }
}
