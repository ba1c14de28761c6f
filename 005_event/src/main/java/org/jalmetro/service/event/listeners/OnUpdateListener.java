/*
 * Narrows the single-entity update callback so its metadata argument is an EventMetaData;
 * implementations supply onUpdate(T, EventMetaData) and nothing else.
 */
package org.jalmetro.service.event.listeners;

import java.io.Serializable;

import org.jalmetro.service.event.listeners.generic.GenericOnUpdateListener;
import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.identifiable.GenericIdentifiable;

public interface OnUpdateListener<
                T extends GenericIdentifiable<ID>,
                ID extends Serializable
            > extends GenericOnUpdateListener<T, ID, EventMetaData> {

}
