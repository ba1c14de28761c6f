/*
 * Holds one liveness flag, true at start, which callers set and a listener reads. Each set call
 * publishes a LivenessCheckEvent carrying this probe and its class's simple name, so subclasses
 * report under their own names.
 */
package org.jalmetro.service.liveness.probes;

import org.jalmetro.service.liveness.event.LivenessCheckEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

public class LivenessProbe {

  private static final Logger log = LoggerFactory.getLogger(LivenessProbe.class);

  private final ApplicationEventPublisher applicationEventPublisher;

  private boolean liveness = true;

  public String getProbeTypeName() {
    return this.getClass().getSimpleName();
  }

  public boolean getLiveness() {
    return liveness;
  }

  public void setLiveness(boolean liveness, Object event) {
    // Only a real change is logged, but the check event below is published on every call, even
    // when the value is unchanged.
    if (this.liveness != liveness) {
      if (event != null) {
        log.warn("{} liveness changed has changed because of: {}", getProbeTypeName(), event);
      } else {
        log.warn("{} liveness changed has changed but we received no event for it", getProbeTypeName());
      }
    }

    // listeners read the new state, so store it before publishing
    this.liveness = liveness;
    publishLivenessCheckEvent();
  }

  private void publishLivenessCheckEvent() {
    var event = new LivenessCheckEvent(this, getProbeTypeName());
    applicationEventPublisher.publishEvent(event);
  }

  public LivenessProbe(ApplicationEventPublisher applicationEventPublisher) {
    this.applicationEventPublisher = applicationEventPublisher;
  }
}
