/*
 * Narrows the single-entity delete callback so its metadata argument is an EventMetaData;
 * implementations supply onDelete(T, EventMetaData) and nothing else.
 */
package org.jalmetro.service.event.listeners;

import java.io.Serializable;

import org.jalmetro.service.event.listeners.generic.GenericOnDeleteListener;
import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.identifiable.GenericIdentifiable;

public interface OnDeleteListener<
                T extends GenericIdentifiable<ID>,
                ID extends Serializable
            > extends GenericOnDeleteListener<T, ID, EventMetaData> {

}
