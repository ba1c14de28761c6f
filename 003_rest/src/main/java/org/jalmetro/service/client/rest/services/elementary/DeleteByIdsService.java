/*
 * Implements deleteByIds by handing the whole id list and one freshly fetched token to the
 * repository in a single call.
 */
package org.jalmetro.service.client.rest.services.elementary;

import java.util.List;
import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;

public interface DeleteByIdsService<T extends Identifiable> extends BaseAPIService<T>, org.jalmetro.service.api.services.elementary.DeleteByIdsService<T> {


    default void deleteByIds(List<UUID> ids) { getRepository().deleteByIds(getSecurityTokenSupplier().get(), ids); };

}
