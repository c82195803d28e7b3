/*
 * Stand-in for com.chanven.lib.cptr.header.MaterialHeader (CommonPullToRefresh), which Maven Central
 * does not serve: the header shown above the content while a refresh runs, here a spinning progress
 * circle.
 */
package com.chanven.lib.cptr.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialHeader extends FrameLayout {

    public MaterialHeader(Context context) {
        super(context);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
