/*
 * Narrows generic listing to UUID-identified DTOs using Spring Data paging: the Pageable picks
 * page number, size and sort, and a Page returns.
 */
package org.jalmetro.service.api.services.elementary;

import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.services.GenericReadFindAllService;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ReadFindAllService<T extends Identifiable>
        extends
        GenericReadFindAllService<T, UUID> {

    Page<T> findAll(Pageable pageable);

}
