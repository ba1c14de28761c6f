/*
 * Contract for sending a message that carries an identifiable payload, with one method for each
 * kind of change: create, update and delete.
 */
package org.jalmetro.service.queue.api.server.services;

import java.io.Serializable;

import org.jalmetro.service.identifiable.GenericIdentifiable;
import org.jalmetro.service.queue.api.messages.GenericIdentifiableMessage;

public interface GenericSenderService<I extends GenericIdentifiable<ID>,
        M extends GenericIdentifiableMessage<I, ID>,
        ID extends Serializable> {

    void sendCreate(M message);

    void sendUpdate(M message);

    void sendDelete(M message);
}
