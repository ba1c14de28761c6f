/*
 * Implements create by sending the entity with the supplier's current token to the repository and
 * returning whatever the repository gives back.
 */
package org.jalmetro.service.client.rest.services.elementary;

import org.jalmetro.service.api.dtos.Identifiable;

public interface CreateService<T extends Identifiable> extends BaseAPIService<T>, org.jalmetro.service.api.services.elementary.CreateService<T> {

    @Override
    default T create(T entity) {
        return getRepository().create(getSecurityTokenSupplier().get(), entity);
    }

}
