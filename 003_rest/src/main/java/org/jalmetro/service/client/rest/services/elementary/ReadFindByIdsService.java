/*
 * Implements findByIds by sending the id list with the supplier's current token to the repository
 * and returning the list it gives back unchanged.
 */
package org.jalmetro.service.client.rest.services.elementary;

import java.util.List;
import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;

public interface ReadFindByIdsService<T extends Identifiable> extends BaseAPIService<T>, org.jalmetro.service.api.services.elementary.ReadFindByIdsService<T> {


    default List<T> findByIds(List<UUID> ids) {
        return getRepository().findByIds(getSecurityTokenSupplier().get(), ids);
    }

}
