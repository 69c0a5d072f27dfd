package io.rong.imkit.userinfo;

import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for RongCloud IMKit's RongUserInfoManager: a cache of names and portraits by user id,
 * read by the conversation screens for their titles.
 */
public class RongUserInfoManager {

    private static final RongUserInfoManager instance = new RongUserInfoManager();

    private final Map<String, UserInfo> cache = new HashMap<>();

    public static RongUserInfoManager getInstance() {
        return instance;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        cache.put(userInfo.getUserId(), userInfo);
    }

    public UserInfo getUserInfo(String userId) {
        return cache.get(userId);
    }
}
