/*
 * Shows a product's barcode, name, discard quantity and discard reason in a sliding popup and
 * returns the edited product to the caller. onCreate reads the Product extra, copies reasons from
 * RamStatic into discardReasons, fills the views, then attaches a NumberKeyboardFragment that
 * writes into discardQtyTv. Its key action parses that text, stores the quantity and the chosen
 * reason on the product and finishes with RESULT_OK. The reason row opens a list popup over
 * discardReasons, or a free-text dialog when that list is empty. A typed reason is stored through
 * DiscardReasonDao with enable 0. The close button finishes with RESULT_CANCELED and no data.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.valririo.www.android_phone_pos.activity.comm.InputDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.DiscardReasonDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class PopProductDiscardActivity extends BaseSlideActivity {
    /**
     * Created in onCreate and added into keyboard_fl. Its listener is the only place in this class
     * that sets RESULT_OK.
     */
    private NumberKeyboardFragment keyboardFragment;

    @Bind(R.id.barcode_tv)
    AutofitTextView barcodeTV;
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.discard_qty_ll)
    LinearLayout discardQtyLl;
    @Bind(R.id.discard_qty_tv)
    TextView discardQtyTv;
    @Bind(R.id.discard_reason_ll)
    LinearLayout discardReasonLl;
    @Bind(R.id.discard_reason_tv)
    TextView discardReasonTv;
    @Bind(R.id.arrow_down)
    ImageView arrowDown;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.dv)
    View dv;

    private Product product;
    private SdkProduct sdkProduct;
    /**
     * Working copy rebuilt by loadReasons. Its order sets the popup order, and index 0 is the
     * default reason when the product has none.
     */
    private List<SyncDiscardReason> discardReasons;
    /**
     * Reason currently shown in discardReasonTv and written to the product on confirm. It stays
     * null if the product had none, no reasons exist and nothing is typed.
     */
    private SyncDiscardReason syncDiscardReason;
    /**
     * Uid that marks a list entry as the free-text option. Tapping that entry opens the input
     * dialog, and the adapter draws it activated.
     */
    private final int invalidReasonUid = -1000;
    /**
     * True when discardReasons is empty. It makes the reason row open the input dialog instead of
     * the popup, and makes fillViews hide the reason row.
     */
    private boolean noReasonsAvailable = false;
    /**
     * Kept so showReasonPopup can refuse to open a second one, and so the item listener can
     * dismiss it.
     */
    private PopupWindow reasonPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_product_discard);
        // Must follow setContentView, because the binder looks up views in the inflated layout and
        // fails on any missing id.
        ButterKnife.bind(this);

        product = (Product) getIntent().getSerializableExtra("product");

        // With no product there is nothing to edit, so the error is reported and the activity
        // closes. The return keeps the rest of onCreate from dereferencing null.
        if (product == null) {
            sendCode(R.string.product_not_exist);
            finish();
            return;
        }

        sdkProduct = product.getSdkProduct();

        // Must run before fillViews, which reads noReasonsAvailable and discardReasons.get(0).
        loadReasons();

        fillViews();

        keyboardFragment = NumberKeyboardFragment.newInstance();
        // The fragment is tagged with its class name. commit only schedules the transaction, but
        // setInputView and the listener are set on the instance directly, so they do not depend on
        // it having run.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setInputView(discardQtyTv);
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            // The key string is ignored, so every key action confirms. Example: with "3" in
            // discardQtyTv, the product gets quantity 3 plus the current syncDiscardReason, which
            // may be null.
            @Override
            public void onKeyAction(String key) {
                Intent intent = new Intent();

                String discardQtyStr = discardQtyTv.getText().toString();
                BigDecimal discardQty = NumberUtils.parseOrZero(discardQtyStr);
                product.setQty(discardQty);

                product.setSyncDiscardReason(syncDiscardReason);

                // The same Product that arrived as the "product" extra is modified and sent back
                // under the same key. The caller reads both quantity and reason from it.
                intent.putExtra("product", product);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Copies the shared RamStatic.syncDiscardReasons into a new list, then sets noReasonsAvailable
     * from whether the copy is empty. It is called again after a typed reason is saved, and it
     * reads only RamStatic, not DiscardReasonDao.
     */
    private void loadReasons() {
        discardReasons = new ArrayList<>();

        if (RamStatic.syncDiscardReasons.size() > 0) {
            discardReasons.addAll(RamStatic.syncDiscardReasons);
        }

        if (ListUtil.isNotEmpty(discardReasons)) {
            noReasonsAvailable = false;
        } else {
            noReasonsAvailable = true;
        }
    }

    /**
     * Fetches stored reasons whose enable is 0, the flag showReasonInputDialog sets on typed
     * reasons. Used only to cap how many are kept.
     */
    private List<SyncDiscardReason> queryDisabledReasons() {
        String where = "enable=?";
        String[] args = new String[]{"0"};
        List<SyncDiscardReason> disableds = DiscardReasonDao.getInstance().query(where, args);
        return disableds;
    }

    /**
     * A reason already on the product wins over the default. Example: no reason on the product and
     * reasons [A, B] shows A, selects A and shows the arrow. With an empty list, the reason row
     * and dv are hidden instead. A null quantity shows as "0".
     */
    private void fillViews() {
        String barCode = sdkProduct.getBarcode();
        String name = sdkProduct.getName();

        barcodeTV.setText(barCode);
        nameTv.setText(name);

        if (null != product.getQty()) {
            discardQtyTv.setText(NumberUtils.formatDefault(product.getQty()));
        } else {
            discardQtyTv.setText("0");
        }
        discardQtyTv.setActivated(true);

        syncDiscardReason = product.getSyncDiscardReason();
        if (syncDiscardReason != null) {
            discardReasonTv.setActivated(true);
            discardReasonTv.setText(syncDiscardReason.getDetail());
        } else {
            if (noReasonsAvailable) {
                dv.setVisibility(View.GONE);
                discardReasonLl.setVisibility(View.GONE);
            } else {
                dv.setVisibility(View.VISIBLE);
                discardReasonLl.setVisibility(View.VISIBLE);
                syncDiscardReason = discardReasons.get(0);
                discardReasonTv.setText(discardReasons.get(0).getDetail());
                arrowDown.setVisibility(View.VISIBLE);
                discardReasonTv.setActivated(true);
            }
        }
    }


    @Override
    protected boolean shouldInit() {
        // Clicks discardQtyTv before deferring to the base class, whose answer is returned
        // unchanged.
        discardQtyTv.performClick();
        return super.shouldInit();
    }

    @OnClick({R.id.close_ib, R.id.discard_qty_ll, R.id.discard_reason_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                setResult(Activity.RESULT_CANCELED);
                finish();

                break;

            // Only marks the quantity row selected. The keyboard already targets discardQtyTv, so
            // nothing else changes.
            case R.id.discard_qty_ll:
                discardQtyLl.setSelected(true);
                break;

            case R.id.discard_reason_ll:
                // With no reasons there is nothing to pick, so the user types one instead.
                if (noReasonsAvailable) {
                    showReasonInputDialog();
                } else {
                    showReasonPopup();
                }

                break;
        }
    }

    /**
     * Builds a new PopupWindow each time, listing discardReasons through ReasonAdapter and
     * anchored over the reason row. A tap on a real reason selects it and closes the popup.
     */
    private void showReasonPopup() {
        // 确保只有一个弹出框
        if (reasonPopup != null && reasonPopup.isShowing()) {
            return;
        }

        reasonPopup = new PopupWindow(this);
        View contentView = View.inflate(this, R.layout.pop_discard_reason_selector, null);
        ListView reasonLv = contentView.findViewById(R.id.reason_list);
        ReasonAdapter adapter = new ReasonAdapter();
        reasonLv.setAdapter(adapter);
        reasonLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is assigned only if it is not the placeholder. The placeholder
                // leaves the current reason until the input dialog returns a result.
                SyncDiscardReason tapped = discardReasons.get(position);

                if (tapped.getUid() == invalidReasonUid) {
                    reasonPopup.dismiss();
                    showReasonInputDialog();
                } else {
                    syncDiscardReason = tapped;
                    discardReasonTv.setText(syncDiscardReason.getDetail());
                    discardReasonTv.setActivated(true);
                    reasonPopup.dismiss();
                }
            }
        });
        reasonPopup.setContentView(contentView);
        reasonPopup.setWidth(ViewHelper.dpToPx(180));
        reasonPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.white_rect);
        reasonPopup.setBackgroundDrawable(drawable);
        reasonPopup.setOutsideTouchable(true);
        // Because a background is set, touches outside close the popup. Being focusable lets it
        // take key events such as back.
        reasonPopup.setFocusable(true);

        // The negative y offset lifts the popup over the row instead of below it. Example: a 48 px
        // row and a 20 px dp_20 give an offset of -68, placing the popup's top 20 px above the
        // row's top.
        reasonPopup.showAsDropDown(discardReasonLl, 0, -(discardReasonLl.getHeight() + ViewHelper.getDimen(R.dimen.dp_20)));
    }

    /**
     * Asks for a free-text reason. A non-null result is selected at once and persisted, while
     * cancel and dismiss leave the selection unchanged.
     */
    private void showReasonInputDialog() {
        InputDialogFragment inputDialogFragment = new InputDialogFragment();
        inputDialogFragment.setTitle(getString(R.string.input_discard_reason));
        inputDialogFragment.setEmptyMessage(getString(R.string.input_discard_reason_warning));
        inputDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onResult(Intent data) {
                if (data != null) {
                    String discardReason = data.getStringExtra("input_result");

                    SyncDiscardReason reason = new SyncDiscardReason();
                    // The uid comes from NumberUtils.generateTimestampId, and enable 0 is the
                    // value queryDisabledReasons filters on.
                    reason.setUid(NumberUtils.generateTimestampId());
                    reason.setEnable(0);
                    reason.setDetail(discardReason);
                    reason.setUserId(1);

                    syncDiscardReason = reason;

                    discardReasonTv.setText(discardReason);
                    discardReasonTv.setActivated(true);

                    // Shows the arrow even when the row started without a selectable list.
                    arrowDown.setVisibility(View.VISIBLE);

                    // 这里做一下数据维护，最多只能有5条
                    List<SyncDiscardReason> disableds = queryDisabledReasons();
                    // Caps the stored typed reasons. With five already stored, the first one the
                    // query returns is deleted before the insert, so the count stays at five.
                    if (disableds != null && disableds.size() >= 5) {
                        DiscardReasonDao.getInstance().delete(disableds.get(0));
                    }
                    DiscardReasonDao.getInstance().insert(reason);

                    // Rebuilds discardReasons and noReasonsAvailable so later taps on the reason
                    // row use the refreshed state.
                    loadReasons();
                }
            }

            @Override
            public void onDismissed() {

            }
        });

        inputDialogFragment.showFromActivity(this);
    }

    /**
     * Reads the discardReasons field on every call, so it follows whichever list loadReasons last
     * assigned. Item ids are plain positions.
     */
    class ReasonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return discardReasons.size();
        }

        @Override
        public Object getItem(int position) {
            return discardReasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(PopProductDiscardActivity.this).inflate(R.layout.adapter_reason_text, parent, false);
            }

            // The holder travels as the view tag. bindReason runs only when the recycled view last
            // showed a different position, so redrawing the same row skips rebinding.
            ReasonViewHolder holder = (ReasonViewHolder) convertView.getTag();
            if (null == holder) {
                holder = new ReasonViewHolder(convertView);
            }
            if (holder.position != position) {
                holder.bindReason(position);
                convertView.setTag(holder);
            }

            return convertView;
        }

        class ReasonViewHolder {
            TextView reasonTv;
            /**
             * -1 means not yet bound, so a new holder always binds on its first getView.
             */
            int position = -1;

            ReasonViewHolder(View root) {
                reasonTv = root.findViewById(R.id.text_tv);
            }

            void bindReason(int reasonPosition) {
                SyncDiscardReason reason = discardReasons.get(reasonPosition);
                reasonTv.setText(reason.getDetail());

                // Only the entry carrying invalidReasonUid is drawn activated, and every other
                // entry is reset so recycled views do not keep the state.
                if (reason.getUid() == invalidReasonUid) {
                    reasonTv.setActivated(true);
                } else {
                    reasonTv.setActivated(false);
                }

                position = reasonPosition;
            }
        }
    }
}
