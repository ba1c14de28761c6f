/*
 * Gives every API entity a database-generated id, a unique apiId and creation and modification
 * timestamps, all set by JPA lifecycle callbacks rather than by callers.
 */
package org.jalmetro.service.jpa.entities;

import jakarta.persistence.Column;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * Base of the API entities: the apiId (a new one unless set) and the dates are filled in when stored or changed
 */
@MappedSuperclass
@Getter
@Setter
public abstract class AbstractApiBaseEntity implements ApiEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The database rejects a second row with the same apiId, and updates never write this column,
     * so changing it on a stored entity leaves the row as it was.
     */
    @Column(unique = true, nullable = false, updatable = false)
    private UUID apiId;

    @Column(updatable = false)
    private LocalDateTime creationDate;

    private LocalDateTime lastModifiedDate;

    @PrePersist
    protected void onPrePersist() {
        if (apiId == null) {
            apiId = UUID.randomUUID();
        }
        // creationDate is overwritten on every insert even if it was set earlier, and
        // lastModifiedDate starts equal to it.
        creationDate = LocalDateTime.now();
        lastModifiedDate = creationDate;
    }

    @PreUpdate
    protected void onPreUpdate() {
        // Runs only when the provider finds the entity changed at flush.
        lastModifiedDate = LocalDateTime.now();
    }
}
