/*
 * Gives every item in a RecyclerView a 12dp margin on all four sides through getItemOffsets.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;

public final class PointMallItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Converted to pixels once, when the decoration is constructed.
     */
    private final int padding = ViewHelper.dpToPx(12);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        Intrinsics.checkParameterIsNotNull(outRect, "outRect");
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Intrinsics.checkParameterIsNotNull(state, "state");
        // Both neighbours contribute, so adjacent items sit 24dp apart while the outer edges get
        // 12dp.
        outRect.set(this.padding, this.padding, this.padding, this.padding);
    }
}
