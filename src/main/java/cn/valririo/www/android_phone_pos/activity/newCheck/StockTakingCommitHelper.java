/*
 * Uploads the current participant's counted stock-taking rows for the session plan and chains the
 * server calls that follow until the plan is committed or completed. commitWithAuth or
 * confirmCommit start the flow. doCommit reads check rows from the local database in pages of 500,
 * turns each row into a sync item with its batch rows, and sends each page with a more-pages flag.
 * Replies arrive at the @Subscribe method onHttpRespond, which picks the next step: the next page,
 * a server delete first, a participant status update or plan completion. Results reach the UI as
 * LoadingEvent posts on the bus.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck;

import android.content.Intent;

import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanStockItem;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.database.StockTakingPlanProductBatchStockItemTable;
import cn.valririo.www.database.TempSummaryStockTakingDao;
import cn.valririo.www.hardware.receipt.ProductListUpdateEvent;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 盘点提交帮助类
 * 提供盘点数据的提交功能，支持：
 * - 盘点数据提交
 * - 授权验证
 */
public abstract class StockTakingCommitHelper {
    // 基础页面
    private BaseActivity view;
    // 加载对话框
    private LoadingDialog loadingDialog;
    // 提交成功后是否将商品列表发送到打印服务
    private boolean autoCommit;

    // 盘点数据库表
    private StockTakingCheckDao checkDao = StockTakingCheckDao.getInstance();
    // 盘点暂存表
    private TempSummaryStockTakingDao stockTakingItemDao = TempSummaryStockTakingDao.getInstance();

    // 商品列表
    private List<SdkProductCK> stockCheckList;
    /**
     * Row offset of the page being uploaded; doCommit resets it to 0 and each successful full page
     * of 500 advances it by 500.
     */
    private int offset = 0;

    /**
     * 1 takes the plan path (commitForPlan, snapshot differences for plan types other than 1, the
     * adjust request for plan type 1); 0 takes the check path.
     */
    private int mode = 0;
    /**
     * Set only when a server delete, made for a first page of 500 or more rows, succeeds;
     * afterwards the first page is sent instead of deleted again, and commitOrComplete switches to
     * the participant status update.
     */
    private boolean deleteDone = false;
    /**
     * Taken from the latest deleteExistingData call; when the delete reply arrives it decides
     * between exiting through onCommitFinished and continuing the upload.
     */
    private boolean exitAfterDelete;

