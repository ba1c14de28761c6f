/*
 * Holds the settings bound under autumn.messaging.pubsub and derives topic, subscription,
 * routing-key, filter and push-endpoint names from service names. Most naming helpers come in a
 * static form that takes names explicitly and an instance form that fills them from the injected
 * ServiceProperties, so the instance forms work only once that bean is injected. Topics follow
 * service.direction.topic, subscriptions source.direction.operation.subscriber, and routing keys
 * operation.service. Nested Monitoring, Subscriptions and Authentication classes hold the nested
 * property blocks.
 */
package org.jalmetro.service.pubsub.api.properties;

import java.util.List;

import org.jalmetro.service.api.APIConfiguration;
import org.jalmetro.service.api.ServiceProperties;
import org.jalmetro.service.queue.api.QueueApiProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Import;
import org.springframework.lang.NonNull;

@Import(APIConfiguration.class)
@ConfigurationProperties("autumn.messaging.pubsub")
public class PubSubApiProperties {
    private static final Logger log = LoggerFactory.getLogger(PubSubApiProperties.class);

    /**
     * Field-injected, so it is null on an instance built by hand, and every instance naming method
     * then throws NullPointerException when calling getName.
     */
    @Autowired
    private ServiceProperties serviceProperties;
    @Autowired
    private QueueApiProperties queueApiProperties;
    /**
     * The annotation itself checks nothing; the setter enforces it, and the field stays null until
     * binding calls that setter.
     */
    @NonNull
    private String projectId;
    /**
     * Base URL of the server that receives push deliveries; updateHostName replaces it at runtime
     * and getServletUrl joins it with PUSH_ENDPOINT.
     */
    private String cloudRunServerUrl;
    /**
     * Both groups are created eagerly so their getters return defaults, not null, when
     * configuration has no such block.
     */
    private Monitoring monitoring = new Monitoring();
    private Subscriptions subscriptions = new Subscriptions();

    public static final String DEFAULT_CLASSID_ATTRIBUTE = "__TypeId__";
    /**
     * Attribute that getKeyFilter tests, so messages must carry a routing key such as
     * create.billing here to pass a filtered subscription.
     */
    public static final String DEFAULT_OPERATION_ATTRIBUTE = "__Operation__";

    private static final String CREATE = "create";
    private static final String UPDATE = "update";
    private static final String DELETE = "delete";
    private static final String IN = "in";
    private static final String OUT = "out";

    /**
     * Pattern service.direction.topic; service billing with OUT gives billing.out.topic.
     */
    private static final String TOPIC = "%s.%s.topic";
    /**
     * Pattern source.direction.operation.subscriber; getInCreateSubscription("billing", "audit")
     * gives billing.in.create.audit.
     */
    private static final String SUBSCRIPTION = "%s.%s.%s.%s";
    /**
     * Pattern operation.service, such as create.billing; with an empty service it leaves a
     * trailing dot.
     */
    private static final String KEY = "%s.%s";
    /**
     * Plain concatenation with no separator, so a server URL ending in a slash gives a doubled
     * slash before the path.
     */
    private static final String URL = "%s%s";

    public static final String PUSH_ENDPOINT = "/messaging/pubsub/push-endpoint";

    public static String getOutTopicName(String serviceName) {
        return String.format(TOPIC, serviceName, OUT);
    }

    /**
     * Same pattern as the static form, with this service's name from ServiceProperties.
     */
    public String getOutTopicName() {
        return String.format(TOPIC, serviceProperties.getName(), OUT);
    }

    public static String getInTopicName(String serviceName) {
        return String.format(TOPIC, serviceName, IN);
    }

    public String getInTopicName() {
        return String.format(TOPIC, serviceProperties.getName(), IN);
    }

    public static String getInCreateSubscription(String fromService, String subscriberService) {
        return String.format(SUBSCRIPTION, fromService, IN, CREATE, subscriberService);
    }

    /**
     * The single name serves as both source and subscriber, so getInCreateSubscription("audit")
     * gives audit.in.create.audit, not a subscription on this service's topic; the other
     * one-argument forms below behave alike.
     */
    public String getInCreateSubscription(String subscriberService) {
        return String.format(SUBSCRIPTION, subscriberService, IN, CREATE, subscriberService);
    }

