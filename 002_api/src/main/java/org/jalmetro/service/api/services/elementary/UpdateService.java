/*
 * Narrows the generic update contract to UUID-identified DTOs; update returns a DTO of the same
 * type.
 */
package org.jalmetro.service.api.services.elementary;

import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.services.GenericUpdateService;

public interface UpdateService<T extends Identifiable>
        extends
        GenericUpdateService<T, UUID> {

    @Override
    T update(T input);
}
