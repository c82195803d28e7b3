/*
 * Shows a popup for one product in which the user picks tags from the product's attribute packages
 * and sets a quantity, then returns the edited product to the caller. onCreate reads the product,
 * list position, group position and source from the intent, fills the views, and gives TagAdapter
 * the same selectedTags list it keeps itself. Tag clicks and quantity edits both end in
 * updateAmount, which recomputes the subtotal and the formula text. Choose checks required
 * packages and stock, writes quantity and tags into the product and finishes with RESULT_OK. Close
 * finishes with RESULT_CANCELED. A position of -1 marks a new item; any other value marks an edit
 * of an existing line.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.SpaceItemDecoration;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class PopProductTagsActivity extends BaseSlideActivity {
    /**
     * The view fields below are assigned by ButterKnife.bind in onCreate and nulled again by the
     * binder's unbind.
     */
    @Bind(R.id.img)
    NetworkImageView image;
    @Bind(R.id.out_of_store_iv)
    ImageView outOfStoreIv;
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.current_price_tv)
    TextView currentPriceTv;
    @Bind(R.id.old_price_tv)
    TextView oldPriceTv;
    @Bind(R.id.subtract_iv)
    ImageView subtractIv;
    @Bind(R.id.qty_et)
    EditText qtyEt;
    @Bind(R.id.add_iv)
    ImageView addIv;
    @Bind(R.id.tag_rcv)
    RecyclerView tagRcv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.caculate_tv)
    TextView caculateTv;
    @Bind(R.id.choose_btn)
    Button chooseBtn;

    /**
     * Mostly rebuilt from qtyEt text by updateAmount and parseQtyInput, so the field text is what
     * counts when choose reads it.
     */
    private BigDecimal quantity;
    private boolean isLocked = false;
    private SdkProduct sdkProduct;
    private Product product;
    private int position;
    /**
     * Read from the intent with default -1 and put unchanged into the result intent.
     */
    private int groupPosition;
    private boolean hasStockPermission = false;
    /**
     * attributePackages and allTags come from sdkProduct in loadTags. selectedTags is a fresh list
     * of copies, and TagAdapter adds to and removes from that same list object.
     */
    private List<SyncProductAttributePackage> attributePackages;
    private List<SdkProductAttribute> allTags;
    private List<SdkProductAttribute> selectedTags;
    private List<SdkGuider> selectedGuiders;
    private Drawable spaceDrawable;

    /**
     * 来源，为2时数量不可修改
     */
    private int fromSource = 0;

    private String remark;

    /**
     * hasStockPermission is fixed at construction and is true when either of the two authorities
     * is held; the non-short-circuit | evaluates both checks.
     */
    public PopProductTagsActivity() {
        RamStatic.cashierData.getLoginCashier();
        hasStockPermission = RamStatic.hasAuth(1356752322002306705L) | RamStatic.hasAuth(1356752328991462543L);
    }

    /**
     * Copies uid, package uid, group, name, value, sort value and original value into a new
     * attribute; any other field keeps its default. The adapter compares these copies with allTags
     * entries through equals, so a copy only shows as selected if equals treats it as equal to the
     * matching entry.
     */
    private SdkProductAttribute copyAttribute(SdkProductAttribute sdkProductAttribute) {
        SdkProductAttribute copyTag = new SdkProductAttribute();
        copyTag.setUid(sdkProductAttribute.getUid());
        copyTag.setPackageUid(sdkProductAttribute.getPackageUid());
        copyTag.setAttributeGroup(sdkProductAttribute.getAttributeGroup());
        copyTag.setAttributeName(sdkProductAttribute.getAttributeName());
        copyTag.setAttributeValue(sdkProductAttribute.getAttributeValue());
        copyTag.setSortValue(sdkProductAttribute.getSortValue());
        copyTag.setOriginalAttributeValue(sdkProductAttribute.getOriginalAttributeValue());
        return copyTag;
    }

    /**
     * Needs product to be set already. An empty tag list is assigned when the product has none, so
     * the size log and the copy loop below never see null. attributePackages and allTags are
     * dereferenced for logging, so the product must supply both.
     */
    private void loadTags(SdkProduct sdkProduct) {
        attributePackages = sdkProduct.getAttributePackages();
        allTags = sdkProduct.getAttributes();
        selectedTags = new ArrayList<>();
        if (product.getTags() == null) {
            product.setTags(new ArrayList<SdkProductAttribute>());
        }
        Logger.log("QQQQQQPP attributePackages = " + attributePackages.size());
        Logger.log("QQQQQQPP allTags = " + allTags.size());
        Logger.log("QQQQQQPP tag = " + product.getTags().size());
        Logger.log("QQQQQQPP mDist = " + product.getManualDiscount());

        for (SdkProductAttribute sdkProductAttribute : product.getTags()) {
            SdkProductAttribute copyTag = copyAttribute(sdkProductAttribute);
            selectedTags.add(copyTag);
        }
    }

    /**
     * The manual discount is a percentage of the sell price. For example, discount 80 with price
     * 25 gives 25*80/100 = 20 as the current price, with the old price struck through. A discount
     * above 100 shows the raised price and hides the old one. Exactly 100 hides the old price and
     * leaves the current price as onCreate set it.
     */
    private void refreshPrice() {
        BigDecimal discount = product.getManualDiscount();
        Logger.log("setProduct discount = " + discount);
        BigDecimal disPrice;
        if (discount.compareTo(NumberUtils.HUNDRED) != 0) {
            disPrice = sdkProduct.getSellPrice().multiply(discount).divide(NumberUtils.HUNDRED);
            currentPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(disPrice));
            if (discount.compareTo(NumberUtils.HUNDRED) < 0) {
                oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                oldPriceTv.setVisibility(View.VISIBLE);
            } else {
                oldPriceTv.setVisibility(View.GONE);
            }
        } else {
            oldPriceTv.setVisibility(View.GONE);
        }
    }

    /**
     * Uses currentPriceTv and chooseBtn, so it needs the views bound by onCreate before the base
     * class calls it. Focus goes to the confirm button.
     */
    @Override
    protected boolean shouldInit() {
        refreshPrice();
        chooseBtn.requestFocus();
        return super.shouldInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only at creation, so the mode is applied again whenever the
        // activity returns to the front.
        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_product_tags);
        ButterKnife.bind(this);
        registerBus();

        // A Product extra is required, because everything below dereferences product without a
        // null check.
        product = (Product) getIntent().getSerializableExtra("product");
        position = getIntent().getIntExtra("position", -1);
        groupPosition = getIntent().getIntExtra("groupPosition", -1);
        fromSource = getIntent().getIntExtra("from", 0);
        // For a new item the popup edits a deep copy of the product. In edit mode it edits the
        // extra as received.
        if (position == -1) {
            product = product.deepCopy();
        }
        selectedGuiders = product.getSdkGuiders();
        Logger.log("ProductDetailActivity product = " + product);
        Logger.log("ProductDetailActivity selectedGuiders = " + selectedGuiders);
        sdkProduct = product.getSdkProduct();
        // This start value is soon replaced. setText on qtyEt below fires the watcher, and
        // updateAmount reparses the field, which is filled from product.getQty() in both modes.
        if (position == -1) {
            quantity = BigDecimal.ONE;
        } else {
            quantity = product.getQty().add(BigDecimal.ZERO);
        }
        nameTv.setText(sdkProduct.getName());

        // In edit mode the confirm button reads as modify instead of choose.
        if (position > -1) {
            chooseBtn.setText(R.string.modify);
        }

        // 加载商品图片
        List<SdkProductImage> images = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});
        // If several cover images have a non-empty path, the loop keeps the last one. Each kept
        // path is normalized in place on the queried object.
        SdkProductImage productImage = null;
        if (images.size() > 0) {
            for (SdkProductImage sdkProductImage : images) {
                if (sdkProductImage.getPath() != null && !sdkProductImage.getPath().equals("")) {
                    String path = ImagePathUtil.normalizePath(sdkProductImage.getPath());
                    sdkProductImage.setPath(path);
                    productImage = sdkProductImage;
                }
            }
        }

        // With no usable cover, a null URL is passed and the view relies on the default and error
        // resources set just after.
        if ((productImage == null || productImage.getPath() == null)) {
            image.setImageUrl(null, RequestQueue.getImageLoader());
        } else {
            String imgUrl = HttpConfig.getImageBaseUrl() + productImage.getPath();
            image.setImageUrl(imgUrl, RequestQueue.getImageLoader());
            Logger.log("imgUrl = " + imgUrl);
        }
        image.setDefaultImageResId(ViewHelper.getProductBgSmall());
        image.setErrorImageResId(ViewHelper.getProductBgSmall());

        // Both prices start at the plain sell price; refreshPrice later rewrites the current price
        // when a discount applies.
        oldPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
        oldPriceTv.getPaint().setAntiAlias(true);
        currentPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
        // 加载标签包
        loadTags(sdkProduct);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tagRcv.setLayoutManager(linearLayoutManager);
        // The adapter gets the same selectedTags object, so the selections it records are what
        // choose later writes into the product.
        TagAdapter tagAdapter = new TagAdapter(this, attributePackages, allTags, selectedTags);
        tagRcv.setAdapter(tagAdapter);
        // spaceDrawable is null in a new instance, so the spacing decoration is added once per
        // activity.
        if (spaceDrawable == null) {
            spaceDrawable = getResources().getDrawable(R.drawable.rc_space);
            tagRcv.addItemDecoration(new SpaceItemDecoration(this, 0, spaceDrawable));
        }

        if (SettingsLoader.funMode != 0) {
            int screenType = SettingsLoader.funMode;
        }

        // Registered before the setText below, so the first quantity shown already produces a
        // subtotal and formula.
        qtyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAmount();
            }
        });

        // The cursor moves to the end of the text; the length check skips setSelection on an empty
        // field.
        qtyEt.setText(NumberUtils.formatDefault(product.getQty()));
        if (qtyEt.length() > 0) {
            qtyEt.setSelection(qtyEt.length());
        }

        // Disabled views get no clicks, so onClick never sees the plus, minus or quantity-field
        // ids from source 2.
        if (fromSource == 2) {
            addIv.setEnabled(false);
            subtractIv.setEnabled(false);
            qtyEt.setEnabled(false);
            qtyEt.setClickable(false);
        }
        // TYPE_NULL stops the soft keyboard from opening when the field gets focus. Tapping the
        // field makes onClick switch it to decimal input.
        qtyEt.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Subtotal = quantity × (sell price + sum of nonzero tag values). Worked example: price 10,
     * tags +2 and -1, quantity 3. The loop builds "(2-1", a closing ")" is added because count is
     * 2, then "x3", and the price goes in after the parenthesis to give "(10+2-1)x3"; the subtotal
     * is 3×11 = 33.
     */
    private void updateAmount() {
        quantity = NumberUtils.parseOrZero(qtyEt.getText().toString());
        StringBuilder sb = new StringBuilder(32);
        sb.append('(');
        int count = 0;
        BigDecimal tagPriceSum = BigDecimal.ZERO;
        // Tags with value zero are left out of both the sum and the formula. A positive tag gets
        // '+' only when it is not the first, while a negative tag always writes '-' and then its
        // absolute value.
        for (int i = 0; i < selectedTags.size(); i++) {
            BigDecimal tagValue = NumberUtils.parseOrZero(selectedTags.get(i).getAttributeValue());
            if (tagValue.compareTo(BigDecimal.ZERO) != 0) {
                tagPriceSum = tagPriceSum.add(tagValue);
                if (tagValue.signum() > 0) {
                    if (count != 0) {
                        sb.append('+');
                    }
                } else {
                    sb.append('-');
                }
                sb.append(NumberUtils.formatDefault(tagValue.abs()));
                ++count;
            }
        }
        // The parenthesis is kept only when the price will be combined with several tags or
        // multiplied. A single tag at quantity 1 drops the '(', and no tags at all drops it too,
        // leaving an empty builder.
        if (count > 0) {
            if (count == 1 && quantity.compareTo(BigDecimal.ONE) == 0) {
                sb.deleteCharAt(0);
            } else {
                sb.append(')');
            }
        } else {
            sb.deleteCharAt(0);
        }

        // Any quantity other than 1, including 0, adds "x" and the quantity; with no tags and
        // quantity 2 at price 10 the final text is "10x2".
        if (quantity.compareTo(BigDecimal.ONE) != 0) {
            sb.append('x');
            sb.append(NumberUtils.formatDefault(quantity));
        }

        BigDecimal price = sdkProduct.getSellPrice().add(tagPriceSum);
        BigDecimal amount = quantity.multiply(price);
        amountTv.setText(getString(R.string.subtotal) + ":" + CurrencyConfig.currencySymbol + NumberUtils.formatDefault(amount));
        // Plain price times one has nothing to explain, so the formula line is hidden; every other
        // case puts the sell price in front of the tag part.
        if (count == 0 && quantity.compareTo(BigDecimal.ONE) == 0) {
            caculateTv.setVisibility(View.GONE);
        } else {
            if (count == 0) {
                sb.insert(0, NumberUtils.formatDefault(sdkProduct.getSellPrice()));
            } else if (count == 1 && quantity.compareTo(BigDecimal.ONE) == 0) {
                // For a lone tag the builder starts with the tag itself. A negative tag already
                // begins with '-', otherwise '+' joins the two, so price 10 with tag 2 gives
                // "10+2".
                sb.insert(0, NumberUtils.formatDefault(sdkProduct.getSellPrice()) + (sb.charAt(0) == '-' ? "" : "+"));
            } else {
                // Index 1 skips the '(' so the price lands inside the parentheses, and the
                // character after '(' decides whether '+' is needed.
                sb.insert(1, NumberUtils.formatDefault(sdkProduct.getSellPrice()) + (sb.charAt(1) == '-' ? "" : "+"));
            }

            caculateTv.setText(sb.toString());
            caculateTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the field by hand. Empty text or a lone '.' means 0, and a leading '.' gets a 0
     * prefix, so ".5" becomes 0.5. Any other text goes straight to the BigDecimal constructor,
     * which throws NumberFormatException if it is not a number.
     */
    private void parseQtyInput() {
        String qtyStr = qtyEt.getText().toString();
        if (qtyStr.equals("") || qtyStr.equals(".")) {
            quantity = BigDecimal.ZERO;
        } else {
            if (qtyStr.startsWith(".")) {
                qtyStr = "0" + qtyStr;
            }
            quantity = new BigDecimal(qtyStr);
        }
    }

    /**
     * One handler serves all five ids wired by the binder, and dispatch is by view id.
     */
    @OnClick({R.id.close_iv, R.id.qty_et, R.id.add_iv, R.id.subtract_iv, R.id.choose_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.qty_et:
                // The keyboard opens only when the field is tapped. selectAll lets the first
                // keystroke replace the whole quantity.
                qtyEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                qtyEt.selectAll();
                KeyboardUtil.showKeyboard(qtyEt);
                break;
            case R.id.add_iv:
                // The plus and minus buttons change the quantity only when isShowTicketCode is
                // set; otherwise a toast refuses the change.
                if (SettingsLoader.isShowTicketCode) {
                    // Reparsing first makes a value typed into the field the base for +1. The
                    // setText then fires the watcher, which refreshes the subtotal.
                    parseQtyInput();
                    quantity = quantity.add(BigDecimal.ONE);
                    qtyEt.setText(NumberUtils.formatDefault(quantity));
                    if (qtyEt.length() > 0) {
                        qtyEt.setSelection(qtyEt.length());
                    }
                } else {
                    showToast(R.string.split_mode_can_not_mdf_qty);
                }
                break;
            case R.id.subtract_iv:
                if (SettingsLoader.isShowTicketCode) {
                    parseQtyInput();
                    // Minus applies only while the quantity is above 1: 2 becomes 1, and 1 stays
                    // 1, but 1.5 becomes 0.5.
                    if (quantity.compareTo(BigDecimal.ONE) > 0) {
                        quantity = quantity.subtract(BigDecimal.ONE);
                        qtyEt.setText(NumberUtils.formatDefault(quantity));
                        if (qtyEt.length() > 0) {
                            qtyEt.setSelection(qtyEt.length());
                        }
                    }
                } else {
                    showToast(R.string.split_mode_can_not_mdf_qty);
                }
                break;
            case R.id.choose_btn: {
                // 判断是否有必选标签
                boolean isMustSelected;
                // Every package with type above 2 needs at least one selected tag from it. The
                // first such package without one shows a message naming it and returns, leaving
                // the popup open.
                for (SyncProductAttributePackage sdkProductAttributePackage : attributePackages) {
                    if (sdkProductAttributePackage.getPackageType() > 2) {// 必选标签
                        long packageUid = sdkProductAttributePackage.getUid();
                        isMustSelected = false;
                        for (SdkProductAttribute sdkProductAttribute : selectedTags) {
                            if (sdkProductAttribute.getPackageUid() == packageUid) {
                                isMustSelected = true;
                                break;
                            }
                        }
                        if (!isMustSelected) {
                            sendMessage(getString(R.string.tag_must_be_selected_str, sdkProductAttributePackage.getPackageName()));
                            return;
                        }
                    }
                }

                // The field is reparsed before the stock check, so typed text that no button has
                // processed is still counted.
                parseQtyInput();
                if (position > -1) {
                    // 修改模式
                    BigDecimal appendQty = quantity.subtract(product.getQty());
                    if (!RamStatic.shared.checkStock(sdkProduct, appendQty)) {// 不满足库存
                        showToast(R.string.stock_not_enough);
                        return;
                    }
                } else {
                    if (!RamStatic.shared.checkStock(sdkProduct, quantity)) {// 不满足库存
                        showToast(R.string.stock_not_enough);
                        return;
                    }
                }

                // 返回标签结果
                Logger.log("inputQty = " + quantity);
                Intent intent = new Intent();
                // The product object itself is updated and sent back. position and groupPosition
                // return the values received, so -1 still marks a new item in the result.
                product.setQty(quantity);
                product.setTags(selectedTags);
                product.setSdkGuiders(selectedGuiders);
                product.setRemarks(remark);
                intent.putExtra("position", position);

                intent.putExtra("product", product);
                intent.putExtra("groupPosition", groupPosition);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // These lists are dereferenced without null checks, so onCreate must have completed
        // loadTags before the activity is destroyed.
        attributePackages.clear();
        allTags.clear();
        selectedTags.clear();
        KeyboardUtil.hideKeyboard(qtyEt);
        super.onDestroy();
    }

    /**
     * One row per attribute package. The constructor groups allTags by package uid once, so a tag
     * whose package uid matches no package is never shown.
     */
    class TagAdapter extends RecyclerView.Adapter {
        private List<SyncProductAttributePackage> attributePackages;
        private List<SdkProductAttribute> selectedTags;
        private Activity hostActivity;
        private Map<SyncProductAttributePackage, List<SdkProductAttribute>> tagsByPackage;
        /**
         * Packages of type 2 or 4 allow one tag at a time, and other types allow several. Types
         * above 2 are required, so type 3 is required with several allowed and type 4 is required
         * with one allowed.
         */
        private int singleSelectType = 2;
        private int multiSelectType = 4;

        public TagAdapter(Activity activity, List<SyncProductAttributePackage> attributePackages, List<SdkProductAttribute> allTags, List<SdkProductAttribute> selectedTags) {
            this.hostActivity = activity;
            this.attributePackages = attributePackages;
            this.selectedTags = selectedTags;
            // Keyed by the package objects themselves; bindData looks rows up with the same
            // objects taken from attributePackages.
            tagsByPackage = new HashMap<>(5);

            for (SyncProductAttributePackage sdkProductAttributePackage : attributePackages) {
                long packageUid = sdkProductAttributePackage.getUid();
                List<SdkProductAttribute> tags = new ArrayList<>(5);
                for (SdkProductAttribute sdkProductAttribute : allTags) {
                    if (packageUid == sdkProductAttribute.getPackageUid()) {
                        tags.add(sdkProductAttribute);
                    }
                }
                tagsByPackage.put(sdkProductAttributePackage, tags);
            }
        }

        public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
            View view = hostActivity.getLayoutInflater().inflate(R.layout.adapter_tag_package, null);
            return new TagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((TagViewHolder) holder, position);
        }

        public void bindViewHolder(TagViewHolder holder, int positon) {
            holder.bindData(positon);
        }

        @Override
        public int getItemCount() {
            Logger.log("getItemCount = " + attributePackages.size());
            return attributePackages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTagViewHolder(parent, viewType);
        }

        public class TagViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            private TextView packageNameTv;
            private TextView requiredTv;
            private PredicateLayout tagContainer;

            public TagViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                findViews();
            }

            public void findViews() {
                packageNameTv = itemView.findViewById(R.id.name_tv);
                requiredTv = itemView.findViewById(R.id.required_tv);
                tagContainer = itemView.findViewById(R.id.tag_pl);
            }

            /**
             * The chips are rebuilt on every bind, because a recycled holder still holds the
             * previous row's chips. A tag with a nonzero value shows its name followed by the
             * currency symbol and the value.
             */
            public void bindData(int position) {
                final SyncProductAttributePackage sdkProductAttributePackage = attributePackages.get(position);
                packageNameTv.setText(sdkProductAttributePackage.getPackageName());
                requiredTv.setVisibility(sdkProductAttributePackage.getPackageType() > 2 ? View.VISIBLE : View.GONE);
                Logger.log("getPackageName = " + sdkProductAttributePackage.getPackageName());
                final List<SdkProductAttribute> tags = tagsByPackage.get(sdkProductAttributePackage);
                tagContainer.removeAllViews();
                for (final SdkProductAttribute tag : tags) {
                    View tagView = hostActivity.getLayoutInflater().inflate(R.layout.adapter_tag, null);
                    final TextView tagTv = tagView.findViewById(R.id.tag_tv);
                    String tagStr = tag.getAttributeName();
                    BigDecimal attributeValue = NumberUtils.parseOrZero(tag.getAttributeValue());
                    if (attributeValue.compareTo(BigDecimal.ZERO) != 0) {
                        tagStr += CurrencyConfig.currencySymbol + attributeValue;
                    }
                    tagTv.setText(tagStr);
                    // Selection state comes from selectedTags through equals, so a rebound row
                    // shows the current shared list.
                    for (SdkProductAttribute sdkProductAttribute : selectedTags) {
                        if (sdkProductAttribute.equals(tag)) {
                            tagTv.setSelected(true);
                            break;
                        }
                    }

                    tagTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A linear search finds this tag's index in selectedTags, with -1 if
                            // it is not selected.
                            int tagIndex = -1;
                            for (int i = 0; i < selectedTags.size(); i++) {
                                if (selectedTags.get(i).equals(tag)) {
                                    tagIndex = i;
                                    break;
                                }
                            }

                            // Clicking a selected tag deselects it, even in a required package, so
                            // the required check in onClick can still stop the confirm.
                            if (tagIndex > -1) {// 取消选择
                                selectedTags.remove(tagIndex);
                                tagTv.setSelected(false);
                            } else {
                                // For single-select packages, any earlier pick from the same
                                // package is removed from selectedTags, and every chip in this row
                                // is unselected, before the new tag is added and marked.
                                if (sdkProductAttributePackage.getPackageType() == singleSelectType || sdkProductAttributePackage.getPackageType() == multiSelectType) {
                                    List<SdkProductAttribute> delAttributes = new ArrayList<>(5);
                                    long packageUid = sdkProductAttributePackage.getUid();
                                    Logger.log("packageUid = " + packageUid);
                                    for (SdkProductAttribute sdkProductAttribute : selectedTags) {
                                        if (sdkProductAttribute.getPackageUid() == packageUid) {
                                            delAttributes.add(sdkProductAttribute);
                                        }
                                    }
                                    Logger.log("delAttributes.size = " + delAttributes.size());
                                    selectedTags.removeAll(delAttributes);

                                    int count = tagContainer.getChildCount();
                                    for (int i = 0; i < count; i++) {
                                        TextView textView = tagContainer.getChildAt(i).findViewById(R.id.tag_tv);
                                        textView.setSelected(false);
                                    }
                                }
                                selectedTags.add(tag);
                                tagTv.setSelected(true);
                            }
                            // The activity's subtotal and formula are recalculated after every
                            // toggle, whether it selected or deselected.
                            updateAmount();
                        }
                    });
                    tagContainer.addView(tagView);
                }
            }
        }
    }
}
