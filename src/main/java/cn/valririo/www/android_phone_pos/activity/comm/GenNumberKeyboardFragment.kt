/*
 * Acts as an on-screen numeric keypad that types into whichever TextView was last passed to
 * setInputView. Every key click goes to onClick, which maps the key to append, delete, clearInput
 * or an ActionListener callback. append and delete edit inputBuffer, copy it into the target view
 * and move an EditText cursor to the end. State is shared across calls: inputBuffer mirrors the
 * target's text, firstInput makes the first key after setInputView replace the old text, and
 * applyMode sets mode and clickMode, which decide key labels and what the 00 key does. applyMode
 * and setInputType may be called before the view exists, because onCreateView reapplies the stored
 * values.
 */
package cn.valririo.www.android_phone_pos.activity.comm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import butterknife.ButterKnife
import cn.valririo.www.android_phone_pos.app2.ViewHelper
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.log.Logger
import cn.valririo.www.util.StringUtils

/**
 * 软键盘处理
 */
class GenNumberKeyboardFragment : BaseFragment(), View.OnClickListener {
    /**
     * Display mode last passed to applyMode. append also reads it: in mode 3 it limits where '+'
     * may go.
     */
    private var mode = 0
    /**
     * Decides what num_00 does in onClick: 0 types "00", 1 writes "999" and sends OK, 2 clears the
     * field, 3 asks for the system keyboard. Only applyMode sets it.
     */
    private var clickMode = 0
    /**
     * Taken from the target view in setInputView. append treats -1 as no limit; otherwise it
     * counts the whole buffer, '+' included.
     */
    private var maxLength = 0
    /**
     * Target of all typing; while it is null, append, delete and clearInput return without doing
     * anything.
     */
    private var currentInput: TextView? = null
    /**
     * A value of 1 blocks the decimal point, both by disabling num_dot and by a check in append.
     */
    private var inputType = 0
    private var actionListener: ActionListener? = null
    /**
     * Working copy of the target's text. append builds on it, while delete first reloads it from
     * the view. 16 is only the starting capacity.
     */
    private val inputBuffer: StringBuffer = StringBuffer(16)
    /**
     * True right after setInputView. The first non-'+' append or the first delete then clears the
     * field, so a preset value is replaced rather than extended.
     */
    private var firstInput = true
    private var initialText: String? = null
    /**
     * Emptied by clearCache when the view is destroyed.
     */
    private var cache: HashMap<Any?, Any?>? = null
    private val padding = ViewHelper.dpToPx(20).toInt()

    /**
     * 软键盘小数点后几为
     */
    private var maxDecimals = 2

    /**
     * Builds the keypad, binds every key to onClick, then reapplies inputType and mode, which may
     * have been set before the view existed.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.checkout_keyboard_new, container, false)

        bindKeys()
        // A long press on delete empties the field in one step. Returning true consumes the press,
        // so the normal click (one-character delete) does not also run.
        rootView.findViewById<ImageButton>(R.id.num_del).setOnLongClickListener {
            clearInput()
            true
        }

        // Only disables here; setInputType re-enables the key when it is later called with another
        // value.
        if (inputType == 1) {
            rootView.findViewById<Button>(R.id.num_dot).isEnabled = false
        }

        applyMode(mode)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Undoes ButterKnife binding before the cache is emptied.
        ButterKnife.unbind(this)
        clearCache()
    }

    /**
     * 设置当前输入框
     *
     * @param inputView textView
     */
    fun setInputView(inputView: TextView) {
        // Clears the highlight on the previous target so only the new field looks selected.
        if (currentInput != null) {
            currentInput!!.isSelected = false
        }
        currentInput = inputView
        initialText = inputView.text.toString()
        // Reloads the buffer with the new field's current text, so later keys continue from it.
        if (inputBuffer.isNotEmpty()) {
            inputBuffer.delete(0, inputBuffer.length)
        }
        inputBuffer.append(inputView.text.toString())
        maxLength = ViewHelper.getMaxLength(inputView)
        // Re-arms replace-on-first-key for the new field.
        firstInput = true
        inputView.requestFocus()

        //手动进行全部选中
        if (inputView.text.length > 0) {
            // Selecting the text shows the user that the next key will replace it. A plain
            // TextView has no text selection, so its selected state is used instead.
            if (inputView is EditText) {
                inputView.selectAll()
            } else {
                inputView.isSelected = true
            }
        }
    }

