// Stand-in for ObjectBox (its native library is not served for Arm): the conditions of a query, all of
// which a row must meet. String conditions ignore case.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;

import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class QueryBuilder<T> {
    private final Box<T> box;
    private Predicate<Map<Integer, Object>> filter = row -> true;

    @Internal
    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        filter = filter.and(row -> row.get(property.id) instanceof Number
                && ((Number) row.get(property.id)).longValue() == value);
        return this;
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        filter = filter.and(row -> row.get(property.id) instanceof String
                && ((String) row.get(property.id)).equalsIgnoreCase(value));
        return this;
    }

    public QueryBuilder<T> contains(Property<T> property, String value) {
        filter = filter.and(row -> row.get(property.id) instanceof String
                && lower((String) row.get(property.id)).contains(lower(value)));
        return this;
    }

    /**
     * Unlike ObjectBox, which closes the builder in build so a second use throws, this builder
     * stays usable, and conditions added later do not reach the Query already built.
     */
    public Query<T> build() {
        return new Query<>(box, filter);
    }

    private static String lower(String text) {
        return text.toLowerCase(Locale.ROOT);
    }
}
