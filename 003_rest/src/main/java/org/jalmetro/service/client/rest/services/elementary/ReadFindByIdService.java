/*
 * Implements findById by passing the id and the supplier's current token to the repository and
 * returning the repository's Optional unchanged.
 */
package org.jalmetro.service.client.rest.services.elementary;

import java.util.Optional;
import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;

public interface ReadFindByIdService<T extends Identifiable> extends BaseAPIService<T>, org.jalmetro.service.api.services.elementary.ReadFindByIdService<T> {


    @Override
    default Optional<T> findById(UUID id) {
        return getRepository().findById(getSecurityTokenSupplier().get(), id);
    }

}
