/*
 * Stand-in for the Baidu game SDK, which no registry serves: only the members that
 * com.syroro.mangosdk.plugins.Baidu calls. It signs no one in and takes no money.
 */
package com.baidu.gamesdk;

import android.app.Activity;

/** The SDK's ad page of an activity: the stand-in shows no ad. */
public class ActivityAdPage {
    public interface Listener {
        void onClose();
    }

    public ActivityAdPage(Activity activity, Listener listener) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
