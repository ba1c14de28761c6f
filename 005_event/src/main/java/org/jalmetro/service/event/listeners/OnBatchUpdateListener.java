/*
 * Binds the generic batch-update callback to EventMetaData, so implementers supply onUpdate(List,
 * EventMetaData); with no added method it remains a lambda target.
 */
package org.jalmetro.service.event.listeners;

import java.io.Serializable;

import org.jalmetro.service.event.listeners.generic.GenericOnBatchUpdateListener;
import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.identifiable.GenericIdentifiable;

public interface OnBatchUpdateListener<
        T extends GenericIdentifiable<ID>,
        ID extends Serializable
        > extends GenericOnBatchUpdateListener<T, ID, EventMetaData> {

}
