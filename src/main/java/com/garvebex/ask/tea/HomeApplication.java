/*
 * Application entry point that starts crash capture and, only once the user has accepted the
 * privacy notice, sets up the RongIM chat and AMap SDKs. Static helpers share the instance and the
 * preferences helper sp. They save or clear the logged-in user's fields, connect to and disconnect
 * from RongIM using ryImToken, and open a private chat unless the target is in a stored list of
 * reported parties. onCreate must run before any static helper, because each of them reads
 * instance or sp. initIM must run before loginIM and the chat routes.
 */
package com.garvebex.ask.tea;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordabex.common.CrashManagerUtil;
import com.dordabex.common.SharedPreferencesHelper;
import com.dordabex.common.SharedPreferencesParameter;
import com.dordabex.common.ToastUtils;
import com.dordabex.network.entity.Userinfo;
import com.garvebex.ask.tea.activity.details.MyConversationActivity;
import com.garvebex.ask.tea.entity.ReportBusinessBean;

import io.rong.imkit.IMCenter;
import io.rong.imkit.RongIM;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.DefaultExtensionConfig;
import io.rong.imkit.conversation.extension.RongExtensionManager;
import io.rong.imkit.conversation.extension.component.plugin.FilePlugin;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.feature.destruct.DestructPlugin;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.InitOption;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.ListIterator;

/**
 * @Description:程序入口
 */
public class HomeApplication extends Application {

    /**
     * Assigned in onCreate. initMap and initIM pass it as their Context, so they only work after
     * onCreate has run.
     */
    public static HomeApplication instance;

    /**
     * Null until onCreate runs. Every persistence helper and the report check in imToConversation
     * read through it.
     */
    public static SharedPreferencesHelper sp;

    public static final String installFP = "com.garvebex.ask.tea.fileprovider";//调用安装预览必须存在并配置androidManifest

    public static final String RongIMAppKey = "YOUR_RONGIM_APP_KEY";//融云 RongIM

    /**
     * Used by imToConversation as the current user's own id when caching chat user info.
     */
    public static String ryImId = "";// 融云 RongIM 用户ID

    /**
     * Read by loginIM when it connects, so it must hold the token before that call.
     */
    public static String ryImToken = "";// 融云 RongIM token

    /**
     * Set true only in loginIM's success callback. Nothing in this class sets it back to false.
     */
    public static boolean isIMLoginSuccess = false;// 融云 RongIM 登录状态

    @Override
    public void onCreate() {
        // instance and sp are assigned before the crash handler and the SDK setup, because initIM
        // and initMap read instance.
        super.onCreate();
        instance = this;
        sp = new SharedPreferencesHelper(HomeApplication.this);

        //初始化异常捕获模块
        CrashManagerUtil.getInstance(instance).init();

        // The consent flag defaults to false, so on a fresh install neither SDK is initialized
        // until consent is stored and these methods are called.
        if ((Boolean) sp.get(SharedPreferencesParameter.privacyState, false)) {
            //初始化融云
            initIM();
            //初始化地图
            initMap();
        }
    }

    /**
     * 用户信息持久化
     *
     * @param u 用户信息
     */
    public static void saveUserInfo(Userinfo u) {
        sp.put(SharedPreferencesParameter.login, true);
        sp.put(SharedPreferencesParameter.userId, u.getId());//用户ID
        sp.put(SharedPreferencesParameter.userName, u.getName());//用户姓名
        sp.put(SharedPreferencesParameter.userMobile, u.getPhone());//用户电话
        sp.put(SharedPreferencesParameter.userPhoto, u.getPhoto());//用户头像
        sp.put(SharedPreferencesParameter.userGender, u.getSex());//用户性别
        sp.put(SharedPreferencesParameter.userAddress, u.getAddr());//用户地址
        sp.put(SharedPreferencesParameter.userProfile, u.getProfile());//用户简介
        sp.put(SharedPreferencesParameter.userEmail, u.getEmail());//用户邮箱
        sp.put(SharedPreferencesParameter.type, u.getType());//用户类型
        sp.put(SharedPreferencesParameter.enable, u.getEnable());//用户状态
        sp.put(SharedPreferencesParameter.createTime, u.getCreateTime());//创建时间
        sp.put(SharedPreferencesParameter.updateTime, u.getUpdateTime());//更新时间
        // A non-empty token overwrites the stored one. An empty token leaves the previous token in
        // place.
        if (u.getToken().length() > 0) {
            sp.put(SharedPreferencesParameter.token, u.getToken());//用户token
        }
        // only whether a password is set is kept, never the password itself
        sp.put(SharedPreferencesParameter.password, TextUtils.isEmpty(u.getPassword()) ? "" : "******");//用户密码
        // The payment password is masked the same way: an empty value when unset, asterisks when
        // set.
        sp.put(SharedPreferencesParameter.payPwd, TextUtils.isEmpty(u.getPayPwd()) ? "" : "******");//用户支付密码
    }

