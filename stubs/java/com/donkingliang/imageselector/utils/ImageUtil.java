package com.donkingliang.imageselector.utils;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for ImageSelector's ImageUtil: deletes an image file (a cropped copy once uploaded).
 */
public class ImageUtil {

    public static boolean deleteImage(Context context, String path) {
        return path != null && new File(path).delete();
    }
}
