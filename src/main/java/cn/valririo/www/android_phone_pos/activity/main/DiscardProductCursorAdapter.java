/*
 * Binds product cursor rows to the flow-product row layout for discarding stock. newView inflates
 * a row and caches its views in a ViewHolder tag. bindView turns the cursor row into a Product
 * through ProductDb.readDisplayProduct and fills the name, cover image, attribute text and stock.
 * It then scans RamStatic.shared.funProducts for the picked quantity. That shared list is read on
 * each bind, so quantities change on screen only after the list rows are rebound.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Product rows of the discard mode (sell mode 7). Each row shows image, name, attribute text and
 * stock, and the quantity already picked for discarding when the product is in
 * RamStatic.shared.funProducts. Row clicks and long presses are handled by the list itself.
 */
public class DiscardProductCursorAdapter extends CursorAdapter {

    /**
     * Shared singleton, used here only to decode the current cursor row.
     */
    private ProductDb productDb = ProductDb.getInstance();

    private Context context;
    private ItemActionListener listener;

    public DiscardProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_flow_product, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Product product = productDb.readDisplayProduct(cursor);
        SdkProduct sdkProduct = product.getSdkProduct();
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.nameTv.setText(sdkProduct.getName());
        holder.loadImage(sdkProduct);

        String extText = SellingManager.getProductAttributeTextSimple(sdkProduct);
        if (!TextUtils.isEmpty(extText)) {
            holder.extTv.setText(extText);
            holder.extTv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the attribute line's space in the layout, unlike the GONE used below
            // for the picked quantity.
            holder.extTv.setVisibility(View.INVISIBLE);
        }

        // Stock is shown only with the stock-view permission, as in the flow rows.
        if (RamStatic.hasAuth(1369619075620456481L)) {
            holder.stockTv.setText(context.getString(R.string.adapter_stock, NumberUtils.formatDefault(sdkProduct.getStock())));
        } else {
            // Without the permission the stock is masked as "**" in the same string template.
            holder.stockTv.setText(context.getString(R.string.adapter_stock, "**"));
        }

        Product picked = null;
        // Linear scan matched by SdkProduct.equals. The first match wins, so if a product is in
        // funProducts twice, only its first quantity is shown.
        for (Product p : RamStatic.shared.funProducts) {
            if (p.getSdkProduct().equals(sdkProduct)) {
                picked = p;
                break;
            }
        }
        if (picked != null) {
            // Falls back to the flow_out_num string when the picked product has no unit name. The
            // text is the formatted quantity followed by the unit with no space between.
            String unitName = StringUtils.isNullOrEmpty(picked.getProductUnitName()) ? context.getString(R.string.flow_out_num) : picked.getProductUnitName();
            holder.qtyTv.setText(NumberUtils.formatDefault(picked.getQty()) + unitName);
            holder.qtyTv.setVisibility(View.VISIBLE);
        } else {
            // Hidden again for unpicked products because a recycled row may still show another
            // product's quantity.
            holder.qtyTv.setVisibility(View.GONE);
        }
    }

    private class ViewHolder {
        NetworkImageView img;
        TextView nameTv;
        TextView stockTv;
        TextView qtyTv;
        TextView extTv;

        ViewHolder(View view) {
            img = view.findViewById(R.id.img);
            nameTv = view.findViewById(R.id.name_tv);
            stockTv = view.findViewById(R.id.stock_tv);
            qtyTv = view.findViewById(R.id.qty_tv);
            extTv = view.findViewById(R.id.ext_tv);
        }

        /**
         * The placeholder is set as both default and error image. It shows while loading, on
         * failure, and when no URL is given.
         */
        void loadImage(SdkProduct sdkProduct) {
            img.setDefaultImageResId(ViewHelper.getProductBgSmall());
            img.setErrorImageResId(ViewHelper.getProductBgSmall());
            SdkProductImage cover = sdkProduct.getCover();
            String path = cover != null ? cover.getPath() : null;
            if (StringUtils.isNullOrEmpty(path)) {
                // A null URL makes Volley's NetworkImageView drop any pending request and show the
                // default image, which clears a picture left from a recycled row.
                img.setImageUrl(null, RequestQueue.getImageLoader());
            } else {
                // The cover path is appended to the image base URL as it is stored.
                img.setImageUrl(HttpConfig.getImageBaseUrl() + path, RequestQueue.getImageLoader());
            }
        }
    }
}
