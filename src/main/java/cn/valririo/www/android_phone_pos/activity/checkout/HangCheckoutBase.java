/*
 * Parks ("hangs") the current sale, or adds items to a parked one, as a base for checkout screens.
 * SettingsLoader.funMode picks the path: in mode 0 the work is done locally through
 * CheckoutHelper, while other modes send a request and show a tagged loading dialog. Results from
 * launched screens enter through onActivityResult, which copies remark, guider and mark number
 * into RamStatic.shared.sellingData before acting. Network outcomes arrive as HangEvent on the
 * Otto bus, and onHangEvent re-posts them as a LoadingEvent under the dialog's tag. onLoadingEvent
 * then reloads or retries as an add, and subclasses supply reloadCheckout.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.hang.SameMarkNoDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.manager.CheckoutHelper;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.manager.PriceChangeLogger;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.net.HangService;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkGuider;

import com.squareup.otto.Subscribe;

/**
 * Relies on tag, resumed, handlerTags, addHandlerTag, hideLoading and sendCode from BaseActivity;
 * the tag suffixes "clientHang" and "clientHangAdd" must stay identical across every method here
 * or the bus events will no longer match.
 */
public abstract class HangCheckoutBase extends BaseActivity {
    /**
     * 备注
     */
    protected String remark;

    /**
     * 挂单加载对话框
     */
    private LoadingDialog hangLoading;

    /**
     * Read only when request 16 comes back with a result code other than RESULT_OK or 1; if true,
     * the checkout is reloaded anyway.
     */
    protected boolean pendingRefresh = false;

    // 客户端挂单相关
    public void startClientHang() {
        // Registering the tag lets onLoadingEvent accept events for this dialog, because it
        // ignores tags missing from handlerTags.
        String clientHangTag = tag + "clientHang";
        // The field keeps only the latest dialog; each start call replaces it.
        hangLoading = LoadingDialog.newInstanceWithMsg(clientHangTag, ViewHelper.getString(R.string.client_hanging));
        hangLoading.showFromActivity(this);
        addHandlerTag(clientHangTag);
    }

    /**
     * Same pattern as startClientHang but for adding to an existing order; called after network
     * add requests and from the retry path in onLoadingEvent.
     */
    public void startClientHangAdd() {
        String hangAddTag = tag + "clientHangAdd";
        hangLoading = LoadingDialog.newInstanceWithMsg(hangAddTag, ViewHelper.getString(R.string.client_hang_adding));
        hangLoading.showFromActivity(this);
        addHandlerTag(hangAddTag);
    }

