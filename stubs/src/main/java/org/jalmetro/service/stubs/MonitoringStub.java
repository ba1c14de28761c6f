/* Stand-in for Google Cloud Monitoring (gRPC google.monitoring.v3.MetricService): ListTimeSeries for
 * pubsub.googleapis.com/subscription/num_undelivered_messages, read from the Pub/Sub stand-in's subscriptions. */
package org.jalmetro.service.stubs;

import com.google.api.Metric;
import com.google.api.MetricDescriptor;
import com.google.api.MonitoredResource;
import com.google.monitoring.v3.ListTimeSeriesRequest;
import com.google.monitoring.v3.ListTimeSeriesResponse;
import com.google.monitoring.v3.Point;
import com.google.monitoring.v3.TimeInterval;
import com.google.monitoring.v3.TimeSeries;
import com.google.monitoring.v3.TypedValue;

import io.grpc.ServerServiceDefinition;
import io.grpc.Status;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitoringStub {
    private static final Logger log = LoggerFactory.getLogger(MonitoringStub.class);
    private static final String UNDELIVERED = "pubsub.googleapis.com/subscription/num_undelivered_messages";
    private final PubSubStub pubSub;

    public MonitoringStub(PubSubStub pubSub) {
        this.pubSub = pubSub;
    }

    public ServerServiceDefinition metricService() {
        ServerServiceDefinition.Builder service = ServerServiceDefinition.builder("google.monitoring.v3.MetricService");
        PubSubStub.unary(service, "google.monitoring.v3.MetricService/ListTimeSeries", ListTimeSeriesRequest.getDefaultInstance(),
                ListTimeSeriesResponse.getDefaultInstance(), this::listTimeSeries);
        return service.build();
    }

    private ListTimeSeriesResponse listTimeSeries(ListTimeSeriesRequest request) {
        if (!request.getFilter().matches("\\s*metric\\.type\\s*=\\s*\"" + Pattern.quote(UNDELIVERED) + "\"\\s*")) {
            throw Status.INVALID_ARGUMENT.withDescription("The stand-in serves only metric.type=\"" + UNDELIVERED + "\", not: "
                    + request.getFilter()).asRuntimeException();
        }
        String prefix = request.getName() + "/subscriptions/";
        TimeInterval at = TimeInterval.newBuilder().setEndTime(request.getInterval().hasEndTime()
                ? request.getInterval().getEndTime() : PubSubStub.now()).build();
        ListTimeSeriesResponse.Builder response = ListTimeSeriesResponse.newBuilder();
        for (PubSubStub.Sub sub : pubSub.subscriptions()) {
            String name = sub.subscription.getName();
            if (name.startsWith(prefix)) {
                response.addTimeSeries(TimeSeries.newBuilder()
                        .setMetric(Metric.newBuilder().setType(UNDELIVERED))
                        .setResource(MonitoredResource.newBuilder().setType("pubsub_subscription")
                                .putLabels("project_id", request.getName().substring("projects/".length()))
                                .putLabels("subscription_id", name.substring(prefix.length())))
                        .setMetricKind(MetricDescriptor.MetricKind.GAUGE)
                        .setValueType(MetricDescriptor.ValueType.INT64)
                        .addPoints(Point.newBuilder().setInterval(at)
                                .setValue(TypedValue.newBuilder().setInt64Value(sub.undeliveredCount()))));
            }
        }
        log.info("ListTimeSeries num_undelivered_messages of {}: {} series", request.getName(), response.getTimeSeriesCount());
        return response.build();
    }
}
