/*
 * Wires the receiving side of Pub/Sub: one delegation service built from every queue listener
 * bean, a servlet that hands pushed messages to it, and a startup runner that creates topics and
 * push subscriptions. The runner covers this service's own in topic and the out topic of each
 * service in subscribe-to. Each topic gets three subscriptions, for create, update and delete,
 * each filtered by its key and pointing at the servlet URL. Creation is skipped wherever the topic
 * or subscription already exists, so restarts repeat nothing.
 */
package org.jalmetro.service.pubsub.client.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.gax.rpc.AlreadyExistsException;
import com.google.cloud.spring.pubsub.PubSubAdmin;
import com.google.pubsub.v1.PushConfig;
import com.google.pubsub.v1.Subscription;

import java.util.List;

import org.jalmetro.service.pubsub.api.PubSubApiConfiguration;
import org.jalmetro.service.pubsub.api.properties.PubSubApiProperties;
import org.jalmetro.service.pubsub.client.listener.CrudMessageListenerAndDelegationService;
import org.jalmetro.service.pubsub.client.servlet.PushServlet;
import org.jalmetro.service.queue.api.QueueApiConfiguration;
import org.jalmetro.service.queue.api.QueueApiProperties;
import org.jalmetro.service.queue.api.client.listener.CrudQueueListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueCreateListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueDeleteListener;
import org.jalmetro.service.queue.api.client.listener.OnQueueUpdateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;

/**
 * Receiving side of Pub/Sub: messages are pushed to the {@link PushServlet} by the push subscriptions
 * on this service's in topic and on the out topics of the services it subscribes to
 */
@Configuration
@Import({QueueApiConfiguration.class, PubSubApiConfiguration.class})
@PropertySources({@PropertySource("classpath:service.properties")})
public class PubSubClientConfig {
    private static final Logger log = LoggerFactory.getLogger(PubSubClientConfig.class);

    // Spring fills each list with all beans of that listener type, empty if there are none.
    @Bean
    public CrudMessageListenerAndDelegationService pubSubListenerDelegation(ObjectMapper objectMapper,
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

    @Bean
    public ServletRegistrationBean<PushServlet> pushServlet(CrudMessageListenerAndDelegationService pubSubListenerDelegation) {
        // The servlet sits at the fixed push endpoint path; the subscriptions push to
        // properties.getServletUrl(), which must reach this path.
        return new ServletRegistrationBean<>(new PushServlet(pubSubListenerDelegation), PubSubApiProperties.PUSH_ENDPOINT);
    }

    // Runs after the context starts; subscriptions are created unless the property is set to
    // something other than "true".
    @Bean
    @ConditionalOnProperty(name = "autumn.messaging.pubsub.subscriptions.enabled", havingValue = "true", matchIfMissing = true)
    public ApplicationRunner pushSubscriptions(PubSubAdmin pubSubAdmin, PubSubApiProperties properties,
                                               QueueApiProperties queueApiProperties) {
        return args -> {
            // This service's name, used to name its subscriptions on other services' out topics.
            String me = properties.getServiceProperties().getName();
            subscribe(pubSubAdmin, properties, properties.getInTopicName(), properties.getInCreateSubscription(),
                    properties.getInUpdateSubscription(), properties.getInDeleteSubscription());
            // Without subscribe-to only the own in topic is subscribed.
            if (queueApiProperties.getSubscribeTo() != null) {
                // For subscribe-to=A in service B: A's out topic, with subscriptions named from
                // the pair (A, B) so each subscriber gets its own copy.
                queueApiProperties.getSubscribeTo().forEach(from -> subscribe(pubSubAdmin, properties,
                        PubSubApiProperties.getOutTopicName(from), PubSubApiProperties.getOutCreateSubscription(from, me),
                        PubSubApiProperties.getOutUpdateSubscription(from, me), PubSubApiProperties.getOutDeleteSubscription(from, me)));
            }
        };
    }

    private void subscribe(PubSubAdmin pubSubAdmin, PubSubApiProperties properties, String topic,
                           String createSubscription, String updateSubscription, String deleteSubscription) {
        try {
            // Already existing topics are kept; any other failure propagates and stops application
            // startup.
            pubSubAdmin.createTopic(topic);
        } catch (AlreadyExistsException e) {
            // the topic is there
        }
        // Same topic, three subscriptions, each carrying the filter built from one operation's
        // key.
        subscribe(pubSubAdmin, properties, topic, createSubscription, PubSubApiProperties.getAllCreateKey());
        subscribe(pubSubAdmin, properties, topic, updateSubscription, PubSubApiProperties.getAllUpdateKey());
        subscribe(pubSubAdmin, properties, topic, deleteSubscription, PubSubApiProperties.getAllDeleteKey());
    }

    private void subscribe(PubSubAdmin pubSubAdmin, PubSubApiProperties properties, String topic, String subscription, String key) {
        PushConfig.Builder pushConfig = PushConfig.newBuilder().setPushEndpoint(properties.getServletUrl());
        PubSubApiProperties.Authentication authentication = properties.getSubscriptions().getAuthentication();
        // With authentication on, Pub/Sub adds an OIDC token for this service account to each push
        // request.
        if (authentication.isEnabled()) {
            pushConfig.setOidcToken(PushConfig.OidcToken.newBuilder().setServiceAccountEmail(authentication.getAccount()));
        }
        try {
            // An existing subscription is left as it is, including its endpoint, filter and ack
            // deadline.
            pubSubAdmin.createSubscription(Subscription.newBuilder()
                    .setName(subscription)
                    .setTopic(topic)
                    .setFilter(PubSubApiProperties.getKeyFilter(key))
                    .setAckDeadlineSeconds(properties.getSubscriptions().getAckDeadline())
                    .setPushConfig(pushConfig));
            log.info("Created push subscription '{}' on topic '{}' to {}", subscription, topic, properties.getServletUrl());
        } catch (AlreadyExistsException e) {
            log.debug("Push subscription '{}' exists", subscription);
        }
    }
}
