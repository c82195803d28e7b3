/*
 * Shows the shared cart, RamStatic.shared.groupProducts, as a RecyclerView list in which each row
 * is either one product (the group has a main product) or a combo group (it has none). bindItem
 * fills a GroupViewHolder from the group at a position. It wires the row's select button to the
 * flavour popup or to the combo selection screen, both started through HysActivityLauncher.
 * bindTags stamps the minus and plus icons with their position and an action type, and one shared
 * clickListener reads those tags back to change quantities. Rows are added, updated and removed
 * through RamStatic.shared methods, and the adapter holds only a reference to that same list.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valririo.www.android_phone_pos.activity.main.ItemIconCallback;
import cn.valririo.www.android_phone_pos.newHys.HysActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.PromotionComboGroupDao;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.TicketItemPackage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 购物车列表
 */

public class GroupProductAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<GroupProduct> groupProducts;
    private ItemIconCallback mainCallback;

    /**
     * Action codes stored under R.id.tag_type on the minus and plus icons; clickListener compares
     * the tag against them.
     */
    final int TYPE_SUBTRACT = -1;
    final int TYPE_NONE = 0;
    final int TYPE_ADD = 1;

    /**
     * One listener is shared by every row's minus and plus icons. It works out the row and the
     * action from the view tags set in bindTags, so a view that never went through bindTags is
     * ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(R.id.tag_position);
            if (position == null) return;

            Integer type = (Integer) v.getTag(R.id.tag_type);
            if (type == null) return;

            // Returns quietly when ListUtil.isEmpty reports the cart empty, before any indexing.
            if (ListUtil.isEmpty(groupProducts)) return;

            // The position tag is the adapter index from the last bind. It indexes
            // RamStatic.shared.groupProducts, because this adapter holds that same list.
            GroupProduct groupProduct = groupProducts.get(position);
            Product mainProduct = groupProduct.getMainProduct();
            // No main product means a combo row: minus drops the whole group, and plus appends one
            // more unpacked set of its member products.
            if (mainProduct == null) {
                if (type == TYPE_SUBTRACT) {
                    RamStatic.shared.removeGroup(position, true);
                } else if (type == TYPE_ADD) {
                    // 合集增加
                    List<Product> groupProductList = groupProduct.getGroupProducts();
                    // Each member is stock-checked with its own quantity before any copy is added.
                    // The first failure reports sell_out and returns, so addProducts is never
                    // reached and nothing from this set enters the cart.
                    List<Product> list = new ArrayList<>(groupProductList.size());
                    BigDecimal qty;
                    // 将商品拆箱还原
                    long batchUid = NumberUtils.generateTimestampId();
                    for (Product gp: groupProductList) {
                        if (!RamStatic.shared.checkStock(gp.getSdkProduct(), gp.getQty())) {
                            RequestQueue.getInstance().sendCode(R.string.sell_out);
                            return;
                        }

                        Product temp = gp.deepCopy();
                        TicketItemPackage tip = temp.getTicketItemPackage();
                        if (tip != null) {
                            qty = tip.getQty();
                            // A member sold as a package of more than one unit is brought back to
                            // one package. Its qty and amount are divided by the package qty to 3
                            // decimals with HALF_EVEN rounding. Example: qty 6, amount 10 and
                            // package qty 3 give qty 2.000 and amount 3.333. A package qty of 1 or
                            // less leaves the copy as it is.
                            if(qty.compareTo(BigDecimal.ONE) > 0) {
                                temp.setQty(temp.getQty().divide(qty, 3, RoundingMode.HALF_EVEN));
                                temp.setAmount(temp.getAmount().divide(qty, 3, RoundingMode.HALF_EVEN));
                                // The package changes go on tp, a separate object, so these
                                // setters never touch tip's own qty and price; the price becomes
                                // the package sell price.
                                TicketItemPackage tp = tip.deepCopy();
                                tp.setQty(BigDecimal.ONE);
                                tp.setPrice(tip.getSellPrice());
                                temp.setTicketItemPackage(tp);
                            }
                        }

                        temp.setGroupBatchUId(batchUid);
                        list.add(temp);
                    }

                    RamStatic.shared.addProducts(list);
                }
            } else {
                // 非合集增减
                SdkProduct sdkProduct = mainProduct.getSdkProduct();
                BigDecimal qty = mainProduct.getQty();
                // Minus takes one unit off only when at least one is left to take. A fractional
                // quantity below 1, such as 0.5, stays as it is, and the row is saved again.
                if (type == TYPE_SUBTRACT) {
                    if (qty.compareTo(BigDecimal.ONE) >= 0) {
                        qty = qty.subtract(BigDecimal.ONE);
                    }
                } else if (type == TYPE_ADD) {
                    // The add happens only while qty is below NumberUtils.NINE_NINE_NINE. At or above
                    // that, the tap changes nothing, but the line is still saved again below.
                    if(qty.compareTo(NumberUtils.NINE_NINE_NINE) <0){
                        // Checks stock for the single added unit; on failure it reports sell_out
                        // and returns before the quantity changes.
                        if (!RamStatic.shared.checkStock(sdkProduct, BigDecimal.ONE)) {
                            RequestQueue.getInstance().sendCode(R.string.sell_out);
                            return;
                        }
                        qty = qty.add(BigDecimal.ONE);
                    }
                }

                // A positive result is written back to the main product and saved at the same
                // position; zero removes the row instead. Example: qty 1 with minus becomes 0, so
                // removeGroupAt runs.
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    mainProduct.setQty(qty);
                    RamStatic.shared.updateGroupProduct(mainProduct, position);
                } else {
                    RamStatic.shared.removeGroupAt(position);
                }
            }
        }
    };

    public GroupProductAdapter(Context context, ItemIconCallback mainCallback) {
        this.context = context;
        this.mainCallback = mainCallback;
        // The same list object as RamStatic.shared.groupProducts, so getItemCount and bindItem
        // read whatever RamStatic has put in it. If RamStatic later assigns a new list to that
        // field, this adapter keeps the old one.
        this.groupProducts = RamStatic.shared.groupProducts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private LayoutInflater inflater;

    /**
     * Inflates the order row with the parent for layout params but without attaching it, as
     * RecyclerView requires.
     */
    public GroupViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.hys_adapter_order_item, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GroupViewHolder) holder, position);
    }

    /**
     * The position passed in is captured by the select-button listeners, so they act on the row
     * index as of this bind.
     */
    public void bindItem(final GroupViewHolder holder, final int position) {
        // 根据position获取数据
        final GroupProduct groupProduct = groupProducts.get(position);

        // 获取MainProduct以此判断是单品还是组合收银
        final Product mainProduct = groupProduct.getMainProduct();

        // Single product: shows its name, raw quantity and formatted amount. The flavour button
        // appears only when the product has at least one attribute.
        if (mainProduct != null) {
            SdkProduct sdkProduct = mainProduct.getSdkProduct();
            holder.nameView.setText(sdkProduct.getName());
            holder.numberView.setText(mainProduct.getQty() + "");
            holder.priceView.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(mainProduct.getAmount()));

            if (sdkProduct.getAttributes() != null && sdkProduct.getAttributes().size() > 0) {
                holder.selectView.setVisibility(View.VISIBLE);
                holder.selectView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hys_btn_flavour_selector));
                holder.selectView.setText(context.getResources().getString(R.string.hys_change_flavour));
                holder.selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HysActivityLauncher.startPopProductTags(context, mainProduct, -1, position, 2007);
                    }
                });
            } else {
                holder.selectView.setVisibility(View.GONE);
            }
        } else {
            // Combo row: the quantity field always shows 1, and the price shows the group's
            // original price rather than its subtotal.
            holder.selectView.setVisibility(View.VISIBLE);
            holder.selectView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hys_btn_setmeal_selector));
            holder.selectView.setText(context.getResources().getString(R.string.hys_set_meal));
            String groupName = groupProduct.getGroupName();
            holder.nameView.setText(groupName);
            holder.numberView.setText("1");
            BigDecimal originalPrice = groupProduct.getGroupOriginalPrice();
            BigDecimal newPrice = groupProduct.getGroupSubtotal();
            holder.priceView.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(originalPrice));

            holder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while RamStatic.shared.recalculating is set.
                    if(RamStatic.shared.recalculating){
                        return;
                    }
                    SdkPromotionComboGroup sdkPromotionComboGroup = null;
                    // Looks up the combo definition by name. The loop does not stop at a match, so
                    // with duplicate names the last one in comboGroups is used.
                    if(RamStatic.shared.comboGroups.size() > 0) {
                        for (int i = 0; i < RamStatic.shared.comboGroups.size(); i++) {
                            if (groupProduct.getGroupName().equals(RamStatic.shared.comboGroups.get(i).getComboName()))
                                sdkPromotionComboGroup = RamStatic.shared.comboGroups.get(i);
                        }
                    }
                    if (sdkPromotionComboGroup != null) {
                        // Loads the combo's member entries by its uid. When there are none, or no
                        // combo matched the name, the user gets a combo_product_not_exist toast
                        // instead of the selection screen.
                        List promotionComboGroups = PromotionComboGroupDao.getInstance().query("promotionComboGroupUid=?", new String[]{sdkPromotionComboGroup.getUid() + ""});
                        if (promotionComboGroups.size() == 0) {
                            Toast.makeText(context, R.string.combo_product_not_exist, Toast.LENGTH_SHORT).show();
                        } else {
                            HysActivityLauncher.startComboSelect(context, sdkPromotionComboGroup.getDefaultImagePath(), groupProduct.getGroupName(), promotionComboGroups, groupProduct.getGroupOriginalPrice(), groupProduct.getGroupSubtotal(), position);
                        }
                    } else {
                        Toast.makeText(context, R.string.combo_product_not_exist, Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }

        // Runs for both row kinds, so the minus and plus icons always carry this bind's position.
        bindTags(holder, position);
    }

    private void bindTags(final GroupViewHolder holder, final int position) {
        holder.subView.setTag(R.id.tag_position, position);
        holder.subView.setTag(R.id.tag_type, TYPE_SUBTRACT);
        holder.addView.setTag(R.id.tag_position, position);
        holder.addView.setTag(R.id.tag_type, TYPE_ADD);

        holder.subView.setOnClickListener(clickListener);
        holder.addView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (groupProducts != null) {
            return groupProducts.size();
        }
        return 0;
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        private TextView priceView;

        private AutofitTextView selectView;

        private EditText numberView;

        private ImageView subView;

        private ImageView addView;


        public GroupViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_tv);
            priceView = itemView.findViewById(R.id.price_tv);
            selectView = itemView.findViewById(R.id.select_tv);
            numberView = itemView.findViewById(R.id.num_tv);
            subView = itemView.findViewById(R.id.sub_iv);
            addView = itemView.findViewById(R.id.add_iv);
        }
    }
}
