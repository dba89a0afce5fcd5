/*
 * Relays commands between the playground scene and the app UI. Incoming events from CommandManager
 * are posted to mHandler, decoded to strings, and dispatched by name to the registered
 * PlaygroundCmdCallback with fields parsed from JSON args. The public methods send the other
 * direction: each posts one named scene event with a JSON argument string.
 */
package com.quaveren.ata.manager;

import android.content.Context;

import com.quaveren.ata.listener.PlaygroundCmdCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaygroundCmdManager extends CommandManager {

    /**
     * Must be set through registerCmdCallback before any handled event arrives, otherwise dispatch
     * throws NullPointerException.
     */
    private PlaygroundCmdCallback cmdCallback;

    public PlaygroundCmdManager(Context context) {
        super(context);
    }

    @Override
    public void notifyEventNeedHandle(byte[] name, byte[] args) {
        super.notifyEventNeedHandle(name, args);
        // The base class sees the event first, then handling moves to mHandler's thread, so
        // callbacks run there rather than on the caller's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The bytes are decoded with the platform default charset.
                handler(new String(name), new String(args));
            }
        });
    }

    private void handler(String name, String args) {
        // 根据action开启相应模块
        switch (name) {
            case "ground_c":
                try {
                    JSONObject json = new JSONObject(args);
                   // getString throws when user_id is missing, so the callback is skipped and the
                   // error only logged.
                   String userId= json.getString("user_id");
                    cmdCallback.onTouchUser(userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "plane_n":
                cmdCallback.onCardFoldFinish();
                break;
            case "plane_g":
                cmdCallback.onCardShouldDismiss();
                break;
            case "playground_a":
                try {
                    JSONObject getObject = new JSONObject(args);
                    int gender = getObject.getInt("gender");
                    int level = getObject.getInt("level");
                    cmdCallback.onGetUserLevel(gender,level);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "base_af":
                try {
                    JSONObject getObject = new JSONObject(args);
                    boolean b = getObject.getBoolean("enable");
                    cmdCallback.makeViewPagerSlipable(b);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "plane_i":
                try {
                    JSONObject getObject = new JSONObject(args);
                    // optString returns an empty string for a missing key, so onSendCard still
                    // runs even when fields are absent.
                    String userId = getObject.optString("user_id");
                    String nickName = getObject.optString("nick_name");
                    cmdCallback.onSendCard(userId,nickName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    // 广场FragmentCmd
    public void refresh() {
        // Commands without data send an empty JSON object as their argument.
        notifyEventNeedSceneHandle("ground_d", "{}");
    }

    public void createCard(String image){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("image",image);
            notifyEventNeedSceneHandle("plane_f",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void cardDismissed() {
        notifyEventNeedSceneHandle("plane_h","{}");
    }

    public void resend(boolean resend) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resend",resend);
            notifyEventNeedSceneHandle("ground_e",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void registerCmdCallback(PlaygroundCmdCallback callback){
        cmdCallback=callback;
    }

}
