/*
 * Combines FullController with the audited CSV download endpoints, so one controller interface
 * offers both sets of operations for the same DTO and entity types.
 */
package org.jalmetro.service.csv.server.controllers.elementary;

import org.jalmetro.service.api.dtos.AuditedIdentifiable;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.server.controllers.FullController;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface FullCsvDownloadController<DTO extends AuditedIdentifiable, T extends ApiEntity>
        extends FullController<DTO, T>,
        AuditedCsvDownloadController<DTO, T> {

    Logger log = LoggerFactory.getLogger(FullCsvDownloadController.class);

}