    /**
     * This service subscribing to its own in topic, e.g. billing.in.create.billing.
     */
    public String getInCreateSubscription() {
        return String.format(SUBSCRIPTION, serviceProperties.getName(), IN, CREATE, serviceProperties.getName());
    }

    public static String getInUpdateSubscription(String fromService, String subscriberService) {
        return String.format(SUBSCRIPTION, fromService, IN, UPDATE, subscriberService);
    }

    public String getInUpdateSubscription(String subscriberService) {
        return String.format(SUBSCRIPTION, subscriberService, IN, UPDATE, subscriberService);
    }

    public String getInUpdateSubscription() {
        return String.format(SUBSCRIPTION, serviceProperties.getName(), IN, UPDATE, serviceProperties.getName());
    }

    public static String getInDeleteSubscription(String fromService, String subscriberService) {
        return String.format(SUBSCRIPTION, fromService, IN, DELETE, subscriberService);
    }

    public String getInDeleteSubscription(String subscriberService) {
        return String.format(SUBSCRIPTION, subscriberService, IN, DELETE, subscriberService);
    }

    public String getInDeleteSubscription() {
        return String.format(SUBSCRIPTION, serviceProperties.getName(), IN, DELETE, serviceProperties.getName());
    }

    /**
     * The out-direction variants mirror the in ones and differ only in the direction segment.
     */
    public static String getOutCreateSubscription(String fromService, String subscriberService) {
        return String.format(SUBSCRIPTION, fromService, OUT, CREATE, subscriberService);
    }

    public String getOutCreateSubscription(String subscriberService) {
        return String.format(SUBSCRIPTION, subscriberService, OUT, CREATE, subscriberService);
    }

    public String getOutCreateSubscription() {
        return String.format(SUBSCRIPTION, serviceProperties.getName(), OUT, CREATE, serviceProperties.getName());
    }

    public static String getOutUpdateSubscription(String fromService, String subscriberService) {
        return String.format(SUBSCRIPTION, fromService, OUT, UPDATE, subscriberService);
    }

    public String getOutUpdateSubscription(String subscriberService) {
        return String.format(SUBSCRIPTION, subscriberService, OUT, UPDATE, subscriberService);
    }

    public String getOutUpdateSubscription() {
        return String.format(SUBSCRIPTION, serviceProperties.getName(), OUT, UPDATE, serviceProperties.getName());
    }

    public static String getOutDeleteSubscription(String fromService, String subscriberService) {
        return String.format(SUBSCRIPTION, fromService, OUT, DELETE, subscriberService);
    }

    public String getOutDeleteSubscription(String subscriberService) {
        return String.format(SUBSCRIPTION, subscriberService, OUT, DELETE, subscriberService);
    }

    public String getOutDeleteSubscription() {
        return String.format(SUBSCRIPTION, serviceProperties.getName(), OUT, DELETE, serviceProperties.getName());
    }

    /**
     * Routing keys put the operation first so a prefix on the operation alone can select every
     * service's keys.
     */
    public static String getCreateRoutingKey(String serviceName) {
        return String.format(KEY, CREATE, serviceName);
    }

    public String getCreateRoutingKey() {
        return String.format(KEY, CREATE, serviceProperties.getName());
    }

    public static String getUpdateRoutingKey(String serviceName) {
        return String.format(KEY, UPDATE, serviceName);
    }

    public String getUpdateRoutingKey() {
        return String.format(KEY, UPDATE, serviceProperties.getName());
    }

    public static String getDeleteRoutingKey(String serviceName) {
        return String.format(KEY, DELETE, serviceName);
    }

    public String getDeleteRoutingKey() {
        return String.format(KEY, DELETE, serviceProperties.getName());
    }

    /**
     * An empty service segment yields create., a prefix that matches the create key of any service
     * under getKeyFilter.
     */
    public static String getAllCreateKey() {
        return String.format(KEY, CREATE, "");
    }

    public static String getAllUpdateKey() {
        return String.format(KEY, UPDATE, "");
    }

    public static String getAllDeleteKey() {
        return String.format(KEY, DELETE, "");
    }

