/*
 * Turns probe check events into changes of the application's liveness state. Once the application
 * is ready, every LivenessProbe bean is gathered into one list. Each later LivenessCheckEvent
 * rechecks all of those probes, not only the one that sent it. The listener publishes BROKEN when
 * any probe reports false and CORRECT when all report true, but only when that differs from the
 * current state.
 */
package org.jalmetro.service.liveness.listener;

import java.util.ArrayList;
import java.util.List;

import org.jalmetro.service.liveness.event.LivenessCheckEvent;
import org.jalmetro.service.liveness.probes.LivenessProbe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.availability.ApplicationAvailability;
import org.springframework.boot.availability.AvailabilityChangeEvent;
import org.springframework.boot.availability.LivenessState;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class LivenessProbeListener implements ApplicationListener<LivenessCheckEvent> {

  private static final Logger log = LoggerFactory.getLogger(LivenessProbeListener.class);

  private List<LivenessProbe> listeners = new ArrayList<>();

  private final ApplicationAvailability applicationAvailability;
  private final ApplicationContext context;

  @Override
  public void onApplicationEvent(LivenessCheckEvent event) {
    // The current state is read first so that only a transition is published, and repeated checks
    // with no change send nothing.
    var broken = applicationAvailability.getLivenessState().equals(LivenessState.BROKEN);

    // Until init has filled the list, anyMatch over the empty list is false, so a BROKEN state at
    // that point would be switched to CORRECT.
    if (listeners.stream().anyMatch(obs -> !obs.getLiveness())) {
      if (!broken) {
        log.warn("Changing availibility to BROKEN because of an issue with the '{}'", event.getName());
        AvailabilityChangeEvent.publish(context, LivenessState.BROKEN);
      }
    } else {
      if (broken) {
        log.warn("Changing availibility to CORRECT after an issue with the '{}' was resolved", event.getName());
        AvailabilityChangeEvent.publish(context, LivenessState.CORRECT);
      }
    }
  }

  @EventListener(ApplicationReadyEvent.class)
  public void init() {
    // The guard keeps a repeated ready event from adding the same probes twice, and beans of any
    // LivenessProbe subclass are included.
    if (listeners.isEmpty()) {
      listeners.addAll(context.getBeansOfType(LivenessProbe.class).values());
    }
  }

  public LivenessProbeListener(ApplicationAvailability applicationAvailability, ApplicationContext context) {
    this.applicationAvailability = applicationAvailability;
    this.context = context;
  }

  public List<LivenessProbe> getListeners() {
    return listeners;
  }

  public ApplicationAvailability getApplicationAvailability() {
    return applicationAvailability;
  }

  public ApplicationContext getContext() {
    return context;
  }

}
