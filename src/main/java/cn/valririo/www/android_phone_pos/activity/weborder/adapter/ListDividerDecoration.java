/*
 * Draws thin coloured dividers between RecyclerView rows. getItemOffsets reserves dividerHeight
 * pixels under every item except the last. onDraw paints a rectangle of the same height below each
 * attached child, spanning from the left padding plus dividerMarginLeft to the right padding.
 */
package cn.valririo.www.android_phone_pos.activity.weborder.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;

/**
 * 列表分割线装饰类
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * This value is used both as the reserved bottom offset and as the drawn rectangle's height,
     * so the two stay equal.
     */
    private int dividerHeight;// 分隔线高度
    private int dividerMarginLeft;// 分隔线左边距
    private Paint mPaint;

    public ListDividerDecoration(int dividerHeight, int dividerMarginLeft) {
        this.dividerHeight = dividerHeight;
        this.dividerMarginLeft = dividerMarginLeft;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ViewHelper.getColor(R.color.listDivider));
    }

    /**
     * 除最后一项外，每项底部留出分隔线高度
     */
    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // The last adapter position gets no offset, so the list ends without extra space.
        // Positions are compared against the adapter item count, not the number of attached
        // children.
        if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider is indented by dividerMarginLeft past the left padding but runs flush to the
        // right padding.
        int left = parent.getPaddingLeft() + dividerMarginLeft;
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The divider starts below the child's bottom margin, shifted by the rounded
            // ViewCompat.getTranslationY(child) value. Its height matches the offset reserved in getItemOffsets.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerHeight;

            c.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
