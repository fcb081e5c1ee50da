/*
 * Bean of seven string fields, each with a plain getter and setter, so a JSON mapper can fill it
 * by property name. Nothing is validated or defaulted: a key the script leaves out stays null.
 * appName and name are kept independently, as are icon and downloadUrl, and no code here relates
 * them.
 */
package com.zendarel.game.cgddz.jsb.inf.model.app;

/**
 * A recommended app, as the script describes it to openH5App.
 */
public class AppRecommandGame {

    private String appName;

    private String packageName;

    private String launcherName;

    private String downloadUrl;

    private String appId;

    private String name;

    private String icon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLauncherName() {
        return launcherName;
    }

    public void setLauncherName(String launcherName) {
        this.launcherName = launcherName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
