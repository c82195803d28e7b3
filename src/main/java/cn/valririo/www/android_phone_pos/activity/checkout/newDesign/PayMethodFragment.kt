/*
 * Shows the customer's pay methods in a grid that does not scroll. newInstance puts the list and
 * the combinePay flag into the arguments. onCreateView reads them, and onViewCreated builds a
 * 6-span SpannedGridLayoutManager, the adapter and a spacing decoration from them. A pay method
 * with the special code gets a large cell, with two normal items stacked beside it.
 * refreshPayItems later asks the adapter to redraw only the entries with codes 2 and 10.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.vo.SdkCustomerPayMethod
import com.arasthel.spannedgridlayoutmanager.SpanSize
import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager

class PayMethodFragment : BaseFragment() {
    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var displayPayMethods: List<SdkCustomerPayMethod>
    private var combinePay = false
    /**
     * Read only when onViewCreated builds the decoration, so setSpanCount has effect only if
     * called before that.
     */
    private var spanCount = 4

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater?.inflate(R.layout.pay_method_rv_ll, container, false)
        // Needs arguments set by newInstance; the cast to a list is unchecked.
        displayPayMethods = arguments.getSerializable("payMethods") as List<SdkCustomerPayMethod>
        combinePay = arguments.getBoolean("combinePay", false)

        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With 6 spans a normal 2-span item fills a third of a row, giving 3 per row. A 4x2 cell
        // leaves a 2-span column beside it for two stacked items.
        val manager = SpannedGridLayoutManager(
                orientation = SpannedGridLayoutManager.Orientation.VERTICAL,
                spans = 6)
        // The pay method with code -999999999 takes a 4x2 cell, all others 2x1
        manager.spanSizeLookup = SpannedGridLayoutManager.SpanSizeLookup {
            val pos = displayPayMethods[it].code
            // A null code is treated as an ordinary pay method.
            if (pos == null || pos != -999999999) {
                SpanSize(2, 1)
            } else {
                SpanSize(4, 2)
            }
        }

        // Each unit row is one item height plus one spacing gap.
        var h = resources.getDimensionPixelOffset(R.dimen.pay_method_rv_space)
        h += resources.getDimensionPixelOffset(R.dimen.pay_method_height_new)
        manager.itemHeight = h
        manager.scrollEnabled = false

        val payMethodRv: RecyclerView = this.view.findViewById(R.id.pay_method_rv)
        payMethodRv.layoutManager = manager
        // combinePay is applied inside apply, before the adapter is attached.
        payMethodRv.adapter = PayMethodAdapter(activity, displayPayMethods)
                .apply {
                    setCombinePay(this@PayMethodFragment.combinePay)
                }

        // Half the gap on each side, so two neighbours' offsets add up to one full gap.
        val space = resources.getDimensionPixelSize(R.dimen.pay_method_rv_space) / 2
        payMethodRv.addItemDecoration(GridSpacingDecoration(space, spanCount))
    }

    fun refreshPayItems() {
        // Does nothing until isViewReady reports true.
        if (isViewReady()) {
            displayPayMethods.forEachIndexed { index, it ->
                when (it.code) {
                    // Only entries with codes 2 and 10 are rebound, each at its own index; all
                    // others keep their current views.
                    2, 10 -> {
                        val payMethodRv: RecyclerView = view.findViewById(R.id.pay_method_rv)
                        payMethodRv.adapter?.notifyItemChanged(index)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Has an effect only before onViewCreated, since the decoration captures the value once.
     */
    fun setSpanCount(spanCount: Int) {
        this.spanCount = spanCount
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(displayPayMethods: ArrayList<SdkCustomerPayMethod>, combinePay: Boolean): PayMethodFragment {
            val payMethodFragment = PayMethodFragment()

            val bundle = Bundle(1)
            // The caller's ArrayList is Serializable, so it can go into the Bundle directly.
            bundle.putSerializable("payMethods", displayPayMethods)
            bundle.putBoolean("combinePay", combinePay)
            payMethodFragment.arguments = bundle

            return payMethodFragment
        }
    }

    inner class GridSpacingDecoration : RecyclerView.ItemDecoration {
        private var spacing: Int = 0
        private var spanCount: Int = 0

        constructor(spacing: Int, spanCount: Int) {
            this.spacing = spacing
            this.spanCount = spanCount
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildLayoutPosition(view)
            // Only the first pay method decides whether the grid starts with the large cell.
            val pos = displayPayMethods[0].code
            // Regular 3-column case: positions 0–2 form the top row with no top gap. For example,
            // position 4 has column 1, so it gets a gap on both sides and on top.
            if (pos == null || pos != -999999999 || position >= 3) {
                outRect.top = if (position < 3) {
                    0
                } else {
                    spacing
                }

                val column = position % 3
                outRect.left = if (column == 0) 0 else spacing
                outRect.right = if (column == 2) 0 else spacing
                outRect.bottom = spacing
            } else {
                // First items next to the large 4x2 cell of the leading pay method
                outRect.top = if (position == 2) {
                    spacing
                } else {
                    0
                }

                // The big cell is flush left with a gap toward the stacked items, which are flush
                // right.
                if (position == 0) {
                    outRect.left = 0
                    outRect.right = spacing
                } else {
                    outRect.left = spacing
                    outRect.right = 0
                }

                outRect.bottom = spacing
            }
        }
    }
}