    /**
     * 是否允许输入小数点，1为不允许
     *
     * @param inputType
     */
    fun setInputType(inputType: Int) {
        this.inputType = inputType
        // If the view does not exist yet, onCreateView applies the stored value later.
        if (rootView != null && isAdded) {
            rootView.findViewById<Button>(R.id.num_dot).isEnabled = inputType != 1
        }
    }

    /**
     * 设置显示模式
     *
     * @param mode 1 搜索；0 普通；-1 返回；2 清零恢复；3 含C并显示加号；9 含C不显示加号；
     * 5 退出；6 选择；7 输入法切换；8 含C并显示验证
     */
    fun applyMode(mode: Int) {
        // Stored before the view check so that onCreateView can apply it once the view is
        // inflated.
        this.mode = mode

        if (rootView == null || !isAdded) {
            return
        }

        rootView.findViewById<Button>(R.id.num_00).text = "00"
        clickMode = 0

        when {
            // The 00 key text and clickMode are reset above; each branch then only changes the
            // views it names.
            this.mode == 1 -> {
                rootView.findViewById<Button>(R.id.ok_btn).setText(R.string.key_search)
                rootView.findViewById<Button>(R.id.num_add).visibility = View.GONE
                rootView.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
            }
            this.mode == 0 -> {
                rootView.findViewById<Button>(R.id.ok_btn).setText(R.string.key_confirm)
                rootView.findViewById<Button>(R.id.num_add).visibility = View.GONE
                rootView.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
            }
            this.mode == -1 -> {
                rootView.findViewById<Button>(R.id.ok_btn).setText(R.string.back)
                rootView.findViewById<Button>(R.id.num_add).visibility = View.GONE
                rootView.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
            }
            this.mode == 2 -> { //清零恢复：00键改为恢复
                rootView.findViewById<Button>(R.id.num_00).text =
                    resources.getString(R.string.check_zero_recovery)
                rootView.findViewById<Button>(R.id.ok_btn).setText(R.string.key_confirm)
                rootView.findViewById<Button>(R.id.num_add).visibility = View.GONE
                rootView.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
                clickMode = 1
            }
            // Modes 3 and 9 leave ok_btn's label as it was and differ only in whether the '+' key
            // is shown.
            this.mode == 3 -> {
                rootView.findViewById<Button>(R.id.num_add).visibility = View.VISIBLE
                rootView.findViewById<View>(R.id.num_add_dv).visibility = View.VISIBLE
                rootView.findViewById<Button>(R.id.num_00).text = "C"
                clickMode = 2
            }
            this.mode == 9 -> {
                rootView.findViewById<Button>(R.id.num_add).visibility = View.GONE
                rootView.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
                rootView.findViewById<Button>(R.id.num_00).text = "C"
                clickMode = 2
            }
            this.mode == 5 -> {
                rootView.findViewById<Button>(R.id.ok_btn).setText(R.string.key_exit)
                rootView.findViewById<Button>(R.id.num_add).visibility = View.GONE
                rootView.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
            }
            this.mode == 6 -> {
                rootView.findViewById<Button>(R.id.ok_btn).setText(R.string.key_choose)
                rootView.findViewById<Button>(R.id.num_add).visibility = View.GONE
                rootView.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
            }
            this.mode == 7 -> {
                rootView.findViewById<Button>(R.id.ok_btn).setText(R.string.key_confirm)
                rootView.findViewById<Button>(R.id.num_00).text = "输入法"
                rootView.findViewById<Button>(R.id.num_00).textSize = 20f
                rootView.findViewById<Button>(R.id.num_add).visibility = View.GONE
                rootView.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
                // With clickMode 3 the 00 key reports "SYSTEM_KEYBOARD" to the listener instead of
                // typing.
                clickMode = 3
            }
            this.mode == 8 -> {
                rootView.findViewById<Button>(R.id.num_add).visibility = View.VISIBLE
                rootView.findViewById<View>(R.id.num_add_dv).visibility = View.VISIBLE
                rootView.findViewById<Button>(R.id.num_00).text = "C"
                clickMode = 2
                rootView.findViewById<Button>(R.id.num_dot).visibility = View.GONE
                rootView.findViewById<ImageView>(R.id.num_close).visibility = View.VISIBLE
                rootView.findViewById<Button>(R.id.ok_btn).setText(R.string.check_coupon_ver)
                rootView.findViewById<Button>(R.id.num_add).visibility = View.GONE
                rootView.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
            }
        }

    }

