/*
 * Describes the BlacklistIdBean entity to ObjectBox: its names, numeric entity id, single id
 * property, id getter and cursor factory, all kept as static constants that the interface methods
 * hand back.
 */
package com.quaveren.ata.module.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "BlacklistIdBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class BlacklistIdBean_ implements EntityInfo<BlacklistIdBean> {
    // Leading underscores for static constants to avoid (to a degree) clashes with property names

    public static final String __DB_NAME = "BlacklistIdBean";
    /**
     * Entity id 3 must agree with getEntityId below and with the id given to this entity in
     * MyObjectBox.getModel.
     */
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "BlacklistIdBean";
    public static final Class<BlacklistIdBean> __ENTITY_CLASS = BlacklistIdBean.class;
    /**
     * The factory builds a BlacklistIdBeanCursor for each transaction, whose put writes the
     * assigned id back into entity.id and returns it.
     */
    public static final CursorFactory<BlacklistIdBean> __CURSOR_FACTORY = new BlacklistIdBeanCursor.Factory();
    @Internal
    static final BlacklistIdBeanIdGetter __ID_GETTER = new BlacklistIdBeanIdGetter();
    public static final BlacklistIdBean_ __INSTANCE = new BlacklistIdBean_();
    /**
     * Ordinal 0 is its place in __ALL_PROPERTIES, property id 1 matches the model's id(1, ...)
     * entry for this field, and true marks it as the id property.
     */
    public static final Property id = new Property(0, 1, long.class, "id", true, "id");
    public static final io.objectbox.Property[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id
    };
    public static final io.objectbox.Property __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        // This literal and the one in getDbName must stay equal to __ENTITY_NAME, __DB_NAME and
        // the name passed to modelBuilder.entity in MyObjectBox.
        return "BlacklistIdBean";
    }

    @Override
    public int getEntityId() {
        return 3;
    }

    @Override
    public Class<BlacklistIdBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "BlacklistIdBean";
    }

    @Override
    public io.objectbox.Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BlacklistIdBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BlacklistIdBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class BlacklistIdBeanIdGetter implements IdGetter<BlacklistIdBean> {
        @Override
        public long getId(BlacklistIdBean object) {
            // Reads the public id field directly, the same value the cursor passes when storing.
            return object.id;
        }
    }


}
