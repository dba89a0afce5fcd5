/*
 * Prepares and extracts the scene archive, and offers helpers that unpack a zip beside itself and
 * then delete it. isZipFileSuccess takes the scene folder from getSceneFileDir. If that folder is
 * missing or empty, it copies the bundled ata.zip from assets into it, unpacks it there and
 * removes the copy. Each helper reports success as a boolean and turns IOException into false
 * after printing it.
 */
package com.quaveren.ata_native.file;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * FileZip管理类
 */

public class FileZip {

    private static final String fileName = "ata.zip";
    private static String fileDir;

    /**
     * Copies the asset into fileDir, unpacks it beside itself, then deletes the copy; returns
     * false if any step fails or throws.
     */
    private static boolean ZipFile(Context context, String fileDir) {
        try {
            if (FileUtils.writeFileFromAsset(context, fileDir + fileName)) {
                if (ZipUtils.unzipFile(fileDir + fileName, fileDir)) {
                    FileUtils.deleteFile(fileDir + fileName);
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean isZipFileSuccess(Context context) {
        String fileDir = getSceneFileDir(context);
        return isZipSuccess(context, fileDir);
    }

    private static boolean isZipSuccess(Context context, String fileDir) {
        boolean hasZip = false;
        if (FileUtils.isDir(fileDir)) {
            File file = new File(fileDir);
            // A folder with any entry counts as already extracted; its contents are not checked.
            if (file.list().length > 0) { //容错
                hasZip = true;
            } else { //删除旧的
                // An empty folder is removed and the archive extracted again.
                FileUtils.deleteDir(fileDir);
                hasZip = ZipFile(context, fileDir);
            }
        } else {
            hasZip = ZipFile(context, fileDir);
        }
        return hasZip;
    }


    public static boolean ZipFileSuccess(Context context, String fileDir) {
        String outputFolder = fileDir;
        try {
            if (fileDir.endsWith(".zip")) {
                // Removing the extension names the output folder after the archive, e.g.
                // /data/scene.zip unpacks into /data/scene.
                outputFolder = fileDir.replace(".zip", "");
            }
            if (ZipUtils.unzipFile(fileDir, outputFolder)) {
                FileUtils.deleteFile(fileDir);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ZipFileSuccess", "ZipFileSuccess: "+e.toString());
        }
        return false;
    }




    public static boolean ZipFileToCurrentFolder(Context context, String zipPath) {
        try {
            // Everything before the last slash is the archive's folder, e.g. /a/b/pack.zip unpacks
            // into /a/b.
            String filePath = zipPath.substring(0, zipPath.lastIndexOf("/"));
            if (ZipUtils.unzipFile(zipPath, filePath)) {
                FileUtils.deleteFile(zipPath);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ZipFileSuccess", "ZipFileSuccess: "+e.toString());
        }
        return false;
    }

    public static boolean unZipFileSuccess(Context context, String fileDir) {
        try {
            // The folder holding the archive is used as the output folder.
            if (ZipUtils.unzipFile(fileDir, new File(fileDir).getAbsoluteFile().getParent())) {
                FileUtils.deleteFile(fileDir);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ZipFileSuccess", "ZipFileSuccess: "+e.toString());
        }
        return false;
    }

    public static String getSceneFileDir(Context context) {
        // External storage is preferred when available; otherwise the app's internal files
        // directory is used.
        if (SDCardUtils.isSDCardEnable()) {
            return SDCardUtils.getSDCardPath() + "com.quaveren.ata/scene/";
        } else {
            return context.getFilesDir().getAbsolutePath() + "/scene/";
        }
    }

    public static String getFileDir(Context context) {
        if (SDCardUtils.isSDCardEnable()) {
            return SDCardUtils.getSDCardPath() + "com.quaveren.ata/";
        } else {
            // This path has no trailing slash, unlike the external one, so callers appending names
            // must add the separator.
            return context.getFilesDir().getAbsolutePath();
        }
    }
}