    /**
     * 构造函数
     *
     * @param view - 基础页面
     * @param mode - 盘点模式
     */
    public StockTakingCommitHelper(BaseActivity view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    /**
     * 设置是否自动提交
     *
     * @param autoCommit - 是否自动提交
     */
    public void setAutoCommit(boolean autoCommit) {
        // Read only when a commit page succeeds: when true, that page's products are queued on
        // PrintService as a ProductListUpdateEvent.
        this.autoCommit = autoCommit;
    }

    /**
     * 提交盘点数据
     * 根据计划类型和盘点模式，处理盘点数据提交请求
     */
    private void commitStockTakingItems() {
        // Flag sent with each page. Example with 1200 rows: pages of 500, 500 and 200 at offsets
        // 0, 500 and 1000 are all sent with 1; in the non-adjust branch the first page goes out
        // only after the server delete succeeded. A single page under 500 rows is sent with 0.
        int more;
        // 分页查询数据库SdkProductCK
        stockCheckList = checkDao.queryChecks("planUid=? AND participantUid=?", new String[] {
                        StockTakingSession.plan.getUid() + "",
                        StockTakingSession.getParticipantUid() + ""},
                500L, offset);

        // Plan type 1 in mode 1 uses the adjust request and never deletes first; an empty page is
        // still sent here, e.g. exactly 500 rows give a second, empty page at offset 500 with flag
        // 1.
        if (StockTakingSession.plan.getPlanType() == 1 && mode == 1) {
            // 全部商品复盘
            more = offset != 0 || stockCheckList.size() >= 500 ? 1 : 0;

        } else {
            // 提交数据盘点为0
            if (stockCheckList.size() == 0) {
                // Nothing left to send, either 0 rows at offset 0 or an empty page after exactly
                // 500 rows: the request is skipped and the flow goes straight to completion.
                commitOrComplete(view.getTag() + "commitStockTakingData");
                return;
            }

            if (offset != 0) {
                more = 1;
                // 超过500条数据，先删除原有数据
            } else if (stockCheckList.size() >= 500) {
                // The first full page triggers a server delete and returns; the delete reply sets
                // deleteDone and calls this method again, which then sends the page.
                if (!deleteDone) {
                    deleteExistingData(false);
                    return;
                } else {
                    more = 1;
                }
            } else {
                more = 0;
            }
        }

        // 处理盘点数据
        SyncStockTakingPlanStockItem stockTakingPlanStockItem;
        List<SyncStockTakingPlanStockItem> itemList = new ArrayList<>(stockCheckList.size());
        for (SdkProductCK sdkProductCK : stockCheckList) {
            stockTakingPlanStockItem = new SyncStockTakingPlanStockItem();
            // 设置商品UID
            stockTakingPlanStockItem.setProductUid(sdkProductCK.getSdkProduct().getUid());

            // Mode 1 on a plan type other than 1 sends the difference from the snapshot item
            // stored for the product instead of the raw count.
            if (mode == 1 && StockTakingSession.plan.getPlanType() != 1) {
                // 部分复盘
                // 盘点数量
                BigDecimal newStock = sdkProductCK.getUpdateStock();
                // 商品UID
                long productUid = sdkProductCK.getSdkProduct().getUid();
                ArrayList<SyncStockTakingItem> items = stockTakingItemDao.queryItems("productUid=?", new String[] {
                        productUid + ""
                });
                if (ListUtil.isNotEmpty(items)) {
                    // 从快照中获取商品数据
                    // 快照盘点数量
                    BigDecimal oldStock = items.get(0).getNewStock();
                    // 复盘单位UID
                    Long takingStockUnitUid = items.get(0).getTakingStockUnitUid();
                    Long productUnitUid = sdkProductCK.getProductUnitUid();

                    // Same unit on both sides gives a plain difference, e.g. counted 5 against
                    // snapshot 3 sends 2 in that unit. With different or missing units, both
                    // quantities go through getBaseUnitQty, and the difference is sent with the
                    // base unit's uid, or 0 when the product has no base unit.
                    if (takingStockUnitUid != null && productUnitUid != null && takingStockUnitUid.equals(productUnitUid)) {
                        // 使用复盘单位下的盘点数量
                        stockTakingPlanStockItem.setTakingStock(newStock.subtract(oldStock));
                        stockTakingPlanStockItem.setTakingStockUnitUid(sdkProductCK.getProductUnitUid());
                    } else {
                        // 使用基础单位下的盘点数量
                        SdkProduct sdkProduct = sdkProductCK.getSdkProduct();

                        stockTakingPlanStockItem.setTakingStock(sdkProduct.getBaseUnitQty(newStock, productUnitUid).subtract(sdkProduct.getBaseUnitQty(oldStock, takingStockUnitUid)));

                        // 基础单位UID
                        SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                        if (baseUnit == null) {
                            stockTakingPlanStockItem.setTakingStockUnitUid(0L);
                        } else {
                            stockTakingPlanStockItem.setTakingStockUnitUid(baseUnit.getSyncProductUnit().getUid());
                        }
                    }

                    // 设置商品的批次数据
                    fillItemWithProductBatches(sdkProductCK, stockTakingPlanStockItem);

                } else {
                    // 快照中没有找到商品，直接使用盘点数量
                    fillItemWithBatches(sdkProductCK, stockTakingPlanStockItem);
                }
            } else {
                fillItemWithBatches(sdkProductCK, stockTakingPlanStockItem);
            }

            itemList.add(stockTakingPlanStockItem);
        }

        // 发起请求
        if (StockTakingSession.plan.getPlanType() == 1 && mode == 1) {
            StockTakingRequest.adjustStockTakingData(view.getTag(), StockTakingSession.plan.getUid(), StockTakingSession.getParticipantUid(), itemList, more);
        } else {
            StockTakingRequest.commitStockTakingData(view.getTag(), StockTakingSession.plan.getUid(), StockTakingSession.getParticipantUid(), itemList, more);
        }
    }

    /**
     * 设置商品的批次数据
     *
     * @param sdkProductCK          - 商品盘点数据
     * @param stockTakingPlanStockItem - 盘点计划商品数据
     */
    private void fillItemWithBatches(SdkProductCK sdkProductCK, SyncStockTakingPlanStockItem stockTakingPlanStockItem) {
        stockTakingPlanStockItem.setTakingStock(sdkProductCK.getUpdateStock());
        stockTakingPlanStockItem.setTakingStockUnitUid(sdkProductCK.getProductUnitUid());

        // 批次数据
        ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockTakingItems = StockTakingPlanProductBatchStockItemTable.getInstance().query(
                "stockTakingPlanUid=? AND participantUid=? AND productUid=?",
                new String[]{
                        StockTakingSession.plan.getUid() + "",
                        StockTakingSession.getParticipantUid() + "",
                        sdkProductCK.getSdkProduct().getUid() + ""
                });
        stockTakingPlanStockItem.setBatchStockTakingItems(batchStockTakingItems);
        // The same list is also kept on the check object, which stays in stockCheckList for the
        // success handler.
        sdkProductCK.setBatchStockItems(batchStockTakingItems);
    }

    /**
     * 获取商品批次数据
     *
     * @param sdkProductCK             - 商品盘点数据
     * @param stockTakingPlanStockItem - 盘点计划商品数据
     */
    private void fillItemWithProductBatches(SdkProductCK sdkProductCK, SyncStockTakingPlanStockItem stockTakingPlanStockItem) {
        // 批次数据
        ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockTakingItems = StockTakingPlanProductBatchStockItemTable.getInstance().queryByProductUid(stockTakingPlanStockItem.getProductUid());
        // Batch rows are looked up by product uid alone, while fillItemWithBatches also filters by
        // plan and participant.
        stockTakingPlanStockItem.setBatchStockTakingItems(batchStockTakingItems);
        sdkProductCK.setBatchStockItems(batchStockTakingItems);
    }

    /**
     * 删除现有数据
     * 在提交新数据前，先删除已有的盘点数据
     *
     * @param exitAfterDelete - 删除后是否退出
     */
    public void deleteExistingData(boolean exitAfterDelete) {
        // Registers the delete tag so onHttpRespond accepts the reply. The loading dialog is shown
        // only for the exit case, because in the upload case doCommit shows its own dialog after
        // this returns.
        StockTakingRequest.deleteExistingTakingData(view.getTag(), StockTakingSession.plan.getUid(), StockTakingSession.getParticipantUid());
        String deleteTag = view.getTag() + "delExistsStockTakingData";
        view.addHandlerTag(deleteTag);

        this.exitAfterDelete = exitAfterDelete;
        if (exitAfterDelete) {
            // 提交并退出
            loadingDialog = LoadingDialog.newInstanceWithMsg(deleteTag, ViewHelper.getString(R.string.exit_current_check_ing));
            loadingDialog.showFromActivity(view);
        }
    }

    /**
     * 带授权的提交
     * 需要权限时先进行收银员授权
     */
    public void commitWithAuth() {
        // A cashier who carries this authority id needs another cashier, one without it, to
        // authorise the commit (see AuthDialog). Cancelling either dialog submits nothing.
        if (RamStatic.hasAuth(1473430314500210940L)) {
            // 需要授权，显示提示页
            WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.check_commit_auth_warning);
            warningDialog.setOkText(ViewHelper.getString(R.string.cashier_auth_title));
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    // Opened only after OK on the warning; onAuthorized continues with
                    // commitByMode, the same step taken without the authority.
                    AuthDialog authFragment = AuthDialog.newInstance(1473430314500210940L);
                    authFragment.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier sdkCashier) {
                            // 授权通过
                            commitByMode();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authFragment.showFromActivity(view);
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onDismissed() {
                }
            });
            warningDialog.showFromActivity(view);
        } else {
            // 无需授权
            commitByMode();
        }
    }

    /**
     * 根据模式提交
     * 根据传入的模式进行提交操作
     */
    private void commitByMode(){
        // Mode 1 also counts summary batches for its hint, other modes show only the checked
        // count; neither path uploads anything, both only open the commit screen.
        if (mode == 1) {
            commitForPlan();
        } else {
            commitForCheck();
        }
    }

    /**
     * 确认提交
     * 显示确认提交的对话框
     */
    public void confirmCommit() {
        // 已盘点数量
        int checkedCount = checkDao.countChecks(-999L, StockTakingSession.plan.getUid(), StockTakingSession.getParticipantUid(), 2);
        // Uses the same count as commitForPlan and commitForCheck; zero stops here with a hint and
        // no dialog.
        if (checkedCount == 0) {
            view.sendCode(R.string.select_product_first);
            return;
        }

        // 显示警告对话框
        WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(ViewHelper.getString(R.string.lack_check_commit_hint_2));
        warningDialog.setOkText(ViewHelper.getString(R.string.confirm_commit));
        warningDialog.setCancelText(ViewHelper.getString(R.string.check_again));
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                // 确认提交
                doCommit();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onDismissed() {

            }
        });
        warningDialog.showFromActivity(view);
    }

    /**
     * 提交完成回调
     * 子类需要实现此方法处理提交后的操作
     */
    public abstract void onCommitFinished();

    /**
     * 计划页面提交
     * 显示提交对话框，包括未盘点商品的提示
     */
    protected void commitForPlan() {
        // 盘点商品数量
        int count = checkDao.countChecks(-999L, StockTakingSession.plan.getUid(), StockTakingSession.getParticipantUid(), 2);
        if (count == 0) {
            // 没有盘点商品，显示提示信息
            view.sendCode(R.string.select_product_first);
            return;
        }

        // 已盘点数量
        int checkedCount = checkDao.countSummaryBatches(StockTakingSession.plan.getUid(), StockTakingSession.getParticipantUid());
        // Example: 40 counted products and 35 summary batches fill the hint with 40, 35 and 5.
        String warningMsg = ViewHelper.getString(R.string.lack_check_commit_hint_1, count, checkedCount, count - checkedCount);

        // 进入提交页面
        ActivityLauncher.openCheckCommit(view, warningMsg);
    }

    /**
     * 盘点页面提交
     * 显示提交确认对话框
     */
    protected void commitForCheck() {
        // 已盘点商品数量
        int checkedCount = checkDao.countChecks(-999L, StockTakingSession.plan.getUid(), StockTakingSession.getParticipantUid(), 2);
        if (checkedCount == 0) {
            view.sendCode(R.string.select_product_first);
            return;
        }

        // 进入提交页面
        String warningMsg = ViewHelper.getString(R.string.check_commit_hint, checkedCount);
        ActivityLauncher.openCheckCommit(view, warningMsg);
    }

    /**
     * 执行提交操作
     * 发起盘点数据提交请求
     */
    public void doCommit() {
        // offset must restart at 0 so the first page is read again. The dialog is shown after the
        // first request or delete has been issued, and its tag is the one used for status events.
        offset = 0;
        commitStockTakingItems();

        // 展示加载框
        String commitTag = view.getTag() + "commitStockTakingData";
        view.addHandlerTag(commitTag);
        loadingDialog = LoadingDialog.newInstanceWithMsg(commitTag, ViewHelper.getString(R.string.check_ing));
        loadingDialog.showFromActivity(view);
    }

    /**
     * 发送加载事件
     *
     * @param commitTag - 提交标签
     */
    public void postLoadingEvent(String commitTag) {
        // Status 1 reports success on the bus. The message depends on the check-zero flag (stockLimitEnabled).
        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(commitTag);
        loadingEvent.setStatus(1);
        String hint = RamStatic.shared.stockLimitEnabled ? ViewHelper.getString(R.string.checked_zero_finish) : ViewHelper.getString(R.string.checked_commit);
        loadingEvent.setMsg(hint);
        BusProvider.getInstance().post(loadingEvent);
        Logger.debug("BusProvider post " + commitTag);
    }

    /**
     * 处理HTTP响应
     *
     * @param apiRespondData - HTTP响应数据
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        Logger.debug("respondTag = " + respondTag + ", isSuccess = " + apiRespondData.isSuccess());

        // Replies for other screens or unregistered steps are ignored; a tag is accepted only
        // after the view has registered it with addHandlerTag.
        if (!view.getHandlerTags().contains(respondTag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            if (respondTag.endsWith("commitStockTakingData")) {
                List<Product> productList = new LinkedList<>();
                for (SdkProductCK sdkProductCK : stockCheckList) {
                    Product product = sdkProductCK.convertToProduct();

                    // For mode 1 on plan types other than 1, each batch's takingStock is
                    // overwritten with its base-unit stock before the list goes to printing.
                    if (mode == 1 && StockTakingSession.plan.getPlanType() != 1) {
                        for (SyncStockTakingPlanProductBatchStockItem productBatchStockItem : product.getBatchStockItems()) {
                            productBatchStockItem.setTakingStock(productBatchStockItem.getBaseUnitStock());
                        }
                    }

                    product.setOldStock(sdkProductCK.getSdkProduct().getStock());

                    productList.add(product);
                }

                if (autoCommit) {
                    ProductListUpdateEvent itemUpdateEvent = new ProductListUpdateEvent(productList, false);
                    if (mode == 1) {
                        itemUpdateEvent.setType(1);
                    }
                    PrintService.getInstance().addPrintJob(itemUpdateEvent);
                }

                // A short page ends the upload, a full page fetches the next 500. Example: 1200
                // rows finish after the 200-row page at offset 1000.
                if (stockCheckList.size() < 500) {
                    commitOrComplete(respondTag);
                } else {
                    offset += 500;
                    commitStockTakingItems();
                }
            } else if (respondTag.endsWith("delExistsStockTakingData")) {
                // When exiting, the flow ends with hideLoading and onCommitFinished and uploads
                // nothing; otherwise the delete was the precondition for sending the first full
                // page.
                if (exitAfterDelete) {
                    // 退出盘点
                    view.hideLoading();
                    onCommitFinished();
                } else {
                    deleteDone = true;
                    // 上传盘点项
                    commitStockTakingItems();
                }
            } else if (respondTag.endsWith("updateParticipantToCommitStatus")) {
                // 参与人状态更新成功后，最终盘点计划还需完成计划
                if (StockTakingSession.plan.getPlanType() == 4) {
                    // 完成盘点计划
                    StockTakingRequest.completeStockTakingPlan(view.getTag(), RamStatic.cashierData.getLoginCashier().getUid(), StockTakingSession.plan.getUid(), 1);
                    // Plan type 4 still needs completeStockTakingPlan after the status update;
                    // that reply posts the same success event.
                    String completedTag = view.getTag() + "completeStockTakingPlan";
                    view.addHandlerTag(completedTag);

                } else {
                    postLoadingEvent(view.getTag() + "commitStockTakingData");
                }
            } else if (respondTag.endsWith("completeStockTakingPlan")) {
                // 完成盘点计划成功
                postLoadingEvent(view.getTag() + "commitStockTakingData");
            }
            return;
        }

        // A server error with no Volley error is reported as a status 2 event on the commit tag.
        // The exception is code 6015 on a commit, which counts as done: mode 0 posts success,
        // other modes go on to plan completion.
        if (apiRespondData.getVolleyError() == null) {
            if (respondTag.endsWith("commitStockTakingData") && apiRespondData.getErrorCode() != null && apiRespondData.getErrorCode() == 6015) {
                if (mode == 0) {
                    postLoadingEvent(respondTag);
                } else {
                    // 完成盘点计划
                    StockTakingRequest.completeStockTakingPlan(view.getTag(), RamStatic.cashierData.getLoginCashier().getUid(), StockTakingSession.plan.getUid(), 1);
                    String completedTag = view.getTag() + "completeStockTakingPlan";
                    view.addHandlerTag(completedTag);
                }
                return;
            }

            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(view.getTag() + "commitStockTakingData");
            loadingEvent.setStatus(2);
            String hint = apiRespondData.getAllErrorMessage();
            loadingEvent.setMsg(hint);
            BusProvider.getInstance().post(loadingEvent);
        } else {
            // On a network failure the dialog is closed directly, and the network warning appears
            // only while the view is active.
            loadingDialog.dismissAllowingStateLoss();
            // 网络错误
            if (view.isActive()) {
                NetWarningDialog.newInstance().showFromActivity(view);
            }
        }
    }

    /**
     * 提交或完成
     * 根据模式，提交或完成盘点计划
     *
     * @param t - 提交标签
     */
    private void commitOrComplete(String t) {
        // After a server delete, completion always goes through updateParticipantToCommitStatus,
        // whose reply then posts success or completes a type 4 plan.
        if (deleteDone) {
            // 更新参与人状态为已提交
            StockTakingRequest.updateParticipantToCommitStatus(view.getTag(), StockTakingSession.plan.getUid(), StockTakingSession.getParticipantUid());
            String updateTag = view.getTag() + "updateParticipantToCommitStatus";
            view.addHandlerTag(updateTag);
            return;
        }

        // Without a delete, mode 0 or plan type 1 finish with the success event; mode 1 on other
        // plan types asks the server to complete the plan first.
        if (mode == 0 || StockTakingSession.plan.getPlanType() == 1) {
            // 初盘或者全盘
            postLoadingEvent(t);

        } else {
            // 完成盘点计划
            StockTakingRequest.completeStockTakingPlan(view.getTag(), RamStatic.cashierData.getLoginCashier().getUid(), StockTakingSession.plan.getUid(), 1);
            String completedTag = view.getTag() + "completeStockTakingPlan";
            view.addHandlerTag(completedTag);
        }
    }

    /**
     * 构建商品对象
     * 将商品数据转换为商品对象
     *
     * @param sdkProduct - 原始商品数据
     * @param clickType - 为1时按总库存汇总，否则按基础单位库存汇总
     * @return 商品对象
     */
    public static Product buildProduct(SdkProduct sdkProduct, int clickType) {
        // 数量
        BigDecimal buyQty;
        if (clickType == 1) {
            buyQty = StockTakingPlanProductBatchStockItemTable.getInstance().sumTotalStock(StockTakingSession.plan.getUid(), StockTakingSession.getParticipantUid(), sdkProduct.getUid());
        } else {
            buyQty = StockTakingPlanProductBatchStockItemTable.getInstance().sumBaseUnitStock(StockTakingSession.plan.getUid(), StockTakingSession.getParticipantUid(), sdkProduct.getUid());
        }
        // A null sum returns null and writes nothing. Otherwise the product gets its base unit
        // when one with sync data exists, and it is saved as a check row built with the session
        // plan and participant uid, the same pair commitStockTakingItems reads.
        if (buyQty != null) {
            // 创建产品对象
            Product product = new Product(sdkProduct, buyQty);
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            if (baseUnit != null && baseUnit.getSyncProductUnit() != null) {
                // 设置基础单位
                product.setProductUnitName(baseUnit.getSyncProductUnit().getName());
                product.setProductUnitUid(baseUnit.getSyncProductUnit().getUid());
            }

            // 盘点商品构建，同步至本地
            SdkProductCK sdkProductCK = product.productConvert2Ck(StockTakingSession.plan.getUid(), StockTakingSession.getParticipantUid());
            StockTakingCheckDao.getInstance().replace(sdkProductCK);

            return product;
        } else {
            return null;
        }
    }

    /**
     * 清空盘点数据
     * 清空数据库中的盘点数据
     */
    public static void clearStockTakingData() {
        // 清空盘点商品数据
        StockTakingCheckDao.getInstance().delete("planUid=? AND participantUid=?", new String[]{StockTakingSession.plan.getUid() + "", StockTakingSession.getParticipantUid() + ""});
        // 清空批次数据
        StockTakingPlanProductBatchStockItemTable.getInstance().delete("stockTakingPlanUid=? AND participantUid=?", new String[]{StockTakingSession.plan.getUid() + "", StockTakingSession.getParticipantUid() + ""});
    }
}
