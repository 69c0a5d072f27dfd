/*
 * The screen is built in code as a title bar, an empty area where IMKit's conversation fragment
 * would list messages, and a row that always shows every plugin title as plain text. IMKit instead
 * keeps plugins in a panel opened from the input bar, and this screen has no input bar.
 */
package io.rong.imkit.conversation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.RongExtensionManager;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imkit.widget.TitleBar;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;

/**
 * Stand-in for RongCloud IMKit's RongConversationActivity: the conversation screen for the
 * target id of the intent. The title bar shows the peer's cached name (right button hidden), the
 * bottom row the plugins the extension config gives. No messages are exchanged here.
 */
public class RongConversationActivity extends FragmentActivity {

    protected TitleBar mTitleBar;
    protected String mTargetId;
    protected Conversation.ConversationType mConversationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTargetId = getIntent().getStringExtra(RouteUtils.TARGET_ID);
        String type = getIntent().getStringExtra(RouteUtils.CONVERSATION_TYPE);
        mConversationType = type == null ? Conversation.ConversationType.PRIVATE : Conversation.ConversationType.valueOf(type);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = new TitleBar(this);
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(mTargetId);
        if (RongConfigCenter.conversationConfig().isShowReceiverUserTitle(mConversationType) && userInfo != null) {
            mTitleBar.setTitle(userInfo.getName());
        } else {
            mTitleBar.setTitle(mTargetId);
        }
        mTitleBar.setRightVisible(false);
        root.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 消息区域（空）
        root.addView(new LinearLayout(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // 插件栏
        LinearLayout plugins = new LinearLayout(this);
        plugins.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        List<IPluginModule> modules = RongExtensionManager.getInstance().getExtensionConfig().getPluginModules(mConversationType, mTargetId);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (IPluginModule module : modules) {
            TextView tv = new TextView(this);
            tv.setText(module.getTitle());
            tv.setTextColor(Color.parseColor("#FF222222"));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, pad, pad, pad);
            plugins.addView(tv);
        }
        root.addView(plugins, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}
