/*
 * Checks how PageableDTO turns page, size and sort strings into a Spring PageRequest.
 */
package org.jalmetro.service.graphql.pageable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.domain.Sort.Order;

class PageableDTOTest {

    @Test
    void toPageable() {
        PageableDTO dto = new PageableDTO();
        // Unset fields give page 0, size 20, unsorted.
        assertEquals(PageRequest.of(0, 20), dto.toPageable());

        dto.setPage(2);
        dto.setSize(5);
        // "field:direction" with direction in any case; no direction means ascending; a null entry
        // is skipped.
        dto.setSort(new String[] {"name:asc", "age:DESC", "city", null});
        assertEquals(PageRequest.of(2, 5, Sort.by(Order.asc("name"), Order.desc("age"), Order.asc("city"))),
                dto.toPageable());
    }
}
