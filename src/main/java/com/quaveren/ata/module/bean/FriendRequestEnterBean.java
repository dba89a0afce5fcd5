/*
 * Public-field holder for a friend-request reply: errno, and data with a user profile and a notify
 * record, field names following the sample keys.
 */
package com.quaveren.ata.module.bean;

public class FriendRequestEnterBean {

    /**
     * data : {"profile":{"user_id":2100102406,"nickname":"我是谁","status":3,"head_img":"","sex":1,"signature":"","mobile_no":"","is_friend":1,"notify_setting":2,"birthday":1093953960,"wechat_uid":1,"qq_uid":1,"platform":"","latitude":0,"longitude":0,"profile_complete":1,"Id":20100100259,"src_code":0,"restriction":0,"initial":"#"},"notify":{"Id":"test@2100102406"}}
     * errno : 0
     */

    public DataBean data;
    public int errno;

    public static class DataBean {
        /**
         * profile : {"user_id":2100102406,"nickname":"我是谁","status":3,"head_img":"","sex":1,"signature":"","mobile_no":"","is_friend":1,"notify_setting":2,"birthday":1093953960,"wechat_uid":1,"qq_uid":1,"platform":"","latitude":0,"longitude":0,"profile_complete":1,"Id":20100100259,"src_code":0,"restriction":0,"initial":"#"}
         * notify : {"Id":"test@2100102406"}
         */

        public ProfileBean profile;
        /**
         * notify sits beside profile rather than inside it, so the two are read separately from
         * data.
         */
        public NotifyBean notify;

        public static class ProfileBean {
            /**
             * user_id : 2100102406
             * nickname : 我是谁
             * status : 3
             * head_img :
             * sex : 1
             * signature :
             * mobile_no :
             * is_friend : 1
             * notify_setting : 2
             * birthday : 1093953960
             * wechat_uid : 1
             * qq_uid : 1
             * platform :
             * latitude : 0
             * longitude : 0
             * profile_complete : 1
             * Id : 20100100259
             * src_code : 0
             * restriction : 0
             * initial : #
             */

            public int user_id;
            /**
             * user_id is an int; the sample 2100102406 sits 47381241 below the int maximum
             * 2147483647.
             */
            public String nickname;
            public int status;
            public String head_img;
            public int sex;
            public String signature;
            public String mobile_no;
            public int is_friend;
            public int notify_setting;
            /**
             * birthday is an int, and the sample 1093953960 fits.
             */
            public int birthday;
            /**
             * wechat_uid and qq_uid are strings although the sample shows the bare number 1.
             */
            public String wechat_uid;
            public String qq_uid;
            public String platform;
            /**
             * latitude and longitude are doubles; the sample gives 0 for both.
             */
            public double latitude;
            public double longitude;
            public int profile_complete;
            /**
             * A long, since the sample 20100100259 is above the int maximum of 2147483647.
             */
            public long Id;
            public int src_code;
            public int restriction;
            /**
             * initial holds a single character in the sample, "#".
             */
            public String initial;
        }

        /**
         * NotifyBean keeps only a string Id; the sample "test@2100102406" ends with the same
         * number as profile.user_id.
         */
        public static class NotifyBean {
            /**
             * Id : test@2100102406
             */

            public String Id;
        }
    }
}
