/*
 * Callback for one updated entity paired with metadata of an open type; its single abstract method
 * makes it usable as a lambda.
 */
package org.jalmetro.service.event.listeners.generic;

import java.io.Serializable;

import org.jalmetro.service.identifiable.GenericIdentifiable;

@FunctionalInterface
public interface GenericOnUpdateListener<
                T extends GenericIdentifiable<ID>,
                ID extends Serializable,
                EVENT_METADATA
            > {

    void onUpdate(T entity, EVENT_METADATA eventMetaData);
}
