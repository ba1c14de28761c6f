/*
 * Queue message wrapping a PersonDTO payload, with the chain id handed to IdentifiableMessage.
 */
package org.jalmetro.service.test.api;

import java.util.UUID;

import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;

@NoArgsConstructor
@ToString(callSuper = true)
public class PersonMessage extends IdentifiableMessage<PersonDTO> {

    /**
     * The generated builder exposes payload() and messageChainId(), named after these parameters.
     */
    @Builder
    public PersonMessage(final PersonDTO payload, final UUID messageChainId) {
        super(payload, messageChainId);
    }
}
