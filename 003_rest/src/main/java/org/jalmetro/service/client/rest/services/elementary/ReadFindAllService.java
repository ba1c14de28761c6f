/*
 * Implements paged findAll by passing the Pageable unchanged, with the supplier's current token,
 * to the repository and returning its Page as is.
 */
package org.jalmetro.service.client.rest.services.elementary;

import org.jalmetro.service.api.dtos.Identifiable;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ReadFindAllService<T extends Identifiable> extends BaseAPIService<T>, org.jalmetro.service.api.services.elementary.ReadFindAllService<T> {


    default Page<T> findAll(Pageable pageable) {
        return getRepository().findAll(getSecurityTokenSupplier().get(), pageable);
    }

}