    /**
     * 移除用户登陆数据
     */
    public static void removeUserInfo() {
        // The login flag is written as false rather than removed. The shop certification and taste
        // entries are also cleared, although saveUserInfo does not write them.
        sp.put(SharedPreferencesParameter.login, false);
        sp.remove(SharedPreferencesParameter.userId);
        sp.remove(SharedPreferencesParameter.userName);
        sp.remove(SharedPreferencesParameter.userMobile);
        sp.remove(SharedPreferencesParameter.userPhoto);
        sp.remove(SharedPreferencesParameter.userGender);
        sp.remove(SharedPreferencesParameter.userAddress);
        sp.remove(SharedPreferencesParameter.userProfile);
        sp.remove(SharedPreferencesParameter.userEmail);
        sp.remove(SharedPreferencesParameter.type);
        sp.remove(SharedPreferencesParameter.enable);
        sp.remove(SharedPreferencesParameter.createTime);
        sp.remove(SharedPreferencesParameter.updateTime);
        sp.remove(SharedPreferencesParameter.token);
        sp.remove(SharedPreferencesParameter.password);
        sp.remove(SharedPreferencesParameter.payPwd);
        sp.remove(SharedPreferencesParameter.shopCertificationBean);
        sp.remove(SharedPreferencesParameter.createTaste);
    }

    /**
     * 初始化地图
     */
    public static void initMap() {
        // Both the location client and the search service are told that the privacy notice was
        // shown and accepted. onCreate calls this only when the stored consent is true.
        AMapLocationClient.updatePrivacyShow(instance, true, true);
        AMapLocationClient.updatePrivacyAgree(instance, true);
        ServiceSettings.updatePrivacyShow(instance, true, true);
        ServiceSettings.updatePrivacyAgree(instance, true);
    }

    /**
     * 融云 RongIM Start >>>>>>>>>>>>
     */

    /**
     * 初始化 RongIM
     */
    public static void initIM() {
        // Uses a default InitOption. The extension config is installed right after init, so chat
        // pages get the customized plugin list.
        InitOption initOption = new InitOption.Builder().build();
        IMCenter.init(instance, RongIMAppKey, initOption);
        RongExtensionManager.getInstance().setExtensionConfig(new MyExtensionConfig());
        // true：会话页面标题显示对端用户名称
        RongConfigCenter.conversationConfig().setShowReceiverUserTitle(true);
        // 查询单聊会话页面标题是否显示对端用户名称
        RongConfigCenter.conversationConfig().isShowReceiverUserTitle(Conversation.ConversationType.PRIVATE);
    }

