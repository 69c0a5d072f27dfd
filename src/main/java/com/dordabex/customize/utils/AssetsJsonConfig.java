/*
 * Reads a file from the app's assets into one string.
 */
package com.dordabex.customize.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取assets文件
 */
public class AssetsJsonConfig {

    /**
     * Returns the whole asset as UTF-8 text, or "" when it can't be read.
     */
    public static String parseFile(Context context, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = context.getAssets().open(fileName);
            // Copies in 4 KB chunks until read returns -1, then decodes all collected bytes as
            // UTF-8 in one go. A multi-byte character split across two chunks therefore still
            // decodes correctly.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
