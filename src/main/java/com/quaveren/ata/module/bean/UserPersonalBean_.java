/*
 * Describes the UserPersonalBean entity to ObjectBox: its name, its entity id, the six properties
 * with their ordinals and model ids, which property is the id, how to read the id from an object,
 * and how to make cursors. Queries use the static Property fields, for example
 * UserPersonalBean_.nickname. The box asks this class for its cursor factory and id getter when it
 * stores or reads friends. All fields are static and final, so the one shared __INSTANCE serves
 * every caller.
 */
package com.quaveren.ata.module.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "UserPersonalBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class UserPersonalBean_ implements EntityInfo<UserPersonalBean> {

    public static final String __DB_NAME = "UserPersonalBean";
    /**
     * Must match the entity id 1 given in MyObjectBox.
     */
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "UserPersonalBean";
    public static final Class<UserPersonalBean> __ENTITY_CLASS = UserPersonalBean.class;
    /**
     * Supplies the UserPersonalBeanCursor objects that read and write stored rows.
     */
    public static final CursorFactory<UserPersonalBean> __CURSOR_FACTORY = new UserPersonalBeanCursor.Factory();
    @Internal
    static final UserPersonalBeanIdGetter __ID_GETTER = new UserPersonalBeanIdGetter();
    public static final UserPersonalBean_ __INSTANCE = new UserPersonalBean_();

    /**
     * Index in __ALL_PROPERTIES, then the model's property id; status is id 6 and user_id id 5.
     */
    public static final Property<UserPersonalBean> Id = new Property<>(0, 1, String.class, "Id");
    public static final Property<UserPersonalBean> head_img = new Property<>(1, 2, String.class, "head_img");
    public static final Property<UserPersonalBean> initial = new Property<>(2, 3, String.class, "initial");
    public static final Property<UserPersonalBean> nickname = new Property<>(3, 4, String.class, "nickname");
    public static final Property<UserPersonalBean> status = new Property<>(4, 6, int.class, "status");
    /**
     * The true flag marks user_id as the id property, so each row's key comes from this field
     * rather than from a separate counter.
     */
    public static final Property<UserPersonalBean> user_id = new Property<>(5, 5, long.class, "user_id", true, "user_id");

    @SuppressWarnings("unchecked")
    public static final Property<UserPersonalBean>[] __ALL_PROPERTIES = new Property[]{
            Id,
            head_img,
            initial,
            nickname,
            status,
            user_id
    };
    /**
     * The same object as user_id; getIdProperty returns it.
     */
    public static final Property<UserPersonalBean> __ID_PROPERTY = user_id;

    @Override
    public String getEntityName() {
        return "UserPersonalBean";
    }

    @Override
    public int getEntityId() {
        // Repeats __ENTITY_ID; the two values must stay equal.
        return 1;
    }

    @Override
    public Class<UserPersonalBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "UserPersonalBean";
    }

    @Override
    public Property<UserPersonalBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UserPersonalBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<UserPersonalBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UserPersonalBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * The store id is user_id.
     */
    @Internal
    static final class UserPersonalBeanIdGetter implements IdGetter<UserPersonalBean> {
        @Override
        public long getId(UserPersonalBean object) {
            return object.getUser_id();
        }
    }
}
