package com.garvebex.ask.tea.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvebex.ask.tea.R;

/**
 * A screen with the common title bar (back, title, right text or image menu). The subclass gives
 * the content below the bar in setContainsLayout() and finds its views in start().
 */
public abstract class BaseTitleActivity extends BaseActivity {

    ImageView iv_back;
    TextView tv_title;
    TextView tv_right_menu;
    ImageView iv_right_menu;
    FrameLayout fl_base_content;

    Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept before super, because start() runs inside super.onCreate and may ask for it.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayout() {
        return R.layout.act_base_title;
    }

    @Override
    public void init() {
        iv_back = findViewById(R.id.iv_back);
        // The activity is the listener, so subclasses can also handle iv_back after super.onClick.
        iv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_right_menu = findViewById(R.id.tv_right_menu);
        iv_right_menu = findViewById(R.id.iv_right_menu);
        fl_base_content = findViewById(R.id.fl_base_content);
        LayoutInflater.from(this).inflate(setContainsLayout(), fl_base_content, true);
        start();
    }

    public abstract int setContainsLayout();

    public abstract void start();

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Both menus are hidden until asked for. Each call shows the menu again, since a caller may
     * have hidden it.
     */
    public TextView getTvMenu() {
        tv_right_menu.setVisibility(View.VISIBLE);
        return tv_right_menu;
    }

    public ImageView getIvMenu() {
        iv_right_menu.setVisibility(View.VISIBLE);
        return iv_right_menu;
    }

    /**
     * The bundle onCreate received; null on a fresh start.
     */
    public Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
