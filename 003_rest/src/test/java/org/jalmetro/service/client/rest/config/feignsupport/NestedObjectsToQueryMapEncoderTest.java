/*
 * Checks the encoder's flattening of a record graph with a nested record, a list of records, a
 * list of strings and a null field.
 */
package org.jalmetro.service.client.rest.config.feignsupport;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NestedObjectsToQueryMapEncoderTest {

    record Address(String city, List<String> lines) {}

    record Filter(String name, Address address, List<Address> previous, String none) {}

    @Test
    void nestedFieldsByDottedPathCollectionsRepeated() {
        var encoder = new NestedObjectsToQueryMapEncoder(new ObjectToQueryParametersMapper(new ObjectMapper()), null);
        Filter filter = new Filter("Ada", new Address("London", List.of("1 Main St", "Flat 2")),
                List.of(new Address("Paris", List.of()), new Address("Rome", List.of())), null);
        // Map equality ignores the map type and order. "none" is null and absent; Paris and Rome
        // have empty lines, so "previous.lines" is absent and "previous.city" holds both cities in
        // list order.
        assertThat(encoder.encode(filter)).isEqualTo(Map.of(
                "name", List.of("Ada"),
                "address.city", List.of("London"),
                "address.lines", List.of("1 Main St", "Flat 2"),
                "previous.city", List.of("Paris", "Rome")));
    }
}
