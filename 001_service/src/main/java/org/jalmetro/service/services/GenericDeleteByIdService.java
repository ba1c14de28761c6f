/*
 * Declares a deleteById contract that takes a single id and returns nothing; T is not used by the
 * method and only ties the entity to its id type.
 */
package org.jalmetro.service.services;

import java.io.Serializable;

import org.jalmetro.service.identifiable.GenericIdentifiable;

public interface GenericDeleteByIdService<T extends GenericIdentifiable<ID>, ID extends Serializable> {
    void deleteById(ID id);
}
