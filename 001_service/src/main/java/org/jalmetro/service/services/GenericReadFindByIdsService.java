/*
 * Declares batch lookup that takes a list of ids and returns a list of entities of type T.
 */
package org.jalmetro.service.services;

import java.io.Serializable;
import java.util.List;

import org.jalmetro.service.identifiable.GenericIdentifiable;

public interface GenericReadFindByIdsService<T extends GenericIdentifiable<ID>, ID extends Serializable> {

    List<T> findByIds(final List<ID> ids);
}
