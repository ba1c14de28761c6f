/*
 * Lambda-friendly callback receiving a list of updated entities together with one metadata object
 * whose type the extending interface fixes.
 */
package org.jalmetro.service.event.listeners.generic;

import java.io.Serializable;
import java.util.List;

import org.jalmetro.service.identifiable.GenericIdentifiable;

@FunctionalInterface
public interface GenericOnBatchUpdateListener<
        T extends GenericIdentifiable<ID>,
        ID extends Serializable,
        EVENT_METADATA
        > {

    void onUpdate(List<T> entities, EVENT_METADATA eventMetaData);
}
