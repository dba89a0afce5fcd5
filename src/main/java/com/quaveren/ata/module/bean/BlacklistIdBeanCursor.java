package com.quaveren.ata.module.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * This class is intended to be used internally by ObjectBox only.
 * <p>
 * Used to create new Cursors based on a transaction and an existing Cursor.
 */
public final class BlacklistIdBeanCursor extends Cursor<BlacklistIdBean> {
    /**
     * Reads the id without reflection.
     */
    private final static BlacklistIdBean_.BlacklistIdBeanIdGetter ID_GETTER = BlacklistIdBean_.__ID_GETTER;


    public BlacklistIdBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BlacklistIdBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(BlacklistIdBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The ID of the inserted entity (same as input for non-id entities).
     */
    @Override
    public final long put(BlacklistIdBean entity) {
        // Writes only the id column; the 3 is the property count argument and the zeros fill
        // unused slots.
        long __assignedId = collect004000(cursor, entity.id, 3, 0, 0, 0, 0, 0, 0, 0, 0);
        // Writes the id the store used back into the entity.
        entity.id = __assignedId;
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<BlacklistIdBean> {
        @Override
        public Cursor<BlacklistIdBean> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new BlacklistIdBeanCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
