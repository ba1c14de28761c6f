package org.jalmetro.service.identifiable;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

/**
 * Interface for entities that have id, can be used in repositories, services, etc. Has methods to get and set id.
 * @param <T> type of id
 */
public interface GenericIdentifiable<T> extends Serializable {
    T getId();

    void setId(@NotNull final T id);
}
