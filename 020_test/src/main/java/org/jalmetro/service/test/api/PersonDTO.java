/*
 * Carries a person's id, names and audit timestamps in the REST and messaging tests. Lombok adds
 * accessors, a builder and both constructors. The package-private fields are reached through the
 * generated getters and setters.
 */
package org.jalmetro.service.test.api;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.jalmetro.service.api.dtos.AuditedIdentifiable;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PersonDTO implements AuditedIdentifiable {

    private static final long serialVersionUID = 1L;

    UUID id;
    String firstName;
    String lastName;
    LocalDateTime creationDate;
    LocalDateTime lastModifiedDate;
}
