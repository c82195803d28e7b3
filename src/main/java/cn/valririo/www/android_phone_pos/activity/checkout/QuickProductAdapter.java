/*
 * Shows the current sale's grouped items as list rows on the checkout screen, and turns each row's
 * plus, minus and delete taps into changes to the shared sale in RamStatic.shared. The adapter
 * copies the shared group list once, when it is constructed. getView reuses a ViewHolder whose
 * bind fills either a single-product row, when the group has a main product, or a package row that
 * lists its items through a nested SubProductAdapter. bindAttributes builds the attribute, remark
 * and tag line for both kinds of row. onQtyClickListener reads back the position and action type
 * that bind stored as view tags, then updates RamStatic.shared; tapping a package item opens
 * ProductDetailActivity for a result.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.TicketItemPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class QuickProductAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<GroupProduct> groupProducts;
    private Activity activity;

    public QuickProductAdapter(Activity context) {
        activity = context;
        // Copies the shared list into a new one. Adding or removing entries in
        // RamStatic.shared.groupProducts afterwards does not change this adapter's rows, but the
        // GroupProduct elements are the same objects.
        groupProducts = new ArrayList<>(RamStatic.shared.groupProducts);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return groupProducts != null ? groupProducts.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final GroupProduct groupProduct = groupProducts.get(position);
        Logger.debug("SaleList3Adapter getView");
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_quick_shooping_car_product, viewGroup, false);
        }

        // The holder is saved as the view's tag only after a bind. A recycled view without a tag
        // gets a fresh holder, whose constructor binds its widget fields.
        ViewHolder vh = (ViewHolder) convertView.getTag();
        if (vh == null) {
            vh = new ViewHolder(convertView);
        }

        // Rebinds only when the holder last showed a different GroupProduct object, compared by
        // identity. A row that still holds the same object is not refreshed by this call.
        if (vh.boundGroupProduct == null || vh.boundGroupProduct != groupProduct) {
            vh.bind(position, groupProduct);
            convertView.setTag(vh);
        }

        return convertView;
    }

    /**
     * 打开商品详情
     *
     * @param product         打开详情的此商品
     * @param groupPosition   商品所在组索引
     * @param groupName       商品所在组名
     * @param pgPosition      商品所在组内索引
     */
    private void openProductDetail(Product product, Integer groupPosition, String groupName, int pgPosition) {
        // position is the item's index inside its group and groupPosition is the group's index in
        // the list. The same Product object is put into the intent extras.
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("position", pgPosition);
        intent.putExtra("product", product);
        intent.putExtra("groupPosition", groupPosition);
        ActivityLauncher.startForResult9(activity, intent);
    }

    /**
     * Widgets of one row, bound by ButterKnife in the constructor, plus the group the row last
     * showed.
     */
    class ViewHolder {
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
        @Bind(R.id.group_qty_ll)
        LinearLayout groupQtyLl;
        @Bind(R.id.group_qty_et)
        EditText groupQtyEt;
        @Bind(R.id.del_iv)
        ImageView delIv;

        /**
         * Identity of the group drawn last; getView compares against it to skip redundant binds.
         */
        GroupProduct boundGroupProduct;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * 加载封面图片路径
         */
        private void loadCoverImages(Product product) {
            ProductImageDao productImageDao = ProductImageDao.getInstance();
            List<SdkProductImage> sdkProductImages = productImageDao.query("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});

            if (sdkProductImages.size() > 0) {
                for (SdkProductImage image : sdkProductImages) {
                    if (image.getPath() != null && !image.getPath().equals(""))
                        image.setPath(ImagePathUtil.normalizePath(image.getPath()));
                }
            }
        }

        /**
         * Hides the discount line when discounts are hidden, when there are no discount types, or
         * when the only type is NONE. Otherwise it shows the undiscounted total struck through and
         * returns true. Example: sell price 10, tag values 2 and 1.5, qty 3 gives (10 + 3.5) × 3 =
         * 40.5.
         */
        private boolean bindDiscount(Product product) {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            if (KeyboardUtil.isDiscountHidden() || discountTypes.isEmpty() || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE))) {
                discountTv.setText("");
                // Resetting the paint flags clears the strike-through that an earlier bind of this
                // recycled view may have set.
                discountTv.setPaintFlags(0);
                discountTv.setVisibility(View.GONE);
                return false;
            } else {
                BigDecimal price = product.getSdkProduct().getSellPrice();
                BigDecimal extraPriceS = BigDecimal.ZERO;
                List<SdkProductAttribute> attributes = product.getTags();
                if (ListUtil.isNotEmpty(attributes)) {
                    for (SdkProductAttribute attribute : attributes) {
                        // Tag values that cannot be parsed count as zero, so they do not stop the
                        // sum.
                        extraPriceS = extraPriceS.add(NumberUtils.parseOrZero(attribute.getAttributeValue()));
                    }
                }
                price = price.add(extraPriceS);
                BigDecimal totalPrice = product.getQty().multiply(price);
                discountTv.setText(NumberUtils.formatDefault(totalPrice));
                discountTv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                discountTv.setVisibility(View.VISIBLE);
                return true;
            }
        }

        /**
         * Fills one row in one of two shapes. A group with a main product shows a single item with
         * its own quantity box. A group without one shows a package with a group quantity and a
         * nested item list. Both shapes end by tagging the buttons with groupPosition and an
         * action type for onQtyClickListener.
         */
        public void bind(final int groupPosition, final GroupProduct groupProduct) {
            boundGroupProduct = groupProduct;
            Product mainProduct = groupProduct.getMainProduct();
            if (mainProduct != null) {
                loadCoverImages(mainProduct);
                bindDiscount(mainProduct);
                bindAttributes(mainProduct, attrsTv);

                SdkProduct sdkProduct = mainProduct.getSdkProduct();
                nameTv.setText(SellingManager.getProductDisplayName(sdkProduct, true));
                BigDecimal mainProductQty = mainProduct.getQty();
                qtyEt.setText(mainProductQty + "");
                priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(mainProduct.getAmount()));
                BigDecimal groupSubtotal = mainProduct.getAmount();

                // Every visibility is set explicitly in both branches, because a recycled row may
                // have last shown the other shape. Clearing the adapter drops the previous
                // package's item list.
                groupProductLs.setAdapter(null);
                groupProductLs.setVisibility(View.GONE);
                qtyLl.setVisibility(View.VISIBLE);
                groupQtyLl.setVisibility(View.GONE);
                extLl.setVisibility(View.GONE);
            } else {
                final String groupName = groupProduct.getGroupName();
                nameTv.setText(groupName);
                BigDecimal groupQty = groupProduct.getGroupQty();
                groupQtyEt.setText(NumberUtils.formatDefault(groupQty));
                BigDecimal groupPrice = groupProduct.getGroupOriginalPrice();
                BigDecimal groupSubtotal = groupProduct.getGroupSubtotal();
                priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(groupPrice));
                attrsTv.setVisibility(View.GONE);
                discountTv.setVisibility(View.GONE);

                List<Product> subProducts = groupProduct.getGroupProducts();
                // A new SubProductAdapter is built on every bind, over the group's own product
                // list.
                SubProductAdapter subProductAdapter = new SubProductAdapter(subProducts);
                groupProductLs.setAdapter(subProductAdapter);
                groupProductLs.setVisibility(View.VISIBLE);
                groupProductLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is looked up in the group's list when the tap happens, not when
                        // the row is bound.
                        Product subProduct = groupProduct.getGroupProducts().get(position);
                        Logger.debug("subProduct = " + subProduct);
                        openProductDetail(subProduct, groupPosition, groupName, position);
                    }
                });
                qtyLl.setVisibility(View.GONE);
                groupQtyLl.setVisibility(View.VISIBLE);
                extLl.setVisibility(View.VISIBLE);
            }

            // onQtyClickListener reads these tags back. delIv carries TYPE_SUBTRACT, so it takes
            // the same path as the minus button: it removes a package group, and it lowers a
            // single item by one step.
            subtractIv.setTag(R.id.tag_position, groupPosition);
            subtractIv.setTag(R.id.tag_type, TYPE_SUBTRACT);
            delIv.setTag(R.id.tag_position, groupPosition);
            delIv.setTag(R.id.tag_type, TYPE_SUBTRACT);
            addIv.setTag(R.id.tag_position, groupPosition);
            addIv.setTag(R.id.tag_type, TYPE_ADD);

            delIv.setOnClickListener(onQtyClickListener);
            subtractIv.setOnClickListener(onQtyClickListener);
            addIv.setOnClickListener(onQtyClickListener);
        }

    }

    /**
     * 拼接属性、备注和标签并显示
     *
     * @return true: 显示属性内容; false:不显示属性内容
     */
    private boolean bindAttributes(Product product, TextView attrsTv) {
        String attribute1 = product.getSdkProduct().getAttribute1();
        String attribute2 = product.getSdkProduct().getAttribute2();

        // Empty values, and values that are only y or n in any case, are dropped from the display.
        if (attribute1 == null || attribute1.equals("") || attribute1.equalsIgnoreCase("y") || attribute1.equalsIgnoreCase("n")) {
            attribute1 = "";
        }

        // Joins the two attributes. Example: "Large" and "Hot" give "Large, Hot"; "Large" and "y"
        // give "Large"; "" and "Hot" give "Hot".
        if (attribute2 == null || attribute2.equals("") || attribute2.equalsIgnoreCase("y") || attribute2.equalsIgnoreCase("n")) {
            attribute2 = attribute1;
        } else if (!StringUtils.isNullOrEmpty(attribute1)) {
            attribute2 = attribute1 + ", " + attribute2;
        }

        StringBuffer tagResult = new StringBuffer(20);

        List<SdkProductAttribute> tags = product.getTags();
        if (ListUtil.isNotEmpty(tags)) {
            int tagsSize = tags.size();

            // Each tag is shown as its name followed by the original price and the change from it.
            // Example: value 3 with original 2 gives name(2+1), and equal values give name(2). A
            // negative change is appended without an added sign, so the sign comes from its
            // formatted text.
            for (int i = 0; i < tagsSize; i++) {
                SdkProductAttribute attribute = tags.get(i);
                BigDecimal priceS = NumberUtils.parseOrZero(attribute.getAttributeValue());
                BigDecimal oPriceS = NumberUtils.parseOrZero(attribute.getOriginalAttributeValue());
                BigDecimal extraPriceS = priceS.subtract(oPriceS);
                StringBuilder price = new StringBuilder(32);
                price.append('(');
                price.append(NumberUtils.formatDefault(oPriceS));
                if (extraPriceS.compareTo(BigDecimal.ZERO) < 0) {
                    price.append(NumberUtils.formatDefault(extraPriceS));
                } else if (extraPriceS.compareTo(BigDecimal.ZERO) > 0) {
                    price.append('+');
                    price.append(NumberUtils.formatDefault(extraPriceS));
                }
                price.append(')');

                tagResult.append(attribute.getAttributeName() + price);
                // Tags are separated by a bare comma, while the sections below are joined with ",
                // ".
                if (i != tagsSize - 1) {
                    tagResult.append(",");
                }
            }
        }

        // Section order is attributes, then remarks, then tags; each separator is added only when
        // text already comes before it.
        StringBuilder sb = new StringBuilder(20);
        if (attribute2.length() > 0) {
            sb.append(attribute2);
        }

        String remarks = product.getRemarks();
        if (!StringUtils.isNullOrEmpty(remarks)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }

            sb.append(remarks);
        }

        if (tagResult.length() > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }

            sb.append(tagResult.toString());
        }

        // An empty result hides the view so the row does not keep an empty line.
        if (sb.length() > 0) {
            attrsTv.setText(sb.toString());
            attrsTv.setVisibility(View.VISIBLE);
            return true;
        } else {
            attrsTv.setText("");
            attrsTv.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Lists a package's items, showing each one's name, quantity and attribute line. It reads the
     * list it was given directly and does not copy it.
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
        public Object getItem(int i) {
            return products.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply positions.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final Product product = products.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_quick_sub_product, viewGroup, false);
            }

            SubProductViewHolder vh = (SubProductViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new SubProductViewHolder();
            }

            // As in the outer adapter, the name and quantity are refreshed only when a different
            // Product object arrives.
            if (vh.product == null || vh.product != product) {
                vh.bindViews(convertView);
                vh.bindProduct(product);

                convertView.setTag(vh);
            }

            Logger.debug("SubProductAdapter getView");
            // The attribute line is rebuilt on every call, even when the bind above was skipped.
            bindAttributes(product, vh.tagTv);
            return convertView;
        }

        /**
         * Looks up its views with findViewById instead of ButterKnife.
         */
        class SubProductViewHolder {
            TextView pluNameTv;
            TextView pluNumTv;
            TextView tagTv;

            Product product;

            public void bindViews(View convertView) {
                pluNameTv = convertView.findViewById(R.id.plu_name_tv);
                pluNumTv = convertView.findViewById(R.id.plu_num_tv);
                tagTv = convertView.findViewById(R.id.tag_tv);
            }

            public void bindProduct(Product product) {
                this.product = product;

                pluNameTv.setText(product.getSdkProduct().getName());
                // The quantity is prefixed with x, for example x2 for a quantity of 2.
                pluNumTv.setText("x" + NumberUtils.formatDefault(product.getQty()));
            }
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<GroupProduct> getGroupProducts() {
        return groupProducts;
    }

    /**
     * Shared by the minus, plus and delete buttons of every row. Each button's tags decide which
     * group it affects and how.
     */
    View.OnClickListener onQtyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored when they come too fast or while SellingManager is recalculating,
            // so the sale cannot change in the middle of a recalculation.
            if (KeyboardUtil.isFastClick() || SellingManager.recalculating) {
                return;
            }

            // A view without these tags was never prepared by bind, so the tap is ignored.
            final Integer gi = (Integer) view.getTag(R.id.tag_position);
            if (gi == null)
                return;

            Integer type = (Integer) view.getTag(R.id.tag_type);
            if (type == null) {
                return;
            }

            // gi indexes this adapter's copy and is also passed to RamStatic.shared as a group
            // index, so both lists must hold the groups in the same order.
            GroupProduct groupProduct = groupProducts.get(gi);
            final Product mainProduct = groupProduct.getMainProduct();
            if (mainProduct == null) {
                // For a package, minus or delete removes the whole group; plus adds another full
                // set of its items.
                if (type == TYPE_SUBTRACT) {
                    RamStatic.shared.removeGroup(gi, true);
                } else if (type == TYPE_ADD) {
                    List<Product> add = groupProduct.getGroupProducts();
                    List<Product> addProducts = new ArrayList<Product>(add.size());
                    // One id is shared by every copy, so the added items form one new group.
                    long groupBatchUId = NumberUtils.generateTimestampId();
                    for (Product p : add) {
                        // Stock is checked item by item as the loop runs. The first shortage stops
                        // the loop before addProducts, so nothing from this tap is added.
                        if (!RamStatic.shared.checkStock(p.getSdkProduct(), p.getQty())) {
                            RequestQueue.getInstance().sendCode(R.string.stock_not_enough);
                            return;
                        }
                        // Copying keeps the new entries from sharing state with the existing
                        // group's products.
                        p = p.deepCopy();
                        TicketItemPackage ticketItemPackage = p.getTicketItemPackage();
                        if (ticketItemPackage != null) {
                            BigDecimal packageQty = ticketItemPackage.getQty();
                            // Reduces a multi-package item to one package's worth. Example: qty 6,
                            // amount 30, package qty 3 gives qty 2, amount 10 (at 3 decimals,
                            // half-even), with the package reset to qty 1 at its sell price.
                            if (packageQty.compareTo(BigDecimal.ONE) > 0) {
                                p.setQty(p.getQty().divide(packageQty, 3, BigDecimal.ROUND_HALF_EVEN));
                                p.setAmount(p.getAmount().divide(packageQty, 3, BigDecimal.ROUND_HALF_EVEN));

                                TicketItemPackage newTip = ticketItemPackage.deepCopy();
                                newTip.setQty(BigDecimal.ONE);
                                newTip.setPrice(ticketItemPackage.getSellPrice());
                                p.setTicketItemPackage(newTip);
                            }
                        }

                        p.setGroupBatchUId(groupBatchUId);
                        addProducts.add(p);
                    }
                    RamStatic.shared.addProducts(addProducts);
                }
            } else {
                SdkProduct product = mainProduct.getSdkProduct();
                BigDecimal oQty = mainProduct.getQty();
                // Plus and minus move by this step. Minus never goes below zero: with step 1 and
                // qty 0.5, the qty becomes 0 and the group is removed further down.
                final BigDecimal uQty = RamStatic.getQtyStep(product);
                if (type == TYPE_SUBTRACT) {
                    if (oQty.compareTo(uQty) >= 0) {
                        oQty = oQty.subtract(uQty);
                    } else {
                        oQty = BigDecimal.ZERO;
                    }
                } else if (type == TYPE_ADD) {
                    // A weighed item's quantity cannot be raised while the weighed quantity is
                    // locked.
                    if (product.isWeighting() && RamStatic.isWeighQtyLocked()) {
                        RequestQueue.getInstance().sendCode(R.string.weight_product_cannot_modify_qty);
                        return;
                    }

                    // 检查销售数量是否超过最大值
                    if (oQty.add(uQty).compareTo(NumberUtils.NINE_NINE_NINE) >= 0) {
                        RequestQueue.getInstance().sendCode(R.string.sale_qty_too_large);
                        return;
                    }
                    if (!RamStatic.shared.checkStock(product, uQty)) {
                        // On a shortage, CaseProductStockHelper gets a chance to supply stock. If
                        // it reports the product ready, the listener adds one step and updates the
                        // group. If its check returns false, the out-of-stock message is sent.
                        // Both paths return before the normal update below.
                        CaseProductStockHelper caseProductStockHelper = new CaseProductStockHelper((BaseActivity) activity, new CaseProductStockHelper.ProductReadyListener() {
                            @Override
                            public void onProductReady(Product cp) {
                                mainProduct.setQty(mainProduct.getQty().add(uQty));
                                RamStatic.shared.updateGroupProduct(mainProduct, gi);
                            }
                        });
                        if (!caseProductStockHelper.checkCaseProductStock(mainProduct, uQty)) {
                            RequestQueue.getInstance().sendCode(R.string.stock_not_enough);
                        }
                        return;
                    }
                    oQty = oQty.add(uQty);
                }
                // A quantity that reaches zero removes the group instead of storing zero.
                if (oQty.compareTo(BigDecimal.ZERO) > 0) {
                    mainProduct.setQty(oQty);
                    RamStatic.shared.updateGroupProduct(mainProduct, gi);
                } else {
                    RamStatic.shared.removeGroupAt(gi);
                }
            }
        }
    };

    /**
     * Action codes stored in each button's tag_type tag. onQtyClickListener compares them with the
     * unboxed Integer it reads back.
     */
    final int TYPE_SUBTRACT = -1;
    final int TYPE_NONE = 0;
    final int TYPE_ADD = 1;

}
