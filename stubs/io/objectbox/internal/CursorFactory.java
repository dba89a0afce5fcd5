// Stand-in for ObjectBox (its native library is not served for Arm): makes an entity's Cursor for a write.
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface CursorFactory<T> {
    Cursor<T> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities);
}
