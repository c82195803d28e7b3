/*
 * Stand-in for the page-analytics SDK's PageTracker: nothing is reported.
 */
package com.tracker.analytics;

import android.app.Activity;

public class PageTracker {

    public static void onPageResume(Activity activity) {
    }

    public static void onPagePause(Activity activity) {
    }

    public static void setAccount(String account) {
    }
}
