/*
 * Narrows the generic create contract to UUID-identified DTOs; create returns a DTO of the same
 * type.
 */
package org.jalmetro.service.api.services.elementary;

import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.services.GenericCreateService;

public interface CreateService<T extends Identifiable>
        extends
        GenericCreateService<T, UUID> {

    @Override
    T create(T input);
}
