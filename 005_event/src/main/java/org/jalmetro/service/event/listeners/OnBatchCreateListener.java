/*
 * Specialises the generic batch-create callback with EventMetaData as the metadata type, so a
 * listener receives the created entities plus one EventMetaData.
 */
package org.jalmetro.service.event.listeners;

import java.io.Serializable;

import org.jalmetro.service.event.listeners.generic.GenericOnBatchCreateListener;
import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.identifiable.GenericIdentifiable;

public interface OnBatchCreateListener<
                T extends GenericIdentifiable<ID>,
                ID extends Serializable
            > extends GenericOnBatchCreateListener<T, ID, EventMetaData> {

}
