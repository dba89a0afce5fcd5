/*
 * Gives an empty body for each CommandCallback method it overrides, so a caller can subclass it
 * and override only the callbacks it needs. Every void method here does nothing with its
 * arguments, and the two that return a boolean return false.
 */
package com.quaveren.ata.adapter;

import com.quaveren.ata.listener.CommandCallback;
import com.quaveren.ata.module.bean.PlaneBean;
import com.quaveren.ata.module.bean.ProfileBean;
import com.quaveren.ata.module.bean.SendPlaneResultBean;
import com.quaveren.ata.module.bean.UIBean;

import org.json.JSONObject;

public class CommandCallbackAdapter implements CommandCallback {
    /**
     * The scene name is ignored, like the arguments of every method below.
     */
    @Override
    public void onShowScene(String scene) {

    }

    @Override
    public void updateUI(UIBean uiBean) {

    }

    @Override
    public void updateUndo(boolean canUndo) {

    }

    @Override
    public void showPlane(boolean isCreate, int createPlaneType) {

    }

    @Override
    public void hidePlane() {

    }

    @Override
    public void openPlane(PlaneBean planeBean) {

    }

    @Override
    public void updateStickerContent(JSONObject textJson) {

    }

    @Override
    public void pushPlane() {

    }

    /**
     * One of two commonCallback overloads; this one takes no arguments and does nothing.
     */
    @Override
    public void commonCallback() {

    }

    @Override
    public void viewLocation(String commandName) {

    }

    @Override
    public void sendSceneMessage(String text) {

    }

    /**
     * The typed overload also ignores its type and content.
     */
    @Override
    public void commonCallback(String type, Object content) {

    }

    @Override
    public void notifyServer(int createPlaneType, String angle, String distance) {

    }

    @Override
    public boolean onSendEmoji(String emoji) {
        // Always false here; a subclass gives its own result.
        return false;
    }

    @Override
    public void onShowRedPack(String content) {

    }

    @Override
    public void onTapRedPack(String content) {

    }

    @Override
    public void onSendPlaneResult(SendPlaneResultBean sendPlaneResultBean) {

    }

    @Override
    public void onSendPlaneAnimFinished() {

    }

    @Override
    public void onPlaneCaught(PlaneBean planeBean) {

    }

    @Override
    public void onScriptCallChangeBtn(int id, int cmd, JSONObject jsonObject) {

    }

    @Override
    public boolean sendYxMsg(String text) {
        // Also always false, and the text is not used.
        return false;
    }

    @Override
    public void showTextWidget(String title, int maxChar, String content, String extra) {

    }

    @Override
    public void showMapWidget() {

    }

    @Override
    public void getLocationNoUI() {

    }

    @Override
    public void gameInviteFriend(int game_id) {

    }

    @Override
    public void showLoadingUI(boolean isVisible) {

    }

    @Override
    public void showPhotopicker(String cropStyle, int sizeX, int sizeY) {

    }

    @Override
    public void downloadRes(String url) {

    }

    @Override
    public void makeViewPagerSlipable(boolean slipable) {

    }

    @Override
    public void backNormalAR() {

    }

    @Override
    public void scanScene(int size) {

    }

    @Override
    public void turnToSceneafter(ProfileBean sceneInfo) {

    }

    @Override
    public void showConfirmDialog(String json) {

    }

    @Override
    public void openWebPage(String jump) {

    }
}
