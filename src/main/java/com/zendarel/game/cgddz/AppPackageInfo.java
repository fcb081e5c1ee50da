package com.zendarel.game.cgddz;

/**
 * Name and version of an installed app or of an APK file.
 */
public class AppPackageInfo {

    private String packageName;

    private String versionName;

    private Integer versionCode;

    public AppPackageInfo(String packageName, String versionName, Integer versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public Integer getVersionCode() {
        return versionCode;
    }
}
