// Stand-in for ObjectBox (its native library is not served for Arm): an in-memory object store. Each
// entity the model names is a table of rows (property id -> value), kept in id order.
package io.objectbox;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This stub keeps every table only in memory, so stored entities last only as long as this object,
 * unlike ObjectBox, which writes them to a database file.
 */
public class BoxStore {
    private final Map<Integer, Table> tables = new HashMap<>();
    private final Map<Class<?>, EntityInfo<?>> entities = new HashMap<>();
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    BoxStore(byte[] model, List<EntityInfo<?>> entityInfos) {
        for (String line : new String(model, StandardCharsets.UTF_8).split("\n")) {
            String[] words = line.split(" ");
            for (int i = 2; words[0].equals("entity") && i < words.length - 1; i++) {
                if (words[i].equals("id")) {
                    tables.put(Integer.parseInt(words[i + 1].split(":")[0]), new Table());
                }
            }
        }
        for (EntityInfo<?> info : entityInfos) {
            entities.put(info.getEntityClass(), info);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            EntityInfo<T> info = (EntityInfo<T>) entities.get(entityClass);
            if (info == null) {
                throw new IllegalArgumentException(entityClass + " is not an entity of this store");
            }
            box = new Box<>(this, info);
            boxes.put(entityClass, box);
        }
        return box;
    }

    /** The table of the entity with this id; callers hold the store's lock. */
    Table table(long entityId) {
        Table table = tables.get((int) entityId);
        if (table == null) {
            throw new IllegalStateException("The model has no entity " + entityId);
        }
        return table;
    }

    static final class Table {
        final TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
        long lastId;
    }
}
