package org.jalmetro.service.queue.api.server.services;

/**
 * Callers cannot tell an over-full queue from a size that failed to read.
 */
public interface QueueStatsProcessor {

    /**
     * @return true when a monitored queue holds more messages than its maximum, or its size can't be read
     */
    boolean checkQueuesAboveMaximumOrError();
}
