/*
 * Shows stock-count rows straight from a database cursor, using the same row layout as the
 * list-based adapter. newView inflates a row and stores a Holder in its tag. bindView turns the
 * current cursor row into a Product and takes the counted quantity from an optional updateStock
 * column. It then fills the image and name, the stock figures and the attribute text. A null
 * quantity marks the product as not yet counted, which selects between the two layouts of
 * bindStockInfo. Taps on the image go to the listener from setProductClickListener, if one is set.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.main.ItemActionListener;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

/**
 * 盘点的产品字段绑定
 */
public class CheckProductCursorAdapter extends CursorAdapter {
    private Context context;
    /**
     * May be set at any time, because the image's click handler reads this field only when the
     * image is tapped.
     */
    private ItemActionListener productClickListener;
    private ProductDb productMapper = ProductDb.getInstance();
    private ProductImageDao productImageManager = ProductImageDao.getInstance();
    /**
     * Checked once at construction; when false, the original stock is shown as *** in every
     * branch.
     */
    private boolean canViewStock = false;

    public CheckProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
		canViewStock = RamStatic.hasAuth(1369619075620456481L);
    }

    public void setProductClickListener(ItemActionListener productClickListener) {
        this.productClickListener = productClickListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.adapter_check_product, parent, false);
        // One holder is created per inflated view; bindView reads it from this tag and never
        // creates one.
        rootView.setTag(new Holder(rootView));
        return rootView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A Product is built from the current row on each bind, so holder.product can match it
        // only if readDisplayProduct returns the same object.
        Product product = productMapper.readDisplayProduct(cursor);
        int updateStockColumn = cursor.getColumnIndex("updateStock");
        // The column may be absent from the query, or null for an uncounted row, and both cases
        // leave qty null. When it holds a value, unit name, unit uid and remarks come from the
        // same row.
        if (updateStockColumn > -1 && !cursor.isNull(updateStockColumn)) {
            product.setQty(NumberUtils.parseOrZero(cursor.getString(updateStockColumn)));
            product.setProductUnitName(cursor.getString(cursor.getColumnIndex("productUnitName")));
            product.setProductUnitUid(cursor.getLong(cursor.getColumnIndex("productUnitUid")));
            product.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
        } else
            product.setQty(null);

        Holder holder = (Holder) view.getTag();
        // Image and name are redone only for a different Product object; stock and attribute text
        // are refreshed on every bind.
        if (holder.product != product) {
            holder.bindProduct(product);
        }

        bindStockInfo(holder, product);
        bindExtInfo(product, holder);
    }

    private void bindExtInfo(Product product, Holder holder) {
        // With empty attribute text the line is set to GONE, so the row keeps no space for it.
        String extInfo = SellingManager.getProductAttributeTextSimple(product.getSdkProduct());
        if (!TextUtils.isEmpty(extInfo)) {
            holder.extTv.setText(extInfo);
            holder.extTv.setVisibility(View.VISIBLE);
        } else {
            holder.extTv.setVisibility(View.GONE);
        }
    }

    private void bindStockInfo(Holder holder, Product checkProduct) {
        SdkProduct sdkProduct = checkProduct.getSdkProduct();
        // Counted state comes from qty, set in bindView from the cursor, instead of from a lookup
        // in a shared list.
        if (checkProduct.getQty() != null) {
            String unitName = checkProduct.getProductUnitName();
            // E.g. formatted quantity "5" with unit "box" gives "5box" when stock limits are off;
            // with limits on, or a null unit name, only "5" is shown.
            String stockUnit = NumberUtils.formatDefault(checkProduct.getQty())
                    + (!RamStatic.shared.stockLimitEnabled && unitName != null ? unitName : "");
            holder.stockTv.setText(context.getString(R.string.adapter_stock, stockUnit));
            if (canViewStock) {
                Logger.log("checkProduct.getBaseUnitQty() = " + checkProduct.getBaseUnitQty());
                if (RamStatic.shared.stockLimitEnabled) {
                    BigDecimal oStock = sdkProduct.getStock();
                    // Zero is tested before the comparison with stock, so a count of 0 gets the
                    // recover icon even when the stock is also 0. Above stock gets the up icon,
                    // below it the down icon.
                    if (checkProduct.getBaseUnitQty().compareTo(NumberUtils.ZERO) == 0) {
                        holder.statusIv.setImageResource(R.drawable.check_zero_recover);
                        holder.stockTv.setTextColor(Color.parseColor("#0099CB"));
                        holder.originalStockTv.setBackgroundResource(R.drawable.del_line);
                    } else if (checkProduct.getBaseUnitQty().compareTo(oStock) > 0) {
                        holder.statusIv.setImageResource(R.drawable.check_zero_up);
                        holder.stockTv.setTextColor(Color.parseColor("#0099CB"));
                        holder.originalStockTv.setBackgroundResource(R.drawable.del_line);
                    } else if (checkProduct.getBaseUnitQty().compareTo(oStock) < 0) {
                        holder.statusIv.setImageResource(R.drawable.check_zero_down);
                        holder.stockTv.setTextColor(Color.parseColor("#FF5556"));
                        holder.originalStockTv.setBackgroundResource(R.drawable.del_line);
                    } else {
                        // Equal to stock: the counted text is cleared, and icon and strike-through
                        // become transparent.
                        holder.stockTv.setText("");
                        holder.statusIv.setImageResource(R.drawable.del_line_transparent);
                        holder.originalStockTv.setBackgroundResource(R.drawable.del_line_transparent);
                    }

                    holder.originalStockTv.setText(context.getString(R.string.adapter_stock,
                            NumberUtils.formatDefault(oStock)));
                } else {
                    // Without stock limits only match or mismatch is shown, and the original stock
                    // follows a slash with the base unit's name when one exists.
                    if (checkProduct.getBaseUnitQty().compareTo(checkProduct.getSdkProduct().getStock()) == 0) {
                        holder.statusIv.setImageResource(R.drawable.stock_check_ok);
                    } else {
                        holder.statusIv.setImageResource(R.drawable.stock_check_error);
                    }

                    SdkProductUnit originBaseUnit = sdkProduct.getBaseUnit();
                    String originStockUnit = NumberUtils.formatDefault(sdkProduct.getStock())
                            + (originBaseUnit == null ? "" : originBaseUnit.getSyncProductUnit().getName());
                    holder.originalStockTv.setText(" /" + originStockUnit);
                }
            } else {
                // Counted but no permission: an edit icon and a masked original stock.
                holder.statusIv.setImageResource(R.drawable.stock_check_edit);
                holder.originalStockTv.setText(" /***");
            }
            holder.statusIv.setVisibility(View.VISIBLE);
        } else {
            // Uncounted: the strike-through is removed, the status icon is hidden, and only the
            // original stock or its mask shows. The unit name is added only when stock limits are
            // off.
            holder.stockTv.setText("");
            holder.originalStockTv.setBackgroundResource(R.drawable.del_line_transparent);
            if (canViewStock) {
                SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                String unitName = baseUnit != null ? baseUnit.getSyncProductUnit().getName() : "";
                String stock = context.getString(R.string.adapter_stock,
                        NumberUtils.formatDefault(sdkProduct.getStock())
                                + (RamStatic.shared.stockLimitEnabled ? "" : unitName));
                holder.originalStockTv.setText(stock);
            } else {
                holder.originalStockTv.setText(context.getString(R.string.adapter_stock, "***"));
            }
            holder.statusIv.setVisibility(View.GONE);
        }
    }

    class Holder {
        @Bind(R.id.root_ll)
        LinearLayout rootLl;
        @Bind(R.id.img)
        NetworkImageView img;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.ext_tv)
        TextView extTv;
        @Bind(R.id.stock_tv)
        TextView stockTv;
        @Bind(R.id.original_stock_tv)
        TextView originalStockTv;
        @Bind(R.id.status_iv)
        ImageView statusIv;

        /**
         * The product last bound into this holder, compared by reference in bindView.
         */
        Product product;

        Holder(View view) {
            ButterKnife.bind(this, view);
        }

        private void loadImage(final Product product) {
            // All images for the barcode are fetched. The first is the fallback, with its path
            // normalized, and the last cover image with a non-empty path replaces it.
            List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().query("barcode=?", new
                    String[]{product.getSdkProduct().getBarcode()});
            SdkProductImage sdkProductImage = null;
            if (sdkProductImages.size() > 0) {
                sdkProductImage = sdkProductImages.get(0);
                sdkProductImage.setPath(ImagePathUtil.normalizePath(sdkProductImage.getPath()));
                for (SdkProductImage image : sdkProductImages) {
                    if (!TextUtils.isEmpty(image.getPath()) && image.getIsCover() == 1) {
                        image.setPath(ImagePathUtil.normalizePath(image.getPath()));
                        sdkProductImage = image;
                    }
                }
            }

            // The tag holds the path already requested, so the same path does not restart the
            // load. With no usable path the view shows the default image and the tag is cleared.
            String oldLoadingTag = (String) img.getTag();
            img.setDefaultImageResId(ViewHelper.getProductBgSmall());
            img.setErrorImageResId(ViewHelper.getProductBgSmall());
            if (StringUtils.isNullOrEmpty(sdkProductImage != null ? sdkProductImage.getPath() : null)) {
                img.setImageUrl(null, RequestQueue.getImageLoader());
                img.setTag(null);
            } else if (StringUtils.isNullOrEmpty(oldLoadingTag) || !oldLoadingTag.equals(sdkProductImage.getPath())) {
                // The image base URL with the normalized path appended.
                String url = HttpConfig.getImageBaseUrl() + sdkProductImage.getPath();
                img.setImageUrl(url, RequestQueue.getImageLoader());
                img.setTag(sdkProductImage.getPath());
            }

            // Each load replaces the listener with one bound to this product, so a tap reports the
            // uid of the product last bound to the row. With no listener set, a tap does nothing.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (productClickListener != null)
                        productClickListener.onActionOne(product.getSdkProduct().getUid());
                }
            });
        }

        void bindProduct(Product checkProduct) {
            loadImage(checkProduct);

            SdkProduct sdkProduct = checkProduct.getSdkProduct();
            nameTv.setText(sdkProduct.getName());
            product = checkProduct;
        }
    }

}
