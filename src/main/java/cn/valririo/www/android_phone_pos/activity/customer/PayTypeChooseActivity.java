/*
 * Shows a list of pay methods and returns the one the user picks, as the "payType" extra, to the
 * activity that started it. onCreate reads the current selection, the amount and a filter flag
 * from the intent, fills payMethods through RamStatic, and then shows that list. PayTypeAdapter
 * and the item click handler share payMethods and selectedPayMethod: a tap stores the choice,
 * refreshes the check marks and finishes with RESULT_OK. The back button returns the current
 * selection if there is one, and the close button always cancels.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择支付方式
 * <p/>
 * intent extra
 * - payType 当前选中的支付方式
 * - amount 金额
 * - type 支付方式过滤标志
 *
 */
public class PayTypeChooseActivity extends BaseSlideActivity {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.pay_type_ls)
    ListView payTypeLs;

    @Bind(R.id.back_ib)
    ImageView back_ib;

    /**
     * Created in onCreate after payMethods is filled, so the first layout pass sees the final
     * list.
     */
    private PayTypeAdapter payTypeAdapter;

    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    /**
     * Starts as the caller's "payType" extra and may be null. It marks the checked row and is what
     * back returns.
     */
    private SdkCustomerPayMethod selectedPayMethod;
    private BigDecimal amount;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_pay_confirm_pay_type);
        ButterKnife.bind(this);

        selectedPayMethod = (SdkCustomerPayMethod) getIntent().getSerializableExtra("payType");
        amount = (BigDecimal) getIntent().getSerializableExtra("amount");
        // A missing "type" extra counts as 0. Only the value 1 changes the flag passed to
        // fillPayMethods.
        type = getIntent().getIntExtra("type", 0);
        Logger.debug("payType = " + selectedPayMethod);

        // The list is cleared before it is filled, so the methods are not added twice.
        payMethods.clear();
        RamStatic.fillPayMethods(amount, payMethods, type != 1);

        // 金额为负时只保留代码为 1 的支付方式
        if (amount.compareTo(BigDecimal.ZERO) < 0) {
            // Iterator.remove deletes entries during the loop without a
            // ConcurrentModificationException. For example, with amount -5 and methods coded 1, 2
            // and 3, only code 1 is left. The compareTo above needs the "amount" extra to be
            // present.
            for (Iterator<SdkCustomerPayMethod> iterator = payMethods.iterator(); iterator.hasNext(); ) {
                SdkCustomerPayMethod pm = iterator.next();
                if (pm.getCode().intValue() != 1) {
                    iterator.remove();
                }
            }
        }

        payTypeAdapter = new PayTypeAdapter();
        payTypeLs.setAdapter(payTypeAdapter);
        payTypeLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes payMethods directly, because the adapter shows that list in
                // order with no header.
                selectedPayMethod = payMethods.get(position);
                // The check mark is redrawn for the new choice just before the screen closes.
                payTypeAdapter.notifyDataSetChanged();
                Intent data = new Intent();
                data.putExtra("payType", selectedPayMethod);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @OnClick({R.id.back_ib, R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ib:
                // With no starting selection and no tap, back cancels. Otherwise it hands back the
                // caller's own payType unchanged.
                if (selectedPayMethod == null) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else {
                    Intent data = new Intent();
                    data.putExtra("payType", selectedPayMethod);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            case R.id.close_ib:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
        }
    }

    /**
     * Serves payMethods from the enclosing activity. The id of each item is its position.
     */
    class PayTypeAdapter extends BaseAdapter {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return payMethods.size();
        }

        @Override
        public Object getItem(int position) {
            return payMethods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its holder in its tag. A new row gets a holder that is bound
            // once and stored in the tag below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_single_radio, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // The name text is set again only when the holder last showed another position. A new
            // holder starts at -1, so its first use always binds.
            if (holder.position != position) {
                holder.bindData(position);
            }

            // The check state is worked out again on every call, because the selection can change
            // while the row stays the same. When the company setting is "landiERP", the names must
            // also be equal for the mark to show.
            if (selectedPayMethod != null && selectedPayMethod.equals(payMethods.get(position))) {
                if (SettingsLoader.company.equals("landiERP")) {
                    if (selectedPayMethod.getName().equals(payMethods.get(position).getName())) {
                        holder.checkIv.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkIv.setVisibility(View.GONE);
                        holder.rootLl.setActivated(false);
                    }
                } else {
                    holder.checkIv.setVisibility(View.VISIBLE);
                    holder.rootLl.setActivated(true);
                }
            } else {
                holder.checkIv.setVisibility(View.GONE);
                holder.rootLl.setActivated(false);
            }

            // Storing the holder lets the next getView on this view skip both the lookup and the
            // view binding.
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.check_iv)
            ImageView checkIv;
            @Bind(R.id.root_ll)
            LinearLayout rootLl;

            /**
             * -1 means no data is bound yet, because no real list position is negative.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindData(int position) {
                nameTv.setText(payMethods.get(position).getDisplayName());
                this.position = position;
            }

        }

    }
}
