// Stand-in for ObjectBox (its native library is not served for Arm): writes the model as plain text,
// one line an entity ("entity NAME id ID:UID ...") and one a property.
package io.objectbox;

import java.nio.charset.StandardCharsets;

public class ModelBuilder {
    private final StringBuilder text = new StringBuilder();

    public ModelBuilder lastEntityId(int id, long uid) {
        text.append("lastEntityId ").append(id).append(':').append(uid).append('\n');
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        text.append("lastIndexId ").append(id).append(':').append(uid).append('\n');
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        text.append("lastRelationId ").append(id).append(':').append(uid).append('\n');
        return this;
    }

    public EntityBuilder entity(String name) {
        text.append("entity ").append(name);
        return new EntityBuilder();
    }

    /**
     * Unlike ObjectBox, whose build gives a FlatBuffers-encoded model for its native store, this
     * gives the UTF-8 bytes of the text written so far.
     */
    public byte[] build() {
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    public class EntityBuilder {
        public EntityBuilder id(int id, long uid) {
            text.append(" id ").append(id).append(':').append(uid);
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            text.append(" lastPropertyId ").append(id).append(':').append(uid);
            return this;
        }

        public EntityBuilder flags(int flags) {
            text.append(" flags ").append(flags);
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            text.append("\nproperty ").append(name).append(" type ").append(type);
            return new PropertyBuilder();
        }

        public ModelBuilder entityDone() {
            text.append('\n');
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {
        public PropertyBuilder id(int id, long uid) {
            text.append(" id ").append(id).append(':').append(uid);
            return this;
        }

        public PropertyBuilder flags(int flags) {
            text.append(" flags ").append(flags);
            return this;
        }

        public PropertyBuilder indexId(int id, long uid) {
            text.append(" indexId ").append(id).append(':').append(uid);
            return this;
        }
    }
}
