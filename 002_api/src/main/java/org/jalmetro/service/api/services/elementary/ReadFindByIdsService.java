/*
 * Narrows generic batch lookup to UUID lists; findByIds returns a List, its order and treatment of
 * unknown ids unspecified here.
 */
package org.jalmetro.service.api.services.elementary;

import java.util.List;
import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.services.GenericReadFindByIdsService;

public interface ReadFindByIdsService<T extends Identifiable>
        extends
        GenericReadFindByIdsService<T, UUID> {

    List<T> findByIds(List<UUID> ids);

}
