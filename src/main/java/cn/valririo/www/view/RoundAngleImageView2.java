package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link RoundAngleImageView} under the name the self-service detail screens use.
 */
public class RoundAngleImageView2 extends RoundAngleImageView {

    public RoundAngleImageView2(Context context) {
        super(context);
    }

    public RoundAngleImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundAngleImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
