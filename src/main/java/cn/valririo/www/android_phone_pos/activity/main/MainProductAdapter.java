/*
 * Backs a product list view, where each row shows a product's name, cover image, an out-of-stock
 * marker, its price or price range, and how much of it is already held in the shared group product
 * list. getView reuses inflated rows through a ViewHolder2 kept in the view tag. It rebinds the
 * name, image, stock marker and row click only when the row last showed a different product. Price
 * and quantity are recomputed on every call. Clicks on the row, the image and the remove control
 * are passed to the ItemIconCallback as the row position.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

public class MainProductAdapter extends BaseAdapter {

    /**
     * Lookup source used by loadImage to find cover image records by barcode.
     */
    private ProductImageDao productImageDao = ProductImageDao.getInstance();

    private Context context;
    /**
     * Backing rows; a null list is treated as empty by getCount, so getView is then never asked
     * for a row.
     */
    private List<Product> products;
    /**
     * Receives every click from the rows; each handler checks it for null, so the adapter works
     * without one.
     */
    private ItemIconCallback listener;

    public MainProductAdapter(Context context, List<Product> products, ItemIconCallback listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        // A row is inflated only when the list has none to recycle; its holder is stored in the
        // tag so recycled rows skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_main_product, parent, false);
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        Product product = products.get(position);
        SdkProduct sdkProduct = product.getSdkProduct();
        // Name, image, stock marker and row click change only when the recycled row held a
        // different product by equals. Price and count below are refreshed on every call, because
        // group quantities can change while the product stays the same.
        if (holder.sdkProduct == null || !holder.sdkProduct.equals(sdkProduct)) {
            holder.bind(sdkProduct, position);
        }
        bindPriceAndCount(product, holder, position);
        return convertView;
    }

    private void loadImage(SdkProduct sdkProduct, ViewHolder2 holder, final int position) {
        // Cover records are matched by barcode with isCover stored as the string "1".
        List<SdkProductImage> productImages = productImageDao.query("barcode=? AND isCover=?", new String[]{sdkProduct.getBarcode(), "1"});

        SdkProductImage productImage = null;
        if (productImages.size() > 0) {
            // When several covers have a non-empty path, the last one in query order is kept. Each
            // such path is normalized in place on the loaded record before use.
            for (SdkProductImage pi : productImages) {
                if (pi.getPath() != null && !pi.getPath().equals("")) {
                    productImage = pi;
                    pi.setPath(ImagePathUtil.normalizePath(pi.getPath()));
                }
            }
        }
        // The tag holds the image path last requested for this view, so the same picture is not
        // requested again on every rebind.
        String imgTag = (String) holder.img.getTag();

        holder.img.setDefaultImageResId(ViewHelper.getProductBgSmall());
        holder.img.setErrorImageResId(ViewHelper.getProductBgSmall());

        // The image gets its own click handler only when auto label printing is on; that handler
        // reports onItemSecondClick with the row position.
        if (SettingsLoader.isAutoPrintLabel) {
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSecondClick(position);
                    }
                }
            });
        }

        String path = productImage != null ? productImage.getPath() : null;

        // With no cover, the image is cleared and the tag reset, so a recycled row does not keep
        // the previous product's picture and the next real path always loads.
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

    private void bindPriceAndCount(Product product, ViewHolder2 holder, final int position) {
        BigDecimal minPrice = product.getShowMinPrice();
        BigDecimal maxPrice = product.getShowMaxPrice();

        // compareTo ignores scale, so 5.0 and 5.00 count as one price. Different values show as
        // symbol+min "~" symbol+max, and equal values show a single price.
        if (minPrice.compareTo(maxPrice) != 0) {
            holder.priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(minPrice) + "~" + CurrencyConfig.currencySymbol + NumberUtils.formatDefault(maxPrice));
        } else {
            holder.priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(minPrice));
        }

        // Sums the quantity of every group entry whose main product matches this row's show
        // barcode; entries without a main product are skipped.
        BigDecimal productCount = BigDecimal.ZERO;
        for (GroupProduct gp : RamStatic.shared.groupProducts) {
            Product mp = gp.getMainProduct();
            if (mp == null) {
                continue;
            }

            String productBarcode = product.getShowBarcode();
            String bindBarcode = mp.getSdkProduct().getBarcode();

            // A show barcode ending in "-" works as a prefix. For example "A100-" adds the
            // quantities of main products "A100-1" and "A100-2", and any other show barcode needs
            // an exact match.
            if (productBarcode.endsWith("-")) {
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

        // The badge and remove control appear only for a positive total. A total above one shows
        // the sub icon, and a total such as 1 or 0.5 shows the del icon.
        if (productCount.compareTo(BigDecimal.ZERO) > 0) {
            holder.cntTv.setText(NumberUtils.formatDefault(productCount));
            holder.cntTv.setVisibility(View.VISIBLE);

            if (productCount.compareTo(BigDecimal.ONE) > 0) {
                holder.delIv.setImageResource(R.drawable.sub);
            } else {
                holder.delIv.setImageResource(R.drawable.del);
            }

            holder.delLl.setVisibility(View.VISIBLE);
            // The remove control reports onItemFirstClick with the position captured when this row
            // was last bound.
            holder.delLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemFirstClick(position);
                    }
                }
            });
        } else {
            holder.cntTv.setVisibility(View.GONE);
            holder.delLl.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's child views and remembers which product they currently show, so getView can
     * skip rebinding.
     */
    private class ViewHolder2 {
        View itemView;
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

        /**
         * Null until the first bind, so a newly inflated row is always bound on its first getView.
         */
        SdkProduct sdkProduct = null;

        ViewHolder2(View convertView) {
            this.itemView = convertView;
            rootRl = convertView.findViewById(R.id.root_rl);
            rootLl = convertView.findViewById(R.id.root_ll);
            cntTv = convertView.findViewById(R.id.cnt);
            img = convertView.findViewById(R.id.img);
            nameTv = convertView.findViewById(R.id.name_tv);
            priceTv = convertView.findViewById(R.id.price_tv);
            delLl = convertView.findViewById(R.id.del_ll);
            delIv = convertView.findViewById(R.id.del);
            outOfStockIv = convertView.findViewById(R.id.out_of_store_iv);
            discountIv = convertView.findViewById(R.id.discount_iv);
        }

        /**
         * checkStock is asked for a single unit, and the marker shows when even one cannot be
         * supplied. A row click reports setIcons with the position and two nulls.
         */
        void bind(final SdkProduct sdkProduct, final int position) {
            // 商品显示名
            nameTv.setText(sdkProduct.getName());

            Logger.log("MainProductCursorAdapter mainProduct = " + sdkProduct.getName());

            // 商品图片
            loadImage(sdkProduct, this, position);

            //无库存时显示缺货标记
            if (!RamStatic.shared.checkStock(sdkProduct, BigDecimal.ONE)) {
                outOfStockIv.setVisibility(View.VISIBLE);
            } else {
                outOfStockIv.setVisibility(View.INVISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.setIcons(position, null, null);
                    }
                }
            });

            // Recorded after all views are updated, so the equality check in getView only skips
            // rows that were fully bound.
            this.sdkProduct = sdkProduct;
        }
    }
}