    /**
     * 设置回调
     *
     * @param actionListener 回调
     */
    fun setActionListener(actionListener: ActionListener) {
        this.actionListener = actionListener
    }

    /**
     * 外部调用点击ok按钮
     */
    fun pressOk() {
        // Goes through onClick, so the listener receives "OK" just as for a real tap. The view
        // must already be created.
        rootView.findViewById<Button>(R.id.ok_btn).performClick()
    }

    /**
     * 为所有按键绑定点击事件
     */
    fun bindKeys() {
        // All keys share one listener; onClick tells them apart by view id.
        val clickListener: View.OnClickListener = this

        rootView.findViewById<Button>(R.id.num_1).setOnClickListener(clickListener)
        rootView.findViewById<Button>(R.id.num_4).setOnClickListener(clickListener)
        rootView.findViewById<Button>(R.id.num_7).setOnClickListener(clickListener)
        rootView.findViewById<Button>(R.id.num_00).setOnClickListener(clickListener)

        rootView.findViewById<Button>(R.id.num_2).setOnClickListener(clickListener)
        rootView.findViewById<Button>(R.id.num_5).setOnClickListener(clickListener)
        rootView.findViewById<Button>(R.id.num_8).setOnClickListener(clickListener)
        rootView.findViewById<Button>(R.id.num_0).setOnClickListener(clickListener)

        rootView.findViewById<Button>(R.id.num_3).setOnClickListener(clickListener)
        rootView.findViewById<Button>(R.id.num_6).setOnClickListener(clickListener)
        rootView.findViewById<Button>(R.id.num_9).setOnClickListener(clickListener)
        rootView.findViewById<Button>(R.id.num_dot).setOnClickListener(clickListener)

        rootView.findViewById<ImageButton>(R.id.num_del).setOnClickListener(clickListener)
        rootView.findViewById<Button>(R.id.ok_btn).setOnClickListener(clickListener)
        rootView.findViewById<Button>(R.id.num_add).setOnClickListener(clickListener)
        rootView.findViewById<ImageView>(R.id.num_close).setOnClickListener(clickListener)
    }

    /**
     * 按下指定按钮
     *
     * @param c 字符
     */
    private fun append(c: Char) {

        if (currentInput == null) {
            return
        }
        val inputView = currentInput

        // A '+' as first key keeps the existing value, so "12" followed by '+' gives "12+" rather
        // than "+".
        if (firstInput) {
            if (c != '+') {
                clearInput()
            }
            firstInput = false
        }

        Logger.info("inputType = $inputType")
        Logger.info("append c = $c")

        //有 + 号时取 + 号后的一段进行判断
        var numberStr = inputBuffer.toString()
        if (numberStr.contains("+")) {
            val splits = numberStr.split("\\+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            numberStr = if (splits.size > 1 && !StringUtils.isNullOrEmpty(splits[1])) {
                splits[1]
            } else {
                ""
            }
        }

        //不允许小数或已有小数点时，忽略小数点
        if ('.' == c && (inputType == 1 || numberStr.contains("."))) {
            return
        }

        //不能出现两个+号 以及出现在开头
        if (mode == 3 && (inputBuffer.isEmpty() || inputBuffer
                .indexOf("+") > 0) && c == '+'
        ) {
            return
        }

        //小数点后最多 maxDecimals 位
        val pointIndex = numberStr.indexOf(".")
        if (pointIndex > -1 && c != '+'
            && numberStr.length - pointIndex > maxDecimals
        ) {
            return
        }
        Logger.info("maxLen = $maxLength")
        // A key beyond maxLength is dropped silently, but the selection highlight is still cleared
        // below.
        if (maxLength == -1 || maxLength > inputBuffer.length) {
            inputBuffer.append(c)
            inputView!!.text = inputBuffer.toString()

            //最新的，使光标回到最后
            if (inputView is EditText) {
                val editableText = inputView.text
                if (editableText.isNotEmpty()) {
                    inputView.setSelection(editableText.length)
                }
            }

        }
        // Removes the "will be replaced" highlight set by setInputView.
        inputView!!.isSelected = false
    }

