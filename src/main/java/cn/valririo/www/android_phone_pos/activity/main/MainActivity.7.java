package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.checkout.HangCheckoutBase;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.listener.ProductActionListener;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.OrderQueryHelper;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.activity.weborder2.WebOrderCounter;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.handler.WeighingResetHandler;
import cn.valririo.www.customer.OrderHelper;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.log.Logger;
import cn.valririo.www.manager.CheckoutHelper;
import cn.valririo.www.manager.HangLog;
import cn.valririo.www.manager.SettingsStore;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.MessageUpdateEvent;
import cn.valririo.www.otto.OrderRingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

public class MainActivity extends HangCheckoutBase {

    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.scanner_iv)
    ImageView scannerIv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.hys_title_bar_rv)
    RecyclerView hysTitleBarRv;
    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;
    @Bind(R.id.discard_list_btn)
    TextView discardListBtn;
    @Bind(R.id.discard_type_quantity_tv)
    TextView discardTypeQuantityTv;
    @Bind(R.id.discard_quantity_tv)
    TextView discardQuantityTv;
    @Bind(R.id.discard_amount_tv)
    TextView discardAmountTv;

    private ProductActionListener currentState;

    private BaseModeState checkoutMode;

    private Cursor productCursor;

    private ItemActionListener checkClickListener;
    private CheckProductCursorAdapter checkProductAdapter;
    private CategoryAdapter categoryAdapter;

    private void openProductCheck(Product product, List<SdkProductCK> productCKs) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        if (ListUtil.isNotEmpty(productCKs)) {
            // The check screen gets the first record's updated stock as its quantity, or null when
            // there are no records.
            product.setQty(productCKs.get(0).getUpdateStock());
        } else {
            product.setQty(null);
        }
        intent.putExtra("product", product);
        ActivityLauncher.startForResult22(this, intent);
    }

    private void setupHysTitleBar() {
        LinearLayoutManager titleLayoutManager = new LinearLayoutManager(MainActivity.this);
        titleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hysTitleBarRv.setLayoutManager(titleLayoutManager);
        CategoryTitleAdapter titleAdapter = new CategoryTitleAdapter(MainActivity.this, ctgLs);
        hysTitleBarRv.setAdapter(titleAdapter);
    }


    @Subscribe
    public void onWebOrderEvent(WebOrderEvent event) {
        // Type 3 events produce no sound and no notice refresh.
        if (event.getType() != 3) {
            playSyncSound(newOrderSoundId);

            Activity activity = BaseActivity.activityStack.get(0);
            Logger.log("chl", "MainActivity onWebOrderEvent >>> " + activity);
            // The notice is not refreshed while the activity at index 0 of the stack is
            // TakeOutActivity.
            if (activity.getClass() != TakeOutActivity.class) {
                refreshWebOrderNotice();
            }
        }
    }

    @Subscribe
    public void onTakeOutOrderEvent(TakeOutOrderEvent event) {
        Activity activity = BaseActivity.activityStack.get(0);
        Logger.log("chl", "MainActivity onTakeOutOrderEvent >>> " + activity);
        List<ProductOrderAndItems> productOrderAndItemses = event.getProductOrderAndItemsList();
        if (activity.getClass() != TakeOutActivity.class) {
            List<ProductOrderAndItems> cancelProductOrderAndItemses = new ArrayList<>();
            Logger.log("chl", "TakeOut productOrderAndItemses size == " + productOrderAndItemses.size());
            // autoProcessOrders returns the pending orders and fills cancelProductOrderAndItemses
            // as a second output.
            List<ProductOrderAndItems> pendingOrders = OrderHelper.autoProcessOrders(productOrderAndItemses, cancelProductOrderAndItemses);

            if (ListUtil.isNotEmpty(pendingOrders)) {
                OrderQueryHelper.processPendingOrders(pendingOrders);
                playSyncSound(newOrderSoundId);
                refreshWebOrderNotice();
            } else if (cancelProductOrderAndItemses.size() > 0) {
                takeoutNtfMsgTv.setText(getString(R.string.deal_with_web_order_canceled));
                takeoutNtfLl.setVisibility(RamStatic.isHideTakeoutNtf() ? View.GONE : View.VISIBLE);
                ntfLl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新全局的待处理外卖单数量的通知
     */
    private void refreshWebOrderNotice() {
        // Counts orders whose state is neither "4" nor "3". The query runs on the calling thread,
        // and only the view updates are posted to the UI thread.
        final int webOrderCnt = OrderDataManager.getInstance().count("state!=? and state!=?", new String[]{"4", "3"});
        Logger.log("chl", "webOrderCnt >>> " + webOrderCnt);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webOrderCnt > 0) {
                    if (SettingsStore.isTakeoutNotifyEnabled()) {
                        takeoutNtfMsgTv.setText(getString(R.string.takeout_notify, webOrderCnt));
                        takeoutNtfLl.setVisibility(RamStatic.isHideTakeoutNtf() ? View.GONE : View.VISIBLE);
                        ntfLl.setVisibility(View.GONE);
                    } else {
                        takeoutNtfLl.setVisibility(View.GONE);
                    }
                    // MessageUpdateEvent is posted only when pending orders exist, whether or not
                    // the notice bar is shown.
                    BusProvider.getInstance().post(new MessageUpdateEvent());
                } else {
                    takeoutNtfLl.setVisibility(View.GONE);
                }
            }
        });
    }


    @Subscribe
    public void onOrderRingEvent(OrderRingEvent event) {
        playSyncSound(newOrderSoundId);
    }


    private int notifyIntervalMs = 3 * 60 * 1000;

    private int lastSyncInterval = -1;

    public void updateSyncInterval() {
        int val = SettingsStore.getSyncIntervalIndex();
        // Unchanged index means the running timer is kept. lastSyncInterval starts at -1 so the
        // first call always configures it.
        if (val == lastSyncInterval) {
            return;
        }
        lastSyncInterval = val;

        // Index to period: 1 to 1 min, 2 to 2 min, 3 to 3 min, 4 to 5 min, 5 to 10 min. Index 0
        // gives -1 and no timer is scheduled. Any other index keeps the previous period.
        switch (val) {
            case 0:
                notifyIntervalMs = -1;
                break;
            case 1:
                notifyIntervalMs = 1 * 60 * 1000;
                break;
            case 2:
                notifyIntervalMs = 2 * 60 * 1000;
                break;
            case 3:
                notifyIntervalMs = 3 * 60 * 1000;
                break;
            case 4:
                notifyIntervalMs = 5 * 60 * 1000;
                break;
            case 5:
                notifyIntervalMs = 10 * 60 * 1000;
                break;
            default:
                break;
        }

        if (notifyIntervalMs != -1) {
            // A cancelled Timer cannot be rescheduled, so the old one is stopped and a new daemon
            // timer is built. Otherwise two timers would ring.
            stopCheckSyncTask();
            syncTimer = new Timer("check-sync", true);
            syncTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The check runs only in printer mode 0, or in mode 4 without label specs;
                    // playSyncSound uses the same condition.
                    if (SettingsLoader.printerMode == 0
                            || (SettingsLoader.printerMode == 4
                            && !SettingsLoader.isShowLabelSpec)) {
                        runSyncCheck();
                    }
                }
            };
            // First check after 1 s, then once every notifyIntervalMs.
            syncTimer.schedule(syncTimerTask, 1000, notifyIntervalMs);
        }

    }

    private void runSyncCheck() {
        WebOrderCounter.refreshWebOrderCount();

        int webCount = RamStatic.messageCounter.getMsgWebOrderCount();
        Logger.log("chl", "timerTask run + web count " + webCount);
        int flowCount = RamStatic.messageCounter.getMsgFlowSyncCount();
        Logger.log("chl", "timerTask run + flow  count " + flowCount);
        int orderCount = RamStatic.messageCounter.getmMsgSelfServiceOrderCount();

        // soundLoadedCount reaches 2 only after both samples have reported load completion. Until
        // then, and after stopCheckSyncSound resets it to 0, no sound is played.
        if (flowCount > 0 && soundPool != null && soundLoadedCount == 2) {
            soundPool.play(dingdongSoundId, 1, 1, 0, 0, 1);
            Logger.debug("checkSyncTask play");
            lastSyncPlayTime = System.currentTimeMillis();
        }

        if (webCount > 0 || orderCount > 0) {
            // Only the new-order sound is suppressed here; the dingdong above has already played.
            if (!KeyboardUtil.canPlaySound()) {
                return;
            }

            if (flowCount > 0) {
                // Runs on the timer thread, so this blocks only that thread. It keeps the
                // new-order sound from starting while the dingdong just played is still sounding.
                SystemClock.sleep(3 * 1000);
            }

            if (soundPool != null && soundLoadedCount == 2) {
                soundPool.play(newOrderSoundId, 1, 1, 0, 0, 1);
                lastOrderPlayTime = System.currentTimeMillis();
            }
        }
    }

    private SoundPool soundPool;
    private int dingdongSoundId;
    private int newOrderSoundId;
    private int soundLoadedCount;

    private Timer syncTimer;
    private TimerTask syncTimerTask;

    public void prepareCheckSyncSound() {
        Logger.debug("prepareCheckSyncSound");
        soundPool = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0);
        dingdongSoundId = soundPool.load(this, R.raw.dingdong, 0);
        newOrderSoundId = soundPool.load(this, R.raw.new_order, 0);
        Logger.debug("prepareCheckSyncSound soundIdDingdong = " + dingdongSoundId);
        Logger.debug("prepareCheckSyncSound soundIdNewOrder = " + newOrderSoundId);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Logger.log("soundPool onLoadComplete sampleId = ", sampleId, ", status = ", status);
                // Counts every completion callback whatever its status. Two calls mean both
                // samples have finished loading.
                soundLoadedCount++;
            }
        });
    }

    private void stopCheckSyncSound() {
        Logger.debug("stopCheckSyncSound");
        if (soundPool != null) {
            soundPool.stop(dingdongSoundId);
            soundPool.stop(newOrderSoundId);
            soundPool.release();
            soundPool = null;
        }
        // Reset even when soundPool was already null, so a later prepare starts counting from
        // zero.
        soundLoadedCount = 0;
    }

    public void stopCheckSyncTask() {
        Logger.debug("stopCheckSyncTask");
        if (syncTimerTask != null) {
            syncTimerTask.cancel();
        }
        if (syncTimer != null) {
            syncTimer.cancel();
        }
    }


    private long lastSyncPlayTime = 0;
    private long lastOrderPlayTime = 0;

    public void playSyncSound(int soundId) {
        if (SettingsLoader.printerMode == 0
                || (SettingsLoader.printerMode == 4 && !SettingsLoader.isShowLabelSpec)) {
            long timeMillis = System.currentTimeMillis();
            Logger.debug("playSyncTaskCurrent notifyIntervalTime = " + notifyIntervalMs);
            Logger.debug("playSyncTaskCurrent timeMillis = " + timeMillis);

            if (soundId == dingdongSoundId) {
                Logger.debug("playSyncTaskCurrent lastPlayTime = " + lastSyncPlayTime);

                // && binds tighter than ||, so the first play (lastSyncPlayTime == 0) always
                // sounds. After that it sounds only more than 3 s after the last play and more
                // than 3 s before lastSyncPlayTime + notifyIntervalMs. With a 60000 ms interval
                // and the last play at 0: now = 10000 plays (50000 left), now = 58000 is skipped
                // (2000 left), and now = 70000 is skipped (-10000). With notifyIntervalMs == -1
                // the second test is always negative, so only the first play sounds.
                if (lastSyncPlayTime == 0 ||
                        (timeMillis - lastSyncPlayTime) > 3000 && (lastSyncPlayTime + notifyIntervalMs) - timeMillis > 3000) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    lastSyncPlayTime = timeMillis;
                }
            } else if (soundId == newOrderSoundId) {

                if (!KeyboardUtil.canPlaySound()) {
                    return;
                }

                Logger.debug("playSyncTaskCurrent lastOrderPlayTime = " + lastOrderPlayTime);

                // Same window as the sync sound, measured from lastOrderPlayTime, which
                // runSyncCheck also updates. So a timer play and an event-driven play never fall
                // within 3 s of each other.
                if (lastOrderPlayTime == 0 ||
                        (timeMillis - lastOrderPlayTime) > 3000 && (lastOrderPlayTime + notifyIntervalMs) - timeMillis > 3000) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    lastOrderPlayTime = timeMillis;
                }
            }
        }
    }

    public void playDingdongSound() {
        playSyncSound(dingdongSoundId);
    }

    private void refreshProductList() {
        if (RamStatic.categoryStack.size() > 0) {
            // When the top category has uid -998, position 1 is clicked instead of 0, and only if
            // the list has a second entry. With an empty category stack the product list shows the
            // check cursor directly.
            if (RamStatic.categoryStack.get(0).getSdkCategory().getUid() == -998L) {
                if (categoryAdapter.getCount() > 1) {
                    ctgLs.performItemClick(null, 1, 0);
                }
            } else {
                ctgLs.performItemClick(null, 0, 0);
            }
        } else {
            checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
            checkProductAdapter.setProductClickListener(checkClickListener);
            productLs.setAdapter(checkProductAdapter);
        }
    }

    /**
     * 汇总已选商品的款数、件数和金额并显示
     */
    private void updateDiscardSummary() {
        if (RamStatic.shared.flowProducts.size() > 0) {
            BigDecimal quantity = BigDecimal.ZERO;
            BigDecimal amount = BigDecimal.ZERO;

            int flowProductSize = RamStatic.shared.flowProducts.size();
            // Quantity sums getQty over all entries, and the kind count is the number of entries.
            // Example: qty 2 and 3 at buy price 1.50 give 2 kinds, 5 pieces and 7.50.
            for (Product p : RamStatic.shared.flowProducts) {
                quantity = quantity.add(p.getQty());

                SdkProduct sp = p.getSdkProduct();
                if (RamStatic.shared.mode == 4) {
                    amount = amount.add(sp.getBuyPrice().multiply(p.getQty()));
                } else if (RamStatic.shared.mode == 9) {
                    // In mode 9 without this authority, the amount uses sell price times base-unit
                    // quantity instead of buy price times quantity.
                    if (RamStatic.hasAuth(1376879633495704861L)) {
                        amount = amount.add(sp.getBuyPrice().multiply(p.getQty()));
                    } else {
                        amount = amount.add(sp.getSellPrice().multiply(p.getBaseUnitQty()));
                    }
                } else {
                    amount = amount.add(sp.getBuyPrice().multiply(p.getQty()));
                }
            }

            setDiscardLabels(flowProductSize, quantity, amount);
        } else {
            setDiscardLabels(0, BigDecimal.ZERO, BigDecimal.ZERO);
        }
    }

    private void setDiscardLabels(int totalMember, BigDecimal quantity, BigDecimal amount) {
        if (totalMember > 0) {
            discardListBtn.setEnabled(true);
        } else {
            discardListBtn.setEnabled(false);
        }

        String amountUpdateHtml = "";
        // In mode 7 the amount is masked as "***" for a cashier without the authority. In modes
        // other than 7, 4 and 9 the amount label is left empty.
        if (RamStatic.shared.mode == 7) {
            if (RamStatic.cashierData.getLoginCashier().hasAuth(1376879633495704861L)) {
                amountUpdateHtml = getString(R.string.discard_text, NumberUtils.formatMoney(amount), getString(R.string.discard_amount));
            } else {
                amountUpdateHtml = "***";
            }
        } else if (RamStatic.shared.mode == 4) {
            amountUpdateHtml = getString(R.string.discard_text, NumberUtils.formatMoney(amount), getString(R.string.flow_out_amount));
        } else if (RamStatic.shared.mode == 9) {
            if (RamStatic.hasAuth(1376879633495704861L)) {
                amountUpdateHtml = getString(R.string.discard_text, NumberUtils.formatMoney(amount), getString(R.string.flow_in_amount));
            } else {
                amountUpdateHtml = getString(R.string.discard_text, NumberUtils.formatMoney(amount), getString(R.string.flow_sell_amount));
            }
        }

        String typeQuantityUpdateHtml = getString(R.string.discard_text, "" + totalMember, getString(R.string.cnt_kuan));
        String quantityUpdateHtml = getString(R.string.discard_text, NumberUtils.formatMoney(quantity), getString(R.string.cnt_jian));

        discardTypeQuantityTv.setText(Html.fromHtml(typeQuantityUpdateHtml));
        discardQuantityTv.setText(Html.fromHtml(quantityUpdateHtml));
        discardAmountTv.setText(Html.fromHtml(amountUpdateHtml));
    }

    class FlowInState extends ModeState {
        @Override
        public void enter() {
            // Mode 9 is set before super.enter(), so anything super.enter() reads already sees
            // flow-in mode.
            RamStatic.shared.mode = 9;
            super.enter();

            titleTv.setText(R.string.flow_in_btn);

            //修改discard_list_btn　文字
            discardListBtn.setText(getString(R.string.flow_in_list));
            updateDiscardSummary();
        }
    }


    class HangAddState extends BaseModeState {

        @Override
        public void enter() {
            // super.enter() runs first so that the icon, title and hidden buttons set below
            // override what it set.
            super.enter();

            leftIv.setImageResource(R.drawable.white_back);
            RamStatic.shared.mode = 6;
            titleTv.setText(R.string.hang_add);

            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hangTv.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }

    }

    private void resetToCategoryMode() {
        RamStatic.shared.mode = 1;
        // Flow products and flow state are cleared before a fresh category adapter is built, so
        // the list shows no stale selection.
        RamStatic.shared.flowProducts.clear();
        discardBottomLl.setVisibility(View.GONE);
        RamStatic.shared.resetFlow();
        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);
        productLs.setOnItemLongClickListener(null);

        currentState = checkoutMode;
        currentState.enter();
    }

    private void editFlowProduct(Product item) {
        Intent intent2 = new Intent(this, PopProductCheckActivity.class);
        String tagFrom = "FlowOut";
        Product p = item;
        // The entry already in flowProducts for the same SdkProduct is sent, so the edit starts
        // from the selected quantity. item is used only when there is no match.
        for (Product product : RamStatic.shared.flowProducts) {
            if (product.getSdkProduct().equals(item.getSdkProduct())) {
                p = product;
                break;
            }
        }

        intent2.putExtra("tag_from", tagFrom);
        intent2.putExtra("product", p);
        ActivityLauncher.startForResult22(this, intent2);
    }

    private void confirmExitFlow() {
        String text = "";
        if (RamStatic.shared.mode == 4) {
            // The wording depends on whether products are already selected. For modes other than 4
            // and 9 the message is empty.
            text = RamStatic.shared.flowProducts.size() > 0 ? getString(R.string.flow_out_exit2) : getString(R.string.flow_out_exit);
        } else if (RamStatic.shared.mode == 9) {
            text = RamStatic.shared.flowProducts.size() > 0 ? getString(R.string.flow_in_exit2) : getString(R.string.flow_in_exit);
        }

        WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(text);
        warningDialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(Intent intent) {
                // Flow mode is left only on confirmation; cancel and dismiss keep the current
                // selection.
                exitFlowMode();
            }

            @Override
            public void onDismissed() {
            }
        });
        warningDialog.show(MainActivity.this);
    }

    private void exitFlowMode() {
        scannerIv.setVisibility(View.GONE);
        discardBottomLl.setVisibility(View.GONE);
        RamStatic.shared.mode = 1;
        RamStatic.shared.flowProducts.clear();
        RamStatic.shared.resetFlow();
        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);
        if (RamStatic.shared.mode == 4) {
            RamStatic.pendingFlowOut = null;
        }

        currentState = checkoutMode;
        currentState.enter();
    }


    private class ProductAddListener extends WeighingResetHandler {
        @Override
        public void apply(Product product) {
            super.apply(product);

            // pendingScanAdd is a one-shot flag: only the next applied product produces the "+1"
            // message.
            if (pendingScanAdd) {
                sendMessage(product.getSdkProduct().getName() + " +1");
                pendingScanAdd = false;
            }
        }
    }


    @Subscribe
    public void onToastEvent(final ToastEvent toastEvent) {
        // Only type 1 toasts are shown, and on the UI thread because the event may be posted from
        // another thread.
        if (toastEvent.getType() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessage(getString(R.string.img_can_not_print, toastEvent.getData2(), toastEvent.getData1()));
                }
            });
        }
    }

    public boolean checkCustomerRequired() {
        boolean ret = RamStatic.shared.requiresPassCustomer();
        // Returns true only when a customer is required and no member is logged in, after showing
        // the prompt. With a member set it returns false.
        if (ret) {
            if (RamStatic.shared.ticket.loginMember == null) {
                rightIv.setSelected(false);
                WarningDialog warningDialog = WarningDialog.newInstanceWithResTitle(R.string.passproduct_customer_set_title, R.string.passproduct_customer_set_desc);
                warningDialog.setOkText(getString(R.string.set_now));
                warningDialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancelled() {
                        // Checkout is reset on cancel or dismiss only while the customer check is
                        // still pending.
                        if (RamStatic.shared.customerCheckPending) {
                            resetCheckoutState();
                        }
                    }

                    @Override
                    public void onResult(Intent intent) {
                        onTitleRightClick(rightIv);
                    }

                    @Override
                    public void onDismissed() {
                        if (RamStatic.shared.customerCheckPending) {
                            resetCheckoutState();
                        }
                    }
                });

                warningDialog.show(this);
            } else {
                ret = false;
            }
        }

        return ret;
    }

    private void confirmHangTable() {
        // Only the first table of the ticket is used for the name and the state check.
        final SdkRestaurantTable table = RamStatic.shared.ticket.sdkRestaurantTables.get(0);
        String name = table.getRestaurantAreaName().concat(".").concat(table.getName());

        WarningDialog warningDialog = WarningDialog.newInstance(getString(R.string.self_order_hang_confirm), getString(R.string.self_order_hang_table, name));
        warningDialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(Intent intent) {
                int tableState = table.getShowState();
                int people = RamStatic.shared.ticket.selfServiceOrder.getPeopleNum();

                // State 0 hangs a new order; 3 refuses; 1 and 2 merge into the first stored hang
                // receipt. Any other state does nothing.
                if (tableState == 0) {
                    //挂单
                    CheckoutHelper.hangNewOrder("0",
                            RamStatic.shared.ticket,
                            people,
                            RamStatic.shared.ticket.sdkRestaurantTables);
                    OrderHelper.deleteSelfServiceOrder(RamStatic.shared.ticket.selfServiceOrder);
                    HangLog.markHangStatus(RamStatic.shared.ticket.selfServiceOrder.getOrderNo(), 2);

                    resetCheckoutState();

                    sendCode(R.string.hang_myself_success);
                } else if (tableState == 3) {
                    //该桌已并单,无法拆分
                    sendCode(R.string.combined_can_not_split);
                } else if (tableState == 1 || tableState == 2) {
                    //恢复到账单中
                    List<HangReceipt> hangReceipts = HangLog.queryHangReceipts(table);
                    // With no stored receipt nothing is merged and the self-service order is kept.
                    // Checkout is still reset and success is still reported.
                    if (ListUtil.isNotEmpty(hangReceipts)) {
                        CheckoutHelper.restoreHangOrder(hangReceipts.get(0), RamStatic.shared.ticket, true);
                        OrderHelper.deleteSelfServiceOrder(RamStatic.shared.ticket.selfServiceOrder);
                        HangLog.markHangStatus(RamStatic.shared.ticket.selfServiceOrder.getOrderNo(), 2);
                    }

                    resetCheckoutState();

                    sendCode(R.string.hang_myself_success);
                    RefreshEvent refreshEvent = new RefreshEvent();
                    // The refresh event of type 33 is posted only after restoring into an existing
                    // bill, not after a new hang.
                    refreshEvent.setType(33);
                    BusProvider.getInstance().post(refreshEvent);
                }
            }

            @Override
            public void onDismissed() {
            }
        });
        warningDialog.show(this);
    }
}
