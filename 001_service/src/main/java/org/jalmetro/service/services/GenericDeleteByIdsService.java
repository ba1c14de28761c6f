/*
 * Bulk form of delete by id: one call receives a list of ids and returns nothing, while T only
 * fixes which id type the list holds.
 */
package org.jalmetro.service.services;

import java.io.Serializable;
import java.util.List;

import org.jalmetro.service.identifiable.GenericIdentifiable;

public interface GenericDeleteByIdsService<T extends GenericIdentifiable<ID>, ID extends Serializable>  {
    void deleteByIds(final List<ID> ids);
}
