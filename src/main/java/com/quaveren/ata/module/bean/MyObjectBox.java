/*
 * Sets up the ObjectBox store: getModel describes three entities and their properties as bytes,
 * and builder feeds that model to a BoxStoreBuilder before registering each entity's info class.
 */
package com.quaveren.ata.module.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // The three registrations match the three entities described in getModel.
        builder.entity(BlacklistIdBean_.__INSTANCE);
        builder.entity(SceneEntity_.__INSTANCE);
        builder.entity(UserPersonalBean_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Each id comes with a long UID; lastEntityId 4 equals the highest entity id used below,
        // SceneEntity's, with BlacklistIdBean at 3 and UserPersonalBean at 1.
        modelBuilder.lastEntityId(4, 7487589818374558446L);
        // lastIndexId 1 is the only index, the one on UserPersonalBean's initial property.
        modelBuilder.lastIndexId(1, 6355850841961139967L);
        modelBuilder.lastRelationId(0, 0L);

        // BlacklistIdBean
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BlacklistIdBean");
        // Entity id 3 matches BlacklistIdBean_.__ENTITY_ID, and lastPropertyId 1 is its only
        // property.
        entityBuilder.id(3, 4354113214233040812L).lastPropertyId(1, 4915056108835434272L);
        entityBuilder.property("id", 6)
                .id(1, 4915056108835434272L).flags(133);
        entityBuilder.entityDone();

        // SceneEntity
        entityBuilder = modelBuilder.entity("SceneEntity");
        // lastPropertyId 5 belongs to sceneId, the second property listed, so property ids need
        // not follow listing order.
        entityBuilder.id(4, 7487589818374558446L).lastPropertyId(5, 4107150343443404556L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6)
                .id(1, 8725432601088358260L).flags(133);
        entityBuilder.property("sceneId", 6)
                .id(5, 4107150343443404556L).flags(4);
        entityBuilder.property("name", 9)
                .id(2, 7704547357796146998L);
        entityBuilder.property("ownerId", 6)
                .id(3, 125521574992521226L).flags(4);
        entityBuilder.property("avatarUrl", 9)
                .id(4, 3751730735496647060L);
        entityBuilder.entityDone();

        // UserPersonalBean
        entityBuilder = modelBuilder.entity("UserPersonalBean");
        // lastPropertyId 6 is status, while user_id, listed last, has id 5.
        entityBuilder.id(1, 1995724529247048321L).lastPropertyId(6, 7725829931213740026L);
        entityBuilder.flags(1);
        entityBuilder.property("Id", 9)
                .id(1, 7787870671402223960L);
        entityBuilder.property("head_img", 9)
                .id(2, 205213876292080998L);
        entityBuilder.property("initial", 9)
                .id(3, 503104948598133051L).flags(8).indexId(1, 6355850841961139967L);
        entityBuilder.property("nickname", 9)
                .id(4, 7811290732909895697L);
        entityBuilder.property("status", 5)
                .id(6, 7725829931213740026L).flags(4);
        // user_id gets the same flags value, 133, as the id properties of the other two entities.
        entityBuilder.property("user_id", 6)
                .id(5, 437709851444451045L).flags(133);
        entityBuilder.entityDone();

        return modelBuilder.build();
    }
}
