/*
 * Backs a list of the wholesale order lines held in RamStatic.shared, one row per Product. The
 * constructor copies the line list and sums the quantities per product uid once. getView reuses
 * row views and their ViewHolder, which fills in the name, quantity, price, gift, attribute and
 * stock texts. Plus and minus taps go to one shared listener, which reads the row position and
 * direction from view tags. It writes the new quantity, or a removal, back to RamStatic.shared and
 * the wholesale basket. Tapping the quantity opens WholeSaleInputActivity for that line.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class WholeSaleListAdapter extends BaseAdapter {
    private Activity activity;
    private List<Product> products;
    private LayoutInflater inflater;
    private List<ProductStock> stockList;
    private List<Product> pluProducts;
    /**
     * Holds the total quantity per product uid across all lines, so lines of the same product are
     * checked against stock together. For example, two lines of one uid with quantities 2 and 3
     * give 5.
     */
    private HashMap<Long, BigDecimal> qtySumByUid = new HashMap<>();

    final int TYPE_SUBTRACT = -1;
    final int TYPE_NONE = 0;
    final int TYPE_ADD = 1;

    public WholeSaleListAdapter(Activity activity, List<ProductStock> stockList, List<Product> pluProducts) {
        this.activity = activity;
        // A new ArrayList with the same Product objects as the shared data. Later additions to or
        // removals from the shared list do not show up here, since products and qtySumByUid are
        // filled only by this constructor.
        products = new ArrayList<>(RamStatic.shared.sellingData.products);

        this.stockList = stockList;
        this.pluProducts = pluProducts;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        calcQtySums();
    }

    private void calcQtySums() {
        // Rebuilds the map from scratch: the first line of a uid stores its quantity and each
        // later line adds to it.
        qtySumByUid = new HashMap<>();
        for (Product product : products) {
            long uid = product.getSdkProduct().getUid();
            if (qtySumByUid.containsKey(uid)) {
                qtySumByUid.put(uid, qtySumByUid.get(uid).add(product.getQty()));
            } else {
                qtySumByUid.put(uid, product.getQty());
            }
        }
    }

    @Override
    public int getCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Product item = products.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_whole_sale_product, parent, false);
        }
        // A recycled row carries its holder in its tag, while a freshly inflated row has none and
        // gets a new holder.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
        }

        // A row is rebound only when the holder shows a different Product instance, compared by
        // reference. The tag is set at that point, so a new holder is tagged on its first bind.
        if (viewHolder.product == null || viewHolder.product != item) {
            viewHolder.bindProduct(position, item);
            convertView.setTag(viewHolder);
        }
        return convertView;

    }

    View.OnClickListener qtyChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (KeyboardUtil.isFastClick()) {
                return;
            }

            // Position and direction come from the tags set in bindProduct, and a view missing
            // either tag is ignored.
            Integer position = (Integer) v.getTag(R.id.tag_position);
            if (position == null) {
                return;
            }

            Integer type = (Integer) v.getTag(R.id.tag_type);
            if (type == null) {
                return;
            }

            Product product = products.get(position);
            SdkProduct sdkProduct = product.getSdkProduct();
            BigDecimal qty = product.getQty();
            BigDecimal stepValue = RamStatic.getQtyStep(sdkProduct);

            if (type == TYPE_SUBTRACT) {
                // Subtracting never goes below zero: with qty 0.5 and step 1 the result is 0,
                // which removes the line.
                if (qty.compareTo(stepValue) >= 0) {
                    qty = qty.subtract(stepValue);
                } else {
                    qty = BigDecimal.ZERO;
                }
            } else if (type == TYPE_ADD) {
                // The add happens only while qty is below NumberUtils.NINE_NINE_NINE, so a qty at
                // the limit does not grow past it.
                if (qty.compareTo(NumberUtils.NINE_NINE_NINE) < 0) {
                    qty = qty.add(stepValue);
                }
            }

            //数量大于0
            if (qty.compareTo(BigDecimal.ZERO) > 0) {
                // The new quantity goes into the Product and into RamStatic.shared at the same
                // index. The adapter's copied list and its per-uid sums are not rebuilt here.
                product.setQty(qty);
                RamStatic.shared.setProductAt(product, position);
            }

            //数量小于等于0
            else {
                // A result of zero removes the line from the shared selling data and from the
                // WholesaleOrders basket.
                RamStatic.shared.removeProductAt(position);
                WholesaleOrders.removeFromBasket(product);
            }
        }
    };

    public List<Product> getProducts() {
        return this.products;
    }

    /**
     * Keeps one row's views together with the product drawn in them, so getView can skip rebinding
     * when the same Product comes back.
     */
    class ViewHolder {
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.subtract_iv)
        ImageView subtractIv;
        @Bind(R.id.qty_et)
        EditText qtyEt;
        @Bind(R.id.add_iv)
        ImageView addIv;
        @Bind(R.id.attrs_tv)
        TextView attrsTv;
        @Bind(R.id.stock_tv)
        TextView stockTv;
        @Bind(R.id.current_price_tv)
        TextView currentPrice;
        @Bind(R.id.old_price_tv)
        TextView oldPrice;
        Product product;
        @Bind(R.id.qty_ll)
        LinearLayout qtyLl;
        @Bind(R.id.gift_tv)
        AutofitTextView giftTv;

        ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }

        public void bindProduct(final int position, final Product item) {
            this.product = item;
            SdkProduct sdkProduct = item.getSdkProduct();
            nameTv.setText(sdkProduct.getName());
            qtyEt.setText(item.getQty() + "");
            qtyEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the product and its row position to the input screen, which returns
                    // both when a key action confirms the quantity.
                    Intent intent = new Intent(activity, WholeSaleInputActivity.class);
                    intent.putExtra("product", item);
                    intent.putExtra("position", position);
                    ActivityLauncher.startForResult207(activity, intent);
                }
            });

            currentPrice.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(item.getAmount()));

            boolean gift = false;
            // The gift label needs two things: a gift product with the same barcode, and this
            // line without a manual discount (100). The first match wins.
            for (Product product1 : SellingManager.clearedProducts) {
                if (product1.getSdkProduct().getBarcode().equals(item.getSdkProduct().getBarcode()) && item.getManualDiscount().compareTo(NumberUtils.HUNDRED) == 0) {
                    giftTv.setText(activity.getString(R.string.wholesale_gift_qty) + NumberUtils.formatDefault(product1.getQty()));
                    gift = true;
                    break;
                }
            }

            // Visibility is set on every bind, so a recycled row never keeps an earlier gift
            // label.
            giftTv.setVisibility(gift ? View.VISIBLE : View.GONE);

            updateOldPrice(item);

            String attrStr = "";
            String pos = sdkProduct.getAttribute1();

            // The attribute text is attribute4 plus a space, then attribute1 unless it is blank or
            // "y"/"n" in either case. For example, "L" and "Red" give "L Red", and "L" and "Y"
            // give "L ".
            if (sdkProduct.getAttribute4() != null && sdkProduct.getAttribute4().length() > 0) {
                attrStr += sdkProduct.getAttribute4() + " ";
            }

            if (pos != null && !pos.equals("") && !pos.equalsIgnoreCase("y") && !pos.equalsIgnoreCase("n")) {
                attrStr += pos;
            }

            if (!StringUtils.isNullOrEmpty(attrStr)) {
                attrsTv.setText(attrStr);
                attrsTv.setVisibility(View.VISIBLE);
            } else {
                attrsTv.setVisibility(View.GONE);
            }


            // Starts hidden and is shown when a stock record for this uid is below the summed
            // quantity of all lines of that uid. For example, a stock of 4 against lines totalling
            // 5 shows it.
            stockTv.setVisibility(View.GONE);
            if (stockList != null && stockList.size() > 0) {
                for (ProductStock productStock : stockList) {
                    if (productStock.getProductUid() == sdkProduct.getUid()) {
                        if (productStock.getStock().compareTo(qtySumByUid.get(sdkProduct.getUid())) < 0) {
                            stockTv.setVisibility(View.VISIBLE);
                            stockTv.setText(activity.getString(R.string.stock) + NumberUtils.formatDefault(productStock.getStock()));
                        }
                    }
                }
            }

            // Runs after the stock check, so a product listed in pluProducts shows the PLU text
            // even if a stock warning was set.
            if (pluProducts != null && pluProducts.size() > 0) {
                for (Product product1 : pluProducts) {
                    if (product1.getSdkProduct().getUid() == sdkProduct.getUid()) {
                        stockTv.setVisibility(View.VISIBLE);
                        stockTv.setText(activity.getString(R.string.no_exits_plu));
                    }
                }
            }

            // These tags let the shared qtyChangeListener serve every row. They are reset on each
            // bind because a recycled row may now sit at another position.
            subtractIv.setTag(R.id.tag_position, position);
            subtractIv.setTag(R.id.tag_type, TYPE_SUBTRACT);
            addIv.setTag(R.id.tag_position, position);
            addIv.setTag(R.id.tag_type, TYPE_ADD);

            subtractIv.setOnClickListener(qtyChangeListener);
            addIv.setOnClickListener(qtyChangeListener);

        }

        /**
         * @param product
         * @return 是否描述了金额
         */
        private boolean updateOldPrice(Product product) {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            // Shows no struck-out price when discounts are hidden, or when the line's only
            // discount type is DiscountType.NONE.
            if (KeyboardUtil.isDiscountHidden() || discountTypes.isEmpty() || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE))) {
                oldPrice.setText("");
                oldPrice.setVisibility(View.GONE);
                return false;
            } else {
                // The struck-out total is (sell price + each tag's attribute value) × quantity.
                // For example, price 10, tag values "2" and "3" and quantity 2 give 15 × 2 = 30.
                BigDecimal productAmount = product.getSdkProduct().getSellPrice();
                BigDecimal attributesAmount = BigDecimal.ZERO;
                List<SdkProductAttribute> tags = product.getTags();
                if (ListUtil.isNotEmpty(tags)) {
                    for (SdkProductAttribute tag : tags) {
                        attributesAmount = attributesAmount.add(NumberUtils.parseOrZero(tag.getAttributeValue()));
                    }
                }

                BigDecimal unitAmount = productAmount.add(attributesAmount);
                BigDecimal amount = product.getQty().multiply(unitAmount);

                oldPrice.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(amount));
                oldPrice.setVisibility(View.VISIBLE);
                oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                return true;
            }
        }
    }
}
