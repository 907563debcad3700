/*
 * Stand-in for the Baidu game SDK, which no registry serves: only the members that
 * com.syroro.mangosdk.plugins.Baidu calls. It signs no one in and takes no money.
 */
package com.baidu.gamesdk;

import android.app.Activity;

/** Analytics of an activity's life cycle: the stand-in records nothing. */
public class ActivityAnalytics {
    public ActivityAnalytics(Activity activity) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
