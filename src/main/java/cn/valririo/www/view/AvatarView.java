/*
 * An image view whose corner radius is always half its shorter side, which makes square views
 * circular.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round network image (logos, avatars).
 */
public class AvatarView extends RoundAngleImageView {

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float getCornerRadius() {
        // A 100 by 60 view gives a radius of 30.
        return Math.min(getWidth(), getHeight()) / 2f;
    }
}
