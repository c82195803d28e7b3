/*
 * Binds product cursor rows to the label-print row layout. newView inflates a row and hides its
 * radio button and quantity editor. bindView decodes the row with ProductDb.readDisplayProduct and
 * fills the name, barcode, attribute text and cover image. No view holder is cached, so each bind
 * looks the views up again with findViewById.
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
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Search result rows for label printing: image, name, barcode and attribute text of each product.
 * The selection marker and quantity editor of the label row layout are not used here; a tap on a
 * row is handled by the list, which asks for the label quantity.
 */
public class LabelPrintProductCursorAdapter extends CursorAdapter {

    private ProductDb productDb = ProductDb.getInstance();

    public LabelPrintProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_label_print_product, parent, false);
        // Hidden once when the row is inflated. bindView never touches these views, so recycled
        // rows keep them hidden.
        view.findViewById(R.id.radio_btn).setVisibility(View.GONE);
        view.findViewById(R.id.qty_edit_ll).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SdkProduct sdkProduct = productDb.readDisplayProduct(cursor).getSdkProduct();

        ((TextView) view.findViewById(R.id.name_tv)).setText(sdkProduct.getName());
        ((TextView) view.findViewById(R.id.barcode_tv)).setText(sdkProduct.getBarcode());

        TextView extTv = view.findViewById(R.id.ext_tv);
        String extText = SellingManager.getProductAttributeTextSimple(sdkProduct);
        if (!TextUtils.isEmpty(extText)) {
            extTv.setText(extText);
            extTv.setVisibility(View.VISIBLE);
        } else {
            // GONE collapses the attribute line when a product has none. The next bind with text
            // sets it back to VISIBLE.
            extTv.setVisibility(View.GONE);
        }

        NetworkImageView img = view.findViewById(R.id.img);
        // The small product background serves as both placeholder and error image.
        img.setDefaultImageResId(ViewHelper.getProductBgSmall());
        img.setErrorImageResId(ViewHelper.getProductBgSmall());
        SdkProductImage cover = sdkProduct.getCover();
        String path = cover != null ? cover.getPath() : null;
        // A missing cover or empty path passes a null URL. This cancels any load left from a
        // recycled row and shows the default image.
        if (StringUtils.isNullOrEmpty(path)) {
            img.setImageUrl(null, RequestQueue.getImageLoader());
        } else {
            img.setImageUrl(HttpConfig.getImageBaseUrl() + path, RequestQueue.getImageLoader());
        }
    }
}
