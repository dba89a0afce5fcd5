/*
 * Serializable holder of a scene id, nickname, head_img, user_id and a nested red pack carrying
 * wishing text, passkey, theme id and red pack id.
 */
package com.quaveren.ata.module.bean;

import java.io.Serializable;

public class OpenSceneRedPackBean implements Serializable {


    /**
     * id : 2000000080
     * nickname :
     * head_img :
     * user_id : 0
     * redpack : {"wishing":"hhhhss","redpack_passkey":"test@2000000080","theme_id":1,"redpack_id":"2000025065"}
     */

    public String id;
    public String nickname;
    public String head_img;
    public String user_id;
    public RedPackBean redpack;


    /**
     * The nested class is Serializable too, since serializing the outer object writes redpack, and
     * a non-serializable field type would throw NotSerializableException.
     */
    public static class RedPackBean implements Serializable {
        /**
         * wishing : hhhhss
         * redpack_passkey : test@2000000080
         * theme_id : 1
         * redpack_id : 2000025065
         */

        public String wishing;
        public String redpack_passkey;
        public int theme_id;
        public String redpack_id;


    }
}
