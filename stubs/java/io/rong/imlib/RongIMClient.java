package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for RongCloud IMLib's RongIMClient. There is no IM server here: a connection with a
 * non-empty token succeeds (the token serves as the user id, nothing else names the user), an
 * empty token is refused. No messages arrive, so the unread count of a connected user is 0.
 * Callbacks come on the main looper, as the SDK's do.
 */
public class RongIMClient {

    private static final RongIMClient instance = new RongIMClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private String currentUserId;

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * 连接，RongIM.connect 调用
     */
    public static void connect(final String token, final ConnectCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    instance.currentUserId = null;
                    callback.onError(ConnectionErrorCode.TOKEN_INCORRECT);
                    return;
                }
                instance.currentUserId = token;
                callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                callback.onSuccess(token);
            }
        });
    }

    /**
     * 断开连接，RongIM.logout 调用
     */
    public void logout() {
        currentUserId = null;
    }

    public void getTotalUnreadCount(final ResultCallback<Integer> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentUserId == null) {
                    callback.onError(ErrorCode.NOT_CONNECTED);
                } else {
                    callback.onSuccess(0);
                }
            }
        });
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ConnectionErrorCode {
        TOKEN_INCORRECT(1);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public enum ErrorCode {
        NOT_CONNECTED(1, "未连接");

        public final int code;
        public final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
