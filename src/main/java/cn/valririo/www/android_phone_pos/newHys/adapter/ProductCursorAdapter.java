/*
 * Binds product rows from a database Cursor into a grid, turning each cursor row into a Product
 * with ProductDb.readDisplayProduct. newView inflates the item layout and stores a
 * ProductViewHolder in the view tag. bindView reuses that holder and redraws the name, image and
 * stock badge only when the row's SdkProduct differs from the one the holder last showed; it
 * redraws the price every time. Tapping a row passes the product uid and its icon views to the
 * ItemActionListener given through setListener.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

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

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.RoundAngleImageView;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import java.math.BigDecimal;
import java.util.List;

/**
 * 展示商品的cursorAdapter
 *
 */
public class ProductCursorAdapter extends CursorAdapter {
    private cn.valririo.www.android_phone_pos.activity.main.ItemActionListener listener;
    private ProductDb productDao = ProductDb.getInstance();
    private ProductImageDao imageDao = ProductImageDao.getInstance();
    private Context context;

    /**
     * autoRequery is passed straight to CursorAdapter.
     */
    public ProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
    }

    public void setListener(cn.valririo.www.android_phone_pos.activity.main.ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        view = inflater.inflate(R.layout.hys_adapter_main_product3, parent, false);
        ProductViewHolder holder = new ProductViewHolder();
        holder.initViews(view);
        // The holder lives in the view tag and bindView casts it back, so every view bound here
        // must come from newView.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Product product = productDao.readDisplayProduct(cursor);
        final SdkProduct sdkProduct = product.getSdkProduct();
        Logger.debug("holder.img click = " + sdkProduct.getName() + ", hasMore = " + product.isHasMore());

        ProductViewHolder holder = (ProductViewHolder) view.getTag();
        // This equals test decides whether the name, image and stock badge are redone. When a
        // recycled view shows the same product they are kept, and its stock is not rechecked.
        if (holder.sdkProduct == null || !holder.sdkProduct.equals(sdkProduct)) {
            holder.bind(sdkProduct);
        }
        // Price depends on the cursor row, so it is set on every bind.
        bindPrice(product, holder);
    }

    private void bindImage(final SdkProduct sdkProduct, final ProductViewHolder holder) {
        // Images are looked up by barcode. The first one is the default, and any later image
        // flagged as cover with a non-empty path replaces it, so the last such image wins. Chosen
        // paths go through ImagePathUtil.normalizePath.
        List<SdkProductImage> list = ProductImageDao.getInstance().query("barcode=?", new String[]{sdkProduct.getBarcode()});
        SdkProductImage image = null;
        if (list.size() > 0) {
            image = list.get(0);
            image.setPath(ImagePathUtil.normalizePath(image.getPath()));
            for (SdkProductImage productImage : list) {
                if (!TextUtils.isEmpty(productImage.getPath()) && productImage.getIsCover() == 1) {
                    image = productImage;
                    image.setPath(ImagePathUtil.normalizePath(image.getPath()));
                }
            }
        }

        // The tag holds the last requested path: an unchanged path skips a new image request, and
        // a missing path clears both the image and the tag.
        String oldTag = (String) holder.imageView.getTag();
        holder.imageView.setDefaultImageResId(R.drawable.hys_default_bg);
        holder.imageView.setErrorImageResId(R.drawable.hys_default_bg);

        final String imgPath = image != null ? image.getPath() : null;
        if (StringUtils.isNullOrEmpty(imgPath)) {
            holder.imageView.setImageUrl(null, RequestQueue.getImageLoader());
            holder.imageView.setTag(null);
        } else if (StringUtils.isNullOrEmpty(oldTag) || !oldTag.equals(imgPath)) {
            String imgUrl = HttpConfig.getImageBaseUrl() + imgPath;
            Logger.debug("MainProductAdapter imgUrl = " + imgUrl);
            holder.imageView.setImageUrl(imgUrl, RequestQueue.getImageLoader());
            holder.imageView.setTag(imgPath);
        }

        // Set on each image bind so it captures this product. The listener field is read at tap
        // time, so setListener must have been called before any row is tapped.
        holder.rootRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setItemIcons(sdkProduct.getUid(), holder.targetView, holder.imageView);
            }
        });
    }

    private void bindPrice(Product product, ProductViewHolder holder) {
        // A range appears only when isHasMore is true and min and max differ by value. compareTo
        // ignores scale, so 5.0 and 5.00 count as equal. Prices are printed with BigDecimal's own
        // text, not formatted.
        if (product.isHasMore()) {
            if (product.getShowMinPrice().compareTo(product.getShowMaxPrice()) != 0) {
                holder.priceView.setText(CurrencyConfig.currencySymbol + product.getShowMinPrice() + "~"
                        + CurrencyConfig.currencySymbol + product.getShowMaxPrice());
            } else {
                holder.priceView.setText(CurrencyConfig.currencySymbol + product.getShowMinPrice());
            }
        } else {
            holder.priceView.setText(CurrencyConfig.currencySymbol + product.getShowMinPrice());
        }

        // Sums the cart quantity of single-product rows whose barcode matches the shown one,
        // skipping combo rows. The '-' prefix rule always applies here: a cart barcode 1001-2
        // counts toward a shown barcode 1001-5, since both are cut to 1001-.
        BigDecimal qty = BigDecimal.ZERO;
        for (GroupProduct gp : RamStatic.shared.groupProducts) {

            Product tp = gp.getMainProduct();
            if (tp == null) continue;

            String thisPrefix = tp.getSdkProduct().getBarcode();
            if (thisPrefix.contains("-")) {
                thisPrefix = thisPrefix.substring(0, thisPrefix.lastIndexOf("-") + 1);

                String showPrefix = product.getShowBarcode();
                if (showPrefix.contains("-")) {
                    showPrefix = showPrefix.substring(0, showPrefix.lastIndexOf("-") + 1);
                }

                if (thisPrefix.equals(showPrefix)) {
                    qty = qty.add(tp.getQty());
                }
            } else {
                if (thisPrefix.equals(product.getShowBarcode())) {
                    qty = qty.add(tp.getQty());
                }
            }
        }

    }

    private class ProductViewHolder {
        RelativeLayout rootRl;
        LinearLayout rootLl;
        RoundAngleImageView imageView;
        TextView nameView;
        TextView priceView;
        TextView outOfStockView;
        ImageView discountView;
        ImageView targetView;
        /**
         * Product last shown by this holder; null until the first bind.
         */
        SdkProduct sdkProduct = null;

        /**
         * 初始化界面成员
         *
         * @param convertView view
         */
        void initViews(View convertView) {
            rootRl = convertView.findViewById(R.id.root_rl);
            rootLl = convertView.findViewById(R.id.root_ll);
            imageView = convertView.findViewById(R.id.img);
            nameView = convertView.findViewById(R.id.name_tv);
            priceView = convertView.findViewById(R.id.price_tv);
            outOfStockView = convertView.findViewById(R.id.out_of_store_tv);
            discountView = convertView.findViewById(R.id.discount_iv);
            targetView = convertView.findViewById(R.id.target_iv);
        }

        /**
         * 绑定数据
         *
         * @param sdkProduct SdkProduct
         */
        void bind(SdkProduct sdkProduct) {
            String name = sdkProduct.getName();
            // Names of exactly four characters break after the second: ABCD shows AB on one line
            // and CD on the next.
            if (name.length() == 4) {
                name = name.substring(0, 2) + "\n" + name.substring(2, 4);
            }
            nameView.setText(name);

            bindImage(sdkProduct, this);

            // Out of stock here means RamStatic cannot supply one more unit.
            if (!RamStatic.shared.checkStock(sdkProduct, BigDecimal.ONE)) {
                outOfStockView.setVisibility(View.VISIBLE);
            } else {
                outOfStockView.setVisibility(View.INVISIBLE);
            }
            // Recorded last, so bindView can skip this work when the same product comes back.
            this.sdkProduct = sdkProduct;
        }
    }
}
