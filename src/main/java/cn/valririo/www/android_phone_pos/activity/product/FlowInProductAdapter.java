/*
 * Shows a list of Product items in a RecyclerView, one row each with name, attributes, buy price,
 * struck-through last buy price, quantity and an optional numbered supplier badge. Callers set
 * options through setFirstItemActivated and setShowSupplierInfo. They may then call
 * groupBySupplier, which reorders mDataList in place and attaches a numbered SupplierColor to each
 * product with a supplier. bindHolder later reads those numbers and colors when rows are drawn.
 * setShowSupplierInfo has to run before groupBySupplier, because it fills the supplierColors
 * palette that grouping indexes into.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SupplierColor;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FlowInProductAdapter extends BaseRecyclerViewAdapter<Product> {

    /**
     * When true, only the row at position 0 is drawn activated.
     */
    private boolean firstItemActivated = false;


    //展示供应商信息
    private boolean showSupplierInfo = false;

    //供应商配色
    private int[] supplierColors;


    public FlowInProductAdapter(List<Product> mDataList, RecyclerView mRecyclerView) {
        super(mDataList, mRecyclerView);
    }

    public void setFirstItemActivated(boolean firstItemActivated) {
        this.firstItemActivated = firstItemActivated;
    }

    /**
     * Besides storing the flag, this builds the six-entry palette used by groupBySupplier, and it
     * does so even when called with false.
     */
    public void setShowSupplierInfo(boolean showSupplierInfo) {
        this.showSupplierInfo = showSupplierInfo;

        supplierColors = new int[6];
        supplierColors[0] = ViewHelper.getColor(R.color.flow_supplier_color1);
        supplierColors[1] = ViewHelper.getColor(R.color.flow_supplier_color2);
        supplierColors[2] = ViewHelper.getColor(R.color.flow_supplier_color3);
        supplierColors[3] = ViewHelper.getColor(R.color.flow_supplier_color4);
        supplierColors[4] = ViewHelper.getColor(R.color.flow_supplier_color5);
        supplierColors[5] = ViewHelper.getColor(R.color.flow_supplier_color6);
    }

    /**
     * 根据供应商进行分组，并重排序
     */
    public void groupBySupplier() {
        // Nothing to do for an empty list, and this also guards the get(0) below.
        if (!ListUtil.isNotEmpty(mDataList)) {
            return;
        }

        List<Product> productsWithSupplier = new ArrayList<>();
        List<Product> productsWithoutSupplier = new ArrayList<>();

        // The first product is the anchor. Products whose supplier equals its supplier stay at the
        // front in their current order. If the anchor has no supplier, only products equal to the
        // anchor itself stay there.
        Product firstProduct = mDataList.get(0);
        SdkSupplier firstSdkSupplier = firstProduct.getSdkProduct().getSdkSupplier();
        for (Product product : mDataList) {

            if (firstSdkSupplier != null) {
                //与第一个商品的供应商相同
                if (firstSdkSupplier.equals(product.getSdkProduct().getSdkSupplier())) {
                    productsWithSupplier.add(product);
                } else {
                    productsWithoutSupplier.add(product);
                }
            } else {

                if (product.equals(firstProduct)) {
                    productsWithSupplier.add(product);
                } else {
                    productsWithoutSupplier.add(product);
                }
            }
        }

        //按照供应商uid排序
        Collections.sort(productsWithoutSupplier, new Comparator<Product>() {
            @Override
            public int compare(Product p1, Product p2) {
                SdkSupplier s1 = p1.getSdkProduct().getSdkSupplier();
                SdkSupplier s2 = p2.getSdkProduct().getSdkSupplier();
                if (s1 == null || s2 == null) {
                    if (s1 != null) {
                        return 1;
                    }
                    if (s2 != null) {
                        return -1;
                    }
                    return 0;
                } else {
                    return Long.compare(s1.getUid(), s2.getUid());
                }
            }

        });

        // Rewrites mDataList in place: the anchor group first, then the sorted rest.
        mDataList.clear();
        mDataList.addAll(productsWithSupplier);
        mDataList.addAll(productsWithoutSupplier);

        // Numbers suppliers 1, 2, 3… in order along the reordered list, opening a new number
        // whenever the uid differs from the last counted supplier. Example: uids 7,7,3,5 give
        // indices 1,1,2,3 and palette slots 0,0,1,2. A seventh distinct supplier wraps back to
        // slot 0 through (7 - 1) % 6.
        int index = 0;
        long lastUid = 0;
        for (Product product : mDataList) {
            SdkSupplier supplier = product.getSdkProduct().getSdkSupplier();
            // Products with no supplier or uid 0 get no color and do not change lastUid. Because
            // lastUid starts at 0, the first real supplier always opens index 1.
            if (supplier == null || supplier.getUid() == 0) {
                continue;
            }

            SupplierColor supplierColor = new SupplierColor();
            if (supplier.getUid() != lastUid) {
                index++;
                lastUid = supplier.getUid();
            }
            supplierColor.setIndex(index);
            supplierColor.setColorRes(supplierColors[(index - 1) % supplierColors.length]);

            product.setSupplierColor(supplierColor);
        }

    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_flow_list_new, parent, false);
        Holder holder = new Holder(itemView);
        return holder;
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof Holder) {
            // Activation is set on every bind, not only at position 0, because holders are
            // recycled across positions and would otherwise keep a stale state.
            if (position == 0) {
                if (firstItemActivated) {
                    holder.itemView.setActivated(true);
                } else {
                    holder.itemView.setActivated(false);
                }
            } else {
                holder.itemView.setActivated(false);
            }
            ((Holder) holder).bindProduct(mDataList.get(position));
        }
    }

    @Override
    public int getViewType(int position) {
        // There is a single row type, so every position uses the Holder from createHolder.
        return 1;
    }

    class Holder extends RecyclerView.ViewHolder {
        @Bind(R.id.supplier_color_tv)
        TextView supplierColorTv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.attr_tv)
        TextView attrTv;
        @Bind(R.id.current_amount_tv)
        TextView currentAmountTv;
        @Bind(R.id.last_amount_tv)
        TextView lastAmountTv;
        @Bind(R.id.qty_tv)
        TextView qtyTv;
        @Bind(R.id.supplier_name_tv)
        TextView supplierNameTv;
        @Bind(R.id.supplier_info_ll)
        LinearLayout supplierInfoLl;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Adds the strike-through flag once per holder. It stays on the view as the holder is
            // reused.
            lastAmountTv.setPaintFlags(lastAmountTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        private void bindProduct(Product product) {
            SdkProduct sdkProduct = product.getSdkProduct();
            nameTv.setText(sdkProduct.getName());
            // The attribute line is hidden when the simplified attribute text is empty.
            String attrTxt = SellingManager.getProductAttributeTextSimple(product.getSdkProduct());
            if (!TextUtils.isEmpty(attrTxt)) {
                attrTv.setText(attrTxt);
                attrTv.setVisibility(View.VISIBLE);
            } else {
                attrTv.setVisibility(View.GONE);
            }

            // Prices are shown only when RamStatic.hasAuth passes for this id. Otherwise the
            // current price is masked as ** and the last price is hidden.
            if (RamStatic.hasAuth(1376879633495704861L)) {
                lastAmountTv.setVisibility(View.VISIBLE);

                BigDecimal lastBuyPrice = product.getLastBuyPrice();
                // Both branches show the current buy price with the currency symbol. Only the last
                // price depends on lastBuyPrice, and when it is absent the text is emptied but the
                // view stays visible.
                if (lastBuyPrice != null) {
                    currentAmountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getBuyPrice()));
                    lastAmountTv.setText(NumberUtils.formatDefault(lastBuyPrice));
                } else {
                    currentAmountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getBuyPrice()));
                    lastAmountTv.setText("");
                }
            } else {
                currentAmountTv.setText("**");
                lastAmountTv.setVisibility(View.GONE);
            }
            qtyTv.setText(NumberUtils.formatDefault(product.getQty()));

            // The supplier block needs the option on, a supplier with a non-empty name, and a
            // SupplierColor set by groupBySupplier. Every path sets visibility explicitly, since
            // recycled rows may carry the previous product's state.
            if (showSupplierInfo) {
                SdkSupplier sdkSupplier = product.getSdkProduct().getSdkSupplier();
                if (sdkSupplier == null || TextUtils.isEmpty(sdkSupplier.getName())) {
                    supplierInfoLl.setVisibility(View.GONE);
                    // Returning here skips nothing else, because the supplier block ends the
                    // method.
                    return;
                }

                SupplierColor supplierColor = product.getSupplierColor();
                if (supplierColor != null) {
                    supplierInfoLl.setVisibility(View.VISIBLE);
                    // The badge shows the group number from groupBySupplier on a rounded
                    // background in that group's palette color.
                    supplierColorTv.setText("" + supplierColor.getIndex());
                    supplierColorTv.setBackgroundDrawable(ViewHelper.createRoundedDrawable(supplierColor.getColorRes()));

                    supplierNameTv.setText(sdkSupplier.getName());
                } else {
                    supplierInfoLl.setVisibility(View.GONE);
                }
            } else {
                supplierInfoLl.setVisibility(View.GONE);
            }
        }
    }

}
