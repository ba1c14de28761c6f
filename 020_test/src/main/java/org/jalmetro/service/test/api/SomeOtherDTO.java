/*
 * Identifiable data holder like SomeDTO, with fields s1, id, ld and ldt; Lombok supplies
 * accessors, value equality, toString, builder and constructors.
 */
package org.jalmetro.service.test.api;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.jalmetro.service.api.dtos.Identifiable;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SomeOtherDTO implements Identifiable {

    /**
     * Fixed version id for Java serialization of this class.
     */
    private static final long serialVersionUID = 1L;
    @Getter
    @Setter
    String s1;
    @Getter
    @Setter
    UUID id;
    @Getter
    @Setter
    LocalDate ld;
    @Getter
    @Setter
    LocalDateTime ldt;

}
