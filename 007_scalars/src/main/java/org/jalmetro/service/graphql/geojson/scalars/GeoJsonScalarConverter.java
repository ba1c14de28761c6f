/*
 * Builds a GraphQL scalar named GeoJson whose values are coerced exactly like the generic object
 * scalar from graphql-java extended scalars, published through a static field.
 */
package org.jalmetro.service.graphql.geojson.scalars;

import graphql.scalars.ExtendedScalars;
import graphql.schema.GraphQLScalarType;

import org.springframework.context.annotation.Configuration;

@Configuration
public class GeoJsonScalarConverter {
    public static GraphQLScalarType INSTANCE = GraphQLScalarType.newScalar()
            .name("GeoJson")
            .description("A GeoJson scalar")
            .coercing(ExtendedScalars.Object.getCoercing())
            .build();
}
