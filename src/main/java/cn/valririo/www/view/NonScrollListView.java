package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link StaticListView} under the name the payment and group-product lists use.
 */
public class NonScrollListView extends StaticListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
