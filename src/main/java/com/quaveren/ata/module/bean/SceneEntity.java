/*
 * Stored scene record holding an id, scene id, name, owner and avatar copied from a ProfileBean.
 */
package com.quaveren.ata.module.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class SceneEntity {
    public SceneEntity() {}
    /**
     * Needs a non-null team whose tid parses as a long, or parseLong throws; for example, tid
     * "1024" yields id 1024.
     */
    public SceneEntity(ProfileBean bean) {
        // the team id doubles as the entity id
        this.id = Long.parseLong(bean.getTeam().getTid());
        this.sceneId = bean.getId();
        this.name = bean.getTitle();
        this.ownerId = bean.getTeam().getOwner();
        this.avatarUrl = bean.getIcon_url();
    }

    /**
     * The id is set by this code, not handed out by the store.
     */
    @Id(assignable = true)
    public long id;
    public long sceneId;
    public String name;
    public long ownerId;
    public String avatarUrl;
}
