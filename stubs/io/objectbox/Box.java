// Stand-in for ObjectBox (its native library is not served for Arm): the entities of one class in a
// BoxStore. Entities read back are new objects made from the stored row: through a constructor taking
// every property in order, else the no-argument one with each field set by the property's name.
package io.objectbox;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> info;

    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
    }

    /** Stores the entity (a new one, id 0, gets the next id, written back into it); returns its id. */
    public long put(T entity) {
        synchronized (store) {
            return cursor().put(entity);
        }
    }

    /**
     * In this stub, entities stored before a failing one stay stored, while ObjectBox puts the
     * whole collection in one transaction and rolls it back on failure.
     */
    public void put(Collection<T> entities) {
        synchronized (store) {
            Cursor<T> cursor = cursor();
            for (T entity : entities) {
                cursor.put(entity);
            }
        }
    }

    public T get(long id) {
        synchronized (store) {
            Map<Integer, Object> row = rows().get(id);
            return row == null ? null : read(row);
        }
    }

    public List<T> getAll() {
        return find(row -> true);
    }

    public boolean remove(long id) {
        synchronized (store) {
            return rows().remove(id) != null;
        }
    }

    public void removeAll() {
        synchronized (store) {
            rows().clear();
        }
    }

    public long count() {
        synchronized (store) {
            return rows().size();
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** The entities whose rows pass the filter, in id order. */
    @Internal
    public List<T> find(Predicate<Map<Integer, Object>> filter) {
        synchronized (store) {
            List<T> found = new ArrayList<>();
            for (Map<Integer, Object> row : rows().values()) {
                if (filter.test(row)) {
                    found.add(read(row));
                }
            }
            return found;
        }
    }

    private Cursor<T> cursor() {
        return info.getCursorFactory().createCursor(new Transaction(store), info.getEntityId(), store);
    }

    private Map<Long, Map<Integer, Object>> rows() {
        return store.table(info.getEntityId()).rows;
    }

    private T read(Map<Integer, Object> row) {
        Property<T>[] properties = info.getAllProperties();
        Class<?>[] types = new Class<?>[properties.length];
        Object[] values = new Object[properties.length];
        for (int i = 0; i < properties.length; i++) {
            types[i] = properties[i].type;
            Object value = row.get(properties[i].id);
            if (types[i] == int.class) {
                value = value == null ? 0 : ((Number) value).intValue();
            } else if (types[i] == long.class) {
                value = value == null ? 0L : ((Number) value).longValue();
            }
            values[i] = value;
        }
        Class<T> type = info.getEntityClass();
        try {
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                if (Arrays.equals(constructor.getParameterTypes(), types)) {
                    constructor.setAccessible(true);
                    return type.cast(constructor.newInstance(values));
                }
            }
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (int i = 0; i < properties.length; i++) {
                Field field = type.getDeclaredField(properties[i].name);
                field.setAccessible(true);
                field.set(entity, values[i]);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + type.getName() + " from its row", e);
        }
    }
}
