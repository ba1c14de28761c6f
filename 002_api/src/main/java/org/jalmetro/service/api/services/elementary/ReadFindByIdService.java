/*
 * Narrows generic lookup to UUID keys; findById returns an Optional, so a missing element shows as
 * empty.
 */
package org.jalmetro.service.api.services.elementary;

import java.util.Optional;
import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.services.GenericReadFindByIdService;

public interface ReadFindByIdService<T extends Identifiable>
        extends
        GenericReadFindByIdService<T, UUID> {

    @Override
    Optional<T> findById(UUID id);

}
