/*
 * JPA entity that adds first and last name columns to the fields it inherits from
 * AbstractApiBaseEntity, with Lombok accessors.
 */
package org.jalmetro.service.test.feign.feigntest.client.person.entities;

import jakarta.persistence.Entity;

import lombok.Getter;
import lombok.Setter;
import org.jalmetro.service.jpa.entities.AbstractApiBaseEntity;

@Entity
@Getter
@Setter
public class PersonEntity extends AbstractApiBaseEntity {

    private String firstName;
    private String lastName;
}
