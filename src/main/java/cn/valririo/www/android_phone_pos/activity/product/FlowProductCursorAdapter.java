/*
 * Shows products from a database Cursor as rows with image, name, attribute text, selected
 * quantity, and either stock or price. CursorAdapter calls newView to inflate a row and attach its
 * ViewHolder, then bindView to fill it. bindView converts the current cursor row to a Product
 * through ProductDb and rebinds image and name only when the instance differs. It always refreshes
 * quantity, stock or price, and the attribute line. Quantity comes from matching against
 * RamStatic.shared.funProducts, and what the stock view shows depends on RamStatic.shared.sellMode
 * and a permission check.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.main.ItemActionListener;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.checkout.SellingManager;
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

public class FlowProductCursorAdapter extends CursorAdapter {

    private ProductDb productConverter = ProductDb.getInstance();
    private ProductImageDao productImageDao = ProductImageDao.getInstance();

    private Context context;
    private boolean showStock = false;
    private ItemActionListener listener;

    public FlowProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        // The permission is read once here, so a later change does not alter this field.
        showStock = RamStatic.hasAuth(1369619075620456481L);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_flow_product, parent, false);

        // Every view built here carries its holder in the tag, and bindView casts getTag without a
        // null check.
        ViewHolder vh = new ViewHolder(view);
        view.setTag(vh);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CursorAdapter has already moved the cursor to the position being bound, so this reads
        // that row.
        Product p = productConverter.readDisplayProduct(cursor);

        ViewHolder vh = (ViewHolder) view.getTag();
        // This is a reference comparison, so name and image are rebound only when the Product from
        // the cursor is not the instance this holder last bound.
        if (vh.boundProduct != p) {
            vh.bindProduct(p);
        }

        // These are set on every bind because they depend on shared selling state rather than on
        // the cursor row alone.
        bindQtyAndStock(vh, p);
        bindExtText(p, vh);
    }

    private void bindExtText(Product p, ViewHolder vh) {
        String extText = SellingManager.getProductAttributeTextSimple(p.getSdkProduct());


        // INVISIBLE, unlike the GONE used for quantity, keeps the attribute line's space in the
        // row whether or not text is present.
        if (!TextUtils.isEmpty(extText)) {
            vh.extTv.setText(extText);
            vh.extTv.setVisibility(View.VISIBLE);
        } else {
            vh.extTv.setVisibility(View.INVISIBLE);
        }
    }

    private void bindQtyAndStock(ViewHolder vh, Product p) {
        SdkProduct sdkProduct = p.getSdkProduct();
        Product selectedProduct = null;
        // Takes the first selected entry that isSameProduct matches, and selectedProduct stays
        // null when nothing matches or the selection is empty.
        for (Product product : RamStatic.shared.funProducts) {
            if (product.isSameProduct(p)) {
                selectedProduct = product;
                break;
            }
        }

        if (selectedProduct != null) {
            String unitName = StringUtils.isNullOrEmpty(selectedProduct.getProductUnitName()) ? context.getString(R.string.flow_out_num) : selectedProduct.getProductUnitName();
            vh.qtyTv.setText(NumberUtils.formatDefault(selectedProduct.getQty()) + unitName);
            vh.qtyTv.setVisibility(View.VISIBLE);
        } else {
            vh.qtyTv.setVisibility(View.GONE);
        }

        // In sell mode 4 this view shows stock, masked as ** without the permission. Any other
        // mode puts the currency symbol and sell price in the same view.
        if (RamStatic.shared.sellMode == 4) {
            if (RamStatic.hasAuth(1369619075620456481L)) { // 判断权限，无权限则不显示库存
                vh.stockTv.setText(context.getString(R.string.adapter_stock, NumberUtils.formatDefault(sdkProduct.getStock())));
            } else {
                vh.stockTv.setText(context.getString(R.string.adapter_stock, "**"));
            }
        } else {
            vh.stockTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
        }
    }

    class ViewHolder {
        @Bind(R.id.img)
        NetworkImageView img;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.stock_tv)
        TextView stockTv;
        @Bind(R.id.root_ll)
        LinearLayout rootLl;
        @Bind(R.id.qty_tv)
        TextView qtyTv;
        @Bind(R.id.ext_tv)
        TextView extTv;

        Product boundProduct;

        ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }

        /**
         * Starts from the first image record for the barcode. Each later record with a non-empty
         * path and isCover 1 replaces it, so for A (not cover), B (cover), C (cover) C wins, and A
         * is used when none is a cover. As in the list adapter, the tag skips reloading an
         * unchanged path.
         */
        private void loadImage(Product p) {
            List<SdkProductImage> dbImages = ProductImageDao.getInstance().query("barcode=?", new String[]{p.getSdkProduct().getBarcode()});
            // 图片列表
            SdkProductImage coverImage = null;
            if (dbImages.size() > 0) {
                coverImage = dbImages.get(0);
                // The first record's path is normalized up front because it is used as is when no
                // cover record replaces it.
                coverImage.setPath(ImagePathUtil.normalizePath(coverImage.getPath()));
                for (SdkProductImage image : dbImages) {
                    if (!TextUtils.isEmpty(image.getPath()) && image.getIsCover() == 1) {
                        image.setPath(ImagePathUtil.normalizePath(image.getPath()));
                        coverImage = image;
                    }
                }
            }

            String imgOld = (String) img.getTag();

            // Setting these before any request means a missing or failing image shows the small
            // product background.
            img.setDefaultImageResId(ViewHelper.getProductBgSmall());
            img.setErrorImageResId(ViewHelper.getProductBgSmall());


            String coverPath = coverImage != null ? coverImage.getPath() : null;
            if (StringUtils.isNullOrEmpty(coverPath)) {
                img.setImageUrl(null, RequestQueue.getImageLoader());
                img.setTag(null);
            } else {
                if (StringUtils.isNullOrEmpty(imgOld) || !imgOld.equals(coverImage.getPath())) {
                    String baseImgUrl = HttpConfig.getImageBaseUrl();
                    String url = baseImgUrl + coverImage.getPath();
                    img.setImageUrl(url, RequestQueue.getImageLoader());
                    img.setTag(coverImage.getPath());
                }
            }
        }

        void bindProduct(Product data) {
            loadImage(data);

            SdkProduct sdkProduct = data.getSdkProduct();
            nameTv.setText(sdkProduct.getName());

            boundProduct = data;
        }
    }
}
