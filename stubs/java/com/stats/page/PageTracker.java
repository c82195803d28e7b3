/*
 * Stand-in for the page-statistics SDK's PageTracker: nothing is reported.
 */
package com.stats.page;

import android.app.Activity;

public class PageTracker {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
