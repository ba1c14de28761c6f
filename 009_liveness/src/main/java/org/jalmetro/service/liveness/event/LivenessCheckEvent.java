package org.jalmetro.service.liveness.event;

import org.springframework.context.ApplicationEvent;

/**
 * Published by a {@link org.jalmetro.service.liveness.probes.LivenessProbe} when its liveness was set
 */
public class LivenessCheckEvent extends ApplicationEvent {

    /**
     * The name given by the publishing probe. Nothing here keeps it from being null.
     */
    private final String name;

    public LivenessCheckEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
