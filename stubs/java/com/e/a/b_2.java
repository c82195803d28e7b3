/*
 * Stand-in for an analytics SDK's (obfuscated) class whose gS(String) sets the user id:
 * nothing is reported.
 */
package com.e.a;

public class b_2 {

    public static void gS(String userId) {
    }
}
