/*
 * Base for settings screens that routes both the title bar's left button and the hardware back key
 * through canExit and then exit before finishing, so subclasses can veto leaving or save their
 * state on the way out.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.KeyEvent;
import android.view.View;

import cn.valririo.www.android_phone_pos.base.BaseActivity;

/**
 * 设置页面的基类,统一处理返回事件
 */

public class SettingBaseActivity extends BaseActivity {
    @Override
    public void onTitleLeftClick(View v) {
        if (canExit()) {
            exit();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canExit()) {
                exit();
                finish();
            }
            // The back key is consumed even when canExit refuses, so the activity stays open
            // instead of falling through to the default back handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 当用户点击左上角的返回按钮或者实体按钮返回的时候,并且canExit返回true了,则触发该方法<br>
     * 默认将返回{@link android.app.Activity#RESULT_OK}<br>
     * 提供给子类去实现用户退出时需要处理的事宜
     */
    protected void exit() {
        setResult(RESULT_OK);
    }

    /**
     * 当用户点击左上角的返回按钮或者实体按钮返回的时候,会先调用此方法,如果返回true的话，才会触发exit<br>
     * 默认返回true<br>
     * 提供给子类去触发退出条件<br>
     * @return 是否允许退出,true/false
     */
    protected boolean canExit() {
        return true;
    }
}
