/*
 * Makes the expandable list report the height of all its rows by always measuring with a very
 * large AT_MOST height, whatever height the parent offers.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that is as tall as all its rows, for use inside a ScrollView.
 */
public class StaticExpandableListView extends ExpandableListView {

    public StaticExpandableListView(Context context) {
        super(context);
    }

    public StaticExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec keeps its mode in the top two bits, so the size is shifted right to fit
        // in the remaining bits while staying in effect unbounded.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
