/*
 * Declares lookup of one entity by its id, returning an Optional so that a missing match comes
 * back as an empty value.
 */
package org.jalmetro.service.services;

import java.io.Serializable;
import java.util.Optional;

import org.jalmetro.service.identifiable.GenericIdentifiable;

public interface GenericReadFindByIdService<T extends GenericIdentifiable<ID>, ID extends Serializable> {

    Optional<T> findById(final ID id);

}
