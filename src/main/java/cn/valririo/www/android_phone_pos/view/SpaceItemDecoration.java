package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves empty space around each item of a RecyclerView.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    /**
     * The space is the size of the drawable: its width after each item for orientation 0
     * (horizontal rows), else its height below each item.
     */
    public SpaceItemDecoration(Context context, int orientation, Drawable space) {
        this(0, 0, orientation == 0 ? space.getIntrinsicWidth() : 0, orientation == 0 ? 0 : space.getIntrinsicHeight());
    }

    /**
     * horizontal goes to the right of each item, vertical below it.
     */
    public SpaceItemDecoration(int horizontal, int vertical) {
        this(0, 0, horizontal, vertical);
    }

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
