/*
 * Fills rows with a product's cover image, name, attribute or goods-number text and stock figures
 * from a cursor. bindView builds a Product through productManager.readDisplayProduct and overlays
 * the counted quantity, unit, remarks, batch flag and old stock from optional columns. It reloads
 * the holder's image and name only when the Product object differs from the one held, but
 * refreshes the attribute and stock texts on every bind. Whether the stock figure is shown or
 * masked is fixed in the constructor from RamStatic.hasAuth.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * Cursor adapter listing products with their cover image, stock and counted stock.
 */

public class LackCtgProductCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Singletons fetched once: productManager turns a cursor row into a Product, and
     * productImageDao supplies cover image rows.
     */
    private ProductDb productManager;
    private ProductImageDao productImageDao;

    /**
     * Set false, then overwritten in the same constructor by the hasAuth result; read only by
     * stockLabel.
     */
    private boolean stockVisible;

    public LackCtgProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        productManager = ProductDb.getInstance();
        productImageDao = ProductImageDao.getInstance();
        stockVisible = false;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        stockVisible = RamStatic.hasAuth(1369619075620456481L);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout is fixed here; the Holder goes into the view tag for bindView.
        View view = inflater.inflate(R.layout.adapter_lack_ctg_product, parent, false);
        Holder holder = new Holder(view);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Product product = productManager.readDisplayProduct(cursor);

        int index = -1;
        index = cursor.getColumnIndex("updateStock");
        // When updateStock is non-null, the productUnitName, productUnitUid and remarks columns
        // must also exist, since their indexes are not checked. Otherwise qty is set to null,
        // which marks the product as not counted.
        if (index > -1 && !cursor.isNull(index)) {
            product.setQty(NumberUtils.parseOrZero(cursor.getString(index)));
            product.setProductUnitName(cursor.getString(cursor.getColumnIndex("productUnitName")));
            product.setProductUnitUid(cursor.getLong(cursor.getColumnIndex("productUnitUid")));
            product.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
        } else {
            product.setQty(null);
        }

        // Any non-empty batchNo marks the product as batched; the column must exist.
        product.setHasBatches(StringUtils.isNotEmpty(cursor.getString(cursor.getColumnIndex("batchNo"))));

        // Defaults to empty so it can be appended to stock texts without a null check.
        String baseUnitName = "";
        index = cursor.getColumnIndex("baseUnitName");
        if (index > -1 && !cursor.isNull(index)) {
            baseUnitName = cursor.getString(index);
        }

        // Reset first so that a missing or empty newStock column leaves oldStock null. A non-empty
        // value is parsed with parseOrZero and stored as the product's oldStock.
        product.setOldStock(null);
        index = cursor.getColumnIndex("newStock");
        if (index > -1) {
            String str = cursor.getString(index);
            if (StringUtils.isNotEmpty(str)) {
                product.setOldStock(NumberUtils.parseOrZero(str));
            }
        }

        Holder holder = (Holder) view.getTag();
        // Reference comparison: the image and name are reloaded only for a different Product
        // object, while the texts below are set every time.
        if (holder.product != product) {
            holder.bindProduct(product);
        }

        // 属性
        bindExtAttributes(cursor, holder);
        bindStockText(holder, product, baseUnitName);
    }

    /**
     * With a counted qty, newStockTv shows it, checkedStockTv is cleared, and originalStockTv
     * shows the old count or the stock label on del_line_dark. Without a qty, newStockTv is
     * cleared; the old count, if any, moves to checkedStockTv, otherwise originalStockTv gets the
     * stock label, and the background is removed.
     */
    private void bindStockText(Holder holder, Product product, String baseUnitName) {
        SdkProduct sp = product.getSdkProduct();

        if (product.getQty() != null) {
            String unitName = product.getProductUnitName();
            // The unit is appended only when SettingsLoader.isShowUnit is set and the unit is
            // non-null. For qty 3, unit "box" and the setting off, only the formatted 3 is shown.
            String t = NumberUtils.formatDefault(product.getQty()) + (!SettingsLoader.isShowUnit || unitName == null ? "" : unitName);
            holder.newStockTv.setText(t);
            holder.checkedStockTv.setText("");
            if (product.getOldStock() != null) {
                holder.originalStockTv.setText(context.getString(R.string.check_item_cnt, NumberUtils.formatDefault(product.getOldStock()) + baseUnitName));
            } else {
                holder.originalStockTv.setText(stockLabel(sp, baseUnitName));
            }

            holder.originalStockTv.setBackgroundResource(R.drawable.del_line_dark);
        } else {
            holder.newStockTv.setText("");
            if (product.getOldStock() != null) {
                holder.originalStockTv.setText("");
                holder.checkedStockTv.setText(context.getString(R.string.check_item_cnt, NumberUtils.formatDefault(product.getOldStock()) + baseUnitName));
            } else {
                holder.checkedStockTv.setText("");
                holder.originalStockTv.setText(stockLabel(sp, baseUnitName));
            }

            // Resource 0 clears any background left by a recycled counted row.
            holder.originalStockTv.setBackgroundResource(0);
        }
    }

    /**
     * With stockVisible, the label holds the SdkProduct stock plus the base unit; otherwise "***"
     * fills the same adapter_stock string.
     */
    private String stockLabel(SdkProduct sp, String baseUnitName) {
        if (stockVisible) {
            return context.getString(R.string.adapter_stock, NumberUtils.formatDefault(sp.getStock()) + baseUnitName);
        }

        return context.getString(R.string.adapter_stock, "***");
    }

    /**
     * Uses the same y/n filtering and "-" join as the check adapter, but reads the
     * product.-prefixed columns and uses INVISIBLE, so the view keeps its space.
     */
    private void bindExtAttributes(Cursor cursor, Holder holder) {
        String attribute1 = cursor.getString(cursor.getColumnIndex("product.attribute1"));
        String attribute2 = cursor.getString(cursor.getColumnIndex("product.attribute2"));
        StringBuilder sb = new StringBuilder(32);
        if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
            sb.append(attribute1);
        }
        if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
            if (sb.length() == 0) {
                sb.append(attribute2);
            } else {
                sb.append("-");
                sb.append(attribute2);
            }
        }

        if (sb.length() > 0) {
            holder.extTv.setText(sb.toString());
            holder.extTv.setVisibility(View.VISIBLE);
        } else {
            holder.extTv.setVisibility(View.INVISIBLE);
        }

        // Hidden on each bind. For the clothing industry, a non-empty attribute4 is shown in this
        // view through goods_number_ph.
        holder.barcodeTv.setVisibility(View.GONE);
        if (RamStatic.isClothingIndustry()) {
            int goodsNumberIndex = cursor.getColumnIndex("attribute4");
            if (goodsNumberIndex > -1 && StringUtils.isNotEmpty(cursor.getString(goodsNumberIndex))) {
                String goodsNumber = context.getString(R.string.goods_number_ph, cursor.getString(goodsNumberIndex));
                holder.barcodeTv.setVisibility(View.VISIBLE);
                holder.barcodeTv.setText(goodsNumber);
            }
        }
    }

    /**
     * Inner because it uses the adapter's productImageDao; product is the last Product bound,
     * which bindView compares by reference.
     */
    class Holder {
        Product product;

        @Bind(R.id.img)
        NetworkImageView img;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.ext_tv)
        TextView extTv;
        @Bind(R.id.checked_stock_tv)
        TextView checkedStockTv;
        @Bind(R.id.original_stock_tv)
        TextView originalStockTv;
        @Bind(R.id.name_cnt_ll)
        LinearLayout nameCntLl;
        @Bind(R.id.new_stock_tv)
        TextView newStockTv;
        @Bind(R.id.root_rl)
        RelativeLayout rootRl;
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;

        Holder(View view) {
            ButterKnife.bind(this, view);
        }

        private void loadCoverImage(Product product) {
            // Looks up cover images by barcode; among rows with a non-empty path, the last one
            // wins, with its path normalized by ImagePathUtil.
            List<SdkProductImage> list = productImageDao.query("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});
            SdkProductImage productImage = null;
            if (list.size() > 0) {
                for (SdkProductImage pi : list) {
                    if (pi.getPath() != null && !pi.getPath().equals("")) {
                        pi.setPath(ImagePathUtil.normalizePath(pi.getPath()));
                        productImage = pi;
                    }
                }
            }

            // The tag holds the last requested path, so a rebind with the same path skips
            // setImageUrl and nothing reloads; the tag must be a String or null.
            String currentImagePath = (String) img.getTag();
            img.setDefaultImageResId(R.drawable.product_bg_small);
            img.setErrorImageResId(R.drawable.product_bg_small);

            // With no usable path, clears the url and tag so the default drawable shows. With a
            // new path, builds the url from HttpConfig's image base and records the path in the
            // tag.
            if (StringUtils.isNullOrEmpty(productImage != null ? productImage.getPath() : null)) {
                img.setImageUrl(null, RequestQueue.getImageLoader());
                img.setTag(null);
            } else if (StringUtils.isNullOrEmpty(currentImagePath) || !currentImagePath.equals(productImage.getPath())) {
                String url = HttpConfig.getImageBaseUrl() + productImage.getPath();
                img.setImageUrl(url, RequestQueue.getImageLoader());
                img.setTag(productImage.getPath());
            }
        }

        /**
         * Loads the cover, then the name text; for the clothing industry, non-empty attribute1 and
         * attribute2 are appended with "-", as in "Shirt-Red-XL".
         */
        void bindProduct(Product product) {
            loadCoverImage(product);
            SdkProduct sp = product.getSdkProduct();

            StringBuilder sb = new StringBuilder();

            if (RamStatic.isClothingIndustry()) {
                sb.append(sp.getName());
                if (!TextUtils.isEmpty(sp.getAttribute1())) {
                    sb.append("-");
                    sb.append(sp.getAttribute1());
                }
                if (!TextUtils.isEmpty(sp.getAttribute2())) {
                    sb.append("-");
                    sb.append(sp.getAttribute2());
                }
            } else {
                sb.append(sp.getName());
            }

            SpannableStringBuilder text = SpannableTextBuilder.createBatchSuffixText(sb.toString(), product.getHasBatches());
            nameTv.setText(text);

            // Recorded last so that bindView's identity check treats this product as bound.
            this.product = product;
        }
    }
}
