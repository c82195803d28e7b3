/*
 * Connects every view field of ProductAddActivity to its layout view and sends the clicks of seven
 * of those views to the activity's single onClick handler. bind looks up each id in source through
 * the Finder and casts the view to the field's declared type. For the clickable views it also
 * attaches a DebouncingOnClickListener that forwards the clicked view to target.onClick, where a
 * switch on the view id picks the action. unbind sets the same 28 fields back to null. bind must
 * run before the activity touches any of these fields, and onCreate calls it right after
 * setContentView.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * The activity's bound fields have default access, so this binder must be in the same package to
 * assign them. Bounding T by ProductAddActivity lets it reach those fields on the target.
 */
public class ProductAddActivity$$ViewBinder<T extends ProductAddActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each click listener is attached to the view just
        // found, before the local is reassigned.
        View view;
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view = finder.findRequiredView(source, R.id.barcode_et, "field 'barcodeEt'");
        target.barcodeEt = finder.castView(view, R.id.barcode_et, "field 'barcodeEt'");
        // This view serves two bindings, so the description names both the field and onClick. The
        // listener below goes on the same view object that is stored in createBtn.
        view = finder.findRequiredView(source, R.id.create_btn, "field 'createBtn' and method 'onClick'");
        target.createBtn = finder.castView(view, R.id.create_btn, "field 'createBtn'");
        // DebouncingOnClickListener drops a click that arrives while another click through such a
        // listener is still being handled. The gate it uses is shared by all of these listeners,
        // so rapid taps on different views also collapse to one.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // scanDv is declared as a plain View, so it is stored without a cast. createDv,
        // viewWholesalePrice and viewUnit are stored the same way.
        view = finder.findRequiredView(source, R.id.scan_dv, "field 'scanDv'");
        target.scanDv = view;
        view = finder.findRequiredView(source, R.id.scan_iv, "field 'scanIv' and method 'onClick'");
        target.scanIv = finder.castView(view, R.id.scan_iv, "field 'scanIv'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.name_et, "field 'nameEt'");
        target.nameEt = finder.castView(view, R.id.name_et, "field 'nameEt'");
        view = finder.findRequiredView(source, R.id.sell_price_et, "field 'sellPriceEt'");
        target.sellPriceEt = finder.castView(view, R.id.sell_price_et, "field 'sellPriceEt'");
        view = finder.findRequiredView(source, R.id.ctg_tv, "field 'ctgTv'");
        target.ctgTv = finder.castView(view, R.id.ctg_tv, "field 'ctgTv'");
        view = finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl' and method 'onClick'");
        target.ctgLl = finder.castView(view, R.id.ctg_ll, "field 'ctgLl'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.buy_price_et, "field 'buyPriceEt'");
        target.buyPriceEt = finder.castView(view, R.id.buy_price_et, "field 'buyPriceEt'");
        view = finder.findRequiredView(source, R.id.stock_et, "field 'stockEt'");
        target.stockEt = finder.castView(view, R.id.stock_et, "field 'stockEt'");
        // okBtn starts validation and submission in onClick, so debouncing here stops a quick
        // double tap from reaching that code twice in a row.
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.picture_mdf_ll, "field 'pictureMdfLl'");
        target.pictureMdfLl = finder.castView(view, R.id.picture_mdf_ll, "field 'pictureMdfLl'");
        view = finder.findRequiredView(source, R.id.create_dv, "field 'createDv'");
        target.createDv = view;
        view = finder.findRequiredView(source, R.id.tv_photo_add, "field 'tvPhotoAdd'");
        target.tvPhotoAdd = finder.castView(view, R.id.tv_photo_add, "field 'tvPhotoAdd'");
        // This covers only the fl_photo_add found in source when bind runs. Tiles inflated later
        // by refreshPhotoViews set up their own click listener.
        view = finder.findRequiredView(source, R.id.fl_photo_add, "field 'flPhotoAdd' and method 'onClick'");
        target.flPhotoAdd = finder.castView(view, R.id.fl_photo_add, "field 'flPhotoAdd'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.content_sc, "field 'contentSc'");
        target.contentSc = finder.castView(view, R.id.content_sc, "field 'contentSc'");
        view = finder.findRequiredView(source, R.id.print_scb, "field 'printScb'");
        target.printScb = finder.castView(view, R.id.print_scb, "field 'printScb'");
        // Forwarding printTv's click lets the label text toggle the checkbox through performClick
        // in onClick.
        view = finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
        target.printTv = finder.castView(view, R.id.print_tv, "field 'printTv'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.bottom_ll, "field 'bottomLl'");
        target.bottomLl = finder.castView(view, R.id.bottom_ll, "field 'bottomLl'");
        view = finder.findRequiredView(source, R.id.wholesale_price_et, "field 'wholesalePriceEt'");
        target.wholesalePriceEt = finder.castView(view, R.id.wholesale_price_et, "field 'wholesalePriceEt'");
        view = finder.findRequiredView(source, R.id.wholesale_price_ll, "field 'wholesalePriceLl'");
        target.wholesalePriceLl = finder.castView(view, R.id.wholesale_price_ll, "field 'wholesalePriceLl'");
        view = finder.findRequiredView(source, R.id.view_wholesale_price, "field 'viewWholesalePrice'");
        target.viewWholesalePrice = view;
        view = finder.findRequiredView(source, R.id.unit_tv, "field 'unitTv'");
        target.unitTv = finder.castView(view, R.id.unit_tv, "field 'unitTv'");
        view = finder.findRequiredView(source, R.id.unit_ll, "field 'unitLl' and method 'onClick'");
        target.unitLl = finder.castView(view, R.id.unit_ll, "field 'unitLl'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.view_unit, "field 'viewUnit'");
        target.viewUnit = view;
    }

    /**
     * After this runs, every bound field is null again. Any UI access through the activity's
     * fields has to happen before unbind.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.barcodeEt = null;
        target.createBtn = null;
        target.scanDv = null;
        target.scanIv = null;
        target.nameEt = null;
        target.sellPriceEt = null;
        target.ctgTv = null;
        target.ctgLl = null;
        target.buyPriceEt = null;
        target.stockEt = null;
        target.okBtn = null;
        target.pictureMdfLl = null;
        target.createDv = null;
        target.tvPhotoAdd = null;
        target.flPhotoAdd = null;
        target.contentSc = null;
        target.printScb = null;
        target.printTv = null;
        target.bottomLl = null;
        target.wholesalePriceEt = null;
        target.wholesalePriceLl = null;
        target.viewWholesalePrice = null;
        target.unitTv = null;
        target.unitLl = null;
        target.viewUnit = null;
    }
}
