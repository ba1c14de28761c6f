package org.jalmetro.service.graphql.geojson.scalars;

import graphql.scalars.ExtendedScalars;
import graphql.schema.GraphQLScalarType;

import org.springframework.context.annotation.Configuration;

/**
 * Define a scalar for GraphQL for transport JsonNode objects between client and server.
 * <p>
 * Values are coerced like the generic object scalar.
 */
@Configuration
public class JSONNodeScalarConverter {
    /**
     * Uses the generic object scalar's coercing, so nothing here converts values to or from
     * JsonNode.
     */
    public static GraphQLScalarType INSTANCE = GraphQLScalarType.newScalar()
            .name("JSONNode")
            .description("A JSONNode scalar")
            .coercing(ExtendedScalars.Object.getCoercing())
            .build();
}
