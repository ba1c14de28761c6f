/*
 * Loads entities for a set of keys through a caller-supplied bulk lookup and returns them in a
 * Mono as a map from key to entity. The shorter overloads fill in defaults, such as the entity's
 * own id as its key and the key set copied into a list as the lookup argument, and then hand off
 * to the general findByKeys.
 */
package org.jalmetro.service.graphql.dataloader;

import graphql.com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.api.services.elementary.ReadFindByIdsService;

import reactor.core.publisher.Mono;

@SuppressWarnings("Unchecked")
public class FindByIdsDataLoader {

	public static <T extends Identifiable> Mono<Map<UUID, T>> findByIds(Set<UUID> ids, ReadFindByIdsService<T> service) {
		return findByIds(ids, service, t -> t.getId());
	}

	public static <T extends Identifiable> Mono<Map<UUID, T>> findByIds(Set<UUID> ids, ReadFindByIdsService<T> service,
			Function<T, UUID> keyExtractor) {
		return findByKeys(ids, l -> service.findByIds(l), keyExtractor, s -> new ArrayList<>(s), Function.identity());
	}

	public static <T extends Identifiable> Mono<Map<UUID, T>> findByIds(Set<UUID> keys,
			Function<List<UUID>, Collection<T>> serviceMethod) {
		return findByKeys(keys, serviceMethod, t -> t.getId(), s -> new ArrayList<>(s), Function.identity());
	}

	public static <T extends Identifiable, R> Mono<Map<R, T>> findByKeys(Set<R> keys,
			Function<List<R>, Collection<T>> serviceMethod, Function<T, R> keyExtractor) {
		return findByKeys(keys, serviceMethod, keyExtractor, s -> new ArrayList<>(s), Function.identity());
	}

	public static <T extends Identifiable, C extends Iterable<R>, R> Mono<Map<R, T>> findByKeys(Set<R> keys,
			Function<C, Collection<T>> serviceMethod, Function<T, R> keyExtractor,
			Function<Set<R>, C> methodArgumentCreator, Function<List<R>, C> listToMethodArgumentCreator) {
		// A null or empty key set gives an empty Mono, not an empty map, so subscribers receive no
		// value at all.
		if (CollectionUtils.isEmpty(keys)) {
			return Mono.empty();
		}
		List<T> result = new ArrayList<>();
		// Sets of up to 49 keys go to the lookup in one call, with the argument built by
		// methodArgumentCreator.
		if (keys.size() < 50) {
			return Mono.just(serviceMethod.apply(methodArgumentCreator.apply(keys)).stream()
					.collect(Collectors.toMap(rel -> keyExtractor.apply(rel), Function.identity())));
		}
		// Larger key sets are fetched in batches of 50
		List<List<R>> lists = Lists.partition(new ArrayList<>(keys), 50);
		// For example, 120 keys give partitions of 50, 50 and 20, so the lookup runs three times.
		for (List<R> list : lists) {
			result.addAll(serviceMethod.apply(listToMethodArgumentCreator.apply(list)));
		}
		// Keys that match no entity are simply absent from the map. If two entities yield the same
		// key, Collectors.toMap throws IllegalStateException.
		return Mono.just(result.stream().collect(Collectors.toMap(rel -> keyExtractor.apply(rel), Function.identity())));
	}
}
