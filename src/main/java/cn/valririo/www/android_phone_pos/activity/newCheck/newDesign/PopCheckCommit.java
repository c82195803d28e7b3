/*
 * Confirmation dialog shown before a stock-taking submission. It displays the text passed in the
 * "msg" extra and offers cancel, confirm and a print option. Confirming returns RESULT_OK with the
 * print checkbox state in the boolean "checked" extra, and cancelling goes through doExit. Views
 * are fetched through findCachedView, which remembers each findViewById result by id.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;

import java.util.HashMap;

/**
 * 盘点提交二次确认页面
 */

public final class PopCheckCommit extends BaseSlideActivity implements View.OnClickListener {
    public static final Companion companion = new Companion();
    private HashMap viewCache;

    @Override
    public void onClick(View view) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        Integer valueOf = view != null ? Integer.valueOf(view.getId()) : null;
        if (valueOf != null && valueOf.intValue() == R.id.cancel_btn) {
            doExit();
        } else if (valueOf != null && valueOf.intValue() == R.id.ok_btn) {
            Intent intent = new Intent();
            CheckBox checkBox = (CheckBox) findCachedView(R.id.print_cb);
            intent.putExtra("checked", checkBox.isChecked());
            setResult(RESULT_OK, intent);
            finish();
        } else if (valueOf != null && valueOf.intValue() == R.id.print_ll) {
            ((CheckBox) findCachedView(R.id.print_cb)).performClick();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pop_check_commit_confirm);
        ((Button) findCachedView(R.id.cancel_btn)).setOnClickListener((View.OnClickListener) this);
        ((Button) findCachedView(R.id.ok_btn)).setOnClickListener((View.OnClickListener) this);
        ((LinearLayout) findCachedView(R.id.print_ll)).setOnClickListener((View.OnClickListener) this);
        TextView textView = (TextView) findCachedView(R.id.msg_tv);
        // A missing "msg" extra yields null, which TextView shows as empty text.
        textView.setText(getIntent().getStringExtra("msg"));
    }

    /**
     * Looks up a view by id, caching the result.
     */
    public View findCachedView(int i) {
        // The map is created on the first lookup and keyed by the boxed id.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        // A null result is stored as well, but it reads back as a miss, so later calls search the
        // layout again.
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
