/*
 * Binds the wholesale screen's views to the target activity's fields by resource id and sends
 * clicks on six of them to the target's single onViewClicked handler, which tells them apart by
 * view id. bind must run after the layout holding all seventeen ids is in place, because each
 * lookup is a required one and ButterKnife raises an error when the id is missing. unbind is the
 * counterpart that sets every bound field back to null once the views are no longer in use.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class WholeSaleActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.scan_iv, "field 'scanIv' and method 'onViewClicked'");
        target.scanIv = finder.castView(view,R.id.scan_iv,"field 'scanIv'");
        // ButterKnife's debouncing listener drops a second click that arrives before the first has
        // been handled. onViewClicked also runs its own fast-click check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onViewClicked'");
        target.clearIv = finder.castView(view,R.id.clear_iv,"field 'clearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.clear_shoppingcar_iv, "field 'clearShoppingcarIv' and method 'onViewClicked'");
        target.clearShoppingcarIv = finder.castView(view,R.id.clear_shoppingcar_iv,"field 'clearShoppingcarIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views from here on that are not marked with "method 'onViewClicked'" are only stored in
        // fields and get no click listener.
        view = finder.findRequiredView(source, R.id.data_ls, "field 'dataLs'");
        target.dataLs = finder.castView(view,R.id.data_ls,"field 'dataLs'");
        view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = finder.castView(view,R.id.amount_tv,"field 'amountTv'");
        view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view,R.id.qty_tv,"field 'qtyTv'");
        view = finder.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn' and method 'onViewClicked'");
        target.checkoutBtn = finder.castView(view,R.id.checkout_btn,"field 'checkoutBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.search_ls, "field 'searchLs'");
        target.searchLs = finder.castView(view,R.id.search_ls,"field 'searchLs'");
        view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = finder.castView(view,R.id.keyword_et,"field 'keywordEt'");
        // The remark and internal-remark text views are clickable. Their flag image views, bound
        // just after each, are display-only.
        view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv' and method 'onViewClicked'");
        target.remarkTv = finder.castView(view,R.id.remark_tv,"field 'remarkTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.remark_flag_iv, "field 'remarkFlagIv'");
        target.remarkFlagIv = finder.castView(view,R.id.remark_flag_iv,"field 'remarkFlagIv'");
        view = finder.findRequiredView(source, R.id.ctg_ls, "field 'ctgLs'");
        target.ctgLs = finder.castView(view,R.id.ctg_ls,"field 'ctgLs'");
        view = finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'");
        target.ctgLl = finder.castView(view,R.id.ctg_ll,"field 'ctgLl'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view,R.id.title_tv,"field 'titleTv'");
        view = finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'");
        target.searchLl = finder.castView(view,R.id.search_ll,"field 'searchLl'");
        view = finder.findRequiredView(source, R.id.internal_remark_tv, "field 'internalRemarkTv' and method 'onViewClicked'");
        target.internalRemarkTv = finder.castView(view,R.id.internal_remark_tv,"field 'internalRemarkTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.internal_remark_flag_iv, "field 'internalRemarkFlagIv'");
        target.internalRemarkFlagIv = finder.castView(view,R.id.internal_remark_flag_iv,"field 'internalRemarkFlagIv'");
    }

    @Override
    public void unbind(T target) {
        target.scanIv = null;
        target.clearIv = null;
        target.clearShoppingcarIv = null;
        target.dataLs = null;
        target.amountTv = null;
        target.qtyTv = null;
        target.checkoutBtn = null;
        target.searchLs = null;
        target.keywordEt = null;
        target.remarkTv = null;
        target.remarkFlagIv = null;
        target.ctgLs = null;
        target.ctgLl = null;
        target.titleTv = null;
        target.searchLl = null;
        target.internalRemarkTv = null;
        target.internalRemarkFlagIv = null;
    }
}
