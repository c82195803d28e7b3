/*
 * Shows the products of a stock count in a list, one row per entry of RamStatic.checkProducts.
 * getView reuses or inflates a row and keeps a ViewHolder in the row's tag. It binds image and
 * name only when the holder has a different product object, then refreshes the stock part through
 * bindStockInfo on every call. bindStockInfo looks the product up in RamStatic.shared.funProducts:
 * a match means a counted quantity exists, shown beside the original stock with a status icon,
 * while no match shows only the original stock.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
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
 * 盘点的产品适配器
 */
public class CheckProductAdapter extends BaseAdapter {
    private Context context;
    private List<Product> products;
    private LayoutInflater inflater;
    private ProductImageDao productImageManager = ProductImageDao.getInstance();
    /**
     * Set once in the constructor from RamStatic.hasAuth; when false, every branch of
     * bindStockInfo masks the original stock as ***.
     */
    private boolean canViewStock = false;

    public CheckProductAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Holds the list object itself, so later changes to that list show on the next refresh,
        // but a new list assigned to RamStatic.checkProducts afterwards is not seen.
        products = RamStatic.checkProducts;
		canViewStock = RamStatic.hasAuth(1369619075620456481L);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can exist before any products are loaded.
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_check_product, parent, false);
        }

        // The holder lives in the view's tag, so a recycled row keeps its bound views and the
        // product it last showed.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        Product checkProduct = products.get(position);

        // Reference comparison: a row recycled for the same Product object skips the image query
        // and reload. Stock info below is still redone each time, because bindStockInfo reads the
        // current funProducts entry.
        if (holder.product != checkProduct) {
            holder.bindProduct(checkProduct);
        }

        bindStockInfo(holder, checkProduct);

        return convertView;
    }

    private void bindStockInfo(ViewHolder holder, Product checkProduct) {
        SdkProduct sdkProduct = checkProduct.getSdkProduct();
        // indexOf matches by Product.equals, so the counted entry may be a different object:
        // quantity and unit come from funProduct, original stock from checkProduct's SdkProduct.
        int index = RamStatic.shared.funProducts.indexOf(checkProduct);
        Logger.log("ProductAdapter index = " + index);
        if (index > -1) {
            Product funProduct = RamStatic.shared.funProducts.get(index);
            String unitName = funProduct.getProductUnitName();
            // The formatted quantity plus the unit name, with the unit dropped when stock limits
            // are on or the name is null; e.g. formatted "5" with unit "box" gives "5box".
            String stockUnit = NumberUtils.formatDefault(funProduct.getQty())
                    + (!RamStatic.shared.stockLimitEnabled && unitName != null ? unitName : "");
            holder.stockTv.setText(context.getString(R.string.adapter_stock, stockUnit));
            if (canViewStock) {
                Logger.log("checkProduct.getBaseUnitQty() = " + funProduct.getBaseUnitQty());
                if (RamStatic.shared.stockLimitEnabled) {
                    BigDecimal oStock = sdkProduct.getStock();
                    // Zero is tested first, so a count of 0 against a stock of 0 gets the recover
                    // icon, not the unchanged case. Above stock gets the up icon, below it the
                    // down icon.
                    if (funProduct.getBaseUnitQty().compareTo(NumberUtils.ZERO) == 0) {
                        holder.statusIv.setImageResource(R.drawable.check_zero_recover);
                        holder.stockTv.setTextColor(Color.parseColor("#0099CB"));
                        holder.originalStockTv.setBackgroundResource(R.drawable.del_line);
                    } else if (funProduct.getBaseUnitQty().compareTo(oStock) > 0) {
                        holder.statusIv.setImageResource(R.drawable.check_zero_up);
                        holder.stockTv.setTextColor(Color.parseColor("#0099CB"));
                        holder.originalStockTv.setBackgroundResource(R.drawable.del_line);
                    } else if (funProduct.getBaseUnitQty().compareTo(oStock) < 0) {
                        holder.statusIv.setImageResource(R.drawable.check_zero_down);
                        holder.stockTv.setTextColor(Color.parseColor("#FF5556"));
                        holder.originalStockTv.setBackgroundResource(R.drawable.del_line);
                    } else {
                        // Count equals stock: the counted text is cleared, and icon and
                        // strike-through get the transparent drawable, so only the original stock
                        // shows.
                        holder.stockTv.setText("");
                        holder.statusIv.setImageResource(R.drawable.del_line_transparent);
                        holder.originalStockTv.setBackgroundResource(R.drawable.del_line_transparent);
                    }

                    holder.originalStockTv.setText(context.getString(R.string.adapter_stock,
                            NumberUtils.formatDefault(oStock)));
                } else {
                    // Without stock limits the icon only tells match from mismatch, and the
                    // original stock follows a slash with the base unit's name when a base unit
                    // exists.
                    if (funProduct.getBaseUnitQty().compareTo(funProduct.getSdkProduct().getStock()) == 0) {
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
                // No permission: the row is still marked as counted, but the original stock is
                // masked.
                holder.statusIv.setImageResource(R.drawable.stock_check_edit);
                holder.originalStockTv.setText(" /***");
            }
            holder.statusIv.setVisibility(View.VISIBLE);
        } else {
            // Not counted: no counted text, no status icon and no strike-through, only the
            // original stock or its mask.
            holder.stockTv.setText("");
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
            holder.originalStockTv.setBackgroundResource(R.drawable.del_line_transparent);
        }
    }

    class ViewHolder {
        @Bind(R.id.root_ll)
        LinearLayout rootLl;
        @Bind(R.id.img)
        NetworkImageView img;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.stock_tv)
        TextView stockTv;
        @Bind(R.id.original_stock_tv)
        TextView originalStockTv;
        @Bind(R.id.status_iv)
        ImageView statusIv;

        /**
         * The product last bound into this holder, compared by reference in getView.
         */
        Product product;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        private void loadImage(Product checkProduct) {
            // Only cover images (isCover "1") for the barcode are fetched; of those, the last one
            // with a non-empty path wins, and its path is normalized.
            List<SdkProductImage> sdkProductImages = productImageManager.query("barcode=? AND isCover=?", new
                    String[]{checkProduct.getSdkProduct().getBarcode(), "1"});
            SdkProductImage sdkProductImage = null;
            if (sdkProductImages.size() > 0) {
                for (SdkProductImage image : sdkProductImages) {
                    if (image.getPath() != null && !image.getPath().equals("")) {
                        image.setPath(ImagePathUtil.normalizePath(image.getPath()));
                        sdkProductImage = image;
                    }
                }
            }

            // The tag holds the path already requested for this view, so rebinding to the same
            // image does not restart the load. With no usable path the view shows the default
            // image and the tag is cleared.
            String oldLoadingTag = (String) img.getTag();
            img.setDefaultImageResId(R.drawable.product_bg_small);
            img.setErrorImageResId(R.drawable.product_bg_small);
            if (StringUtils.isNullOrEmpty(sdkProductImage != null ? sdkProductImage.getPath() : null)) {
                img.setImageUrl(null, RequestQueue.getImageLoader());
                img.setTag(null);
            } else if (StringUtils.isNullOrEmpty(oldLoadingTag) || !oldLoadingTag.equals(sdkProductImage.getPath())) {
                // The image base URL with the normalized path appended.
                String url = HttpConfig.getImageBaseUrl() + sdkProductImage.getPath();
                img.setImageUrl(url, RequestQueue.getImageLoader());
                img.setTag(sdkProductImage.getPath());
            }
        }

        void bindProduct(Product checkProduct) {
            // Called only when the row shows a different product; product is recorded last, so the
            // next getView can skip this work.
            loadImage(checkProduct);

            SdkProduct sdkProduct = checkProduct.getSdkProduct();
            nameTv.setText(sdkProduct.getName());
            product = checkProduct;
        }
    }
}
