/*
 * Handles update notifications through the OnQueueUpdateListener contract, receiving SomeDTO data
 * plus event metadata and only writing them to the trace log. Being a Spring service, it is
 * registered as a bean automatically.
 */
package org.jalmetro.service.test.queue.client.services;

import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.queue.api.client.listener.OnQueueUpdateListener;
import org.jalmetro.service.test.api.SomeDTO;
import org.jalmetro.service.test.api.SomeMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class OnSomeMessageUpdateListenerService  implements OnQueueUpdateListener<SomeDTO, SomeMessage> {
    private static final Logger log = LoggerFactory.getLogger(OnSomeMessageUpdateListenerService.class);
    @Override
    public void onUpdate(SomeDTO someDTO, EventMetaData eventMetaData) {
        // SLF4J formats the placeholders only when trace is enabled for this class, so otherwise
        // nothing is rendered or written.
        log.trace("OnQueueUpdateListener: {}, data: {}", eventMetaData, someDTO);
    }
}
