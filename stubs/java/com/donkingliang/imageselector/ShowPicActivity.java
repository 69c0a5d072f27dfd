package com.donkingliang.imageselector;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Stand-in for ImageSelector's ShowPicActivity: shows the picture of the "pic" extra (a URL or a
 * file path) on a black screen; a tap closes it.
 */
public class ShowPicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        Glide.with(this).load(getIntent().getStringExtra("pic")).into(imageView);
    }
}
