/*
 * Puts plain text on the system clipboard as the primary clip, replacing what was there before;
 * label is the clip's description, kept apart from the copied text.
 */
package com.dordabex.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板
 */
public class ClipboardUtils {

    /**
     * 复制文本到剪贴板
     */
    public static void copy(Context context, String label, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
