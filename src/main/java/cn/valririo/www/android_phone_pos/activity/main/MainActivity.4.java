package cn.valririo.www.android_phone_pos.activity.main;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.checkout.HangCheckoutBase;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHelper;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.listener.ProductActionListener;
import cn.valririo.www.android_phone_pos.activity.product.BuyPriceHelper;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.app.ValririoApp;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.app2.ParsedBarcode;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.handler.WeighingResetHandler;
import cn.valririo.www.customer.HandoverRequest;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.hardware.receipt.PrintTask;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ProductConverter;
import cn.valririo.www.vo.CashierInputAmount;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Main selling screen. Most outcomes of started screens come back through onActivityResult, which
 * either changes the cart or flow lists or swaps the active mode object held in currentState.
 */
public class MainActivity extends HangCheckoutBase {
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.serving_qty_tv)
    TextView servingQtyTv;

    private CheckProductCursorAdapter checkProductAdapter;
    private DiscardProductCursorAdapter discardAdapter;
    private CategoryAdapter categoryAdapter;

    private ItemActionListener checkClickListener;

    private BaseModeState checkoutMode;
    private MainActivity.CategoryMode categoryMode;
    private HysMode hysMode;
    private CheckZeroMode cursorMode;
    private DiscardMode checkoutMode2;
    private HangAddState hangAddMode;
    private RefundMode orderModeA;
    private FlowOutState itemMode;

    private LoadingDialog loadingDialog;
    private String logoutDatetime;
    private SdkCategoryOption selectedCategory2;
    private Cursor productCursor;
    private boolean pendingFlag;
    /**
     * Weight and count read from a scanned barcode, kept until a product is chosen for it. Request
     * 8 uses it for one selection only and then clears it.
     */
    private ParsedBarcode barcodeResult;

    private ProductActionHelper cartManager;
    private long selectedCategoryUid;
    /**
     * The active mode. Swaps normally call exit() on the old mode, then assign, then enter() on
     * the new one, so the old mode's teardown runs before the new mode sets up the screen.
     */
    private ProductActionListener currentState;

    /**
     * Dispatches on requestCode first and then on resultCode. Request codes with no matching
     * branch are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct p = (SdkProduct) data.getSerializableExtra("chooseProduct");
                // Sell modes 3 and 8 always add the chosen product with quantity one. Every other
                // mode starts from the product's default quantity.
                if (RamStatic.shared.sellMode != 3 && RamStatic.shared.sellMode != 8) {
                    Product product = new Product(p, RamStatic.getDefaultQty(p));
                    // A pending barcode result rebuilds the product from the scanned weight and
                    // count. The result is cleared before use so a later selection cannot pick it
                    // up again. If buildProduct returns null, nothing is added.
                    if (barcodeResult != null) {
                        Product product2 = ProductConverter.buildProduct(product.getSdkProduct(), barcodeResult.weight, barcodeResult.count);
                        barcodeResult = null;
                        if (product2 != null) {
                            cartManager.processProduct(product2);
                        }
                    } else {
                        // A target of 0, or no target extra at all, hands the product to the
                        // current mode. Any other target opens the product detail screen.
                        if (data.getIntExtra("target", 0) == 0) {
                            currentState.onProductSelected(product);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            ActivityLauncher.startProductDetail(MainActivity.this, intent);
                        }
                    }
                } else {
                    Product product = new Product(p, BigDecimal.ONE);
                    currentState.onProductSelected(product);
                }
            }
        } else if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                int menu = data.getIntExtra("menu", -1);
                if (menu > -1) {
                    switch (menu) {
                        case 0:
                            startHandover(RamStatic.cashierData.getLoginCashier());
                            break;
                        case 2:
                            currentState.exit();
                            currentState = orderModeA;
                            currentState.enter();
                            break;
                        case 3:
                            ActivityLauncher.startSaleHistory(MainActivity.this);
                            break;
                        case 4:
                            ActivityLauncher.startCustomerList(MainActivity.this);
                            break;
                        case 5:
                            ActivityLauncher.startProductAdd(this, null);
                            break;
                        case 6:
                            // A cashier without this permission can still proceed if the
                            // AuthDialog authorizes another cashier. Cancelling does nothing.
                            if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235705915497972L)) {
                                ActivityLauncher.startRefund(MainActivity.this);
                            } else {
                                AuthDialog dialog = AuthDialog.newInstance(1393235705915497972L);
                                dialog.setCallback(new AuthDialog.AuthCallback() {
                                    @Override
                                    public void onAuthorized(SdkCashier cashier) {
                                        ActivityLauncher.startRefund(MainActivity.this);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                dialog.showFromActivity(MainActivity.this);
                            }
                            break;
                        case 7:
                            currentState.exit();
                            currentState = cursorMode;
                            currentState.enter();
                            break;
                        case 9:
                            currentState.exit();
                            currentState = itemMode;
                            currentState.enter();
                            break;
                        case 10:
                            ActivityLauncher.startSetting(activeInstance);
                            break;
                        case 11:
                            currentState.exit();
                            currentState = checkoutMode2;
                            currentState.enter();
                            break;
                        case 12:
                            // Only an auth-backend value of exactly 1 opens backend management
                            // directly. Any other value goes through the AuthDialog.
                            if (RamStatic.cashierData.getLoginCashier().getAuthBackend() == 1) {
                                ActivityLauncher.startBackendManage(MainActivity.this);
                            } else {
                                AuthDialog dialog = AuthDialog.newInstance(222220L);
                                dialog.setCallback(new AuthDialog.AuthCallback() {
                                    @Override
                                    public void onAuthorized(SdkCashier cashier) {
                                        ActivityLauncher.startBackendManage(MainActivity.this);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                dialog.showFromActivity(MainActivity.this);
                            }
                            break;
                        case 13:
                            ActivityLauncher.startStockQuery(MainActivity.this);
                            break;
                        case 14:
                            ActivityLauncher.startReport(MainActivity.this);
                            break;
                        case 16:
                            ActivityLauncher.startHangTable(MainActivity.this, new Intent(this, HangTableActivity.class));
                            break;
                        case 17:
                            ActivityLauncher.startMessageCenter(MainActivity.this);
                            break;
                        case 18:
                            ActivityLauncher.startCouponVerify(MainActivity.this);
                            break;
                        case 19:
                            ActivityLauncher.startPrepaidCard(MainActivity.this);
                            break;
                        case 20:
                            ActivityLauncher.startStoreOrder(MainActivity.this, 1);
                            break;
                        case 22:
                            ActivityLauncher.startTakeout(MainActivity.this);
                            break;
                        case 25:
                            ActivityLauncher.startLabelPrint(this, false);
                            break;
                        case 26:
                            ActivityLauncher.startProductEdit(this, null);
                            break;
                        case 27:
                            ActivityLauncher.startDeliveryOrder(MainActivity.this);
                            break;
                        case 28:
                            ActivityLauncher.startLabelPrint(this, true);
                            break;
                        case 29:
                            // Opens the category chooser with target 2 under request 10086. That
                            // result always resets the sell mode to 1, whatever the chooser
                            // returns.
                            Intent intent = new Intent(MainActivity.this, ChooseProductCategoryActivity.class);
                            intent.putExtra("target", 2);
                            startActivityForResult(intent, 10086);
                    }
                }
            }
        } else if (requestCode == 59) {
            if (resultCode == Activity.RESULT_OK) {
                if (SettingsLoader.printerMode == 4) {
                    // exit() runs only when the mode actually changes, but enter() always runs.
                    // Returning to the same mode therefore refreshes it without a redundant
                    // teardown.
                    if (currentState != hysMode) {
                        currentState.exit();
                    }
                    currentState = hysMode;
                    currentState.enter();
                } else {
                    if (currentState != checkoutMode) {
                        currentState.exit();
                    }
                    currentState = checkoutMode;
                    currentState.enter();
                }

                // Only printer modes 0 and 1 change the serving row. Any other value leaves its
                // visibility as it was.
                if (SettingsLoader.printerMode == 0) {
                    servingLl.setVisibility(View.GONE);
                } else if (SettingsLoader.printerMode == 1) {
                    servingLl.setVisibility(View.VISIBLE);
                }
            } else if (resultCode == 1) {
                ValririoApp.instance.exit();
                MainActivity.this.finish();
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            }
        } else if (requestCode == 27) {
            if (resultCode == Activity.RESULT_OK) {
                applyMemberDiscount();
            }
        } else if (requestCode == 28) {
            if (resultCode == Activity.RESULT_OK) {
                applyMemberDiscount();
            }
        } else if (requestCode == 15) {
            handleActionCode(resultCode);
        } else if (requestCode == 91) {
            if (resultCode == 1 || resultCode == Activity.RESULT_OK) {
                resetCheckoutState();
            }
        } else if (requestCode == 1065) {
            if (resultCode == Activity.RESULT_OK) {
                sendCode(R.string.customer_pay_success);
                resetCheckoutState();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                sendCode(R.string.pay_fail);
            }
        } else if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                // The new price is written to the product and saved. The change is recorded in
                // currentPrices, and one unit of the product is then added to the cart.
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");
                Logger.debug("XXXXXXXX currentPrice = " + currentPrice);
                sdkProduct.setSellPrice(currentPrice);
                ProductDb.getInstance().updateProduct(sdkProduct, 0);
                SdkCurrentPrice sdkCurrentPrice = new SdkCurrentPrice();
                sdkCurrentPrice.setProductUid(sdkProduct.getUid());
                sdkCurrentPrice.setProductBarcode(sdkProduct.getBarcode());
                sdkCurrentPrice.setOldPrice(sdkProduct.getSellPrice());
                sdkCurrentPrice.setCurrentPrice(currentPrice);
                RamStatic.shared.currentPrices.add(sdkCurrentPrice);
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                cartManager.processProduct(product);
            }
        } else if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                // Confirmed logout: open cashier login marked as coming from here, close this
                // screen, then mark the cashier inactive. Other results fall through to the menu
                // check.
                Intent loginIntent = new Intent(MainActivity.this, CashierLoginActivity.class);
                loginIntent.putExtra("from", 1);
                startActivity(loginIntent);
                finish();
                RamStatic.cashierActive = false;
            } else if (resultCode == 1) {
                ValririoApp.instance.exit();
                MainActivity.this.finish();
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            } else if (RamStatic.shouldShowMenu()) {
                ActivityLauncher.startMenu(MainActivity.this);
            }
        } else if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                int position = data.getIntExtra("position", -1);
                Product product = (Product) data.getSerializableExtra("product");

                // A position of -1 marks a new item. Otherwise the cart is searched for the first
                // entry that isAllSameProduct matches. The index found by that search is used, not
                // the returned position.
                if (position == -1) {
                    cartManager.processProduct(product);
                } else {
                    // Look for the same item already in the cart
                    Product p;
                    int p1 = -1;
                    for (int i = 0; i < RamStatic.shared.sellingData.cartProducts.size(); i++) {
                        p = RamStatic.shared.sellingData.cartProducts.get(i);
                        if (p.isAllSameProduct(product)) {
                            p1 = i;
                            break;
                        }
                    }

                    if (p1 == -1) {
                        cartManager.processProduct(product);
                    } else {
                        // A positive quantity replaces the matched entry. Zero or a negative
                        // quantity removes it. If nothing matched, the product is added as a new
                        // item.
                        if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                            RamStatic.shared.replaceProduct(product, p1);
                        } else {
                            RamStatic.shared.removeProduct(p1);
                        }
                    }
                }
            }
        } else if (requestCode == 14) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                cartManager.processProduct(product);
            }
        } else if (requestCode == 21) {
            if (resultCode == Activity.RESULT_OK) {
                SdkCategoryOption chooseCategory = (SdkCategoryOption) data.getSerializableExtra("category");
                // A uid of -999 keeps the category row visible and refreshes the list. Any other
                // uid hides the row and loads a cursor for that one category.
                selectedCategoryUid = chooseCategory.getSdkCategory().getUid();
                Logger.debug("categoryUid = " + selectedCategoryUid);

                // A target of 0 switches to category mode. With any other target, the current mode
                // is re-entered as it is.
                if (data.getIntExtra("target", 0) == 0) {
                    currentState = categoryMode;
                }
                currentState.enter();

                if (selectedCategoryUid == -999) {
                    ctgLl.setVisibility(View.VISIBLE);
                    refreshProductList();
                } else {
                    ctgLl.setVisibility(View.GONE);
                    selectedCategory2 = chooseCategory;
                    titleTv.setText(chooseCategory.geteShopDisplayName());
                    // The old cursor is cleared before the category cursor is loaded. In sell mode
                    // 3 a new check adapter is bound to that fresh cursor.
                    clearProductCursor();
                    loadCategoryCursor();
                    if (RamStatic.shared.sellMode == 3) {
                        checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
                        checkProductAdapter.setItemActionListener(checkClickListener);
                        productLs.setAdapter(checkProductAdapter);
                    }
                }

                if (currentState == categoryMode) {
                    showLastCheckDialog(selectedCategoryUid);
                }
            } else {
                // Cancelling out of category mode falls back to checkout mode. Otherwise the menu
                // is shown when shouldShowMenu allows it.
                if (currentState == categoryMode) {
                    currentState.exit();
                    currentState = checkoutMode;
                    currentState.enter();
                } else if (RamStatic.shouldShowMenu()) {
                    ActivityLauncher.startMenu(MainActivity.this);
                }
            }
        } else if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                // Sell modes 4 and 9 edit the flow list instead of the cart. For the cart, the
                // zero-check mode uses addZeroProduct and every other mode uses
                // addOrUpdateProduct.
                if (RamStatic.shared.sellMode != 4 && RamStatic.shared.sellMode != 9) {
                    if (currentState == cursorMode) {
                        RamStatic.shared.addZeroProduct(product);
                    } else {
                        RamStatic.shared.addOrUpdateProduct(product);
                    }
                    onCaculateEvent(null);
                } else {
                    BigDecimal qty = product.getQty();
                    // The flow list is matched with indexOf, so equals decides which entry counts
                    // as the same one. A positive quantity updates or appends the entry. Zero or
                    // less removes an existing entry, and no success message is sent in that case.
                    int index = RamStatic.shared.flowProducts.indexOf(product);
                    if (qty.compareTo(BigDecimal.ZERO) > 0) {
                        if (index > -1) {
                            RamStatic.shared.flowProducts.set(index, product);
                        } else {
                            RamStatic.shared.flowProducts.add(product);
                        }
                        sendCode(R.string.flow_out_add_success);
                    } else {
                        if (index > -1) {
                            RamStatic.shared.flowProducts.remove(index);
                        }
                    }

                    onCaculateEvent(null);
                }
            }
        } else if (requestCode == 23) {
            if (resultCode == Activity.RESULT_OK) {
                // A visible category row means the check was over the -999 list. Otherwise the
                // category chosen in request 21 is reset. The screen then returns to checkout
                // mode.
                if (ctgLl.getVisibility() == View.VISIBLE) {
                    resetCategoryCheck(-999);
                } else {
                    resetCategoryCheck(selectedCategory2.getSdkCategory().getUid());
                }

                currentState.exit();
                currentState = checkoutMode;
                currentState.enter();
            }
        } else if (requestCode == 92) {
            if (resultCode == Activity.RESULT_OK) {
                resetToMainMode();
            } else if (resultCode == 1) {
                resetCategoryCheck(-999);
                currentState.enter();
            }
        } else if (requestCode == 18 || requestCode == 19) {
            // Result 1 only confirms the current mode. Result OK carries a product to handle
            // according to the sell mode.
            if (resultCode == 1) {
                currentState.confirm();
            } else if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                if (RamStatic.shared.sellMode == 7) {
                    // In sell mode 7 an item already in the flow list takes priority, matched on
                    // its SdkProduct, so the detail screen edits the existing quantity.
                    if (product != null) {
                        // Prefer the flow item already in the list
                        for (Product flowProduct : RamStatic.shared.flowProducts) {
                            if (flowProduct.getSdkProduct().equals(product.getSdkProduct())) {
                                product = flowProduct;
                                break;
                            }
                        }
                        ActivityLauncher.startFlowProductDetail(MainActivity.this, product);
                    }
                } else if (RamStatic.shared.sellMode != 4 && RamStatic.shared.sellMode != 5
                        && RamStatic.shared.sellMode != 9) {
                    addProductToCart(product.getSdkProduct());
                } else {
                    // When applyBuyPrice returns true, the callback calls editFlowProduct later.
                    // Returning here keeps the product from being edited twice.
                    if (RamStatic.shared.sellMode == 4 && BuyPriceHelper.applyBuyPrice(MainActivity.this,
                            product, new BuyPriceHelper.PriceCallback() {
                                @Override
                                public void onPriceReady(Product product) {
                                    editFlowProduct(product);
                                }
                            })) {
                        return;
                    }
                    editFlowProduct(product);
                }
            }
        } else if (requestCode == 50 || requestCode == 51) {
            if (resultCode == 440) {
                // The receipt and member are set after resetCheckoutState() and before enter(), so
                // enter() runs with them in place. The member is replaced only when the receipt
                // carries one.
                currentState = hangAddMode;
                resetCheckoutState();
                RamStatic.shared.hangReceipt = (HangReceipt) data.getSerializableExtra("hangTable");
                if (RamStatic.shared.hangReceipt.getSdkCustomer() != null) {
                    RamStatic.shared.sellingData.loginMember = RamStatic.shared.hangReceipt.getSdkCustomer();
                }
                currentState.enter();
            } else if (resultCode == 443) {
                resetCheckoutState();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                resetCheckoutState();
            } else if (resultCode == 9875) {
                // A null customer leaves the member, the discount and the held receipts untouched.
                // Request 244 behaves the same way.
                SdkCustomer customer = (SdkCustomer) data.getSerializableExtra("args_customer");
                if (customer != null) {
                    RamStatic.shared.sellingData.loginMember = customer;
                    applyMemberDiscount();
                    handleHangReceipts();
                }
            }
        } else if (requestCode == 244) {
            if (resultCode == Activity.RESULT_OK) {
                SdkCustomer customer = (SdkCustomer) data.getSerializableExtra("args_customer");
                if (customer != null) {
                    RamStatic.shared.sellingData.loginMember = customer;
                    applyMemberDiscount();
                    handleHangReceipts();
                }
            }
        } else if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                RamStatic.shared.modifyProduct(product);
            }
        } else if (requestCode == 55) {
            if (resultCode == Activity.RESULT_OK) {
                // The badge is hidden at zero. Otherwise it shows the count of serving orders.
                int qty = GeTuiPushService.servingOrders.size();
                if (qty == 0) {
                    servingQtyTv.setVisibility(View.GONE);
                } else {
                    servingQtyTv.setText(qty + "");
                    servingQtyTv.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 84) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                List<Product> products = new ArrayList<>(1);
                products.add(product);

                // One-item label print. The task gets a clone of the flags and a new String of the
                // plan id rather than the shared settings references.
                PrintTask printTask = new PrintTask(
                        products,
                        SettingsLoader.pricingFlags.clone(),
                        new String(SettingsLoader.pricingPlanId)
                );
                printTask.setHaveToTrace(true);
                PrintService.getInstance().addTask(printTask);
                PrintEvent event = new PrintEvent();
                event.setUid(product.getSdkProduct().getUid());
                event.setClazz(PrintTask.class);
                event.setQty(product.getQty().intValue());
                event.setIndex(0);
                event.setStatus(0);
            }
        } else if (requestCode == 94) {
            if (resultCode == Activity.RESULT_OK) {
                BigDecimal amount = (BigDecimal) data.getSerializableExtra("amount");
                Logger.log("dev", "amount == " + amount);
                RamStatic.cashierData.setRealCash(amount);
                RamStatic.cashierData.setBlindHandover(true);
                // The logout time is taken when the amount is entered. The tag is unique to this
                // screen, so the loading dialog reacts only to events posted with it.
                logoutDatetime = DateUtils.getDateTimeString();
                String tag = this.tag + "handover";
                addHandlerTag(tag);
                loadingDialog = LoadingDialog.newInstanceWithMsg(tag, ViewHelper.getString(R.string.handover_ing));
                loadingDialog.showFromActivity(MainActivity.this);
                // Offline, nothing is submitted and status 3 is posted with the offline success
                // message. The same happens when receipts are still waiting to upload.
                if (!NetworkUtil.isConnected()) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(tag);
                    event.setStatus(3);
                    event.setMsg(ViewHelper.getString(R.string.offline_handover_success));
                    BusProvider.getInstance().post(event);
                } else {
                    if (DatabaseHelper.countUnuploadedReceipts() > 0) {
                        sendCodeWithArg(R.string.receipt_update_next_time, 1);
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(3);
                        event.setMsg(ViewHelper.getString(R.string.receipt_update_next_time));
                        BusProvider.getInstance().post(event);
                    } else {
                        CashierData cashierData = RamStatic.cashierData;
                        // The counted amount is sent as a single entry of type 1.
                        CashierInputAmount cashierInputAmount = new CashierInputAmount(1, amount);
                        List<CashierInputAmount> cashierInputAmounts = new ArrayList<>(1);
                        cashierInputAmounts.add(cashierInputAmount);
                        HandoverRequest.submitHandoverWithAmounts(
                                cashierData.getLoginCashier().getUid(),
                                cashierData.getRevolvingAmount(),
                                cashierData.getLoginDatetime(),
                                logoutDatetime,
                                tag,
                                cashierInputAmounts
                        );
                    }
                }
            }
        } else if (requestCode == 108) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                BigDecimal qty = product.getQty();
                // Same insert, update or remove rule as request 22. Both lists and the discard
                // summary are refreshed afterwards.
                int index = RamStatic.shared.flowProducts.indexOf(product);
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    if (index > -1) {
                        RamStatic.shared.flowProducts.set(index, product);
                    } else {
                        RamStatic.shared.flowProducts.add(product);
                    }
                } else {
                    if (index > -1) {
                        RamStatic.shared.flowProducts.remove(index);
                    }
                }

                categoryAdapter.notifyDataSetChanged();
                discardAdapter.notifyDataSetChanged();
                updateDiscardSummary();
            }
        } else if (requestCode == 109) {
            // Cancelling only refreshes the views. OK empties the flow list and returns to
            // category mode.
            if (resultCode == Activity.RESULT_CANCELED) {
                categoryAdapter.notifyDataSetChanged();
                discardAdapter.notifyDataSetChanged();
                updateDiscardSummary();
            } else if (resultCode == Activity.RESULT_OK) {
                RamStatic.shared.flowProducts.clear();
                resetToCategoryMode();
            }
        } else if (requestCode == 110) {
            if (resultCode == Activity.RESULT_CANCELED) {
                onCaculateEvent(null);
                updateDiscardSummary();
            } else if (resultCode == Activity.RESULT_OK) {
                exitFlowMode();
            }
        } else if (requestCode == 29
                || requestCode == 56
                || requestCode == 20
                || requestCode == 118
                || requestCode == 228
                || requestCode == 93
                || requestCode == 87
                || requestCode == 105
                || requestCode == 147
                || requestCode == 157
                || requestCode == 158
                || requestCode == 163
                || requestCode == 194) {
            // 194 is the only code in this group that looks at the result. OK sets pendingFlag,
            // and anything else resets selling to mode 1. All the other codes only reopen the
            // menu.
            if (requestCode == 194) {
                if (resultCode == Activity.RESULT_OK) {
                    pendingFlag = true;
                } else {
                    RamStatic.shared.sellMode = 1;
                    RamStatic.shared.resetSell();
                }
            } else {
                if (RamStatic.shouldShowMenu()) {
                    ActivityLauncher.startMenu(MainActivity.this);
                }
            }
        } else if (requestCode == 142) {
            resetCheckoutState();
        } else if (requestCode == 170) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen product is read before the promotion list is cleared, then added on
                // its own. A position of -1 adds nothing.
                int pick = data.getIntExtra("choosePosition", -1);
                if (pick > -1) {
                    Product product = RamStatic.shared.sellingData.promotionProducts.get(pick);
                    RamStatic.shared.sellingData.promotionProducts.clear();
                    RamStatic.shared.addPromotionProduct(product);
                }
            }
        } else if (requestCode == 176) {
            handleActionCode(resultCode);
        } else if (requestCode == 10086) {
            RamStatic.shared.sellMode = 1;
            RamStatic.shared.resetSell();
        } else if (requestCode == 206) {
            onCaculateEvent(null);
        }
    }

    /**
     * Flow-in mode, sell mode 9.
     */
    class FlowInState extends ModeState {
        FlowInState() {
            super();
        }

        @Override
        public void enter() {
            // Sell mode is set before super.enter(), so the base setup runs with mode 9 in place.
            RamStatic.shared.sellMode = 9;
            super.enter();
            titleTv.setText(R.string.flow_in_btn);
            discardListBtn.setText(getString(R.string.flow_in_list));
            updateDiscardSummary();
        }
    }

    /**
     * Mode for adding items to a held receipt, sell mode 6. It hides the hold, serving and
     * get-held controls and relabels checkout.
     */
    class HangAddState extends BaseModeState {
        HangAddState() {
            super();
        }

        @Override
        public void enter() {
            // Unlike FlowInState, the sell mode here is set after super.enter().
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

    /**
     * Runs the base weighing-reset handling, then announces a scanned addition once.
     */
    private class ProductAddListener extends WeighingResetHandler {
        @Override
        public void apply(Product product) {
            super.apply(product);
            // The flag is cleared after the message, so each scan produces at most one "+1"
            // notice.
            if (pendingScanAdd) {
                MainActivity.this.sendMessage(product.getSdkProduct().getName() + " +1");
                pendingScanAdd = false;
            }
        }
    }
}
