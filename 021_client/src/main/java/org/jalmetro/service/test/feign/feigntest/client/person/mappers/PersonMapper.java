/*
 * Declares the person DTO-entity mapper as a MapStruct interface whose implementation is a Spring
 * bean that other components inject.
 */
package org.jalmetro.service.test.feign.feigntest.client.person.mappers;

import org.jalmetro.service.mappers.mapstruct.ApiDtoEntityMapper;
import org.jalmetro.service.test.api.PersonDTO;
import org.jalmetro.service.test.feign.feigntest.client.person.entities.PersonEntity;
import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface PersonMapper extends ApiDtoEntityMapper<PersonDTO, PersonEntity> {}
