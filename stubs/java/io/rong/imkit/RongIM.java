package io.rong.imkit;

import io.rong.imlib.RongIMClient;

/**
 * Stand-in for RongCloud IMKit's RongIM: connect and logout go to the RongIMClient stand-in; the
 * message icon switches are recorded.
 */
public class RongIM {

    private static final RongIM instance = new RongIM();

    private boolean unreadMessageIcon;
    private boolean newComingMessageIcon;

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void enableUnreadMessageIcon(boolean enable) {
        unreadMessageIcon = enable;
    }

    public void enableNewComingMessageIcon(boolean enable) {
        newComingMessageIcon = enable;
    }
}
