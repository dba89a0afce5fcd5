/*
 * Thin wrappers that pass every call unchanged to com.quaveren.ata_native.file.FileUtils and
 * return its result. Callers in this package can use the file helpers without importing the other
 * package. None of these methods adds checks or state of its own.
 */
package com.quaveren.ata.utils;

/**
 * 文件读写工具类; the same file work as com.quaveren.ata_native.file.FileUtils, which does it.
 */
public class FileUtils {

    /**
     * @param charsetName an empty name reads with UTF-8
     * @return the file's text, or null when it is missing or unreadable
     */
    public static String readFile2String(String filePath, String charsetName) {
        // Arguments, including a null path or charset, go on unchanged, and whatever the delegate
        // returns or throws reaches the caller as is.
        return com.quaveren.ata_native.file.FileUtils.readFile2String(filePath, charsetName);
    }

    /**
     * Writes the text as UTF-8, making the parent folders first.
     *
     * @param append true adds to the end of the file, false replaces it
     */
    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        return com.quaveren.ata_native.file.FileUtils.writeFileFromString(filePath, content, append);
    }

    /**
     * @return true when the file is gone afterwards (also when it never existed)
     */
    public static boolean deleteFile(String filePath) {
        return com.quaveren.ata_native.file.FileUtils.deleteFile(filePath);
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDir(String dirPath) {
        return com.quaveren.ata_native.file.FileUtils.deleteDir(dirPath);
    }
}
