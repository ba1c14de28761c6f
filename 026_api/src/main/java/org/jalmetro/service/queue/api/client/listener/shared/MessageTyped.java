package org.jalmetro.service.queue.api.client.listener.shared;

import org.jalmetro.service.queue.api.messages.IdentifiableMessage;
import org.springframework.core.ResolvableType;
import org.springframework.util.ClassUtils;

/**
 * Listener of one message class, read from the listener's type argument
 * @param <M> type of the message
 */
public interface MessageTyped<M extends IdentifiableMessage<?>> {

    @SuppressWarnings("unchecked")
    default Class<M> getMessageType() {
        // getUserClass unwraps CGLIB subclasses, so the type argument is read from the real class;
        // yields null if M stays unresolved.
        return (Class<M>) ResolvableType.forClass(ClassUtils.getUserClass(getClass()))
                .as(MessageTyped.class).resolveGeneric(0);
    }
}
