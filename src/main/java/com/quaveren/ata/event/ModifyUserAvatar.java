/*
 * Event holding one public avatar URL string, which the constructor stores without checking.
 */
package com.quaveren.ata.event;

//修改头像
public class ModifyUserAvatar {

    public String avatarUrl;
    public ModifyUserAvatar(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

}
