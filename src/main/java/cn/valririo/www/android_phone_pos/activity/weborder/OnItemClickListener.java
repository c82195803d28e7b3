/*
 * Single-method callback that reports a list item click by position.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

/**
 * 列表项点击回调
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
