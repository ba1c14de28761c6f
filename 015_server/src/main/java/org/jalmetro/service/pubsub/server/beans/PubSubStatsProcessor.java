/*
 * Reports whether any monitored subscription holds more undelivered messages than a limit. It
 * returns true both for an over-limit queue and for any failure while querying Cloud Monitoring,
 * and it always returns false under the 'local' profile. The constructor fixes the subscription
 * list, the limit and the local switch. Each check opens a metrics client, lists the
 * undelivered-message series for the whole project, matches each series to the list by short
 * subscription name, and shuts the client down.
 */
package org.jalmetro.service.pubsub.server.beans;

import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.rpc.TransportChannelProvider;
import com.google.cloud.monitoring.v3.MetricServiceClient;
import com.google.cloud.monitoring.v3.MetricServiceSettings;
import com.google.monitoring.v3.ListTimeSeriesRequest;
import com.google.monitoring.v3.Point;
import com.google.monitoring.v3.ProjectName;
import com.google.monitoring.v3.TimeInterval;
import com.google.monitoring.v3.TimeSeries;
import com.google.protobuf.util.Timestamps;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.jalmetro.service.pubsub.api.properties.PubSubApiProperties;
import org.jalmetro.service.queue.api.server.services.QueueStatsProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Checks the number of undelivered messages of the monitored subscriptions
 * using the Cloud Monitoring metrics of the last two minutes.
 */
@Component
public class PubSubStatsProcessor implements QueueStatsProcessor {
    private static final Logger log = LoggerFactory.getLogger(PubSubStatsProcessor.class);
    private final CredentialsProvider credentialsProvider;
    private final TransportChannelProvider transportChannelProvider;
    private final String projectId;
    /**
     * Short subscription names to watch. Series for any other subscription are only logged.
     */
    private List<String> subscriptions;
    /**
     * The limit is inclusive: a count equal to it is still OK, and only a larger count is over.
     */
    private Integer subscriptionMaxMessages;
    /**
     * Set when the 'local' profile is active. Every check then returns false without contacting
     * Cloud Monitoring.
     */
    private boolean isLocal = false;

    public PubSubStatsProcessor(CredentialsProvider credentialsProvider,
                                @Qualifier("subscriberTransportChannelProvider") TransportChannelProvider transportChannelProvider,
                                Environment environment, PubSubApiProperties properties) {
        this.credentialsProvider = credentialsProvider;
        this.transportChannelProvider = transportChannelProvider;
        this.projectId = properties.getProjectId();

        this.subscriptions = properties.getMonitoring().getSubscriptions();
        // A missing list becomes an empty one. Checks still run, but no series can match, so only
        // query errors can make the result true.
        if(this.subscriptions == null){
            subscriptions = new ArrayList<>();
            log.warn("\n\n\t #### No subscriptions to monitor, you may want to add a property 'autumn.monitoring.subscriptions' to your application.yml ####\n");
        }
        this.subscriptionMaxMessages = properties.getMonitoring().getSubscriptionMaxMessages();
        if(this.subscriptionMaxMessages == null) {
            this.subscriptionMaxMessages = 5000;
            log.warn("\n\n\t #### No maximum message count defined, you may want to add a property 'autumn.monitoring.subscriptionMaxMessages' to your application.yml. Using default of 5000. ####\n");
        }
        // Looks for the exact name 'local' among explicitly activated profiles.
        if(ArrayUtils.contains(environment.getActiveProfiles(), "local")) {
            isLocal = true;
            log.warn("\n\n\t#### Cannot check for Metrics locally, calls to 'PubSubStatsProcessor.checkSubscriptionsAboveMaximumOrPubsubError()' will always return false even if the queues are too full ####\n");
        }
    }

    @Override
    public boolean checkQueuesAboveMaximumOrError(){
        if(isLocal){
            return false;
        }
        // Starts true and is ANDed for each monitored series, so a single over-limit series makes
        // it false for good. The method returns its negation.
        boolean noErrorsFound = true;
        MetricServiceClient service = null;
        try {
            TimeInterval interval =
                    TimeInterval.newBuilder()
                            .setStartTime(Timestamps.fromMillis(System.currentTimeMillis() - 120000))
                            .setEndTime(Timestamps.fromMillis(System.currentTimeMillis()))
                            .build();
            // The filter selects only the undelivered-message metric. The FULL view returns the
            // data points along with the series metadata, and the loop below reads those points.
            ListTimeSeriesRequest request =
                    ListTimeSeriesRequest.newBuilder()
                            .setName(ProjectName.of(projectId).toString())
                            .setFilter(
                                    "metric.type=\"pubsub.googleapis.com/subscription/num_undelivered_messages\"")
                            .setInterval(interval)
                            .setView(ListTimeSeriesRequest.TimeSeriesView.FULL)
                            .build();

            MetricServiceSettings settings =
                    MetricServiceSettings.newBuilder()
                            .setCredentialsProvider(credentialsProvider)
                            .setTransportChannelProvider(transportChannelProvider)
                            .build();
            // A client is created for each check and is shut down in finally whether or not the
            // query succeeds.
            service = MetricServiceClient.create(settings);

            // iterateAll follows every page of the response, so series beyond the first page are
            // checked too.
            MetricServiceClient.ListTimeSeriesPagedResponse response = service.listTimeSeries(request);
            for (TimeSeries subscriptionData : response.iterateAll()) {
                log.trace("Subscription data labels: {}", subscriptionData.getResource().getLabelsMap());
                log.trace("Subscription points list: {}", subscriptionData.getPointsList());
                String subscription = subscriptionData.getResource().getLabelsMap().get("subscription_id");
                // Only the first point of each series is read. A series with no points throws
                // IndexOutOfBoundsException, which the catch below turns into a true result.
                long numberOfMessages = subscriptionData.getPointsList().get(0).getValue().getInt64Value();
                // With the default limit of 5000, a monitored series at 5001 sets noErrorsFound to
                // false and the check returns true, while a series at 5000 leaves it OK.
                if(subscriptions.contains(getSubscriptionName(subscription))){
                    log.trace("Subscription {}, size: {}, result: {}",subscription, numberOfMessages, numberOfMessages > subscriptionMaxMessages? "OVER LIMIT": "OK");
                    //we want to not find any that are over limit.  so finding one is a break.
                    noErrorsFound = noErrorsFound && !(numberOfMessages > subscriptionMaxMessages);
                } else {
                    log.trace("Subscription {} not in check list, size: {}", subscription, numberOfMessages);
                }
            }
        } catch (Exception e) {
            // Any failure is treated like a full queue: the method returns true, and finally still
            // shuts the client down.
            log.error("Error fetching queue sizes from google: {}", e.getMessage(), e);
            return true;
        } finally {
            // The null check covers a failure before the client was created, such as while
            // building the settings.
            if(service != null && !service.isShutdown()) {
                service.shutdown();
            }
        }

        return !noErrorsFound;
    }

    /**
     * Keeps the text after the last slash, so 'projects/p/subscriptions/orders' becomes 'orders'.
     * A name without a slash, or null, is returned unchanged.
     */
    private String getSubscriptionName(String subscription){
        return subscription != null && subscription.indexOf('/') >= 0? subscription.split("/")[subscription.split("/").length-1] : subscription;
    }
}
