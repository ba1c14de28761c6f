/*
 * Narrows generic batch delete to UUID lists; deleteByIds takes all ids in one call and returns
 * nothing.
 */
package org.jalmetro.service.api.services.elementary;

import java.util.List;
import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.services.GenericDeleteByIdsService;

public interface DeleteByIdsService<T extends Identifiable>
        extends
        GenericDeleteByIdsService<T, UUID> {

    void deleteByIds(List<UUID> ids);

}
