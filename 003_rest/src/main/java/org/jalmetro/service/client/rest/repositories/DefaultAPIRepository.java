/*
 * Declares the generic CRUD endpoints of a REST resource as a Feign client contract written with
 * Spring MVC annotations, which the SpringMvcContract bean interprets. Paths are relative to the
 * client's base URL. Every method takes an optional Authorization header value as its first
 * argument.
 */
package org.jalmetro.service.client.rest.repositories;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.jalmetro.service.api.dtos.Identifiable;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Rest api based repository definition
 * 
 */
public interface DefaultAPIRepository<T extends Identifiable> {

	public static final String HEADER_AUTHORIZATION = "Authorization";

	/**
	 * The unannotated entity argument is sent as the request body, and the created entity is
	 * decoded from the response.
	 */
	@PostMapping
	@ResponseBody
	T create(@RequestHeader(name = HEADER_AUTHORIZATION, required = false) String token,
			 T entity);

	@GetMapping(value = "/{id}")
	Optional<T> findById(@RequestHeader(name = HEADER_AUTHORIZATION, required = false) String token,
						 @PathVariable("id") UUID id);

	/**
	 * Each UUID becomes a repeated id query parameter; for ids a and b the request is GET
	 * /ids?id=a&id=b.
	 */
	@GetMapping(value = "/ids")
	List<T> findByIds(@RequestHeader(name = HEADER_AUTHORIZATION, required = false) String token,
					  @RequestParam(name = "id") List<UUID> ids);

	/**
	 * Same body handling as create, sent as PUT to the base path with no id in the URL.
	 */
	@PutMapping
	@ResponseBody
	T update(@RequestHeader(name = HEADER_AUTHORIZATION, required = false) String token,
			 T entity);

	@DeleteMapping(value = "/{id}")
	void deleteById(@RequestHeader(name = HEADER_AUTHORIZATION, required = false) String token,
					@PathVariable("id") UUID entityId);

	/**
	 * Same id list encoding as findByIds, but sent as DELETE.
	 */
	@DeleteMapping(value = "/ids")
	void deleteByIds(@RequestHeader(name = HEADER_AUTHORIZATION, required = false) String token,
					 @RequestParam("id") List<UUID> entityIds);

	@GetMapping
	Page<T> findAll(@RequestHeader(name = HEADER_AUTHORIZATION, required = false) String token,
					Pageable pageable);

}
