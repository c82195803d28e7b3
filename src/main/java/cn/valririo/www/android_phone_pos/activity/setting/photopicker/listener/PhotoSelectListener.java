/*
 * Callback for a photo's check toggle; the picker returns false once the new count exceeds its
 * limit.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.listener;

import cn.valririo.www.android_phone_pos.activity.setting.photopicker.model.PhotoItem;

public interface PhotoSelectListener {
    boolean onSelect(int position, PhotoItem photo, boolean isChecked, int selectedItemCount);
}
