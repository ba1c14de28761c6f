/*
 * The widest service contract here: the five operations of CRUDService plus findByIds and
 * deleteByIds over UUID lists. It repeats CRUDService's parents instead of extending it, so a
 * FullService is accepted wherever any of its seven elementary services is expected, but not as a
 * CRUDService.
 */
package org.jalmetro.service.api.services;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.api.services.elementary.CreateService;
import org.jalmetro.service.api.services.elementary.DeleteByIdService;
import org.jalmetro.service.api.services.elementary.DeleteByIdsService;
import org.jalmetro.service.api.services.elementary.ReadFindAllService;
import org.jalmetro.service.api.services.elementary.ReadFindByIdService;
import org.jalmetro.service.api.services.elementary.ReadFindByIdsService;
import org.jalmetro.service.api.services.elementary.UpdateService;

public interface FullService<T extends Identifiable> extends
    CreateService<T>,
    ReadFindByIdService<T>,
    ReadFindByIdsService<T>,
    ReadFindAllService<T>,
    UpdateService<T>,
    DeleteByIdService<T>,
    DeleteByIdsService<T> {
}
