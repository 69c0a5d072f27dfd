package io.rong.imkit.config;

import io.rong.imlib.model.Conversation;

/**
 * Stand-in for RongCloud IMKit's ConversationConfig: whether the conversation title shows the
 * peer's name (read by the RongConversationActivity stand-in), and the recorded multi-device sync.
 */
public class ConversationConfig {

    private boolean showReceiverUserTitle;
    private boolean enableMultiDeviceSync;

    public void setShowReceiverUserTitle(boolean show) {
        showReceiverUserTitle = show;
    }

    public boolean isShowReceiverUserTitle(Conversation.ConversationType type) {
        return showReceiverUserTitle;
    }

    public void setEnableMultiDeviceSync(boolean enable) {
        enableMultiDeviceSync = enable;
    }
}
