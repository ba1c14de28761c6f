/*
 * Ties the application's liveness state to RabbitMQ connectivity and registers only when a
 * RabbitTemplate bean exists, the rabbit health indicator is enabled and autumn.liveness.rabbit is
 * not set to something other than true. After construction, the starting value comes from the
 * Rabbit health indicator. After that, liveness is driven by listener-container events, each
 * exposed as its own listener bean. A ConsumeOkEvent sets liveness to true directly. The other
 * container events re-check the broker through the template, and each result goes to the inherited
 * setLiveness together with the triggering event.
 */
package org.jalmetro.service.liveness.rabbit.probes;

import jakarta.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.jalmetro.service.liveness.probes.LivenessProbe;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.AsyncConsumerRestartedEvent;
import org.springframework.amqp.rabbit.listener.AsyncConsumerStartedEvent;
import org.springframework.amqp.rabbit.listener.AsyncConsumerStoppedEvent;
import org.springframework.amqp.rabbit.listener.ConsumeOkEvent;
import org.springframework.amqp.rabbit.listener.ListenerContainerConsumerFailedEvent;
import org.springframework.amqp.rabbit.listener.ListenerContainerConsumerTerminatedEvent;
import org.springframework.amqp.rabbit.listener.MissingQueueEvent;
import org.springframework.boot.actuate.amqp.RabbitHealthIndicator;
import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.actuate.health.Status;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.lang.NonNull;

/**
 * Рисует лайвнес в зависимости от состояния соединения с RabbitMQ.
 * Переходит в зеленое при получении события о подключении консьюмера.
 * При остальных событиях контейнера слушателей проверяет,
 * есть ли реально рабочее соединение.
 */
@Configuration
@ConditionalOnClass(RabbitTemplate.class)
@ConditionalOnBean(RabbitTemplate.class)
@ConditionalOnEnabledHealthIndicator("rabbit")
@ConditionalOnProperty(name = "autumn.liveness.rabbit", havingValue = "true", matchIfMissing = true)
public class RabbitMQLivenessEventListener extends LivenessProbe {

    /**
     * Used only by isConnectionValid, to open a channel and read the broker's server properties.
     */
    private final RabbitTemplate rabbitTemplate;
    /**
     * Consulted only through getLiveness, which init calls once at startup.
     */
    private final RabbitHealthIndicator rabbitHealthIndicator;

    public RabbitMQLivenessEventListener(
            ApplicationEventPublisher appEventPublisher,
            RabbitTemplate rabbitTemplate,
            RabbitHealthIndicator rabbitHealthIndicator) {
        // The publisher is handed to the LivenessProbe base and is not kept here.
        super(appEventPublisher);
        this.rabbitTemplate = rabbitTemplate;
        this.rabbitHealthIndicator = rabbitHealthIndicator;
    }

    @PostConstruct
    public void init() {
        // No container event has happened yet, so null is passed as the event and the first value
        // comes from the health indicator rather than a channel probe.
        setLiveness(getLiveness(), null);
    }

    @Override
    public boolean getLiveness() {
        // Only UP counts as alive, so DOWN, OUT_OF_SERVICE, UNKNOWN or any custom status all give
        // false.
        return rabbitHealthIndicator.health().getStatus().equals(Status.UP);
    }

    @Bean
    ApplicationListener<MissingQueueEvent> rabbitMQLivenessMissingQueueEventListener() {
        return new ApplicationListener<MissingQueueEvent>() {
            @Override
            @EventListener
            public void onApplicationEvent(@NonNull MissingQueueEvent event) {
                // A missing queue says nothing definite about the connection itself, so liveness
                // follows a real broker check rather than being forced to false.
                setLiveness(isConnectionValid(), event);
            }
        };
    }

    @Bean
    ApplicationListener<ConsumeOkEvent> rabbitMQLivenessConsumeOkEventListener() {
        return new ApplicationListener<ConsumeOkEvent>() {
            @Override
            @EventListener
            public void onApplicationEvent(@NonNull ConsumeOkEvent event) {
                // The broker has acknowledged a consumer subscription, which cannot happen without
                // a working connection, so no extra probe is made.
                setLiveness(true, event);
            }
        };
    }

    @Bean
    ApplicationListener<AsyncConsumerRestartedEvent> rabbitMQLivenessAsyncConsumerRestartedEventListener() {
        return new ApplicationListener<AsyncConsumerRestartedEvent>() {
            @Override
            @EventListener
            public void onApplicationEvent(@NonNull AsyncConsumerRestartedEvent event) {
                setLiveness(isConnectionValid(), event);
            }
        };
    }

    @Bean
    ApplicationListener<AsyncConsumerStartedEvent> rabbitMQLivenessAsyncConsumerStartedEventListener() {
        return new ApplicationListener<AsyncConsumerStartedEvent>() {
            @Override
            @EventListener
            public void onApplicationEvent(@NonNull AsyncConsumerStartedEvent event) {
                setLiveness(isConnectionValid(), event);
            }
        };
    }

    @Bean
    ApplicationListener<AsyncConsumerStoppedEvent> rabbitMQLivenessAsyncConsumerStoppedEventListener() {
        return new ApplicationListener<AsyncConsumerStoppedEvent>() {
            @Override
            @EventListener
            public void onApplicationEvent(@NonNull AsyncConsumerStoppedEvent event) {
                // A stopped consumer may be a normal shutdown of one container while the broker is
                // still reachable, so the broker is checked instead of assuming failure.
                setLiveness(isConnectionValid(), event);
            }
        };
    }

    @Bean
    ApplicationListener<ListenerContainerConsumerFailedEvent> rabbitMQLivenessListenerContainerConsumerFailedEventListener() {
        return new ApplicationListener<ListenerContainerConsumerFailedEvent>() {
            @Override
            @EventListener
            public void onApplicationEvent(@NonNull ListenerContainerConsumerFailedEvent event) {
                // A single consumer failure can leave the connection intact, so only a failed
                // broker check turns liveness false.
                setLiveness(isConnectionValid(), event);
            }
        };
    }

    @Bean
    ApplicationListener<ListenerContainerConsumerTerminatedEvent> rabbitMQLivenessListenerContainerConsumerTerminatedEventListener() {
        return new ApplicationListener<ListenerContainerConsumerTerminatedEvent>() {
            @Override
            @EventListener
            public void onApplicationEvent(@NonNull ListenerContainerConsumerTerminatedEvent event) {
                setLiveness(isConnectionValid(), event);
            }
        };
    }

    @Override
    public String getProbeTypeName() {
        // The human-readable label this probe reports about itself.
        return "RabbitMQ connection";
    }

    /**
     * Убедиться, что у нас есть подключение, запросив версию сервера через rabbitTemplate.
     * @return true если у нас есть подключение к RabbitMQ
     */
    private boolean isConnectionValid() {
        try {
            // If the broker is unreachable, execute throws. If the server properties lack a
            // version entry, get returns null and toString throws a NullPointerException. Both
            // cases end in the catch below.
            String version = rabbitTemplate.execute(channel -> channel.getConnection().getServerProperties().get("version").toString());
            // A version that is present but empty is also treated as having no usable connection.
            return StringUtils.isNotEmpty(version);
        } catch (Exception e) {
            // Every failure maps to false, so the event listeners that call this never see an
            // exception, and a broken broker simply marks the service as not alive.
            return false;
        }
    }
}
