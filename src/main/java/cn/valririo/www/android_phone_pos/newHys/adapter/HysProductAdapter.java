/*
 * Drives a RecyclerView of the products in one combo option group and keeps a products list
 * parallel to promotionCombos, where each index holds the picked Product or null for an unpicked
 * row. In selection mode the constructor pre-picks rows, and taps can only unpick a row or open
 * the tag screen. In quantity mode, taps and the plus and minus buttons pick rows and change their
 * counts, and adding is refused once the summed count reaches the option package's quantity.
 * Changes made by taps and buttons post a HysCoverNotifyEvent on the bus, and products needing
 * choices open the tag screen through HysActivityLauncher. Toasts and launches go to the activity
 * named by sourceActivityName, which must be the Context passed in.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.android_phone_pos.newHys.HysActivityLauncher;
import cn.valririo.www.android_phone_pos.newHys.HysComboSelectActivity;
import cn.valririo.www.android_phone_pos.newHys.HysRecommendActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HysCoverNotifyEvent;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.RoundAngleImageView;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkPromotionCombo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HysProductAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater inflater;

    private int groupPosition;
    private List<SdkPromotionCombo> promotionCombos;
    private HysComboSelectActivity comboSelectActivity;
    private HysRecommendActivity recommendActivity;
    /**
     * Only HysComboSelectActivity and HysRecommendActivity are recognised. With any other value
     * neither activity field is set, and showToast and launchProductSelect do nothing.
     */
    private String sourceActivityName;

    /**
     * Always the same size as promotionCombos, index for index; null marks an unpicked row.
     */
    private List<Product> products;
    private boolean selectionMode;
    /**
     * Supplies the option quantity that caps the summed counts in quantity mode.
     */
    private SyncPromotionOptionPackage optionPackage;

    /**
     * Replaces the row's entry without notifying the RecyclerView or posting a cover event. The
     * position must lie within the list, which has one slot per combo, or ArrayList.set throws.
     */
    public void setProduct(int position, Product product) {
        Logger.debug("setProduct position = " + position + ", product = " + product);
        products.set(position, product);
    }

    /**
     * Returns the live list with its nulls, so callers share any later changes.
     */
    public List<Product> getSelectedProducts() {
        return products;
    }

    /**
     * Returns the combo list that drives the rows, not the picked products.
     */
    public List<SdkPromotionCombo> getProducts() {
        return promotionCombos;
    }

    public SyncPromotionOptionPackage getOptionPackage() {
        return optionPackage;
    }

    /**
     * 创建选中的商品数组
     */
    public HysProductAdapter(Context mContext, String sourceActivityName, int groupPosition, SyncPromotionOptionPackage optionPackage, List<SdkPromotionCombo> promotionCombos, boolean selectionMode, List<Product> products) {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sourceActivityName = sourceActivityName;
        this.mContext = mContext;
        // The cast requires mContext to be the activity whose name was passed; a mismatch throws
        // ClassCastException here.
        if (sourceActivityName.equals("HysComboSelectActivity")) {
            this.comboSelectActivity = (HysComboSelectActivity) mContext;
        } else if (sourceActivityName.equals("HysRecommendActivity")) {
            this.recommendActivity = (HysRecommendActivity) mContext;
        }
        this.groupPosition = groupPosition;
        this.optionPackage = optionPackage;
        this.promotionCombos = promotionCombos;
        // Each branch below adds exactly one entry per combo, so products ends up index-aligned
        // with promotionCombos.
        this.products = new ArrayList<>(promotionCombos.size());
        this.selectionMode = selectionMode;
        if (this.selectionMode) {
            for (int i = 0; i < this.promotionCombos.size(); i++) {
                SdkProduct sdkProduct = this.promotionCombos.get(i).getSdkProduct();
                boolean exist = false;
                if (ListUtil.isNotEmpty(products)) {
                    // Earlier picks are matched by SdkProduct equality and the first match wins,
                    // so two combos with equal SdkProducts would both take the same Product
                    // object.
                    for (int j = 0; j < products.size(); j++) {
                        Product product = products.get(j);
                        if (product.getSdkProduct().equals(sdkProduct)) {
                            this.products.add(product);
                            exist = true;
                            break;
                        }
                    }

                }
                if (!exist) {
                    // 判断库存是否充足
                    boolean has = RamStatic.shared.checkStock(sdkProduct, this.promotionCombos.get(i).getProductQuantity());
                    if (has) {
                        //库存充足 如果有受限属性包就不选
                        if (hasRestrictedAttribute(sdkProduct)) {
                            this.products.add(null);
                        } else {
                            this.products.add(new Product(sdkProduct, this.promotionCombos.get(i).getProductQuantity()));
                        }
                    } else {
                        //库存不足, 加null
                        this.products.add(null);
                    }
                }
            }

        } else {
            // Outside selection mode nothing is pre-picked; only rows carried over from the passed
            // list start selected.
            for (int i = 0; i < this.promotionCombos.size(); i++) {
                SdkProduct sdkProduct = this.promotionCombos.get(i).getSdkProduct();
                boolean exist = false;
                if (ListUtil.isNotEmpty(products)) {
                    for (int j = 0; j < products.size(); j++) {
                        Product product = products.get(j);
                        if (product.getSdkProduct().equals(sdkProduct)) {
                            this.products.add(product);
                            exist = true;
                            break;
                        }
                    }

                }
                if (!exist) {
                    this.products.add(null);
                }
            }
        }
    }

    /**
     * All rows use one view type, so viewType plays no part.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProduct((ProductViewHolder) holder, position);
    }

    public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the RecyclerView adds the view itself
        // while layout params come from the parent.
        View v = inflater.inflate(R.layout.hys_adapter_main_product, parent, false);
        return new ProductViewHolder(v);
    }

    /**
     * Each bind replaces the row's touch listener, so the handler matches this position's current
     * products entry.
     */
    public void bindProduct(ProductViewHolder productViewHolder, int position) {
        final SdkPromotionCombo combo = promotionCombos.get(position);
        // 加载产品图片
        loadProductImage(productViewHolder, combo);
        productViewHolder.nameView.setText(combo.getSdkProduct().getName());
        productViewHolder.priceView.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(combo.getSdkProduct().getSellPrice()));
        if (selectionMode) {
            // 单选模式
            productViewHolder.numLayout.setVisibility(View.GONE);
            if (products.get(position) != null) {
                // 该位置已被选用
                productViewHolder.selectedIcon.setVisibility(View.VISIBLE);
                productViewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                playClickAnimation(view);
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                //有受限属性包时可以取消，否则提示不能取消
                                if (hasRestrictedAttribute(combo.getSdkProduct())) {
                                    // Clearing the slot and notifying this item runs bindProduct
                                    // again, which then installs the unpicked listener.
                                    products.set(position, null);
                                    notifyItemChanged(position);
                                    postCoverNotify();
                                } else {
                                    showToast(mContext.getString(R.string.hys_combo_cannot_cancel));
                                }
                                break;
                            }
                        }
                        return true;
                    }
                });
            } else {
                // 该位置未被选用
                productViewHolder.selectedIcon.setVisibility(View.GONE);
                // In selection mode, an unpicked row without restricted packages comes from the
                // constructor only when stock fell short, or from setProduct with null, so a tap
                // here just reports low stock.
                if (hasRestrictedAttribute(combo.getSdkProduct())) {
                    //有受限属性包，就打开选择界面
                    productViewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    playClickAnimation(view);
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    // Stock is checked again for the combo's full quantity at tap
                                    // time. The row itself stays null here, because
                                    // launchProductSelect only opens the tag screen.
                                    boolean has = RamStatic.shared.checkStock(promotionCombos.get(position).getSdkProduct(), promotionCombos.get(position).getProductQuantity());
                                    if (!has) {
                                        String message = promotionCombos.get(position).getSdkProduct().getName() + mContext.getString(R.string.stock_not_enough);
                                        showToast(message);
                                        return true;
                                    }
                                    Product product = new Product(combo.getSdkProduct(), combo.getProductQuantity());
                                    launchProductSelect(product, groupPosition, position);
                                    break;
                                }
                            }
                            return true;
                        }
                    });
                } else {
                    //没有受限属性包
                    productViewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    playClickAnimation(view);
                                    break;
                                }
                                case MotionEvent.ACTION_UP: {
                                    String message = promotionCombos.get(position).getSdkProduct().getName() + mContext.getString(R.string.stock_not_enough);
                                    showToast(message);
                                    break;
                                }
                            }
                            return true;
                        }
                    });
                }
            }
        } else {
            // 数量模式
            updateNumView(productViewHolder, position);
            bindSelectionListener(productViewHolder, combo, position, groupPosition);
        }
    }

    /**
     * 设置选择事件
     */
    private void bindSelectionListener(final ProductViewHolder holder, final SdkPromotionCombo combo, final int position, final int cgPosition) {
        final SdkProduct sdkProduct = combo.getSdkProduct();
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        playClickAnimation(view);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        //判断是否缺货
                        boolean has = RamStatic.shared.checkStock(sdkProduct, BigDecimal.ONE);
                        if (!has) {
                            //缺货，提示
                            String message = sdkProduct.getName() + mContext.getString(R.string.stock_not_enough);
                            showToast(message);
                            return true;
                        }
                        if (selectionMode) {
                            // 单选模式
                            if (products.get(position) != null && products.get(position).getQty().intValue() > 0) {
                                // 该位置已被勾选
                                products.set(position, null);
                            } else {
                                // 该位置未被勾选
                                Product product = new Product(combo.getSdkProduct(), combo.getProductQuantity());
                                //有待选加料且尚未选择加料，就打开选择界面
                                if (product.tagHas2Select() && !ListUtil.isNotEmpty(product.getTags())) {
                                    launchProductSelect(product, cgPosition, position);
                                } else {
                                    products.set(position, product);
                                }
                            }
                        } else {
                            // 数量模式
                            if (products.get(position) != null && products.get(position).getQty().intValue() > 0) {
                                // 该位置已被勾选
                                return true;
                            }
                            // 该位置未被勾选
                            BigDecimal maxQty = optionPackage.getOptionQuantity();//最大可用数量

                            //计算已选数量
                            BigDecimal qty = BigDecimal.ZERO;
                            // Sums every picked row, so the cap applies to the whole group rather
                            // than to each product. For example, a cap of 3 with rows at 2, null
                            // and 1 sums to 3, and the tap is refused with the limit toast.
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i) != null) {
                                    qty = qty.add(products.get(i).getQty());
                                }
                            }
                            if (qty.compareTo(maxQty) >= 0) {
                                // 数量止步
                                String resultStr = mContext.getResources().getString(R.string.hys_has_select_top, maxQty);
                                showToast(resultStr);
                                return true;
                            }

                            //计算该商品已选数量
                            BigDecimal myCount = products.get(position) != null ? products.get(position).getQty() : BigDecimal.ZERO;
                            // Reached only when the row is null or its count is not positive, so
                            // myCount is zero or below and a fresh quantity-1 Product is made.
                            if (myCount.signum() <= 0) {
                                Product product = new Product(combo.getSdkProduct(), BigDecimal.ONE);

                                //有待选加料且尚未选择加料，就打开选择界面
                                if (product.tagHas2Select() && !ListUtil.isNotEmpty(product.getTags())) {
                                    // The row stays unpicked while the tag screen is open, but
                                    // updateNumView and postCoverNotify still run below.
                                    launchProductSelect(product, cgPosition, position);
                                } else {
                                    products.set(position, product);
                                }

                            }
                        }
                        // Runs after every accepted tap and redraws only this holder's count and
                        // tick, without notifying the adapter.
                        updateNumView(holder, position);
                        postCoverNotify();
                        break;
                    }
                }
                return true;
            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否缺货
                boolean has = RamStatic.shared.checkStock(sdkProduct, new BigDecimal(products.get(position).getQty().intValue() + 1));
                if (!has) {
                    //缺货，提示
                    String message = sdkProduct.getName() + mContext.getString(R.string.stock_not_enough);
                    showToast(message);
                    return;
                }
                //计算已选数量
                BigDecimal qty = BigDecimal.ZERO;
                BigDecimal maxQty = optionPackage.getOptionQuantity();//最大可用数量
                for (int i = 0; i < products.size(); i++) {
                    if (products.get(i) != null) {
                        qty = qty.add(products.get(i).getQty());
                    }
                }
                // For example, a cap of 4 with rows at 2 and 1 sums to 3, so this row goes from 2
                // to 3. A further press finds a total of 4 and is refused.
                if (qty.compareTo(maxQty) >= 0) {
                    // 数量止步
                    showToast(mContext.getResources().getString(R.string.hys_has_select_top, maxQty));
                    return;
                }
                // The new count is intValue plus one, so a count of 1.5 becomes 2.
                products.get(position).setQty(new BigDecimal(products.get(position).getQty().intValue() + 1));
                updateNumView(holder, position);
                postCoverNotify();
            }
        });
        holder.subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going down from 1 clears the row so it counts as unpicked. Otherwise the row's
                // Product is lowered by one, so 3 becomes 2.
                int qty = products.get(position).getQty().intValue();
                if (qty == 1) {
                    products.set(position, null);
                } else {
                    products.get(position).setQty(new BigDecimal(qty - 1));
                }
                updateNumView(holder, position);
                postCoverNotify();
            }
        });
    }

    //更新数量
    private void updateNumView(final ProductViewHolder holder, int position) {
        // A null or non-positive entry is drawn as unpicked with its controls hidden. A picked row
        // shows its count and tick, but selection mode keeps the count controls hidden regardless.
        if (products.get(position) == null || products.get(position).getQty().intValue() <= 0) {
            // 初始状态
            holder.selectedIcon.setVisibility(View.GONE);
            holder.numLayout.setVisibility(View.GONE);
            holder.numView.setText("0");
        } else {
            holder.numView.setText(NumberUtils.formatDefault(products.get(position).getQty()));
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.numLayout.setVisibility(View.VISIBLE);
            if (selectionMode) {
                holder.numLayout.setVisibility(View.GONE);
            }
        }
    }

    public void postCoverNotify() {
        // The event always carries the name HysComboSelectActivity, whichever activity created the
        // adapter.
        HysCoverNotifyEvent coverNotifyEvent = new HysCoverNotifyEvent("HysComboSelectActivity");
        BusProvider.getInstance().post(coverNotifyEvent);
    }

    private void playClickAnimation(View view) {
        // Gives the same press effect as the combo group tiles: a 105% to 100% scale about the
        // centre over 600 ms, not kept after it ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.05f, 1.0f, 1.05f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600);
        scaleAnimation.setRepeatMode(1);
        scaleAnimation.setFillAfter(false);
        view.startAnimation(scaleAnimation);
    }

    @Override
    public int getItemCount() {
        // A null combo list reports zero rows.
        return promotionCombos != null ? promotionCombos.size() : 0;
    }

    /**
     * Looks up each row's views once at creation. The layout must supply every id below, and its
     * img view must be a RoundAngleImageView for the cast to succeed.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        int position = -1;
        RelativeLayout rootRl;
        LinearLayout rootLl;
        RoundAngleImageView productImage;
        TextView nameView;
        TextView priceView;
        TextView outOfStockView;
        ImageView discountView;
        LinearLayout numLayout;
        ImageView subButton;
        ImageView addButton;
        EditText numView;
        ImageView selectedIcon;

        public ProductViewHolder(View itemView) {
            super(itemView);
            rootRl = itemView.findViewById(R.id.root_rl);
            rootLl = itemView.findViewById(R.id.root_ll);
            productImage = (RoundAngleImageView) itemView.findViewById(R.id.img);
            nameView = itemView.findViewById(R.id.name_tv);
            priceView = itemView.findViewById(R.id.price_tv);
            outOfStockView = itemView.findViewById(R.id.out_of_store_tv);
            discountView = itemView.findViewById(R.id.discount_iv);
            numLayout = itemView.findViewById(R.id.ll_num);
            subButton = itemView.findViewById(R.id.sub_iv);
            addButton = itemView.findViewById(R.id.add_iv);
            selectedIcon = itemView.findViewById(R.id.select_iv);
            numView = itemView.findViewById(R.id.num_tv);
        }
    }

    /**
     * 判断产品有没有类型大于2的属性包
     *
     * @return true 有
     */
    private boolean hasRestrictedAttribute(SdkProduct sdkProduct) {
        // Returns true at the first package whose type exceeds 2, and false for an empty package
        // list. The constructor leaves such products unpicked, and in selection mode their taps
        // lead to the tag screen.
        List<SyncProductAttributePackage> spaps = sdkProduct.getAttributePackages();
        for (SyncProductAttributePackage spap : spaps) {
            int packageType = spap.getPackageType();
            if (packageType > 2){
                return true;
            }
        }
        return false;
    }

    //加载产品图片
    private void loadProductImage(ProductViewHolder productViewHolder, SdkPromotionCombo combo) {
        // Reads the cover images for the product's barcode from the local database on each bind.
        List<SdkProductImage> images = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{combo.getSdkProduct().getBarcode(), "1"});
        SdkProductImage productImage = null;
        String path;
        if (images.size() > 0) {
            // Each image with a non-empty path overwrites the previous pick, so the last one wins:
            // paths "", "a" and "b" give "b". The normalized path is written back onto that image
            // object.
            for (SdkProductImage pi : images) {
                if (pi.getPath() != null && !pi.getPath().equals("")) {
                    String imgPath = ImagePathUtil.normalizePath(pi.getPath());
                    pi.setPath(imgPath);
                    productImage = pi;
                }
            }
        }
        // Read before the defaults are set. The tag holds the last path loaded into this view, so
        // an unchanged path skips a new request.
        String oldUrl = (String) productViewHolder.productImage.getTag();
        productViewHolder.productImage.setDefaultImageResId(ViewHelper.getComboBgSmall());
        productViewHolder.productImage.setErrorImageResId(ViewHelper.getComboBgSmall());
        path = productImage != null ? productImage.getPath() : null;
        // Without a usable cover the image and its tag are cleared, so the default combo
        // background shows.
        if (StringUtils.isNullOrEmpty(path)) {
            productViewHolder.productImage.setImageUrl(null, RequestQueue.getImageLoader());
            productViewHolder.productImage.setTag(null);
        } else {
            if (StringUtils.isNullOrEmpty(oldUrl) || !oldUrl.equals(path)) {
                String img = HttpConfig.getImageBaseUrl() + path;
                Logger.debug("MainProductAdapter imgUrl = " + img);

                productViewHolder.productImage.setImageUrl(img, RequestQueue.getImageLoader());
                productViewHolder.productImage.setTag(path);
            }
        }
    }

    //打开商品选择界面
    private void launchProductSelect(Product product, int groupPosition, int position) {
        // Hands the product, group index and row index to the tag screen together with the value
        // 2006. An unrecognised source name opens nothing.
        if (sourceActivityName.equals("HysComboSelectActivity")) {
            HysActivityLauncher.startPopProductTags(comboSelectActivity, product, groupPosition, position, 2006);
        } else if (sourceActivityName.equals("HysRecommendActivity")) {
            HysActivityLauncher.startPopProductTags(recommendActivity, product, groupPosition, position, 2006);
        }
    }

    //通用Toast
    private void showToast(String msg) {
        // Messages go to the source activity's own showToast, and with an unrecognised source name
        // they are dropped.
        if (sourceActivityName.equals("HysComboSelectActivity")) {
            comboSelectActivity.showToast(msg);
        } else if (sourceActivityName.equals("HysRecommendActivity")) {
            recommendActivity.showToast(msg);
        }
    }

}
