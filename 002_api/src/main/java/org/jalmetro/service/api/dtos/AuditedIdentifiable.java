/*
 * Merges the UUID-keyed GenericApiIdentifiable contract with Identifiable into one DTO type.
 */
package org.jalmetro.service.api.dtos;

import java.util.UUID;

import org.jalmetro.service.identifiable.GenericApiIdentifiable;

public interface AuditedIdentifiable extends GenericApiIdentifiable<UUID>, Identifiable {
}
