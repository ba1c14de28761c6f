/*
 * Queue message wrapping a SomeDTO payload; the constructor only forwards payload and chain id to
 * IdentifiableMessage.
 */
package org.jalmetro.service.test.api;

import java.util.UUID;

import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;

@NoArgsConstructor
@ToString(callSuper = true)
public class SomeMessage extends IdentifiableMessage<SomeDTO> {

    /**
     * The builder's setters are payload() and chainId().
     */
    @Builder
    public SomeMessage(SomeDTO payload, UUID chainId) {
        super(payload, chainId);
    }
}
