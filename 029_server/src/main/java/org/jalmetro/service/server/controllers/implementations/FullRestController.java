/*
 * Serves the REST operations by mapping between DTOs and entities around a FullApiService. An
 * incoming DTO is mapped onto an entity: a new instance of the controller's entity class for
 * create, or the stored entity for update. The service saves that entity, and every result is
 * mapped back to a DTO. Lookups and deletes take the DTO id, which the service matches against
 * apiId. A concrete subclass must bind the entity type argument to a class that has a no-argument
 * constructor.
 */
package org.jalmetro.service.server.controllers.implementations;

import java.util.List;
import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.jpa.services.FullApiService;
import org.jalmetro.service.mappers.DtoEntityMapper;
import org.jalmetro.service.server.controllers.FullController;
import org.springframework.beans.BeanUtils;
import org.springframework.core.ResolvableType;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.ClassUtils;
import org.springframework.web.server.ResponseStatusException;

/**
 * {@link FullController} over a mapper and a service; a new entity is of the class given as type argument
 *
 * @param <DTO> Class to which entities are converted and returned
 * @param <T>   Type of the entity of which the data will be stored and retrieved
 */
public abstract class FullRestController<DTO extends Identifiable, T extends ApiEntity> implements FullController<DTO, T> {

    private final DtoEntityMapper<DTO, T> mapper;
    private final FullApiService<T> service;

    public FullRestController(DtoEntityMapper<DTO, T> mapper, FullApiService<T> service) {
        this.mapper = mapper;
        this.service = service;
    }

    @Override
    public DtoEntityMapper<DTO, T> getMapper() {
        return mapper;
    }

    @Override
    public FullApiService<T> getService() {
        return service;
    }

    @Override
    public DTO create(DTO dto) {
        // create never looks up an existing entity: the DTO is mapped onto a freshly built entity,
        // which is saved (firing the create listeners) and mapped back.
        return mapper.mapToDTO(service.create(mapper.mapToEntity(dto, newEntity())));
    }

    @Override
    public ResponseEntity<DTO> findById(UUID id) {
        // A found entity gives 200 with its DTO; an unknown id gives 204 with no body, not 404.
        return service.findByApiId(id).map(mapper::mapToDTO).map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.noContent().build());
    }

    @Override
    public List<DTO> findByIds(List<UUID> ids) {
        // The list follows whatever order the IN query returns, not necessarily the order of ids,
        // and unknown ids are simply absent.
        return service.findByApiIds(ids).stream().map(mapper::mapToDTO).toList();
    }

    @Override
    public Page<DTO> findAll(Pageable pageable) {
        return service.findAll(pageable).map(mapper::mapToDTO);
    }

    @Override
    public DTO update(DTO dto) {
        // update answers an unknown id with 404 instead of creating an entity, and maps onto the
        // loaded entity so that the save acts on that stored row.
        T entity = service.findByApiId(dto.getId())
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, "No entity with id " + dto.getId()));
        return mapper.mapToDTO(service.update(mapper.mapToEntity(dto, entity)));
    }

    @Override
    public void deleteById(UUID id) {
        // Deleting an unknown id does nothing and still answers without an error.
        service.deleteByApiId(id);
    }

    @Override
    public void deleteByIds(List<UUID> ids) {
        service.deleteByApiIds(ids);
    }

    @SuppressWarnings("unchecked")
    private T newEntity() {
        // Resolves the class bound to FullRestController's second type parameter on the concrete
        // controller; getUserClass first strips any CGLIB proxy subclass. For a controller
        // extending FullRestController<FooDTO, FooEntity>, this builds a FooEntity through its
        // no-argument constructor. If the type argument is left unbound it resolves to null, and
        // instantiation fails.
        return BeanUtils.instantiateClass((Class<T>) ResolvableType.forClass(ClassUtils.getUserClass(getClass()))
                .as(FullRestController.class).resolveGeneric(1));
    }
}
