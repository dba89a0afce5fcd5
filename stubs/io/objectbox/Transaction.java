// Stand-in for ObjectBox (its native library is not served for Arm): the write a Box runs under the
// store's lock; its Cursor stores each row through it.
package io.objectbox;

import java.util.Map;

public class Transaction {
    private final BoxStore store;

    Transaction(BoxStore store) {
        this.store = store;
    }

    /** Stores the row; id 0 is a new entity and gets the table's next id. Returns the id used. */
    long put(long entityId, int idPropertyId, long id, Map<Integer, Object> row) {
        BoxStore.Table table = store.table(entityId);
        if (id == 0) {
            id = table.lastId + 1;
        }
        table.lastId = Math.max(table.lastId, id);
        row.put(idPropertyId, id);
        table.rows.put(id, row);
        return id;
    }
}
