/*
 * Shows the checkout cart as a list where each row is either one main product or a group of
 * sub-products, and turns each row's add and subtract buttons into changes to the shared cart in
 * RamStatic.shared. The constructor takes a shallow snapshot of the shared group list, so the list
 * is new but its GroupProduct and Product objects are shared. getView reuses a ViewHolder kept in
 * the row's tag and rebinds it only when the row's GroupProduct instance changes. Each bind tags
 * the plus and minus buttons with the row position and an action type, which the single shared
 * clickListener reads back. Group rows list their sub-products through a nested SubProductAdapter
 * and open ProductDetailActivity when a child is tapped.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductStockHelper;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.TicketItemPackage;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SaleList3Adapter extends BaseAdapter {
    /**
     * Snapshot taken in the constructor. Clicks change RamStatic.shared through index-based calls,
     * not this list.
     */
    private List<GroupProduct> groupProducts;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Read once in the constructor. discountLabel prefixes the discount line in bindDiscount.
     */
    private String discountLabel;
    private String subtotalLabel;

    public SaleList3Adapter(Activity context) {
        activity = context;
        // new ArrayList copies only the references, so later adds or removes on the shared list do
        // not change this adapter's count.
        groupProducts = new ArrayList<>(RamStatic.shared.groupProducts);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        discountLabel = ViewHelper.getString(R.string.discount);
        subtotalLabel = ViewHelper.getString(R.string.subtotal);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return groupProducts != null ? groupProducts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are reached through getGroupProducts. Every position gives null here and id 0
        // below.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupProduct groupProduct = groupProducts.get(position);
        View v = convertView;
        Logger.debug("SaleList3Adapter getView");

        if (v == null) {
            v = inflater.inflate(R.layout.adapter_sale_product_new_2, parent, false);
        }

        // A recycled row carries its holder in the tag, and a freshly inflated row gets a new one.
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder == null) {
            holder = new ViewHolder(v);
        }

        // The comparison is by reference. A row showing the same GroupProduct object is not
        // rebound, so only a different object at this position refreshes its views.
        if (holder.groupProduct == null || holder.groupProduct != groupProduct) {
            holder.bind(position, groupProduct);
            v.setTag(holder);
        }

        return v;
    }

    /**
     * Stored under tag_type on the buttons and compared after unboxing the Integer read back from
     * the tag.
     */
    final int TYPE_SUBTRACT = -1;
    final int TYPE_NONE = 0;
    final int TYPE_ADD = 1;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeated taps are dropped before any cart change.
            if (KeyboardUtil.isFastClick()) {
                return;
            }

            // Both tags are set in ViewHolder.bind, and a view missing either one is ignored.
            final Integer index = (Integer) v.getTag(R.id.tag_position);
            if (index == null) {
                return;
            }

            final Integer type = (Integer) v.getTag(R.id.tag_type);
            if (type == null) {
                return;
            }

            GroupProduct gp = groupProducts.get(index);
            final Product p = gp.getMainProduct();
            // With no main product the row is a group. Subtract removes the whole group, and add
            // appends a copy of the group.
            if (p == null) {
                if (type == TYPE_SUBTRACT) {
                    RamStatic.shared.removeGroup(index, true);
                } else if (type == TYPE_ADD) {
                    List<Product> subs = gp.getGroupProducts();
                    List<Product> dps = new ArrayList<>(subs.size());
                    // One timestamp id is shared by every copied sub-product, so they are tied
                    // together as one new group.
                    long batchUId = NumberUtils.generateTimestampId();
                    for (Product sub : subs) {
                        // Stock is checked for each sub-product before anything is added. One
                        // shortage aborts the whole copy, so a partial group is never added.
                        if (!RamStatic.shared.checkStock(sub.getSdkProduct(), sub.getQty())) {
                            RequestQueue.getCurrentActivity().sendCode(R.string.stock_not_enough);
                            return;
                        }

                        // The copy is modified, which leaves the existing group's products
                        // unchanged.
                        Product dp = sub.deepCopy();

                        TicketItemPackage itemPackage = dp.getTicketItemPackage();
                        if (itemPackage != null) {
                            BigDecimal itemPackageQty = itemPackage.getQty();
                            // Only packages with a quantity above one are split. For example, qty
                            // 6 and amount 30 with a package qty of 3 become qty 2 and amount 10,
                            // rounded half-even to 3 decimals, and the copied package gets qty 1
                            // and its sell price.
                            if (itemPackageQty.compareTo(BigDecimal.ONE) > 0) {
                                // 把订单中的数量拆解开
                                dp.setQty(dp.getQty().divide(itemPackageQty, 3, BigDecimal.ROUND_HALF_EVEN));
                                dp.setAmount(dp.getAmount().divide(itemPackageQty, 3, BigDecimal.ROUND_HALF_EVEN));

                                TicketItemPackage dip = itemPackage.deepCopy();
                                dip.setQty(BigDecimal.ONE);
                                dip.setPrice(itemPackage.getSellPrice());
                                dp.setTicketItemPackage(dip);
                            }
                        }

                        dp.setGroupBatchUId(batchUId);
                        dps.add(dp);
                    }

                    RamStatic.shared.addProducts(dps);
                }

                return;
            }

            // A single product moves by its quantity step. For example, with a step of 1, subtract
            // takes qty 3 to 2, and it takes qty 0.5 to 0, which removes the line below.
            SdkProduct sp = p.getSdkProduct();
            BigDecimal oldQty = p.getQty();
            final BigDecimal stepQty = RamStatic.getQtyStep(sp);
            BigDecimal newQty = oldQty;
            if (type == TYPE_SUBTRACT) {
                if (oldQty.compareTo(stepQty) >= 0) {
                    newQty = oldQty.subtract(stepQty);
                } else {
                    newQty = BigDecimal.ZERO;
                }
            } else if (type == TYPE_ADD && oldQty.compareTo(NumberUtils.NINE_NINE_NINE) <= 0) {
                // When one more step is out of stock, CaseProductStockHelper gets a chance to
                // supply it. Its callback adds the step later. If it returns false, the stock
                // message is shown. Either way the method returns here without changing qty.
                if (!RamStatic.shared.checkStock(sp, stepQty)) {
                    if (!new CaseProductStockHelper((BaseActivity) activity, new CaseProductStockHelper.ProductReadyListener() {
                        @Override
                        public void onProductReady(Product readyProduct) {
                            p.setQty(p.getQty().add(stepQty));
                            RamStatic.shared.setProductAt(p, index);
                        }
                    }).checkCaseProductStock(p, stepQty)) {
                        RequestQueue.getCurrentActivity().sendCode(R.string.stock_not_enough);
                    }

                    return;
                }
                newQty = oldQty.add(stepQty);
            }

            // A result of zero removes the product at this row index. A positive result is stored
            // back at the same index.
            if (newQty.compareTo(BigDecimal.ZERO) > 0) {
                p.setQty(newQty);
                RamStatic.shared.setProductAt(p, index);
            } else {
                RamStatic.shared.removeProductAt(index);
            }
        }
    };

    /**
     * Starts ProductDetailActivity for a result, passing the child's position within the group,
     * the product and the group's row position.
     */
    private void openProductDetail(Product product, Integer postion, String groupName, int groupChildPosition) {
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("position", groupChildPosition);
        intent.putExtra("product", product);
        intent.putExtra("groupPosition", postion);
        ActivityLauncher.startForResult9(activity, intent);
    }

    /**
     * Builds one summary line for the product and shows it in textView, returning whether anything
     * was shown. The parts are attributes, then remarks, then tag prices, joined with ", ". For
     * example, attribute1 "Red", attribute2 "y", no remarks and tag "Size" with original 2 and
     * value 3 give "Red, Size(2+1)".
     */
    private boolean showAttributes(Product p, TextView textView) {
        String attr1 = p.getSdkProduct().getAttribute1();
        String attr2 = p.getSdkProduct().getAttribute2();
        // The values y and n count as blank, just like null or empty.
        if (attr1 == null || attr1.equals("") || attr1.equalsIgnoreCase("y") || attr1.equalsIgnoreCase("n")) {
            attr1 = "";
        }

        // After this step attr2 holds the combined attribute text: only attr1, only attr2, or
        // "attr1, attr2".
        if (attr2 == null || attr2.equals("") || attr2.equalsIgnoreCase("y") || attr2.equalsIgnoreCase("n")) {
            attr2 = attr1;
        } else {
            if (!StringUtils.isNullOrEmpty(attr1)) {
                attr2 = attr1 + ", " + attr2;
            }
        }

        StringBuffer manyMoney = new StringBuffer(20);
        List<SdkProductAttribute> attrs = p.getTags();
        if (ListUtil.isNotEmpty(attrs)) {
            int aSize = attrs.size();
            for (int i = 0; i < aSize; i++) {
                SdkProductAttribute attr = attrs.get(i);
                BigDecimal attrValue = NumberUtils.parseOrZero(attr.getAttributeValue());
                BigDecimal oAttrValue = NumberUtils.parseOrZero(attr.getOriginalAttributeValue());
                // The tag's price change relative to its original value. A positive change is
                // written with '+', a negative one is appended as formatted, and zero adds
                // nothing, as in "(5)".
                BigDecimal subValue = attrValue.subtract(oAttrValue);
                StringBuilder sb = new StringBuilder(32);
                sb.append("(");
                sb.append(NumberUtils.formatDefault(oAttrValue));
                if (subValue.compareTo(BigDecimal.ZERO) < 0) {
                    sb.append(NumberUtils.formatDefault(subValue));
                } else if (subValue.compareTo(BigDecimal.ZERO) > 0) {
                    sb.append('+');
                    sb.append(NumberUtils.formatDefault(subValue));
                }

                sb.append(")");

                manyMoney.append(attr.getAttributeName() + sb);
                if (i != aSize - 1) {
                    manyMoney.append(",");
                }
            }
        }

        StringBuilder attrBuilder = new StringBuilder(20);

        if (attr2.length() > 0) {
            attrBuilder.append(attr2);
        }

        String remarks = p.getRemarks();

        if (!StringUtils.isNullOrEmpty(remarks)) {
            if (attrBuilder.length() > 0) {
                attrBuilder.append(", ");
            }
            attrBuilder.append(remarks);
        }

        if (manyMoney.length() > 0) {
            if (attrBuilder.length() > 0) {
                attrBuilder.append(", ");
            }
            attrBuilder.append(manyMoney.toString());
        }

        // The view is hidden and emptied when every part is blank, so the caller can decide
        // whether the extension area is needed.
        if (attrBuilder.length() > 0) {
            textView.setText(attrBuilder.toString());
            textView.setVisibility(View.VISIBLE);
            return true;
        } else {
            textView.setText("");
            textView.setVisibility(View.GONE);

            return false;
        }
    }

    /**
     * Holds one cart row's views and the GroupProduct last bound to them. Fields are filled by the
     * generated ViewBinder in the constructor.
     */
    class ViewHolder {
        @Bind(R.id.img)
        NetworkImageView img;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.price_tv)
        TextView priceTv;
        @Bind(R.id.subtract_iv)
        ImageView subtractIv;
        @Bind(R.id.qty_ll)
        LinearLayout qtyLl;
        @Bind(R.id.qty_et)
        EditText qtyEt;
        @Bind(R.id.add_iv)
        ImageView addIv;
        @Bind(R.id.discount_tv)
        TextView discountTv;
        @Bind(R.id.attrs_tv)
        TextView attrsTv;
        @Bind(R.id.group_product_ls)
        NonScrollListView groupProductLs;
        @Bind(R.id.ext_ll)
        LinearLayout extLl;

        /**
         * Last bound group, compared by reference in getView to skip rebinding.
         */
        GroupProduct groupProduct;

        ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }

        /**
         * Looks up cover images by barcode. The last one with a non-empty path wins, and its path
         * is normalized in place on that record.
         */
        private void loadImage(Product product) {
            List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});
            SdkProductImage sdkProductImage = null;

            if (sdkProductImages.size() > 0) {
                for (SdkProductImage spi : sdkProductImages) {
                    if (spi.getPath() != null && !spi.getPath().equals("")) {
                        spi.setPath(ImagePathUtil.normalizePath(spi.getPath()));
                        sdkProductImage = spi;
                    }
                }
            }

            // The tag remembers the path already requested, so rebinding the same product does not
            // reload the same image. With no path, the URL and tag are cleared and the default
            // image shows.
            String tag = (String) img.getTag();
            img.setDefaultImageResId(ViewHelper.getProductBgSmall());
            img.setErrorImageResId(ViewHelper.getProductBgSmall());
            String sdkPath = sdkProductImage != null ? sdkProductImage.getPath() : null;
            if (StringUtils.isNullOrEmpty(sdkPath)) {
                img.setImageUrl(null, RequestQueue.getImageLoader());
                img.setTag(null);
            } else {
                if (StringUtils.isNullOrEmpty(tag)
                        || !tag.equals(sdkProductImage.getPath())) {
                    String imgPath = HttpConfig.getImageBaseUrl() + sdkProductImage.getPath();
                    img.setImageUrl(imgPath, RequestQueue.getImageLoader());
                    img.setTag(sdkProductImage.getPath());
                }
            }
        }

        /**
         * Shows the difference between the line amount and qty times (sell price plus the sum of
         * tag values). For example, sell price 10 and tags worth 2 at qty 3 give 36, so amount 30
         * shows -6. The line is hidden when discounts are hidden, when there are none, or when the
         * only type is NONE.
         */
        private boolean bindDiscount(Product product) {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            if (KeyboardUtil.isDiscountHidden() || discountTypes.isEmpty() || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE))) {
                discountTv.setText("");
                discountTv.setVisibility(View.GONE);
                return false;
            }

            SdkProduct sdkProduct1 = product.getSdkProduct();
            BigDecimal price = sdkProduct1.getSellPrice();
            BigDecimal attrMoney = BigDecimal.ZERO;
            List<SdkProductAttribute> attributes = product.getTags();
            if (ListUtil.isNotEmpty(attributes)) {
                for (SdkProductAttribute attr : attributes) {
                    attrMoney = attrMoney.add(NumberUtils.parseOrZero(attr.getAttributeValue()));
                }
            }

            price = price.add(attrMoney);
            BigDecimal originMoney = product.getQty().multiply(price);
            BigDecimal extMoney = product.getAmount().subtract(originMoney);
            discountTv.setText(discountLabel + ": " + NumberUtils.formatDefault(extMoney));
            discountTv.setVisibility(View.VISIBLE);

            return true;
        }

        public void bind(final int position, final GroupProduct gp) {
            groupProduct = gp;
            final Product mainProduct = gp.getMainProduct();
            if (mainProduct != null) {
                loadImage(mainProduct);

                // The non-short-circuit | runs both methods, so the discount and attribute views
                // are always updated before extLl's visibility is chosen.
                boolean showExt = bindDiscount(mainProduct) | showAttributes(mainProduct, attrsTv);

                final SdkProduct sdkProduct = mainProduct.getSdkProduct();
                nameTv.setText(sdkProduct.getName());
                // BigDecimal's own string form is shown, without formatDefault.
                qtyEt.setText(mainProduct.getQty() + "");
                priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(mainProduct.getAmount()));

                BigDecimal mainAmount = mainProduct.getAmount();
                // The nested list is cleared because a recycled view may last have shown a group
                // row.
                groupProductLs.setAdapter(null);
                groupProductLs.setVisibility(View.GONE);

                if (showExt) {
                    extLl.setVisibility(View.VISIBLE);
                } else {
                    extLl.setVisibility(View.GONE);
                }
            } else {
                // A group row always shows qty 1 and the group's original price. Its attribute and
                // discount lines stay hidden.
                final String groupName = gp.getGroupName();
                nameTv.setText(groupName);
                qtyEt.setText("1");
                BigDecimal originSubtotal = gp.getGroupOriginalPrice();
                BigDecimal subtotal = gp.getGroupSubtotal();
                priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(originSubtotal));
                attrsTv.setVisibility(View.GONE);
                discountTv.setVisibility(View.GONE);

                final List<Product> subProducts = gp.getGroupProducts();
                final SubProductAdapter subProductAdapter = new SubProductAdapter(subProducts);
                groupProductLs.setAdapter(subProductAdapter);
                groupProductLs.setVisibility(View.VISIBLE);
                groupProductLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
                        // The child is read from the group's live list when the tap happens, not
                        // from subProducts.
                        Product subProduct = gp.getGroupProducts().get(childPosition);
                        Logger.debug("subProduct = " + subProduct);
                        openProductDetail(subProduct, position, groupName, childPosition);
                    }
                });

                extLl.setVisibility(View.VISIBLE);
            }

            // Position and action are stored on the buttons for clickListener. They are refreshed
            // only when this holder is rebound.
            subtractIv.setTag(R.id.tag_position, position);
            subtractIv.setTag(R.id.tag_type, TYPE_SUBTRACT);
            addIv.setTag(R.id.tag_position, position);
            addIv.setTag(R.id.tag_type, TYPE_ADD);
            subtractIv.setOnClickListener(clickListener);
            addIv.setOnClickListener(clickListener);
        }
    }

    /**
     * Lists a group's sub-products with name and qty, backed directly by the group's own list
     * rather than a copy.
     */
    class SubProductAdapter extends BaseAdapter {
        private List<Product> products;

        SubProductAdapter(List<Product> products) {
            this.products = products;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Product product = products.get(position);
            View v = convertView;

            if (v == null) {
                v = inflater.inflate(R.layout.adapter_sale_sub_product, parent, false);
            }

            SubProductHolder holder = (SubProductHolder) v.getTag();
            if (holder == null) {
                holder = new SubProductHolder();
            }

            // Views are looked up and bound only when the row shows a different Product instance
            // than before.
            if (holder.product == null || holder.product != product) {
                holder.findViews(v);
                holder.bind(product);
                v.setTag(holder);
            }
            Logger.debug("SubProductAdapter getView");
            // Unlike bind, the attribute line is rebuilt on every getView call.
            showAttributes(product, holder.tagTv);

            return v;
        }

        class SubProductHolder {
            Product product;
            TextView nameTv;
            TextView qtyTv;
            TextView tagTv;

            public void findViews(View view) {
                nameTv = view.findViewById(R.id.plu_name_tv);
                qtyTv = view.findViewById(R.id.plu_num_tv);
                tagTv = view.findViewById(R.id.tag_tv);
            }

            public void bind(Product product) {
                this.product = product;
                nameTv.setText(product.getSdkProduct().getName());
                // The qty is shown with an "x" prefix, e.g. "x2".
                qtyTv.setText("x" + NumberUtils.formatDefault(product.getQty()));
            }
        }
    }

    /**
     * Returns the adapter's snapshot list itself, not a copy.
     */
    public List<GroupProduct> getGroupProducts() {
        return groupProducts;
    }
}
