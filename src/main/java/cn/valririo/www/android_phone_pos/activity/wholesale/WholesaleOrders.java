/*
 * Copies the default HTTP parameters and adds the current sale's customer, warehouse user,
 * cashier, guider, remarks and flags. It then adds one item map per calculated line and one per
 * gift, and posts everything through ApiClient as request type 21 so the activity's ApiCallback
 * receives the reply. Gifts are sent at zero amount and are not counted in totalQuantity.
 * removeFromBasket keeps SellingManager.clearedProducts in step with the cart by dropping the
 * gifts whose barcode matches a removed product.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.app.Activity;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 批发下单：购物车（RamStatic.shared.sellingData）中的商品和赠品（SellingManager.clearedProducts）连同客户、仓库、
 * 出库方式、导购和备注提交为批发订单。结果以请求类型 21 回调给下单界面：成功时 result 为订单号，
 * 失败时 result 为各商品在仓库中的库存。
 */
public class WholesaleOrders {
    /**
     * The app's own wholesale order path is not in the code; orders go to this path of the stand-in cloud server,
     * beside the pos/v1_02/wholesale/openOrders path that the order page uses.
     */
    private static final String PLACE_ORDER_PATH = "pos/v1_02/wholesale/placeOrder";

    /**
     * 提交批发订单
     *
     * @param stockFlowType   1 正常开单，2 配货
     * @param allowOutOfStock 库存不足时仍然下单
     * @param refund          退货单
     */
    public static <A extends Activity & ApiCallback> void placeOrder(A activity, String remark, String internalRemark, int stockFlowType,
                                                                     SdkGuider guider, boolean allowOutOfStock, boolean refund) {
        // A copy, so the per-order keys never reach the shared default parameter map.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);

        SdkCustomer customer = RamStatic.shared.sellingData.loginMember;
        if (customer != null) {
            params.put("customerUid", customer.getUid());
        }
        // Warehouse keys are sent only when a warehouse user is chosen, and the user's company is
        // sent as the user name.
        if (SellingManager.currentRepertoryUser != null) {
            params.put("warehouseUserId", SellingManager.currentRepertoryUser.getUserId());
            params.put("warehouseUserName", SellingManager.currentRepertoryUser.getCompany());
        }
        params.put("stockFlowType", stockFlowType);
        // A guider whose uid is 0 counts as none and is left out.
        if (guider != null && guider.getUid() != 0) {
            params.put("guiderUid", guider.getUid());
        }
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            params.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        }
        // Null remarks become empty strings, so both keys are always present.
        params.put("remark", remark == null ? "" : remark);
        params.put("internalRemark", internalRemark == null ? "" : internalRemark);
        params.put("allowOutOfStock", allowOutOfStock);
        params.put("isRefund", refund);

        List<Map<String, Object>> items = new ArrayList<>();
        // Sums the paid lines only. For example, lines of 2 and 3 plus one gift of 1 give a
        // totalQuantity of 5.
        BigDecimal totalQuantity = BigDecimal.ZERO;
        // The calculated lines (resultPlus) carry each line's amount for its quantity and discounts.
        for (Product product : RamStatic.shared.sellingData.resultPlus) {
            items.add(buildItem(product, product.getAmount(), false));
            totalQuantity = totalQuantity.add(product.getQty());
        }
        // Gifts carry amount 0 and isGift true, but keep their own sellPrice, quantity and manual
        // discount.
        for (Product gift : SellingManager.clearedProducts) {
            items.add(buildItem(gift, BigDecimal.ZERO, true));
        }
        params.put("items", items);
        params.put("totalQuantity", totalQuantity);
        // Taken from the selling data rather than summed from the item amounts built above.
        params.put("totalAmount", RamStatic.shared.sellingData.amount);

        // Request type 21 is how the activity tells this reply apart. The activity serves as both
        // context and callback, which the generic bound on A enforces.
        ApiClient.post(HttpConfig.buildUrl(HttpConfig.apiRoot, PLACE_ORDER_PATH), activity, params, null, 21, activity);
    }

    /**
     * One item shape for paid lines and gifts; only the amount and the gift flag differ between
     * the two callers.
     */
    private static Map<String, Object> buildItem(Product product, BigDecimal amount, boolean gift) {
        SdkProduct sdkProduct = product.getSdkProduct();
        Map<String, Object> item = new HashMap<>();
        item.put("productUid", sdkProduct.getUid());
        item.put("productName", sdkProduct.getName());
        item.put("productBarcode", sdkProduct.getBarcode());
        item.put("quantity", product.getQty());
        item.put("sellPrice", sdkProduct.getSellPrice());
        item.put("manualDiscount", product.getManualDiscount());
        item.put("amount", amount);
        item.put("isGift", gift);
        return item;
    }

    /**
     * 商品从购物车移除时，一并移除它的赠品
     */
    public static void removeFromBasket(Product product) {
        if (product == null || product.getSdkProduct() == null) {
            return;
        }
        // Gifts are matched by barcode, so every gift with the same barcode is removed. A product
        // without a barcode removes none.
        String barcode = product.getSdkProduct().getBarcode();
        // Removal goes through the iterator so the list can shrink during the walk without a
        // ConcurrentModificationException.
        Iterator<Product> iterator = SellingManager.clearedProducts.iterator();
        while (iterator.hasNext()) {
            Product gift = iterator.next();
            if (gift.getSdkProduct() != null && barcode != null && barcode.equals(gift.getSdkProduct().getBarcode())) {
                iterator.remove();
            }
        }
    }
}
