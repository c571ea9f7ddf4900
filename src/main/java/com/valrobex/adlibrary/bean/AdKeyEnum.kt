/*
 * Groups the id strings of two ad networks as enum constants, each carried in keyValue. There are
 * eight kTouTiao constants and six kGDTMobSDK constants, so the two networks do not offer the same
 * set of ids. Callers pass keyValue, because the constant names are spelled differently from the
 * strings.
 */
package com.valrobex.adlibrary.bean

/**
 * App and slot ids of the two ad networks (placeholders).
 */
enum class AdKeyEnum(val keyValue: String) {
    kTouTiaoAppKey("YOUR_TOUTIAO_APP_ID"),
    kTouTiaoKaiPing("YOUR_TOUTIAO_SPLASH_ID"),
    kTouTiaoSeniorKey("YOUR_TOUTIAO_NATIVE_ID"),
    kTouTiaoBannerKey("YOUR_TOUTIAO_BANNER_ID"),
    kTouTiaoChaPingKey("YOUR_TOUTIAO_INSERT_ID"),
    kTouTiaoJiLiKey("YOUR_TOUTIAO_REWARD_ID"),
    kTouTiaoFullScreenVideoKey("YOUR_TOUTIAO_FULL_SCREEN_ID"),
    kTouTiaoDrawVideoKey("YOUR_TOUTIAO_DRAW_ID"),
    kGDTMobSDKAppKey("YOUR_GDT_APP_ID"),
    kGDTMobSDKKaiPingKey("YOUR_GDT_SPLASH_ID"),
    kGDTMobSDKNativeKey("YOUR_GDT_NATIVE_ID"),
    kGDTMobSDKBannerKey("YOUR_GDT_BANNER_ID"),
    kGDTMobSDKChaPingKey("YOUR_GDT_INSERT_ID"),
    kGDTMobSDKJiLiKey("YOUR_GDT_REWARD_ID")
}
