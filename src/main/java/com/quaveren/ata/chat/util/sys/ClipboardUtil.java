/*
 * Copies text to the system clipboard and confirms it with a short toast.
 */
package com.quaveren.ata.chat.util.sys;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * 剪贴板
 */
public class ClipboardUtil {

    /**
     * Puts the text on the clipboard and says so.
     */
    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and no toast shows.
        if (cm == null) {
            return;
        }
        // The null label leaves the clip without a description.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }
}
