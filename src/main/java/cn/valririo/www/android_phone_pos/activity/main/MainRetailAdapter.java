/*
 * Backs a retail product list. getView inflates a row or reuses a recycled one, keeps a ViewHolder
 * in the row's tag and asks it to show the product at that position. The holder's constructor
 * binds its annotated view fields through ButterKnife, and bindProduct fills them from the product
 * and its SdkProduct. The adapter keeps a reference to the caller's list rather than a copy.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

/**
 * Description：零售的适配器
 */
public class MainRetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Product> data;

    public MainRetailAdapter(Context context, List<Product> data) {
        this.context = context;
        this.data = data;

        inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a product when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_main_retail, parent, false);
        }

        // A recycled row already carries its holder in the tag, while a freshly inflated row has
        // none and gets one here.
        ViewHolder vh = (ViewHolder) convertView.getTag();
        if (vh == null) {
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }

        Product product = data.get(position);
        vh.bindProduct(product);

        return convertView;
    }

    class ViewHolder {
        @Bind(R.id.promotion_iv)
        ImageView promotionIv;

        @Bind(R.id.barcode_tv)
        TextView barcodeTv;

        @Bind(R.id.price_tv)
        TextView priceTv;

        @Bind(R.id.multiple_tv)
        TextView multipleTv;

        @Bind(R.id.qty_tv)
        TextView qtyTv;

        @Bind(R.id.name_tv)
        TextView nameTv;

        @Bind(R.id.subtotal_tv)
        TextView subtotalTv;

        Product product;

        ViewHolder(View view) {
            // Fills the @Bind fields from the row view. This fails if adapter_main_retail lacks
            // one of the ids.
            ButterKnife.bind(this, view);
        }

        void bindProduct(Product product) {
            this.product = product;
            SdkProduct sdkProduct = product.getSdkProduct();
            List<DiscountType> discountTypes = product.getDiscountTypes();
            // The promotion icon is hidden for an empty list or a list holding only NONE. For
            // example, [NONE] hides it, while [NONE, any other type] shows it.
            if (discountTypes.isEmpty() || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE))) {
                promotionIv.setVisibility(View.GONE);
            } else {
                promotionIv.setVisibility(View.VISIBLE);
            }
            barcodeTv.setText(sdkProduct.getBarcode());
            // Price shows the unit sell price from the SdkProduct. Quantity and subtotal come from
            // the Product itself.
            priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
            qtyTv.setText(NumberUtils.formatDefault(this.product.getQty()));
            nameTv.setText(sdkProduct.getName());
            // The subtotal is the product's stored amount and is not computed here from price
            // times quantity.
            subtotalTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(product.getAmount()));
        }
    }
}
