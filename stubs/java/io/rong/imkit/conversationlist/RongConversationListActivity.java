/*
 * Rows come only from conversations opened through RouteUtils while this process runs, newest
 * first, and each row opens a private chat. IMKit's list instead reads stored conversations with
 * their last message and unread count.
 */
package io.rong.imkit.conversationlist;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imkit.widget.TitleBar;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

/**
 * Stand-in for RongCloud IMKit's RongConversationListActivity: the title of the intent over one
 * row per conversation opened (the peer's cached name); a row opens that conversation again.
 */
public class RongConversationListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle(getIntent().getStringExtra(RouteUtils.TITLE));
        titleBar.setRightVisible(false);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (final String targetId : new ArrayList<>(RouteUtils.getTargetIds())) {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
            TextView row = new TextView(this);
            row.setText(userInfo != null ? userInfo.getName() : targetId);
            row.setTextColor(Color.parseColor("#FF222222"));
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteUtils.routeToConversationActivity(RongConversationListActivity.this, Conversation.ConversationType.PRIVATE, targetId, false);
                }
            });
            root.addView(row);
        }
        setContentView(root);
    }
}
