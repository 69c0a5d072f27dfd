package com.garvebex.ask.tea.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dordabex.common.ToastUtils;
import com.garvebex.ask.tea.activity.LoginActivity;

/**
 * Base of every fragment. The subclass gives its layout in setLayout() and finds its views in
 * init(view), which runs on the inflated root before the fragment resumes.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(setLayout(), container, false);
        init(view);
        return view;
    }

    public abstract int setLayout();

    public abstract void init(View view);

    /**
     * Does nothing here. Subclasses handle their own ids, some after calling super.
     */
    @Override
    public void onClick(View v) {

    }

    public void showMsg(String msg) {
        ToastUtils.showToast(getActivity(), msg);
    }

    public void goToLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }
}
