package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.TicketSession;
import cn.valririo.www.database.HangOrderItemDao;
import cn.valririo.www.database.HangReceiptStore;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.manager.CheckoutHelper;
import cn.valririo.www.manager.HangLog;
import cn.valririo.www.manager.PriceChangeLogger;
import cn.valririo.www.mo.HangItemChange;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangServing;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SelfHangOrderTemp;
import cn.valririo.www.mo.SocketHangItemChange;
import cn.valririo.www.mo.SocketHangServing;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.net.SocketSender;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.StaticExpandableListView;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketPayment;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class HangOrderDetailActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;

    @Bind(R.id.table_tv)
    TextView tableTv;
    @Bind(R.id.customer_tv)
    TextView customerTv;
    @Bind(R.id.order_list)
    LinearLayout orderList;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.deliver_fee_tv)
    TextView deliverFeeTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.pay_amount_tv)
    TextView payAmountTv;
    @Bind(R.id.subtotal_ll)
    LinearLayout subtotalLl;
    @Bind(R.id.data_ls)
    ScrollView dataLs;
    @Bind(R.id.del_btn)
    TextView delBtn;
    @Bind(R.id.print_btn)
    TextView printBtn;
    @Bind(R.id.add_hang_btn)
    TextView hangBtn;
    @Bind(R.id.checkout_btn)
    TextView checkoutBtn;
    @Bind(R.id.car_info_ll)
    LinearLayout carInfoLl;
    @Bind(R.id.table_ll)
    LinearLayout tableLl;
    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.history_order_els)
    StaticExpandableListView hangOrderEls;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;

    private Integer hangReceiptIndex;
    /**
     * The receipt passed in under the "hangTable" extra. The click handlers test it for null, and
     * everything after showReceipt uses it as the group's representative.
     */
    private HangReceipt selectedReceipt;
    /**
     * The customer read from the receipt in showReceipt. loadCombinedReceipts passes it to
     * sellingData.loginMember and setCustomerDiscount, and refrushResult prints its name.
     */
    private SdkCustomer sdkCustomer;
    /**
     * Holds the remarks of every receipt in the group, rebuilt on each loadCombinedReceipts and
     * joined with commas. For example, remarks "a" and "b" give "a,b".
     */
    private StringBuffer remarkBuffer = new StringBuffer(64);
    /**
     * Group and child index of the item last opened from the list, and -1 until a child is
     * clicked. updateProduct and removeItem use them, and removeItem's bounds check turns -1 into
     * the not_select_product message.
     */
    private int groupPosition = -1;
    private int childPosition = -1;
    private HangReceiptAdapter hangAdapter;
    /**
     * Receipts shown as the list's groups, in the order the adapter was built with, so a click's
     * groupPosition indexes this list. With restaurant areas it is the very list stored in
     * RamStatic.sameIdMap, so removing from it changes that shared entry too. Otherwise it is a
     * new list built on each load.
     */
    private List<HangReceipt> sameIdReceipts;
    /**
     * Positions frozen when a funMode 1 edit is sent. replaceEditedProduct uses them to apply the
     * server's reply to that item, even if another child is opened in the meantime.
     */
    private int editGroupPosition;
    private int editChildPosition;

    /**
     * The list item as it was when opened. updateProduct compares the edited product with it to
     * decide what changed.
     */
    private Product selectedProduct;

    /**
     * Starts from the login cashier's permission for this id and turns true once someone
     * authorizes in delete. After that, later deletes on this screen skip the dialog.
     */
    private boolean hasDelAuth = RamStatic.hasAuth(1383290484018525230L);

    private LoadingDialog loadingDialog;
    /**
     * Set when loadCombinedReceipts starts and cleared once refrushResult hides the loading view.
     */
    private boolean isRefreshing = false;

    /**
     * Does no setup at all when the base class reports a restored instance, so no layout, binding
     * or loading happens in that case. Otherwise the views are bound before the title, the list
     * listener and showReceipt touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_hang_order);
        ButterKnife.bind(this);

        // The view is filled only from the @Subscribe handlers, so they must be registered before
        // showReceipt starts loading.
        registerBus();

        titleTv.setText(R.string.hang_detail);

        Intent intent = getIntent();
        selectedReceipt = (HangReceipt) intent.getSerializableExtra("hangTable");
        hangReceiptIndex = (Integer) intent.getSerializableExtra("hangReceiptIndex");
        Logger.debug("HangGetFragment selectHangReceipt = " + selectedReceipt);

        // Clicking an item opens the operate screen for it. It is refused when the item's flag is
        // 1, which shows the served message, or when its receipt is paid. The handler returns true
        // in every case, so the list does nothing more with the click.
        hangOrderEls.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Logger.debug("onChildClick groupPosition = " + groupPosition + ", childPosition = " + childPosition);
                Product product = sameIdReceipts.get(groupPosition).getProducts().get(childPosition);
                Integer flag = product.getFlag();
                if (flag != null && flag.intValue() == 1) {
                    sendCode(R.string.hang_item_served);
                    return true;
                }

                if (isPaid(sameIdReceipts.get(groupPosition))) {
                    sendMessage(getString(R.string.paied_can_not_handle));
                    return true;
                }

                // These positions and selectedProduct are what updateProduct and removeItem use
                // when the operate screen returns.
                HangOrderDetailActivity.this.groupPosition = groupPosition;
                HangOrderDetailActivity.this.childPosition = childPosition;
                selectedProduct = product;
                ActivityLauncher.openHangProductOperate(HangOrderDetailActivity.this, selectedReceipt, product);
                return true;
            }
        });

        if (KeyboardUtil.isDiscountHidden()) {
            discountLl.setVisibility(View.GONE);
        }

        showReceipt(selectedReceipt);

        // The reprint popup reports the chosen type here, and it goes straight to print. The print
        // button uses this listener only when funMode is 0.
        printCallback = new ReprintSelectPopup.ReprintSelectListener() {
            @Override
            public void onPrintTypeSelected(int type) {
                Logger.debug("chl", "reprint type ====" + type);
                print(type);
            }
        };
    }

    /**
     * Leaving without an action hands the receipt to CheckoutHelper.releaseHangReceipt before
     * returning RESULT_CANCELED.
     */
    @Override
    public void doExit() {
        CheckoutHelper.releaseHangReceipt(selectedReceipt);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The last product returned by the operate screen. updateProduct is given its deepCopy, not
     * this object, while funMode 1 replies insert this object itself. refrushResult reads a
     * non-null value as "an item was edited" and then uses HangLog.syncHangOrder instead of
     * saveCombinedOrder.
     */
    private Product returnedProduct;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 54 with RESULT_OK and a "product" extra counts as an item edit. Any
        // other result leaves the order untouched.
        if (requestCode == 54 && resultCode == Activity.RESULT_OK) {
            returnedProduct = (Product) data.getSerializableExtra("product");

            updateProduct(returnedProduct.deepCopy());
        }
    }

    /**
     * Every action needs selectedReceipt and otherwise shows not_select_hang. Delete and add
     * refuse a paid receipt. Print goes straight to type 0 when funMode is not 0; otherwise it
     * asks for a type through the popup above the button.
     */
    @OnClick({R.id.add_hang_btn, R.id.checkout_btn, R.id.del_btn, R.id.print_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.del_btn:
                if (selectedReceipt != null) {
                    if (isPaid(selectedReceipt)) {
                        sendMessage(getString(R.string.paied_can_not_handle));
                        return;
                    }
                    delete();
                } else {
                    sendCode(R.string.not_select_hang);
                }

                break;
            case R.id.print_btn:
                if (selectedReceipt != null) {
                    if (SettingsLoader.funMode != 0) {
                        print(0);
                    } else {
                        new ReprintSelectPopup(this, printCallback).showAbove(printBtn);
                    }
                } else {
                    sendCode(R.string.not_select_hang);
                }
                break;
            case R.id.add_hang_btn:
                if (selectedReceipt != null) {
                    if (isPaid(selectedReceipt)) {
                        sendMessage(getString(R.string.paied_can_not_handle));
                        return;
                    }

                    // Before the receipt is handed back, its showName is copied onto its first
                    // table. Result 440 then carries the receipt under "hangTable".
                    List<SdkRestaurantTable> sdkRestaurantTables = selectedReceipt.getSdkRestaurantTables();
                    if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
                        sdkRestaurantTables.get(0).setShowName(selectedReceipt.getShowName());
                    }

                    Intent intent = new Intent();
                    intent.putExtra("hangTable", selectedReceipt);
                    setResult(440, intent);
                    finish();
                } else {
                    sendCode(R.string.not_select_hang);
                }

                break;
            case R.id.checkout_btn:
                if (selectedReceipt != null) {
                    // Flag 5 makes this the wake-up button, as set in showReceipt. Confirming the
                    // warning sets flag 0 on this receipt and on every receipt of the group,
                    // prints type 3, stores the flag and relabels the button, all without leaving
                    // the screen.
                    if (selectedReceipt.getFlag() != null && selectedReceipt.getFlag() == 5) {
                        WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.hang_wake_up_warning);
                        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(Intent data) {
                                selectedReceipt.setFlag(0);
                                if (ListUtil.isNotEmpty(sameIdReceipts)) {
                                    for (HangReceipt hangReceipt : sameIdReceipts) {
                                        hangReceipt.setFlag(0);
                                    }
                                }
                                print(3);

                                HangReceiptStore.getInstance().updateFlag(selectedReceipt);
                                checkoutBtn.setText(R.string.order_checkout);
                            }

                            @Override
                            public void onCancelled() {

                            }

                            @Override
                            public void onDismissed() {

                            }
                        });
                        warningDialog.showFromActivity(this);
                    } else {
                        // For any other flag, checkout runs at once when the login cashier's
                        // authFrontend is 1. Otherwise it runs only after AuthDialog authorizes
                        // with that permission id, and cancelling does nothing.
                        if (RamStatic.cashierData.getLoginCashier().getAuthFrontend() == 1) {
                            checkout();
                        } else {
                            AuthDialog authDialog = AuthDialog.newInstance(222221L);
                            authDialog.setCallback(new AuthDialog.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier authCashier) {
                                    checkout();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            authDialog.showFromActivity(this);
                        }

                    }
                } else {
                    sendCode(R.string.not_select_hang);
                }
                break;
        }
    }

    /**
     * Both branches put the combined group in RamStatic.shared.hangReceipts as its only entry. A
     * paid order is settled here: one payment from the receipt's paymentInfo for the combined
     * amount, a fresh timestamp id, the session's checkout, then reset and result 443. An unpaid
     * order only prepares the shared selling state and returns 441, which leaves payment to the
     * caller.
     */
    private void checkout() {
        if (isPaid(selectedReceipt)) {
            RamStatic.shared.initialized = true;
            HangReceipt combinedHangReceipt = CheckoutHelper.combineReceipts(sameIdReceipts);
            RamStatic.shared.hangReceipts = new ArrayList<>();
            RamStatic.shared.hangReceipts.add(combinedHangReceipt);

            List<SdkTicketPayment> ticketPaymentList = new ArrayList<>(1);
            SdkTicketPayment payment = TicketSession.paymentFromChannel(selectedReceipt.getPaymentInfo());
            payment.setAmount(combinedHangReceipt.getAmount());
            ticketPaymentList.add(payment);
            RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
            // The session total is sellingData.amount, the value recalculated from the loaded
            // products. The single payment carries the combined receipt's amount.
            TicketSession ticketSession = new TicketSession(RamStatic.shared.externalOrderUid, RamStatic.shared.sellingData.amount, ticketPaymentList);
            List<Product> products = new ArrayList<>();
            for (Product product : combinedHangReceipt.getProducts()) {
                products.add(product.deepCopy());
            }
            ticketSession.setProducts(products);
            ticketSession.setHangReceipt(true);
            // The temp uids are collected here, before deleteHangOrderTemps runs at the end, so
            // the session still has them.
            ticketSession.setHangOrderTempUids(HangLog.getHangOrderTempUids(sameIdReceipts));

            ticketSession.checkout();
            CheckoutHelper.reset();
            sendCode(R.string.hang_order_has_paied);
            setResult(443);
            finish();

            // finish does not stop this method, so the group's temp records are still deleted
            // after the result is set.
            HangLog.deleteHangOrderTemps(sameIdReceipts);
        } else {
            RamStatic.shared.initialized = true;
            HangReceipt combinedHangReceipt = CheckoutHelper.combineReceipts(sameIdReceipts);
            RamStatic.shared.hangReceipts = new ArrayList<>();
            RamStatic.shared.hangReceipts.add(combinedHangReceipt);

            // A mark number that is null, empty or "0" counts as no mark number. In that case the
            // tables of the combined receipt become sellingData.sdkRestaurantTables, and modeFlag
            // becomes the table's number when there is one table and the fixed 并桌 label otherwise;
            // for example, tables A1 and A2 give 并桌. With a mark number, both fields keep their
            // previous values.
            String markNo = selectedReceipt.getMarkNO();
            if (StringUtils.isNullOrEmpty(markNo) || markNo.equals("0")) {
                List<SdkRestaurantTable> tables = new ArrayList<>();
                for (HangReceipt hangReceipt : RamStatic.shared.hangReceipts) {
                    if (hangReceipt.getSdkRestaurantTables() != null) {
                        tables.addAll(hangReceipt.getSdkRestaurantTables());
                    }
                }

                if (RamStatic.shared.hangReceipts.size() == 1) {
                    if (tables.size() == 1) {
                        RamStatic.shared.sellingData.modeFlag = tables.get(0).getNumber();
                    } else {
                        RamStatic.shared.sellingData.modeFlag = "并桌";
                    }
                } else if (RamStatic.shared.hangReceipts.size() > 1) {
                    RamStatic.shared.sellingData.modeFlag = "并桌";
                }

                RamStatic.shared.sellingData.sdkRestaurantTables = tables;
            }
            setResult(441);
            finish();
        }
    }


    /**
     * A null receipt clears every total label and detaches the list. Otherwise the checkout
     * button's text and state follow the receipt's flag and funMode, the customer line is set, and
     * the group is reloaded.
     */
    private void showReceipt(HangReceipt hangReceipt) {
        if (hangReceipt == null) {
            tableTv.setText("");
            customerTv.setText("");
            remarkTv.setText("");
            amountTv.setText("");
            deliverFeeTv.setText("");
            discountTv.setText("");
            payAmountTv.setText("");
            qtyTv.setText("");

            // The cast selects the ExpandableListAdapter overload of setAdapter. A bare null would
            // be ambiguous between that overload and the ListAdapter one.
            hangOrderEls.setAdapter((ExpandableListAdapter) null);
        } else {

            Logger.debug("selectedHangReceipt = " + hangReceipt);
            Logger.debug("selectedHangReceipt.markNO = " + hangReceipt.getMarkNO());
            Logger.debug("selectedHangReceipt.getSameId = " + hangReceipt.getSameId());

            // Work mode 0: the button is always enabled. Work mode 1: wake-up is disabled, and
            // checkout is enabled only with isCheckoutEnabled.
            if (hangReceipt.getFlag() != null && hangReceipt.getFlag() == 5) {
                checkoutBtn.setText(R.string.hang_wake_up);
                if (SettingsLoader.funMode == 1) {
                    checkoutBtn.setEnabled(false);
                } else {
                    checkoutBtn.setEnabled(true);
                }
            } else {
                checkoutBtn.setText(R.string.order_checkout);
                if (SettingsLoader.funMode == 1) {
                    if (!SettingsLoader.isCheckoutEnabled) {
                        checkoutBtn.setEnabled(false);
                    } else {
                        checkoutBtn.setEnabled(true);
                    }
                } else {
                    checkoutBtn.setEnabled(true);
                }
            }
            printBtn.setEnabled(true);

            sdkCustomer = hangReceipt.getSdkCustomer();
            if (sdkCustomer != null) {
                // Shown here as name/number. refrushResult later replaces it with the name alone.
                customerTv.setText(sdkCustomer.getName() + "/" + sdkCustomer.getNumber());
            } else {
                customerTv.setText("");
            }

            loadCombinedReceipts(hangReceipt);
        }
    }

    /**
     * Combines the group, passes its products through HangLog.prepareProducts and prints according
     * to type. Type 0 calls printHangReceipt with true as the last argument; 1 sets status 8 and
     * then calls printHangReceipt; 2 sets status 8 and then calls printReceipt; 3 sets status 11
     * and calls both. Any other type prints nothing.
     */
    private void print(int type) {
        HangReceipt combinedHangReceipt = CheckoutHelper.combineReceipts(sameIdReceipts);
        combinedHangReceipt.setProducts(HangLog.prepareProducts(combinedHangReceipt.getProducts()));
        switch (type) {
            case 0:
                CheckoutHelper.printHangReceipt(combinedHangReceipt, false, true);
                break;
            case 1:
                combinedHangReceipt.setStatus(8);
                CheckoutHelper.printHangReceipt(combinedHangReceipt, false, false);
                break;
            case 2:
                combinedHangReceipt.setStatus(8);
                CheckoutHelper.printReceipt(combinedHangReceipt);
                break;
            case 3:
                combinedHangReceipt.setStatus(11);
                CheckoutHelper.printHangReceipt(combinedHangReceipt, false, false);
                CheckoutHelper.printReceipt(combinedHangReceipt);
                break;
            default:
                break;

        }
    }

    /**
     * Runs in two passes. Without permission it shows AuthDialog; on authorization it dismisses
     * the dialog, records hasDelAuth and calls itself again, which now reaches the confirmation.
     * After confirmation, funMode 0 prints with status 1, deletes locally and returns 442, while
     * funMode 1 sends the delete and waits for the reply.
     */
    private void delete() {
        Logger.debug("delete hasDelAuth = " + hasDelAuth);

        // 判断是否有删除挂单权限
        if (!hasDelAuth) {
            final AuthDialog authDialog = AuthDialog.newInstance(1383290484018525230L);
            authDialog.setCallback(new AuthDialog.AuthCallback() {
                @Override
                public void onAuthorized(SdkCashier authCashier) {
                    authDialog.dismiss();
                    hasDelAuth = true;
                    delete();
                }

                @Override
                public void onCancel() {
                    authDialog.dismiss();
                }
            });
            authDialog.showFromActivity(this);
        } else {
            Logger.debug("WarningDialogFragment selectHangReceipt = " + selectedReceipt);
            WarningDialog warningDialog = WarningDialog.newInstanceWithResTitle(R.string.warning, R.string.hang_item_delete_hint);
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    Logger.debug("setDialogCallBack doPositiveClick");
                    if (SettingsLoader.funMode == 0) {
                        // Only selectedReceipt goes to the delete calls and to HangReceiptStore,
                        // but the temp records of the whole group are deleted. The table variant
                        // of the delete is used when restaurant areas are loaded.
                        HangReceipt combinedReceipt = CheckoutHelper.combineReceipts(sameIdReceipts);
                        if (combinedReceipt != null) {
                            combinedReceipt.setStatus(1);

                            CheckoutHelper.printHangReceipt(combinedReceipt, false, false);

                            List<HangReceipt> hangOrders = new ArrayList<>();
                            hangOrders.add(selectedReceipt);
                            if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                                CheckoutHelper.deleteTableHangReceipts(hangOrders);
                            } else {
                                CheckoutHelper.deleteHangReceipts(hangOrders, true);
                            }
                            HangReceiptStore.getInstance().delete(selectedReceipt);
                        }

                        HangLog.deleteHangOrderTemps(sameIdReceipts);
                        setResult(442);
                        finish();
                    } else if (SettingsLoader.funMode == 1) {
                        // 呼叫服务器，处理删除挂单
                        showDeletingLoading();
                        // The request names the group by its sameId. onHangEvent answers type 5
                        // with a LoadingEvent tagged tag + "hangDel", and onLoadingEvent turns
                        // that into result 442.
                        HangOrderDel del = new HangOrderDel();
                        del.setIsNotKitchenPrint(false);

                        List<Long> deleteReceiptUids = new ArrayList<>(1);
                        deleteReceiptUids.add(selectedReceipt.getSameId());
                        del.setDeleteReceiptUids(deleteReceiptUids);
                        SocketSender.send(del);
                    }
                    // This log follows either branch. In mode 0 it runs after finish has been
                    // called, because finish does not end the callback.
                    PriceChangeLogger.logHangOperation(0, selectedReceipt, null, null, null, null, null);
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onDismissed() {

                }
            });

            warningDialog.showFromActivity(this);
        }
    }

    /**
     * The tag tag + "hangDel" must match the one onHangEvent posts and onLoadingEvent checks, or
     * the dialog will not close and the screen will not exit.
     */
    private void showDeletingLoading() {
        loadingDialog = LoadingDialog.newInstanceWithMsg(tag + "hangDel", ViewHelper.getString(R.string.hang_delete_ing));
        loadingDialog.showFromActivity(this);
    }

    /**
     * Result 1 is returned when the group's only receipt was discarded or voided.
     */
    private void exitWithResult() {
        setResult(1);
        finish();

    }

    /**
     * Removes one item by position and keeps the rest of the order consistent. Out-of-range
     * positions, including the -1 left before any click, only show not_select_product. When the
     * item is its receipt's last one, the whole receipt goes: through discardReceipt with
     * restaurant areas, or voidReceipt without, and in area mode its temp records are deleted too.
     * Otherwise the item is recorded as change 5, deleted from HangOrderItemDao and from the list,
     * and the screen reloads.
     */
    public void removeItem(int groupPosition, int childPosition) {
        Logger.debug("removeListItem");
        if (groupPosition >= 0 && groupPosition < sameIdReceipts.size()
                && childPosition >= 0 && childPosition < sameIdReceipts.get(groupPosition).getProducts().size()) {
            HangReceipt targetReceipt = sameIdReceipts.get(groupPosition);
            PriceChangeLogger.logHangOperation(1, targetReceipt, null, null, null, null, null);
            Logger.debug("del item");
            if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                if (targetReceipt.getProducts().size() == 1) {// 只剩一个产品的时候，弃单
                    Logger.debug("del item.size = 1");
                    discardReceipt(targetReceipt);
                    List<HangReceipt> hangOrders = new ArrayList<>();
                    hangOrders.add(targetReceipt);
                    HangLog.deleteHangOrderTemps(hangOrders);

                } else {//不止一个产品的时候，直接移出该产品
                    Logger.debug("del item.size > 1");
                    Product product = targetReceipt.getProducts().get(childPosition);

                    // 判断是否组菜
                    if (product.getGroupUid() > 0) {
                        // An item that belongs to a set breaks the set up. Every item with the
                        // same groupBatchUId, including the removed one, has both group fields
                        // reset to 0. For example, with items in batches 7, 7 and 0, removing the
                        // first leaves the second as an ordinary item. recordProductChange
                        // therefore sees the removed item with its group fields already cleared.
                        long groupBatchUid = product.getGroupBatchUId();
                        for (Product item : targetReceipt.getProducts()) {
                            if (groupBatchUid == item.getGroupBatchUId()) {
                                item.setGroupUid(0);
                                item.setGroupBatchUId(0);
                            }
                        }
                    }

                    // 移出该产品
                    CheckoutHelper.recordProductChange(targetReceipt, product, 5);
                    HangOrderItemDao.getInstance().deleteProduct(targetReceipt, product);
                    // List.remove(Object) drops the first element equal to product, which is the
                    // one just fetched at childPosition.
                    sameIdReceipts.get(groupPosition).getProducts().remove(product);
                    showReceipt(selectedReceipt);

                    // 收起移出图标
                    hangAdapter.showDelProduct(-1, -1);
                }
            } else {
                if (targetReceipt.getProducts().size() == 1) {// 只剩一个产品的时候，弃单
                    voidReceipt(targetReceipt);
                } else {
                    Product product = targetReceipt.getProducts().get(childPosition);
                    // 判断是否组菜
                    if (product.getGroupUid() > 0) {
                        long groupBatchUid = product.getGroupBatchUId();
                        for (Product item : targetReceipt.getProducts()) {
                            if (groupBatchUid == item.getGroupBatchUId()) {
                                item.setGroupUid(0);
                                item.setGroupBatchUId(0);
                            }
                        }
                    }

                    // 移出该产品
                    CheckoutHelper.recordProductChange(targetReceipt, product, 5);
                    HangOrderItemDao.getInstance().deleteProduct(targetReceipt, product);
                    sameIdReceipts.get(groupPosition).getProducts().remove(product);
                    showReceipt(selectedReceipt);

                    // 收起移出图标
                    hangAdapter.showDelProduct(-1, -1);
                }
            }

            // Logged for every successful removal, using selectedReceipt and returnedProduct, in
            // addition to the log for the target receipt above.
            PriceChangeLogger.logHangOperation(1, selectedReceipt, returnedProduct, null, null, null, null);
        } else {
            sendCode(R.string.not_select_product);
        }

    }

    /**
     * The group comes from RamStatic.sameIdMap by sameId when restaurant areas are loaded.
     * Otherwise it is every receipt in RamStatic.hangReceipts whose markNO matches, ignoring case.
     * The method returns false when the group is empty, after the remark and promotion resets have
     * already run. runOnUiThread shows the loading view at once when called on the UI thread and
     * posts it otherwise.
     */
    private boolean loadCombinedReceipts(HangReceipt firstHangReceipt) {
        isRefreshing = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDefault();
            }
        });
        Logger.debug("caculateCombinedResults");
        Logger.debug("firstHangReceipt.getSameId = " + firstHangReceipt.getSameId());

        if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
            Logger.debug("ManagerComm.sameIdMap = " + RamStatic.sameIdMap);

            sameIdReceipts = RamStatic.sameIdMap.get(firstHangReceipt.getSameId());
        } else {
            sameIdReceipts = new LinkedList<>();
            for (HangReceipt hangReceipt : RamStatic.hangReceipts) {
                if (hangReceipt.getMarkNO().equalsIgnoreCase(firstHangReceipt.getMarkNO())) {
                    sameIdReceipts.add(hangReceipt);
                }
            }
        }
        Logger.debug("sameIdHangReceipts 000 = " + sameIdReceipts);
        if (hangAdapter != null) {
            hangAdapter.notifyDataSetChanged();
        }

        // The customer of the latest receipt wins. Receipts without a customer are skipped; among
        // the rest, the one whose datetime string compares highest is kept and written onto
        // firstHangReceipt.
        String latestDatetimeForCustomer = null;
        if (remarkBuffer.length() > 0) {
            remarkBuffer.delete(0, remarkBuffer.length());
        }
        // expectPromotions is replaced by a new list before applyExpectPromotions runs for each
        // receipt, so entries from an earlier load are not in it.
        RamStatic.shared.sellingData.expectPromotions = new ArrayList<>(1);
        for (HangReceipt hangReceipt : sameIdReceipts) {
            // 计算客户是否有变化
            if (hangReceipt.getSdkCustomer() != null && (latestDatetimeForCustomer == null || latestDatetimeForCustomer.compareTo(hangReceipt.getDatetime()) < 0)) {
                firstHangReceipt.setSdkCustomer(hangReceipt.getSdkCustomer());
                latestDatetimeForCustomer = hangReceipt.getDatetime();
            }

            String remarkStr = hangReceipt.getRemark();
            if (!StringUtils.isNullOrEmpty(remarkStr)) {
                remarkBuffer.append(remarkStr).append(",");
            }

            Logger.debug("000 getExpectPromotions = " + hangReceipt.getExpectPromotions());
            CheckoutHelper.applyExpectPromotions(hangReceipt);
        }
        // Drops the trailing comma the loop leaves behind.
        if (remarkBuffer.length() > 0) {
            remarkBuffer.deleteCharAt(remarkBuffer.length() - 1);
        }

        // Point and coupon settings are taken from the first receipt only.
        CustomerPromotionInfo customerPromotionInfo = firstHangReceipt.getCustomerPromotionInfo();
        if (customerPromotionInfo != null) {
            RamStatic.shared.sellingData.payPoint = customerPromotionInfo.getPayPoint();
            RamStatic.shared.sellingData.usePointEx = customerPromotionInfo.getUsePointEx();
            RamStatic.shared.sellingData.usePassProductOption = customerPromotionInfo.getUsePassProductOption();
            RamStatic.shared.sellingData.expectedCustomerPassProductUids = customerPromotionInfo.getExpectedCustomerPassProductUids();
            RamStatic.shared.sellingData.promotionCoupons = customerPromotionInfo.getPromotionCoupons();
        }

        List<Product> hangProducts = new ArrayList<>(8);
        Logger.debug("hangReceipts = " + sameIdReceipts);
        Logger.debug("expectPromotions = " + RamStatic.shared.sellingData.expectPromotions);
        if (ListUtil.isNotEmpty(sameIdReceipts)) {
            for (HangReceipt hangReceipt : sameIdReceipts) {
                String receiptTime = hangReceipt.getDatetime();
                Logger.debug("XXXXXXX hangReceipt = " + hangReceipt.getDatetime());
                for (Product product : hangReceipt.getProducts()) {
                    Logger.debug("XXXXXXX product = " + product.getSdkProduct().getName() + ", amount = " + product.getAmount() + ", discountTypes = " + product.getDiscountTypes() + ", manualDiscount = " + product.getManualDiscount() + ", flag = " + product.getFlag());
                    // Stamping each product with its receipt uid is what lets refrushResult split
                    // the recalculated products back into their receipts. The merge/split flag
                    // below is 1 for products whose SdkProduct ignores merge or split, and 0
                    // otherwise.
                    product.setHangReceiptUid(hangReceipt.getUid());

                    product.setPromotionPassProductUid(RamStatic.shared.findPromotionPassProductUid(product.getSdkProduct().getUid()));
                    product.updateTimeQty(receiptTime);

                    // 判断商品是否能合单或者拆单
                    product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);

                    hangProducts.add(product);
                }
            }
            RamStatic.shared.sellingData.loginMember = sdkCustomer;
            RamStatic.shared.setCustomerDiscount(sdkCustomer);
            RamStatic.shared.sellingData.products = hangProducts;
            // The whole-order discount comes from the group's first receipt and is set before
            // recalculateDiscount runs.
            RamStatic.shared.sellingData.entireDiscount = sameIdReceipts.get(0).getDiscount();
            RamStatic.shared.recalculateDiscount();

            return true;
        } else {
            return false;
        }
    }

    private ReprintSelectPopup.ReprintSelectListener printCallback;


    /**
     * Applies a confirmed funMode 1 edit at the positions saved when it was sent. A zero quantity
     * removes the item; otherwise returnedProduct itself takes its place. showReceipt then reloads
     * the group.
     */
    private void replaceEditedProduct() {
        HangReceipt editReceipt = sameIdReceipts.get(editGroupPosition);
        if (returnedProduct.getQty().compareTo(BigDecimal.ZERO) == 0) {
            editReceipt.getProducts().remove(editChildPosition);
        } else {
            editReceipt.getProducts().set(editChildPosition, returnedProduct);
        }

        showReceipt(selectedReceipt);
    }

    /**
     * Handles replies to hang operations on the UI thread and ignores them while the screen is not
     * resumed. In funMode 0 only result 112233 matters. Types 2, 3 and 4 reload the group when the
     * event's sameId (with areas) or hangOrderUid (without) matches this receipt, and type 5
     * closes with result 0 when this group's sameId is among the deleted uids. In other modes,
     * result 112233 counts as success, and types 4, 3 and 5 post LoadingEvents tagged like the
     * dialogs opened in updateProduct and showDeletingLoading.
     */
    @Subscribe
    public void onHangEvent(final HangEvent hangEvent) {
        Logger.debug("HangGetFragment onHangEvent = " + hangEvent.getType() + "," + hangEvent.getResult());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!resumed) {
                    return;
                }

                int operationMode = hangEvent.getType();
                int operationResult = hangEvent.getResult();
                if (SettingsLoader.funMode == 0) {
                    if (operationResult == 112233) {
                        if (operationMode == 2 || operationMode == 4 || operationMode == 3) {
                            if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                                if (selectedReceipt.getSameId() == hangEvent.getSameId()) {
                                    Logger.debug("HangGetFragment onHangEvent 111");
                                    hangAdapter.notifyDataSetChanged();
                                    loadCombinedReceipts(selectedReceipt);
                                }
                            } else {
                                Logger.debug("HangGetFragment onHangEvent getHangOrderUid = " + hangEvent.getHangOrderUid());
                                Logger.debug("HangGetFragment selectHangReceipt getUid = " + selectedReceipt.getUid());
                                if (selectedReceipt.getUid() == hangEvent.getHangOrderUid()) {
                                    hangAdapter.notifyDataSetChanged();
                                    loadCombinedReceipts(selectedReceipt);
                                }
                            }
                        } else if (operationMode == 5) {
                            sendCode(R.string.client_del_order);

                            if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                                List<Long> deleteReceiptUids = hangEvent.getDeleteReceiptUids();
                                for (Long deleteUid : deleteReceiptUids) {
                                    Logger.debug("XXXXX deleteReceiptUid = " + deleteUid);
                                }
                                Logger.debug("XXXX selectHangReceipt.getUid() = " + selectedReceipt.getUid());
                                if (deleteReceiptUids.contains(selectedReceipt.getSameId())) {
                                    sendCode(R.string.client_del_order);
                                    setResult(0);
                                    finish();
                                }
                            }
                        }
                    }
                } else {
                    Logger.debug("HangGetFragment onHangEvent 333");
                    boolean isSuccess = hangEvent.getResult() == 112233;

                    if (operationMode == 4) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag("modifyProduct");
                        // The status is 1 on success and 2 on failure. On failure the message is
                        // the reply's own text; on success it is replaced by a fixed success text.
                        loadingEvent.setStatus(isSuccess ? 1 : 2);
                        String failMsg = hangEvent.getMsg();
                        if (isSuccess) {
                            failMsg = getString(R.string.mdf_product_qty_success);
                        }
                        loadingEvent.setMsg(failMsg);
                        BusProvider.getInstance().post(loadingEvent);

                        // Only a successful reply changes the list. After a failed one, the item
                        // stays as it was before the edit.
                        if (isSuccess) {
                            replaceEditedProduct();
                        }
                    } else if (operationMode == 3) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag("serviceProduct");
                        loadingEvent.setStatus(isSuccess ? 1 : 2);
                        String failMsg = hangEvent.getMsg();
                        if (isSuccess) {
                            failMsg = getString(R.string.kitchenServed);
                        }
                        loadingEvent.setMsg(failMsg);
                        BusProvider.getInstance().post(loadingEvent);

                        if (isSuccess) {
                            replaceEditedProduct();
                        }
                    } else if (operationMode == 5) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag + "hangDel");
                        // A delete reply always posts status 1 here, so the waiting dialog reports
                        // success.
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(ViewHelper.getString(R.string.del_hang_ok));
                        BusProvider.getInstance().post(loadingEvent);
                    }
                }
            }
        });
    }

    /**
     * Finishes with 442 once the delete dialog reports callback code 1. The local tag hides the
     * activity's field, which is why the comparison uses this.tag.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (!resumed) {
            return;
        }
        String tag = event.getTag();
        if (event.getCallBackCode() == 1 && tag.equals(this.tag + "hangDel")) {
            setResult(442);
            finish();
        }
    }

    /**
     * Does the display update and write-back for a RefreshEvent of type 19 when the screen is
     * resumed. Every event that arrives while the screen is not finishing still hides the loading
     * view at the end.
     */
    @Subscribe
    public void refrushResult(RefreshEvent event) {
        Logger.debug("HangOrderDetailActivity refrushResult");
        if (isFinishing()) {
            return;
        }

        if (resumed && !isFinishing()) {
            switch (event.getType()) {
                case 19:
                    // amount is the recalculated total to pay. qty and originalTotalPrice are
                    // summed over resultPlus.
                    BigDecimal amount = RamStatic.shared.sellingData.amount;
                    BigDecimal qty = BigDecimal.ZERO;
                    BigDecimal originalTotalPrice = BigDecimal.ZERO;

                    List<Product> products = RamStatic.shared.sellingData.resultPlus;
                    for (Product product : products) {
                        Logger.debug("product = " + product.getSdkProduct().getName() + ", price = " + product.getAmount());
                        qty = qty.add(product.getQty());
                        originalTotalPrice = originalTotalPrice.add(product.getOriginalAmount());
                    }

                    Logger.debug("amount = " + amount);
                    Logger.debug("sameIdHangReceipts = " + sameIdReceipts);
                    // Each receipt gets back the resultPlus products carrying its uid, along with
                    // their summed amount, and is then stored. For example, products (uid 10, 5),
                    // (uid 11, 3) and (uid 10, 2) give receipt 10 two items for 7 and receipt 11
                    // one item for 3.
                    for (HangReceipt hangReceipt : sameIdReceipts) {
                        long receiptUid = hangReceipt.getUid();
                        Logger.debug("receiptUid = " + receiptUid);

                        List<Product> receiptProducts = new ArrayList<>(10);
                        BigDecimal receiptAmount = BigDecimal.ZERO;
                        for (Product product : products) {
                            Logger.debug("product = " + product.getSdkProduct().getName() + ", qty = " + product.getQty());

                            if (product.getHangReceiptUid() == receiptUid) {
                                Logger.debug("receiptUid same");
                                receiptProducts.add(product);
                                receiptAmount = receiptAmount.add(product.getAmount());
                            }
                        }
                        Logger.debug("receiptAmount = " + receiptAmount);
                        hangReceipt.setProducts(receiptProducts);
                        hangReceipt.setAmount(receiptAmount);

                        HangReceiptStore.getInstance().update(hangReceipt);
                    }


                    // With areas, the group list is put back into sameIdMap, and the matching
                    // tables of the first table's area get the whole group amount. When there are
                    // several tables, each one gets that same full amount, for example 50 on both
                    // T1 and T2.
                    if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                        RamStatic.sameIdMap.put(selectedReceipt.getSameId(), sameIdReceipts);
                        List<SdkRestaurantTable> receiptTables = selectedReceipt.getSdkRestaurantTables();
                        SdkRestaurantTable firstTable = receiptTables.get(0);
                        SdkRestaurantArea targetArea = null;
                        for (SdkRestaurantArea area : RamStatic.sdkRestaurantAreas) {
                            if (area.getUid() == firstTable.getRestaurantAreaUid()) {
                                targetArea = area;
                                break;
                            }
                        }
                        if (targetArea != null) {
                            List<SdkRestaurantTable> areaTables = targetArea.getSdkRestaurantTables();
                            if (receiptTables.size() == 1) {
                                for (SdkRestaurantTable table : areaTables) {
                                    if (table.getUid() == firstTable.getUid()) {
                                        table.setAmount(amount);
                                        break;
                                    }
                                }
                            } else {
                                for (SdkRestaurantTable receiptTable : receiptTables) {
                                    for (SdkRestaurantTable table : areaTables) {
                                        if (table.getUid() == receiptTable.getUid()) {
                                            table.setAmount(amount);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // The table text reads area--table,table(showName), for example
                        // Hall--T1,T2(x). The show name part is added only when it is not empty.
                        List<SdkRestaurantTable> sdkTables = selectedReceipt.getSdkRestaurantTables();
                        StringBuffer numberStr = new StringBuffer(32);
                        numberStr.append(sdkTables.get(0).getRestaurantAreaName());
                        numberStr.append("--");
                        for (SdkRestaurantTable table : sdkTables) {
                            numberStr.append(table.getName()).append(",");
                        }
                        if (numberStr.length() > 0) {
                            numberStr.deleteCharAt(numberStr.length() - 1);
                        }
                        if (!TextUtils.isEmpty(selectedReceipt.getShowName())) {
                            numberStr.append("(").append(selectedReceipt.getShowName()).append(")");
                        }
                        tableTv.setText(numberStr);
                    } else {
                        // Without areas, the mark number is shown, or no_table_number when it is
                        // null, empty or "0".
                        String markNO = selectedReceipt.getMarkNO();
                        if (StringUtils.isNullOrEmpty(markNO) || markNO.equals("0")) {
                            tableTv.setText(getString(R.string.no_table_number));
                        } else {
                            tableTv.setText(markNO);
                        }
                    }

                    if (sdkCustomer != null) {
                        customerTv.setText(sdkCustomer.getName());
                    } else {
                        customerTv.setText(R.string.no_customer);
                    }
                    if (remarkBuffer.length() > 0) {
                        remarkTv.setText(remarkBuffer.toString());
                    } else {
                        remarkTv.setText(R.string.no_remark);
                    }

                    // The discount shown is original minus payable, so original 100 and amount 85
                    // show 100, 15 and 85. For a paid receipt, the first label shows the paid
                    // amount instead.
                    BigDecimal cheapSum = originalTotalPrice.subtract(amount);
                    amountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(originalTotalPrice));

                    if (selectedReceipt != null && isPaid(selectedReceipt)) {
                        amountTv.setText(ViewHelper.getString(R.string.flow_in_has_pay) + ": " + CurrencyConfig.currencySymbol + NumberUtils.formatDefault(RamStatic.shared.sellingData.amount));
                    }

                    discountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(cheapSum));
                    payAmountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(amount));

                    String qtyFormat = ViewHelper.getString(R.string.qty_text);
                    // intValue drops any fraction, so a total quantity of 2.5 shows as 2.
                    qtyTv.setText(String.format(qtyFormat, qty.intValue()));

                    // A new adapter is made on each refresh. getCount is read before any group is
                    // expanded, while the list holds only group rows, so the loop expands every
                    // group.
                    hangAdapter = new HangReceiptAdapter(sameIdReceipts);
                    hangOrderEls.setAdapter(hangAdapter);
                    int groupCount = hangOrderEls.getCount();
                    for (int i = 0; i < groupCount; i++) {
                        hangOrderEls.expandGroup(i);
                    }

                    // Consuming group clicks keeps every group expanded.
                    hangOrderEls.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v,
                                                    int groupPosition, long id) {
                            return true;
                        }
                    });

                    // 保存多单一起来做的并单到服务器
                    if (returnedProduct != null) {
                        // After an item edit, funMode 0 syncs the selected receipt through
                        // HangLog. Without an edit, saveCombinedOrder may upload the group.
                        if (SettingsLoader.funMode == 0) {
                            HangLog.syncHangOrder(selectedReceipt);
                        }
                    } else {
                        saveCombinedOrder();
                    }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                isRefreshing = false;
            }
        });
    }

    /**
     * A receipt counts as paid when payFlag is above 0. onHttpRespond sets it to 10 once the
     * server reports a pay time.
     */
    public boolean isPaid(HangReceipt hangReceipt) {
        return hangReceipt.getPayFlag() > 0;
    }

    /**
     * Removes a whole receipt in area mode, with status 4 and a print in both cases. If it is the
     * only receipt, it goes through deleteTableHangReceipts and the screen exits with result 1.
     * Otherwise it goes through removeHangReceipt and out of sameIdReceipts, which is also the
     * list in sameIdMap, and the group's new first receipt is shown.
     */
    private void discardReceipt(HangReceipt receipt) {
        if (sameIdReceipts.size() == 1) {
            Logger.debug("del item no add");
            receipt.setStatus(4);
            CheckoutHelper.printHangReceipt(receipt, false, false);

            List<HangReceipt> hangReceipts = new ArrayList<>();
            hangReceipts.add(receipt);
            CheckoutHelper.deleteTableHangReceipts(hangReceipts);

            exitWithResult();
            PriceChangeLogger.logHangOperation(0, receipt, null, null, null, null, null);
        } else {
            Logger.debug("del item has add");
            receipt.setStatus(4);

            CheckoutHelper.printHangReceipt(receipt, false, false);
            CheckoutHelper.removeHangReceipt(receipt, false);

            sameIdReceipts.remove(receipt);
            hangAdapter.notifyDataSetChanged();
            Logger.debug("setDetail END");

            // 收起移出图标
            hangAdapter.showDelProduct(-1, -1);

            // sameIdReceipts held more than one receipt, so an element still remains at index 0.
            showReceipt(sameIdReceipts.get(0));
        }
    }

    /**
     * The non-area counterpart of discardReceipt. The only receipt gets status 5 and
     * deleteHangReceipts with true, then the screen exits with result 1. One of several gets
     * status 4 and deleteHangReceipts with false, leaves the local list, and the new first receipt
     * is shown.
     */
    private void voidReceipt(HangReceipt receipt) {
        if (sameIdReceipts.size() == 1) {
            // 直接弃单
            Logger.debug("del item no add");
            receipt.setStatus(5);

            CheckoutHelper.printHangReceipt(receipt, false, false);

            List<HangReceipt> hangReceipts = new ArrayList<>();
            hangReceipts.add(receipt);
            CheckoutHelper.deleteHangReceipts(hangReceipts, true);

            exitWithResult();
            PriceChangeLogger.logHangOperation(0, receipt, null, null, null, null, null);
        } else {
            // 作废后，调用 loadCombinedReceipts 重新加载剩余的单
            Logger.debug("del item has add");
            receipt.setStatus(4);

            CheckoutHelper.printHangReceipt(receipt, false, false);

            List<HangReceipt> hangReceipts = new ArrayList<>();
            hangReceipts.add(receipt);
            CheckoutHelper.deleteHangReceipts(hangReceipts, false);

            sameIdReceipts.remove(receipt);
            hangAdapter.notifyDataSetChanged();
            Logger.debug("setDetail END");

            // 收起移出图标
            hangAdapter.showDelProduct(-1, -1);

            showReceipt(sameIdReceipts.get(0));
        }
    }

    /**
     * Applies an item returned from the operate screen. The old quantity, amount and flag are read
     * from selectedProduct, the item as it was when opened.
     */
    private void updateProduct(Product product) {
        BigDecimal oldQty = selectedProduct.getQty();
        BigDecimal oldAmount = selectedProduct.getAmount();
        Integer oldProductFlag = selectedProduct.getFlag();
        if (SettingsLoader.funMode == 0) {
            // Quantity 0 removes the item through removeItem. Otherwise a quantity change is
            // recorded as change 2 and an amount-only change as 6, so quantity wins when both
            // change: going from 2 for 20 to 3 for 30 records 2 only.
            if (product.getQty().compareTo(BigDecimal.ZERO) == 0) {// 数量为 0 时移除该商品
                removeItem(groupPosition, childPosition);
            } else {
                HangReceipt hangReceipt = sameIdReceipts.get(groupPosition);

                if (product.getQty().compareTo(oldQty) != 0) {
                    CheckoutHelper.recordProductChange(hangReceipt, product, 2);
                } else if (product.getAmount().compareTo(oldAmount) != 0) {
                    CheckoutHelper.recordProductChange(hangReceipt, product, 6);
                }

                hangReceipt.getProducts().set(childPosition, product);
                HangOrderItemDao.getInstance().updateProduct(hangReceipt.getUid(), product);

                showReceipt(selectedReceipt);
            }
        } else {
            // funMode 1 changes nothing locally and only sends requests. The list is updated in
            // onHangEvent through replaceEditedProduct, using these saved positions.
            editGroupPosition = groupPosition;
            editChildPosition = childPosition;
            if (product.getQty().compareTo(oldQty) != 0 || product.getAmount().compareTo(oldAmount) != 0) {
                loadingDialog = LoadingDialog.newInstanceWithMsg("modifyProduct", ViewHelper.getString(R.string.hang_product_mdf_ing));
                loadingDialog.showFromActivity(this);

                SocketHangItemChange socketHangItemChange = new SocketHangItemChange();
                socketHangItemChange.setHangOrderUid(product.getHangReceiptUid());
                socketHangItemChange.setHangOrderItemUid(product.getHangItemUid());

                // The price sent is the sell price after any manual discount other than HUNDRED,
                // and the discount sent is HUNDRED. For example, taking HUNDRED as 100, a sell
                // price of 20 with a manual discount of 80 gives 20 × 80 / 100 = 16.
                BigDecimal price = product.getSdkProduct().getSellPrice();
                if (product.getManualDiscount() != null && product.getManualDiscount().compareTo(NumberUtils.HUNDRED) != 0) {
                    price = price.multiply(product.getManualDiscount()).divide(NumberUtils.HUNDRED);
                }

                socketHangItemChange.setPrice(price);
                socketHangItemChange.setDiscount(NumberUtils.HUNDRED);
                socketHangItemChange.setQuantity(product.getQty());

                HangItemChange hangItemChange = new HangItemChange();
                List<SocketHangItemChange> changes = new ArrayList<>(1);
                changes.add(socketHangItemChange);
                hangItemChange.setSocketHangItemChanges(changes);

                SocketSender.send(hangItemChange);
            }

            // Null flags are treated as 0 on both sides so that equals compares values. A
            // differing flag sends a serving request with flag 1 and the current time, so one edit
            // can send both requests.
            if (selectedProduct.getFlag() == null) {
                selectedProduct.setFlag(0);
                oldProductFlag = 0;
            }
            if (product.getFlag() == null) {
                product.setFlag(0);
            }

            if (!product.getFlag().equals(oldProductFlag)) {
                Logger.debug("SocketHangServing.FLAG_SERVED");
                loadingDialog = LoadingDialog.newInstanceWithMsg("serviceProduct", ViewHelper.getString(R.string.hang_product_serving));
                loadingDialog.showFromActivity(this);

                SocketHangServing socketHangServing = new SocketHangServing();
                socketHangServing.setHangOrderUid(product.getHangReceiptUid());
                socketHangServing.setHangOrderItemUid(product.getHangItemUid());
                socketHangServing.setFlag(1);
                socketHangServing.setServingTime(DateUtils.getDateTimeString());

                HangServing hangServing = new HangServing();
                List<SocketHangServing> servingList = new ArrayList<>(1);
                servingList.add(socketHangServing);

                hangServing.setSocketHangServings(servingList);

                SocketSender.send(hangServing);
            }
        }
    }

    /**
     * Uploads each receipt of the group taken from sameIdMap, but only when saving to the server
     * is enabled, restaurant areas are loaded and the receipt is not paid. Registering the tag is
     * what lets onHttpRespond accept the replies.
     */
    private void saveCombinedOrder() {
        if (SettingsLoader.saveHangOrderToServer) {
            if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
                if (selectedReceipt != null && !isPaid(selectedReceipt)) {
                    showLoadingDefault();
                    List<HangReceipt> receipts = RamStatic.sameIdMap.get(selectedReceipt.getSameId());
                    for (HangReceipt hangReceipt : receipts) {
                        HangLog.uploadHangOrder(hangReceipt, tag + "saveHangOrder");
                    }

                    addHandlerTag(tag + "saveHangOrder");
                }
            }
        }
    }

    /**
     * Ignores responses whose tag was not registered, and each accepted response hides the loading
     * view. A saveHangOrder reply with a non-empty pay time marks the order as paid. The pay code
     * becomes a channel name stored through CheckoutHelper and on the receipt, payFlag becomes 10
     * and the amount label shows the paid amount, so checkout then takes its paid branch.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        final String respondTag = apiRespondData.getTag();
        Logger.debug(" respondTag = " + respondTag);
        if (!handlerTags.contains(respondTag)) {
            return;
        }

        Logger.debug("data.isSuccess() = " + apiRespondData.isSuccess());

        hideLoading();
        if (respondTag.equalsIgnoreCase(tag + "saveHangOrder")) {
            SelfHangOrderTemp selfHangOrderTemp = (SelfHangOrderTemp) apiRespondData.getResult();
            if (selfHangOrderTemp != null && !TextUtils.isEmpty(selfHangOrderTemp.getPayTime())) {
                String paymentChannel = TicketSession.paymentCodeToName(selfHangOrderTemp.getPayMethodCode());
                Logger.debug("chl", "updateHangReceiptPaymentInfo == " + CheckoutHelper.updateHangReceiptPaymentInfo(selfHangOrderTemp.getUid(), paymentChannel));
                selectedReceipt.setPaymentInfo(paymentChannel);
                selectedReceipt.setPayFlag(10);
                amountTv.setText(ViewHelper.getString(R.string.flow_in_has_pay) + ": " + CurrencyConfig.currencySymbol + NumberUtils.formatDefault(RamStatic.shared.sellingData.amount));
            }
        }
    }
}
