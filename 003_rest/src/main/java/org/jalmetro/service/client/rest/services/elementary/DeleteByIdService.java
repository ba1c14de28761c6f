/*
 * Implements deleteById by fetching a token from the supplier on each call and passing it, with
 * the id, to the repository.
 */
package org.jalmetro.service.client.rest.services.elementary;

import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;

public interface DeleteByIdService<T extends Identifiable> extends BaseAPIService<T>, org.jalmetro.service.api.services.elementary.DeleteByIdService<T> {

    @Override
    default void deleteById(UUID id) {
        getRepository().deleteById(getSecurityTokenSupplier().get(), id);
    }

}
