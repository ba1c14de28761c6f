package org.jalmetro.service.graphql.geojson.scalars;

import graphql.scalars.ExtendedScalars;
import graphql.schema.GraphQLScalarType;

import org.springframework.context.annotation.Configuration;

/**
 * Define a scalar for GraphQL for transport all coordinates of a geometry type, in the GeoJson format.
 * <p>
 * Values are coerced like the generic object scalar.
 */
@Configuration
public class GeoJSONCoordinatesScalarConverter {
    /**
     * Shares the generic object coercing, so coordinate arrays pass through as they are and
     * nothing here checks them against GeoJSON.
     */
    public static GraphQLScalarType INSTANCE = GraphQLScalarType.newScalar()
            .name("GeoJSONCoordinates")
            .description("A GeoJSONCoordinates scalar")
            .coercing(ExtendedScalars.Object.getCoercing())
            .build();
}
