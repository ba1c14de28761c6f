/*
 * Defines a GraphQL scalar that converts JTS Geometry objects to and from WKT text. Outgoing
 * values pass through serialize, which writes WKT. Incoming variables go through parseValue and
 * inline query literals through parseLiteral, and both read WKT with a new reader. The scalar is
 * built once in the static initializer and published through a static field.
 */
package org.jalmetro.service.graphql.geojson.scalars;

import graphql.language.StringValue;
import graphql.language.Value;
import graphql.schema.Coercing;
import graphql.schema.CoercingParseLiteralException;
import graphql.schema.CoercingParseValueException;
import graphql.schema.CoercingSerializeException;
import graphql.schema.GraphQLScalarType;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;
import org.springframework.context.annotation.Configuration;

/**
 * GraphQL scalar that transports a JTS geometry as a WKT string.
 */
@Configuration
public class GeometryScalarConverter {
    /**
     * Assigned only in the static initializer below, so it holds the built scalar once the class
     * is initialized.
     */
    public static GraphQLScalarType INSTANCE;

    static {
        Coercing<Geometry, String> coercing = new Coercing<Geometry, String>() {
            @Override
            public String serialize(Object input) throws CoercingSerializeException {
                // Any value that is not a Geometry, null included, is rejected rather than
                // written.
                if (input instanceof Geometry) {
                    return new WKTWriter().write((Geometry) input);
                } else {
                    throw new CoercingSerializeException("Expected a Geometry object.");
                }
            }

            @Override
            public Geometry parseValue(Object input) {
                try {
                    // Only a string variable is accepted; malformed WKT raises a ParseException,
                    // which is rewrapped below.
                    if (input instanceof String) {
                        WKTReader reader = new WKTReader();
                        return reader.read((String) input);
                    } else {
                        throw new CoercingParseValueException("Expected a String");
                    }
                } catch (ParseException ex) {
                    throw new CoercingParseValueException("Error", ex);
                }
            }

            @Override
            public Geometry parseLiteral(Object input) {
                // Literals must be string nodes, and the WKT text is taken from the node's value
                // before reading.
                if (input instanceof StringValue) {
                    try {
                        WKTReader reader = new WKTReader();
                        return reader.read(((StringValue) input).getValue());
                    } catch (ParseException ex) {
                        throw new CoercingParseValueException("Error", ex);
                    }
                } else {
                    throw new CoercingParseLiteralException("Expected a StringValue.");
                }
            }

            // Turns a Geometry back into a string literal by reusing serialize, so input that is
            // not a Geometry fails the same way.
            public Value<?> valueToLiteral(Object input) {
                String s = serialize(input);
                return StringValue.newStringValue(s).build();
            }
        };

        INSTANCE = GraphQLScalarType.newScalar()
                .name("Geometry")
                .description("Geometry as scalar.")
                .coercing(coercing)
                .build();
    }


}