    /**
     * 登陆 RongIM
     */
    public static void loginIM() {
        // Connects with the current ryImToken. On success it marks the login and enables the
        // unread and new-message icons. A failure is only logged and leaves isIMLoginSuccess
        // unchanged.
        RongIM.connect(ryImToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String id) {
                isIMLoginSuccess = true;
                Log.i("RongIM.connect", "connect-onSuccess: userId=" + id);
                HomeApplication.imMessageEnable();
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode e) {
                Log.i("RongIM.connect", "connect-onError:" + e.getValue());
            }

            // The local database open status is ignored.
            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
            }
        });
    }

    /**
     * 退出 RongIM
     */
    public static void logoutIM() {
        RongIM.getInstance().logout();
    }

    /**
     * 跳转 单聊 RongIM 对应界面
     *
     * @param activity    当前Activity
     * @param targetId    对方ID
     * @param targetNick  对方昵称
     * @param targetPhoto 对方头像
     */
    public static void imToConversation(Context activity, String targetId, String targetNick, String targetPhoto) {
        //检查是否有被当前用户举报的主体
        String allReport = (String) sp.get(SharedPreferencesParameter.reportBusiness, "");
        // reportBusiness holds a JSON array of ReportBusinessBean. For example, if a stored entry
        // has targetId "u42" and targetId is "u42", a toast with that entry's report content is
        // shown and the chat never opens.
        if (!TextUtils.isEmpty(allReport)) {
            List<ReportBusinessBean> reportBusinessBeans = new Gson().fromJson(allReport, new TypeToken<List<ReportBusinessBean>>() {
            }.getType());
            for (ReportBusinessBean bean : reportBusinessBeans) {
                if (bean.getTargetId().equals(targetId)) {
                    ToastUtils.showLongToast(activity, "收到举报，存在" + bean.getReportContent() + "行为，为了您的安全无法进行沟通。");
                    return;
                }
            }
        }
        //设置聊天者用户信息
        imUserInfo(ryImId, (String) sp.get(SharedPreferencesParameter.userName, ""), (String) sp.get(SharedPreferencesParameter.userPhoto, ""));
        //设置被聊天者用户信息
        imUserInfo(targetId, targetNick, targetPhoto);

        // 使用自定义 MyConversationActivity
        RouteUtils.registerActivity(RouteUtils.RongActivityType.ConversationActivity, MyConversationActivity.class);
        RouteUtils.routeToConversationActivity(activity, Conversation.ConversationType.PRIVATE, targetId, false);
    }

    /**
     * 跳转 消息列表 RongIM 对应界面
     *
     * @param activity 当前Activity
     */
    public static void imToConversationList(Context activity) {
        // The string argument is the title shown on the conversation list page.
        RouteUtils.routeToConversationListActivity(activity, "消息列表");
    }

    /**
     * 刷新 RongIM 用户信息缓存
     *
     * @param imId     Id
     * @param nickname 昵称
     * @param portrait 头像
     */
    public static void imUserInfo(String imId, String nickname, String portrait) {
        //RongIM 创建一个用户对象
        UserInfo userInfo = new UserInfo(imId, nickname, Uri.parse(portrait));
        //RongIM 刷新用户缓存数据
        RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);
    }

    /**
     * 获取 消息未读数量
     */
    public static void imUnreadCount() {
        // The query is asynchronous, and the count is only logged, not returned to the caller.
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer unreadCount) {
                //消息未读数量
                Log.i("RongIM.UnreadCount", unreadCount + "");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                //未读数量获取失败
                Log.i("RongIM.UnreadCount", errorCode.code + "," + errorCode.msg);
            }
        });
    }

    /**
     * RongIM 设置消息提醒
     */
    public static void imMessageEnable() {
        // Called from loginIM's success callback, so these settings take effect after each
        // successful connect.
        RongIM.getInstance().enableUnreadMessageIcon(true);//未读消息提示
        RongIM.getInstance().enableNewComingMessageIcon(true);//新消息提示
        RongConfigCenter.conversationConfig().setEnableMultiDeviceSync(true);//多端同步消息
    }

    /**
     * <<<<<<<<<<<< RongIM End 融云 RongIM
     */

    public static class MyExtensionConfig extends DefaultExtensionConfig {
        /**
         * Takes the SDK's default plugins, removes every FilePlugin, and appends a DestructPlugin
         * at the end. For example, [A, FilePlugin, B] becomes [A, B, DestructPlugin].
         */
        @Override
        public List<IPluginModule> getPluginModules(Conversation.
                ConversationType conversationType, String targetId) {
            List<IPluginModule> pluginModules = super.getPluginModules(conversationType, targetId);
            // Removal goes through the iterator because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            ListIterator<IPluginModule> it = pluginModules.listIterator();
            while (it.hasNext()) {
                IPluginModule module = it.next();
                // 去掉文件插件
                if (module instanceof FilePlugin) {
                    it.remove();
                }
            }
            // 添加阅后即焚插件
            pluginModules.add(new DestructPlugin());
            return pluginModules;
        }
    }
}
