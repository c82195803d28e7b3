/*
 * Stand-in for com.tbuonomo.viewpagerdotsindicator.DotsIndicator (dotsindicator library, whose served
 * versions need AndroidX): a row of dots, one per page of a support ViewPager, the current page's
 * dot drawn wider and darker; a tap on a dot opens its page.
 */
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class DotsIndicator extends LinearLayout {

    private static final int DOT_COLOR = 0xFFBDBDBD;
    private static final int SELECTED_DOT_COLOR = 0xFF616161;

    private ViewPager viewPager;

    public DotsIndicator(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only LinearLayout, so the library's own dot attributes (dotsColor,
     * dotsSize and the like) are not read here, and refreshDots always uses the fixed colours and
     * the 8 dp size.
     */
    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshDots();
            }
        });
        refreshDots();
    }

    private void refreshDots() {
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (getChildCount() != count) {
            removeAllViews();
            for (int i = 0; i < count; i++) {
                final int page = i;
                View dot = new View(getContext());
                dot.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(page, true);
                    }
                });
                addView(dot);
            }
        }
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (8 * density);
        int margin = (int) (4 * density);
        for (int i = 0; i < count; i++) {
            boolean selected = i == viewPager.getCurrentItem();
            View dot = getChildAt(i);
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(size / 2f);
            shape.setColor(selected ? SELECTED_DOT_COLOR : DOT_COLOR);
            dot.setBackgroundDrawable(shape);
            LayoutParams params = new LayoutParams(selected ? size * 2 : size, size);
            params.setMargins(margin, margin, margin, margin);
            dot.setLayoutParams(params);
        }
    }
}
