/*
 * Draws a solid divider line under each visible RecyclerView row, in the listDivider colour, and
 * reserves room for it beneath every row except the last. getItemOffsets makes the gap under the
 * row and onDraw paints a rectangle of dividerHeight into that gap. The horizontal inset comes
 * from the parent's own padding plus the constructor's left inset.
 */
package cn.valririo.www.android_phone_pos.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint;
    private int dividerHeight;
    private int paddingLeft;
    private int paddingRight;

    /**
     * Both values are in pixels; dividerHeight is used as the reserved gap and as the painted line
     * thickness, so the two always match.
     */
    public ListDividerDecoration(int dividerHeight, int paddingLeft) {
        this.dividerHeight = dividerHeight;
        this.paddingLeft = paddingLeft;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ViewHelper.getColor(R.color.listDivider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position is compared with the adapter's item count rather than the visible child count,
        // so only the true last item of the data set gets no bottom gap.
        boolean isLastItem = parent.getChildAdapterPosition(view) == state.getItemCount() - 1;

        if (!isLastItem) {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft() + paddingLeft;
        final int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the child's translationY keeps the divider attached to its row while the row
            // is being moved by an item animation.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerHeight;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

}
