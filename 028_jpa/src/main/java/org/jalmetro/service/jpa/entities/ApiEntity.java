package org.jalmetro.service.jpa.entities;

import java.util.UUID;

import org.jalmetro.service.identifiable.GenericApiIdentifiable;

/**
 * Entity with a database id and the UUID that identifies it in the API (its DTO's id)
 */
public interface ApiEntity extends GenericApiIdentifiable<Long> {

    /**
     * This is the id that clients see, not the Long database id.
     */
    UUID getApiId();

    void setApiId(UUID apiId);
}
