// Stand-in for ObjectBox (its native library is not served for Arm): one property of an entity, named
// by its field and stored under its property id.
package io.objectbox;

public class Property<ENTITY> {
    public final int id;
    public final Class<?> type;
    public final String name;

    public Property(int ordinal, int id, Class<?> type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    /**
     * This stub drops ordinal, isId and dbName, which ObjectBox's Property keeps.
     */
    public Property(int ordinal, int id, Class<?> type, String name, boolean isId, String dbName) {
        this(ordinal, id, type, name);
    }
}
