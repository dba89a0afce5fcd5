/*
 * Routes a jump JSON object to a screen, with its "page" string choosing the destination. Nine
 * pages start ATMainActivity with an int under "intent_type_key", plus extras for some of them.
 * Most of the others start a dedicated activity directly. handleJump is the only public router; a
 * missing required field throws JSONException, which is caught and printed so nothing opens, and
 * an unmatched page also opens nothing.
 */
package com.quaveren.ata.jump;

import android.content.Context;
import android.content.Intent;

import com.quaveren.ata.chat.ui.ChatActivity;
import com.quaveren.ata.chat.ui.ChatRoomActivity;
import com.quaveren.ata.ui.SplashActivity;
import com.quaveren.ata.ui.WebShareActivity;
import com.quaveren.ata.ui.scene.ATMainActivity;
import com.quaveren.ata.ui.scene.ATSceneAnnounceActivity;
import com.quaveren.ata.ui.scene.ATSysNotifyActivity;
import com.quaveren.ata.ui.user.ATFriendRequestActivity;
import com.quaveren.ata.ui.user.ATWalletActivity;
import com.quaveren.ata.ui.user.HomepageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpHelper {

    /**
     * These codes are the values placed under "intent_type_key" and read by ATMainActivity.
     */
    public static final int SHOW_SCENE = 890;
    public static final int GO_PIAZZA = 891;
    public static final int GO_USER_PAGE = 892;
    public static final int GO_FRIEND_PAGE = 893;
    public static final int GO_MESSAGE_PAGE = 894;
    public static final int GO_SCENE_NOTIFY = 895;
    public static final int GO_SCENE = 896;
    public static final int GO_OPEN_FMESSAGE = 897;


    /**
     * Fields read with getString abort the whole jump when absent, while go_user_home and
     * go_open_fmessage use optString and go on with a default value instead.
     */
    public static void handleJump(Context context, JSONObject jump) {
        try {
            String page = jump.getString("page");
            switch (page) {
                case "go_sys_notify":
                    goSysNotify(context);
                    break;
                case "go_notify":
                    goSceneNotifyList(context);
                    break;
                case "go_scene":
                    // The entire jump object is forwarded as a string extra, not just selected
                    // fields.
                    goScene(context, jump.toString());
                    break;
                case "go_scene_notify":
                    goSceneNotify(context, jump.getString("scene_id"));
                    break;
                case "go_piazza":
                    goPiazza(context);
                    break;
                case "go_user_page":
                    goUserPage(context);
                    break;
                case "go_user_home":
                    goUserHome(context, jump.optString("user_id"));
                    break;
                case "go_friend_page":
                    goFriendPage(context);
                    break;
                case "go_message_page":
                    goMessagePage(context);
                    break;
                case "go_user_wallet":
                    goUserWallet(context);
                    break;
                case "go_fmessage":
                    goAirport(context);
                    break;
                case "go_chat":
                    // Requires scene_id and a nested team object holding tid; if either is
                    // missing, the jump is aborted.
                    goChat(context, jump.getString("scene_id"), jump.getJSONObject("team").getString("tid"));
                    break;
                case "go_open_fmessage":
                    goOpenFmessage(context, jump.optString("fmsg_id"));
                    break;
                case "go_friend_request":
                    goFriendRequest(context);
                    break;
                case "friend_request_agree":
                    goFriendRequestAgree(context, jump.getString("share_user_id"), jump.getString("share_id"));
                    break;
                case "go_webpage":
                    // The web page activity receives the whole jump JSON as a string.
                    WebShareActivity.start(context, jump.toString());
                    break;
                case "go_app":
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries fmsg_id as an extra alongside GO_OPEN_FMESSAGE.
     */
    private static void goOpenFmessage(Context context, String fmsg_id) {
        Intent intent = new Intent(context, ATMainActivity.class);
        intent.putExtra("intent_type_key", GO_OPEN_FMESSAGE);
        intent.putExtra("fmsg_id", fmsg_id);
        context.startActivity(intent);
    }

    /**
     * A tid containing "|" is treated as two user ids, and a one-to-one chat opens with whichever
     * one is not the current user. For example, tid "12|34" with sUserId 12 opens ChatActivity for
     * "34". ChatRoomActivity is then started in every case, this one included.
     */
    private static void goChat(Context context, String scene_id, String tid) {

        if (tid.contains("|")) {
            // The pipe is escaped because split takes a regular expression, where a bare | matches
            // the empty string and would split between every character.
            String[] split = tid.split("\\|");
            String user_id = split[0].equals(String.valueOf(ATMainActivity.sUserId)) ? split[1] : split[0];
            ChatActivity.start(context, user_id, null);
        }

        ChatRoomActivity.start(context, tid);

    }

    /**
     * Public entry that sends SHOW_SCENE with no extras, unlike the private overload used by
     * handleJump, which sends GO_SCENE plus the jump JSON.
     */
    public static void goScene(Context context) {
        goMainActivityWitchKey(context, SHOW_SCENE);
    }


    private static void goScene(Context context, String jump) {
        Intent intent = new Intent(context, ATMainActivity.class);
        intent.putExtra("intent_type_key", GO_SCENE);
        intent.putExtra("jump", jump);
        context.startActivity(intent);
    }

    private static void goSysNotify(Context context) {
        startActivity(context, ATSysNotifyActivity.class);
    }

    private static void goSceneNotifyList(Context context) {
        goMainActivityWitchKey(context, GO_SCENE_NOTIFY);
    }

    private static void goSceneNotify(Context context, String scene_id) {
        ATSceneAnnounceActivity.start(context, scene_id);
    }


    private static void goMessagePage(Context context) {
        goMainActivityWitchKey(context, GO_MESSAGE_PAGE);
    }

    private static void goFriendPage(Context context) {
        goMainActivityWitchKey(context, GO_FRIEND_PAGE);
    }

    private static void goUserPage(Context context) {
        goMainActivityWitchKey(context, GO_USER_PAGE);
    }

    private static void goAirport(Context context) {
        // Uses the literal code 1002 rather than one of the constants declared in this class.
        goMainActivityWitchKey(context, 1002);
    }
    private static void goPiazza(Context context) {
        goMainActivityWitchKey(context, GO_PIAZZA);
    }

    /**
     * Shared helper that starts ATMainActivity with only the code under intent_type_key and no
     * other extras.
     */
    private static void goMainActivityWitchKey(Context context, int integer) {
        Intent intent = new Intent(context, ATMainActivity.class);
        intent.putExtra("intent_type_key", integer);
        context.startActivity(intent);
    }

    private static void goUserHome(Context context, String user_id) {
        HomepageActivity.start(context, user_id);
    }

    private static void goFriendRequestAgree(Context context, String share_user_id, String share_id) {
        Intent intent = new Intent(context, ATMainActivity.class);
        // The code comes from SplashActivity.FRIEND_REQUEST rather than this class's constants;
        // the two share ids travel as extras.
        intent.putExtra("intent_type_key", SplashActivity.FRIEND_REQUEST);
        intent.putExtra("share_user_id", share_user_id);
        intent.putExtra("share_id", share_id);
        context.startActivity(intent);
    }

    private static void goFriendRequest(Context context) {
        startActivity(context, ATFriendRequestActivity.class);
    }

    private static void goUserWallet(Context context) {
        startActivity(context, ATWalletActivity.class);
    }

    /**
     * Starts cls through a plain explicit Intent with no extras or flags.
     */
    private static void startActivity(Context context, Class cls) {
        context.startActivity(new Intent(context, cls));
    }
}
