/*
 * Round-trips geometries through the scalar's coercing: WKT text parses to a JTS geometry, and a
 * geometry serializes back to WKT.
 */
package org.jalmetro.service.graphql.geojson.scalars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import graphql.schema.Coercing;
import graphql.schema.CoercingParseValueException;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

class GeometryScalarConverterTest {

    @Test
    @SuppressWarnings("deprecation")
    void wktBothWays() {
        Coercing<?, ?> coercing = GeometryScalarConverter.INSTANCE.getCoercing();

        Geometry point = (Geometry) coercing.parseValue("POINT (1 2)");
        assertEquals(new GeometryFactory().createPoint(new Coordinate(1, 2)), point);
        // The written WKT has a space after the type name and ", " between coordinates.
        assertEquals("LINESTRING (0 0, 3 4)", coercing.serialize(
                new GeometryFactory().createLineString(new Coordinate[] {new Coordinate(0, 0), new Coordinate(3, 4)})));
        // A truncated WKT text fails with the GraphQL parse exception, not a raw parser error.
        assertThrows(CoercingParseValueException.class, () -> coercing.parseValue("POINT (1"));
    }
}
