/*
 * Callback for a tap on a photo grid cell.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.listener;

import android.view.View;

public interface PhotoClickListener {
    void onClick(View view, int position, boolean isCamera, int ySize);
}
