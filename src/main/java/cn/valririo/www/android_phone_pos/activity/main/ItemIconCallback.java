/*
 * Position-based callbacks for setting a row's left and right icons and handling its first and
 * second clicks.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.widget.ImageView;

public interface ItemIconCallback {
    /**
     * 设置ICON图标
     */
    void setIcons(int pos, ImageView ivLeft, ImageView ivRight);

    void onItemFirstClick(int pos);

    void onItemSecondClick(int pos);
}
