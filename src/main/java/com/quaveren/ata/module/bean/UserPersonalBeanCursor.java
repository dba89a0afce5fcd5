/*
 * Writes UserPersonalBean objects into the ObjectBox store. The Factory creates a cursor bound to
 * a transaction. put splits the entity's four strings and its status across two native collect
 * calls. Property ids come from UserPersonalBean_. The object's user_id serves as the row key, and
 * put writes it back after the store answers.
 */
package com.quaveren.ata.module.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class UserPersonalBeanCursor extends Cursor<UserPersonalBean> {
    @Internal
    static final class Factory implements CursorFactory<UserPersonalBean> {
        @Override
        public Cursor<UserPersonalBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new UserPersonalBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * getId below hands its work to this getter from UserPersonalBean_.
     */
    private static final UserPersonalBean_.UserPersonalBeanIdGetter ID_GETTER = UserPersonalBean_.__ID_GETTER;

    /**
     * Id here is a String property of the row, separate from the numeric key passed to the collect
     * calls.
     */
    private final static int __ID_Id = UserPersonalBean_.Id.id;
    private final static int __ID_head_img = UserPersonalBean_.head_img.id;
    private final static int __ID_initial = UserPersonalBean_.initial.id;
    private final static int __ID_nickname = UserPersonalBean_.nickname.id;
    private final static int __ID_status = UserPersonalBean_.status.id;

    public UserPersonalBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserPersonalBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(UserPersonalBean entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(UserPersonalBean entity) {
        String Id = entity.getId();
        // A property id of 0 tells the collect call to skip that slot, so a null string is not
        // written.
        int __id0 = Id != null ? __ID_Id : 0;
        String head_img = entity.getHead_img();
        int __id1 = head_img != null ? __ID_head_img : 0;
        String initial = entity.getInitial();
        int __id2 = initial != null ? __ID_initial : 0;
        String nickname = entity.getNickname();
        int __id3 = nickname != null ? __ID_nickname : 0;

        // The first call carries only the four strings, with key 0L. The row key goes in the
        // second call.
        collect400000(cursor, 0L, 1, __id0, Id, __id1, head_img, __id2,
                initial, __id3, nickname);

        // The second call passes user_id as the key, together with status. Its return value is the
        // key of the stored row.
        long __assignedId = collect004000(cursor, entity.getUser_id(), 2, __ID_status,
                entity.getStatus(), 0, 0, 0, 0, 0, 0);

        // Writes the key back so the object holds the one the store used.
        entity.setUser_id(__assignedId);

        return __assignedId;
    }
}
