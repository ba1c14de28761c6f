/*
 * Handles create notifications through the OnQueueCreateListener contract, receiving SomeDTO data
 * plus event metadata and only writing them to the trace log. Being a Spring service, it is
 * registered as a bean automatically.
 */
package org.jalmetro.service.test.queue.client.services;

import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.queue.api.client.listener.OnQueueCreateListener;
import org.jalmetro.service.test.api.SomeDTO;
import org.jalmetro.service.test.api.SomeMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class OnSomeMessageCreateListenerService implements OnQueueCreateListener<SomeDTO, SomeMessage> {
    private static final Logger log = LoggerFactory.getLogger(OnSomeMessageCreateListenerService.class);
    @Override
    public void onCreate(SomeDTO someDTO, EventMetaData eventMetaData) {
        // SLF4J formats the placeholders only when trace is enabled for this class, so otherwise
        // nothing is rendered or written.
        log.trace("OnQueueCreateListener: {}, data: {}", eventMetaData, someDTO);
    }
}
