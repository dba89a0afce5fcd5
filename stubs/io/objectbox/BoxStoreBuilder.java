// Stand-in for ObjectBox (its native library is not served for Arm): gathers the model and the entity
// classes of a store.
package io.objectbox;

import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {
    private final byte[] model;
    private final List<EntityInfo<?>> entities = new ArrayList<>();

    public BoxStoreBuilder(byte[] model) {
        this.model = model;
    }

    public void entity(EntityInfo<?> entityInfo) {
        entities.add(entityInfo);
    }

    /** The store is kept in memory, so nothing goes under the app's files. */
    public BoxStoreBuilder androidContext(Object context) {
        return this;
    }

    public BoxStore build() {
        return new BoxStore(model, entities);
    }
}
