/*
 * Narrows GenericSenderService to payloads identified by a UUID and to messages built on
 * IdentifiableMessage.
 */
package org.jalmetro.service.queue.api.server.services;

import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.queue.api.messages.IdentifiableMessage;

public interface SenderService<I extends Identifiable, M extends IdentifiableMessage<I>>
        extends GenericSenderService<I, M, UUID> {
}
