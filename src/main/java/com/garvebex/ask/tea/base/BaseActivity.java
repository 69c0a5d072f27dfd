package com.garvebex.ask.tea.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dordabex.common.ToastUtils;
import com.garvebex.ask.tea.activity.LoginActivity;

/**
 * Base of every screen. The subclass gives its layout in setLayout() and finds its views in init(),
 * which runs once the layout is set. Views may use the activity itself as their click listener.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayout());
        init();
    }

    public abstract int setLayout();

    public abstract void init();

    /**
     * Does nothing here. Subclasses handle their own ids, most after calling super.
     */
    @Override
    public void onClick(View v) {

    }

    public void showMsg(String msg) {
        ToastUtils.showToast(this, msg);
    }

    public void goToLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }
}
