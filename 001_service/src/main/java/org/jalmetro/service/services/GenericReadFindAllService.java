/*
 * Declares paged reading through Spring Data, where the caller's Pageable chooses page number,
 * size and sort.
 */
package org.jalmetro.service.services;

import java.io.Serializable;

import org.jalmetro.service.identifiable.GenericIdentifiable;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface GenericReadFindAllService<T extends GenericIdentifiable<ID>, ID extends Serializable> {

    /**
     * The returned Page holds only the requested slice plus paging totals, not every entity.
     */
    Page<T> findAll(final Pageable pageable);
}
