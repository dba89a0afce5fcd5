// Stand-in for ObjectBox (its native library is not served for Arm): a built query, run on the box's
// rows each time it is asked.
package io.objectbox.query;

import io.objectbox.Box;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Query<T> {
    private final Box<T> box;
    private final Predicate<Map<Integer, Object>> filter;

    Query(Box<T> box, Predicate<Map<Integer, Object>> filter) {
        this.box = box;
        this.filter = filter;
    }

    public List<T> find() {
        return box.find(filter);
    }

    /** The one entity found, or null; more than one is an error. */
    public T findUnique() {
        List<T> found = find();
        if (found.size() > 1) {
            // This stub throws IllegalStateException here, while ObjectBox throws its
            // NonUniqueResultException.
            throw new IllegalStateException("Query found " + found.size() + " entities, not one");
        }
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return find().size();
    }
}
