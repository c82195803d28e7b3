/*
 * Lists the customer's pay methods in a RecyclerView and keeps the chosen rows as indexes into the
 * list given to the constructor. In single mode, a click replaces the current choice and tells the
 * listener whether the method is a special one (one of a fixed set of codes, a code in
 * RamStatic.nonCombinablePayCodes, or a method with a surcharge) or a plain one. In combine mode
 * up to two rows can be chosen, special methods are drawn disabled, and isCombinable decides which
 * existing choice gives way to a new click. SelectionCallback wraps each click: onBeforeSelect can
 * veto it, and onAfterSelect runs once the selection has changed. Because selections are plain
 * indexes, reordering or resizing the pay-method list invalidates them.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.util.ArrayList;
import java.util.List;

public class PayMethodAdapter extends RecyclerView.Adapter<PayMethodAdapter.PayMethodHolder> {

    private PayMethodListener listener;
    private boolean combinePay;
    /**
     * Holds selections oldest first: at most two in combine mode, and one after
     * setCombinePay(false). getSelectedPositions returns this same list object, so a caller that
     * changes it changes the adapter's state.
     */
    private List<Integer> selectedPositions = new ArrayList<>(4);
    /**
     * These indexes are computed once in the constructor and are not updated if the pay-method
     * list changes later.
     */
    private List<Integer> combinablePositions = new ArrayList<>(4);
    private List<SdkCustomerPayMethod> payMethods;
    private SelectionCallback selectionCallback;
    /**
     * This enabled state applies only to rows that are not forced off by the combine-mode rule in
     * onBindViewHolder.
     */
    private boolean allEnabled = true;

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * When combine mode is turned off with two rows chosen, the combinable one is dropped and the
     * other kept. For example, with [3, 5] where only 5 is combinable, the loop removes index 1
     * and leaves [3]. If both are combinable, removing index 0 ends the loop and keeps the second.
     * If neither is, the oldest is dropped.
     */
    public void setCombinePay(boolean combinePay) {
        this.combinePay = combinePay;

        if (!combinePay) {
            if (selectedPositions.size() == 2) {
                boolean combinable = false;
                for (int i = 0; i < selectedPositions.size(); i++) {
                    int selectedPosition = selectedPositions.get(i);
                    SdkCustomerPayMethod sdkCustomerPayMethod = payMethods.get(selectedPosition);
                    if (isCombinable(sdkCustomerPayMethod)) {
                        combinable = true;
                        selectedPositions.remove(i);
                    }
                }

                if (!combinable) {
                    selectedPositions.remove(0);
                }
            }
        }

        // A full refresh is needed because whether special rows are enabled depends on combinePay,
        // and that is read in onBindViewHolder.
        notifyDataSetChanged();
    }

    public void setAllEnabled(boolean b) {
        this.allEnabled = b;
        // Every row is rebound so that onBindViewHolder reapplies the new enabled state.
        notifyItemRangeChanged(0, this.getItemCount());
    }

    public interface PayMethodListener {
        void onSpecialMethodSelected();

        void onPlainMethodSelected();
    }

    public void setListener(PayMethodListener listener) {
        this.listener = listener;
    }

    public interface SelectionCallback {
        /**
         * Returning false cancels the click before any selection change, and onAfterSelect is then
         * not called. The adapter ignores the value returned by onAfterSelect.
         */
        boolean onBeforeSelect(int position);

        boolean onAfterSelect(int position);
    }

    public PayMethodAdapter(List<SdkCustomerPayMethod> payMethods, SelectionCallback selectionCallback) {
        this.payMethods = payMethods;
        this.selectionCallback = selectionCallback;

        for (int i = 0; i < payMethods.size(); i++) {
            SdkCustomerPayMethod payMethod = payMethods.get(i);

            if (isCombinable(payMethod)) {
                combinablePositions.add(i);
            }
        }
    }

    public class PayMethodHolder extends RecyclerView.ViewHolder {
        TextView nameTv;

        public PayMethodHolder(View itemView) {
            super(itemView);

            nameTv = itemView.findViewById(R.id.name_tv);
        }
    }

    /**
     * The code is unboxed to int, so a method with a null code throws NullPointerException here. A
     * method counts as combinable through one of six fixed codes or its general-open-pay flag.
     */
    public boolean isCombinable(SdkCustomerPayMethod payMethod) {
        int code = payMethod.getCode();
        return code == 11
                || code == 13
                || code == 14
                || code == 15
                || code == -10000
                || code == -10004
                || payMethod.isGeneralOpenPay();
    }

    /**
     * Scans the selections oldest first and returns the first combinable one, or -1 if there is
     * none. The click handler uses it to choose which selection to replace.
     */
    public int findSelectedCombinablePosition() {
        for (Integer selectedPosition : selectedPositions) {
            SdkCustomerPayMethod selectedPayMethod = payMethods.get(selectedPosition);
            if (isCombinable(selectedPayMethod)) {
                return selectedPosition;
            }
        }

        return -1;
    }

    @Override
    public PayMethodHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.adapter_pay_method, parent, false);
        return new PayMethodHolder(v);
    }

    @Override
    public void onBindViewHolder(PayMethodHolder holder, final int position) {
        holder.nameTv.setText(payMethods.get(position).getDisplayName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A veto stops here, before any state change or notification.
                boolean intercept = !selectionCallback.onBeforeSelect(position);
                if (intercept) {
                    return;
                }

                Logger.debug("combinePay = " + combinePay);
                Logger.debug("position = " + position);
                if (combinePay) {
                    // With two rows chosen, clicking one of them deselects it. Clicking another
                    // row replaces the first chosen combinable row, or the oldest if none is
                    // combinable. For example, with [2, 4] where 4 is combinable, a click on 7
                    // gives [2, 7].
                    if (selectedPositions.size() == 2) {
                        Logger.debug("222 position = " + position);
                        if (selectedPositions.contains(position)) {
                            int removePosition = selectedPositions.indexOf(position);
                            selectedPositions.remove(removePosition);
                            notifyItemChanged(position);
                        } else {
                            Logger.debug("code = " + payMethods.get(position).getCode());

                            int removeSelectedPosition = selectedPositions.get(0); //默认移除第一个
                            int combinablePosition = findSelectedCombinablePosition();
                            if (combinablePosition != -1) {  //如果找到可组合的方式，移除它
                                removeSelectedPosition = combinablePosition;
                            }

                            Logger.debug("chl", "removePosition ::: " + removeSelectedPosition);

                            // The cast to Integer makes this call remove(Object), which removes
                            // the matching value. Without it, remove(int) would treat the position
                            // as a list index.
                            selectedPositions.remove((Integer) removeSelectedPosition); //移除
                            notifyItemChanged(removeSelectedPosition);
                            selectedPositions.add(position);  //添加当前选中的
                            notifyItemChanged(position);
                        }
                    } else if (selectedPositions.isEmpty()) {
                        selectedPositions.add(position);
                        notifyItemChanged(position);
                    } else {
                        // With one row chosen, a click on a method with the same code (including
                        // that same row) returns early and skips onAfterSelect. If both methods
                        // are combinable, the new one replaces the old; otherwise both stay. So a
                        // combinable choice at 0 plus a click on a combinable row 2 gives [2], and
                        // a non-combinable click gives [0, 2].
                        int removeSelectedPosition = selectedPositions.get(0); //去除第一个支付方式
                        SdkCustomerPayMethod removeSelectedPayMethod = payMethods.get(removeSelectedPosition);
                        SdkCustomerPayMethod clickedPayMethod = payMethods.get(position);
                        if (removeSelectedPayMethod.getCode().equals(clickedPayMethod.getCode())) {
                            return;
                        }

                        //如果移除的支付方式是组合里的
                        if (isCombinable(removeSelectedPayMethod) && isCombinable(clickedPayMethod)) {
                            selectedPositions.remove((Integer) removeSelectedPosition);
                            notifyItemChanged(removeSelectedPosition);
                        }

                        selectedPositions.add(position);
                        notifyItemChanged(position);
                    }
                } else {
                    // 点击新的时候 不再点击上一次选中的了，
                    // 需要在上一次选择数据变化的时候更新
                    if (selectedPositions.size() > 0) {
                        Integer clearPos = selectedPositions.get(0);
                        selectedPositions.remove(0);
                        if (clearPos != null) {
                            notifyItemChanged(clearPos);
                        }
                    }

                    selectedPositions.add(position);
                    notifyItemChanged(position);

                    // This is the same special-method test that disables rows in combine mode.
                    // Here it only decides which listener callback runs, and a null listener just
                    // skips it.
                    Integer clickCode = payMethods.get(position).getCode();
                    Logger.debug("clickCode = " + clickCode);
                    if (clickCode == 12
                            || clickCode == 16
                            || clickCode == 79
                            || clickCode == 78
                            || clickCode == -600
                            || RamStatic.nonCombinablePayCodes.contains(clickCode)
                            || payMethods.get(position).hasSurcharge()) {
                        if (listener != null) {
                            listener.onSpecialMethodSelected();
                        }
                    } else {
                        if (listener != null) {
                            listener.onPlainMethodSelected();
                        }
                    }
                }

                // Every path reaches this call except a veto and the same-code early return in
                // combine mode.
                selectionCallback.onAfterSelect(position);
            }
        });

        if (selectedPositions.contains(position)) {
            holder.nameTv.setSelected(true);
        } else {
            holder.nameTv.setSelected(false);
        }

        Logger.debug("combinePay allEnabled = " + allEnabled);
        // In combine mode, special methods are disabled whatever allEnabled says. All other rows
        // follow allEnabled in both modes.
        if (combinePay) {
            Integer code = payMethods.get(position).getCode();
            Logger.debug("combinePay code = " + code);

            if (code == 12
                    || code == 16
                    || code == 79
                    || code == 78
                    || code == -600
                    || RamStatic.nonCombinablePayCodes.contains(code)
                    || payMethods.get(position).hasSurcharge()) {
                holder.nameTv.setEnabled(false);
                holder.itemView.setEnabled(false);
            } else {
                holder.nameTv.setEnabled(allEnabled);
                holder.itemView.setEnabled(allEnabled);
            }
        } else {
            holder.nameTv.setEnabled(allEnabled);
            holder.itemView.setEnabled(allEnabled);
        }
    }

    @Override
    public int getItemCount() {
        Logger.debug("size = " + payMethods.size());
        return payMethods.size();
    }

    @Override
    public void onViewDetachedFromWindow(PayMethodHolder holder) {
        Logger.debug("onViewDetachedFromWindow holder = " + holder);
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(PayMethodHolder holder) {
        Logger.debug("onViewAttachedToWindow holder = " + holder);
        super.onViewAttachedToWindow(holder);
    }
}
