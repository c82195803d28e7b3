/*
 * Lets a customer spend one shopping card on products from the card's allowed categories, with
 * per-product quantities kept in a list parallel to the loaded products. Every quantity change
 * calls preparePayment(true), which rebuilds the shared selling data in RamStatic.shared.
 * showResults handles a RefreshEvent of type 19 by either redrawing the total or, after a real
 * payment request, building and submitting a TicketSession. Tapping pay checks network, selection
 * and balance, then asks for a password when required (request 43) and reloads the card from the
 * server. If the balance is unchanged, the payment goes ahead, and a LoadingEvent tagged waitPay
 * either returns the card with its reduced balance or restores the earlier selling state.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.CheckoutCallback;
import cn.valririo.www.checkout.TicketSession;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.ShoppingCardBasisDao;
import cn.valririo.www.database.ShoppingCardDao;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.network.NetworkLogger;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ShoppingCardPayActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.card_ls)
    ListView cardLs;
    @Bind(R.id.total_amount_tv)
    TextView totalAmountTv;
    @Bind(R.id.card_balance_tv)
    TextView cardBalanceTv;
    @Bind(R.id.pay_ll)
    LinearLayout payLl;

    /**
     * Created only for a real payment in preparePayment(false); the submit callbacks post their
     * LoadingEvent only while it is non-null.
     */
    LoadingDialog loadingDialog;
    /**
     * Built in showResults just before submit and used later by onLoadingEvent to save and print;
     * null until a real payment reaches showResults.
     */
    TicketSession checkout;

    private String name;
    private SdkCustomer sdkCustomer;
    private List<SdkCategory> sdkCategories;
    private List<SdkProduct> sdkProducts;
    /**
     * Parallel to sdkProducts by index; each entry starts at 0, and both the +/- buttons and the
     * text watcher keep it between 0 and 999.
     */
    private List<Integer> quantities;
    private SdkShoppingCard shoppingCard;

    /**
     * Set in onCreate only when the option requires it and the customer has a non-empty password;
     * cleared after request 43 returns RESULT_OK.
     */
    private boolean needPayAuth = false;
    /**
     * Passed to setUseQueuePrint for every checkout; nothing in this class changes it.
     */
    private boolean autoPrint = true;
    /**
     * Written by each preparePayment call; showResults reads it to choose between redrawing the
     * total (true) and checking out (false).
     */
    private boolean calcOnly = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_shopping_card_pay);

        // Binding must come before any use of the @Bind fields, such as titleTv below; registering
        // the bus lets the @Subscribe methods receive events.
        ButterKnife.bind(this);
        registerBus();

        // All setup depends on this bundle; without it, the title, balance and list stay empty and
        // sdkProducts stays null.
        Bundle bundle = getIntent().getBundleExtra("bundlename");
        if (bundle != null) {
            sdkCustomer = (SdkCustomer) bundle.getSerializable("customer");
            name = bundle.getString("name");
            sdkCategories = (List<SdkCategory>) bundle.getSerializable("categoryUid");
            shoppingCard = (SdkShoppingCard) bundle.getSerializable("sdkShoppingCard");

            titleTv.setText(name);

            // Example: with the option at 1 and a customer password of "abc", needPayAuth becomes
            // true; with the option at 1 and an empty password, it stays false.
            if (RamStatic.userOption.getCustomerPayAuth() == 1) {
                if (sdkCustomer != null && !StringUtils.isNullOrEmpty(sdkCustomer.getPassword())) {
                    needPayAuth = true;
                }
            }

            cardBalanceTv.setText(getString(R.string.shopping_card_balance) + NumberUtils.formatDefault(shoppingCard.getBalance()));

            // Saves the current selling state because this screen overwrites
            // RamStatic.shared.sellingData; it is restored after success, after a failed payment
            // event and in onDestroy.
            RamStatic.shared.saveSellingState();

            // 查询符合购物卡分类的商品
            int count = sdkCategories.size();
            // Copies each allowed category's uid into an array for the product query, e.g. two
            // categories give a two-element array.
            long[] categoryUids = new long[count];
            for (int i = 0; i < count; i++) {
                categoryUids[i] = sdkCategories.get(i).getUid();
            }

            sdkProducts = ProductDb.getInstance().queryProductsByCategories(1, false, categoryUids);

            count = sdkProducts.size();
            // One zero per loaded product, e.g. five products give [0, 0, 0, 0, 0], so index i
            // always matches sdkProducts.get(i).
            quantities = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                quantities.add(0);
            }

            cardLs.setAdapter(new ShoppingCardAdapter());

            // Shows the currency symbol followed by 0 until the first recalculation replaces it.
            totalAmountTv.setText(CurrencyConfig.currencySymbol + "0");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 43 with RESULT_OK clears the password requirement and continues with the same
        // card refresh that onViewClicked uses when no password is needed.
        switch (requestCode) {
            case 43:
                if (resultCode == RESULT_OK) {
                    needPayAuth = false;
                    refreshShoppingCard();
                }
                break;
        }
    }

    /**
     * The tag is registered through addHandlerTag so onHttpResponse accepts the reply; the loading
     * shown here is hidden when that reply arrives.
     */
    private void refreshShoppingCard() {
        showLoadingRes(R.string.refresh_shopping_card);
        String tagTemp = tag + "getShoppingCard";
        CustomerUtils.loadShoppingCards(sdkCustomer.getUid(), tagTemp);
        addHandlerTag(tagTemp);
    }

    /**
     * Rebuilds the shared selling data from the current quantities; the calcOnly flag stored here
     * tells showResults what to do with the next type-19 refresh.
     */
    private void preparePayment(boolean calcOnly) {
        this.calcOnly = calcOnly;

        // The dialog's tag, tag + "waitPay", is the same tag the submit callbacks put on their
        // LoadingEvent and that onLoadingEvent filters on.
        if (!calcOnly) {
            loadingDialog = LoadingDialog.newInstanceWithMsg(tag + "waitPay", getString(R.string.paying));
            loadingDialog.showFromActivity(this);
        }

        int count = sdkProducts.size();
        List<Product> products = new ArrayList<>(count);
        // Only positive quantities become Products, e.g. quantities [0, 2, 1] yield two Products
        // with quantities 2 and 1.
        for (int i = 0; i < count; i++) {
            Integer qty = quantities.get(i);

            // 数量大于 0 的加入结账列表
            if (qty != null && qty > 0) {
                SdkProduct sdkProduct = sdkProducts.get(i);
                products.add(new Product(sdkProduct, new BigDecimal(qty)));
            }
        }

        RamStatic.shared.sellMode = 1;
        RamStatic.shared.sellingData.loginMember = sdkCustomer;
        RamStatic.shared.sellingData.sdkShoppingCards = new ArrayList<>();
        RamStatic.shared.sellingData.sdkShoppingCards.add(shoppingCard);

        // Uses the surcharge of the first customer pay method whose code is 2, if that method has
        // one; in every other case the surcharge is zero.
        SdkCustomerPayMethod customerPayMethod = null;
        List<SdkCustomerPayMethod> customerPayMethods = RamStatic.customerPayMethods;
        for (SdkCustomerPayMethod item : customerPayMethods) {
            if (item.getCode() == 2) {
                customerPayMethod = item;
                break;
            }
        }
        if (customerPayMethod != null) {
            if (customerPayMethod.hasSurcharge()) {
                RamStatic.shared.sellingData.surcharge = customerPayMethod.getSurcharge();
            } else {
                RamStatic.shared.sellingData.surcharge = BigDecimal.ZERO;
            }
        } else {
            RamStatic.shared.sellingData.surcharge = BigDecimal.ZERO;
        }

        // Clearing products and results before addProducts makes the calculation reflect only the
        // current selection, not leftover items.
        RamStatic.shared.sellingData.products.clear();
        RamStatic.shared.sellingData.resultPlus.clear();

        // Builds the checkout-side card with useAmount equal to its full balance, plus the basis
        // rules stored locally under the card's rule uid.
        ShoppingCard shoppingCard1 = new ShoppingCard();
        shoppingCard1.setUid(shoppingCard.getUid());
        shoppingCard1.setBalance(shoppingCard.getBalance());
        shoppingCard1.setUseAmount(shoppingCard.getBalance());
        shoppingCard1.setShoppingCardRuleUid(shoppingCard.getShoppingCardRuleUid());
        shoppingCard1.setShoppingCardBasiss(TicketSession.toShoppingCardBasisList(
                ShoppingCardBasisDao.getInstance().query("shoppingCardRuleUid=?",
                        new String[]{shoppingCard.getShoppingCardRuleUid() + ""})));
        RamStatic.shared.sellingData.shoppingCard = shoppingCard1;

        // Comes last so the products are added after the member, card and surcharge are in place;
        // with nothing selected, an empty list is added.
        RamStatic.shared.addProducts(products);
    }

    /**
     * Only events tagged waitPay are handled. Callback code 1 saves and prints the ticket and then
     * finishes with success; code 2 discards the selling data and restores the saved state; any
     * other code is ignored.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // 打印小票
        if (event.getTag().equals(tag + "waitPay")) {
            if (event.getCallBackCode() == 1) {
                checkout.saveAndPrint();
                onPaySuccess();
            } else if (event.getCallBackCode() == 2) {
                RamStatic.shared.clearSellingData();
                RamStatic.shared.restoreSellingState();
            }
        }
    }

    /**
     * Unregisters from the bus first so no further events reach this finishing activity. It reads
     * the charged amount before clearing the selling data that holds it, e.g. a balance of 100 and
     * an amount of 30 return the card under "shoppingCard" with a balance of 70.
     */
    private void onPaySuccess() {
        unregisterBus();

        BigDecimal amount = RamStatic.shared.sellingData.amount;
        shoppingCard.setBalance(shoppingCard.getBalance().subtract(amount));

        RamStatic.shared.clearSellingData();
        RamStatic.shared.restoreSellingState();

        Intent intent = new Intent();
        intent.putExtra("shoppingCard", shoppingCard);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Subscribe
    public void showResults(RefreshEvent event) {
        // Any refresh type other than 19 is ignored.
        if (event.getType() != 19) {
            return;
        }

        if (calcOnly) {
            // post runs the text update on the UI thread, whichever thread delivered the event.
            totalAmountTv.post(new Runnable() {
                @Override
                public void run() {
                    totalAmountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(RamStatic.shared.sellingData.amount));
                }
            });
        } else {
            // An empty result list means there is nothing to check out, so no session is built.
            List<Product> results = RamStatic.shared.sellingData.resultPlus;
            if (ListUtil.isNotEmpty(results)) {
                RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
                BigDecimal totalAmount = RamStatic.shared.sellingData.amount;

                // One payment with method code 19 covers the whole calculated amount.
                List<SdkTicketPayment> payments = new ArrayList<>();
                SdkTicketPayment payment = new SdkTicketPayment();
                payment.setPayMethod("\u8d2d\u7269\u5361");
                payment.setName("\u8d2d\u7269\u5361");
                payment.setPayMethodCode(19);
                payment.setAmount(totalAmount);
                payments.add(payment);

                checkout = new TicketSession(RamStatic.shared.externalOrderUid, totalAmount,
                        payments);
                checkout.setUseQueuePrint(autoPrint);
                checkout.setTaxFee(RamStatic.shared.sellingData.discountResult.getTaxFee());
                checkout.setServiceFee(RamStatic.shared.sellingData.discountResult.getServiceFee());
                checkout.setRounding(RamStatic.shared.sellingData.discountResult.getRounding());

                // The session gets copies made by deepCopy instead of the shared resultPlus
                // entries, which are cleared later in onPaySuccess or onLoadingEvent.
                List<Product> products = new ArrayList<>();
                for (Product p : results) {
                    products.add(p.deepCopy());
                }
                checkout.setProducts(products);

                // The customer is attached with four zero amounts.
                checkout.setCustomerInfo(sdkCustomer, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);

                // A single cost entry charges the whole total to this card and records its balance
                // before the payment.
                List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>(1);
                ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                shoppingCardCost.setUid(shoppingCard.getUid());
                shoppingCardCost.setAmount(totalAmount);
                shoppingCardCost.setBalance(shoppingCard.getBalance());
                shoppingCardCost.setExpireDateTime(shoppingCard.getExpireDateTime());
                shoppingCardCost.setStartUseDateTime(shoppingCard.getStartUseDateTime());
                shoppingCardCosts.add(shoppingCardCost);
                checkout.setShoppingCardCosts(shoppingCardCosts);

                checkout.checkout();
                // The session is submitted only when checkout() leaves it pending online pay;
                // otherwise this method ends here.
                if (checkout.isPendingOnlinePay()) {
                    checkout.submit(new CheckoutCallback() {
                        // On success, the event carries status 1 and the paid message; error()
                        // does the same with status 2 and the failure message. In both cases the
                        // event is posted on the UI thread, and only if the loading dialog exists.
                        @Override
                        public void onFinished() {
                            final LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag + "waitPay");
                            if (loadingDialog != null) {
                                loadingEvent.setStatus(1);
                                loadingEvent.setMsg(ViewHelper.getString(R.string.shopping_card_paid));
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        BusProvider.getInstance().post(loadingEvent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void error() {
                            final LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag + "waitPay");
                            if (loadingDialog != null) {
                                loadingEvent.setStatus(2);
                                loadingEvent.setMsg(ShoppingCardPayActivity.this.getString(R.string.shopping_card_pay_fail));
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        BusProvider.getInstance().post(loadingEvent);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData callbackData) {
        String tag = callbackData.getTag();
        // Responses whose tag was never registered through addHandlerTag belong to someone else
        // and are skipped.
        if (!handlerTags.contains(tag)) {
            return;
        }

        Logger.debug("data.tag = " + tag + ", isSuccess = " + callbackData.isSuccess());
        // Every accepted response hides the loading shown by refreshShoppingCard, whether it
        // succeeded or failed.
        hideLoading();

        if (callbackData.isSuccess()) {
            if (tag.equals(this.tag + "getShoppingCard")) {
                SdkShoppingCard[] sdkShoppingCards = (SdkShoppingCard[]) callbackData.getResult();

                // Only the card with the same uid matters. If its server balance differs, payment
                // is aborted; if it matches, the real payment starts; if no card matches, nothing
                // further happens.
                for (SdkShoppingCard item : sdkShoppingCards) {
                    if (item.getUid() == shoppingCard.getUid()) {
                        if (item.getBalance().compareTo(shoppingCard.getBalance()) != 0) {
                            sendCode(R.string.shopping_card_changed);

                            List<SdkShoppingCard> sdkShoppingCardList;
                            // Keeps only those returned cards for which ShoppingCardDao finds an
                            // enabled row under the card's rule uid, then sorts them for the
                            // CustomerEvent.
                            if (sdkShoppingCards != null && sdkShoppingCards.length > 0) {
                                sdkShoppingCardList = new ArrayList<>(sdkShoppingCards.length);

                                ShoppingCardDao shoppingCardDao = ShoppingCardDao.getInstance();
                                for (SdkShoppingCard shoppingCard : sdkShoppingCards) {
                                    if (shoppingCardDao.query("uid=? AND enable=1", new String[]{shoppingCard.getShoppingCardRuleUid() + ""}).size() > 0) {
                                        sdkShoppingCardList.add(shoppingCard);
                                    }
                                }
                            } else {
                                sdkShoppingCardList = new ArrayList<>(0);
                            }

                            CustomerUtils.sortShoppingCards(sdkShoppingCardList);

                            CustomerEvent customerEvent = new CustomerEvent();
                            customerEvent.setType(6);
                            customerEvent.setSdkCustomer(sdkCustomer);
                            customerEvent.setSdkShoppingCards(sdkShoppingCardList);
                            BusProvider.getInstance().post(customerEvent);

                            // RESULT_CANCELED with no extra tells the caller that no payment was
                            // made, after the refreshed card list has been posted.
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            // An unchanged balance, e.g. 80 on the server and 80 locally, leads to
                            // the real payment.
                            preparePayment(false);
                        }

                        break;
                    }
                }
            }
        } else {
            // On failure, the error messages from the card request are shown and the screen stays
            // open.
            if (tag.equals(this.tag + "getShoppingCard")) {
                sendMessage(callbackData.getAllErrorMessage());
            }
        }
    }

    /**
     * Each quantity change only recalculates; a real payment goes through onHttpResponse instead.
     */
    private void updateTotal() {
        preparePayment(true);
    }

    @Override
    protected void onDestroy() {
        // Restores the selling state saved in onCreate, so leaving this screen in any way gives
        // the shared data back.
        RamStatic.shared.restoreSellingState();
        super.onDestroy();
    }

    /**
     * Shows one row per loaded product with +/- buttons and an editable quantity, reading and
     * writing the outer quantities list.
     */
    class ShoppingCardAdapter extends BaseAdapter {
        final int TYPE_SUBTRACT = -1;
        final int TYPE_ADD = 1;

        @Override
        public int getCount() {
            return sdkProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return sdkProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_shopping_card_product_, null);
            }

            // The holder is kept as the view's tag, so a recycled row reuses its looked-up child
            // views.
            ViewHolder2 holder = (ViewHolder2) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder2(convertView);
            }

            // A new position needs a full rebind; for the same position, only the quantity text is
            // refreshed, and only when it differs from the list, e.g. text "2" with a stored 3
            // becomes "3" after a + tap.
            if (holder.position != position) {
                holder.bindPosition(position);
                convertView.setTag(holder);
            } else {
                String qtyStr = holder.qtyEt.getText().toString();
                if (!StringUtils.isNullOrEmpty(qtyStr)) {
                    Integer qty = Integer.parseInt(qtyStr);
                    if (!qty.equals(quantities.get(position))) {
                        holder.refreshQty(position);
                    }
                }
            }

            SdkProduct sdkProduct = sdkProducts.get(position);
            holder.loadProductImage(sdkProduct);

            // A row is disabled when not even one unit is in stock.
            boolean stockEnough = RamStatic.shared.checkStock(sdkProduct, BigDecimal.ONE);
            if (stockEnough) {
                convertView.setEnabled(true);
            } else {
                convertView.setEnabled(false);
            }

            return convertView;
        }

        /**
         * Shared by every +/- button; the position and type come from the view tags set in
         * bindPosition, and a missing tag makes the click do nothing.
         */
        View.OnClickListener qtyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }

                Integer type = (Integer) v.getTag(R.id.tag_type);
                if (type == null) {
                    return;
                }

                SdkProduct sdkProduct = sdkProducts.get(position);
                Integer qty = quantities.get(position);
                // Subtract stops at 0. Add needs stock for one unit and then for qty + 1, and
                // stops at 999, e.g. 999 stays 999 with no message. A failed stock check shows a
                // message and keeps the old quantity.
                if (type == TYPE_SUBTRACT) {
                    if (qty > 0) {
                        qty = qty - 1;
                    }
                } else if (type == TYPE_ADD) {
                    boolean stockEnough = RamStatic.shared.checkStock(sdkProduct, BigDecimal.ONE);
                    if (!stockEnough) {
                        sendCode(R.string.stock_not_enough);
                        return;
                    }
                    if (qty < 999) {
                        stockEnough = RamStatic.shared.checkStock(sdkProduct, new BigDecimal(qty + 1));
                        if (stockEnough) {
                            qty = qty + 1;
                        } else {
                            sendCode(R.string.stock_not_enough);
                        }
                    }
                }

                quantities.set(position, qty);
                Logger.debug("ProductAdapter position = " + position + ", qty = " + qty);

                // Redrawing lets getView update the quantity text; updateTotal then recalculates,
                // even when the quantity did not change.
                notifyDataSetChanged();

                updateTotal();
            }
        };

        /**
         * Caches a row's child views; position starts at -1, so the first getView always performs
         * a full bind.
         */
        class ViewHolder2 {
            TextView nameTv;
            TextView priceTv;
            ImageView subtractIv;
            EditText qtyEt;
            ImageView addIv;
            ImageView outOfStoreIv;
            NetworkImageView img;

            int position = -1;

            public ViewHolder2(View view) {
                nameTv = view.findViewById(R.id.name_tv);
                priceTv = view.findViewById(R.id.price_tv);
                subtractIv = view.findViewById(R.id.subtract_iv);
                qtyEt = view.findViewById(R.id.qty_et);
                addIv = view.findViewById(R.id.add_iv);
                outOfStoreIv = view.findViewById(R.id.out_of_store_iv);
                img = view.findViewById(R.id.img);
            }

            /**
             * 加载商品图片
             */
            private void loadProductImage(SdkProduct sdkProduct) {
                if (sdkProduct == null) {
                    return;
                }

                // Of the cover images for the barcode, the last one with a non-empty path is used,
                // with its path normalized.
                List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{sdkProduct.getBarcode(), "1"});
                SdkProductImage image = null;
                if (sdkProductImages.size() > 0) {
                    for (SdkProductImage sdkProductImage : sdkProductImages) {
                        if (sdkProductImage.getPath() != null && !sdkProductImage.getPath().equals("")) {
                            image = sdkProductImage;
                            image.setPath(ImagePathUtil.normalizePath(image.getPath()));
                        }
                    }
                }

                // The view tag holds the last loaded path, so a new image request is made only
                // when the path changes; with no path, both URL and tag are cleared and the
                // default image is shown.
                String tag = (String) img.getTag();
                img.setDefaultImageResId(ViewHelper.getProductBgSmall());
                img.setErrorImageResId(ViewHelper.getProductBgSmall());

                String imagePath = null;
                if (image != null) {
                    imagePath = image.getPath();
                }

                if (StringUtils.isNullOrEmpty(imagePath)) {
                    img.setImageUrl(null, RequestQueue.getImageLoader());
                    img.setTag(null);
                } else if (StringUtils.isNullOrEmpty(tag)
                        || !tag.equals(image.getPath())) {
                    String url = HttpConfig.getImageBaseUrl() + image.getPath();
                    img.setImageUrl(url, RequestQueue.getImageLoader());
                    img.setTag(image.getPath());
                }

                // The out-of-stock marker follows the same one-unit check that getView uses to
                // disable the row.
                boolean stockEnough = RamStatic.shared.checkStock(sdkProduct, BigDecimal.ONE);
                if (!stockEnough) {
                    outOfStoreIv.setVisibility(View.VISIBLE);
                } else {
                    outOfStoreIv.setVisibility(View.GONE);
                }
            }

            /**
             * Fills the name, price and quantity, points both buttons at this position through
             * tags, attaches a new quantity watcher and then records the position.
             */
            void bindPosition(int position) {
                SdkProduct sdkProduct = sdkProducts.get(position);

                nameTv.setText(sdkProduct.getName());
                priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));

                qtyEt.setText(quantities.get(position) + "");

                subtractIv.setTag(R.id.tag_position, position);
                subtractIv.setTag(R.id.tag_type, TYPE_SUBTRACT);
                subtractIv.setOnClickListener(qtyClickListener);

                addIv.setTag(R.id.tag_position, position);
                addIv.setTag(R.id.tag_type, TYPE_ADD);
                addIv.setOnClickListener(qtyClickListener);

                bindQtyWatcher(position);

                this.position = position;
            }

            void refreshQty(int position) {
                qtyEt.setText(quantities.get(position) + "");
            }

            /**
             * Because the watcher is attached only while focused, setText from bindPosition or
             * refreshQty on an unfocused field does not re-enter updateTotal. Each rebind replaces
             * the focus listener with one tied to the new position.
             */
            void bindQtyWatcher(final int position) {
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String qtyStr = s.toString();
                        // Empty text is ignored, which leaves the stored quantity unchanged.
                        if (!StringUtils.isNullOrEmpty(qtyStr)) {
                            Integer qty;
                            try {
                                qty = Integer.parseInt(qtyStr);
                            } catch (NumberFormatException e) {
                                qty = null;
                            }
                            // Unparsable text or a value above 999, e.g. "1000", is replaced with
                            // the stored quantity; the resulting callback then sees an equal value
                            // and does nothing.
                            if (qty == null || qty > 999) {
                                s.replace(0, s.length(), quantities.get(position) + "");
                                return;
                            }
                            if (!qty.equals(quantities.get(position))) {
                                // Zero is accepted without a stock check; a positive value must
                                // pass the stock check for the whole quantity before it is stored
                                // and the total recalculated.
                                if (qty > 0 && !RamStatic.shared.checkStock(sdkProducts.get(position), new BigDecimal(qty))) {
                                    sendCode(R.string.stock_not_enough);
                                    s.replace(0, s.length(), quantities.get(position) + "");
                                    return;
                                }
                                quantities.set(position, qty);

                                updateTotal();
                            }
                        }
                    }
                };

                // 只在输入框获得焦点时监听手动输入的数量
                qtyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            qtyEt.addTextChangedListener(textWatcher);
                        } else {
                            qtyEt.removeTextChangedListener(textWatcher);
                        }
                    }
                });
            }
        }
    }

    /**
     * Pays only when the network is available, at least one quantity is above zero, and the last
     * calculated amount does not exceed the balance, e.g. an amount of 50 against a balance of 50
     * is allowed. It then asks for the password or refreshes the card directly.
     */
    @OnClick(R.id.pay_ll)
    public void onViewClicked() {
        if (!NetworkUtil.isNetworkAvailable()) {
            NetWarningDialog.newInstance().showFromActivity(this);
            NetworkLogger.log("\u8d2d\u7269\u5361\u5361\u6d88\u8d39\u7f51\u7edc\u51fa\u9519");
            return;
        }

        BigDecimal totalQty = BigDecimal.ZERO;
        boolean hasProduct = false;
        int count = sdkProducts.size();
        for (int i = 0; i < count; i++) {
            Integer qty = quantities.get(i);

            if (qty != null && qty > 0) {
                if (!hasProduct) {
                    hasProduct = true;
                }
            }
        }

        BigDecimal amount = RamStatic.shared.sellingData.amount;
        if (!hasProduct) {
            sendCode(R.string.not_select_product);
            return;
        } else {
            if (amount.compareTo(shoppingCard.getBalance()) <= 0) {
                if (needPayAuth) {
                    ActivityLauncher.openCustomerPassword(this, sdkCustomer);
                } else {
                    refreshShoppingCard();

                }
            } else {
                sendCode(R.string.shopping_card_not_enough);
            }
        }
    }
}
