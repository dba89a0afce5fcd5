/*
 * Callbacks a host implements so that it can be driven from elsewhere. They cover scene switching,
 * loading state, plane display and actions, stickers, UI updates, text, photo and map widgets,
 * emoji, red packets, web pages, dialogs and location. Only onSendEmoji and sendYxMsg return a
 * value, a boolean that lets the caller learn the host's result. The type parameter T types only
 * the data passed to the keyed commonCallback.
 */
package com.quaveren.ata.listener;

import com.quaveren.ata.module.bean.PlaneBean;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.SendPlaneResultBean;
import com.quaveren.ata.module.bean.UIBean;

import org.json.JSONObject;

public interface CommandCallback<T> {
    void turnToSceneafter(ProfileBean profile);

    void showLoadingUI(boolean visible);

    void sendSceneMessage(String msg);

    void commonCallback();

    void commonCallback(String key, T data);

    void showPlane(boolean actived, int anime);

    void hidePlane();

    void backNormalAR();

    void getLocationNoUI();

    void updateStickerContent(JSONObject sticker);

    void updateUI(UIBean res);

    void notifyServer(int reason, String notification, String command);

    void downloadRes(String resName);

    void onScriptCallChangeBtn(int type, int enable, JSONObject data);

    void updateUndo(boolean active);

    void showTextWidget(String title, int maxLen, String hint, String preset);

    void showPhotopicker(String title, int maxItem, int requestCode);

    boolean onSendEmoji(String type);

    void showMapWidget();

    void pushPlane();

    void openPlane(PlaneBean plane);

    void onPlaneCaught(PlaneBean plane);

    void onSendPlaneAnimFinished();

    void onSendPlaneResult(SendPlaneResultBean result);

    boolean sendYxMsg(String msg);

    void onTapRedPack(String packId);

    void onShowRedPack(String packId);

    void openWebPage(String url);

    void makeViewPagerSlipable(boolean canSlip);

    void showConfirmDialog(String message);

    void gameInviteFriend(int game);

    void viewLocation(String id);

    void onShowScene(String sceneId);

    void scanScene(int type);
}
