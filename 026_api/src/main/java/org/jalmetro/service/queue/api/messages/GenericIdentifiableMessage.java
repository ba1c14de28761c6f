package org.jalmetro.service.queue.api.messages;

import java.io.Serializable;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.jalmetro.service.identifiable.GenericIdentifiable;

/**
 * Message carrying a payload and the id of the chain of messages it belongs to
 * @param <I> type of the payload
 * @param <ID> type of the payload's id
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GenericIdentifiableMessage<I extends GenericIdentifiable<ID>, ID extends Serializable> implements Serializable {

    private I payload;
    /**
     * Every message sent for one change gets the same chain id, so a receiver can tie them
     * together.
     */
    private UUID messageChainId;
}
