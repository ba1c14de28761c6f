/*
 * Unlike the other service contracts, T must be GenericApiIdentifiable, so streamed entities also
 * expose creation and last modified dates.
 */
package org.jalmetro.service.services;

import java.io.Serializable;
import java.util.stream.Stream;

import org.jalmetro.service.identifiable.GenericApiIdentifiable;

public interface GenericStreamingReadFindAllService<T extends GenericApiIdentifiable<ID>, ID extends Serializable> {

    Stream<T> streamAll();
}
