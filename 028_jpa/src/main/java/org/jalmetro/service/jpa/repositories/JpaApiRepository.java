/*
 * Declares derived queries that Spring Data JPA builds from the method names, to look entities up
 * by apiId and to list them by their timestamps.
 */
package org.jalmetro.service.jpa.repositories;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import org.jalmetro.service.jpa.entities.ApiEntity;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Repository of API entities, found and deleted by their apiId; the streams must be read inside a transaction
 */
@NoRepositoryBean
public interface JpaApiRepository<T extends ApiEntity> extends JpaRepository<T, Long> {

    Optional<T> findByApiId(UUID apiId);

    List<T> findAllByApiIdIn(Collection<UUID> apiIds);

    /**
     * As a derived delete, Spring Data loads the matching entities, removes each and returns them,
     * so the list is empty when nothing matched.
     */
    List<T> deleteByApiId(UUID apiId);

    Stream<T> streamAllByOrderByCreationDate();

    /**
     * After is strict, so a row modified exactly at date is left out; Between includes both ends.
     */
    Stream<T> streamAllByLastModifiedDateAfterOrderByCreationDate(LocalDateTime date);

    Stream<T> streamAllByLastModifiedDateBetweenOrderByCreationDate(LocalDateTime start, LocalDateTime end);
}
