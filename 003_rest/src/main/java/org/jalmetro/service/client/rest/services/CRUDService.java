package org.jalmetro.service.client.rest.services;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.client.rest.services.elementary.CreateService;
import org.jalmetro.service.client.rest.services.elementary.DeleteByIdService;
import org.jalmetro.service.client.rest.services.elementary.ReadFindByIdService;
import org.jalmetro.service.client.rest.services.elementary.UpdateService;

/**
 * Service definition representing the Entities services including basic create/read/update/delete (CRUD)
 * 
 */
public interface CRUDService<T extends Identifiable>
		extends 
		CreateService<T>,
		ReadFindByIdService<T>,
		UpdateService<T>,
		DeleteByIdService<T> {
		}
