package org.jalmetro.service.identifiable;

import java.time.LocalDateTime;

/**
 * Interface for entities that can be used in API properly. Has method to get id, last modified date, creation date
 * @param <T> type of id
 */
public interface GenericApiIdentifiable<T> extends GenericIdentifiable<T> {
    /**
     * Adds creation and modification dates to the id contract; streaming reads require this type.
     */
    LocalDateTime getLastModifiedDate();

    LocalDateTime getCreationDate();
}
