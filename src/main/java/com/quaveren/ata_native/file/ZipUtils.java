/*
 * Unpacks a zip archive into a folder and packs a file or folder tree into a new archive,
 * streaming every entry through one copy loop with an 8 KB buffer. Both methods create missing
 * folders themselves and report a failed precondition as false. Read and write errors throw
 * IOException to the caller.
 */
package com.quaveren.ata_native.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip and unzip over java.util.zip.
 */
public class ZipUtils {
    private static final int BUFFER_SIZE = 8192;

    public static boolean unzipFile(String zipFilePath, String destDirPath) throws IOException {
        return unzipFile(new File(zipFilePath), new File(destDirPath));
    }

    /**
     * Unpacks every entry of the archive under destDir (made if missing), keeping the folders
     * inside the archive.
     */
    public static boolean unzipFile(File zipFile, File destDir) throws IOException {
        if (zipFile == null || destDir == null || !zipFile.isFile()) {
            return false;
        }
        if (!destDir.exists() && !destDir.mkdirs()) {
            return false;
        }
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            // Canonical paths resolve ".." and links, so each entry's real destination can be
            // compared with the folder.
            String destCanonical = destDir.getCanonicalPath();
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                String targetCanonical = target.getCanonicalPath();
                // An entry landing outside destDir, such as "../a.txt", ends the unzip with false;
                // entries already written stay on disk.
                if (!targetCanonical.equals(destCanonical)
                        && !targetCanonical.startsWith(destCanonical + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    // Folder entries are made even when empty, and an existing folder is accepted.
                    if (!target.isDirectory() && !target.mkdirs()) {
                        return false;
                    }
                } else {
                    File parent = target.getParentFile();
                    // Parents are made per file because an archive may list a file before, or
                    // without, its folder entry.
                    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                        return false;
                    }
                    // Only the output is closed per entry; in stays open for the next
                    // getNextEntry.
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // this copies exactly one entry.
                        copy(in, out);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Packs a file, or a folder with everything in it, into zipFilePath; entries start with the
     * source's own name.
     */
    public static boolean zipFile(String srcFilePath, String zipFilePath) throws IOException {
        File src = new File(srcFilePath);
        if (!src.exists()) {
            return false;
        }
        File zip = new File(zipFilePath);
        File parent = zip.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)))) {
            // For src "/a/scene" holding b.png, the entries are "scene/" and "scene/b.png".
            zip(src, src.getName(), out);
        }
        return true;
    }

    private static void zip(File file, String name, ZipOutputStream out) throws IOException {
        if (file.isDirectory()) {
            // The trailing slash marks a folder entry, so empty folders come back on unzip.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zip(child, name + "/" + child.getName(), out);
                }
            }
        } else {
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                copy(in, out);
            }
            out.closeEntry();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