    /**
     * Called when the entered mark number matches a parked receipt; onActivityResult has already
     * made that match RamStatic.shared.hangReceipt.
     */
    protected void handleRepeatMarkNo(String markNo, String remarkInput) {
        // Function modes 0 and 1 offer to add to the existing order. Mode 3 only warns. Every other
        // mode shows nothing.
        if (SettingsLoader.funMode == 0 || SettingsLoader.funMode == 1) {
            SameMarkNoDialog smnd = SameMarkNoDialog.newInstance(getString(R.string.markno_repeat, markNo));
            smnd.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    // Stores the remark entered with the mark number so the added items carry it.
                    RamStatic.shared.sellingData.remark = remarkInput;
                    if (SettingsLoader.funMode == 0) {
                        // Host mode adds the cart into the matched receipt locally, always with
                        // printing enabled, then logs the operation and rebuilds the screen.
                        CheckoutHelper.addToHangLocal(RamStatic.shared.hangReceipt, RamStatic.shared.sellingData, true);
                        sendHangNotice();
                        reloadCheckout();
                    } else {
                        // Client mode hands the add to CheckoutHelper; no loading dialog is
                        // started on this path.
                        CheckoutHelper.clientAddToRepeatHang();
                    }
                }

                @Override
                public void onCancelled() {
                    // Cancelling keeps the remark in the field and reopens mark-number entry so
                    // another number can be chosen.
                    HangCheckoutBase.this.remark = remarkInput;
                    ActivityLauncher.openTableOrMarkNo(HangCheckoutBase.this, remarkInput);
                }

                @Override
                public void onDismissed() {

                }
            });
            smnd.showFromActivity(this);
        } else if (SettingsLoader.funMode == 3) {
            WarningDialog wd = WarningDialog.newInstanceWithMessageRes(R.string.markno_repeat_warning);
            wd.setSingleButton(true);
            wd.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    // Confirming the warning continues to routeCheckout, whose branches cover only
                    // modes 0 and 1.
                    routeCheckout();
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onDismissed() {

                }
            });
            wd.showFromActivity(HangCheckoutBase.this);
        }
    }

    /**
     * 发起挂单记录
     */
    protected void sendHangNotice() {
        // Logs operation code 3 against the current parked receipt, with every other argument
        // null.
        PriceChangeLogger.logHangOperation(3, RamStatic.shared.hangReceipt, null, null, null, null, null);
    }

    @Subscribe
    public void onHangEvent(final HangEvent hangEvent) {
        // Events arriving while the screen is not resumed are dropped and never replayed here.
        if (!resumed) {
            return;
        }

        // Otto delivers on the posting thread, so the work is moved to the UI thread before
        // dialogs are touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the inherited loading indicator before the tagged dialog is updated
                // through the bus.
                hideLoading();

                int type = hangEvent.getType();

                // A result of 112233 is handled as success; any other value takes the failure
                // branch, and event types 3, 4 and 5 do nothing in either branch.
                if (hangEvent.getResult() == 112233) {
                    // Type 0 answers a new hang and uses the clientHang tag; type 2 answers an add
                    // and uses clientHangAdd.
                    if (type == 0) {
                        String hangTag = tag + "clientHang";
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(hangTag);
                        // Status 1 marks success here; the failure branch posts status 2.
                        event.setStatus(1);
                        event.setMsg(ViewHelper.getString(R.string.client_hanged));
                        BusProvider.getInstance().post(event);
                        // The tag is registered again so the dialog's later callback passes the
                        // handlerTags check in onLoadingEvent.
                        addHandlerTag(hangTag);
                    } else if (type == 2) {
                        String hangAddTag = tag + "clientHangAdd";
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(hangAddTag);
                        event.setStatus(1);
                        event.setMsg(ViewHelper.getString(R.string.client_add_to_success));
                        BusProvider.getInstance().post(event);
                        addHandlerTag(hangAddTag);
                    } else if (type == 3) {

                    } else if (type == 4) {

                    } else if (type == 5) {

                    }
                } else {
                    if (type == 0) {
                        String msg = hangEvent.getMsg();
                        Logger.debug("XXXXX errorMsg = " + msg + ", ? = " + msg.equals(HangService.errorMsg));
                        String hangTag = tag + "clientHang";
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(hangTag);
                        // Status 2 marks failure for the clientHang dialog.
                        event.setStatus(2);
                        // A "repeat" message is replaced by a text naming RamStatic.shared.sellingData.modeFlag
                        // and flagged as type 1. Any other failure text is shown as received.
                        if (msg.equals("repeat")) {
                            event.setMsg(getString(R.string.markno_repeat_loading, RamStatic.shared.sellingData.modeFlag));
                            event.setType(1);
                        } else {
                            event.setMsg(msg);
                        }

                        BusProvider.getInstance().post(event);
                        addHandlerTag(hangTag);
                    } else if (type == 2) {
                        // Add failures pass the received text through unchanged, with no special
                        // handling for "repeat".
                        String msg = hangEvent.getMsg();
                        String hangAddTag = tag + "clientHangAdd";
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(hangAddTag);
                        event.setStatus(2);
                        event.setMsg(msg);
                        BusProvider.getInstance().post(event);
                        addHandlerTag(hangAddTag);
                    } else if (type == 3) {

                    } else if (type == 4) {

                    } else if (type == 5) {

                    }
                }
            }
        });
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        Logger.debug(event);
        // This local variable shadows the field, so the field is reached as this.tag in the
        // comparisons below.
        String tag = event.getTag();
        // Events whose tag was never registered by this activity are ignored.
        if (handlerTags.contains(tag)) {
            int callbackCode = event.getCallBackCode();
            if (tag.equals(this.tag + "clientHang")) {
                Logger.debug("TAG_HANG");
                // Callback code 1 reloads the checkout. Any other code retries as an add to the
                // repeated order, but only when the action code is 2, by showing the add dialog
                // and calling clientAddToRepeatHang.
                switch (callbackCode) {
                    case 1:
                        reloadCheckout();
                        break;
                    default:
                        if (event.getActionCode() == 2) {
                            startClientHangAdd();
                            CheckoutHelper.clientAddToRepeatHang();
                        }
                }
            }

            if (tag.equals(this.tag + "clientHangAdd")) {
                Logger.debug("TAG_HANG_ADD");
                // For the add dialog only callback code 1 does anything; other codes leave the
                // screen as it is.
                switch (event.getCallBackCode()) {
                    case 1:
                        reloadCheckout();
                        break;
                }
            }
        }
    }

    /**
     * 结算，按打印模式和单据类型跳转对应界面
     */
    public void routeCheckout() {
        // Mode 0: type 6 opens table commit when restaurant areas exist and a target receipt is
        // set, otherwise mark-number commit. Other types go to authorized checkout. Mode 1
        // branches on isCheckoutEnabled. Other modes do nothing.
        if (SettingsLoader.funMode == 0) {
            if (RamStatic.shared.sellMode == 6) {
                if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                    if (RamStatic.shared.hangReceipt != null) {
                        // The last argument is true when the parked receipt's flag equals 5.
                        ActivityLauncher.openTableCommit(this, RamStatic.shared.hangReceipt.getSdkRestaurantTables(), RamStatic.shared.hangReceipt.getFlag() == 5);
                    }
                } else {
                    ActivityLauncher.openMarkNoCommit(this, RamStatic.shared.hangReceipt.getMarkNO(), remark);
                }
            } else {
                ActivityLauncher.openCheckoutAuthorized(this);
            }
        } else if (SettingsLoader.funMode == 1) {
            if (SettingsLoader.isCheckoutEnabled) {
                if (RamStatic.shared.sellMode == 1) {
                    // With checkout enabled, sell mode 1 goes to payment; with it disabled, the
                    // same mode opens table or mark-number entry below.
                    ActivityLauncher.openCheckoutAuthorized(this);
                } else if (RamStatic.shared.sellMode == 6) {
                    if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                        ActivityLauncher.openTableCommit(this, RamStatic.shared.hangReceipt.getSdkRestaurantTables(), RamStatic.shared.hangReceipt.getFlag() == 5);
                    } else {
                        ActivityLauncher.openMarkNoCommit(this, RamStatic.shared.hangReceipt.getMarkNO(), remark);
                    }
                }
            } else {
                if (RamStatic.shared.sellMode == 1) {
                    // Checkout is disabled in this mode, so sell mode 1 leads to parking the sale
                    // under a table or mark number.
                    ActivityLauncher.openTableOrMarkNo(this, remark);
                } else if (RamStatic.shared.sellMode == 6) {
                    if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                        ActivityLauncher.openTableCommit(this, RamStatic.shared.hangReceipt.getSdkRestaurantTables(), RamStatic.shared.hangReceipt.getFlag() == 5);
                    } else {
                        ActivityLauncher.openMarkNoCommit(this, RamStatic.shared.hangReceipt.getMarkNO(), remark);
                    }
                }
            }
        }
    }

    protected void checkoutWithCart() {
        // Routing happens only when the cart list holds items; otherwise the car_empty message is
        // sent and nothing opens.
        if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
            routeCheckout();
        } else {
            sendCode(R.string.car_empty);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 16, 47, 48 and 49 must match the codes used when those screens were
        // started; other codes only reach the superclass.
        if (requestCode == 16) {
            // 从结算界面返回
            if (resultCode == Activity.RESULT_OK) {
                reloadCheckout();
            } else if (resultCode == 1) {
                // Result code 1 reopens checkout with the returned intent.
                ActivityLauncher.openCheckoutWithIntent(this, data);
            } else if (pendingRefresh) {
                reloadCheckout();
            }
        } else if (requestCode == 47) {
            if (resultCode == Activity.RESULT_OK) {
                // 重新加载
                reloadCheckout();
            }
        } else if (requestCode == 48) {
            if (resultCode == Activity.RESULT_OK) {
                // Request 48 adds to the current parked receipt; the remark and guider are stored
                // first because the CheckoutHelper calls read them from sellingData.
                RamStatic.shared.sellingData.remark = data.getStringExtra("remark");
                RamStatic.shared.sellingData.guider = (SdkGuider) data.getSerializableExtra("sdkGuider");
                // Printing defaults to true when the extra is absent.
                boolean print = data.getBooleanExtra("print", true);
                if (SettingsLoader.funMode == 1) {
                    // 客显端的挂单加菜
                    if (!NetworkUtil.isNetworkAvailable()) {
                        // Returns before any request is sent, although remark and guider are
                        // already stored.
                        NetWarningDialog.newInstance().showFromActivity(this);
                        return;
                    }

                    CheckoutHelper.addToHangNet(RamStatic.shared.hangReceipt, RamStatic.shared.sellingData);
                    // The request is sent first, then the add dialog is shown under the
                    // clientHangAdd tag that onHangEvent uses for type 2 events.
                    startClientHangAdd();
                } else {
                    // A local add with no items is refused with a message and no reload.
                    if (RamStatic.shared.sellingData.resultPlus.size() == 0) {
                        sendCode(R.string.no_hang_add_product);
                    } else {
                        CheckoutHelper.addToHangLocal(RamStatic.shared.hangReceipt, RamStatic.shared.sellingData, print);
                        sendCode(R.string.host_add_to_success);
                        sendHangNotice();
                        reloadCheckout();
                    }
                }
            }
        } else if (requestCode == 49) {
            // 单号挂单/加菜
            if (resultCode == Activity.RESULT_OK) {
                String markNo = data.getStringExtra("markNo");
                // The mark number becomes modeFlag, which the "repeat" failure text in onHangEvent
                // shows.
                RamStatic.shared.sellingData.modeFlag = markNo;
                RamStatic.shared.sellingData.remark = data.getStringExtra("remark");
                RamStatic.shared.sellingData.guider = (SdkGuider) data.getSerializableExtra("sdkGuider");
                boolean print = data.getBooleanExtra("print", true);
                // Sell mode 6 adds to an order by mark number; other sell modes create a new
                // parked order under that number.
                if (RamStatic.shared.sellMode == 6) {
                    if (SettingsLoader.funMode == 1) {
                        // 客显端的挂单加菜
                        if (!NetworkUtil.isNetworkAvailable()) {
                            NetWarningDialog.newInstance().showFromActivity(this);
                            return;
                        }

                        CheckoutHelper.clientHangAddByMarkNo(RamStatic.shared.sellingData, markNo);
                        startClientHangAdd();
                    } else {
                        if (RamStatic.shared.sellingData.resultPlus.size() == 0) {
                            sendCode(R.string.no_hang_add_product);
                        } else {
                            CheckoutHelper.addToHangLocal(RamStatic.shared.hangReceipt, RamStatic.shared.sellingData, print);
                            sendCode(R.string.host_add_to_success);
                            sendHangNotice();
                            reloadCheckout();
                        }
                    }
                } else {
                    if (SettingsLoader.funMode != 0) {
                        // Non-host modes show the hang dialog and send the request; the reply
                        // arrives as a type 0 HangEvent.
                        startClientHang();
                        CheckoutHelper.hangByMarkNo(markNo, RamStatic.shared.sellingData, 0);
                    } else {
                        // 查询挂单中是否已经有相同markNO
                        boolean isRepeat = false;
                        // Comparison ignores case, so "a12" matches a parked "A12"; the first
                        // match becomes the current receipt and the loop stops.
                        for (HangReceipt hangReceipt : RamStatic.hangReceipts) {
                            if (hangReceipt.getMarkNO().equalsIgnoreCase(markNo)) {
                                RamStatic.shared.hangReceipt = hangReceipt;
                                isRepeat = true;
                                break;
                            }
                        }

                        if (isRepeat) {
                            // 处理重复单号问题
                            handleRepeatMarkNo(markNo, RamStatic.shared.sellingData.remark);
                        } else {
                            // No match, so the sale is parked locally under the new number and the
                            // screen rebuilt.
                            CheckoutHelper.hangByMarkNo(markNo, RamStatic.shared.sellingData, 0);
                            sendCode(R.string.hang_myself_success);
                            reloadCheckout();
                        }
                    }
                }
            }
        }
    }

    /**
     * Called after every local hang or add and after each success callback, so implementations
     * should rebuild the screen from RamStatic.shared.
     */
    public abstract void reloadCheckout();

}