    /**
     * 删除动作，默认删除最后一个字符
     */
    fun delete() {
        if (currentInput == null) {
            return
        }
        val inputView = currentInput

        Logger.info("delete isFirstInput = $firstInput")
        // The first delete after setInputView wipes the whole preset value instead of one
        // character.
        if (firstInput) {
            clearInput()
            firstInput = false
        } else {
            if (inputBuffer.isNotEmpty()) {
                inputBuffer.delete(0, inputBuffer.length)
            }
            Logger.info("inputView.getText().toString()")
            // Reloading from the view picks up any change made to the field outside this keypad
            // before the last character is dropped.
            inputBuffer.append(inputView!!.text.toString())

            if (inputBuffer.isNotEmpty()) {
                inputBuffer.deleteCharAt(inputBuffer.length - 1)
                inputView.text = inputBuffer.toString()

                //最新的，使光标回到最后
                if (inputView is EditText) {
                    val editableText = inputView.text
                    if (editableText.isNotEmpty()) {
                        inputView.setSelection(editableText.length)
                    }
                }
            }
        }
        inputView!!.isSelected = false
    }

    /**
     * 清空
     */
    fun clearInput() {
        // Leaves firstInput unchanged. Used by the long-press on delete, the C key, clear, and
        // first-key replacement in append.
        if (currentInput == null) {
            return
        }
        val inputView = currentInput

        if (inputBuffer.isNotEmpty()) {
            inputBuffer.delete(0, inputBuffer.length)
        }
        inputView!!.text = ""
        inputView.isSelected = false
    }

    /**
     * 清空
     */
    fun clear() {
        clearInput()
    }

    /**
     * ok_btn and num_close only notify the listener with "OK" or "CLOSE"; every other key edits
     * the field.
     */
    override fun onClick(v: View) {
        val i = v.id
        if (i == R.id.ok_btn) {
            actionListener?.onAction("OK")
        } else if (i == R.id.num_0) {
            append('0')
        } else if (i == R.id.num_00) {
            if (clickMode == 1) {
                // Writes the view directly, bypassing inputBuffer, then confirms at once.
                currentInput!!.text = "999"
                actionListener?.onAction("OK")
            } else {
                if (clickMode == 2) {
                    clearInput()
                } else if (clickMode == 3) {
                    //切换到系统键盘
                    actionListener?.onAction("SYSTEM_KEYBOARD")

                } else {
                    // Two separate appends, each checked on its own. With "1.2" only one zero fits
                    // ("1.20"), and with maxLength 5 and "1234" the result is "12340".
                    append('0')
                    append('0')
                }
            }
        } else if (i == R.id.num_add) {
            append('+')
        } else if (i == R.id.num_1) {
            append('1')
        } else if (i == R.id.num_2) {
            append('2')
        } else if (i == R.id.num_3) {
            append('3')
        } else if (i == R.id.num_4) {
            append('4')
        } else if (i == R.id.num_5) {
            append('5')
        } else if (i == R.id.num_6) {
            append('6')
        } else if (i == R.id.num_7) {
            append('7')
        } else if (i == R.id.num_8) {
            append('8')
        } else if (i == R.id.num_9) {
            append('9')
        } else if (i == R.id.num_dot) {
            append('.')
        } else if (i == R.id.num_del) {
            this.delete()
        } else if (i == R.id.num_close) {
            actionListener?.onAction("CLOSE")

        }
    }


    /**
     * 清空缓存
     */
    fun clearCache() {
        // Does nothing while cache is null.
        if (cache != null) cache!!.clear()
    }

    /**
     * 操作回调函数
     */
    interface ActionListener {
        fun onAction(action: String)
    }

    companion object

}
