/*
 * Stand-in for com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager, which Maven Central
 * does not serve: a vertical grid of `spans` columns and rows of itemHeight px (a column's width when
 * itemHeight is 0) in which each item covers the columns and rows its SpanSize asks for. Items are
 * placed in order, each into the first free place scanning rows from the top and columns from the
 * left. All items are laid out at once (the lists it serves are short); the height wraps the rows.
 */
package com.arasthel.spannedgridlayoutmanager

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SpannedGridLayoutManager(val orientation: Orientation, val spans: Int) : RecyclerView.LayoutManager() {

    /**
     * Only VERTICAL exists in this stub, and the orientation argument is never read, so items
     * always fill rows downward. The library's Orientation also has HORIZONTAL, which scrolls
     * sideways.
     */
    enum class Orientation { VERTICAL }

    open class SpanSizeLookup(private val lookupFunction: (Int) -> SpanSize) {
        open fun getSpanSize(position: Int): SpanSize = lookupFunction(position)
    }

    var spanSizeLookup: SpanSizeLookup? = null

    /** Height of one row in px; 0 makes rows as high as a column is wide. */
    var itemHeight: Int = 0

    var scrollEnabled: Boolean = true

    private var scrollOffset = 0
    private var contentHeight = 0

    private class Cell(val row: Int, val column: Int, val width: Int, val height: Int)

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
            RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    private fun placeCells(count: Int): List<Cell> {
        val taken = ArrayList<BooleanArray>()
        fun isFree(row: Int, column: Int, width: Int, height: Int): Boolean {
            for (r in row until row + height) {
                if (r >= taken.size) continue
                for (c in column until column + width) {
                    if (taken[r][c]) return false
                }
            }
            return true
        }
        val cells = ArrayList<Cell>(count)
        for (position in 0 until count) {
            val size = spanSizeLookup?.getSpanSize(position) ?: SpanSize(1, 1)
            val width = size.width.coerceIn(1, spans)
            val height = maxOf(1, size.height)
            var row = 0
            var column = -1
            while (column < 0) {
                for (c in 0..spans - width) {
                    if (isFree(row, c, width, height)) {
                        column = c
                        break
                    }
                }
                if (column < 0) row++
            }
            while (taken.size < row + height) taken.add(BooleanArray(spans))
            for (r in row until row + height) {
                for (c in column until column + width) taken[r][c] = true
            }
            cells.add(Cell(row, column, width, height))
        }
        return cells
    }

    private fun rowHeight(cellWidth: Int): Int = if (itemHeight > 0) itemHeight else cellWidth

    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        val width = RecyclerView.LayoutManager.chooseSize(widthSpec, paddingLeft + paddingRight, minimumWidth)
        val cellWidth = (width - paddingLeft - paddingRight) / spans
        val rows = placeCells(state.itemCount).maxOfOrNull { it.row + it.height } ?: 0
        val desired = rows * rowHeight(cellWidth) + paddingTop + paddingBottom
        setMeasuredDimension(width, RecyclerView.LayoutManager.chooseSize(heightSpec, desired, minimumHeight))
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val cellWidth = (width - paddingLeft - paddingRight) / spans
        val rowHeight = rowHeight(cellWidth)
        val cells = placeCells(state.itemCount)
        contentHeight = (cells.maxOfOrNull { it.row + it.height } ?: 0) * rowHeight
        scrollOffset = scrollOffset.coerceIn(0, maxOf(0, contentHeight - (height - paddingTop - paddingBottom)))
        val insets = Rect()
        for ((position, cell) in cells.withIndex()) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            calculateItemDecorationsForChild(view, insets)
            val params = view.layoutParams as RecyclerView.LayoutParams
            val boxWidth = cell.width * cellWidth
            val boxHeight = cell.height * rowHeight
            val childWidth = boxWidth - insets.left - insets.right - params.leftMargin - params.rightMargin
            val childHeight = boxHeight - insets.top - insets.bottom - params.topMargin - params.bottomMargin
            view.measure(View.MeasureSpec.makeMeasureSpec(maxOf(0, childWidth), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(maxOf(0, childHeight), View.MeasureSpec.EXACTLY))
            val left = paddingLeft + cell.column * cellWidth
            val top = paddingTop + cell.row * rowHeight - scrollOffset
            layoutDecoratedWithMargins(view, left, top, left + boxWidth, top + boxHeight)
        }
    }

    override fun canScrollVertically(): Boolean = scrollEnabled

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val maxOffset = maxOf(0, contentHeight - (height - paddingTop - paddingBottom))
        val target = (scrollOffset + dy).coerceIn(0, maxOffset)
        val consumed = target - scrollOffset
        scrollOffset = target
        offsetChildrenVertical(-consumed)
        return consumed
    }
}
