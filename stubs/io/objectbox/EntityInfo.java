// Stand-in for ObjectBox (its native library is not served for Arm): what the store knows of an entity class.
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public interface EntityInfo<T> {
    String getEntityName();

    int getEntityId();

    Class<T> getEntityClass();

    String getDbName();

    Property<T>[] getAllProperties();

    Property<T> getIdProperty();

    IdGetter<T> getIdGetter();

    CursorFactory<T> getCursorFactory();
}
