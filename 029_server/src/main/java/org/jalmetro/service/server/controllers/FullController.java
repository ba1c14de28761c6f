package org.jalmetro.service.server.controllers;

import java.util.List;
import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.jpa.entities.ApiEntity;
import org.jalmetro.service.jpa.services.FullApiService;
import org.jalmetro.service.mappers.DtoEntityMapper;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The REST operations at the paths and with the parameters of the client's DefaultAPIRepository;
 * a DTO's id is its entity's apiId
 */
public interface FullController<DTO extends Identifiable, T extends ApiEntity> {

    DtoEntityMapper<DTO, T> getMapper();

    FullApiService<T> getService();

    @PostMapping
    DTO create(@RequestBody DTO dto);

    /**
     * @return the DTO, or 204 No Content when there is none (an empty Optional to the Feign client)
     */
    @GetMapping("/{id}")
    ResponseEntity<DTO> findById(@PathVariable("id") UUID id);

    /**
     * A literal path outranks /{id}, so /ids is never read as an id. The ids arrive as repeated id
     * parameters, e.g. ?id=…&id=….
     */
    @GetMapping("/ids")
    List<DTO> findByIds(@RequestParam("id") List<UUID> ids);

    @GetMapping
    Page<DTO> findAll(Pageable pageable);

    /**
     * The DTO's own id picks the entity to change, since there is no id in the path.
     */
    @PutMapping
    DTO update(@RequestBody DTO dto);

    @DeleteMapping("/{id}")
    void deleteById(@PathVariable("id") UUID id);

    @DeleteMapping("/ids")
    void deleteByIds(@RequestParam("id") List<UUID> ids);
}
