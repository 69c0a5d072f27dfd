/*
 * Only single, crop, ratio and max count reach the picker; useCamera and canPreview are stored but
 * never sent, so no camera or preview is offered.
 */
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

/**
 * Stand-in for ImageSelector's ImageSelector: a builder that opens the picker
 * (ImageSelectorActivity) for a result. The result intent holds the chosen paths under
 * SELECT_RESULT.
 */
public class ImageSelector {

    public static final String SELECT_RESULT = "select_result";
    public static final String IS_CAMERA_IMAGE = "is_camera_image";

    public static final String KEY_SINGLE = "single";
    public static final String KEY_MAX_SELECT_COUNT = "max_select_count";
    public static final String KEY_CROP = "crop";
    public static final String KEY_CROP_RATIO = "crop_ratio";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {

        private boolean useCamera;
        private boolean crop;
        private float cropRatio = 1f;
        private boolean single;
        private int maxSelectCount;
        private boolean canPreview;

        public ImageSelectorBuilder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        public ImageSelectorBuilder setCrop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public ImageSelectorBuilder setCropRatio(float ratio) {
            this.cropRatio = ratio;
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public ImageSelectorBuilder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        public ImageSelectorBuilder canPreview(boolean canPreview) {
            this.canPreview = canPreview;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            // 剪切时只能单选；数量不大于0时不限
            intent.putExtra(KEY_SINGLE, single || crop);
            intent.putExtra(KEY_MAX_SELECT_COUNT, maxSelectCount);
            intent.putExtra(KEY_CROP, crop);
            intent.putExtra(KEY_CROP_RATIO, cropRatio);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
