/*
 * Turns a Feign query-map argument into query parameters. Objects that the pageable parent encoder
 * supports go through that encoder. Everything else is flattened by ObjectToQueryParametersMapper
 * into a new map.
 */
package org.jalmetro.service.client.rest.config.feignsupport;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.autoconfigure.data.web.SpringDataWebProperties;
import org.springframework.cloud.openfeign.support.PageableSpringQueryMapEncoder;

public class NestedObjectsToQueryMapEncoder extends PageableSpringQueryMapEncoder {

    private final ObjectToQueryParametersMapper objectToQueryParametersMapper;

    public NestedObjectsToQueryMapEncoder(ObjectToQueryParametersMapper objectToQueryParametersMapper,
                                          SpringDataWebProperties springDataWebProperties) {
        this.objectToQueryParametersMapper = objectToQueryParametersMapper;
        // Without Spring Data web properties, the parent's default page, size and sort parameter
        // names stay in place. Otherwise the names configured for Spring Data are used, so both
        // sides agree.
        if(springDataWebProperties != null){
            setPageParameter(springDataWebProperties.getPageable().getPageParameter());
            setSizeParameter(springDataWebProperties.getPageable().getSizeParameter());
            setSortParameter(springDataWebProperties.getSort().getSortParameter());
        }

    }

    @Override
    public Map<String, Object> encode(Object object) {
        if (super.supports(object)) {
            return super.encode(object);
        }

        Map<String, Object> objectMap = new HashMap<>();
        objectToQueryParametersMapper.mapObjectToQueryParameters(object).forEach(objectMap::put);
        return objectMap;
    }

}
