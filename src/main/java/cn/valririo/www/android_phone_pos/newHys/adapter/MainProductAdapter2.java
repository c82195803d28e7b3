/*
 * Shows a list of products in a RecyclerView and lets the user put them into the shared cart kept
 * in RamStatic.shared. Each bind fills the cover image from ProductImageDao, then the name, price
 * and quantity controls, then the click listeners. The qty of each row's Product counts the units
 * added from this screen, and every handler changes it and redraws the row in place. A tap on an
 * unselected row adds one unit, or opens the tag picker when the product has tags to choose. The
 * add icon puts a separate one-unit copy into the cart, and the subtract icon takes one unit back
 * out through removeOneFromCart. The constructor casts the context to HysRecommendActivity, so the
 * adapter can only be created from that activity.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newHys.HysActivityLauncher;
import cn.valririo.www.android_phone_pos.newHys.HysRecommendActivity;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.RoundAngleImageView;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import java.math.BigDecimal;
import java.util.List;

public class MainProductAdapter2 extends RecyclerView.Adapter<MainProductAdapter2.ProductViewHolder>{
    private Context mContext;
    private HysRecommendActivity activity;
    /**
     * The caller's list is kept by reference, not copied, and is returned by getProducts; the
     * click handlers change the qty of its elements directly.
     */
    private List<Product> products;
    private LayoutInflater inflater;

    public List<Product> getProducts(){
        return products;
    }


    public MainProductAdapter2(Context context, List<Product> products) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        this.products = products;
        // The cast throws ClassCastException for any other context; this activity is used for
        // toasts and as the launcher of the tag picker.
        activity = (HysRecommendActivity) context;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params resolve, and attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.hys_adapter_main_product, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        bindImage(holder, position);
        bindProductInfo(holder, position);
        bindClickListeners(holder, position);
    }

    /**
     * qty is tested with intValue, which truncates, so a qty of 0.5 counts as unselected. When qty
     * is above zero, the select icon and number controls are shown with the formatted qty;
     * otherwise both are hidden.
     */
    private void bindProductInfo(ProductViewHolder holder, int position) {
        holder.nameText.setText(products.get(position).getSdkProduct().getName());
        // The price text is the configured currency symbol followed by the sell price formatted by
        // NumberUtils.formatDefault.
        holder.priceText.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(products.get(position).getSdkProduct().getSellPrice()));
        if (products.get(position).getQty().intValue() > 0){
            holder.numEdit.setText(NumberUtils.formatDefault(products.get(position).getQty()));
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.numLayout.setVisibility(View.VISIBLE);
        }else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.numLayout.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners(ProductViewHolder holder, final int position) {
        // The SdkProduct is read once at bind time and used by all three listeners below.
        final SdkProduct sdkProduct = products.get(position).getSdkProduct();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row that is already selected ignores taps on its body, so further changes go
                // only through the add and subtract icons.
                if (products.get(position).getQty().intValue() > 0){
                    return;
                }
                // Stock is checked for one unit before anything changes; on failure the product
                // name plus the sell_out string is shown and nothing is added.
                boolean add = RamStatic.shared.checkStock(sdkProduct, BigDecimal.ONE);
                if (!add){
                    String message = sdkProduct.getName() + mContext.getString(R.string.sell_out);
                    showMessage(message);
                    return;
                }
                //商品有可选标签时，打开标签选择页

                if (products.get(position).tagHas2Select()) {
                    Product product2select = new Product(products.get(position).getSdkProduct(), BigDecimal.ONE);
                    HysActivityLauncher.startPopProductTags(activity, product2select, -1, position, 2006);
                    return;
                }

                // The row's own Product object, not a copy, is passed to addProduct after its qty
                // is set to 1.
                products.get(position).setQty(BigDecimal.ONE);
                RamStatic.shared.addProduct(products.get(position));

                // Only this row's views are refreshed, directly through the holder, instead of
                // notifying the adapter.
                bindProductInfo(holder, position);

            }
        });
        holder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean add = RamStatic.shared.checkStock(sdkProduct, BigDecimal.ONE);
                if (!add){
                    String message = sdkProduct.getName() + mContext.getString(R.string.sell_out);
                    showMessage(message);
                    return;
                }
                // A deep copy with qty 1 goes to the cart, so each add makes its own one-unit cart
                // entry, and the row's count goes up separately. For example, a row at 2 adds a
                // qty-1 copy and becomes 3.
                Product tmpP = products.get(position).deepCopy();
                tmpP.setQty(BigDecimal.ONE);
                RamStatic.shared.addProduct(tmpP);
                products.get(position).setQty(new BigDecimal(products.get(position).getQty().intValue() + 1));
                bindProductInfo(holder, position);

            }
        });
        holder.subIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One unit leaves the cart first, then the row count drops by one. At 1 the row
                // goes to 0, and bindProductInfo hides the select icon and number controls.
                removeOneFromCart(products.get(position));
                products.get(position).setQty(new BigDecimal(products.get(position).getQty().intValue() - 1));
                bindProductInfo(holder, position);
            }
        });


    }

    /**
     * Looks up the cover images for the product's barcode with isCover "1". The loop keeps the
     * last one whose path is non-empty and normalizes that path in place on the returned object.
     */
    private void bindImage(ProductViewHolder holder, int position) {
        ProductImageDao productImageDao =
                ProductImageDao.getInstance();
        List<SdkProductImage> productImages =
                productImageDao.query("barcode=? AND isCover=?",
                        new String[]{products.get(position).getSdkProduct().getBarcode(), "1"});
        SdkProductImage imagePath = null;
        if (productImages.size() > 0) {
            for (SdkProductImage productImage : productImages) {
                if (productImage.getPath() != null && !productImage.getPath().equals("")) {
                    imagePath = productImage;
                    imagePath.setPath(ImagePathUtil.normalizePath(imagePath.getPath()));
                }
            }
        }

        // The tag holds the relative path last loaded into this recycled view, so rebinding the
        // same product does not start the same image load again.
        String existUrl = (String) holder.productImage.getTag();

        holder.productImage.setDefaultImageResId(ViewHelper.getProductBgSmall());
        holder.productImage.setErrorImageResId(ViewHelper.getProductBgSmall());

        String remoteImgUrl = null;
        if (imagePath != null) {
            remoteImgUrl = imagePath.getPath();
        }

        // With no cover path, both the URL and the tag are cleared, so a recycled view shows the
        // placeholder instead of the previous product's picture.
        if (StringUtils.isNullOrEmpty(remoteImgUrl)) {
            holder.productImage.setImageUrl(null, RequestQueue.getImageLoader());
            holder.productImage.setTag(null);
        } else if (StringUtils.isNullOrEmpty(existUrl) || !existUrl.equals(remoteImgUrl)) {
            String imgUrl = HttpConfig.getImageBaseUrl() + remoteImgUrl;
            Logger.debug("MainProductAdapter imgUrl = " + imgUrl);
            holder.productImage.setImageUrl(imgUrl, RequestQueue.getImageLoader());
            holder.productImage.setTag(remoteImgUrl);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        if (products != null) {
            return products.size();
        } else {
            return 0;
        }
    }


    public class ProductViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLl;
        RelativeLayout rootRl;
        RoundAngleImageView productImage;
        TextView nameText;
        EditText numEdit;
        TextView priceText;
        ImageView discountIcon;
        ImageView selectIcon;
        ImageView subIcon;
        ImageView addIcon;
        LinearLayout numLayout;
        TextView outOfStockText;

        int position = -1;

        /**
         * Every view is looked up once per holder, and RecyclerView reuses the holder across
         * positions.
         */
        public ProductViewHolder(View view) {
            super(view);
            rootRl = view.findViewById(R.id.root_rl);
            rootLl = view.findViewById(R.id.root_ll);
            productImage = view.findViewById(R.id.img);
            nameText = view.findViewById(R.id.name_tv);
            priceText = view.findViewById(R.id.price_tv);
            outOfStockText = view.findViewById(R.id.out_of_store_tv);
            discountIcon = view.findViewById(R.id.discount_iv);
            numLayout = view.findViewById(R.id.ll_num);
            subIcon = view.findViewById(R.id.sub_iv);
            addIcon = view.findViewById(R.id.add_iv);
            selectIcon = view.findViewById(R.id.select_iv);
            numEdit = view.findViewById(R.id.num_tv);
        }

    }


    private void showMessage(String message) {
        activity.showToast(message);
    }

    /**
     * Scans the cart's product list for entries matching the row. A preferred match is one with no
     * remarks and no tags; if none is found, the first match is used. That entry loses one unit,
     * or is removed when its qty is 1 or less, and the discounts are then recalculated.
     */
    private void removeOneFromCart(Product card2Remove) {
        List<Product> productList = RamStatic.shared.sellingData.products;
        int delPosition = -1;
        int firstPosition = -1;
        for (int i = 0; i < productList.size(); i++) {
            Product p = productList.get(i);
            // && binds tighter than ||, so the barcode-contains test applies only when isHasMore
            // is true, while isSameProduct matches on its own.
            if (card2Remove.isHasMore() && p.getSdkProduct().getBarcode().contains(card2Remove.getShowBarcode()) || p.isSameProduct(card2Remove)) {

                //优先取没有备注或者标签的
                if (StringUtils.isNullOrEmpty(p.getRemarks()) && (p.getTags() == null || p.getTags().size() == 0)) {
                    delPosition = i;
                    Logger.debug("GGGGG delPosition = "  + delPosition);
                    break;
                } else if (firstPosition == -1) {
                    firstPosition = i;
                    Logger.debug("GGGGG firstPosition = "  + firstPosition);
                }
            }
        }
        // Example: cart [A with a remark qty 2, A plain qty 1] picks index 1 and removes it. With
        // only [A with a remark qty 2], index 0 is used and its qty becomes 1.
        if (delPosition == -1 && firstPosition != -1) {
            delPosition = firstPosition;
        }

        Logger.debug("GGGGGG delPosition = "  + delPosition);
        if (delPosition != -1) {
            Product p = productList.get(delPosition);
            Logger.debug("GGGGGG delProduct = "  + p.getQty());
            if (p.getQty().compareTo(BigDecimal.ONE) <= 0) {
                productList.remove(delPosition);
            } else {
                p.setQty(p.getQty().subtract(BigDecimal.ONE));
                productList.set(delPosition, p);

            }
        }

        // This runs even when no entry matched and the list was left unchanged.
        RamStatic.shared.recalculateDiscount();
    }
}
