/*
 * Wraps java.io file operations in static helpers that report failure as false or null instead of
 * throwing, printing the stack trace of an IOException. writeFileFromStream is the shared copy
 * loop behind the asset copy and the folder copy. Both it and writeFileFromString make missing
 * parent folders before opening the target. The deletes and copyDir recurse over folders and stop
 * at the first failure, leaving what was already done in place.
 */
package com.quaveren.ata_native.file;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the native side: asset copy, read and write text, delete, copy folders.
 */
public class FileUtils {

    /**
     * Copies the asset named like the target file (e.g. "ata.zip" for ".../scene/ata.zip") to
     * filePath, making the parent folders first.
     */
    public static boolean writeFileFromAsset(Context context, String filePath) {
        File file = new File(filePath);
        // Try-with-resources closes the stream here, since writeFileFromStream only reads it. A
        // missing asset throws IOException and gives false.
        try (InputStream in = context.getAssets().open(file.getName())) {
            return writeFileFromStream(file, in);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does not close in, which stays with the caller. Returns false only when the parent folder
     * cannot be made, and lets write errors throw.
     */
    private static boolean writeFileFromStream(File file, InputStream in) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // Overwrites an existing file.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }

    public static boolean isFileExists(String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    public static boolean isDir(String dirPath) {
        return dirPath != null && new File(dirPath).isDirectory();
    }

    /**
     * @return true when the file is gone afterwards (also when it never existed)
     */
    public static boolean deleteFile(String filePath) {
        return filePath != null && deleteFile(new File(filePath));
    }

    public static boolean deleteFile(File file) {
        // True when there was nothing to delete. An existing folder gives false, because only
        // plain files are deleted.
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }

    /**
     * Deletes the folder with everything in it; true when it is gone afterwards.
     */
    public static boolean deleteDir(String dirPath) {
        return dirPath != null && deleteDir(new File(dirPath));
    }

    public static boolean deleteDir(File dir) {
        if (dir == null) return false;
        // A missing folder counts as deleted; a plain file at this path gives false.
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Stops at the first child that cannot be removed; children already deleted stay
                // gone.
                if (f.isDirectory() ? !deleteDir(f) : !f.delete()) {
                    return false;
                }
            }
        }
        // The folder itself goes last, because delete only removes an empty folder.
        return dir.delete();
    }

    /**
     * @return the file's text, or null when it is missing or unreadable
     */
    public static String readFile2String(String filePath, String charsetName) {
        return filePath == null ? null : readFile2String(new File(filePath), charsetName);
    }

    public static String readFile2String(File file, String charsetName) {
        if (file == null || !file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, and the loop below stops at end of stream,
            // so a file that shrank meanwhile is read only up to offset.
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0, n;
            while (offset < bytes.length && (n = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += n;
            }
            // A null or empty charset falls back to UTF-8. An unknown one throws
            // UnsupportedEncodingException, an IOException, and gives null.
            return new String(bytes, 0, offset, charsetName == null || charsetName.isEmpty() ? "UTF-8" : charsetName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the text as UTF-8, making the parent folders first; append adds to the end.
     */
    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        if (filePath == null || content == null) return false;
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        // With append false, an existing file is truncated first.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the folder's content into destDirPath (made if missing), replacing files of the
     * same name; false when the source is no folder or a copy fails.
     */
    public static boolean copyDir(String srcDirPath, String destDirPath) {
        return copyDir(new File(srcDirPath), new File(destDirPath));
    }

    private static boolean copyDir(File srcDir, File destDir) {
        if (!srcDir.isDirectory()) return false;
        if (!destDir.exists() && !destDir.mkdirs()) return false;
        File[] files = srcDir.listFiles();
        // listFiles gives null on an I/O error, which is treated as failure.
        if (files == null) return false;
        for (File f : files) {
            // The target keeps the same name under the destination, and nested folders are copied
            // by recursion, so the tree keeps its shape.
            File target = new File(destDir, f.getName());
            if (f.isDirectory()) {
                if (!copyDir(f, target)) return false;
            } else {
                try (InputStream in = new FileInputStream(f)) {
                    if (!writeFileFromStream(target, in)) return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }
}
