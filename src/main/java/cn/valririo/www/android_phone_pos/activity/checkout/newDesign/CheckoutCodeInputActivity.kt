/*
 * Collects a manually typed code through an embedded numeric keyboard fragment and returns it to
 * the calling activity. The layout is set first, then the fragment is looked up, given an action
 * listener and bound to the code field. On the keyboard action, a code of at least 16 characters
 * is returned as the "data" extra with RESULT_OK; otherwise sendCode gets the input_correct_code
 * message.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.util.KeyboardUtil
import kotlinx.android.synthetic.main.activity_checkout_code_input.*

class CheckoutCodeInputActivity : BaseActivity() {

    lateinit var keyboardFragment: GenNumberKeyboardFragment

    override fun onCreate(savedInstanceState: Bundle?) {

        // Window bar colors exist only from API 21, so older devices keep their default bar
        // colors.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = ViewHelper.getColor(R.color.checkoutScannerPrimary)
            window.navigationBarColor = ViewHelper.getColor(R.color.checkoutScannerPrimary)
        }

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_checkout_code_input)

        title_tv.setText(R.string.choose_hand_input)


        // The lookup needs the layout from setContentView, since keyboard_f is defined there.
        keyboardFragment = fragmentManager.findFragmentById(R.id.keyboard_f) as GenNumberKeyboardFragment

        keyboardFragment.setActionListener(object : GenNumberKeyboardFragment.ActionListener {
            override fun onAction(actionData: String) {
                // A 15-character entry, or a quick repeated press, falls through to sendCode
                // instead of returning.
                if (code_et.length() >= 16 && !KeyboardUtil.isFastClick()) {
                    val data = Intent()
                    data.putExtra("data", code_et.text.toString())
                    setResult(Activity.RESULT_OK, data)
                    finish()
                } else {
                    sendCode(R.string.input_correct_code)
                }
            }
        })
        keyboardFragment.setInputView(code_et)
    }

    companion object {

    }
}
