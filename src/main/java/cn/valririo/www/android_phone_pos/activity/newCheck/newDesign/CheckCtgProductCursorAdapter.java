/*
 * Fills the list rows of a stock check from a product cursor. Each row shows the product image,
 * the name, a highlighted attribute line and the counted quantity. When permitted, it also shows
 * the recorded stock with a match or mismatch icon. newView inflates a row and stores a Holder in
 * its tag. bindView reads a Product from the current cursor row through ProductDb and overlays
 * values from optional extra columns (updateStock, unit, remarks, batchNo, baseUnitName,
 * newStock). It then refreshes the holder's name and image and always re-renders the extra info
 * and stock text. The permission that reveals real stock is read once, in the constructor.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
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

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

public class CheckCtgProductCursorAdapter extends CursorAdapter {

    private ProductDb productDataManager = ProductDb.getInstance();
    private LayoutInflater inflater;
    private ProductImageDao productImageDataManager = ProductImageDao.getInstance();
    private Context context;
    /**
     * Fixed for the adapter's whole life; when false, every row masks the recorded stock as "***".
     */
    private boolean showStock = false;

    public CheckCtgProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Checked only here, so a permission change takes effect only for a newly created adapter.
        showStock = RamStatic.hasAuth(1369619075620456481L);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view adds the returned row itself.
        View view = inflater.inflate(R.layout.adapter_check_ctg_product, parent, false);
        Holder holder = new Holder(view);
        // bindView fetches this holder from the tag, so recycled rows reuse it instead of looking
        // up their views again.
        view.setTag(holder);
        return view;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Built fresh from the cursor's current row; the extra columns read below then overwrite
        // or add fields on it.
        Product checkProduct = productDataManager.readDisplayProduct(cursor);
        String newsStockStr;

        int updateStockIndex = cursor.getColumnIndex("updateStock");
        // A present, non-null updateStock means the product has been counted. Its value becomes
        // qty, and unit and remarks are copied from the same row. Otherwise qty is set to null,
        // which bindStockInfo treats as "not counted yet".
        if (updateStockIndex > -1 && !cursor.isNull(updateStockIndex)) {
            String updateStockStr = cursor.getString(updateStockIndex);
            checkProduct.setQty(NumberUtils.parseOrZero(updateStockStr));

            // These column indexes are not checked, so a cursor carrying updateStock is expected
            // to also carry productUnitName, productUnitUid and remarks.
            checkProduct.setProductUnitName(cursor.getString(cursor.getColumnIndex("productUnitName")));
            checkProduct.setProductUnitUid(cursor.getLong(cursor.getColumnIndex("productUnitUid")));
            checkProduct.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
        } else {
            checkProduct.setQty(null);
        }

        int batchNoIndex = cursor.getColumnIndex("batchNo");
        // A non-empty batchNo marks the product as having batches, which later adds the batch
        // suffix to the name. The index is used without a -1 check.
        checkProduct.setHasBatches(StringUtils.isNotEmpty(cursor.getString(batchNoIndex)));


        // Defaults to empty, so the stock text gets no unit suffix when the column is absent or
        // null.
        String baseUnitName = "";
        {
            int baseUnitNameIdx = cursor.getColumnIndex("baseUnitName");
            if (baseUnitNameIdx > -1 && !cursor.isNull(baseUnitNameIdx)) {
                baseUnitName = cursor.getString(baseUnitNameIdx);

            }
        }

        // newStock is optional; when it holds non-empty text it replaces the product's old stock.
        // An empty or null value leaves the old stock as read.
        int newStockIndex = cursor.getColumnIndex("newStock");
        if (newStockIndex > -1) {
            newsStockStr = cursor.getString(newStockIndex);
            if (StringUtils.isNotEmpty(newsStockStr)) {
                checkProduct.setOldStock(NumberUtils.parseOrZero(newsStockStr));
            }
        }


        Holder holder = (Holder) view.getTag();
        // Compared by reference, so the name and image are rebuilt unless the holder already holds
        // this same Product instance.
        if (holder.product != checkProduct) {
            holder.bindProduct(checkProduct);
        }

        // Runs on every bind, unlike bindProduct, so attribute, item-number and stock text always
        // match the current row.
        bindExtraInfo(checkProduct, holder);

        bindStockInfo(holder, checkProduct, baseUnitName);
    }

    /**
     * Renders one of two states depending on whether qty is null. In the counted state it shows
     * the quantity with an optional unit and a status icon. In the uncounted state it clears the
     * counted text, shows only the stock line and hides the icon.
     */
    private void bindStockInfo(Holder holder, Product checkProduct, String baseUnitName) {
        SdkProduct sdkProduct = checkProduct.getSdkProduct();
        if (checkProduct.getQty() != null) {
            String userUnitName = checkProduct.getProductUnitName();
            BigDecimal userQty = checkProduct.getQty();

            StringBuilder sb = new StringBuilder();
            sb.append(NumberUtils.formatDefault(userQty));
            // The unit name is appended only when units are enabled and the row has one. For
            // example, a qty shown as "3" with unit "box" yields "3box"; with units disabled it
            // yields "3".
            if (!RamStatic.isUnitEnabled() || userUnitName == null) {
                sb.append("");
            } else {
                sb.append(userUnitName);
            }
            holder.checkedStockTv.setText(context.getString(R.string.check_item_cnt, sb.toString()));

            if (showStock) {
                Logger.debug("checkProduct.getBaseUnitQty() = " + checkProduct.getBaseUnitQty());
                // compareTo ignores BigDecimal scale, so a base quantity of 5.00 against a stock
                // of 5 shows the ok icon, where equals would not.
                if (checkProduct.getBaseUnitQty().compareTo(checkProduct.getSdkProduct().getStock()) == 0) {
                    holder.statusIv.setImageResource(R.drawable.stock_check_ok);
                } else {
                    holder.statusIv.setImageResource(R.drawable.stock_check_error);
                }
                // For example, if formatDefault gives "12" and the base unit is "pcs", the text
                // becomes " /12pcs".
                String stockStr = NumberUtils.formatDefault(sdkProduct.getStock()) + baseUnitName;
                holder.originalStockTv.setText(" /" + stockStr);
            } else {
                // Without the stock permission, the edit icon replaces the ok/error comparison, so
                // the real stock is never exposed through the icon either.
                holder.statusIv.setImageResource(R.drawable.stock_check_edit);
                holder.originalStockTv.setText(" /***");
            }
            holder.statusIv.setVisibility(View.VISIBLE);

        } else {
            holder.checkedStockTv.setText("");

            if (showStock) {
                String originStock = NumberUtils.formatDefault(sdkProduct.getStock()) + baseUnitName;
                holder.originalStockTv.setText(context.getString(R.string.adapter_stock, originStock));
            } else {
                holder.originalStockTv.setText(context.getString(R.string.adapter_stock, "***"));
            }
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between counted and uncounted rows.
            holder.statusIv.setVisibility(View.INVISIBLE);
        }
    }

    // 突出商品重要属性
    private void bindExtraInfo(Product checkProduct, Holder holder) {
        String productAttributeText = SellingManager.getProductAttributeTextSimple(checkProduct.getSdkProduct());
        // An empty attribute text hides the line with INVISIBLE, which keeps its space in the
        // layout.
        if (!TextUtils.isEmpty(productAttributeText)) {
            holder.extTv.setText(productAttributeText);
            holder.extTv.setVisibility(View.VISIBLE);
        } else {
            holder.extTv.setVisibility(View.INVISIBLE);
        }

        //货号
        if (RamStatic.isClothingIndustry() && !TextUtils.isEmpty(checkProduct.getSdkProduct().getAttribute4())) {
            // Only clothing-industry stores show attribute4, and only when it is non-empty.
            holder.barcodeTv.setVisibility(View.VISIBLE);
            holder.barcodeTv.setText(context.getString(R.string.goods_number_ph, checkProduct.getSdkProduct().getAttribute4()));
        } else {
            // GONE removes the item-number line from the layout entirely, unlike extTv above.
            holder.barcodeTv.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row's views plus the product last rendered into them, which lets bindView skip
     * rebuilding the name and image.
     */
    class Holder {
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
        @Bind(R.id.status_iv)
        ImageView statusIv;
        @Bind(R.id.root_rl)
        RelativeLayout rootRl;
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;

        /**
         * Assigned at the end of bindProduct, so it only refers to a product whose name and image
         * were fully applied.
         */
        private Product product;

        Holder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Looks up cover images by barcode. The loop keeps the last image with a non-empty path,
         * normalizing each such path on the queried object. The image's tag holds the path last
         * requested, so an unchanged path triggers no new request.
         */
        private void loadImage(Product checkProduct) {
            List<SdkProductImage> sdkProductImageList = productImageDataManager.query("barcode=? AND isCover=?", new String[]{checkProduct.getSdkProduct().getBarcode(), "1"});
            SdkProductImage sdkProductImage = null;
            if (sdkProductImageList.size() > 0) {
                for (SdkProductImage spi : sdkProductImageList) {
                    if (spi.getPath() != null && !spi.getPath().equals("")) {
                        String fixImagePath = ImagePathUtil.normalizePath(spi.getPath());
                        spi.setPath(fixImagePath);
                        sdkProductImage = spi;
                    }
                }
            }

            String oldPath = (String) img.getTag();
            // The placeholder and error drawables are reset on every call, including when the path
            // is unchanged and no load starts.
            img.setDefaultImageResId(ViewHelper.getProductBgSmall());
            img.setErrorImageResId(ViewHelper.getProductBgSmall());

            String imgPath = sdkProductImage == null ? null : sdkProductImage.getPath();
            // With no usable path, a null URL clears any previous image, and the tag is cleared so
            // a later path always counts as changed.
            if (StringUtils.isNullOrEmpty(imgPath)) {
                img.setImageUrl(null, RequestQueue.getImageLoader());
                img.setTag(null);
            } else if (StringUtils.isNullOrEmpty(oldPath) || !oldPath.equals(sdkProductImage.getPath())) {
                String url = HttpConfig.getImageBaseUrl() + imgPath;
                img.setImageUrl(url, RequestQueue.getImageLoader());
                img.setTag(sdkProductImage.getPath());
            }
        }

        /**
         * Loads the image, then builds the display name. For clothing stores, non-empty attribute1
         * and attribute2 are joined with hyphens, for example "Shirt-Red-M"; otherwise the plain
         * name is used. SpannableTextBuilder then adds the batch suffix when hasBatches is true.
         */
        void bindProduct(Product checkProduct) {
            loadImage(checkProduct);

            StringBuilder sb = new StringBuilder(64);
            SdkProduct sdkProduct = checkProduct.getSdkProduct();
            if (RamStatic.isClothingIndustry()) {
                sb.append(sdkProduct.getName());
                if (!TextUtils.isEmpty(sdkProduct.getAttribute1())) {
                    sb.append("-");
                    sb.append(sdkProduct.getAttribute1());
                }
                if (!TextUtils.isEmpty(sdkProduct.getAttribute2())) {
                    sb.append("-");
                    sb.append(sdkProduct.getAttribute2());
                }
            } else {
                sb.append(sdkProduct.getName());
            }

            SpannableStringBuilder ssb = SpannableTextBuilder.createBatchSuffixText(sb.toString(), checkProduct.getHasBatches());
            nameTv.setText(ssb);

            this.product = checkProduct;
        }
    }
}
