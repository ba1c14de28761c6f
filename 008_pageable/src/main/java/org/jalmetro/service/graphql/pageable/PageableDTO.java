package org.jalmetro.service.graphql.pageable;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * GraphQL Pageable parameter
 * <p>
 * 分页参数封装类，将需要且已分页的查询参数的请求参数与该类实例进行绑定，然后可转化为 {@link Pageable}
 * <pre>
 *     {@code
 *      use case logic:
 *      - size be blank -> Pageable{size=20}
 *      - page be blank -> Pageable{page=0}
 *      - sort field be null -> ignore
 *      - sort desc/asc be other than ASC -> DESC
 *      - sort has multiple field  -> Pageable{sort:field1 Order, field2 Order ...}
 *      }
 * </pre>
 *
 * @see Pageable
 */
@Data
public class PageableDTO {

    /**
     * current page index, default 0 (start from 0)
     */
    private int page = 0;

    /**
     * each page datas size, default 20
     */
    private int size = 20;

    /**
     * sort field, format like {field}:{ASC|DESC}, default ASC
     */
    private String[] sort;

    public Pageable toPageable() {
        List<Sort.Order> orders = new ArrayList<>();

        if (ArrayUtils.isNotEmpty(sort)) {
            for (String field : sort) {
                // Null entries are skipped, so a sort array holding only nulls yields an unsorted
                // page.
                if (field == null) {
                    continue;
                }
                String name = field.split(":")[0];
                // No colon means ascending. For "name:", split drops the trailing empty part, so
                // the default "ASC" applies. Any other suffix except ASC in any case, e.g.
                // "name:down", sorts descending.
                boolean asc = (field.indexOf(":") < 0) || "ASC".equalsIgnoreCase(ArrayUtils.get(field.split(":"), 1, "ASC"));
                Sort.Order o = asc ? Sort.Order.asc(name) : Sort.Order.desc(name);
                orders.add(o);
            }
        }
        if (CollectionUtils.isNotEmpty(orders)) {
            // PageRequest rejects a negative page or a size below one.
            return PageRequest.of(page, size).withSort(Sort.by(orders));
        } else {
            return Pageable.ofSize(size).withPage(page);
        }
    }
}
