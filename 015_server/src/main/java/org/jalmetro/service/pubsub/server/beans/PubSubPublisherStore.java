/*
 * Creates Pub/Sub topics and keeps one Publisher per topic name in a static map that every
 * instance shares and that static getters read, so senders can find a publisher without holding a
 * reference to the store. At startup it makes sure the configured out topic exists and registers
 * its publisher. Other topics are added when callers invoke createTopic and then createPublisher,
 * in that order. On shutdown the map is emptied first and each non-null publisher is then shut
 * down, after which lookups return empty.
 */
package org.jalmetro.service.pubsub.server.beans;

import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.rpc.AlreadyExistsException;
import com.google.api.gax.rpc.TransportChannelProvider;
import com.google.cloud.pubsub.v1.Publisher;
import com.google.cloud.pubsub.v1.TopicAdminClient;
import com.google.cloud.pubsub.v1.TopicAdminSettings;
import com.google.pubsub.v1.TopicName;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.jalmetro.service.pubsub.api.properties.PubSubApiProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class PubSubPublisherStore {
    private static final Logger log = LoggerFactory.getLogger(PubSubPublisherStore.class);
    private final CredentialsProvider credentialsProvider;
    private final TransportChannelProvider transportChannelProvider;
    private final PubSubApiProperties properties;
    /**
     * Static, so the map is shared with the static getPublisher and getPublishers rather than tied
     * to one bean. Keys are topic names without the project prefix.
     */
    private static Map<String,Publisher> publishers = new HashMap<>();

    /**
     * The channel provider is the one qualified as subscriberTransportChannelProvider. That one
     * provider serves both the admin client and every publisher built here.
     */
    public PubSubPublisherStore(CredentialsProvider credentialsProvider,
                                @Qualifier("subscriberTransportChannelProvider") TransportChannelProvider transportChannelProvider, PubSubApiProperties properties) {
        this.credentialsProvider = credentialsProvider;
        this.transportChannelProvider = transportChannelProvider;
        this.properties = properties;
    }

    /**
     * Runs once after construction. An IOException from either step propagates and fails bean
     * creation.
     */
    @PostConstruct
    public void createOutTopicAndPublisher() throws IOException {
        createTopic(properties.getOutTopicName());
        createPublisher(properties.getOutTopicName());
    }

    public void createTopic(String topicName) throws IOException{
        // A new admin client is opened for each call and closed by try-with-resources when the
        // call ends.
        try(TopicAdminClient topicAdminClient = TopicAdminClient.create(getTopicAdminSettings(credentialsProvider, transportChannelProvider))){
            try {
                log.debug("Creating topic '{}' in project '{}'", topicName, properties.getProjectId());
                // The topic path combines the configured project id with the short topic name. An
                // existing topic raises AlreadyExistsException, which is swallowed so that
                // repeated calls succeed.
                topicAdminClient.createTopic(TopicName.of(properties.getProjectId(), topicName));
            } catch (AlreadyExistsException e){
                //ignore it topic is there
            }
        }
    }
    /**
     * Does not create the topic, so createTopic should run first. Message ordering is enabled,
     * which Pub/Sub requires before a message with an ordering key can be published. A second call
     * for the same name replaces the map entry with a new publisher.
     */
    public void createPublisher(String topicName) throws IOException{
        log.trace("Creating publisher for topicName: {}", topicName);
        publishers.put(topicName,
                Publisher.newBuilder( TopicName.formatProjectTopicName(properties.getProjectId(), topicName))
                        .setCredentialsProvider(credentialsProvider)
                        .setChannelProvider(transportChannelProvider)
                        .setEnableMessageOrdering(true)
                        .build()
        );
    }

    @PreDestroy
    public void stopPublishing() throws InterruptedException {
        // Values are copied into a list before clearing so the loop still has them after the map
        // is emptied.
        List<Publisher> publisherValues = new ArrayList<>(publishers.values());
        publishers.clear();

        /* The map is cleared first so that no publisher being shut down is handed out anymore */
        for(Publisher publisher : publisherValues) {
            if(publisher != null) {
                publisher.shutdown();
                // Waits up to one minute per publisher for pending messages, so shutting down N
                // publishers can take up to N minutes.
                publisher.awaitTermination(1, TimeUnit.MINUTES);
            }
        }
    }

    /**
     * Returns empty for a topic that was never registered, or for any topic after stopPublishing
     * has cleared the map. Senders turn empty into an IllegalStateException.
     */
    public static Optional<Publisher> getPublisher(String topic) {
        return Optional.ofNullable(publishers.get(topic));
    }
    private TopicAdminSettings getTopicAdminSettings(CredentialsProvider credentialsProvider, TransportChannelProvider transportChannelProvider) throws IOException {
        return TopicAdminSettings.newBuilder()
                .setCredentialsProvider(credentialsProvider)
                .setTransportChannelProvider(transportChannelProvider)
                .build();
    }

    /**
     * Returns the live static map itself, so any change made through it affects every later
     * lookup.
     */
    public static Map<String,Publisher> getPublishers(){
        return publishers;
    }
}
