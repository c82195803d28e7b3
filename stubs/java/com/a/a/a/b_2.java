/*
 * Stand-in for an unidentified SDK's (obfuscated) singleton that the main screens hand every touch
 * event (Uw() gets it, e(MotionEvent) takes the event): nothing is done with the events.
 */
package com.a.a.a;

import android.view.MotionEvent;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    public static b_2 Uw() {
        return INSTANCE;
    }

    public void e(MotionEvent event) {
    }
}
