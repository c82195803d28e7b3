/*
 * Wraps one inflated takeout_order_fee row holding a left and a right text, such as a fee label
 * and its amount. Build it, optionally restyle either side, then add getView() to a parent.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newland.R;

public class TakeOutFeeView {
    private Context mContext;
    private View mView;

    private String leftText, rightText;

    private TextView leftTv, rightTv;

    public TakeOutFeeView(Context context, String leftText, String rightText) {
        mContext = context;
        this.leftText = leftText;
        this.rightText = rightText;
        initViews();
    }

    private void initViews() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.takeout_order_fee, null);
        leftTv = mView.findViewById(R.id.left_tv);
        rightTv = (TextView) mView.findViewById(R.id.right_tv);
        if (TextUtils.isEmpty(leftText)) {
            // 避免文字的位置变化
            leftTv.setVisibility(View.INVISIBLE);
        } else {
            leftTv.setText(leftText);
        }
        if (TextUtils.isEmpty(rightText)) {
            // An empty right text removes its view entirely, so unlike the left side it takes no
            // space.
            rightTv.setVisibility(View.GONE);
        } else {
            rightTv.setText(rightText);
        }
    }

    /**
     * A size of 0 or less keeps the layout's size; the number is in sp, the unit
     * TextView.setTextSize(float) uses. The colour is always applied.
     */
    public void setLeftStyle(float size, int color) {
        if (size > 0) {
            leftTv.setTextSize(size);
        }
        leftTv.setTextColor(color);
    }

    public void setRightStyle(float size, int color) {
        if (size > 0) {
            rightTv.setTextSize(size);
        }
        rightTv.setTextColor(color);
    }

    public View getView() {
        return mView;
    }
}
