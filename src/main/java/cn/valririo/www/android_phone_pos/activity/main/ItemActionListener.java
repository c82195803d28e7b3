/*
 * Callbacks keyed by product uid for three item actions and for filling an item's left and right
 * icons.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.widget.ImageView;

public interface ItemActionListener {

    void onActionOne(long productUid);

    void onActionTwo(long productUid);

    void onActionThree(long productUid);

    void setItemIcons(long productUid, ImageView ivLeft, ImageView ivRight);
}
