/*
 * Writes SceneEntity objects into the ObjectBox store. The Factory hands out a cursor bound to a
 * transaction. put packs the entity's fields into one native collect call, keyed by the property
 * ids read from SceneEntity_.
 */
package com.quaveren.ata.module.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class SceneEntityCursor extends Cursor<SceneEntity> {
    @Internal
    static final class Factory implements CursorFactory<SceneEntity> {
        @Override
        public Cursor<SceneEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new SceneEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Reads the entity's public id field; used by getId below.
     */
    private static final SceneEntity_.SceneEntityIdGetter ID_GETTER = SceneEntity_.__ID_GETTER;

    /**
     * Property ids are read once, at class load, from SceneEntity_, so they always follow the
     * Property definitions there.
     */
    private final static int __ID_sceneId = SceneEntity_.sceneId.id;
    private final static int __ID_name = SceneEntity_.name.id;
    private final static int __ID_ownerId = SceneEntity_.ownerId.id;
    private final static int __ID_avatarUrl = SceneEntity_.avatarUrl.id;

    public SceneEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SceneEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(SceneEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(SceneEntity entity) {
        String name = entity.name;
        // A property id of 0 makes the collect call skip that slot, so a null name is left unset
        // rather than written.
        int __id2 = name != null ? __ID_name : 0;
        String avatarUrl = entity.avatarUrl;
        int __id4 = avatarUrl != null ? __ID_avatarUrl : 0;

        // Passes entity.id as the row key, both strings with their property ids, and sceneId and
        // ownerId as longs with theirs. Every unused slot gets a 0 id and a null or zero value.
        long __assignedId = collect313311(cursor, entity.id, 3, __id2, name, __id4, avatarUrl, 0, null, 0,
                null, __ID_sceneId, entity.sceneId, __ID_ownerId, entity.ownerId, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0);
        // Writing the returned key back keeps the object matched to the row it was stored under.
        entity.id = __assignedId;
        return __assignedId;
    }
}
