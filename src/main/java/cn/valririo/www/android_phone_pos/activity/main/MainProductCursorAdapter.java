/*
 * Binds product rows from a database cursor into the same row layout, reading each row as a
 * Product through ProductDb. For a multi-spec product sharing an attribute5 value, bindView shows
 * the variant whose attribute7 is "1" and totals the stock of all variants. The holder is rebound
 * only when the displayed product changes. Price (or stock in one sell mode) and the quantity held
 * in the shared group product list are refreshed on every bind. Clicks report the product uid to
 * an ItemActionListener, and allowGroupExpand decides whether barcodes ending in "-" are counted
 * as prefixes.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

public class MainProductCursorAdapter extends CursorAdapter {

    /**
     * Used to read displayed products from cursor rows and to fetch sibling variants by
     * attribute5.
     */
    private ProductDb productDao = ProductDb.getInstance();

    /**
     * Null until setListener is called; every click handler checks it before use.
     */
    private ItemActionListener listener;

    /**
     * When true, a show barcode ending in "-" loses its prefix meaning and is matched exactly when
     * counting; defaults to false.
     */
    private boolean allowGroupExpand = false;

    private Context context;

    public MainProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        // Only inflates the row and attaches an empty holder. All data is filled in bindView,
        // which CursorAdapter calls for both new and recycled rows.
        View convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_main_product, parent, false);
        CursorViewHolder holder = new CursorViewHolder();
        holder.initViews(convertView);
        convertView.setTag(holder);
        return convertView;
    }


    public void setAllowGroupExpand(boolean allowGroupExpand) {
        this.allowGroupExpand = allowGroupExpand;
    }


    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        // Reads the product at the cursor's current position, which CursorAdapter has already
        // moved to this row.
        Product product = productDao.readDisplayProduct(cursor);

        // 多规格商品：以 attribute7 为 "1" 的规格作为显示商品，并累计各规格的库存
        BigDecimal stock = BigDecimal.ZERO;
        // Only products flagged hasMore with a non-empty attribute5 are expanded; otherwise stock
        // stays zero. For example, variants with stocks 2 and 0 where the second has attribute7
        // "1" display the second variant with a group stock of 2.
        if (product.isHasMore() && !TextUtils.isEmpty(product.getSdkProduct().getAttribute5())) {
            List<SdkProduct> attributeProducts = productDao.queryProducts("attribute5=?", new String[]{product.getSdkProduct().getAttribute5()});
            if (attributeProducts.size() > 0) {
                for (SdkProduct attributeProduct : attributeProducts) {
                    // If several variants carry "1", the last one wins. The copy keeps the
                    // original price range and show barcode, so the price text and count matching
                    // still use group values, while name, image and stock marker come from the
                    // variant.
                    if ("1".equals(attributeProduct.getAttribute7())) {
                        BigDecimal min = product.getShowMinPrice();
                        BigDecimal max = product.getShowMaxPrice();

                        Product tmp = new Product(attributeProduct, RamStatic.getDefaultQty(attributeProduct));
                        tmp.setShowMinPrice(min);
                        tmp.setShowMaxPrice(max);
                        tmp.setShowBarcode(product.getShowBarcode());

                        product = tmp;
                    }

                    // Every variant's stock is added, whether or not it is the displayed one.
                    stock = stock.add(attributeProduct.getStock());
                }
            }
        }

        final SdkProduct sdkProduct = product.getSdkProduct();

        Logger.log("holder.img click = " + sdkProduct.getName() + ", hasMore = " + product.isHasMore());

        final CursorViewHolder holder = (CursorViewHolder) view.getTag();
        // Rebinding is skipped when the recycled row already shows an equal product; price and
        // count below still run on every call.
        if (holder.sdkProduct == null || !holder.sdkProduct.equals(sdkProduct)) {
            holder.bind(sdkProduct, stock);
        }

        bindPriceAndCount(product, holder);
    }

    private void loadImage(final SdkProduct sdkProduct, final CursorViewHolder holder) {
        // The cover comes from the product object itself rather than from a separate image query.
        SdkProductImage productImage = sdkProduct.getCover();

        String imgTag = (String) holder.img.getTag();

        holder.img.setDefaultImageResId(ViewHelper.getProductBgSmall());
        holder.img.setErrorImageResId(ViewHelper.getProductBgSmall());

        // Wired only when auto label printing is on. isFastClick drops rapid repeat taps before
        // onActionOne receives the uid.
        if (SettingsLoader.isAutoPrintLabel) {
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (KeyboardUtil.isFastClick()) {
                        return;
                    }

                    if (listener != null) {
                        listener.onActionOne(sdkProduct.getUid());
                    }
                }
            });
        }

        String path = productImage != null ? productImage.getPath() : null;

        if (StringUtils.isNullOrEmpty(path)) {
            holder.img.setImageUrl(null, RequestQueue.getImageLoader());
            holder.img.setTag(null);
        } else if (StringUtils.isNullOrEmpty(imgTag) || !imgTag.equals(path)) {
            String imgUrl = HttpConfig.getImageBaseUrl() + path;
            Logger.log("MainProductAdapter imgUrl = " + imgUrl);
            holder.img.setImageUrl(imgUrl, RequestQueue.getImageLoader());
            holder.img.setTag(path);
        }
    }

    private void bindPriceAndCount(final Product product, final CursorViewHolder holder) {
        BigDecimal minPrice = product.getShowMinPrice();
        BigDecimal maxPrice = product.getShowMaxPrice();

        // In sell mode 4 the price line shows stock instead of price. The stock figure appears
        // only when hasAuth accepts the given id; otherwise "**" masks it.
        if (RamStatic.shared.sellMode == 4) {
            if (RamStatic.hasAuth(1369619075620456481L)) {
                holder.priceTv.setText(context.getString(R.string.adapter_stock, NumberUtils.formatDefault(product.getSdkProduct().getStock())));
            } else {
                holder.priceTv.setText(context.getString(R.string.adapter_stock, "**"));
            }
        } else {
            if (minPrice.compareTo(maxPrice) != 0) {
                holder.priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(minPrice) + "~" + CurrencyConfig.currencySymbol + NumberUtils.formatDefault(maxPrice));
            } else {
                // For a single price, a product reported as current shows the sell price of its
                // enabled record, looked up by uid, instead of the minimum show price.
                BigDecimal priceToShow = minPrice;
                if (product.getSdkProduct().isCurrentProduct()) {
                    //当前商品使用商品售价
                    priceToShow = ProductDb.getInstance().getEnabledProductByUid(product.getSdkProduct().getUid()).getSellPrice();
                }
                holder.priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(priceToShow));
            }
        }

        BigDecimal productCount = BigDecimal.ZERO;
        for (GroupProduct gp : RamStatic.shared.groupProducts) {
            Product mp = gp.getMainProduct();
            if (mp == null) {
                continue;
            }

            String productBarcode = product.getShowBarcode();
            String bindBarcode = mp.getSdkProduct().getBarcode();

            // With allowGroupExpand set, the prefix rule is skipped: "A100-" then matches only a
            // main product whose barcode is exactly "A100-", not "A100-1".
            if (productBarcode.endsWith("-") && !allowGroupExpand) {
                if (bindBarcode.startsWith(productBarcode)) {
                    productCount = productCount.add(mp.getQty());
                }
                continue;
            }

            if (!bindBarcode.equals(productBarcode)) {
                continue;
            }

            productCount = productCount.add(mp.getQty());
        }

        holder.rootRl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.main_product_item_bg));

        // A positive total shows the badge and remove control: above one uses the sub icon,
        // otherwise the del icon. For example, a total of 3 shows "3" with sub.
        if (productCount.compareTo(BigDecimal.ZERO) > 0) {
            holder.cntTv.setText(NumberUtils.formatDefault(productCount));
            holder.cntTv.setVisibility(View.VISIBLE);
            // Tapping the count badge reports onActionThree with the uid of the product shown in
            // this bind.
            holder.cntTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onActionThree(product.getSdkProduct().getUid());
                    }
                }
            });

            if (productCount.compareTo(BigDecimal.ONE) > 0) {
                holder.delIv.setImageResource(R.drawable.sub);
            } else {
                holder.delIv.setImageResource(R.drawable.del);
            }

            holder.delLl.setVisibility(View.VISIBLE);
            // The remove control reports onActionTwo with the same uid.
            holder.delLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onActionTwo(product.getSdkProduct().getUid());
                    }
                }
            });
        } else {
            holder.cntTv.setVisibility(View.GONE);
            holder.delLl.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's child views, including the extension text line, and the product they
     * currently show.
     */
    private class CursorViewHolder {
        RelativeLayout rootRl;
        LinearLayout rootLl;
        TextView cntTv;
        NetworkImageView img;
        TextView nameTv;
        TextView priceTv;
        LinearLayout delLl;
        ImageView delIv;
        ImageView outOfStockIv;
        ImageView discountIv;
        TextView extTv;

        /**
         * Null until the first bind, so each new row is bound once before any skip can happen.
         */
        SdkProduct sdkProduct = null;

        void initViews(View view) {
            rootRl = view.findViewById(R.id.root_rl);
            rootLl = view.findViewById(R.id.root_ll);
            cntTv = view.findViewById(R.id.cnt);
            img = view.findViewById(R.id.img);
            nameTv = view.findViewById(R.id.name_tv);
            priceTv = view.findViewById(R.id.price_tv);
            delLl = view.findViewById(R.id.del_ll);
            delIv = view.findViewById(R.id.del);
            outOfStockIv = view.findViewById(R.id.out_of_store_iv);
            discountIv = view.findViewById(R.id.discount_iv);
            extTv = view.findViewById(R.id.ext_tv);
        }

        /**
         * The stock parameter is the group total from bindView and matters only when checkStock
         * fails for one unit. For example, a displayed variant with 0 whose sibling has 3 passes
         * 3, so the marker stays hidden.
         */
        void bind(SdkProduct sdkProduct, BigDecimal stock) {
            // 商品显示名
            nameTv.setText(sdkProduct.getName());

            Logger.log("MainProductCursorAdapter mainProduct = " + sdkProduct.getName());

            // 商品图片
            loadImage(sdkProduct, this);

            //无库存时显示缺货标记
            if (!RamStatic.shared.checkStock(sdkProduct, BigDecimal.ONE)) {
                if (stock.compareTo(BigDecimal.ZERO) > 0) {
                    outOfStockIv.setVisibility(View.INVISIBLE);
                } else {
                    outOfStockIv.setVisibility(View.VISIBLE);
                }
            } else {
                outOfStockIv.setVisibility(View.INVISIBLE);
            }

            // 商品扩展信息
            String attributeStr = SellingManager.getProductAttributeTextSimple(sdkProduct);
            // Rows without extension text hide the line with GONE, so no empty space is reserved
            // for it.
            if (!TextUtils.isEmpty(attributeStr)) {
                extTv.setText(attributeStr);
                extTv.setVisibility(View.VISIBLE);
            } else {
                extTv.setVisibility(View.GONE);
            }

            // Set last, so getView's equality skip applies only to rows whose views were fully
            // updated.
            this.sdkProduct = sdkProduct;
        }
    }
}
