/*
 * Pins DTO identifiers to UUID; the CRUD-style service interfaces bound T by it.
 */
package org.jalmetro.service.api.dtos;

import java.util.UUID;

import org.jalmetro.service.identifiable.GenericIdentifiable;

public interface Identifiable extends GenericIdentifiable<UUID> {
}
