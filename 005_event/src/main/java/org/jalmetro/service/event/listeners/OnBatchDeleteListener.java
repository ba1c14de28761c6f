/*
 * Fixes the metadata type of the generic batch-delete callback to EventMetaData; it adds no
 * method, so a lambda can still implement it.
 */
package org.jalmetro.service.event.listeners;

import java.io.Serializable;

import org.jalmetro.service.event.listeners.generic.GenericOnBatchDeleteListener;
import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.identifiable.GenericIdentifiable;

public interface OnBatchDeleteListener<
        T extends GenericIdentifiable<ID>,
        ID extends Serializable
        > extends GenericOnBatchDeleteListener<T, ID, EventMetaData> {

}
