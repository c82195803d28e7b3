/*
 * Shows a screen where the user picks which data groups (product, promotion, user) to sync by
 * hand. On confirm it fills the static DatabaseHelper.syncClasses with the matching classes from
 * FirstApiSync and finishes with RESULT_OK. Taps on each row container are forwarded to that row's
 * checkbox. Checkbox changes keep the all-select box in step with the three group boxes.
 * setCheckListener attaches or detaches one shared listener on all four boxes: onCreate attaches
 * it once the layout is set, and onCheckedChanged detaches it while it changes boxes itself. Every
 * view lookup goes through findCachedView, which keeps findViewById results.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.http.FirstApiSync;
import cn.refactor.library.SmoothCheckBox;

import java.util.HashMap;

/**
 * 手动同步界面.
 */
public final class PopManualSyncActivity extends BaseSlideActivity implements View.OnClickListener, SmoothCheckBox.OnCheckedChangeListener {
    /**
     * Created lazily by findCachedView. It holds one entry per view id already looked up.
     */
    private HashMap viewCache;

    /**
     * Calls findViewById only the first time an id is asked for and returns the stored view after
     * that. A null result is stored too, but since a stored null reads back the same as a missing
     * entry, such ids are looked up again on every call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // Keys are the boxed view ids, so get and put must both use the same int-to-Integer
        // boxing.
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    public static final PopManualSyncActivity.Companion Companion = new PopManualSyncActivity.Companion((DefaultConstructorMarker) null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findCachedView call, otherwise findViewById finds nothing and null
        // is cached and cast.
        this.setContentView(R.layout.pop_manual_sync);
        ((ImageButton) this.findCachedView(R.id.close_ib)).setOnClickListener((View.OnClickListener) this);
        ((Button) this.findCachedView(R.id.cancel_btn)).setOnClickListener((View.OnClickListener) this);
        ((Button) this.findCachedView(R.id.ok_btn)).setOnClickListener((View.OnClickListener) this);
        ((LinearLayout) this.findCachedView(R.id.all_select_ll)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(R.id.product_ll)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(R.id.promotion_ll)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(R.id.user_ll)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(R.id.content_ll)).setOnClickListener(this);
        // Listeners go on only after the layout exists; the same method with null is how
        // onCheckedChanged mutes them.
        this.setCheckListener((SmoothCheckBox.OnCheckedChangeListener) this);
    }

    @Override
    public void onClick(View v) {
        // The id is boxed so that a null view gives a null id, which matches no branch and makes
        // the click a no-op.
        Integer viewId = v != null ? v.getId() : null;
        // The close icon and the cancel button both leave through doExit without touching
        // syncClasses.
        if (viewId != null && viewId == R.id.close_ib) {
            this.doExit();
        } else {
            viewId = v != null ? v.getId() : null;
            if (viewId != null && viewId == R.id.cancel_btn) {
                this.doExit();
            } else {
                viewId = v != null ? v.getId() : null;
                if (viewId != null && viewId == R.id.ok_btn) {
                    // syncClasses is shared static state, so it is emptied first; a previous
                    // selection must not carry over into this one.
                    DatabaseHelper.syncClasses.clear();
                    SmoothCheckBox checkBox = (SmoothCheckBox) this.findCachedView(R.id.product_cb);
                    Intrinsics.checkExpressionValueIsNotNull(checkBox, "product_cb");
                    // Each checked group appends its classes in the fixed order product,
                    // promotion, user; two groups giving the same class would add it twice.
                    if (checkBox.isChecked()) {
                        DatabaseHelper.syncClasses.addAll(FirstApiSync.getProductClasses());
                    }

                    checkBox = (SmoothCheckBox) this.findCachedView(R.id.promotion_cb);
                    Intrinsics.checkExpressionValueIsNotNull(checkBox, "promotion_cb");
                    if (checkBox.isChecked()) {
                        DatabaseHelper.syncClasses.addAll(FirstApiSync.getPromotionClasses());
                    }

                    checkBox = (SmoothCheckBox) this.findCachedView(R.id.user_cb);
                    Intrinsics.checkExpressionValueIsNotNull(checkBox, "user_cb");
                    if (checkBox.isChecked()) {
                        DatabaseHelper.syncClasses.addAll(FirstApiSync.getUserClasses());
                    }

                    // If none of the three boxes is checked, a warning is shown and the screen
                    // stays open. syncClasses was already cleared, so it is left empty. Example:
                    // all unchecked gives an empty list, a message, and no setResult.
                    checkBox = (SmoothCheckBox) this.findCachedView(R.id.product_cb);
                    Intrinsics.checkExpressionValueIsNotNull(checkBox, "product_cb");
                    if (!checkBox.isChecked()) {
                        checkBox = (SmoothCheckBox) this.findCachedView(R.id.promotion_cb);
                        Intrinsics.checkExpressionValueIsNotNull(checkBox, "promotion_cb");
                        if (!checkBox.isChecked()) {
                            checkBox = (SmoothCheckBox) this.findCachedView(R.id.user_cb);
                            Intrinsics.checkExpressionValueIsNotNull(checkBox, "user_cb");
                            if (!checkBox.isChecked()) {
                                String warning = this.getString(R.string.select_sync_data_warning);
                                this.sendMessage(warning);
                                return;
                            }
                        }
                    }

                    // The result carries no data; the chosen classes reach the rest of the app
                    // only through DatabaseHelper.syncClasses.
                    this.setResult(RESULT_OK);
                    this.finish();
                } else {
                    viewId = v != null ? v.getId() : null;
                    // Each row container forwards its tap to its own checkbox with performClick,
                    // so tapping anywhere on the row acts like tapping the box.
                    if (viewId != null && viewId == R.id.all_select_ll) {
                        ((SmoothCheckBox) this.findCachedView(R.id.all_select_cb)).performClick();
                    } else {
                        viewId = v != null ? v.getId() : null;
                        if (viewId != null && viewId == R.id.product_ll) {
                            ((SmoothCheckBox) this.findCachedView(R.id.product_cb)).performClick();
                        } else {
                            viewId = v != null ? v.getId() : null;
                            if (viewId != null && viewId == R.id.promotion_ll) {
                                ((SmoothCheckBox) this.findCachedView(R.id.promotion_cb)).performClick();
                            } else {
                                viewId = v != null ? v.getId() : null;
                                if (viewId != null && viewId == R.id.user_ll) {
                                    ((SmoothCheckBox) this.findCachedView(R.id.user_cb)).performClick();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
        // Detach listeners so the programmatic changes below don't re-enter this callback.
        this.setCheckListener((SmoothCheckBox.OnCheckedChangeListener) null);
        // A null checkBox yields a null id that matches no branch, and the listeners are still
        // reattached at the end.
        Integer viewId;
        if (checkBox != null) {
            viewId = Integer.valueOf(checkBox.getId());
        } else {
            viewId = null;
        }

        // All-select pushes its own state to the three group boxes. For example, unchecking it
        // clears product, promotion and user together.
        if (viewId != null && viewId == R.id.all_select_cb) {
            if (isChecked) {
                SmoothCheckBox box = (SmoothCheckBox) this.findCachedView(R.id.product_cb);
                Intrinsics.checkExpressionValueIsNotNull(box, "product_cb");
                box.setChecked(true);
                box = (SmoothCheckBox) this.findCachedView(R.id.promotion_cb);
                Intrinsics.checkExpressionValueIsNotNull(box, "promotion_cb");
                box.setChecked(true);
                box = (SmoothCheckBox) this.findCachedView(R.id.user_cb);
                Intrinsics.checkExpressionValueIsNotNull(box, "user_cb");
                box.setChecked(true);
            } else {
                SmoothCheckBox box = (SmoothCheckBox) this.findCachedView(R.id.product_cb);
                Intrinsics.checkExpressionValueIsNotNull(box, "product_cb");
                box.setChecked(false);
                box = (SmoothCheckBox) this.findCachedView(R.id.promotion_cb);
                Intrinsics.checkExpressionValueIsNotNull(box, "promotion_cb");
                box.setChecked(false);
                box = (SmoothCheckBox) this.findCachedView(R.id.user_cb);
                Intrinsics.checkExpressionValueIsNotNull(box, "user_cb");
                box.setChecked(false);
            }
        } else if (viewId != null && viewId == R.id.product_cb) {
            // All-select ends up checked only if this box was just checked and the other two
            // already are. Any uncheck clears it. Example: product checked, promotion checked,
            // user unchecked gives false.
            SmoothCheckBox allSelectBox = (SmoothCheckBox) this.findCachedView(R.id.all_select_cb);
            Intrinsics.checkExpressionValueIsNotNull(allSelectBox, "all_select_cb");
            boolean allChecked = false;
            if (isChecked) {
                SmoothCheckBox otherBox = (SmoothCheckBox) this.findCachedView(R.id.promotion_cb);
                Intrinsics.checkExpressionValueIsNotNull(otherBox, "promotion_cb");
                if (otherBox.isChecked()) {
                    otherBox = (SmoothCheckBox) this.findCachedView(R.id.user_cb);
                    Intrinsics.checkExpressionValueIsNotNull(otherBox, "user_cb");
                    if (otherBox.isChecked()) {
                        allChecked = true;
                    }
                }
            }
            allSelectBox.setChecked(allChecked);
        } else if (viewId != null && viewId == R.id.promotion_cb) {
            SmoothCheckBox allSelectBox = (SmoothCheckBox) this.findCachedView(R.id.all_select_cb);
            Intrinsics.checkExpressionValueIsNotNull(allSelectBox, "all_select_cb");
            boolean allChecked = false;
            if (isChecked) {
                SmoothCheckBox otherBox = (SmoothCheckBox) this.findCachedView(R.id.product_cb);
                Intrinsics.checkExpressionValueIsNotNull(otherBox, "product_cb");
                if (otherBox.isChecked()) {
                    otherBox = (SmoothCheckBox) this.findCachedView(R.id.user_cb);
                    Intrinsics.checkExpressionValueIsNotNull(otherBox, "user_cb");
                    if (otherBox.isChecked()) {
                        allChecked = true;
                    }
                }
            }
            allSelectBox.setChecked(allChecked);
        } else if (viewId != null && viewId == R.id.user_cb) {
            SmoothCheckBox allSelectBox = (SmoothCheckBox) this.findCachedView(R.id.all_select_cb);
            Intrinsics.checkExpressionValueIsNotNull(allSelectBox, "all_select_cb");
            boolean allChecked = false;
            if (isChecked) {
                SmoothCheckBox otherBox = (SmoothCheckBox) this.findCachedView(R.id.product_cb);
                Intrinsics.checkExpressionValueIsNotNull(otherBox, "product_cb");
                if (otherBox.isChecked()) {
                    otherBox = (SmoothCheckBox) this.findCachedView(R.id.promotion_cb);
                    Intrinsics.checkExpressionValueIsNotNull(otherBox, "promotion_cb");
                    if (otherBox.isChecked()) {
                        allChecked = true;
                    }
                }
            }
            allSelectBox.setChecked(allChecked);
        }

        // Has to run on every path through this method; otherwise later taps would no longer
        // update the all-select box.
        this.setCheckListener((SmoothCheckBox.OnCheckedChangeListener) this);
    }

    /**
     * Passing null detaches the listener from all four boxes; passing this reattaches it.
     */
    private final void setCheckListener(SmoothCheckBox.OnCheckedChangeListener listener) {
        ((SmoothCheckBox) this.findCachedView(R.id.all_select_cb)).setOnCheckedChangeListener(listener);
        ((SmoothCheckBox) this.findCachedView(R.id.product_cb)).setOnCheckedChangeListener(listener);
        ((SmoothCheckBox) this.findCachedView(R.id.promotion_cb)).setOnCheckedChangeListener(listener);
        ((SmoothCheckBox) this.findCachedView(R.id.user_cb)).setOnCheckedChangeListener(listener);
    }

    /**
     * Holds no members. The public constructor only takes a marker argument and delegates to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
