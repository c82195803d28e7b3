package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.view.View;

import cn.valririo.www.android_phone_pos.activity.checkout.HangCheckoutBase;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.handler.WeighingResetHandler;
import cn.valririo.www.customer.HandoverRequest;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.log.Logger;
import cn.valririo.www.logic.CheckoutHelper;
import cn.valririo.www.logic.NetworkUtil;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.service.net.EventService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends HangCheckoutBase {

    private LoadingDialog loadingDialog;

    private String logoutDatetime;

    class HangAddState extends BaseModeState {
        @Override
        public void enter() {
            super.enter();
            leftIv.setImageResource(R.drawable.white_back);
            RamStatic.shared.sellMode = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hangTv.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }
    }

    public void startHandover(SdkCashier cashier) {
        Logger.log("go2Handover");
        // auth ids of the two handover permissions
        if (cashier.hasAuth(1369619075620681065L)) {
            ActivityLauncher.openHandover(this);
        } else if (cashier.hasAuth(1382324675028873891L)) {
            ActivityLauncher.openBlindHandover(this);
        } else {
            WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.handover_warning);
            dialog.setCallback(new BaseDialogFragment.DialogCallback() {

                @Override
                public void onResult(Intent data) {
                    // Taken when the warning is confirmed and sent as the end time of the
                    // handover.
                    logoutDatetime = DateUtils.getDateTimeString();
                    String handoverTag = tag + "handover";

                    // The tag is registered before the loading dialog opens, so events posted
                    // under it reach this screen.
                    addHandlerTag(handoverTag);
                    loadingDialog = LoadingDialog.newInstanceWithMsg(handoverTag, ViewHelper.getString(R.string.handover_ing));
                    loadingDialog.showFromActivity(MainActivity.this);

                    // Offline, no handover request is sent. The loading dialog is closed through
                    // its tag with the offline-success message.
                    if (!NetworkUtil.isOnline()) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(handoverTag);
                        event.setStatus(3);
                        event.setMsg(ViewHelper.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().post(event);
                    } else if (DatabaseHelper.countPendingReceipts() > 0) {
                        sendCodeWithArg(R.string.receipt_update_next_time, 1);

                        LoadingEvent event = new LoadingEvent();
                        event.setTag(handoverTag);
                        event.setStatus(3);
                        event.setMsg(ViewHelper.getString(R.string.receipt_update_next_time));
                        BusProvider.getInstance().post(event);
                    } else {
                        CashierData cashierData = RamStatic.cashierData;
                        HandoverRequest.submitHandover(cashierData.getLoginCashier().getUid(),
                                cashierData.getRevolvingAmount(), cashierData.getLoginDatetime(),
                                logoutDatetime, handoverTag);
                    }
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onDismissed() {
                }

            });
            dialog.showFromActivity(this);
        }
    }

    private class ProductAddListener extends WeighingResetHandler {

        @Override
        public void apply(Product product) {
            super.apply(product);
            // Only an add flagged as a scan is announced. The flag is cleared so later adds stay
            // silent.
            if (pendingScanAdd) {
                sendMessage(product.getSdkProduct().getName() + " +1");
                pendingScanAdd = false;
            }
        }
    }

    /**
     * Returns true as soon as one point-exchange product needs confirmation and a dialog is shown.
     * It checks only while usePointEx is 0.
     */
    public boolean confirmPointExProducts() {
        for (Product product : RamStatic.shared.sellingData.cartProducts) {
            SdkProduct sdkProduct = product.getSdkProduct();

            if (RamStatic.shared.sellingData.usePointEx == 0 && RamStatic.shared.isPointExProduct(sdkProduct)) {
                WarningDialog noticeDialog = WarningDialog.newInstanceWithResTitle(R.string.warning, R.string.confirm_use_ex_product);
                noticeDialog.setCallback(new BaseDialogFragment.DialogCallback() {

                    // Each callback sets usePointEx to 1 or -1 before re-checking. That makes the
                    // recursive call find nothing left to ask, so the dialog is not shown again.
                    @Override
                    public void onCancelled() {
                        RamStatic.shared.sellingData.usePointEx = -1;
                        RamStatic.shared.recalculate();
                        confirmPointExProducts();
                    }

                    @Override
                    public void onResult(Intent data) {
                        RamStatic.shared.sellingData.usePointEx = 1;
                        RamStatic.shared.recalculate();
                        confirmPointExProducts();
                    }

                    @Override
                    public void onDismissed() {
                        RamStatic.shared.sellingData.usePointEx = -1;
                        RamStatic.shared.recalculate();
                        confirmPointExProducts();
                    }
                });
                noticeDialog.showFromActivity(this);
                return true;
            }
        }

        return false;
    }

    public void handleHangReceipts() {
        // With no hang receipts, this returns before the loading view is shown or the handling
        // flag is set.
        if (RamStatic.shared.hangReceipts == null || RamStatic.shared.hangReceipts.size() == 0) {
            return;
        }

        showLoadingRes(R.string.handle_hang_order);

        Logger.log("XXXXXX handleHangReceipts");


        RamStatic.shared.handlingHangReceipts = true;

        List<Product> hangProducts = new ArrayList<>();
        List<SdkRestaurantTable> sdkRestaurantTables = new ArrayList<>();
        BigDecimal tempQty = BigDecimal.ZERO;
        BigDecimal tempAmount = BigDecimal.ZERO;

        int cnt = 0;

        boolean muiltyMember = false;
        SdkCustomer hangSdkCustomer = null;
        String latestDateTime = null;

        // Promotions are reset once, before any receipt is applied in the loop below.
        RamStatic.shared.sellingData.expectPromotions = new ArrayList<>(8);

        for (HangReceipt hangReceipt : RamStatic.shared.hangReceipts) {
            List<Product> products = hangReceipt.getProducts();
            for (Product product : products) {
                // Total quantity is summed from the products. Count and amount come from each
                // receipt's own totals.
                tempQty = tempQty.add(product.getQty());
            }

            hangProducts.addAll(products);

            if (hangReceipt.getSdkRestaurantTables() != null) {
                sdkRestaurantTables.addAll(hangReceipt.getSdkRestaurantTables());
            }

            // Member merge rule: the first receipt with a customer sets the customer and its
            // datetime. If a later receipt has a different customer, both are cleared and no
            // customer is tracked for the rest of the loop. If it has the same customer, the later
            // datetime is kept. Receipts without a customer leave this state alone.
            if (!muiltyMember) {
                if (hangReceipt.getSdkCustomer() != null) {
                    if (hangSdkCustomer == null) {
                        hangSdkCustomer = hangReceipt.getSdkCustomer();
                        if (latestDateTime == null) {
                            latestDateTime = hangReceipt.getDatetime();
                        }
                    } else if (!hangSdkCustomer.equals(hangReceipt.getSdkCustomer())) {
                        muiltyMember = true;
                        hangSdkCustomer = null;
                        latestDateTime = null;
                    } else if (latestDateTime.compareTo(hangReceipt.getDatetime()) < 0) {
                        latestDateTime = hangReceipt.getDatetime();
                    }
                }
            }

            cnt += hangReceipt.getCnt();
            tempAmount = tempAmount.add(hangReceipt.getAmount());

            CheckoutHelper.applyHangReceipt(hangReceipt);

            SdkGuider sdkGuider = hangReceipt.getSdkGuider();
            if (sdkGuider != null) {
                // When several receipts carry a guider, the last one in the list wins.
                RamStatic.shared.sellingData.guider = sdkGuider;
            }
        }

        // Mark number rule: one receipt with one table takes that table's number. One receipt with
        // several tables, or several receipts, takes the combined-table label. One receipt without
        // tables keeps its own mark number.
        if (RamStatic.shared.hangReceipts.size() == 1) {
            if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
                if (sdkRestaurantTables.size() == 1) {
                    RamStatic.shared.sellingData.markNo = sdkRestaurantTables.get(0).getNumber();
                } else {
                    RamStatic.shared.sellingData.markNo = "并桌";
                }
            } else {
                RamStatic.shared.sellingData.markNo = RamStatic.shared.hangReceipts.get(0).getMarkNO();
            }
        } else if (RamStatic.shared.hangReceipts.size() > 1) {
            RamStatic.shared.sellingData.markNo = "并桌";
        }

        RamStatic.shared.sellingData.totalQty = tempQty;
        RamStatic.shared.sellingData.amount = tempAmount;

        // The cart and resultPlus are both replaced by the merged products. Anything already in
        // them is dropped.
        RamStatic.shared.sellingData.cartProducts.clear();
        RamStatic.shared.sellingData.cartProducts.addAll(hangProducts);
        RamStatic.shared.sellingData.resultPlus.clear();
        RamStatic.shared.sellingData.resultPlus.addAll(hangProducts);

        if (hangSdkCustomer != null) {
            RamStatic.shared.sellingData.loginMember = hangSdkCustomer;
        }

        RamStatic.shared.sellingData.cnt = cnt;
        RamStatic.shared.sellingData.sdkRestaurantTables = sdkRestaurantTables;

        // The customer is pushed to the display only when the latest of their hang receipts is at
        // most 3 hours old (3 * 3600 = 10800 seconds). Both sides are in epoch seconds, so the
        // millisecond clock is divided by 1000.
        if (hangSdkCustomer != null && latestDateTime != null) {
            long datetime = DateUtils.parseEpochSeconds(latestDateTime);
            if (System.currentTimeMillis() / 1000L - datetime <= 3 * 3600) {
                ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(1);
                CDCustomer cdCustomer = new CDCustomer();
                cdCustomer.setId(hangSdkCustomer.getUid());
                cdCustomer.setName(hangSdkCustomer.getName());
                cdCustomer.setMoney(hangSdkCustomer.getMoney());
                cdCustomer.setPoint(hangSdkCustomer.getPoint());
                cdCustomer.setNumber(hangSdkCustomer.getNumber());
                clientDisplayEvent.setCDCustomer(cdCustomer);
                BusProvider.getInstance().post(clientDisplayEvent);
                EventService.dispatch(clientDisplayEvent);
            }
        }

        // Recalculate runs only after every selling field has been set from the merged receipts.
        RamStatic.shared.recalculate();
    }

    class FlowInState extends ModeState {
        @Override
        public void enter() {
            // sellMode is set before super.enter(), so the base entry logic already sees the new
            // mode.
            RamStatic.shared.sellMode = 9;
            super.enter();
            titleTv.setText(R.string.flow_in_btn);
            discardListBtn.setText(getString(R.string.flow_in_list));

            updateDiscardSummary();
        }
    }

}
