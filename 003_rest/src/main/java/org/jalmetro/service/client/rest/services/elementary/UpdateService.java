/*
 * Implements update by sending the change with the supplier's current token to the repository and
 * returning the repository's result.
 */
package org.jalmetro.service.client.rest.services.elementary;

import org.jalmetro.service.api.dtos.Identifiable;

public interface UpdateService<T extends Identifiable> extends BaseAPIService<T>, org.jalmetro.service.api.services.elementary.UpdateService<T> {

    @Override
    default T update(T change) {
        return getRepository().update(getSecurityTokenSupplier().get(), change);
    }

}
