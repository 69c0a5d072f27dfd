package com.dordabex.common;

/**
 * SharedPreferences 键名
 */
public class SharedPreferencesParameter {
    public static final String privacyState = "privacyState";//隐私协议已同意 Boolean
    public static final String login = "login";//登录状态 Boolean
    public static final String token = "token";//用户token String
    public static final String userId = "userId";//用户ID Integer
    public static final String userName = "userName";//用户姓名 String
    public static final String userMobile = "userMobile";//用户电话 String
    public static final String userPhoto = "userPhoto";//用户头像 String
    public static final String userGender = "userGender";//用户性别 String "0"女 "1"男
    public static final String userAddress = "userAddress";//用户地址 String
    public static final String userProfile = "userProfile";//用户简介 String
    public static final String userEmail = "userEmail";//用户邮箱 String
    public static final String type = "type";//用户类型 Integer，2 商户
    public static final String enable = "enable";//用户状态 Integer
    public static final String createTime = "createTime";//创建时间 String
    public static final String updateTime = "updateTime";//更新时间 String
    public static final String password = "password";//用户密码 String
    public static final String payPwd = "payPwd";//用户支付密码 String
    public static final String shopCertificationBean = "shopCertificationBean";//开店申请草稿 JSON
    public static final String createTaste = "createTaste";//发布品测草稿 JSON
    public static final String createTea = "createTea";//发布试喝草稿 JSON
    public static final String reportBusiness = "reportBusiness";//举报过的主体 JSON
    public static final String vivoRecommend = "vivoRecommend";//个性化推荐 Boolean
    public static final String wxAppId = "wxAppId";//微信支付 appId String
    public static final String orderCodes = "orderCodes";//微信支付中的订单号，逗号分隔 String
    public static final String orderTag = "orderTag";//发起微信支付的页面 String
}
