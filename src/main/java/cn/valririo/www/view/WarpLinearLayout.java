package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link PredicateLayout} (wrapping rows) under the name the self-service tag list uses.
 */
public class WarpLinearLayout extends PredicateLayout {

    public WarpLinearLayout(Context context) {
        super(context);
    }

    public WarpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WarpLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
