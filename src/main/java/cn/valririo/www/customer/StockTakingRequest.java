/*
 * Builds stock-taking and stock-related API requests. Most methods copy HttpConfig.defaultParams
 * into a new map, add their own fields and wrap the map in an ApiRequest with a response type. The
 * tag is usually the caller's tag plus a per-endpoint suffix, and the request is added to the
 * shared RequestQueue. The class also keeps static state for walking local product uids in batches
 * of up to 500. That state is a database cursor and a reused list, advanced by
 * queryNextProductStockBatch and released by closeProductUidCursor or resetProductStockCache.
 * createLackCheckPlan fills a plan object and sends it through createPlan.
 */
package cn.valririo.www.customer;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncCategoryStockTakingStatistics;
import cn.garravan.valririo.sync.entity.SyncProductBatch;
import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingItemAdjust;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanStockItem;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.LocalDatabase;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ExecutorHolder;
import cn.valririo.www.http.FirstApiSync;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockTakingRequest {

    /**
     * Obtained once when the class loads and used only by queryNextProductStockBatch to read
     * product uids.
     */
    private static LocalDatabase localDatabase = LocalDatabase.getInstance();

    /**
     * Sends the device's current datetime from DateUtils and parses the reply as a
     * SyncStockTakingPlan array; listeners must match the caller's tag plus queryUnCompletePlan.
     */
    public static void queryUncompletePlans(String tag) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/queryUnCompletePlan");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("datetime", DateUtils.getDateTimeString());

        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingPlan[].class, tag + "queryUnCompletePlan");
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * The whole plan object goes out under plan, and enableMaxUnCompletePlan is always 1; no
     * response type is given, and createLackCheckPlan responses also arrive with the createPlan
     * suffix.
     */
    public static void createPlan(String tag, SyncStockTakingPlan syncStockTakingPlan) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/createPlan");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("plan", syncStockTakingPlan);
        params.put("enableMaxUnCompletePlan", 1);

        ApiRequest request = new ApiRequest<>(url, params, null, tag + "createPlan");
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * The reply is parsed as a single SyncStockTakingPlanParticipant, not an array like the other
     * stock-taking queries.
     */
    public static void cashierJoinPlan(String tag, long stockTakingPlanUid, long cashierUid) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/cashierJoinPlan");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("cashierUid", cashierUid);

        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingPlanParticipant.class, tag + "cashierJoinPlan");
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * The item list and multipleSubmissions are passed through as given; adjustStockTakingData
     * sends the same four fields to a different endpoint under this same tag suffix.
     */
    public static void commitStockTakingData(String tag, long stockTakingPlanUid, long participantUid, List<SyncStockTakingPlanStockItem> syncStockTakingPlanStockItems, int multipleSubmissions) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/commitStockTakingData");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams); // 默认的 / 系统的
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);
        params.put("stockItems", syncStockTakingPlanStockItems);

        params.put("multipleSubmissions", multipleSubmissions);
        ApiRequest request = new ApiRequest<>(url, params, null, tag + "commitStockTakingData");
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * Pages with excludeMinId, where the adjust and supplement queries page with startOffset; all
     * paging values pass through unchanged.
     */
    public static void queryStockTakingData(String tag, long stockTakingPlanUid, long participantUid, long excludeMinId, int pageSize) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/queryStockTakingData");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);

        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);
        params.put("excludeMinId", excludeMinId);
        params.put("pageSize", pageSize);

        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingPlanStockItem[].class, tag + "queryStockTakingData");
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * The reply is parsed as SyncStockTakingItemAdjust[] and tagged with the queryStockTakingData
     * suffix, the same ending used by queryStockTakingData and
     * querySupplementTakingDataAsTakingItems, so the tag alone does not tell these three replies
     * apart.
     */
    public static void queryAdjustTakingDataAsTakingItems(String tag, long stockTakingPlanUid, long participantUid, long startOffset, int pageSize) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/queryAdjustTakingDataAsTakingItems");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);

        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);
        params.put("startOffset", startOffset);
        params.put("pageSize", pageSize);

        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingItemAdjust[].class, tag + "queryStockTakingData");
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * Same parameters, response type and tag suffix as queryAdjustTakingDataAsTakingItems; only
     * the endpoint path differs.
     */
    public static void querySupplementTakingDataAsTakingItems(String tag, long stockTakingPlanUid, long participantUid, long startOffset, int pageSize) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/querySupplementTakingDataAsTakingItems");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);

        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);
        params.put("startOffset", startOffset);
        params.put("pageSize", pageSize);

        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingItemAdjust[].class, tag + "queryStockTakingData");
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * Uses completePlanRetryPolicy rather than the default one; completeType is sent unchanged.
     */
    public static void completeStockTakingPlan(String tag, long cashierUid, long stockTakingPlanUid, int completeType) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/completeStockTakingPlan");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);

        params.put("cashierUid", cashierUid);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("completeType", completeType);

        ApiRequest request = new ApiRequest<>(url, params, null, tag + "completeStockTakingPlan");
        request.setRetryPolicy(ApiRequest.completePlanRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * 盘点信息汇总
     */
    public static void summarizeTakingData(String tag, long stockTakingPlanUid, int startOffset, int pageSize, List<Long> categoryUidList) {
        // categoryUidList is put into the map even when null, as summarizeTakingDataPage passes
        // it, so the key is then present with a null value.
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/summaryTakingDataAsTakingItems");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);

        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("startOffset", startOffset);
        params.put("pageSize", pageSize);
        params.put("categoryUidList", categoryUidList);

        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingItem[].class, tag + "summaryTakingDataAsTakingItems");
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * 分页汇总结果
     */
    public static void summarizeTakingDataPage(String tag, long stockTakingPlanUid, int startOffset, int pageSize) {
        // Delegates with a null category list, so filtered and unfiltered summaries share one
        // endpoint and the summaryTakingDataAsTakingItems tag suffix.
        summarizeTakingData(tag, stockTakingPlanUid, startOffset, pageSize, null);
    }

    /**
     * Sets defaultRetryPolicy explicitly and parses the reply as a SyncStockTakingItem array under
     * the delExistsStockTakingData suffix.
     */
    public static void deleteExistingTakingData(String tag, long stockTakingPlanUid, long participantUid) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/delExistsStockTakingData");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);

        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);

        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingItem[].class, tag + "delExistsStockTakingData");
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * Sends only the plan and participant uids, with defaultRetryPolicy and the
     * updateParticipantToCommitStatus suffix.
     */
    public static void updateParticipantToCommitStatus(String tag, long stockTakingPlanUid, long participantUid) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/updateParticipantToCommitStatus");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);

        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);

        ApiRequest request = new ApiRequest<>(url, params, SyncStockTakingItem[].class, tag + "updateParticipantToCommitStatus");
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * Requests per-category statistics for one plan, parsed as a SyncCategoryStockTakingStatistics
     * array.
     */
    public static void queryStockTakingStatisticsByCategory(String tag, long stockTakingPlanUid) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/queryStockTakingStatisticsByCategory");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("stockTakingPlanUid", stockTakingPlanUid);

        ApiRequest request = new ApiRequest<>(url, params, SyncCategoryStockTakingStatistics[].class, tag + "queryStockTakingStatisticsByCategory");
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * Paged by startOffset and pageSize; the reply is parsed as an SdkProduct array under the
     * queryProductAddAfterPlanCreate suffix.
     */
    public static void queryProductAddAfterPlanCreate(String tag, long stockTakingPlanUid, int startOffset, int pageSize) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/queryProductAddAfterPlanCreate");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("startOffset", startOffset);
        params.put("pageSize", pageSize);

        ApiRequest request = new ApiRequest<>(url, params, SdkProduct[].class, tag + "queryProductAddAfterPlanCreate");
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * The caller's tag is used without a suffix, and this request uses stockQueryRetryPolicy.
     */
    public static void queryStockByProductUids(String tag, List<Long> productUids) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/product/queryStockByProductUids");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("productUids", productUids);

        ApiRequest request = new ApiRequest<>(url, params, ProductStock[].class, tag);
        request.setRetryPolicy(ApiRequest.stockQueryRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * participantUid is a boxed Long, so a null value would go into the map as is; the tag ends in
     * PARTICIPANT_EXIT_PLAN.
     */
    public static void participantExitPlan(String tag, long stockTakingPlanUid, Long participantUid) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/participantExitPlan");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);

        ApiRequest request = new ApiRequest<>(url, params, ProductStock[].class, tag + "PARTICIPANT_EXIT_PLAN");
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * Unlike the other plan calls, the uid keys here are planUid and currentCashierUid, and the
     * tag ends in DEL_CHECK_PLAN.
     */
    public static void deletePlan(String tag, Long planUid, Long currentCashierUid) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/delPlan");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("planUid", planUid);
        params.put("currentCashierUid", currentCashierUid);

        ApiRequest request = new ApiRequest<>(url, params, ProductStock[].class, tag + "DEL_CHECK_PLAN");
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * Same payload shape and commitStockTakingData tag suffix as commitStockTakingData, sent to
     * the adjustStockTakingData endpoint.
     */
    public static void adjustStockTakingData(String tag, long stockTakingPlanUid, long participantUid, List<SyncStockTakingPlanStockItem> syncStockTakingPlanStockItems, int multipleSubmissions) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockTaking/adjustStockTakingData");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("stockTakingPlanUid", stockTakingPlanUid);
        params.put("participantUid", participantUid);
        params.put("stockItems", syncStockTakingPlanStockItems);
        params.put("multipleSubmissions", multipleSubmissions);
        ApiRequest request = new ApiRequest<>(url, params, null, tag + "commitStockTakingData");
        RequestQueue.getRequestQueue().add(request);
    }

    public static long lastSyncId;
    /**
     * Null means no uid walk is in progress; queryNextProductStockBatch opens it lazily and
     * closeProductUidCursor closes it and sets it back to null.
     */
    private static Cursor productUidCursor;
    /**
     * Holds the batch being sent; allocated when the cursor opens, cleared on each later call and
     * set to null by resetProductStockCache.
     */
    private static ArrayList<Long> pendingProductUids;

    /**
     * Builds its URL with the single-argument buildUrl instead of under apiRoot; with the size
     * fixed at 1000, the caller must advance limitStartId itself between pages.
     */
    public static void updateStock(String tag, int limitStartId) {
        // Paged request, 1000 items per page starting at limitStartId
        String url = HttpConfig.buildUrl("auth/pad/products/get/stock/");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("limitStartId", limitStartId);
        params.put("limitSize", 1000);

        ApiRequest request = new ApiRequest<>(url, params, ProductStock[].class, tag + "update-stock");
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * Runs FirstApiSync.sync on the ExecutorHolder executor, off the calling thread, with a class
     * list holding only SyncProductBatch; the capacity of 4 is only an initial size.
     */
    public static void syncProductBatches() {
        final List<Class> productBatchClasses = new ArrayList<>(4);
        productBatchClasses.add(SyncProductBatch.class);

        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FirstApiSync.sync(null, true, productBatchClasses);
            }
        });
    }

    /**
     * Target of queryNextProductStockBatch; the reply is parsed as an SdkProduct array under the
     * queryProductsByUids suffix.
     */
    public static void queryProductsByUids(String tag, ArrayList<Long> uidList) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/product/queryByUids");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("uidList", uidList);

        ApiRequest request = new ApiRequest<>(url, params, SdkProduct[].class, tag + "queryProductsByUids");
        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * Sends the next batch of at most 500 local product uids and returns whether a request was
     * queued. For example, with 1200 uids, successive calls send 500, 500 and 200 and return true;
     * a fourth call collects nothing and returns false. The cursor stays open until
     * closeProductUidCursor or resetProductStockCache runs.
     */
    public static boolean queryNextProductStockBatch(String tag) {
        int maxSize = 500;
        // The first call opens the cursor and positions it on the first row; later calls continue
        // from where the previous batch stopped.
        if (productUidCursor == null) {
            productUidCursor = localDatabase.queryUids();
            productUidCursor.moveToFirst();

            // With no local uids the walk ends at once: the cursor is closed, both tables are
            // cleared and no request is sent.
            if (productUidCursor.getCount() <= 0) {
                resetProductStockCache();
                return false;
            }

            // The list capacity is the smaller of the row count and maxSize, e.g. 120 rows gives
            // capacity 120 and 1200 rows gives 500.
            if (productUidCursor.getCount() > maxSize) {
                pendingProductUids = new ArrayList<>(maxSize);
            } else {
                pendingProductUids = new ArrayList<>(productUidCursor.getCount());
            }
        } else {
            // The same list object is reused, so the previous batch's uids are dropped here before
            // refilling.
            pendingProductUids.clear();
        }

        // The size check comes after moveToNext, so on a break the cursor already points at the
        // first uid of the next batch.
        while (!productUidCursor.isAfterLast()) {
            pendingProductUids.add(productUidCursor.getLong(0));
            productUidCursor.moveToNext();
            if (pendingProductUids.size() == maxSize) {
                break;
            }
        }

        // An empty list here means the cursor was already past its last row.
        if (ListUtil.isNotEmpty(pendingProductUids)) {
            queryProductsByUids(tag, pendingProductUids);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes the cursor first, which also clears notExistProductUids, then drops the list and
     * clears productStocks, so the next queryNextProductStockBatch call starts a fresh walk.
     */
    public static void resetProductStockCache() {
        closeProductUidCursor();
        pendingProductUids = null;
        DatabaseHelper.clearTable("productStocks");
    }

    /**
     * The notExistProductUids table is cleared even when no cursor is open.
     */
    public static void closeProductUidCursor() {
        if (productUidCursor != null) {
            productUidCursor.close();
            productUidCursor = null;
        }

        DatabaseHelper.clearTable("notExistProductUids");
    }

    /**
     * Builds a plan of type 4 under the given parent plan and sends it through createPlan, so the
     * request's tag ends in createPlan.
     */
    public static void createLackCheckPlan(String tag, long parentPlanUid, Date createDateTime) {
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        // The uid comes from NumberUtils.generateTimestampId rather than from the server.
        plan.setUid(NumberUtils.generateTimestampId());
        plan.setPlanName(RequestQueue.getContext().getString(R.string.check_lack_check));
        // This needs RamStatic.cashierData to hold a logged-in cashier, since its uid is read
        // directly.
        plan.setCreateCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        // Start, create and end time are all set to the same createDateTime.
        plan.setStartTime(createDateTime);
        plan.setCreateTime(createDateTime);
        plan.setEndTime(createDateTime);
        plan.setPlanType(4);
        plan.setParentPlanUid(parentPlanUid);
        createPlan(tag, plan);
    }
}
