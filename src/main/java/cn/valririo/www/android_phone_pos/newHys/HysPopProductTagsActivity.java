/*
 * Shows a pop-up in which the user picks tags for one product, with the tags grouped into
 * attribute packages, and returns the edited product to the caller. onCreate reads the product
 * from the intent and loads its tag attributes and their packages from the local database through
 * loadAttributes. It then hands the shared selectedTags list to ProductTagAdapter, which renders
 * one row per package. Every tag tap changes selectedTags in place and calls updatePriceAndTags to
 * redraw the price and the summary line. The choose button checks the required packages and
 * confirm sends the product back with RESULT_OK, while close returns RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.SpaceItemDecoration;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.ProductAttributePackageDao;
import cn.valririo.www.database.ProductAttributeDao;
import cn.valririo.www.database.ProductAttributeDao2;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.view.RoundAngleImageView2;
import cn.valririo.www.view.WarpLinearLayout;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttributeMapping;
import cn.valririo.www.vo.SdkProductImage;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HysPopProductTagsActivity extends BaseSlideActivity {

    /**
     * Assigned by ButterKnife.bind in onCreate and cleared by the binder's unbind, so these fields
     * are null before bind.
     */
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
    @Bind(R.id.hys_pop_sv)
    ScrollView scrollView;
    @Bind(R.id.choose_tv)
    TextView chooseTv;
    @Bind(R.id.tv_sum)
    ExpandableTextView expandableTextView;
    @Bind(R.id.expandable_text)
    TextView expandableText;
    @Bind(R.id.cb_showall)
    CheckBox cbShowall;

    /**
     * Packages that own at least one of the product's tags, sorted by parsed sortValue; filled by
     * loadAttributes.
     */
    private List<SyncProductAttributePackage> attributePackages;
    /**
     * Every tag attribute mapped to the product, in ascending sortValue order.
     */
    private List<SdkProductAttribute> allTags;
    /**
     * The working selection, which starts as copies of product.getTags(). It is the same list
     * object the adapter edits, so each tap changes it directly.
     */
    private List<SdkProductAttribute> selectedTags;
    private Product product;
    /**
     * position and groupPosition come from the intent, defaulting to -1, and are returned
     * unchanged in confirm's result.
     */
    private int position;
    private int groupPosition;
    private int flavour;
    private SdkProduct sdkProduct;
    /**
     * Null until a result for request code 42 arrives in onActivityResult; confirm stores it on
     * the product either way.
     */
    private String remark;
    private List<SdkGuider> sdkGuiders;

    /**
     * Guards the divider decoration so it is added to tagRcv at most once.
     */
    private Drawable dividerDrawable;


    /**
     * Applies the product's manual discount to the price views. It reads product and sdkProduct,
     * so it depends on onCreate having assigned them.
     */
    @Override
    protected boolean shouldInit() {
        applyManualDiscount();
        chooseTv.requestFocus();
        return super.shouldInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hys_pop);
        ButterKnife.bind(this);
        registerBus();
        ThemeColors.applyGradientBackground(this, chooseTv);

        // The tag list is shown in this pop-up and the scroll view is hidden.
        tagRcv.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        // The product extra must be present, because the calls below dereference it without a null
        // check. The int extras default to -1 when absent.
        product = (Product) getIntent().getSerializableExtra("product");
        position = getIntent().getIntExtra("position", -1);
        flavour = getIntent().getIntExtra("flavour", -1);
        groupPosition = getIntent().getIntExtra("group_position", -1);
        sdkGuiders = product.getSdkGuiders();
        Logger.debug("HysPopProductTagsActivity selectedGuiders = " + sdkGuiders);

        // When the summary collapses it is held to two lines, the same threshold
        // updatePriceAndTags uses to decide whether cbShowall is needed.
        expandableTextView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView iv, boolean isExpanded) {
                if (!isExpanded) {
                    iv.setMaxLines(2);
                }

            }
        });
        // The checkbox drives expansion: each change toggles expandableTextView through its own
        // click handler and swaps the label between hide and show-all.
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
        // Hidden until updatePriceAndTags measures the summary and finds it long enough to need
        // it.
        cbShowall.setVisibility(View.GONE);
        // Returning true consumes every touch on the text, so the summary only expands or
        // collapses through cbShowall.
        expandableText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        sdkProduct = product.getSdkProduct();

        // For this flavour value the confirm button reads as a modify action instead of its
        // default label.
        if (flavour == 2007) {
            chooseTv.setText(R.string.modify);
        }

        // Only cover images for the product's barcode are considered. The loop has no break, so
        // when several have a non-empty path the last one wins. Its path is normalized before the
        // image base URL is prefixed.
        List<SdkProductImage> productImgs = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});
        SdkProductImage productImage = null;
        if (productImgs.size() > 0)
            for (SdkProductImage productImgTmp : productImgs) {
                if (productImgTmp.getPath() != null && !productImgTmp.getPath().equals("")) {
                    productImgTmp.setPath(ImagePathUtil.normalizePath(productImgTmp.getPath()));
                    productImage = productImgTmp;
                }
            }
        if (productImage != null && productImage.getPath() != null) {
            String imgUrl = HttpConfig.getImageBaseUrl() + productImage.getPath();
            this.image.setImageUrl(imgUrl, RequestQueue.getImageLoader());
            Logger.debug("imgUrl = " + imgUrl);
        } else {
            this.image.setImageUrl(null, RequestQueue.getImageLoader());
        }
        this.image.setDefaultImageResId(R.drawable.product_bg_big);
        this.image.setErrorImageResId(R.drawable.product_bg_big);

        // Both price views start at the plain sell price. loadAttributes then recomputes the
        // current price with the selected tags, and applyManualDiscount decides whether the old
        // price stays visible.
        oldPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
        oldPriceTv.getPaint().setAntiAlias(true);
        currentPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));

        // Must run before the adapter is built, because it creates attributePackages, allTags and
        // selectedTags. It also already uses sdkProduct, which is assigned above.
        loadAttributes(sdkProduct);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        tagRcv.setLayoutManager(llm);

        // The adapter receives the activity's own lists, not copies, so its edits to selectedTags
        // are what updatePriceAndTags and confirm later read.
        ProductTagAdapter adapter = new ProductTagAdapter(this, attributePackages, allTags, selectedTags);
        tagRcv.setAdapter(adapter);

        if (dividerDrawable == null) {
            dividerDrawable = getResources().getDrawable(R.drawable.rc_space);
            tagRcv.addItemDecoration(new SpaceItemDecoration(this, 0, dividerDrawable));
        }
    }

    /**
     * Builds a new attribute carrying the uid, package uid, group, name, value, sort value and
     * original value of the given one; any other fields stay at their defaults. Selections
     * restored from the product are these copies, so matching them against database tags relies on
     * SdkProductAttribute.equals rather than identity.
     */
    private SdkProductAttribute copyAttribute(SdkProductAttribute productAttribute) {
        SdkProductAttribute selected = new SdkProductAttribute();
        selected.setUid(productAttribute.getUid());
        selected.setPackageUid(productAttribute.getPackageUid());
        selected.setAttributeGroup(productAttribute.getAttributeGroup());
        selected.setAttributeName(productAttribute.getAttributeName());
        selected.setAttributeValue(productAttribute.getAttributeValue());
        selected.setSortValue(productAttribute.getSortValue());
        selected.setOriginalAttributeValue(productAttribute.getOriginalAttributeValue());
        return selected;
    }

    /**
     * Fills the three lists the adapter needs. Tags are found through the product's attribute
     * mappings, with each mapping queried for one attribute uid within a fixed attributeGroup, and
     * are then sorted by sortValue. Packages are gathered with one query per package uid not
     * already present, so a package shared by several tags is fetched once, and are then sorted by
     * parsed sortValue. Finally the selection is seeded from the product's stored tags and the
     * price is refreshed.
     */
    private void loadAttributes(SdkProduct product) {
        attributePackages = new ArrayList<>(5);
        allTags = new ArrayList<>();

        List<SdkProductAttributeMapping> mappings = ProductAttributeDao2.getInstance()
                .query("productUid=?", new String[]{"" + product.getUid()});
        // With no mappings, allTags stays empty, no packages are loaded and the list shows no
        // rows.
        if (mappings.size() > 0) {
            ProductAttributeDao productAttributeDao = ProductAttributeDao.getInstance();
            for (SdkProductAttributeMapping mapping : mappings) {
                List<SdkProductAttribute> tags = productAttributeDao.query("uid=? AND attributeGroup=?", new String[]{"" + mapping.getProductAttributeUid(), "\u6807\u7b7e"});

                allTags.addAll(tags);
            }
        }
        for (SdkProductAttribute tag : allTags) {
            Logger.debug("tag = " + tag.getAttributeName() + ", pid = " + tag.getPackageUid());
        }
        // Ascending sortValue. The adapter keeps this order inside each package because it groups
        // tags by scanning allTags in sequence.
        Collections.sort(allTags, new Comparator<SdkProductAttribute>() {
            @Override
            public int compare(SdkProductAttribute ap1, SdkProductAttribute ap2) {
                return ap1.getSortValue() - ap2.getSortValue();
            }
        });

        ProductAttributePackageDao attributePackageDao = ProductAttributePackageDao.getInstance();
        // Linear search for the package among those already gathered. A tag whose package query
        // returns nothing adds no package, so it appears in no row.
        for (SdkProductAttribute allTag : allTags) {
            boolean hasPackage = false;
            for (SyncProductAttributePackage attributePackage : attributePackages) {
                if (attributePackage.getUid() == allTag.getPackageUid()) {
                    hasPackage = true;
                    break;
                }
            }
            if (!hasPackage) {
                attributePackages.addAll(attributePackageDao.queryPackages("uid=?", new String[]{"" + allTag.getPackageUid()}));
            }
        }

        Collections.sort(attributePackages, new Comparator<SyncProductAttributePackage>() {
            @Override
            public int compare(SyncProductAttributePackage ap1, SyncProductAttributePackage ap2) {
                return NumberUtils.parseIntSafe(ap1.getSortValue()) - NumberUtils.parseIntSafe(ap2.getSortValue());
            }
        });


        selectedTags = new ArrayList<>();

        // Guarantees a non-null list, so the copy loop below and later reads of getTags() need no
        // null check.
        if (this.product.getTags() == null) {
            this.product.setTags(new ArrayList<SdkProductAttribute>());
        }

        //已选择的
        Logger.debug("QQQQQQPP attributePackages = " + attributePackages.size());
        Logger.debug("QQQQQQPP allTags = " + allTags.size());
        Logger.debug("QQQQQQPP tag = " + this.product.getTags().size());
        Logger.debug("QQQQQQPP mDist = " + this.product.getManualDiscount());

        // A product with no stored tags starts with an empty selection.
        for (SdkProductAttribute tag : this.product.getTags()) {
            selectedTags.add(copyAttribute(tag));
        }

        // sdkProduct must already be set, since the price is computed from its sell price.
        updatePriceAndTags();
    }

    /**
     * Treats manualDiscount as a percentage of the sell price, where 100 means no discount. For
     * example, a sell price of 20 at 85 shows 20 × 85 / 100 = 17 as the current price and keeps
     * the old price visible with a strike-through. Above 100 the raised price is shown and the old
     * price is hidden. At exactly 100 the current price is left alone and the old price is hidden.
     */
    private void applyManualDiscount() {
        BigDecimal pd = product.getManualDiscount();
        Logger.debug("setProduct discount = " + pd);
        if (pd.compareTo(NumberUtils.HUNDRED) != 0) {
            BigDecimal discountPrice = sdkProduct.getSellPrice().multiply(pd).divide(NumberUtils.HUNDRED);
            currentPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(discountPrice));

            if (pd.compareTo(NumberUtils.HUNDRED) < 0) {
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
     * Lays out one row per package, each row holding that package's tags as toggleable labels. It
     * shares selectedAttributes with the activity and calls updatePriceAndTags after every change.
     */
    class ProductTagAdapter extends RecyclerView.Adapter {
        /**
         * In packages of type 2 or 4, picking a tag first clears that package's other selections,
         * so they keep one selected tag. onClick separately requires a selection in every package
         * whose type is above 2.
         */
        private int singleChoiceType = 2;
        private int multiChoiceType = 4;

        private Activity activity;
        private List<SyncProductAttributePackage> attributePackages;
        private List<SdkProductAttribute> selectedAttributes;
        private Map<SyncProductAttributePackage, List<SdkProductAttribute>> packageTagMap;

        /**
         * Precomputes each package's tags by matching package uid against allAttributes, in one
         * scan over packages × tags. Rows look up this map with the same package objects that were
         * used as keys.
         */
        public ProductTagAdapter(Activity activity, List<SyncProductAttributePackage> attributePackages,
                                 List<SdkProductAttribute> allAttributes, List<SdkProductAttribute> selectedAttributes) {
            this.activity = activity;
            this.attributePackages = attributePackages;
            this.selectedAttributes = selectedAttributes;

            packageTagMap = new HashMap<>(5);
            for (SyncProductAttributePackage attributePackage : attributePackages) {
                long pid = attributePackage.getUid();
                List<SdkProductAttribute> packageTags = new ArrayList<>(5);
                for (SdkProductAttribute attribute : allAttributes) {
                    if (pid == attribute.getPackageUid()) {
                        packageTags.add(attribute);
                    }
                }
                packageTagMap.put(attributePackage, packageTags);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TagPackageViewHolder) holder, position);
        }

        /**
         * Inflated without a parent, so the row gets no layout params from it; initViews sets the
         * tag area's width explicitly.
         */
        public TagPackageViewHolder createHolder(ViewGroup parent, int viewType) {
            View contentView = activity.getLayoutInflater().inflate(R.layout.hys_adapter_tag_package, null);
            return new TagPackageViewHolder(contentView);
        }

        public void bindHolder(final TagPackageViewHolder holder, int position) {
            holder.bindPackage(position);
        }

        @Override
        public int getItemCount() {
            Logger.debug("getItemCount = " + attributePackages.size());
            return attributePackages.size();
        }

        public class TagPackageViewHolder extends RecyclerView.ViewHolder {

            private TextView nameTv;
            private WarpLinearLayout tagLayout;

            public View itemView;

            public TagPackageViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                initViews();
            }

            /**
             * Forces the tag layout to the full display width, with -2 (wrap-content) as its
             * height.
             */
            public void initViews() {
                nameTv = itemView.findViewById(R.id.name_tv);
                tagLayout = itemView.findViewById(R.id.tag_pl);

                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();

                LinearLayout.LayoutParams warpParms = new LinearLayout.LayoutParams(width, -2);
                tagLayout.setLayoutParams(warpParms);
            }

            /**
             * Holders are recycled, so the existing tag views are removed and the row is rebuilt
             * from packageTagMap and the current selection on every bind.
             */
            public void bindPackage(int position) {
                final SyncProductAttributePackage attributePackage = attributePackages.get(position);

                nameTv.setText(attributePackage.getPackageName());
                Logger.debug("getPackageName = " + attributePackage.getPackageName());
                List<SdkProductAttribute> tags = packageTagMap.get(attributePackage);

                tagLayout.removeAllViews();

                for (final SdkProductAttribute tag : tags) {
                    View tagView = activity.getLayoutInflater().inflate(R.layout.hys_adapter_tag, null);
                    final TextView tagTv = tagView.findViewById(R.id.tag_tv);
                    ThemeColors.applyTextViewBackground(HysPopProductTagsActivity.this, tagTv);

                    // A non-zero value shows as the name followed by the currency symbol and value
                    // in parentheses, for example a value of 2 gives name(symbol 2). A value that
                    // parseOrZero turns into zero shows the free label instead.
                    String attributeName = tag.getAttributeName();
                    BigDecimal attributeValue = NumberUtils.parseOrZero(tag.getAttributeValue());
                    if (attributeValue.compareTo(BigDecimal.ZERO) != 0) {
                        tagTv.setText(attributeName + "(" + CurrencyConfig.currencySymbol + attributeValue + ")");
                    } else {
                        tagTv.setText(attributeName + "(" + getString(R.string.hys_tag_free) + ")");
                    }
                    tagTv.setTextColor(getResources().getColor(R.color.hys_black));

                    // Marks the label selected when an equal attribute is in the selection;
                    // restored copies match only through equals.
                    for (SdkProductAttribute selectedAttribute : selectedAttributes) {
                        if (selectedAttribute.equals(tag)) {
                            tagTv.setSelected(true);
                            tagTv.setTextColor(getResources().getColor(R.color.white));
                            break;
                        }
                    }

                    // Tapping a selected tag removes it. Otherwise, in a type 2 or 4 package,
                    // every selection from that package is removed and all labels in this row are
                    // reset before the tag is added. For example, with Small selected in such a
                    // package, tapping Large leaves only Large selected.
                    tagTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int itemNums = selectedAttributes.size();
                            int delPos = -1;
                            for (int i = 0; i < itemNums; i++) {
                                SdkProductAttribute selectedAttribute = selectedAttributes.get(i);
                                if (selectedAttribute.equals(tag)) {
                                    delPos = i;
                                    break;
                                }
                            }

                            if (delPos > -1) {
                                selectedAttributes.remove(delPos);
                                tagTv.setTextColor(getResources().getColor(R.color.hys_black));
                                tagTv.setSelected(false);
                            } else {
                                if (attributePackage.getPackageType() == singleChoiceType || attributePackage.getPackageType() == multiChoiceType) {
                                    List<SdkProductAttribute> delAttributes = new ArrayList<>(5);
                                    long packageUid = attributePackage.getUid();
                                    Logger.debug("packageUid = " + packageUid);
                                    for (SdkProductAttribute selectedAttribute : selectedAttributes) {
                                        if (selectedAttribute.getPackageUid() == packageUid) {
                                            delAttributes.add(selectedAttribute);
                                        }
                                    }

                                    Logger.debug("delAttributes.size = " + delAttributes.size());

                                    selectedAttributes.removeAll(delAttributes);

                                    int nums = tagLayout.getChildCount();
                                    for (int i = 0; i < nums; i++) {
                                        TextView tmpTv = tagLayout.getChildAt(i).findViewById(R.id.tag_tv);
                                        tmpTv.setSelected(false);
                                        tmpTv.setTextColor(getResources().getColor(R.color.hys_black));
                                    }
                                }

                                // The database object itself is added here, not a copy.
                                selectedAttributes.add(tag);
                                tagTv.setSelected(true);
                                tagTv.setTextColor(getResources().getColor(R.color.white));
                            }

                            // Redraws the price and summary from the updated shared list.
                            updatePriceAndTags();
                        }
                    });

                    tagLayout.addView(tagView);
                }

            }
        }

    }

    /**
     * Current price is the sell price plus the values of the selected tags, for example 12 + 2 + 0
     * = 14. The manual discount percentage is then applied, as in applyManualDiscount, to the sell
     * price and to the tags whose package takes discounts; the other tags are added in full.
     */
    private void updatePriceAndTags() {
        BigDecimal price = BigDecimal.ZERO;
        BigDecimal fullPrice = BigDecimal.ZERO;
        for (int i = 0; i < selectedTags.size(); i++) {
            SdkProductAttribute attribute = selectedTags.get(i);
            BigDecimal attributeValue = NumberUtils.parseOrZero(attribute.getAttributeValue());
            if (attributeValue.compareTo(BigDecimal.ZERO) != 0) {
                if (attribute.enjoyDiscount()) {
                    price = price.add(attributeValue);
                } else {
                    fullPrice = fullPrice.add(attributeValue);
                }
            }
        }
        // For example, with a sell price of 10, discountable tags worth 2, other tags worth 3 and
        // a discount of 80, the result is (10 + 2) × 80 / 100 + 3 = 12.6. Zero-valued tags add
        // nothing either way.
        BigDecimal finalPrice = sdkProduct.getSellPrice().add(price)
                .multiply(product.getManualDiscount()).divide(NumberUtils.HUNDRED).add(fullPrice);
        currentPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(finalPrice));

        // The summary is the checked-label string followed by each tag name, with its value
        // appended when non-zero, and two tabs after each entry.
        StringBuffer text = new StringBuffer();
        text.append("" + getResources().getString(R.string.hys_has_checked));
        for (int i = 0; i < selectedTags.size(); i++) {
            SdkProductAttribute attribute = selectedTags.get(i);
            text.append(attribute.getAttributeName());
            BigDecimal attributeValue = NumberUtils.parseOrZero(attribute.getAttributeValue());
            if (attributeValue.compareTo(BigDecimal.ZERO) != 0) {
                text.append(CurrencyConfig.currencySymbol + attributeValue);
            }
            if (i != selectedTags.size()) {
                text.append("\t\t");
            }
        }
        String tagtext = text.toString();
        expandableTextView.setText(tagtext);
        // Posted so it runs after the new text is laid out. getLayout can still be null, and then
        // the checkbox is hidden. cbShowall appears when the last line is ellipsized or the text
        // spans more than two lines.
        expandableTextView.post(new Runnable() {
            @Override
            public void run() {
                Layout l = expandableText.getLayout();
                if (l != null) {
                    int lines = l.getLineCount();
                    Logger.debug("expandableText。。。lines = " + lines);
                    if (lines > 0) {
                        if (l.getEllipsisCount(lines - 1) > 0) {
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

    /**
     * close cancels the pop-up. choose first checks every package whose type is above 2: if none
     * of the selected tags belongs to it, a toast names that package and nothing is returned.
     * Otherwise confirm runs.
     */
    @OnClick({R.id.close_tv, R.id.choose_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_tv:
                for (SyncProductAttributePackage attributePackage : attributePackages) {
                    int packageType = attributePackage.getPackageType();
                    if (packageType > 2) {//必选分组
                        long packageUid = attributePackage.getUid();
                        boolean selected = false;
                        for (SdkProductAttribute selectedAttribute : selectedTags) {
                            if (selectedAttribute.getPackageUid() == packageUid) {
                                selected = true;
                                break;
                            }
                        }
                        if (!selected) {
                            showToast(getString(R.string.tag_must_be_selected_str, attributePackage.getPackageName()));
                            return;
                        }

                    }
                }
                confirm();
                break;
            case R.id.close_tv:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Writes the selection list itself, the guiders read in onCreate and the remark into the
     * product; the remark is null unless onActivityResult set it. It then returns the product with
     * both positions as RESULT_OK.
     */
    public void confirm() {

        Intent data = new Intent();
        product.setTags(selectedTags);
        product.setSdkGuiders(sdkGuiders);
        product.setRemarks(remark);

        data.putExtra("product", product);
        data.putExtra("group_position", groupPosition);
        data.putExtra("position", position);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Only request 42 is handled, and only an OK result sets remark; anything else leaves it
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 42:
                if (resultCode == Activity.RESULT_OK) {
                    remark = data.getStringExtra("remark");
                }
                break;
        }
    }

    /**
     * Empties the lists created by loadAttributes, so it relies on onCreate having reached that
     * call.
     */
    @Override
    protected void onDestroy() {
        attributePackages.clear();
        allTags.clear();
        selectedTags.clear();
        super.onDestroy();
    }

}
