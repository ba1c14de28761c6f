/*
 * Checks that FindByIdsDataLoader.findByIds splits its keys into batches of at most fifty service
 * calls and returns a map from each key to its item. The stub service records each batch size in
 * calls, which every case clears before the next load.
 */
package org.jalmetro.service.graphql.dataloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.jalmetro.service.api.dtos.Identifiable;
import org.jalmetro.service.api.services.elementary.ReadFindByIdsService;
import org.junit.jupiter.api.Test;

class FindByIdsDataLoaderTest {

    @Data
    @AllArgsConstructor
    static class Item implements Identifiable {
        private UUID id;
    }

    private final List<Integer> calls = new ArrayList<>();
    /**
     * Returns exactly one item per requested id and records the batch size, so calls shows how the
     * keys were split.
     */
    private final ReadFindByIdsService<Item> service = ids -> {
        calls.add(ids.size());
        return ids.stream().map(Item::new).toList();
    };

    private Map<UUID, Item> load(int n) {
        Set<UUID> keys = Stream.generate(UUID::randomUUID).limit(n).collect(Collectors.toSet());
        // block() waits for the Mono; the result must hold every key, each mapped to the item with
        // that id.
        Map<UUID, Item> found = FindByIdsDataLoader.findByIds(keys, service).block();
        // Zero keys yield null rather than an empty map, hence the check before comparing.
        if (found != null) {
            assertEquals(keys, found.keySet());
            found.forEach((k, v) -> assertEquals(k, v.getId()));
        }
        return found;
    }

    @Test
    void fetchesKeysInBatchesOfFifty() {
        load(49);
        assertEquals(List.of(49), calls);

        calls.clear();
        load(120);
        // 120 keys: 50 + 50 + 20.
        assertEquals(List.of(50, 50, 20), calls);

        calls.clear();
        // No keys: no service call is made, and the empty Mono blocks to null.
        assertNull(load(0));
        assertEquals(List.of(), calls);
    }
}
