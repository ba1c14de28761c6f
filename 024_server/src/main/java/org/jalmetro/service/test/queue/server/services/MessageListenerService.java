/*
 * Binds the generic relay to SomeDTO and SomeMessage as a Spring service; the constructor receives
 * whichever SenderService bean matches those type arguments and passes it up.
 */
package org.jalmetro.service.test.queue.server.services;

import org.jalmetro.service.queue.api.server.services.SenderService;
import org.jalmetro.service.test.api.SomeDTO;
import org.jalmetro.service.test.api.SomeMessage;
import org.springframework.stereotype.Service;

@Service
public class MessageListenerService extends AbstractMessageListenerService<SomeDTO, SomeMessage> {
    public MessageListenerService(SenderService<SomeDTO, SomeMessage> messageSender) {
        super(messageSender);
    }
}
