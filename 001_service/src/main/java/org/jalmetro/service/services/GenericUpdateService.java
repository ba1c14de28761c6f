/*
 * Declares one update operation that takes an entity of type T and returns a T.
 */
package org.jalmetro.service.services;

import java.io.Serializable;

import org.jalmetro.service.identifiable.GenericIdentifiable;

public interface GenericUpdateService<T extends GenericIdentifiable<ID>, ID extends Serializable> {
    T update(final T entity);
}
