/*
 * Builds the exchange, queue and routing-key names for a service by filling three fixed patterns
 * with constant words, and holds monitoring settings bound under the autumn.messaging.rabbitmq
 * prefix. Each name has a static form that takes a service name as an argument and an instance
 * form that reads the current service's name from the injected ServiceProperties. The instance
 * forms therefore need serviceProperties to be injected or set first, or they throw a
 * NullPointerException.
 */
package org.jalmetro.service.rabbit.api.properties;

import java.util.List;

import org.jalmetro.service.api.APIConfiguration;
import org.jalmetro.service.api.ServiceProperties;
import org.jalmetro.service.queue.api.QueueApiProperties;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Import;

@Import({APIConfiguration.class})
@ConfigurationProperties("autumn.messaging.rabbitmq")
public class RabbitMQApiProperties {

    @Autowired
    private QueueApiProperties queueApiProperies;

    // Supplies the name that every instance method formats in; a null name is written by
    // String.format as the text null, giving null.in.exchange.
    @Autowired
    private ServiceProperties serviceProperties;

    // Created eagerly, so getMonitoring returns an object unless setMonitoring is given null.
    private Monitoring monitoring = new Monitoring();

    private static final String CREATE = "create";
    private static final String UPDATE = "update";
    private static final String DELETE = "delete";
    private static final String IN = "in";
    private static final String OUT = "out";
    private static final String ALL = "*";
    // Service name then direction: orders with OUT gives orders.out.exchange.
    private static final String EXCHANGE = "%s.%s.exchange";
    // Service, direction, operation: orders with IN and CREATE gives orders.in.create.
    private static final String QUEUE = "%s.%s.%s";
    // Two dot-joined parts, such as orders.update; either part may be the * word.
    private static final String KEY = "%s.%s";

    // The same pattern filled with serviceProperties.getName() by the instance form below gives
    // the identical result for that name.
    public static String getOutExchangeName(String name) {
        return String.format(EXCHANGE, name, OUT);
    }

    public String getOutExchangeName() {
        return String.format(EXCHANGE, serviceProperties.getName(), OUT);
    }

    public static String getInExchangeName(String name) {
        return String.format(EXCHANGE, name, IN);
    }

    public String getInExchangeName() {
        return String.format(EXCHANGE, serviceProperties.getName(), IN);
    }

    public static String getInCreateQueue(String name) {
        return String.format(QUEUE, name, IN, CREATE);
    }

    public String getInCreateQueue() {
        return String.format(QUEUE, serviceProperties.getName(), IN, CREATE);
    }

    public static String getInUpdateQueue(String name) {
        return String.format(QUEUE, name, IN, UPDATE);
    }

    public String getInUpdateQueue() {
        return String.format(QUEUE, serviceProperties.getName(), IN, UPDATE);
    }

    public static String getInDeleteQueue(String name) {
        return String.format(QUEUE, name, IN, DELETE);
    }

    public String getInDeleteQueue() {
        return String.format(QUEUE, serviceProperties.getName(), IN, DELETE);
    }

    public static String getCreateRoutingKey(String name) {
        return String.format(KEY, name, CREATE);
    }

    public String getCreateRoutingKey() {
        return String.format(KEY, serviceProperties.getName(), CREATE);
    }

    public static String getUpdateRoutingKey(String name) {
        return String.format(KEY, name, UPDATE);
    }

    public String getUpdateRoutingKey() {
        return String.format(KEY, serviceProperties.getName(), UPDATE);
    }

    public static String getDeleteRoutingKey(String name) {
        return String.format(KEY, name, DELETE);
    }

    public String getDeleteRoutingKey() {
        return String.format(KEY, serviceProperties.getName(), DELETE);
    }

    // Put * in the service position, giving *.create; as a RabbitMQ topic binding key, * matches
    // exactly one word, so a service name containing dots would not match.
    public static String getAllCreateKey() {
        return String.format(KEY, ALL, CREATE);
    }

    public static String getAllUpdateKey() {
        return String.format(KEY, ALL, UPDATE);
    }

    public static String getAllDeleteKey() {
        return String.format(KEY, ALL, DELETE);
    }

    // Put * in the operation position, giving orders.*, which as a topic binding matches that
    // service's create, update and delete keys.
    public static String getAllServiceKey(String name) {
        return String.format(KEY, name, ALL);
    }

    public String getAllServiceKey() {
        return String.format(KEY, serviceProperties.getName(), ALL);
    }

    public QueueApiProperties getQueueApiProperies() {
        return queueApiProperies;
    }

    public ServiceProperties getServiceProperties() {
        return serviceProperties;
    }

    public Monitoring getMonitoring() {
        return monitoring;
    }

    public void setQueueApiProperies(QueueApiProperties queueApiProperies) {
        this.queueApiProperies = queueApiProperies;
    }

    public void setServiceProperties(ServiceProperties serviceProperties) {
        this.serviceProperties = serviceProperties;
    }

    public void setMonitoring(Monitoring monitoring) {
        this.monitoring = monitoring;
    }

    public static class Monitoring {

        /**
         * Stays null until configured, so callers must handle a null list.
         */
        private List<String> subscriptions;
        /**
         * Defaults to 1,000,000; being an Integer, it can be set to null, and the getter then
         * returns null.
         */
        private Integer subscriptionMaxMessages = 1_000_000;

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
}
