/*
 * Callback for one created entity, whose ID must be Serializable, with metadata of a type the
 * extending interface fixes.
 */
package org.jalmetro.service.event.listeners.generic;

import java.io.Serializable;

import org.jalmetro.service.identifiable.GenericIdentifiable;

@FunctionalInterface
public interface GenericOnCreateListener<
                T extends GenericIdentifiable<ID>,
                ID extends Serializable,
                EVENT_METADATA
            > {

    /**
     * This overloads the batch onCreate rather than clashing with it, because T and List<T> erase
     * to different types.
     */
    void onCreate(T entity, EVENT_METADATA eventMetaData);
}
