/*
 * Runs each dispatched product through a fixed chain of sale checks. The constructor links
 * filterChain, confirmListener, emptyListener, saleListener, launchListener and the
 * WeighingResetHandler terminal in that order with setNext, and dispatch starts at
 * filterChain.handle. Each link's apply override supplies its action. confirmListener asks the
 * user by dialog, stores the answer in RamStatic.shared.sellingData.usePointEx, and then calls its
 * own handle again with the same product. saleListener and launchListener open screens from
 * activityContext.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.handler.CurrentPriceSaleCheck;
import cn.valririo.www.checkout.handler.ManagerSaleCheck;
import cn.valririo.www.checkout.handler.MultiSelectTagCheck;
import cn.valririo.www.checkout.handler.PointExchangeCheck;
import cn.valririo.www.checkout.handler.PointProductResetCheck;
import cn.valririo.www.checkout.handler.WeighingResetHandler;
import cn.valririo.www.mo.Product;

public class ProductSaleFlow {
    /**
     * Shows a confirmation dialog. Confirming sets usePointEx to 1, while cancelling or dismissing
     * sets it to -1, so a dialog closed without an answer counts as declining. Each callback then
     * re-enters this link's handle with the product.
     */
    private PointExchangeCheck confirmListener = new PointExchangeCheck() {
        @Override public void apply(Product product) {
            final WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.confirm_use_ex_product);
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override public void onCancelled() {
                    RamStatic.shared.sellingData.usePointEx = -1;
                    ProductSaleFlow.this.confirmListener.handle(product);
                }

                @Override public void onResult(Intent i) {
                    RamStatic.shared.sellingData.usePointEx = 1;
                    ProductSaleFlow.this.confirmListener.handle(product);
                }

                @Override public void onDismissed() {
                    RamStatic.shared.sellingData.usePointEx = -1;
                    ProductSaleFlow.this.confirmListener.handle(product);
                }
            });
            warningDialog.showFromActivity(ProductSaleFlow.this.activityContext);
        }
    };

    /**
     * Its apply does nothing, so this link adds no action of its own.
     */
    private PointProductResetCheck emptyListener = new PointProductResetCheck() {
        @Override public void apply(Product product) {

        }
    };

    /**
     * Opens the current-price screen for the product's SDK form.
     */
    private CurrentPriceSaleCheck saleListener = new CurrentPriceSaleCheck() {
        @Override public void apply(Product product) {
            ActivityLauncher.openCurrentPrice(ProductSaleFlow.this.activityContext, product.getSdkProduct());
        }
    };

    /**
     * Opens the product tag popup for the product, passing -1, -1 and 2006 as given.
     */
    private MultiSelectTagCheck launchListener = new MultiSelectTagCheck() {
        @Override public void apply(Product product) {
            HysActivityLauncher.startPopProductTags(ProductSaleFlow.this.activityContext, product, -1, -1, 2006);
        }
    };

    /**
     * First link in the chain; its apply does nothing.
     */
    private ManagerSaleCheck filterChain = new ManagerSaleCheck() {
        @Override public void apply(Product product) {
        }
    };

    private WeighingResetHandler terminal = new WeighingResetHandler();
    /**
     * The activity used for showing the dialog and launching screens; it is held for as long as
     * this object lives.
     */
    private BaseActivity activityContext;

    /**
     * Private so that instances come only through create; wiring here fixes the link order.
     */
    private ProductSaleFlow(BaseActivity activity) {
        this.activityContext = activity;
        filterChain.setNext(confirmListener);
        confirmListener.setNext(emptyListener);
        emptyListener.setNext(saleListener);
        saleListener.setNext(launchListener);
        launchListener.setNext(terminal);
    }

    public static ProductSaleFlow create(BaseActivity activity) {
        return new ProductSaleFlow(activity);
    }

    /**
     * The product enters at the head of the chain; what reaches later links is decided by each
     * link's handle.
     */
    public void dispatch(Product product) {
        filterChain.handle(product);
    }
}
