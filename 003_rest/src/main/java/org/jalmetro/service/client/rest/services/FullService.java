package org.jalmetro.service.client.rest.services;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.client.rest.services.elementary.CreateService;
import org.jalmetro.service.client.rest.services.elementary.DeleteByIdService;
import org.jalmetro.service.client.rest.services.elementary.DeleteByIdsService;
import org.jalmetro.service.client.rest.services.elementary.ReadFindAllService;
import org.jalmetro.service.client.rest.services.elementary.ReadFindByIdService;
import org.jalmetro.service.client.rest.services.elementary.ReadFindByIdsService;
import org.jalmetro.service.client.rest.services.elementary.UpdateService;

/**
 * Service definition
 * representing the Entities services<br>
 * including all basic, create/read/update/delete (CRUD) and find all
 * 
 */
public interface FullService<T extends Identifiable>
        extends
        CreateService<T>,
        ReadFindByIdService<T>,
        ReadFindByIdsService<T>,
        ReadFindAllService<T>,
        UpdateService<T>,
        DeleteByIdService<T>,
        DeleteByIdsService<T> {
}
