/*
 * Stand-in for cn.bingoogolapple.titlebar.BGATitlebar (BGATitlebar-Android), which Maven Central does
 * not serve: a title bar with a back item on the left whose click goes to the delegate.
 */
package cn.bingoogolapple.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

public class BGATitlebar extends RelativeLayout {

    /** Gets the title bar's clicks; override the ones wanted. */
    public static class BGATitlebarDelegate {
        public void onClickLeftCtv() {
        }
    }

    private final CheckedTextView leftCtv;
    private BGATitlebarDelegate delegate;

    public BGATitlebar(Context context) {
        this(context, null);
    }

    public BGATitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftCtv = new CheckedTextView(context);
        leftCtv.setText("<");
        leftCtv.setTextSize(20);
        leftCtv.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        leftCtv.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_LEFT);
        addView(leftCtv, params);
        leftCtv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickLeftCtv();
                }
            }
        });
    }

    public void setDelegate(BGATitlebarDelegate delegate) {
        this.delegate = delegate;
    }

    public CheckedTextView getLeftCtv() {
        return leftCtv;
    }
}
