package com.quaveren.ata.utils;

import android.content.Context;

import com.quaveren.ata_native.file.FileZip;

import java.io.File;

/**
 * 文件目录管理: every folder the app keeps its files in. Folder getters end with "/" and make
 * the folder when it is missing. setContext must be called first (MyApplication.onCreate).
 */
public class FileManager {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 应用根目录, the same root FileZip unpacks the bundled resources under
     */
    public static String getFileDir() {
        String dir = FileZip.getFileDir(sContext);
        return mkdirs(dir.endsWith("/") ? dir : dir + "/");
    }

    /**
     * 引擎通用资源目录: the "ata" folder unpacked from the bundled ata.zip. Not made here:
     * FileZip takes a non-empty scene folder as already unpacked.
     */
    public static String getATAFileDir() {
        return FileZip.getSceneFileDir(sContext) + "ata/";
    }

    /** 主场景 (bundled) */
    public static String getMainSceneDir() {
        return getATAFileDir() + "main";
    }

    /** 操场场景 (bundled) */
    public static String getPlaygroundSceneDir() {
        return getATAFileDir() + "playground";
    }

    /** 机场场景 (bundled) */
    public static String getPlaneSceneDir() {
        return getATAFileDir() + "plane";
    }

    /**
     * 某个场景的目录 (its setup.json lives here); no trailing "/"
     */
    public static String getSceneDir(String sceneId) {
        String dir = getFileDir() + "scenes/" + sceneId;
        new File(dir).mkdirs();
        return dir;
    }

    /** 主场景列表文件 */
    public static String getMainSceneProfile() {
        return getFileCacheDir() + "main_scene_profile.json";
    }

    /** 网络缓存等 */
    public static String getFileCacheDir() {
        return mkdirs(getFileDir() + "cache/");
    }

    /** 场景资源包(下载、解压) */
    public static String getGameResDir() {
        return mkdirs(getFileDir() + "game/");
    }

    /** 录制的视频 */
    public static String getVideoSaveDir() {
        return mkdirs(getFileDir() + "video/");
    }

    /** 临时文件 */
    public static String getTempDir() {
        return mkdirs(getFileDir() + "temp/");
    }

    /** 图片缓存(下载、压缩) */
    public static String getPictureCacheDir() {
        return mkdirs(getFileDir() + "picture/");
    }

    /** 道具: snippet/ 与 sticker/ 两个子目录 */
    public static String getToolsDir() {
        return mkdirs(getFileDir() + "tools/");
    }

    public static String getSnippetDir() {
        return mkdirs(getToolsDir() + "snippet/");
    }

    public static String getStickerDir() {
        return mkdirs(getToolsDir() + "sticker/");
    }

    /** 画笔 */
    public static String getBrushDir() {
        return mkdirs(getFileDir() + "brush/");
    }

    private static String mkdirs(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }
}
