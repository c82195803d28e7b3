/*
 * Stand-in for the scale vendor's com.scale.ScaleDriver (serial electronic scale). No scale is
 * attached: open always succeeds and readWeight reports a stable weight in kg taken from the
 * system property "stub.scale.weight" (default "0.000"), read on every call so it can be changed
 * while running.
 */
package com.scale;

import android.content.Context;

public class ScaleDriver {

    /**
     * @return 0 when the port is open
     */
    public int open(String port, Context context) {
        return 0;
    }

    /**
     * @return {status code (0 = stable), weight, unit}
     */
    public String[] readWeight() {
        String weight = System.getProperty("stub.scale.weight", "0.000");
        return new String[]{"0", weight, "kg"};
    }
}
