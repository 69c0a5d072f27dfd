/*
 * The screen is built in code from a recursive scan of one folder, with no camera entry, preview
 * or folder choice, unlike the library's picker; IS_CAMERA_IMAGE is always false.
 */
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for ImageSelector's picker screen: lists the image files in the device's pictures
 * folder, newest first. Single pick returns at the first tap; multi pick toggles rows (up to the
 * max count) and returns on "确定". With crop on, the result is a copy cut to the ratio (width /
 * height) in the app's cache folder. The result holds the paths under select_result, RESULT_OK.
 */
public class ImageSelectorActivity extends Activity {

    private boolean single;
    private int maxSelectCount;
    private boolean crop;
    private float cropRatio;
    private final ArrayList<String> selected = new ArrayList<>();
    private TextView tvConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        single = getIntent().getBooleanExtra(ImageSelector.KEY_SINGLE, false);
        maxSelectCount = getIntent().getIntExtra(ImageSelector.KEY_MAX_SELECT_COUNT, 0);
        crop = getIntent().getBooleanExtra(ImageSelector.KEY_CROP, false);
        cropRatio = getIntent().getFloatExtra(ImageSelector.KEY_CROP_RATIO, 1f);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.parseColor("#FF2E4A3A"));
        bar.setPadding(pad, pad, pad, pad);
        TextView tvBack = barText("返回");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = barText("选择图片");
        tvTitle.setGravity(Gravity.CENTER);
        bar.addView(tvBack);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tvConfirm = barText("确定");
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) {
                    finishWith(selected);
                }
            }
        });
        tvConfirm.setVisibility(single ? View.GONE : View.VISIBLE);
        bar.addView(tvConfirm);
        root.addView(bar);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        List<File> images = new ArrayList<>();
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), images);
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int c = Long.compare(b.lastModified(), a.lastModified());
                return c != 0 ? c : a.getName().compareTo(b.getName());
            }
        });
        if (images.isEmpty()) {
            TextView tvEmpty = new TextView(this);
            tvEmpty.setText("没有图片");
            tvEmpty.setPadding(pad, pad, pad, pad);
            list.addView(tvEmpty);
        }
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (File image : images) {
            final String path = image.getAbsolutePath();
            final LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this).load(image).into(iv);
            row.addView(iv, new LinearLayout.LayoutParams(size, size));
            TextView tvName = new TextView(this);
            tvName.setText(image.getName());
            tvName.setTextColor(Color.parseColor("#FF222222"));
            tvName.setPadding(pad, 0, 0, 0);
            row.addView(tvName);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick(row, path);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView barText(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        return tv;
    }

    private void findImages(File dir, List<File> images) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findImages(file, images);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp")) {
                images.add(file);
            }
        }
    }

    private void onImageClick(View row, String path) {
        if (single) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            finishWith(paths);
            return;
        }
        if (selected.remove(path)) {
            row.setBackgroundColor(Color.TRANSPARENT);
        } else if (maxSelectCount > 0 && selected.size() >= maxSelectCount) {
            Toast.makeText(this, "最多只能选" + maxSelectCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
            row.setBackgroundColor(Color.parseColor("#FFCFE8D8"));
        }
        tvConfirm.setText(selected.isEmpty() ? "确定" : "确定(" + selected.size() + (maxSelectCount > 0 ? "/" + maxSelectCount : "") + ")");
    }

    private void finishWith(ArrayList<String> paths) {
        ArrayList<String> result = new ArrayList<>();
        for (String path : paths) {
            // With crop on, each path is swapped for its cropped copy, or kept as it is when
            // decoding or writing fails.
            result.add(crop ? cropImage(path) : path);
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra(ImageSelector.SELECT_RESULT, result);
        intent.putExtra(ImageSelector.IS_CAMERA_IMAGE, false);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 按宽高比居中剪切，存到缓存目录；无法解码时用原图
     */
    private String cropImage(String path) {
        Bitmap source;
        try {
            // decodeFile reaches into FileDescriptor, which native graphics on the JVM may not open
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return path;
        }
        if (source == null) {
            return path;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        // The crop is cut from the centre with no crop screen: a 4000x3000 image at ratio 1 keeps
        // 3000x3000 from x = 500, while a 1000x1000 image at ratio 1.5 keeps height round(666.7) =
        // 667 from y = 166.
        if (width > height * cropRatio) {
            cropWidth = Math.max(1, Math.round(height * cropRatio));
        } else {
            cropHeight = Math.max(1, Math.round(width / cropRatio));
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        // Every copy is saved as JPEG at quality 90 whatever the source format, so a PNG comes
        // back as a JPEG.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return path;
        }
        return file.getAbsolutePath();
    }
}
