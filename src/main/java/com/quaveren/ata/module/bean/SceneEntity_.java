/*
 * Describes SceneEntity to ObjectBox: its entity name and numeric id, its five properties, which
 * property is the key, how to read an object's key, and which factory makes its cursors. The
 * interface methods return the same static values. SceneEntityCursor reads its property ids from
 * here when it writes rows.
 */
package com.quaveren.ata.module.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class SceneEntity_ implements EntityInfo<SceneEntity> {

public static final Class<SceneEntity> __ENTITY_CLASS = SceneEntity.class;
public static final String __DB_NAME = "SceneEntity";
public static final String __ENTITY_NAME = "SceneEntity";
public static final int __ENTITY_ID = 4;
public static final CursorFactory<SceneEntity> __CURSOR_FACTORY = new SceneEntityCursor.Factory();
@Internal
static final SceneEntityIdGetter __ID_GETTER = new SceneEntityIdGetter();

/**
 * Property arguments are the ordinal (position in __ALL_PROPERTIES), the property id in the stored
 * model, the Java type and the name. The key property adds true and its column name.
 */
public final static io.objectbox.Property id = new Property(0, 1, long.class, "id", true, "id");
/**
 * Ordinal 1 but property id 5, so the two numbers differ here and must not be swapped; the cursor
 * uses the second.
 */
public final static io.objectbox.Property sceneId = new Property(1, 5, long.class, "sceneId");
public final static io.objectbox.Property name = new Property(2, 2, String.class, "name");
public final static io.objectbox.Property ownerId = new Property(3, 3, long.class, "ownerId");
public final static io.objectbox.Property avatarUrl = new Property(4, 4, String.class, "avatarUrl");
/**
 * Array order follows the ordinals 0 to 4 given above.
 */
public static final Property[] __ALL_PROPERTIES = new Property[]{
        id,
        sceneId,
        name,
        ownerId,
        avatarUrl
};
public static final Property __ID_PROPERTY = id;

public static final SceneEntity_ __INSTANCE = new SceneEntity_();

@Override
public String getEntityName() {
    // Same text as __ENTITY_NAME; changing one without the other makes the two disagree.
    return "SceneEntity";
}

@Override
public int getEntityId() {
    // Same value as __ENTITY_ID.
    return 4;
}

@Override
public Class<SceneEntity> getEntityClass() {
    return __ENTITY_CLASS;
}

@Override
public String getDbName() {
    return "SceneEntity";
}

@Override
public Property[] getAllProperties() {
    return __ALL_PROPERTIES;
}

@Override
public Property getIdProperty() {
    return __ID_PROPERTY;
}

@Override
public IdGetter<SceneEntity> getIdGetter() {
    return __ID_GETTER;
}

@Override
public CursorFactory<SceneEntity> getCursorFactory() {
    return __CURSOR_FACTORY;
}

@Internal
static final class SceneEntityIdGetter implements IdGetter<SceneEntity> {
    @Override
    public long getId(SceneEntity object) {
        // Returns the public field as is, with no conversion.
        return object.id;
    }
}
}
