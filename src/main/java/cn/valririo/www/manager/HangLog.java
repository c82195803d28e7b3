package cn.valririo.www.manager;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SelfHangOrderTemp;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks up hung orders and keeps the server's copy of them: hung orders saved to the server
 * ("hang order temps", keyed by receipt uid), and the state of self-service orders that were hung.
 */
public class HangLog {

    private static final String PATH_SAVE_HANG_ORDER = "pos/v1/hangOrder/saveHangOrderTemp";
    private static final String PATH_DELETE_HANG_ORDER = "pos/v1/hangOrder/deleteHangOrderTemp";
    private static final String PATH_SELF_ORDER_STATE = "pos/v1/selfServiceOrder/updateOrderState";
    /** Tag of the requests whose answers no screen waits for. */
    private static final String UNWATCHED_TAG = "HangLog";

    // ---------------------------------------------------------------- local look-ups

    /** The hung receipts on the table, oldest first; all hung receipts for a null table. */
    public static List<HangReceipt> queryHangReceipts(SdkRestaurantTable table) {
        List<HangReceipt> receipts = new ArrayList<>();
        for (HangReceipt receipt : RamStatic.hangReceipts) {
            if (table == null) {
                receipts.add(receipt);
                continue;
            }
            if (receipt.getSdkRestaurantTables() == null) {
                continue;
            }
            for (SdkRestaurantTable t : receipt.getSdkRestaurantTables()) {
                if (t.getUid() == table.getUid()) {
                    receipts.add(receipt);
                    break;
                }
            }
        }
        return receipts;
    }

    /** Every table of every restaurant area. */
    public static List<SdkRestaurantTable> getHangTables() {
        List<SdkRestaurantTable> tables = new ArrayList<>();
        for (SdkRestaurantArea area : RamStatic.sdkRestaurantAreas) {
            if (area.getSdkRestaurantTables() != null) {
                tables.addAll(area.getSdkRestaurantTables());
            }
        }
        return tables;
    }

    /** Uids of the receipts, which are the uids of their hang order temps on the server. */
    public static List<Long> getHangOrderTempUids(List<HangReceipt> receipts) {
        List<Long> uids = new ArrayList<>();
        if (receipts != null) {
            for (HangReceipt receipt : receipts) {
                uids.add(receipt.getUid());
            }
        }
        return uids;
    }

    /**
     * The products for printing a whole order: copies in which the lines of one product with the
     * same price, remark and attributes are joined (quantities and amounts added).
     */
    public static List<Product> prepareProducts(List<Product> products) {
        List<Product> prepared = new ArrayList<>();
        for (Product product : products) {
            Product same = null;
            for (Product p : prepared) {
                if (p.getSdkProduct().getUid() == product.getSdkProduct().getUid()
                        && equal(p.getSdkProduct().getSellPrice(), product.getSdkProduct().getSellPrice())
                        && equal(p.getRemarks(), product.getRemarks())
                        && equal(JsonUtil.getInstance().toJson(p.getTags()), JsonUtil.getInstance().toJson(product.getTags()))) {
                    same = p;
                    break;
                }
            }
            if (same == null) {
                prepared.add(product.deepCopy());
            } else {
                same.setQty(same.getQty().add(product.getQty()));
                if (same.getAmount() != null && product.getAmount() != null) {
                    same.setAmount(same.getAmount().add(product.getAmount()));
                }
            }
        }
        return prepared;
    }

    private static boolean equal(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    // ---------------------------------------------------------------- server

    /** Saves the receipt on the server as a hang order temp; the answer is a SelfHangOrderTemp. */
    public static void uploadHangOrder(HangReceipt receipt, String tag) {
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("hangOrder", receipt);
        ApiRequest request = new ApiRequest<>(HttpConfig.buildUrl(HttpConfig.apiRoot, PATH_SAVE_HANG_ORDER),
                params, SelfHangOrderTemp.class, tag);
        RequestQueue.getRequestQueue().add(request);
    }

    /** Saves the changed receipt on the server when hang orders are kept there. */
    public static void syncHangOrder(HangReceipt receipt) {
        if (SettingsLoader.saveHangOrderToServer) {
            uploadHangOrder(receipt, UNWATCHED_TAG);
        }
    }

    /** Saves the hung orders now on the table (after a table exchange) when they are kept on the server. */
    public static void record(SdkRestaurantTable table, String tag) {
        if (SettingsLoader.saveHangOrderToServer) {
            for (HangReceipt receipt : queryHangReceipts(table)) {
                uploadHangOrder(receipt, tag);
            }
        }
    }

    /** Deletes the hang order temp with the uid on the server. */
    public static void deleteHangOrderTemp(long uid, String tag) {
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("uid", uid);
        ApiRequest request = new ApiRequest<>(HttpConfig.buildUrl(HttpConfig.apiRoot, PATH_DELETE_HANG_ORDER),
                params, null, tag);
        RequestQueue.getRequestQueue().add(request);
    }

    /** Deletes the receipts' hang order temps on the server, when hang orders are kept there. */
    public static void deleteHangOrderTemps(List<HangReceipt> receipts) {
        if (!SettingsLoader.saveHangOrderToServer || receipts == null) {
            return;
        }
        for (Long uid : getHangOrderTempUids(receipts)) {
            deleteHangOrderTemp(uid, UNWATCHED_TAG);
        }
    }

    /** Tells the server the self-service order's new state (2: hung on its table). */
    public static void updateOrderState(String orderNo, int state) {
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("orderNo", orderNo);
        params.put("state", state);
        ApiRequest request = new ApiRequest<>(HttpConfig.buildUrl(HttpConfig.apiRoot, PATH_SELF_ORDER_STATE),
                params, null, UNWATCHED_TAG);
        RequestQueue.getRequestQueue().add(request);
    }
}
