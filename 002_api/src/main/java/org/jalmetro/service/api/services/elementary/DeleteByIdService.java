/*
 * Narrows generic delete-by-id to UUID keys; deleteById returns nothing about the removed element.
 */
package org.jalmetro.service.api.services.elementary;

import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.services.GenericDeleteByIdService;

public interface DeleteByIdService<T extends Identifiable>
        extends
        GenericDeleteByIdService<T, UUID> {

    @Override
    void deleteById(UUID id);

}
