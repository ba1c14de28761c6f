/*
 * Holds one repository, set once in the constructor, and exposes it through getRepository for the
 * default methods inherited through FullService to call.
 */
package org.jalmetro.service.client.rest.services.implementation;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.client.rest.repositories.DefaultAPIRepository;
import org.jalmetro.service.client.rest.services.FullService;

public class AbstractFullService<T extends Identifiable> implements FullService<T> {

    /**
     * Final, so the repository cannot be swapped after construction; a null passed in is stored as
     * is.
     */
    private final DefaultAPIRepository<T> repository;

    public AbstractFullService(DefaultAPIRepository<T> repository) {
        this.repository = repository;
    }

    @Override
    public DefaultAPIRepository<T> getRepository() {
        return repository;
    }

}