    /**
     * Builds a Pub/Sub filter expression keeping messages whose operation attribute starts with
     * key; getKeyFilter(getAllCreateKey()) gives hasPrefix(attributes.__Operation__, "create.").
     */
    public static String getKeyFilter(String key) {
        return "hasPrefix(attributes.%s, \"%s\")".formatted(PubSubApiProperties.DEFAULT_OPERATION_ATTRIBUTE, key);
    }

    public static String getServletUrl(String serverUrl) {
        return String.format(URL, serverUrl, PUSH_ENDPOINT);
    }

    /**
     * Reads the current cloudRunServerUrl; while that is still null, String.format writes the text
     * null in its place.
     */
    public String getServletUrl() {
        return String.format(URL, cloudRunServerUrl, PUSH_ENDPOINT);
    }

    /**
     * Always replaces the URL, null included, but warns only when an earlier non-null value
     * differs, so the first assignment and repeated identical ones stay silent.
     */
    public void updateHostName(String hostname) {
        if (cloudRunServerUrl != null && !cloudRunServerUrl.equals(hostname))
            log.warn("Updating messaging endpoint hostname from: {} to: {}", cloudRunServerUrl, hostname);
        this.cloudRunServerUrl = hostname;
    }

    // Getters and setters
    public ServiceProperties getServiceProperties() {
        return serviceProperties;
    }

    public QueueApiProperties getQueueApiProperties() {
        return queueApiProperties;
    }

    public @NonNull String getProjectId() {
        return projectId;
    }

    public String getCloudRunServerUrl() {
        return cloudRunServerUrl;
    }

    public Monitoring getMonitoring() {
        return monitoring;
    }

    public Subscriptions getSubscriptions() {
        return subscriptions;
    }

    public void setServiceProperties(ServiceProperties serviceProperties) {
        this.serviceProperties = serviceProperties;
    }

    public void setQueueApiProperties(QueueApiProperties queueApiProperties) {
        this.queueApiProperties = queueApiProperties;
    }

    public void setProjectId(@NonNull String projectId) {
        if (projectId == null) {
            throw new NullPointerException("projectId is marked non-null but is null");
        }
        this.projectId = projectId;
    }

    public void setCloudRunServerUrl(String cloudRunServerUrl) {
        this.cloudRunServerUrl = cloudRunServerUrl;
    }

    public void setMonitoring(Monitoring monitoring) {
        this.monitoring = monitoring;
    }

    public void setSubscriptions(Subscriptions subscriptions) {
        this.subscriptions = subscriptions;
    }

    /**
     * Settings for subscription monitoring; both fields stay null unless configured.
     */
    public static class Monitoring {
        private List<String> subscriptions;
        private Integer subscriptionMaxMessages;

        // Getters and setters
        public List<String> getSubscriptions() {
            return subscriptions;
        }

        public Integer getSubscriptionMaxMessages() {
            return subscriptionMaxMessages;
        }

        public void setSubscriptions(List<String> subscriptions) {
            this.subscriptions = subscriptions;
        }

        public void setSubscriptionMaxMessages(Integer subscriptionMaxMessages) {
            this.subscriptionMaxMessages = subscriptionMaxMessages;
        }
    }

    public static class Subscriptions {
        /**
         * Subscriptions default to enabled, with authentication on and an ack deadline of 10, a
         * plain number whose unit is left to the code that reads it.
         */
        private boolean enabled = true;
        private Authentication authentication = new Authentication();
        private int ackDeadline = 10;

        public boolean isEnabled() {
            return enabled;
        }

        public Authentication getAuthentication() {
            return authentication;
        }

        public int getAckDeadline() {
            return ackDeadline;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setAuthentication(Authentication authentication) {
            this.authentication = authentication;
        }

        public void setAckDeadline(int ackDeadline) {
            this.ackDeadline = ackDeadline;
        }
    }

    public static class Authentication {
        /**
         * Authentication defaults to enabled, while account stays null until configured.
         */
        private boolean enabled = true;
        private String account;

        public boolean isEnabled() {
            return enabled;
        }

        public String getAccount() {
            return account;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setAccount(String account) {
            this.account = account;
        }
    }
}
