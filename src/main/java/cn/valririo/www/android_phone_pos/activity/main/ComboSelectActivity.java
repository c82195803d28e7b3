/*
 * Lets the user fill one promotion combo. The activity reads the combo name, the price range and
 * an optional group index to edit from the intent, and takes the combo lines from
 * RamStatic.shared.sellingData.promotionCombos. Lines with no real option package are fixed items
 * and appear in regularNls through RegularProductAdapter. Every other package becomes one
 * expandable group, and each group holds one OptionProductAdapter whose rows the user picks and
 * sets quantities for. Row detail clicks record currentPackage before opening the product detail
 * screen, and onActivityResult uses it to send the edited product back to the right adapter. The
 * choose button validates quantities, tags and stock, then either writes the products into the
 * shared sale or returns them to the caller.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.view.StaticExpandableListView;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.TicketItemPackage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.grantland.widget.AutofitTextView;

public class ComboSelectActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.current_symbol_tv)
    TextView currentSymbolTv;
    @Bind(R.id.current_price_tv)
    TextView currentPriceTv;
    @Bind(R.id.original_symbol_tv)
    TextView originalSymbolTv;
    @Bind(R.id.original_price_tv)
    TextView originalPriceTv;
    @Bind(R.id.del_line_v)
    View delLineV;
    @Bind(R.id.original_rl)
    RelativeLayout originalRl;
    @Bind(R.id.current_ll)
    LinearLayout currentLl;
    @Bind(R.id.regular_nls)
    NonScrollListView regularNls;
    @Bind(R.id.option_product_elv)
    StaticExpandableListView optionProductElv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.choose_btn)
    Button chooseBtn;
    @Bind(R.id.guider_flag_iv)
    ImageView guiderFlagIv;
    @Bind(R.id.remark_flag_iv)
    ImageView remarkFlagIv;
    /**
     * The price range comes from the intent; when the two bounds are equal, one price and a
     * possible struck-through original are shown, otherwise "min~max".
     */
    private BigDecimal minComboPrice;
    private BigDecimal maxComboPrice;
    private RegularProductAdapter regularAdapter;
    private OptionPackageAdapter optionAdapter;
    private List<Product> groupProducts;
    /**
     * Set by a detail click listener just before the detail screen opens; onActivityResult
     * compares it with defaultPackage by identity to choose which adapter gets the returned
     * product.
     */
    private SyncPromotionOptionPackage currentPackage;
    /**
     * Map key for combo lines whose package is missing or has a null or zero option quantity; code
     * checks it by reference, so it stands apart from any package taken from a combo.
     */
    private SyncPromotionOptionPackage defaultPackage = new SyncPromotionOptionPackage();
    /**
     * Every combo line grouped by its package, defaultPackage included; the lists are new
     * ArrayLists, so removals made by the adapters do not touch combos.
     */
    private Map<SyncPromotionOptionPackage, List<SdkPromotionCombo>> allPackageComboMap = new HashMap<>(3);
    /**
     * Same lists as allPackageComboMap minus the defaultPackage entry; these are the choosable
     * packages.
     */
    private Map<SyncPromotionOptionPackage, List<SdkPromotionCombo>> optionPackageComboMap = new HashMap<>(3);
    private String groupName;
    /**
     * Index-aligned with optionPackages. An entry stays null until that package's child view is
     * first built, and the confirm step reports a null entry as an unselected package.
     */
    private List<OptionProductAdapter> optionProductAdapters;
    /**
     * The shared combo lines for the combo being chosen; they are assumed to belong to one
     * SdkPromotionComboGroup and one promotion rule, since only combos.get(0) is read for those.
     */
    private List<SdkPromotionCombo> combos;
    /**
     * -1 means a new combo. Otherwise it is the index in RamStatic.shared.groupProducts of the
     * group being edited, which is replaced on confirm.
     */
    private int groupPosition = -1;
    /**
     * True when the caller passed passProductSelect = 1; the confirmed products are then returned
     * in the result instead of added to the sale.
     */
    private boolean passProductSelect = false;
    /**
     * Set from the guider chooser result (request 41) and applied to every product on confirm.
     */
    private List<SdkGuider> guiders;
    /**
     * Set from the remark input result (request 42); on confirm it is applied only to products
     * that carry no remark of their own.
     */
    private String remark;

    /**
     * Filled and sorted by uid in the OptionPackageAdapter constructor; expandable group positions
     * and optionProductAdapters indexes both point into it.
     */
    private List<SyncPromotionOptionPackage> optionPackages = new ArrayList<>(5);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_combo_select);
        // Views must be bound before any of the setText or visibility calls below.
        ButterKnife.bind(this);
        registerBus();

        titleTv.setText(R.string.option_combo);

        Intent intent = getIntent();
        groupName = intent.getStringExtra("groupName");
        // Both price extras are required, because minComboPrice.compareTo(maxComboPrice) runs
        // without a null check.
        minComboPrice = (BigDecimal) intent.getSerializableExtra("minComboPrice");
        maxComboPrice = (BigDecimal) intent.getSerializableExtra("maxComboPrice");
        combos = RamStatic.shared.sellingData.promotionCombos;
        // The "maxComboPosition" extra carries the index of an existing group to edit; -1 or
        // missing means a new combo.
        groupPosition = intent.getIntExtra("maxComboPosition", -1);

        String btnStr = intent.getStringExtra("chooseBtnStr");
        int from = intent.getIntExtra("passProductSelect", -1);
        passProductSelect = 1 == from;
        // This only relabels the button; the behaviour change rests on passProductSelect alone.
        if (!TextUtils.isEmpty(btnStr) || passProductSelect) {
            chooseBtn.setText(getString(R.string.use_pass_product));
        }

        // With no combo lines there is nothing to show, so the screen reports an error and closes
        // before any map or adapter is built.
        if (!ListUtil.isNotEmpty(combos)) {
            sendCode(R.string.combo_error);
            finish();
            return;
        }

        if (groupPosition > -1) {
            // When editing, the adapters use these existing products to preselect rows and carry
            // over their details.
            groupProducts = RamStatic.shared.groupProducts.get(groupPosition).getGroupProducts();
        }

        allPackageComboMap.clear();
        optionPackageComboMap.clear();
        // Groups the lines by package. For example, line A with no package and lines B and C in
        // package P give {defaultPackage: [A], P: [B, C]}.
        for (SdkPromotionCombo combo : combos) {
            // This local hides the field of the same name; the field currentPackage is not changed
            // by this loop.
            SyncPromotionOptionPackage currentPackage = combo.getSyncPromotionOptionPackage();
            Logger.debug("currentPackage = " + currentPackage);
            if (currentPackage == null || currentPackage.getOptionQuantity() == null || currentPackage.getOptionQuantity().compareTo(BigDecimal.ZERO) == 0) {
                currentPackage = defaultPackage;
            }

            List<SdkPromotionCombo> sCombos = allPackageComboMap.get(currentPackage);
            if (sCombos == null) {
                sCombos = new ArrayList<>();
            }
            sCombos.add(combo);
            allPackageComboMap.put(currentPackage, sCombos);
        }

        // The comparison is by reference, matching how defaultPackage was substituted above.
        for (SyncPromotionOptionPackage pck : allPackageComboMap.keySet()) {
            if (pck != defaultPackage) {
                optionPackageComboMap.put(pck, allPackageComboMap.get(pck));
            }
        }


        Logger.debug("ComboSelectFragment allPackageComboMap.size = " + allPackageComboMap.size());
        Logger.debug("ComboSelectFragment optionPackageComboMap.size = " + optionPackageComboMap.size());

        List<SdkPromotionCombo> cs;
        cs = allPackageComboMap.get(defaultPackage);
        // The fixed items list is shown only when at least one line fell into defaultPackage.
        if (cs != null && cs.size() != 0) {
            regularAdapter = new RegularProductAdapter(allPackageComboMap.get(defaultPackage));
            regularNls.setAdapter(regularAdapter);
            regularNls.setVisibility(View.VISIBLE);
        } else {
            regularNls.setVisibility(View.GONE);
        }


        nameTv.setText(groupName);
        currentSymbolTv.setText(CurrencyConfig.currencySymbol);
        originalSymbolTv.setText(CurrencyConfig.currencySymbol);
        if (minComboPrice.compareTo(maxComboPrice) == 0) {
            currentPriceTv.setText(NumberUtils.formatDefault(minComboPrice));

            BigDecimal originalPrice = BigDecimal.ZERO;
            for (SdkPromotionCombo comb : combos) {
                if (comb.getSdkProduct() != null) {
                    originalPrice = originalPrice.add(comb.getProductQuantity().multiply(comb.getSdkProduct().getSellPrice()));
                }
            }

            if (minComboPrice.compareTo(originalPrice) != 0) {
                originalPriceTv.setText(NumberUtils.formatDefault(originalPrice));
                originalRl.setVisibility(View.VISIBLE);

                // The width of originalPriceTv is known only after layout, so the strike line is
                // resized in a posted runnable, to the text width plus 24 pixels.
                originalPriceTv.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams lp = delLineV.getLayoutParams();
                        lp.width = originalPriceTv.getWidth() + 24;
                        delLineV.setLayoutParams(lp);
                    }
                });

            } else {
                originalRl.setVisibility(View.GONE);
            }
        } else {
            currentPriceTv.setText(NumberUtils.formatDefault(minComboPrice) + "~" + NumberUtils.formatDefault(maxComboPrice));
        }


        // A null indicator removes the default expand arrow, since groups are always open.
        optionProductElv.setGroupIndicator(null);
        optionAdapter = new OptionPackageAdapter();
        optionProductElv.setAdapter(optionAdapter);
        // Before any group is expanded the flat item count equals the group count, so this loop
        // expands every package once.
        int length = optionProductElv.getCount();
        for (int i = 0; i < length; i++) {
            optionProductElv.expandGroup(i);
        }

        optionProductElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 返回true表示activity处理了点击事件，屏蔽掉了ExpandableListView自带的点击事件实现
                return true;
            }
        });

        // Function mode 4 hides the guider choice and, in onResume, switches to immersive mode.
        if (SettingsLoader.funMode == 4) {
            guiderTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the product detail screen; "position" is the row index that
            // openProductDetail sent.
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    Product product = (Product) data.getSerializableExtra("product");
                    int index = data.getIntExtra("position", -1);
                    if (index == -1) {
                        return;
                    }

                    // currentPackage was set by whichever detail listener opened the screen, so a
                    // fixed item goes to regularAdapter and an option product goes to its own
                    // package adapter.
                    if (currentPackage == defaultPackage) {
                        Logger.debug("onComboProductEvent index = -1");
                        regularAdapter.setProduct(index, product);
                    } else {
                        // The lookup uses indexOf, so a package that is not in optionPackages is
                        // ignored.
                        int packageIndex = optionPackages.indexOf(currentPackage);
                        Logger.debug("onComboProductEvent index = " + packageIndex);
                        if (packageIndex > -1) {
                            optionProductAdapters.get(packageIndex).setProduct(index, product);
                        }
                    }
                }
                break;

            case 42:
                if (resultCode == Activity.RESULT_OK) {
                    remark = data.getStringExtra("remark");
                    // The flag icon mirrors whether any order-level remark is set.
                    if (!StringUtils.isNullOrEmpty(remark)) {
                        remarkFlagIv.setVisibility(View.VISIBLE);
                    } else {
                        remarkFlagIv.setVisibility(View.GONE);
                    }
                }
                break;

            case 41:
                if (resultCode == Activity.RESULT_OK) {
                    guiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                    // The flag icon mirrors whether any guider is selected.
                    if (ListUtil.isNotEmpty(guiders)) {
                        guiderFlagIv.setVisibility(View.VISIBLE);
                    } else {
                        guiderFlagIv.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * 绑定规格
     *
     * @param tv
     */
    private boolean bindAttributes(Product product, TextView tv) {
        // Builds the attribute line for a row: spec attributes first, then the product remark,
        // then the tags. An attribute counts only if it is non-empty and not "y" or "n". For
        // example, attribute1 "Large", attribute2 "n", remark "less ice" and tag Pearl worth 2
        // give "Large, less ice, Pearl(+" followed by the formatted 2 and ")". The text view is
        // hidden and true/false returned depending on whether anything was built.
        String attribute1 = product.getSdkProduct().getAttribute1();
        String attribute2 = product.getSdkProduct().getAttribute2();
        if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {

        } else {
            attribute1 = "";
        }
        if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
            if (!StringUtils.isNullOrEmpty(attribute1)) {
                attribute2 = attribute1 + ", " + attribute2;
            }
        } else {
            // When attribute2 is dropped, it takes attribute1's value (possibly empty), so from
            // here on attribute2 holds the combined spec text.
            attribute2 = attribute1;
        }

        StringBuffer tagsSb = new StringBuffer(20);
        String price;
        List<SdkProductAttribute> attributes = product.getTags();
        if (ListUtil.isNotEmpty(attributes)) {
            int length = attributes.size();
            for (int i = 0; i < length; i++) {
                SdkProductAttribute attribute = attributes.get(i);
                // getAttributeValue must be a numeric string, because new BigDecimal throws
                // NumberFormatException otherwise.
                BigDecimal subPrice = new BigDecimal(attribute.getAttributeValue());
                price = "";
                // A positive price gets an explicit plus sign and a negative one keeps its own
                // minus; a zero price adds nothing after the tag name.
                if (subPrice.signum() == 1) {
                    price = "(+" + NumberUtils.formatDefault(subPrice) + ")";
                } else if (subPrice.signum() == -1) {
                    price = "(" + NumberUtils.formatDefault(subPrice) + ")";
                }
                tagsSb.append(attribute.getAttributeName() + price);
                if (i != length - 1) {
                    tagsSb.append(",");
                }
            }
        }

        StringBuilder attrStringBuilder = new StringBuilder(20);
        if (attribute2.length() > 0) {
            attrStringBuilder.append(attribute2);
        }

        String remark = product.getRemarks();
        if (!StringUtils.isNullOrEmpty(remark)) {
            if (attrStringBuilder.length() > 0) {
                attrStringBuilder.append(", ");
            }
            attrStringBuilder.append(remark);
        }

        if (tagsSb.length() > 0) {
            if (attrStringBuilder.length() > 0) {
                attrStringBuilder.append(", ");
            }
            attrStringBuilder.append(tagsSb.toString());
        }

        if (attrStringBuilder.length() > 0) {
            tv.setText(attrStringBuilder.toString());

            tv.setVisibility(View.VISIBLE);
            return true;
        } else {
            tv.setText("");
            tv.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Opens the product detail screen for one row with "from" set to 2. onActivityResult's
     * request-9 branch reads back the same "position" and "product" extras, so position must be
     * the row index in the adapter that set currentPackage.
     */
    private void openProductDetail(Product p, Integer groupBatchUId, String groupName, int position) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("product", p);
        intent.putExtra("from", 2);
        ActivityLauncher.startForResult9(this, intent);
    }

    @OnClick({R.id.guider_tv, R.id.remark_tv, R.id.choose_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guider_tv:
                Intent intent = new Intent(this, GuiderChooseActivity.class);
                // The current guiders are passed in so the chooser can start from the present
                // selection; the result comes back as request 41.
                intent.putExtra("sdkGuiders", (Serializable) guiders);
                ActivityLauncher.startForResult41(this, intent);
                break;

            case R.id.remark_tv:
                ActivityLauncher.openRemarkInput(this, remark);
                break;

            case R.id.choose_btn:
                // Confirms the combo in this order: collect the fixed and option products, check
                // each package's quantity, check tags and stock, then replace any edited group,
                // stamp the group ids and either add the products to the sale or return them.
                List<Product> selectedProducts = new ArrayList<>();
                List<Product> regularProducts;

                //登记套餐组内的普通商品
                if (regularAdapter != null) {
                    regularProducts = regularAdapter.getProducts();
                    for (Product p : regularProducts) {
                        // A null fixed item means no product could be matched or created for that
                        // line, so the combo cannot be completed.
                        if (p == null) {
                            sendCode(R.string.stock_not_enough);
                            return;
                        }
                    }

                    selectedProducts.addAll(regularProducts);
                }

                // A null entry means that package's child view was never built and its adapter
                // does not exist, which is reported as an unselected package.
                List<OptionProductAdapter> optionAdapters = optionAdapter.getOptionAdapters();
                if (optionAdapters != null) {
                    List<Product> optionProducts;
                    for (OptionProductAdapter adapter : optionAdapters) {
                        if (adapter != null) {
                            optionProducts = adapter.getSelectedProducts();

                            BigDecimal currentQty = BigDecimal.ZERO;

                            for (Product product : optionProducts) {
                                selectedProducts.add(product);
                                currentQty = currentQty.add(product.getQty());
                            }

                            // A package's total must equal its option quantity exactly. For
                            // example, with option quantity 2 and one product of quantity 1
                            // picked, the whole confirm is rejected.
                            if (currentQty.compareTo(adapter.optionQuantity) != 0) {
                                selectedProducts.clear();
                                String packageName = adapter.getSyncPromotionOptionPackage().getPackageName();
                                sendMessage(getString(R.string.option_combo) + (packageName == null ? "" : packageName) + getString(R.string.qty_error));
                                return;
                            }
                        } else {
                            sendCode(R.string.combo_not_select);
                            return;
                        }
                    }
                }


                // When editing, the group's current products are already counted against stock.
                // Their quantity is credited back: if the group held Cola × 1 and the new
                // selection has Cola × 2, stock is checked only for 1.
                List<Product> checkProducts = new ArrayList<>(8);
                if (groupPosition > -1) {
                    checkProducts = RamStatic.shared.groupProducts.get(groupPosition).getGroupProducts();
                }

                int checkCnt = selectedProducts.size();
                for (Product checkProduct : selectedProducts) {
                    Logger.debug("checkProduct = " + checkProduct);
                    SdkProduct sdkProduct = checkProduct.getSdkProduct();
                    // Products that require a tag choice must have at least one tag before the
                    // combo can be confirmed.
                    if (checkProduct.tagHas2Select() && !ListUtil.isNotEmpty(checkProduct.getTags())) {
                        sendMessage(getString(R.string.select_product_tag_first, sdkProduct.getName()));
                        return;
                    }

                    BigDecimal needQty = checkProduct.getQty();
                    if (ListUtil.isNotEmpty(checkProducts)) {
                        for (Product p : checkProducts) {
                            if (checkProduct.isSameProduct(p)) {
                                needQty = needQty.subtract(p.getQty());
                                break;
                            }
                        }
                    }
                    if (!RamStatic.shared.checkStock(sdkProduct, needQty)) {
                        sendMessage(sdkProduct.getName() + getString(R.string.stock_not_enough));
                        selectedProducts.clear();
                        return;
                    }
                }

                if (groupPosition > -1) {
                    // The edited group is removed only after every check has passed, so a failed
                    // confirm leaves the old group intact.
                    RamStatic.shared.removeGroup(groupPosition, false);
                }

                // All products of this confirm share one group uid, one fresh batch uid and one
                // ticket item package of quantity 1 priced at the group's combo price.
                SdkPromotionComboGroup group = combos.get(0).getSdkPromotionComboGroup();
                long groupUid = group.getUid();
                long groupBatchUid = NumberUtils.generateTimestampId();
                String ticketItemPackageUid = UUID.randomUUID().toString();
                TicketItemPackage tip = TicketItemPackage.createTicketItemPackage(group, BigDecimal.ONE, ticketItemPackageUid, group.getComboPrice());

                List<Product> passProducts = new ArrayList<>(selectedProducts.size());
                // checkCnt was taken before the checks, and selectedProducts is not changed on the
                // paths that reach this point, so the count still matches.
                for (int i = 0; i < checkCnt; i++) {
                    Product product = selectedProducts.get(i);
                    product.setSdkGuiders(guiders);
                    if (StringUtils.isNullOrEmpty(product.getRemarks())) {
                        product.setRemarks(remark);
                    }
                    product.setGroupUid(groupUid);
                    product.setGroupBatchUId(groupBatchUid);
                    product.setTicketItemPackage(tip);
                    if (passProductSelect) {
                        passProducts.add(product);
                    } else {
                        RamStatic.shared.updateProductAt(product, -1, false, false);
                    }
                }

                //移除关联的次卡
                long promotionRuleUid = combos.get(0).getSdkPromotionRule().getUid();
                if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.passProducts)) {
                    for (CheckedPassProduct checkedPassProduct : RamStatic.shared.sellingData.passProducts) {
                        PassProduct p = checkedPassProduct.getPassProduct();
                        // Any pass product tied to the same promotion rule as this combo is
                        // detached from the sale.
                        if (p.getPromotionRuleUid() != null && p.getPromotionRuleUid() == promotionRuleUid) {
                            RamStatic.shared.removeCustomerPassProductUid(p.getCustomerPassProductUid());
                        }
                    }
                }

                // In pass-product mode the caller receives the group uid and the products instead
                // of them being added here; otherwise discounts are recalculated for the updated
                // sale.
                if (passProductSelect) {
                    Intent dataI = new Intent();
                    dataI.putExtra("groupUid", groupUid);
                    dataI.putExtra("product", (ArrayList<Product>) passProducts);
                    setResult(Activity.RESULT_OK, dataI);
                    finish();
                } else {
                    RamStatic.shared.refreshDiscount();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * Expandable list with one group per option package, each with exactly one child that hosts a
     * NonScrollListView of that package's products. The constructor sorts optionPackages by uid,
     * so group order does not depend on HashMap iteration. It also pre-fills optionProductAdapters
     * with nulls so getChildView can set an adapter by group index.
     */
    class OptionPackageAdapter extends BaseExpandableListAdapter {

        public OptionPackageAdapter() {
            for (SyncPromotionOptionPackage p : optionPackageComboMap.keySet()) {
                optionPackages.add(p);
            }

            Collections.sort(optionPackages, new Comparator<SyncPromotionOptionPackage>() {
                @Override
                public int compare(SyncPromotionOptionPackage p1, SyncPromotionOptionPackage p2) {
                    if (p1.getUid() > p2.getUid()) {
                        return 1;
                    } else if (p1.getUid() < p2.getUid()) {
                        return -1;
                    }

                    return 0;
                }
            });

            optionProductAdapters = new ArrayList<>(optionPackages.size());
            for (int i = 0; i < optionPackages.size(); i++) {
                optionProductAdapters.add(null);
            }
        }

        @Override
        public int getGroupCount() {
            return optionPackages.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return optionPackages.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Only child 0 is ever requested, because getChildrenCount returns 1; that child maps
            // to the package's first combo line.
            return optionPackageComboMap.get(optionPackages.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition * 25452484 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            // The header reads either the package name followed by "(line count, choose text,
            // option quantity)", or the same parts without the name and parentheses. For example,
            // with 3 lines, option quantity 2 and name "Drinks", it reads "Drinks(3" + choose text
            // + "2)".
            view = getLayoutInflater().inflate(R.layout.adapter_combo_option_package, null);

            String optionPackageName = optionPackages.get(groupPosition).getPackageName();
            String content = optionPackageName == null ?
                    (optionPackageComboMap.get(optionPackages.get(groupPosition)).size() + ViewHelper.getString(R.string.choose) + optionPackages.get(groupPosition).getOptionQuantity()) :
                    (optionPackageName + "(" + optionPackageComboMap.get(optionPackages.get(groupPosition)).size() + ViewHelper.getString(R.string.choose) + optionPackages.get(groupPosition).getOptionQuantity() + ")");
            ((TextView) view.findViewById(R.id.ntf_msg_tv)).setText(content);

            // A disabled header, together with the consumed group click, keeps the packages from
            // reacting to taps.
            view.setEnabled(false);

            return view;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_combo_product_list, null);
                NonScrollListView productNls = convertView.findViewById(R.id.option_nls);
                final OptionProductAdapter adapter;
                if (optionProductAdapters.get(groupPosition) == null) {
                    adapter = new OptionProductAdapter(optionPackages.get(groupPosition), optionPackageComboMap.get(optionPackages.get(groupPosition)));
                    optionProductAdapters.set(groupPosition, adapter);
                }
                productNls.setAdapter(optionProductAdapters.get(groupPosition));
                productNls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Logger.debug("onItemClick position = " + position);
                        if (position < 0) {
                            return;
                        }

                        SdkPromotionCombo comb = optionPackageComboMap.get(optionPackages.get(groupPosition)).get(position);
                        SdkProduct sdkProduct = comb.getSdkProduct();
                        // A row is choosable only if at least one unit is in stock.
                        if (!RamStatic.shared.checkStock(sdkProduct, BigDecimal.ONE)) {
                            String warning = sdkProduct.getName() + getString(R.string.stock_not_enough);
                            sendMessage(warning);
                        } else {


                            BigDecimal optionQty = optionPackages.get(groupPosition).getOptionQuantity();
                            // For a single-choice package a tap toggles the row and clears the
                            // others. For a quantity above 1 a quantity popup opens on the row's
                            // quantity view. A quantity below 1 does nothing.
                            if (optionQty.compareTo(BigDecimal.ONE) == 0) {
                                optionProductAdapters.get(groupPosition).selectOnly(position);
                            } else if (optionQty.compareTo(BigDecimal.ONE) > 0) {
                                final OptionProductAdapter productAdapter = optionProductAdapters.get(groupPosition);
                                View currentView = productAdapter.getQtyView(position, productNls);


                                Product product = productAdapter.products.get(position);
                                // The popup starts from the row's current quantity, or 1 for an
                                // unpicked row, and is given optionQty as its second value.
                                BigDecimal initQty = BigDecimal.ONE;
                                if (product != null) {
                                    initQty = product.getQty();
                                }

                                QtyEditorPopup qtyEditorPopup = new QtyEditorPopup(currentView, initQty, optionQty, new QtyEditorPopup.QtyChangeListener() {
                                    @Override
                                    public void onQtyChanged(BigDecimal newQty) {
                                        productAdapter.setProductQty(position, newQty);
                                    }
                                });
                                qtyEditorPopup.show();
                            }
                        }
                    }
                });

                convertView.setTag(groupPosition * 1000 + childPosition);
            } else {
                // Same wiring as the branch above, for a recycled view that last served another
                // group or has no tag; the out-of-stock message here leaves out the product name.
                if (convertView.getTag() == null || ((int) convertView.getTag()) != groupPosition * 1000 + childPosition) {
                    NonScrollListView productNls = convertView.findViewById(R.id.option_nls);
                    final OptionProductAdapter adapter;
                    if (optionProductAdapters.get(groupPosition) == null) {
                        adapter = new OptionProductAdapter(optionPackages.get(groupPosition), optionPackageComboMap.get(optionPackages.get(groupPosition)));
                        optionProductAdapters.set(groupPosition, adapter);
                    }
                    productNls.setAdapter(optionProductAdapters.get(groupPosition));
                    productNls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            Logger.debug("onItemClick position = " + position);
                            if (position < 0) {
                                return;
                            }

                            SdkPromotionCombo comb = optionPackageComboMap.get(optionPackages.get(groupPosition)).get(position);
                            SdkProduct sdkProduct = comb.getSdkProduct();
                            if (!RamStatic.shared.checkStock(sdkProduct, BigDecimal.ONE)) {
                                sendCode(R.string.stock_not_enough);
                            } else {


                                BigDecimal optionQty = optionPackages.get(groupPosition).getOptionQuantity();
                                Logger.debug("optionQty = " + optionQty);
                                if (optionQty.compareTo(BigDecimal.ONE) == 0) {
                                    optionProductAdapters.get(groupPosition).selectOnly(position);
                                } else if (optionQty.compareTo(BigDecimal.ONE) > 0) {
                                    final OptionProductAdapter productAdapter = optionProductAdapters.get(groupPosition);
                                    View currentView = productAdapter.getQtyView(position, productNls);


                                    Product product = productAdapter.products.get(position);
                                    BigDecimal initQty = BigDecimal.ONE;
                                    if (product != null) {
                                        initQty = product.getQty();
                                    }

                                    Logger.debug("initQty = " + initQty);

                                    QtyEditorPopup qtyEditorPopup = new QtyEditorPopup(currentView, initQty, optionQty, new QtyEditorPopup.QtyChangeListener() {
                                        @Override
                                        public void onQtyChanged(BigDecimal newQty) {
                                            productAdapter.setProductQty(position, newQty);
                                        }
                                    });
                                    qtyEditorPopup.show();
                                }
                            }
                        }
                    });

                    convertView.setTag(groupPosition * 1000 + childPosition);
                }
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        public List<OptionProductAdapter> getOptionAdapters() {
            return optionProductAdapters;
        }
    }

    /**
     * Adapter for the fixed items of the combo. products is index-aligned with combos: each entry
     * is the product for that line, or null when editing and the line's product is not in the
     * edited group. The constructor removes lines that have no SdkProduct from this list, which is
     * the defaultPackage list held in allPackageComboMap, so the two lists stay the same length.
     */
    class RegularProductAdapter extends BaseAdapter {
        private List<SdkPromotionCombo> combos;
        private List<Product> products;

        public RegularProductAdapter(List<SdkPromotionCombo> combos) {
            this.combos = combos;
            products = new ArrayList<>(combos.size());
            Logger.debug("RegularProductAdapter combos.size = " + combos.size());

            // When editing, the first group product whose SdkProduct equals the line's is
            // deep-copied, so changes here do not touch the group until confirm.
            if (ListUtil.isNotEmpty(groupProducts)) {
                SdkProduct sdkProduct;
                Iterator<SdkPromotionCombo> iterator = combos.iterator();
                while (iterator.hasNext()) {
                    SdkPromotionCombo combo = iterator.next();
                    sdkProduct = combo.getSdkProduct();
                    if (sdkProduct != null) {
                        boolean hasProduct = false;
                        for (int i = 0; i < groupProducts.size(); i++) {
                            Product p = groupProducts.get(i).deepCopy();
                            if (p.getSdkProduct().equals(sdkProduct)) {
                                products.add(p);
                                hasProduct = true;
                                break;
                            }
                        }

                        if (!hasProduct) {
                            products.add(null);
                        }
                    } else {
                        iterator.remove();
                    }
                }
            } else {
                SdkProduct sdkProduct;
                Iterator<SdkPromotionCombo> iterator = combos.iterator();
                while (iterator.hasNext()) {
                    SdkPromotionCombo combo = iterator.next();
                    sdkProduct = combo.getSdkProduct();
                    if (sdkProduct != null) {
                        Logger.debug("sdkProduct = " + sdkProduct.getName());
                        // For a new combo each line starts as a fresh product at the line's fixed
                        // quantity.
                        products.add(new Product(sdkProduct, combo.getProductQuantity()));
                    } else {
                        iterator.remove();
                    }
                }
            }
        }


        @Override
        public int getCount() {
            return combos.size();
        }

        @Override
        public Object getItem(int position) {
            return combos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.adapter_combo_product, parent, false);
            }

            RelativeLayout qtyRL = view.findViewById(R.id.qty_rl);
            TextView qtyTv = view.findViewById(R.id.qty_tv);
            TextView nameTv = view.findViewById(R.id.name_tv);
            TextView attrTv = view.findViewById(R.id.attrs_tv);
            TextView priceTv = view.findViewById(R.id.price_tv);
            ImageView detailIv = view.findViewById(R.id.detail_iv);

            SdkPromotionCombo combo = combos.get(position);
            SdkProduct product = combo.getSdkProduct();
            qtyRL.setSelected(true);
            nameTv.setText(product.getName());
            priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(product.getSellPrice()));
            if (products.get(position) != null) {
                // The shown quantity is the line's fixed quantity as an integer (2.0 shows as
                // "2"), not the product's own quantity.
                qtyTv.setText(combo.getProductQuantity().intValue() + "");

                qtyRL.setSelected(true);
            } else {
                qtyTv.setText("");

                qtyRL.setSelected(false);
            }

            Product product1 = products.get(position);
            if (product1 != null) {
                bindAttributes(product1, attrTv);
            } else {
                attrTv.setText("");

                attrTv.setVisibility(View.GONE);
            }

            // A row is shown enabled only while at least one unit is in stock.
            if (RamStatic.shared.checkStock(product, BigDecimal.ONE)) {
                //库存充足，可以添加到订单
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }

            // The row index rides on the detail icon's tag, so one shared listener serves every
            // row.
            detailIv.setTag(position);
            detailIv.setOnClickListener(detailClickListener);

            return view;
        }

        View.OnClickListener detailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer index = (Integer) view.getTag();
                if (index != null) {
                    // A fixed item with no product cannot be opened, and this case is reported as
                    // out of stock.
                    if (products.get(index) == null) {
                        sendCode(R.string.stock_not_enough);
                        return;
                    }

                    // Marks the fixed item list as the target for the returned product before the
                    // detail screen opens.
                    currentPackage = defaultPackage;
                    openProductDetail(products.get(index), groupPosition, groupName, index);
                }
            }
        };

        public List<Product> getProducts() {
            return products;
        }

        public void setProduct(int position, Product product) {
            Logger.debug("setProduct position = " + position + ", product = " + product);
            // Replaces the row wholesale with the product returned by the detail screen, then
            // redraws the list.
            products.set(position, product);

            notifyDataSetChanged();
        }
    }

    /**
     * Adapter for one option package. products is index-aligned with combos, and null means the
     * row is not picked. For a single-choice package at most one row is non-null. For a larger
     * option quantity, setProductQty keeps the picked total at or below optionQuantity, and the
     * confirm step demands that the total equal it.
     */
    class OptionProductAdapter extends BaseAdapter {
        private List<SdkPromotionCombo> combos;
        private SyncPromotionOptionPackage optionPackage;
        private BigDecimal optionQuantity;
        private List<Product> products;

        public OptionProductAdapter(SyncPromotionOptionPackage optionPackage, List<SdkPromotionCombo> combos) {
            this.optionPackage = optionPackage;
            this.combos = combos;
            Logger.debug("OptionProductAdapter combos.size = " + combos.size());

            optionQuantity = optionPackage.getOptionQuantity();

            products = new ArrayList<>(combos.size());
            SdkProduct sdkProduct;

            // When editing, a row is preselected with a deep copy of the matching group product,
            // and lines with no SdkProduct are removed, as in RegularProductAdapter.
            if (ListUtil.isNotEmpty(groupProducts)) {
                Iterator<SdkPromotionCombo> iterator = combos.iterator();
                while (iterator.hasNext()) {
                    SdkPromotionCombo combo = iterator.next();
                    sdkProduct = combo.getSdkProduct();
                    if (sdkProduct != null) {
                        boolean hasProduct = false;
                        for (int i = 0; i < groupProducts.size(); i++) {
                            Product p = groupProducts.get(i).deepCopy();
                            if (p.getSdkProduct().equals(sdkProduct)) {
                                products.add(p);
                                hasProduct = true;
                                break;
                            }
                        }

                        if (!hasProduct) {
                            products.add(null);
                        }
                    } else {
                        iterator.remove();
                    }
                }
            } else {
                // For a new combo, only the first line whose stock covers the full option quantity
                // is picked, at that quantity. For example, with option quantity 2 and lines [X
                // out of stock, Y, Z], products is [null, Y × 2, null].
                boolean hasSelected = false;
                for (int i = 0; i < combos.size(); i++) {
                    SdkPromotionCombo spc = combos.get(i);
                    sdkProduct = spc.getSdkProduct();
                    if (sdkProduct == null || hasSelected) {
                        products.add(null);
                    } else {
                        //取第一个，默认可以选择的商品
                        if (RamStatic.shared.checkStock(sdkProduct, optionQuantity)) {
                            products.add(new Product(sdkProduct, optionQuantity));
                            hasSelected = true;
                        } else {
                            products.add(null);
                        }
                    }
                }
            }
        }


        @Override
        public int getCount() {
            return combos.size();
        }

        @Override
        public Object getItem(int position) {
            return combos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.adapter_combo_product, parent, false);
            }

            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(view);
            }

            if (viewHolder.position != position) {
                viewHolder.bindData(position);
            }

            Product product = products.get(position);
            if (product != null) {
                bindAttributes(product, viewHolder.attrsTv);

                // A picked row with quantity zero or less is shown as unpicked.
                if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                    viewHolder.qtyTv.setText(NumberUtils.formatDefault(product.getQty()));
                    viewHolder.qtyRl.setSelected(true);
                } else {
                    viewHolder.qtyTv.setText("");
                    viewHolder.qtyRl.setSelected(false);
                }
            } else {
                viewHolder.attrsTv.setText("");
                viewHolder.attrsTv.setVisibility(View.GONE);

                viewHolder.qtyTv.setText("");
                viewHolder.qtyRl.setSelected(false);
            }

            SdkProduct sdkProduct = combos.get(position).getSdkProduct();
            // A row is shown enabled only while at least one unit is in stock.
            if (RamStatic.shared.checkStock(sdkProduct, BigDecimal.ONE)) {
                //库存充足，可以添加到订单
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }

            return view;
        }

        /**
         * Holds one row's views; position stays -1 until bindData has filled the row for an index.
         */
        class ViewHolder {
            @Bind(R.id.qty_tv)
            TextView qtyTv;
            @Bind(R.id.qty_rl)
            RelativeLayout qtyRl;
            @Bind(R.id.name_tv)
            AutofitTextView nameTv;
            @Bind(R.id.attrs_tv)
            AutofitTextView attrsTv;
            @Bind(R.id.price_tv)
            TextView priceTv;
            @Bind(R.id.detail_iv)
            ImageView detailIv;

            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Fills the fixed parts of a row (name, price and detail tag); the changing quantity
             * and attribute parts are set in getView.
             */
            void bindData(int position) {
                this.position = position;

                SdkPromotionCombo combo = combos.get(position);
                SdkProduct sdkProduct = combo.getSdkProduct();
                nameTv.setText(sdkProduct.getName());
                priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));

                detailIv.setTag(position);
                detailIv.setOnClickListener(detailClickListener);
            }
        }

        /**
         * Returns the quantity view of a row to anchor the popup. For a visible row it is taken
         * from the live child; for example, with the first visible row 3 and 4 children, rows 3 to
         * 6 are visible and row 5 is child 2. For a row off screen, a fresh row view is built just
         * to provide the anchor.
         */
        public View getQtyView(int position, NonScrollListView nonScrollListView) {
            View result;
            int start = nonScrollListView.getFirstVisiblePosition();
            int end = start + nonScrollListView.getChildCount() - 1;
            if (position < start || position > end) {
                result = nonScrollListView.getAdapter().getView(position, null, nonScrollListView);
                result = result.findViewById(R.id.qty_rl);
            } else {
                result = nonScrollListView.getChildAt(position - start).findViewById(R.id.qty_rl);
            }

            return result;
        }

        View.OnClickListener detailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer index = (Integer) view.getTag();
                Logger.debug("subProductClickListener position = " + index);
                if (index != null) {
                    Product p = products.get(index);
                    // An unpicked row still opens its detail, using a temporary product of
                    // quantity 1 so the returned product can be placed into this row.
                    if (p == null) {
                        SdkPromotionCombo sdkPromotionCombo = combos.get(index);
                        Logger.debug("subProductClickListener sdkPromotionCombo = " + sdkPromotionCombo);
                        SdkProduct sdkProduct = sdkPromotionCombo.getSdkProduct();
                        p = new Product(sdkProduct, BigDecimal.ONE);
                    }

                    // Marks this package as the target for the returned product before the detail
                    // screen opens.
                    currentPackage = optionPackage;
                    openProductDetail(p, groupPosition, groupName, index.intValue());
                }
            }
        };

        public SyncPromotionOptionPackage getSyncPromotionOptionPackage() {
            return optionPackage;
        }

        /**
         * Toggles single choice: an unpicked row becomes the only pick at quantity 1, and a picked
         * row is cleared without picking another.
         */
        public void selectOnly(int index) {
            Logger.debug("setOnlyOnePosition = " + index);
            Product product = products.get(index);
            if (product == null) {
                //选择当前
                //先清空
                for (int i = 0; i < products.size(); i++) {
                    products.set(i, null);
                }
                SdkPromotionCombo sdkPromotionCombo = combos.get(index);
                products.set(index, new Product(sdkPromotionCombo.getSdkProduct(), BigDecimal.ONE));
            } else {
                //取消当前
                products.set(index, null);
            }

            notifyDataSetChanged();
        }

        /**
         * Sets one row's quantity and keeps the package total within the option quantity. A value
         * above the option quantity is rejected, and so is one not covered by stock. The excess is
         * then taken from the other rows in list order. For example, with option quantity 3 and
         * rows [A × 2, B × 1], setting B to 3 gives a total of 5 and an excess of 2; A's 2 is not
         * more than 2, so A is cleared and the rows become [null, B × 3].
         */
        public void setProductQty(int index, BigDecimal newQty) {
            Logger.debug("setProductQty position = " + index + ", qty = " + newQty);
            Logger.debug("setProductQty position = " + index + ", qty = " + newQty);
            BigDecimal optionQty = optionPackage.getOptionQuantity();
            if (optionQty.compareTo(newQty) < 0) {
                sendCode(R.string.qty_error);
                return;
            }

            SdkPromotionCombo sdkPromotionCombo = combos.get(index);
            SdkProduct sdkProduct = sdkPromotionCombo.getSdkProduct();
            if (!RamStatic.shared.checkStock(sdkProduct, newQty)) {
                String warning = sdkProduct.getName() + getString(R.string.stock_not_enough);
                sendMessage(warning);
            } else {
                products.set(index, new Product(combos.get(index).getSdkProduct(), newQty));

                BigDecimal allCnt = BigDecimal.ZERO;
                for (int i = 0; i < products.size(); i++) {
                    Product product = products.get(i);
                    if (product != null) {
                        allCnt = allCnt.add(product.getQty());
                    }
                }

                BigDecimal subCnt = allCnt.subtract(optionQty);
                Logger.debug("setProductQty allCnt = " + allCnt + ", optionQty = " + optionQty + ", subCnt = " + subCnt);
                if (subCnt.signum() > 0) {
                    //部分选中的移除

                    Product product;
                    for (int i = 0; i < products.size(); i++) {
                        if (index == i) {
                            continue;
                        }

                        product = products.get(i);
                        if (product != null) {
                            BigDecimal productQty = product.getQty();
                            // A row larger than the remaining excess is reduced and ends the trim;
                            // otherwise the whole row is cleared and its quantity is taken off the
                            // excess.
                            if (subCnt.compareTo(productQty) < 0) {
                                product.setQty(product.getQty().subtract(subCnt));

                                Logger.debug("setProductQty i = " + i + ", end");
                                break;
                            } else {
                                products.set(i, null);

                                subCnt = subCnt.subtract(productQty);

                                Logger.debug("setProductQty i = " + i + ", productQty = " + productQty + ", subCnt = " + subCnt);

                                if (subCnt.signum() == 0) {
                                    break;
                                }
                            }
                        }
                    }
                }

                notifyDataSetChanged();
            }
        }

        /**
         * Puts the product returned by the detail screen into its row. A single-choice package
         * clears all other rows first. A larger package does not rebalance its total here, so a
         * wrong sum is caught by the confirm step.
         */
        public void setProduct(int position, Product product) {
            Logger.debug("setProduct position = " + position + ", product = " + product);

            if (optionPackage.getOptionQuantity().compareTo(BigDecimal.ONE) == 0) {
                for (int i = 0; i < products.size(); i++) {
                    products.set(i, null);
                }
                products.set(position, product);
            } else {
                products.set(position, product);
            }

            notifyDataSetChanged();
        }

        /**
         * Only rows with a product and a positive quantity count as picked; the option quantity is
         * just the initial capacity of the list.
         */
        public List<Product> getSelectedProducts() {
            List<Product> selectedProducts = new ArrayList<>(optionQuantity.intValue());
            for (Product product : products) {
                if (product != null && product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                    selectedProducts.add(product);
                }
            }

            return selectedProducts;
        }
    }
}
