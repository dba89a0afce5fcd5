/*
 * Holds string keys for stored values: message counters, a server host, an errno pair and two
 * friend-request paging markers.
 */
package com.quaveren.ata.constants;

public class SPConstant {
    public final static String UNREAD_MSG = "unread_msg";
    public final static String SYSTEM_MSG_COUNT = "system_msg_count";
    public final static String FRIEND_MSG_COUNT = "friend_msg_count";
    public final static String AIRPORT_MSG_COUNT = "airport_msg_count";
    public final static String CARD_MSG_COUNT = "card_msg_count";
    public static final String PREF_SERVER_HOST ="pref_server_host" ;
    public final static String ERRNO = "errno";
    public static final String SCENE_MSG_COUNT = "scene_msg_count";
    public static final String ERRNO_VERSION = "errno_version";
    /**
     * The FRIEND_LIST_ names store values that start with friend_request_, so search by value as
     * well as by name.
     */
    public static final String FRIEND_LIST_NEXT_SIGN="friend_request_next_sign";
    public static final String FRIEND_LIST_NEXT_ID="friend_request_next_id";

}
