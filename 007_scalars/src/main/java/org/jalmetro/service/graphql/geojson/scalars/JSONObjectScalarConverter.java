package org.jalmetro.service.graphql.geojson.scalars;

import graphql.scalars.ExtendedScalars;
import graphql.schema.GraphQLScalarType;

import org.springframework.context.annotation.Configuration;

/**
 * Define a scalar for GraphQL for transport JSON objects between client and server.
 * <p>
 * Values are coerced like the generic object scalar.
 */
@Configuration
public class JSONObjectScalarConverter {
    /**
     * Uses the generic object scalar's coercing, so nothing here limits values to JSON objects.
     */
    public static GraphQLScalarType INSTANCE = GraphQLScalarType.newScalar()
            .name("JSONObject")
            .description("A JSONObject scalar")
            .coercing(ExtendedScalars.Object.getCoercing())
            .build();
}
