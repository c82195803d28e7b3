/*
 * Fills a product grid or list from a fixed product list and picks the small or regular item
 * layout once, from SettingsStore, when the adapter is built. getView inflates a row when none is
 * recycled and hands it to a MainProductViewHolder. Its bind sets the name, then bindProduct loads
 * the cover image and touch handling, then the out-of-stock badge is set, then bindPriceAndStock
 * writes the price text. Pressing a row plays a short scale animation, and releasing it reports
 * the row's position and icon views to the ItemIconCallback. Cart quantities are read from
 * RamStatic.shared.groupProducts.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.main.ItemIconCallback;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.RoundAngleImageView;
import cn.valririo.www.vo.SdkProductImage;

import java.math.BigDecimal;
import java.util.List;

public class MainProductAdapter extends BaseAdapter {
    private List<Product> products;
    private Context context;
    private LayoutInflater inflater;
    private ItemIconCallback callback;
    private boolean useSmallLayout;
    /**
     * True here and not changed in this class, so bindPriceAndStock matches barcodes containing
     * '-' by prefix.
     */
    private boolean groupByPrefix = true;

    public MainProductAdapter(Context context, List<Product> products, ItemIconCallback callback) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.products = products;
        this.callback = callback;
        // Read once, so a later settings change takes effect only with a new adapter.
        this.useSmallLayout = SettingsStore.useSmallLayout();
    }

    @Override
    public int getCount() {
        if (products == null) {
            return 0;
        }
        return products.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated without a parent, so the root's own layout params from the XML are not
        // applied.
        if (convertView == null) {
            if (useSmallLayout) {
                convertView = inflater.inflate(R.layout.hys_adapter_main_product2, null);
            } else {
                convertView = inflater.inflate(R.layout.hys_adapter_main_product, null);
            }
        }

        MainProductViewHolder holder = (MainProductViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new MainProductViewHolder();
            holder.initViews(convertView);
        }
        // bind runs only when the holder last showed a different position; a fresh holder starts
        // at -1, so it always binds.
        if (holder.position != position) {
            holder.bind(position);
        }
        return convertView;
    }

    private class MainProductViewHolder {
        RelativeLayout rootRl;
        LinearLayout rootLl;
        RoundAngleImageView imageView;
        TextView nameView;
        TextView priceView;
        TextView outOfStockView;
        ImageView discountView;
        ImageView targetView;
        int position = -1;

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
            targetView = (ImageView) convertView.findViewById(R.id.target_iv);
        }

        /**
         * 绑定数据
         *
         * @param position 位置
         */
        void bind(int position) {
            final Product mainProduct = products.get(position);

            nameView.setText(mainProduct.getSdkProduct().getName());
            Logger.debug("MainProductAdapter mainProduct = " + mainProduct.getSdkProduct().getName());

            bindProduct(position, this);

            // The badge shows when RamStatic reports the product out of stock. INVISIBLE rather
            // than GONE keeps its space, so the row layout does not shift.
            if (!RamStatic.shared.checkProductStock(mainProduct)) {
                outOfStockView.setVisibility(View.VISIBLE);
            } else {
                outOfStockView.setVisibility(View.INVISIBLE);
            }

            bindPriceAndStock(position, this);
            this.position = position;
        }
    }

    private void bindProduct(final int position, final MainProductViewHolder holder) {
        Product product = products.get(position);

        SdkProductImage image = ProductImageDao.getInstance().getCoverImage(product.getSdkProduct());

        // The image view's tag holds the path last requested for it, and a matching new path skips
        // the request so the same image is not fetched again. An empty path clears both the image
        // and the tag.
        String oldTag = (String) holder.imageView.getTag();
        holder.imageView.setDefaultImageResId(ViewHelper.getProductBgSmall());
        holder.imageView.setErrorImageResId(ViewHelper.getProductBgSmall());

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

        // A new touch listener is set on every bind so it captures this position. It returns true
        // for every event, consuming the touch, and acts only on DOWN and UP; a canceled touch
        // plays the animation but never calls setIcons.
        holder.rootRl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playPressAnimation(v);
                        break;
                    case MotionEvent.ACTION_UP:
                        callback.setIcons(position, holder.targetView, holder.imageView);
                        break;
                }
                return true;
            }
        });
    }

    private void playPressAnimation(View targetView) {
        // Scales from 105% back to 100% around the view's centre over 50 ms; fillAfter false
        // leaves the view at normal size afterwards.
        ScaleAnimation anim = new ScaleAnimation(1.05f, 1f, 1.05f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(50);
        anim.setRepeatMode(Animation.RESTART); // 动画的重复模式
        anim.setFillAfter(false);
        targetView.startAnimation(anim);
    }

    private void bindPriceAndStock(final int position, final MainProductViewHolder holder) {
        Product product = products.get(position);
        BigDecimal miniPrice = product.getShowMinPrice();
        BigDecimal maxPrice = product.getShowMaxPrice();
        Logger.debug("miniPrice = " + miniPrice + ", maxPrice = " + maxPrice);
        // BigDecimal.equals compares scale as well as value, so a min of 5.0 and a max of 5.00
        // print as a range. Only identical values give a single price.
        if (!miniPrice.equals(maxPrice)) {
            String min = NumberUtils.formatDefault(miniPrice);
            String max = NumberUtils.formatDefault(maxPrice);
            holder.priceView.setText(CurrencyConfig.currencySymbol + min + "~" + CurrencyConfig.currencySymbol + max);
        } else {
            String min = NumberUtils.formatDefault(miniPrice);
            holder.priceView.setText(CurrencyConfig.currencySymbol + min);
        }

        // Sums the cart quantity of single-product rows matching this product; combo rows have no
        // main product and are skipped. With a '-' in the cart barcode, both sides are cut to the
        // text up to and including the last '-', so 1001-2 and 1001-5 both become 1001- and match.
        // Otherwise the cart barcode must equal the shown barcode exactly.
        BigDecimal qty = BigDecimal.ZERO;
        for (GroupProduct gp : RamStatic.shared.groupProducts) {

            Product tp = gp.getMainProduct();
            if (tp == null) continue;

            String thisPrefix = tp.getSdkProduct().getBarcode();
            if (groupByPrefix && thisPrefix.contains("-")) {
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
}
