/*
 * Shows a screen for entering a delivered package's quantity and weight, with a checkbox for an
 * extension package, and hands the result to a ConfirmListener. The caller gets an instance from
 * create() and must call setDeliverName before the view is created; setListener and setPreQty are
 * optional. Both are read in onViewCreated. That method points an embedded NumberKeyboardFragment
 * at the quantity field, and tapping a row moves the keyboard to that row's field. The keyboard's
 * OK key checks both fields, reports them through the listener and closes the screen with the
 * activity's back press.
 */
package cn.valririo.www.android_phone_pos.activity.weborder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import butterknife.ButterKnife
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.util.NumberUtils
import cn.valririo.www.util.StringUtils
import cn.refactor.library.SmoothCheckBox
import me.grantland.widget.AutofitTextView
import java.math.BigDecimal

class DeliverPackageFragment : BaseFragment(), View.OnClickListener {
    override fun onDestroyView() {
        super.onDestroyView()
        ButterKnife.unbind(this)
    }

    /**
     * Child keyboard, looked up in onViewCreated and null before then. The row branches in onClick
     * dereference it without a check because their click listeners are only registered after the
     * lookup.
     */
    private var keyboardFragment: NumberKeyboardFragment? = null

    /**
     * lateinit, so onViewCreated throws if setDeliverName was never called before the view is
     * built.
     */
    private lateinit var deliverName: String

    /**
     * Shown in the quantity field when the view is created; stays 1 if setPreQty is not called.
     */
    private var preQty: BigDecimal = BigDecimal.ONE

    private var listener: ConfirmListener? = null

    interface ConfirmListener {
        /**
         * isExt is the checkbox state. qty and weight are the parsed field values, or -1 and 0
         * when the close button is used.
         */
        fun onConfirm(qty: BigDecimal, weight: BigDecimal, isExt: Boolean)
    }

    init {
        animationType = 1
    }

    fun setListener(listener: ConfirmListener) {
        this.listener = listener
    }

    fun setPreQty(preQty: BigDecimal) {
        this.preQty = preQty
    }

    fun setDeliverName(deliverName: String) {
        this.deliverName = deliverName
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_ib -> {
                // Closing still notifies the listener, with NumberUtils.MINUS_ONE as qty and
                // zero weight instead of the entered values.
                listener?.onConfirm(NumberUtils.MINUS_ONE, BigDecimal.ZERO, false)
                activity!!.onBackPressed()
            }
            // A tap on the background asks the keyboard to press its OK button, but only while the
            // keyboard is visible.
            R.id.root_ll -> {
                if (keyboardFragment != null) {
                    if (keyboardFragment!!.isVisible) {
                        keyboardFragment!!.clickOkButton()
                    }
                }
            }
            R.id.qty_ll -> {
                // Sends keyboard input to the quantity field instead. Input type 0 is set again
                // here, just as in onViewCreated.
                keyboardFragment!!.setInputView(view.findViewById<View>(R.id.qty_et) as TextView)
                keyboardFragment!!.setInputType(0)
            }
            R.id.weight_ll -> {
                keyboardFragment!!.setInputView(view.findViewById<View>(R.id.weight_et) as TextView)
                keyboardFragment!!.setInputType(0)
            }
            R.id.ext_package_ll -> {
                // A tap anywhere on the row toggles the checkbox through its own click handling.
                view.findViewById<SmoothCheckBox>(R.id.scb).performClick()
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.pop_deliver_package, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        keyboardFragment = childFragmentManager.findFragmentById(R.id.fragment_keyboard) as NumberKeyboardFragment
        keyboardFragment!!.setInputType(0)
        keyboardFragment!!.setInputView(view.findViewById<View>(R.id.qty_et) as TextView)
        // Only the OK key runs validation and confirmation; the other keys are ignored here.
        keyboardFragment!!.setKeyboardListener { text ->
            if (text == "OK") {
                var qty = BigDecimal.ZERO
                var weight = BigDecimal.ZERO
                val isExt = (view.findViewById<View>(R.id.scb) as SmoothCheckBox).isChecked
                val qtyET = view.findViewById<View>(R.id.qty_et) as TextView
                val qtyStr = qtyET.text.toString()

                // An empty quantity stops here with qty_error. A parsed value of 0 or below ("0",
                // "-2") also stops, while "2.5" passes. Any exception thrown while parsing ends in
                // the same message.
                if (StringUtils.isNullOrEmpty(qtyStr)) {
                    sendCode(R.string.qty_error)
                    return@setKeyboardListener
                }

                try {
                    qty = NumberUtils.parseOrZero(qtyStr)
                    if (qty.compareTo(BigDecimal.ZERO) <= 0) {
                        sendCode(R.string.qty_error)
                        return@setKeyboardListener
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    sendCode(R.string.qty_error)
                    return@setKeyboardListener
                }

                val weightET = view.findViewById<View>(R.id.weight_et) as TextView
                val weightStr = weightET.text.toString()

                // Weight only has to be non-empty. Its parsed value goes to the listener without a
                // range check.
                if (StringUtils.isNullOrEmpty(weightStr)) {
                    sendMessage(getString(R.string.weight_error))
                    return@setKeyboardListener
                }

                weight = NumberUtils.parseOrZero(weightStr)

                // The listener is called before onBackPressed, so it gets the values before the
                // screen is closed.
                listener?.onConfirm(qty, weight, isExt)
                activity!!.onBackPressed()
            }
        }

        val scb = view.findViewById<View>(R.id.scb) as SmoothCheckBox
        // The checkbox starts ticked, so isExt is true unless the user unticks it.
        scb.setChecked(true)

        (view.findViewById<View>(R.id.qty_et) as TextView).text = preQty.toString()

        (view.findViewById<View>(R.id.title_tv) as AutofitTextView).text = deliverName

        (view.findViewById<View>(R.id.close_ib) as ImageButton).setOnClickListener(this)

        // These click listeners are registered only after the keyboard lookup above, which the
        // onClick branches rely on.
        view.findViewById<View>(R.id.root_ll).setOnClickListener(this)
        view.findViewById<View>(R.id.qty_ll).setOnClickListener(this)
        view.findViewById<View>(R.id.weight_ll).setOnClickListener(this)
        view.findViewById<View>(R.id.ext_package_ll).setOnClickListener(this)
    }

    companion object {

        /**
         * Returns a bare instance; the setters must be called before it is shown.
         */
        fun create(): DeliverPackageFragment {
            return DeliverPackageFragment()
        }
    }
}
