/*
 * Narrows the single-entity create callback to EventMetaData metadata; because it declares no
 * extra abstract method, a lambda can implement it.
 */
package org.jalmetro.service.event.listeners;

import java.io.Serializable;

import org.jalmetro.service.event.listeners.generic.GenericOnCreateListener;
import org.jalmetro.service.event.metadata.EventMetaData;
import org.jalmetro.service.identifiable.GenericIdentifiable;

public interface OnCreateListener<
                T extends GenericIdentifiable<ID>,
                ID extends Serializable
            > extends GenericOnCreateListener<T, ID, EventMetaData> {

}
