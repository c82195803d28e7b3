/*
 * Shows one promotion combo group as a sheet where the user picks products for each option
 * package, then writes the chosen set into the shared ticket. onCreate reads group data from the
 * intent and RamStatic, buckets the combos by option package, sorts the packages by uid and
 * inflates one horizontal list with its own HysProductAdapter per package. Bus events and
 * product-edit results both rebuild the summary text through refreshSelectedText. The choose
 * button checks each package's selection, tags and stock, then replaces any group being edited and
 * adds the products to RamStatic as one package.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newHys.adapter.HysProductAdapter;
import cn.valririo.www.android_phone_pos.view.SpaceItemDecoration;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.HysCoverNotifyEvent;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.RoundAngleImageView2;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.TicketItemPackage;

import com.squareup.otto.Subscribe;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.grantland.widget.AutofitTextView;

public class HysComboSelectActivity extends BaseSlideActivity {

    @Bind(R.id.img)
    RoundAngleImageView2 image;
    @Bind(R.id.out_of_store_iv)
    ImageView outOfStoreIv;
    @Bind(R.id.close_tv)
    TextView closeTv;
    @Bind(R.id.current_price_tv)
    TextView currentPriceTv;
    @Bind(R.id.old_price_tv)
    TextView oldPriceTv;
    @Bind(R.id.tag_rcv)
    RecyclerView tagRcv;
    @Bind(R.id.choose_tv)
    TextView chooseTv;
    @Bind(R.id.tv_sum)
    ExpandableTextView expandableTextView;
    @Bind(R.id.expandable_text)
    TextView expandableText;
    @Bind(R.id.cb_showall)
    CheckBox cbShowall;
    @Bind(R.id.hys_pop_sv)
    ScrollView scrollView;
    @Bind(R.id.ll_content)
    LinearLayout llContent;
    private String groupImgPath;
    private BigDecimal minComboPrice;
    private BigDecimal maxComboPrice;
    /**
     * Products of the group being edited, handed to every adapter. It stays null when the sheet
     * opens for a new group.
     */
    private List<Product> groupProducts;
    private String groupName;
    private String remark;
    private List<SdkGuider> guiders;
    private List<SdkPromotionCombo> comboList;
    private List<HysProductAdapter> comboAdapters;

    /**
     * Sentinel key for combos whose package is missing or has a missing or zero option quantity.
     * It is compared by identity (==) to mark the mandatory group, both here and in onClick.
     */
    private SyncPromotionOptionPackage defaultPackage = new SyncPromotionOptionPackage();

    /**
     * Maps each option package to its combos, so the combos that share a package key end up in one
     * list that is shown as one row.
     */
    private Map<SyncPromotionOptionPackage, List<SdkPromotionCombo>> packageComboMap = new HashMap<SyncPromotionOptionPackage, List<SdkPromotionCombo>>(3);
    /**
     * Index into RamStatic.shared.groupProducts of the group being changed, or -1 when a new group
     * is added.
     */
    private int groupPosition = -1;

    /**
     * Packages in display order. Entry i corresponds to comboAdapters entry i and to the adapter
     * index that product-edit results send back as group_position.
     */
    private List<SyncPromotionOptionPackage> packageList = new ArrayList<SyncPromotionOptionPackage>(5);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hys_pop);
        ButterKnife.bind(this);
        registerBus();
        ThemeColors.applyGradientBackground(this, chooseTv);

        // Hiding the tag list and showing the scroll view leaves only the per-package rows inside
        // llContent visible.
        tagRcv.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        groupName = intent.getStringExtra("groupName");
        groupImgPath = intent.getStringExtra("groupImgPath");
        // Both price extras must be present, because the price block at the end of onCreate calls
        // compareTo on them directly.
        minComboPrice = (BigDecimal) intent.getSerializableExtra("minComboPrice");
        maxComboPrice = (BigDecimal) intent.getSerializableExtra("maxComboPrice");
        // The combos come from the shared selling data rather than from the intent. onClick later
        // takes the combo group from the first entry of this list.
        comboList = RamStatic.shared.sellingData.promotionCombos;
        // The "maxComboPosition" extra becomes groupPosition. Any value above -1 means an existing
        // group is being edited.
        groupPosition = intent.getIntExtra("maxComboPosition", -1);


        LinearLayoutManager tagLinearLayoutManager = new LinearLayoutManager(this);
        tagLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tagRcv.setLayoutManager(tagLinearLayoutManager);
        tagRcv.setHasFixedSize(true);

        image.setDefaultImageResId(ViewHelper.getComboBgSmall());
        image.setErrorImageResId(ViewHelper.getComboBgSmall());

        // Without an image path, the default combo background set above stays in place.
        if (groupImgPath != null) {
            String imgUrl = HttpConfig.getImageBaseUrl() + groupImgPath;
            image.setImageUrl(imgUrl, RequestQueue.getImageLoader());
        }

        // When the combo list is not reported non-empty, the screen shows combo_error and finishes
        // before any row is built. comboAdapters is then left null, which onClick and
        // refreshSelectedText both check.
        if (!ListUtil.isNotEmpty(comboList)) {
            sendCode(R.string.combo_error);
            finish();
            return;
        }

        // On collapse the text is held to two lines, which matches the two-line threshold that
        // refreshSelectedText uses to decide whether cbShowall appears.
        expandableTextView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if (isExpanded == false) {
                    textView.setMaxLines(2);
                }
            }
        });
        // Checking or unchecking forwards a click to expandableTextView to flip its expanded
        // state, and swaps the label between hide and show all.
        cbShowall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                expandableTextView.onClick(expandableTextView);
                if (isChecked) {
                    cbShowall.setText(getResources().getString(R.string.hys_hide));
                } else {
                    cbShowall.setText(getResources().getString(R.string.hys_show_all));
                }
            }
        });
        // The checkbox stays hidden until refreshSelectedText finds the summary ellipsized or
        // longer than two lines.
        cbShowall.setVisibility(View.GONE);

        // Returning true consumes every touch on the inner text view, so the text view itself
        // handles no taps and expansion is driven through cbShowall.
        expandableText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // When editing, the button text becomes the change label, and the group's current products
        // are read so they can be passed to each adapter.
        if (groupPosition > -1) {
            chooseTv.setText(getString(R.string.hys_change_tv));
            groupProducts = RamStatic.shared.groupProducts.get(groupPosition).getGroupProducts();
        }

        // Groups the combos by package. For example, combos A and B with package P (quantity 1)
        // and combo C with no package give P → [A, B] and defaultPackage → [C].
        packageComboMap.clear();
        for (SdkPromotionCombo combo : comboList) {
            SyncPromotionOptionPackage currentPackage = combo.getSyncPromotionOptionPackage();
            Logger.debug("currentPackage = " + currentPackage);
            // A missing or zero option quantity is treated like having no package, so such combos
            // join the mandatory group.
            if (currentPackage == null || currentPackage.getOptionQuantity() == null || currentPackage.getOptionQuantity().signum() == 0) {
                currentPackage = defaultPackage;
            }

            // Get-then-put either appends to the list already stored for the key or starts a new
            // list.
            List<SdkPromotionCombo> comboTempList = packageComboMap.get(currentPackage);
            if (comboTempList == null) {
                comboTempList = new ArrayList<SdkPromotionCombo>();
            }
            comboTempList.add(combo);
            packageComboMap.put(currentPackage, comboTempList);
        }
        Logger.debug("ComboSelectFragment allPackageComboMap.size = " + packageComboMap.size());

        // HashMap iteration order is not defined, which is why the sort below sets the display
        // order.
        for (SyncPromotionOptionPackage key : packageComboMap.keySet()) {
            packageList.add(key);
        }

        //排序上的逻辑,从packageUid来排序
        if (packageList != null && packageList.size() > 0) {
            // Sorts by ascending uid. Using explicit comparisons instead of subtraction avoids
            // overflow when uids are far apart.
            Collections.sort(packageList, new Comparator<SyncPromotionOptionPackage>() {
                @Override
                public int compare(SyncPromotionOptionPackage comboPackage1, SyncPromotionOptionPackage comboPackage2) {
                    if (comboPackage1.getUid() > comboPackage2.getUid()) {
                        return 1;
                    } else if (comboPackage1.getUid() < comboPackage2.getUid()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        // The list is pre-filled with nulls so that set(index, …) in the loop can place each
        // adapter at its package's index. onClick reports any null entry as combo_not_select.
        comboAdapters = new ArrayList<>(packageList.size());
        for (int i = 0; i < packageList.size(); i++) {
            comboAdapters.add(null);
        }


        for (int index = 0; index < packageList.size(); index++) {
            // Each package gets its own inflated row, which is added to llContent in sorted order.
            View view = LayoutInflater.from(this).inflate(R.layout.hys_combo_product_item, null, false);
            AutofitTextView packageTv = view.findViewById(R.id.package_tv);
            TextView noticeTv = view.findViewById(R.id.notice_tv);
            RecyclerView comboRv = view.findViewById(R.id.combo_rv);

            comboRv.setHasFixedSize(true);
            comboRv.addItemDecoration(new SpaceItemDecoration(0, ViewHelper.getDimen(R.dimen.hys_combo_space)));
            LinearLayoutManager comboLinearLayoutManager = new LinearLayoutManager(this);
            comboLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            comboRv.setLayoutManager(comboLinearLayoutManager);
            // This flag becomes true only for defaultPackage and is passed to the adapter to mark
            // the mandatory group.
            boolean canNotSelect = false;
            SyncPromotionOptionPackage optionPackage = packageList.get(index);
            List<SdkPromotionCombo> promotionComboList = packageComboMap.get(optionPackage);
            if (optionPackage != defaultPackage) {
                String packageName = packageList.get(index).getPackageName();

                // Without a package name, the title is the combo count, the choose string and the
                // option quantity. For example, 4 combos needing 2 read "4" + choose + "2". With a
                // name, that same text moves in parentheses into noticeTv.
                if (packageName == null) {
                    packageTv.setText(packageComboMap.get(packageList.get(index)).size() + ViewHelper.getString(R.string.choose)
                            + packageList.get(index).getOptionQuantity());
                } else {
                    packageTv.setText(packageName);
                    noticeTv.setText("(" + packageComboMap.get(packageList.get(index)).size() + ViewHelper.getString(R.string.choose)
                            + packageList.get(index).getOptionQuantity() + ")");
                }
            } else {
                canNotSelect = true;
                String defaultTitle = getResources().getString(R.string.hys_combo_must);
                //必选商品中，是否有存在口味必选的情况
                if (hasFlavourMustSelect(promotionComboList)) {
                    noticeTv.setText(buildFlavourMustNames(promotionComboList) + getResources().getString(R.string.hys_combo_must_self) + ")");
                } else {
                    noticeTv.setText(getResources().getString(R.string.hys_combo_must_1));
                }
                packageTv.setText(defaultTitle);
            }

            // The adapter receives its index, the package and the "HysComboSelectActivity" type
            // string. The index lets results map back to comboAdapters, and the type string lets
            // bus events map back to this screen.
            HysProductAdapter hysProductAdapter = new HysProductAdapter(this, "HysComboSelectActivity",
                    index, optionPackage, promotionComboList, canNotSelect, groupProducts);
            comboAdapters.set(index, hysProductAdapter);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ViewHelper.getDimen(R.dimen.recommend_rv_height));
            // With one to three products the row gets a fixed width, so a short list is not
            // stretched across the screen. Four or more products keep MATCH_PARENT and scroll
            // horizontally.
            if (comboAdapters.get(index).getProducts().size() == 1) {
                linearParams.width = ViewHelper.getDimen(R.dimen.recommend_rv_width_1);
            } else if (comboAdapters.get(index).getProducts().size() == 2) {
                linearParams.width = ViewHelper.getDimen(R.dimen.recommend_rv_width_2);
            } else if (comboAdapters.get(index).getProducts().size() == 3) {
                linearParams.width = ViewHelper.getDimen(R.dimen.recommend_rv_width_3);
            }
            linearParams.setMargins(0, ViewHelper.getDimen(R.dimen.recommend_rv_margin), 0, ViewHelper.getDimen(R.dimen.recommend_rv_margin));
            comboRv.setLayoutParams(linearParams);
            comboRv.setAdapter(comboAdapters.get(index));
            hysProductAdapter.postCoverNotify();


            llContent.addView(view);
        }

        // The struck-through old price is the sum of quantity × sell price over all combos. For
        // example, 2 × 5 + 1 × 8 = 18 is shown struck through next to a combo price of 15.
        // BigDecimal.compareTo ignores scale, so 18.0 and 18.00 count as equal here.
        if (minComboPrice.compareTo(maxComboPrice) == 0) {
            // An equal minimum and maximum show a single price with the currency symbol. Otherwise
            // the else branch shows a range.
            currentPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(minComboPrice));
            BigDecimal oldPrice = BigDecimal.ZERO;
            for (SdkPromotionCombo combo : comboList) {
                oldPrice = oldPrice.add(combo.getProductQuantity().multiply(combo.getSdkProduct().getSellPrice()));
            }

            // The struck-through price is shown only when it differs from the combo price; an
            // equal sum hides the view.
            if (minComboPrice.compareTo(oldPrice) != 0) {
                oldPriceTv.setText(NumberUtils.formatDefault(oldPrice));
                oldPriceTv.setVisibility(View.VISIBLE);
                oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                oldPriceTv.setVisibility(View.GONE);
            }

        } else {
            // The range form, for example 15~20, carries no currency symbol.
            currentPriceTv.setText(NumberUtils.formatDefault(minComboPrice) + "~" + NumberUtils.formatDefault(maxComboPrice));
        }
    }

    /**
     * Returns true as soon as any product in the list has an attribute package whose type is above
     * 2. An empty list returns false. Each product must return a non-null attribute package list.
     */
    private boolean hasFlavourMustSelect(List<SdkPromotionCombo> promotionComboList) {
        for (SdkPromotionCombo combo : promotionComboList) {
            SdkProduct product = combo.getSdkProduct();
            List<SyncProductAttributePackage> attributePackageList = product.getAttributePackages();
            for (SyncProductAttributePackage attributePackage : attributePackageList) {
                if (attributePackage.getPackageType() > 2) {
                    Logger.debug("hasFlavourMustSelect...组中存在口味必选商品");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds "(" followed by the name of each flagged product, each name followed by the
     * enumeration comma "、". For example, flagged Tea and Cake give "(Tea、Cake".
     */
    private String buildFlavourMustNames(List<SdkPromotionCombo> promotionComboList) {
        StringBuffer mustNames = new StringBuffer();

        mustNames.append("(");
        for (SdkPromotionCombo combo : promotionComboList) {
            SdkProduct product = combo.getSdkProduct();

            List<SyncProductAttributePackage> attributePackageList = product.getAttributePackages();
            boolean hasFlavour = false;
            for (SyncProductAttributePackage attributePackage : attributePackageList) {
                if (attributePackage.getPackageType() > 2) {
                    hasFlavour = true;
                }
            }

            if (hasFlavour) {
                mustNames.append(product.getName() + "、");
            }
        }
        // Drops the trailing comma. This is only called after hasFlavourMustSelect returned true
        // for the same list, so at least one name was appended and the removed character is a
        // comma, not the opening parenthesis.
        mustNames.deleteCharAt(mustNames.length() - 1);

        return mustNames.toString();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume, not only the first one, whenever funMode equals 4.
        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2006 returns a replacement product, its position within one package row and that
        // row's index. The product is swapped into the matching adapter, that row is refreshed and
        // the summary is rebuilt.
        if (requestCode == 2006) {
            if (resultCode == RESULT_OK) {
                Product newProduct = (Product) data.getSerializableExtra("product");
                int position = data.getIntExtra("position", -1);
                int group_position = data.getIntExtra("group_position", -1);

                // group_position indexes comboAdapters, which matches the index given to each
                // adapter in onCreate. A missing extra (-1) changes nothing.
                if (group_position > -1) {
                    comboAdapters.get(group_position).setProduct(position, newProduct);
                    comboAdapters.get(group_position).notifyItemChanged(position);
                    refreshSelectedText();
                }
            }
        } else if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                remark = data.getStringExtra("remark");
            }
        }
    }

    @OnClick({R.id.choose_tv, R.id.close_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_tv:
                finish();
                break;
            case R.id.choose_tv:
                // Collects the non-null selections of all adapters, in package order, and sums
                // their quantities per adapter.
                List<Product> selectedCombos = new ArrayList<Product>();
                if (comboAdapters != null) {
                    for (HysProductAdapter adapter : comboAdapters) {
                        if (adapter != null) {
                            List<Product> products = adapter.getSelectedProducts();
                            BigDecimal selectProductQuantity = BigDecimal.ZERO;
                            for (Product product : products) {
                                if (product != null) {
                                    selectedCombos.add(product);
                                    selectProductQuantity = selectProductQuantity.add(product.getQty());
                                }
                            }

                            // In the mandatory group every slot must be filled. A null entry means
                            // a product was left unselected, and the whole choice is rejected.
                            if (adapter.getOptionPackage() == defaultPackage) {
                                boolean beSelectedSuccessful = true;
                                for (Product product : products) {
                                    if (product == null) {
                                        beSelectedSuccessful = false;
                                    }
                                }
                                if (!beSelectedSuccessful) {
                                    sendMessage(getString(R.string.hys_combo_must_select));
                                    return;
                                }
                            } else {
                                //首先判断可选包的选中项的数量是否满足
                                if (selectProductQuantity.compareTo(adapter.getOptionPackage().getOptionQuantity()) != 0) {
                                    selectedCombos.clear();
                                    String packageName = adapter.getOptionPackage().getPackageName();

                                    sendMessage(getString(R.string.option_combo) + (packageName == null ? "" : packageName) + getString(R.string.qty_error));
                                    return;
                                }
                            }

                        } else {
                            // A null adapter slot is reported as combo_not_select, and nothing is
                            // written.
                            sendCode(R.string.combo_not_select);
                            return;
                        }
                    }
                }

                // When editing, this holds the existing group's products, which are used to net
                // out stock. Otherwise it is an empty list.
                List<Product> selectedProducts = new ArrayList<>(8);
                if (groupPosition > -1) {
                    selectedProducts = RamStatic.shared.groupProducts.get(groupPosition).getGroupProducts();
                }
                //标签是否都选择，未选的直接给出提示，则直接返回
                int selectedProductLen = selectedCombos.size();
                for (Product product : selectedCombos) {
                    Logger.debug("checkProduct = " + product);
                    SdkProduct sdkProduct = product.getSdkProduct();
                    // A product that still has tags to pick but none chosen stops the whole choice
                    // with a message naming that product.
                    if (product.tagHas2Select() && !ListUtil.isNotEmpty(product.getTags())) {
                        //这里说明有待选择的标签
                        sendMessage(getString(R.string.select_product_tag_first, sdkProduct.getName()));
                        return;
                    }

                    // 修改已有套餐时，扣除原有的数量后再校验库存
                    BigDecimal qty = product.getQty();
                    if (ListUtil.isNotEmpty(selectedProducts)) {
                        for (Product product1 : selectedProducts) {
                            if (product.isSameProduct(product1)) {
                                qty = qty.subtract(product1.getQty());
                                break;
                            }
                        }
                    }


                    // 检查库存
                    if (!RamStatic.shared.checkStock(sdkProduct, qty)) {
                        sendMessage(sdkProduct.getName() + getString(R.string.sell_out));
                        selectedCombos.clear();
                        return;
                    }

                }

                // The edited group is removed only after every check has passed, so a failed check
                // leaves it untouched.
                if (groupPosition > -1) {
                    RamStatic.shared.removeGroup(groupPosition, false);
                }
                // The group comes from the first combo. All products below share one group uid,
                // one batch uid and one ticket package with quantity one, priced at the group's
                // combo price.
                SdkPromotionComboGroup sdkPromotionComboGroup = comboList.get(0).getSdkPromotionComboGroup();
                long comboGroupUid = sdkPromotionComboGroup.getUid();
                long batchUid = NumberUtils.generateTimestampId();
                String tagUid = UUID.randomUUID().toString();
                TicketItemPackage ticketItemPackage = TicketItemPackage.createTicketItemPackage(sdkPromotionComboGroup, BigDecimal.ONE, tagUid, sdkPromotionComboGroup.getComboPrice());
                for (int i = 0; i < selectedProductLen; i++) {
                    Product combo = selectedCombos.get(i);
                    combo.setSdkGuiders(guiders);
                    if (StringUtils.isNullOrEmpty(combo.getRemarks())) {
                        combo.setRemarks(remark);
                    }

                    combo.setGroupUid(comboGroupUid);
                    combo.setGroupBatchUId(batchUid);
                    combo.setTicketItemPackage(ticketItemPackage);
                    // The third argument is true only for the last product of the group.
                    RamStatic.shared.updateProductAt(combo, -1, i == selectedProductLen - 1, false);
                }

                // RESULT_OK tells the caller that the group was written before the screen closes.
                setResult(RESULT_OK);
                finish();

                break;
        }
    }

    /**
     * Bus events carry a type string. Only events tagged "HysComboSelectActivity", the same string
     * given to each adapter, rebuild the summary, and delivery depends on registerBus from
     * onCreate.
     */
    @Subscribe
    public void onNotifyEvent(HysCoverNotifyEvent notifyEvent) {
        if (notifyEvent.getType().equals("HysComboSelectActivity")) {
            refreshSelectedText();
        }
    }

    /**
     * Rebuilds the summary as the hys_has_checked text followed by "qtyXname" for each selected
     * product. Chosen tags follow in parentheses, separated by commas, and each entry ends in two
     * tabs. For example, 1 Tea with Sugar (value 0) and Large (value 2) gives "1XTea(Sugar,Large"
     * + symbol + "2)".
     */
    private void refreshSelectedText() {
        if (comboAdapters != null && comboAdapters.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(getResources().getString(R.string.hys_has_checked) + "");
            for (HysProductAdapter productAdapter : comboAdapters) {
                if (productAdapter != null) {
                    List<Product> productList = productAdapter.getSelectedProducts();
                    if (productList != null && productList.size() > 0) {
                        for (Product product : productList) {
                            if (product != null) {
                                List<SdkProductAttribute> attributes = product.getTags();
                                if (attributes != null && attributes.size() > 0) {
                                    stringBuffer.append(product.getQty() + "X" + product.getSdkProduct().getName());
                                    stringBuffer.append('(');
                                    for (int i = 0; i < attributes.size(); i++) {
                                        stringBuffer.append(attributes.get(i).getAttributeName());

                                        // parseOrZero turns an unparsable attribute value into
                                        // zero, so the price is simply left out of the summary.
                                        BigDecimal aPriceBd = NumberUtils.parseOrZero(attributes.get(i).getAttributeValue());
                                        if (aPriceBd.compareTo(BigDecimal.ZERO) != 0) {
                                            stringBuffer.append(CurrencyConfig.currencySymbol + aPriceBd);
                                        }
                                        if (i < attributes.size() - 1) {
                                            stringBuffer.append(',');
                                        }
                                    }
                                    stringBuffer.append(')');
                                    stringBuffer.append("\t\t");
                                } else {
                                    stringBuffer.append(product.getQty() + "X" + product.getSdkProduct().getName()
                                            + "\t\t");
                                }
                            }
                        }
                    }
                }
            }
            String content = stringBuffer.toString();
            expandableTextView.setText(content);
            // The layout of the new text is read in a posted runnable, since it is not ready right
            // after setText. A layout that is still null hides the checkbox.
            expandableTextView.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = expandableText.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        if (lines > 0) {
                            // "Show all" appears when the last line is ellipsized or the text
                            // spans more than two lines. Otherwise it is hidden.
                            if (layout.getEllipsisCount(lines - 1) > 0) {
                                cbShowall.setVisibility(View.VISIBLE);
                            } else if (lines > 2) {
                                cbShowall.setVisibility(View.VISIBLE);
                            } else {
                                cbShowall.setVisibility(View.GONE);
                            }
                        } else {
                            cbShowall.setVisibility(View.GONE);
                        }
                    } else {
                        cbShowall.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
