package com.dordabex.network.entity;

/**
 * 版本更新信息（versionUpdate 接口，未使用）
 */
public class AppVersionUpdateInfo {
}
