package com.zendarel.game.cgddz;

/**
 * Settings that CGDDZApplication reads by reflection. The values are placeholders.
 */
public final class BuildConfig {
    public static final String UNION_APP_ID = "YOUR_UNION_APP_ID";
    public static final String UNION_APP_KEY = "YOUR_UNION_APP_KEY";
    public static final String UNION_APP_SOURCEID = "YOUR_UNION_APP_SOURCEID";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
}
