/*
 * ObjectBox entity holding only an id, which the caller assigns through the constructor rather
 * than leaving it to the store.
 */
package com.quaveren.ata.module.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class BlacklistIdBean {
    @Id(assignable = true)
    public long id;

    public BlacklistIdBean(long id) {
        this.id = id;
    }
}
