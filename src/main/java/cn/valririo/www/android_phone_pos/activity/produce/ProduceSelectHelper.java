/*
 * Fills a ListView with a given set of products and lets each tap toggle that product into or out
 * of the shared produce list RamStatic.getProduceProducts(). The constructor only stores its
 * arguments; setupList must be called to attach the adapter and the tap handler. Rows show a check
 * mark when the shared list already holds an entry whose product uid matches.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.List;

public class ProduceSelectHelper {
    private CommonAdapter adapter;
    private Context mContext;
    private ListView listView;
    private List<SdkProduct> products;

    /**
     * The products list is kept by reference, and tap positions index directly into it.
     */
    public ProduceSelectHelper(Context mContext, ListView listView, List<SdkProduct> products) {
        this.mContext = mContext;
        this.listView = listView;

        this.products = products;
    }

    public void setupList() {
        adapter = new CommonAdapter<SdkProduct>(mContext, products, R.layout.adapter_produce_select_product) {
            @Override
            public void convert(ViewHolder viewHolder, SdkProduct item, int position) {
                viewHolder.setText(R.id.product_name_tv, item.getName());
                viewHolder.setText(R.id.sell_price_tv, CurrencyConfig.currencySymbol + item.getSellPrice().toString());
                viewHolder.setSelect(R.id.check_iv, isProductSelected(item));
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkProduct sdkProduct = products.get(position);
                // Each tap builds a new entry with quantity one. Whether it counts as already
                // present, and so gets removed rather than added, depends on how ProduceProductVo
                // defines equality.
                ProduceProductVo productVo = new ProduceProductVo(sdkProduct.getUid(), BigDecimal.ONE, sdkProduct);
                if (RamStatic.getProduceProducts().contains(productVo)) {
                    RamStatic.getProduceProducts().remove(productVo);
                } else {
                    RamStatic.getProduceProducts().add(productVo);
                }
                // Redrawing rows re-runs convert, which updates each check mark from the shared
                // list.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Compares product uids against every entry in the shared list and stops at the first match.
     */
    private boolean isProductSelected(SdkProduct product) {
        for (ProduceProductVo vo : RamStatic.getProduceProducts()) {
            if (vo.getProduct().getUid() == product.getUid()) {
                return true;
            }
        }
        return false;
    }
}
