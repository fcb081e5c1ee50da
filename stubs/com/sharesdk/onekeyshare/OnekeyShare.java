/*
 * Several calls do less than ShareSDK's panel: the configured platforms are listed in a plain
 * dialog rather than ShareSDK's grid of icons, and the title, text and links are only passed on to
 * ShareSDK.share.
 */
package com.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for ShareSDK's one-key share panel. With a platform set, show shares to it at once;
 * otherwise it opens a plain chooser of the configured platforms that are not hidden, followed by
 * the custom entries.
 */
public class OnekeyShare {

    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private String imagePath;
    private String platform;
    private final Set<String> hiddenPlatforms = new HashSet<String>();
    private final List<String> customLabels = new ArrayList<String>();
    private final List<View.OnClickListener> customListeners = new ArrayList<View.OnClickListener>();

    /**
     * Empty here, so nothing changes for later authorizations; in ShareSDK this turns off single
     * sign-on through the platform's own app.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    /**
     * The logo is ignored in this stub; only the label is shown, while ShareSDK draws the bitmap
     * as the entry's icon.
     */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customLabels.add(label);
        customListeners.add(listener);
    }

    public void show(Context context) {
        if (platform != null) {
            ShareSDK.share(platform, title, text, url, imageUrl, imagePath);
            return;
        }
        final List<String> platforms = new ArrayList<String>();
        for (String name : ShareSDK.getPlatformNames()) {
            if (!hiddenPlatforms.contains(name)) {
                platforms.add(name);
            }
        }
        List<String> items = new ArrayList<String>(platforms);
        items.addAll(customLabels);
        new AlertDialog.Builder(context)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < platforms.size()) {
                            ShareSDK.share(platforms.get(which), title, text, url, imageUrl, imagePath);
                        } else {
                            customListeners.get(which - platforms.size()).onClick(null);
                        }
                    }
                })
                .show();
    }
}
