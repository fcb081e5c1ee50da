package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for ShareSDK. It keeps each platform's settings; WeChat cannot be reached here, so a
 * share writes the platform and the content to the log.
 */
public class ShareSDK {

    public static final String TAG = "ShareSDK";

    private static final Map<String, HashMap<String, Object>> platforms = new LinkedHashMap<String, HashMap<String, Object>>();

    public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
        platforms.put(platform, new HashMap<String, Object>(info));
    }

    public static Set<String> getPlatformNames() {
        return platforms.keySet();
    }

    public static void share(String platform, String title, String text, String url, String imageUrl, String imagePath) {
        Log.i(TAG, "share to " + platform + ": title=" + title + ", text=" + text + ", url=" + url
                + ", imageUrl=" + imageUrl + ", imagePath=" + imagePath);
    }
}
