/*
 * Runs each selected product through a chain of checks for one host activity. The constructor
 * links the handlers in a fixed order, and processProduct sets the merge/split flag and starts at
 * the head. addListener replaces the last link, so a caller's handler follows the tag check. Some
 * checks act on the host directly. The point-exchange check asks the user and stores the answer in
 * RamStatic.shared.sellingData, and the current-price and tag checks open screens through
 * ActivityLauncher.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;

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
import cn.valririo.www.checkout.handler.ProductHandler;
import cn.valririo.www.checkout.handler.StockCheck;
import cn.valririo.www.checkout.handler.WeighingResetHandler;
import cn.valririo.www.mo.Product;

/**
 * 选择商品行为：决定该商品的交易监听
 */
public class ProductActionHelper {

    /**
     * The activity that every check uses to show dialogs or launch screens.
     */
    private BaseActivity host;

    /**
     * Asks whether to use the point-exchange product. Confirming sets usePointEx to 1; cancelling
     * or closing sets it to -1. Each path writes the value before calling handle on this same
     * check again with the product.
     */
    private PointExchangeCheck pointExchangeCheck = new PointExchangeCheck() {
        @Override
        public void apply(final Product product) {
            WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.confirm_use_ex_product);
            dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onCancelled() {
                    RamStatic.shared.sellingData.usePointEx = -1;
                    pointExchangeCheck.handle(product);
                }

                @Override
                public void onResult(Intent data) {
                    RamStatic.shared.sellingData.usePointEx = 1;
                    pointExchangeCheck.handle(product);
                }

                @Override
                public void onDismissed() {
                    RamStatic.shared.sellingData.usePointEx = -1;
                    pointExchangeCheck.handle(product);
                }
            });
            dialog.showFromActivity(host);
        }
    };

    private PointProductResetCheck pointProductResetCheck = new PointProductResetCheck() {
        @Override
        public void apply(Product product) {
        }
    };

    private CurrentPriceSaleCheck currentPriceSaleCheck = new CurrentPriceSaleCheck() {
        @Override
        public void apply(Product product) {
            // The current-price screen gets the underlying SDK product, not the Product wrapper.
            ActivityLauncher.openCurrentPrice(host, product.getSdkProduct());
        }
    };

    private MultiSelectTagCheck multiSelectTagCheck = new MultiSelectTagCheck() {
        @Override
        public void apply(Product product) {
            // The tag-selection screen gets the whole Product wrapper.
            ActivityLauncher.openProductTags(host, product);
        }
    };

    private ManagerSaleCheck managerSaleCheck = new ManagerSaleCheck() {
        @Override
        public void apply(Product product) {
        }
    };
    /**
     * Has no overrides; it stays the tail of the chain unless addListener replaces it.
     */
    private WeighingResetHandler weighingResetHandler = new WeighingResetHandler();
    private StockCheck stockCheck = new StockCheck() {
        @Override
        public boolean isStockEnough(Product product) {
            // This override answers false for every product.
            return false;
        }

        @Override
        public void apply(Product product) {
        }
    };

    /**
     * Private, so instances come only from newInstance. Each helper builds its own handler
     * objects, so chains from two helpers never share links.
     */
    private ProductActionHelper(BaseActivity host) {
        this.host = host;
        // Chain order: managerSaleCheck, stockCheck, pointExchangeCheck, pointProductResetCheck,
        // currentPriceSaleCheck, multiSelectTagCheck, then weighingResetHandler.
        this.managerSaleCheck.setNext(stockCheck);
        this.stockCheck.setNext(pointExchangeCheck);
        this.pointExchangeCheck.setNext(pointProductResetCheck);
        this.pointProductResetCheck.setNext(currentPriceSaleCheck);
        this.currentPriceSaleCheck.setNext(multiSelectTagCheck);
        this.multiSelectTagCheck.setNext(weighingResetHandler);
    }

    public static ProductActionHelper newInstance(BaseActivity host) {
        return new ProductActionHelper(host);
    }

    /**
     * 将商品交给处理链
     *
     * @param product 要处理的商品
     */
    public void processProduct(Product product) {
        // The flag is 1 when the SDK product ignores merge or split, and 0 otherwise. It is set
        // before the chain starts, so every check sees it.
        product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
        // managerSaleCheck is the head of the chain.
        this.managerSaleCheck.handle(product);
    }

    /**
     * 设置 multiSelectTagCheck 之后的处理器
     *
     * @param listener 处理器
     */
    public void addListener(ProductHandler listener) {
        // Fills the slot after multiSelectTagCheck that the constructor gave to
        // weighingResetHandler. A later call overwrites the earlier listener.
        this.multiSelectTagCheck.setNext(listener);
    }
}
