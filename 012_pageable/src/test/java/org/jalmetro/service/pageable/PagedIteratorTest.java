/*
 * Checks that PagedIterator fetches pages one by one through its page function and yields every
 * element in order.
 */
package org.jalmetro.service.pageable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;

class PagedIteratorTest {

    @Test
    void walksEveryPageUntilAnEmptyOne() {
        List<Integer> all = List.of(1, 2, 3, 4, 5);
        List<Integer> asked = new ArrayList<>();
        PagedIterator<Integer> it = new PagedIterator<>(p -> {
            asked.add(p.getPageNumber());
            // The offset is clamped to the list size, so a page past the end comes back empty
            // instead of throwing.
            int from = Math.min((int) p.getOffset(), all.size());
            return new PageImpl<>(all.subList(from, Math.min(from + p.getPageSize(), all.size())), p, all.size());
        }, PageRequest.of(0, 2));

        List<Integer> seen = new ArrayList<>();
        it.forEachRemaining(seen::add);

        assertEquals(all, seen);
        // Pages 0, 1 and 2 hold 2, 2 and 1 elements; page 3 is still fetched, and its emptiness
        // ends the iteration.
        assertEquals(List.of(0, 1, 2, 3), asked);
        assertFalse(it.hasNext());
    }
}
