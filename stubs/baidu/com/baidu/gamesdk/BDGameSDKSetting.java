/*
 * Stand-in for the Baidu game SDK, which no registry serves: only the members that
 * com.syroro.mangosdk.plugins.Baidu calls. It signs no one in and takes no money.
 */
package com.baidu.gamesdk;

public class BDGameSDKSetting {
    public enum Orientation { LANDSCAPE, PORTRAIT }

    int appId;
    String appKey;
    Orientation orientation = Orientation.PORTRAIT;

    public void setAppID(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
