/*
 * Declares one create operation that takes an entity of type T and returns a T, with T's id type
 * bound to Serializable.
 */
package org.jalmetro.service.services;

import java.io.Serializable;

import org.jalmetro.service.identifiable.GenericIdentifiable;

public interface GenericCreateService<T extends GenericIdentifiable<ID>, ID extends Serializable> {
    T create(final T entity);
}
