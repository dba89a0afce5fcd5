// Stand-in for ObjectBox (its native library is not served for Arm): writes an entity as a row. The
// generated put hands the values to the collect calls as (property id, value) pairs; id 0 leaves a
// slot unset. Flag 1 starts a row, flag 2 stores it and returns the id it got.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

public abstract class Cursor<T> {
    /** The handle of the table written: the entity id. */
    protected final long cursor;
    private final Transaction tx;
    private final EntityInfo<T> entityInfo;
    private Map<Integer, Object> row;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    protected long collect004000(long cursor, long id, int flags, int id1, long value1, int id2, long value2,
                                 int id3, long value3, int id4, long value4) {
        return collect(cursor, id, flags, id1, value1, id2, value2, id3, value3, id4, value4);
    }

    protected long collect400000(long cursor, long id, int flags, int id1, String value1, int id2, String value2,
                                 int id3, String value3, int id4, String value4) {
        return collect(cursor, id, flags, id1, value1, id2, value2, id3, value3, id4, value4);
    }

    /** 3 strings, 1 byte array, 3 longs, 3 ints, 1 float and 1 double. */
    protected long collect313311(long cursor, long id, int flags, int id1, String value1, int id2, String value2,
                                 int id3, String value3, int id4, byte[] value4, int id5, long value5, int id6,
                                 long value6, int id7, long value7, int id8, int value8, int id9, int value9,
                                 int id10, int value10, int id11, float value11, int id12, double value12) {
        return collect(cursor, id, flags, id1, value1, id2, value2, id3, value3, id4, value4, id5, value5,
                id6, value6, id7, value7, id8, value8, id9, value9, id10, value10, id11, value11, id12, value12);
    }

    private long collect(long cursor, long id, int flags, Object... pairs) {
        if ((flags & 1) != 0) {
            row = new HashMap<>();
        }
        for (int i = 0; i < pairs.length; i += 2) {
            int propertyId = (Integer) pairs[i];
            if (propertyId != 0) {
                row.put(propertyId, pairs[i + 1]);
            }
        }
        if ((flags & 2) == 0) {
            return id;
        }
        return tx.put(cursor, entityInfo.getIdProperty().id, id, row);
    }
}
