/*
 * Narrows the generic message to payloads identified by a UUID; its toString also prints the
 * parent's payload and chain id.
 */
package org.jalmetro.service.queue.api.messages;

import java.util.UUID;

import lombok.NoArgsConstructor;
import lombok.ToString;
import org.jalmetro.service.api.dtos.Identifiable;

@NoArgsConstructor
@ToString(callSuper = true)
public class IdentifiableMessage<I extends Identifiable> extends GenericIdentifiableMessage<I, UUID> {

    public IdentifiableMessage(I payload, UUID messageChainId) {
        super(payload, messageChainId);
    }
}
