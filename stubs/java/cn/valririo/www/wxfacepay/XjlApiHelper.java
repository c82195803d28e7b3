/*
 * Stand-in for the WeChat face-pay (Xjl channel) helper: the face-pay device app is not
 * installed here, so there is no face-pay configuration.
 */
package cn.valririo.www.wxfacepay;

import android.content.Context;

public class XjlApiHelper {

    public static String getWxFacePayConfig(Context context) {
        return null;
    }
}
