/*
 * Converts any object to a Jackson tree and walks that tree recursively, adding entries to a map
 * whose insertion order follows the tree. The public method only starts the walk at an empty path,
 * so the result is keyed by each field's full path from the root.
 */
package org.jalmetro.service.client.rest.config.feignsupport;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps an object's fields (as its JSON has them) to query parameters: nested fields by their dotted path,
 * collections as repeated values, nulls left out
 */
public class ObjectToQueryParametersMapper {

    private final ObjectMapper objectMapper;

    public ObjectToQueryParametersMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public Map<String, Collection<String>> mapObjectToQueryParameters(Object object) {
        Map<String, Collection<String>> parameters = new LinkedHashMap<>();
        addParameters("", objectMapper.valueToTree(object), parameters);
        return parameters;
    }

    private void addParameters(String path, JsonNode node, Map<String, Collection<String>> parameters) {
        if (node.isObject()) {
            // A top-level field gets its bare name as key; one level deeper the parent's path is
            // prefixed, e.g. address then city gives address.city.
            node.fields().forEachRemaining(field ->
                    addParameters(path.isEmpty() ? field.getKey() : path + "." + field.getKey(), field.getValue(), parameters));
        } else if (node.isArray()) {
            // Elements keep the array's own path, so nested arrays flatten into one key, and an
            // empty array adds nothing.
            node.forEach(element -> addParameters(path, element, parameters));
        } else if (!node.isNull()) {
            // Numbers and booleans go in as their text; a repeated path appends to its list, and a
            // top-level scalar lands under the empty key.
            parameters.computeIfAbsent(path, key -> new ArrayList<>()).add(node.asText());
        }
    }
}
