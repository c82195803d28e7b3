/*
 * Shows the cart rows held in RamStatic.shared.groupProducts in a ListView. A row with a main
 * product shows that product; a row without one shows the group's name, a quantity of 1 and the
 * group's original price. The minus and plus icons carry their row position and action in view
 * tags. A single shared listener reads those tags at click time and changes the cart through
 * RamStatic.shared, after checking stock and quantity limits. The adapter keeps the list reference
 * it read at construction, so if that shared field is later given a new list, the adapter still
 * uses the old one.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.TicketItemPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductGroupAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<GroupProduct> groupProducts;

    public ProductGroupAdapter(Activity activity) {
        this.activity = activity;
        // This keeps the shared list itself, not a copy, so cart changes made through
        // RamStatic.shared show up here once the view is refreshed.
        groupProducts = RamStatic.shared.groupProducts;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null shared list is shown as an empty list, not as an error.
        if (groupProducts != null) {
            return groupProducts.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return constants, so the rows can only be reached through
        // groupProducts and the tag positions.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final GroupProduct groupProduct = groupProducts.get(position);

        Logger.debug("SaleList3Adapter getView");
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_shopping_car_list_item, parent, false);
        }

        // A recycled view reuses the holder stored in its tag; a new view gets a holder built once
        // and stored.
        GroupItemHolder holder = (GroupItemHolder) convertView.getTag();
        if (holder == null) {
            holder = new GroupItemHolder(convertView);
        }

        convertView.setTag(holder);

        Product mainProduct = groupProduct.getMainProduct();
        if (mainProduct != null) {
            holder.nameTv.setText(mainProduct.getSdkProduct().getName());
            holder.qtyEt.setText(mainProduct.getQty() + "");
            holder.amount_tv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(mainProduct.getAmount()));
        } else {
            String groupName = groupProduct.getGroupName();
            holder.nameTv.setText(groupName);
            // A group row always shows quantity 1, because its plus and minus act on the whole
            // group rather than on a count.
            holder.qtyEt.setText("1");
            BigDecimal groupOriginalPrice = groupProduct.getGroupOriginalPrice();
            holder.amount_tv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(groupOriginalPrice));
        }

        // Position and action are kept on the icons themselves, so the one shared listener can
        // tell which row and which button was clicked.
        holder.subtractIv.setTag(R.id.tag_position, position);
        holder.subtractIv.setTag(R.id.tag_type, TYPE_SUBTRACT);

        holder.addIv.setTag(R.id.tag_position, position);
        holder.addIv.setTag(R.id.tag_type, TYPE_ADD);

        holder.subtractIv.setOnClickListener(onQtyClickListener);
        holder.addIv.setOnClickListener(onQtyClickListener);

        return convertView;
    }

    final int TYPE_SUBTRACT = -1;
    final int TYPE_NONE = 0;
    final int TYPE_ADD = 1;

    View.OnClickListener onQtyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tags are read when the click happens, so the position is whatever the row was
            // last bound with. A view without tags is ignored.
            Integer position = (Integer) v.getTag(R.id.tag_position);
            if (position == null) {
                return;
            }

            Integer type = (Integer) v.getTag(R.id.tag_type);

            if (type == null) {
                return;
            }

            GroupProduct groupProduct = groupProducts.get(position);
            Product product = groupProduct.getMainProduct();
            if (product == null) {
                // On a group row, minus removes the whole group through removeGroup.
                if(type == TYPE_SUBTRACT){
                    //整组删除
                    RamStatic.shared.removeGroup(position, true);
                }else if(type == TYPE_ADD){
                    //全部加一
                    List<Product> list = groupProduct.getGroupProducts();
                    List<Product> deepList = new ArrayList<>(list.size());

                    // Every copy in this add is stamped with the same batch id, generated once
                    // before the loop.
                    long batchUId = NumberUtils.generateTimestampId();

                    boolean canSell = true;
                    for(Product item:list){
                        // Each member is checked for its full current quantity. The first shortage
                        // stops the loop, and nothing is added, because deepList is only committed
                        // when every member passed.
                        if(RamStatic.shared.checkStock(item.getSdkProduct(), item.getQty())){
                            //足够
                            Product deepCopy = item.deepCopy();
                            TicketItemPackage ticketItemPackage = deepCopy.getTicketItemPackage();
                            if(ticketItemPackage!=null){
                                BigDecimal packageQty = ticketItemPackage.getQty();
                                // For a package quantity above 1, the copy's quantity and amount
                                // are divided by it to 3 decimals, rounding half-even, and the
                                // package itself is reset to quantity 1 at its sell price. For
                                // example, quantity 6 and amount 30.00 with a package quantity of
                                // 3 become 2.000 and 10.000.
                                if(packageQty.compareTo(BigDecimal.ONE)>0){
                                    deepCopy.setQty(deepCopy.getQty().divide(packageQty, 3, BigDecimal.ROUND_HALF_EVEN));
                                    deepCopy.setAmount(deepCopy.getAmount().divide(packageQty, 3, BigDecimal.ROUND_HALF_EVEN));

                                    TicketItemPackage deepTicketItemPackage = ticketItemPackage.deepCopy();
                                    deepTicketItemPackage.setQty(BigDecimal.ONE);
                                    deepTicketItemPackage.setPrice(ticketItemPackage.getSellPrice());
                                    deepCopy.setTicketItemPackage(deepTicketItemPackage);
                                }
                            }
                            deepCopy.setGroupBatchUId(batchUId);
                            deepList.add(deepCopy);


                        }else{
                            canSell = false;
                            break;
                        }
                    }

                    // The add is all or nothing: either the stock warning is sent or every copy is
                    // added in one addProducts call.
                    if(!canSell){
                        RequestQueue.getInstance().sendCode(R.string.stock_not_enough);
                    }else{
                        RamStatic.shared.addProducts(deepList);
                    }

                }
            } else {
                SdkProduct sdkProduct = product.getSdkProduct();
                BigDecimal myQty = product.getQty();
                if (type == TYPE_SUBTRACT) {
                    // Minus subtracts 1 only when the quantity is at least 1. A smaller quantity
                    // such as 0.5 is left as it is and written back unchanged below.
                    if(myQty.compareTo(BigDecimal.ONE)>=0){
                        myQty = myQty.subtract(BigDecimal.ONE);
                    }
                } else if (type == TYPE_ADD) {
                    // Plus adds the product's step, rejects a new quantity at or above
                    // NINE_NINE_NINE, and checks stock for the step alone. For example, with a
                    // step of 1, quantity 3 becomes 4 if one more unit is in stock.
                    BigDecimal step = RamStatic.getQtyStep(sdkProduct);
                    BigDecimal saleQty = myQty.add(step);

                    if (saleQty.compareTo(NumberUtils.NINE_NINE_NINE)>= 0) {
                        RequestQueue.getInstance().sendCode(R.string.sale_qty_too_large);
                        return;
                    }
                    else if (!RamStatic.shared.checkStock(sdkProduct, step)) {
                        RequestQueue.getInstance().sendCode(R.string.stock_not_enough);
                        return;
                    } else {
                        myQty = myQty.add(step);
                    }
                }

                // A positive quantity is written back to the same row; zero removes the row. So
                // minus at quantity 1 gives 0 and deletes it.
                if(myQty.compareTo(BigDecimal.ZERO)>0) {
                    product.setQty(myQty);
                    RamStatic.shared.setProductAt(product, position);
                }else{
                    RamStatic.shared.removeProductAt(position);
                }
            }
        }
    };

    /**
     * The holder caches the row's five views so that recycled rows skip repeated findViewById
     * calls.
     */
    class GroupItemHolder {
        TextView nameTv;
        TextView amount_tv;
        ImageView subtractIv;
        ImageView addIv;
        EditText qtyEt;

        public GroupItemHolder(View v) {
            nameTv = v.findViewById(R.id.name_tv);
            amount_tv = v.findViewById(R.id.amount_tv);
            subtractIv = v.findViewById(R.id.subtract_iv);
            addIv = v.findViewById(R.id.add_iv);
            qtyEt = v.findViewById(R.id.qty_et);
        }
    }
}
