/*
 * Fills list rows with a product's cover image, name and stock, plus its chosen quantity and unit
 * when it is in the shared selection RamStatic.shared.funProducts. getView reuses the row view and
 * the ViewHolder stored in its tag. It rebinds name and image only when the holder last showed a
 * different Product instance. It always refreshes quantity and stock, since that shared state can
 * change while the list does not. Images come from cover records in ProductImageDao and are loaded
 * through Volley's NetworkImageView.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class FlowProductAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Product> products;
    private ProductImageDao productImageDao;
    /**
     * When false, each row masks the stock amount as ***.
     */
    private boolean showStock;

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.adapter_flow_product, parent, false);
        }

        // A recycled view already carries its holder, while a freshly inflated one gets a new
        // holder here.
        ViewHolder vh = (ViewHolder) view.getTag();
        if (vh == null) {
            vh = new ViewHolder(view);
            view.setTag(vh);
        }

        Product product = products.get(position);
        // This is a reference comparison, so image and name are reloaded only when this holder
        // last showed a different object.
        if (vh.boundProduct != product) {
            vh.bindProduct(product);
        }

        // This runs on every getView, even without a rebind, because quantity and stock depend on
        // shared selection state.
        bindStockInfo(vh, product);

        return view;
    }

    private void bindStockInfo(ViewHolder vh, Product p) {
        SdkProduct sdkProduct = p.getSdkProduct();
        vh.stockTv.setText(context.getString(R.string.adapter_stock, NumberUtils.formatDefault(sdkProduct.getStock())));
        // indexOf relies on Product.equals. The entry found replaces p, so the quantity and unit
        // shown are the selected entry's values rather than the list item's.
        int index = RamStatic.shared.funProducts.indexOf(p);
        Logger.info("ProductAdapter index = " + index);
        if (index > -1) {
            p = RamStatic.shared.funProducts.get(index);
            // Falls back to the flow_out_num string when the selected entry has no unit name. The
            // qty value is joined to it directly, with no formatting.
            String productUnitName = StringUtils.isNullOrEmpty(p.getProductUnitName()) ? context.getString(R.string.flow_out_num) : p.getProductUnitName();
            vh.qtyTv.setText(p.getQty() + productUnitName);
            vh.qtyTv.setVisibility(View.VISIBLE);
        } else {
            vh.qtyTv.setVisibility(View.GONE);
        }

        String unitName;
        // The stock unit comes from the product's base unit, or the cnt_jian string when there is
        // none.
        SdkProductUnit sdkProductUnit = sdkProduct.getBaseUnit();
        if (sdkProductUnit != null) {
            unitName = sdkProductUnit.getSyncProductUnit().getName();
        } else {
            unitName = ViewHelper.getString(R.string.cnt_jian);
        }

        // Both branches overwrite the stock text set at the top of this method. With showStock,
        // the unit is appended, so formatted stock 12 with unit kg fills adapter_stock with 12kg.
        if (showStock) {
            String stockText = context.getString(R.string.adapter_stock, (NumberUtils.formatDefault(sdkProduct.getStock()) + unitName));
            vh.stockTv.setText(stockText);
        } else {
            vh.stockTv.setText(context.getString(R.string.adapter_stock, "***"));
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

        /**
         * The Product this holder last bound, compared by reference in getView.
         */
        Product boundProduct;

        ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }

        /**
         * Keeps the last cover record with a non-empty path, so cover paths empty, a.jpg, b.jpg
         * give b.jpg. The image view's tag remembers the last requested path, and a matching path
         * skips the reload. With no usable path, the URL and the tag are both cleared, so the next
         * real path always loads.
         */
        private void loadImage(Product p) {
            List<SdkProductImage> imgList = productImageDao.query("barcode=? AND isCover=?", new String[]{p.getSdkProduct().getBarcode(), "1"});
            SdkProductImage imageAddress = null;
            if (imgList.size() > 0) {
                for (SdkProductImage img : imgList) {
                    if (img.getPath() != null && !img.getPath().equals("")) {
                        img.setPath(ImagePathUtil.normalizePath(img.getPath()));
                        imageAddress = img;
                    }
                }
            }

            String imgOld = (String) img.getTag();

            img.setDefaultImageResId(ViewHelper.getProductBgSmall());
            img.setErrorImageResId(ViewHelper.getProductBgSmall());

            if (StringUtils.isNullOrEmpty(imageAddress != null ? imageAddress.getPath() : null)) {
                img.setImageUrl(null, RequestQueue.getImageLoader());
                img.setTag(null);
            } else {
                if (StringUtils.isNullOrEmpty(imgOld) || !imgOld.equals(imageAddress.getPath())) {
                    String baseImgUrl = HttpConfig.getImageBaseUrl();
                    String url = baseImgUrl + imageAddress.getPath();
                    img.setImageUrl(url, RequestQueue.getImageLoader());
                    // 保存所加载图片的地址
                    img.setTag(imageAddress.getPath());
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
