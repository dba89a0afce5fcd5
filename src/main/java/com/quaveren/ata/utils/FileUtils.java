package com.quaveren.ata.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件读写工具类
 */
public class FileUtils {

    /**
     * @param charsetName an empty name reads with UTF-8
     * @return the file's text, or null when it is missing or unreadable
     */
    public static String readFile2String(String filePath, String charsetName) {
        if (TextUtils.isEmpty(filePath)) return null;
        File file = new File(filePath);
        if (!file.isFile()) return null;
        String charset = TextUtils.isEmpty(charsetName) ? "UTF-8" : charsetName;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Writes the text as UTF-8, making the parent folders first.
     *
     * @param append true adds to the end of the file, false replaces it
     */
    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        if (TextUtils.isEmpty(filePath) || content == null) return false;
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * @return true when the file is gone afterwards (also when it never existed)
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        return !file.exists() || (file.isFile() && file.delete());
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) return false;
        return deleteDir(new File(dirPath));
    }

    private static boolean deleteDir(File dir) {
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    if (!deleteDir(f)) return false;
                } else if (!f.delete()) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
