/*
 * Decides where a product's buy price comes from before the product is used. If SettingsLoader has
 * no queue limit override, the price comes from RamStatic.flowOutPrices, and StockFlowRequest
 * fetches it from the server when it is not there yet. The return value tells the caller whether
 * to wait for PriceCallback. If an override is set, the buy price is taken at once from the
 * product's own sell prices, for products that are not in RamStatic.shared.funProducts.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.customer.StockFlowRequest;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductFlowOutPrice;
import cn.valririo.www.vo.SdkProduct;

public class BuyPriceHelper {

    public interface PriceCallback {
        void onPriceReady(Product product);
    }

    /**
     * Returns true only when a server request was started. The caller must then wait for
     * onPriceReady, which fires on success and never on error. Returns false when the price is
     * already cached or was set in place, so the caller can go on at once.
     */
    public static boolean applyBuyPrice(final BaseActivity activity, final Product product, final PriceCallback callback) {
        final SdkProduct sdkProduct = product.getSdkProduct();
        Integer queueLimitOverride = SettingsLoader.queueLimitOverride;
        if (queueLimitOverride == null) {
            // A cached entry means no request is made; a null cached value counts as missing.
            if (RamStatic.flowOutPrices.get(sdkProduct.getUid()) != null) {
                return false;
            }

            activity.showLoadingRes(R.string.get_flow_out_price);
            StockFlowRequest.queryBuyPrice(new Long[]{sdkProduct.getUid()}, new ApiCallback() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    activity.hideLoading();

                    ProductFlowOutPrice[] productFlowOutPriceList = (ProductFlowOutPrice[]) apiRespondData.getResult();
                    // onPriceReady still fires when the result array is null; the cache is then
                    // left unchanged.
                    if (productFlowOutPriceList != null) {
                        for (ProductFlowOutPrice productFlowOutPrice : productFlowOutPriceList) {
                            RamStatic.flowOutPrices.put(productFlowOutPrice.getProductUid(), productFlowOutPrice.getBuyPrice());
                        }
                    }

                    callback.onPriceReady(product);
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    activity.hideLoading();
                    activity.sendMessage(apiRespondData.getAllErrorMessage());
                }
            });

            return true;
        } else if (RamStatic.shared.funProducts.indexOf(product) == -1) {
            // With override 2 the buy price becomes the sell price, and with 3 it becomes
            // sellPrice2; products found in funProducts skip this switch.
            switch (queueLimitOverride) {
                case 2:
                    sdkProduct.setBuyPrice(sdkProduct.getSellPrice());

                    break;
                case 3:
                    sdkProduct.setBuyPrice(sdkProduct.getSellPrice2());

                    break;
                default:
                    sdkProduct.setBuyPrice(sdkProduct.getBuyPrice());
            }
        }

        return false;
    }
}
