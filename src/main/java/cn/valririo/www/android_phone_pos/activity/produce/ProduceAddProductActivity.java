/*
 * Lets the user find products to add to production, either by browsing categories or by searching.
 * The product ids passed in the intent are loaded from ProductDb, and their distinct categories
 * fill the category list. Each category row shows how many items of the shared RamStatic produce
 * list fall in that category. Tapping a category opens that category's products on another screen,
 * and typing in the search box swaps the category list for a filtered product list built by
 * ProduceSelectHelper. onCreate prepares the data and the adapter; shouldInit attaches them to the
 * views and sets up the listeners.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 添加要加工的商品
 */
@SuppressWarnings("unchecked")
public class ProduceAddProductActivity extends BaseActivity {
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.product_ctg_lv)
    ListView productCtgLv;
    @Bind(R.id.product_lv)
    ListView productLv;
    @Bind(R.id.search_close_iv)
    ImageView searchCloseIv;
    @Bind(R.id.search_et)
    EditText searchEt;

    private CommonAdapter ctgAdapter;
    private List<SdkCategory> sdkCategories;
    private List<SdkProduct> sdkProducts;
    private List<Long> produceProductIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_produce_add_product);
        ButterKnife.bind(this);

        titleTv.setText(R.string.produce_add_product);
        //之前已经添加好的商品
        produceProductIds = (List<Long>) getIntent().getSerializableExtra("produceProducts");

        //商品
        if (ListUtil.isNotEmpty(produceProductIds)) {
            // 查询所有在produceProductIds中的商品
            sdkProducts = ProductDb.getInstance().getProductsByUids(produceProductIds);
            //商品分类
            sdkCategories = new ArrayList<>();
            // Categories are gathered in the order their products come back and are deduplicated
            // with contains, which depends on SdkCategory.equals. For example, products in
            // categories A, B, A give the list [A, B].
            for (SdkProduct product : sdkProducts) {
                if (!sdkCategories.contains(product.getSdkCategory())) {
                    sdkCategories.add(product.getSdkCategory());
                }
            }
        }

        ctgAdapter = new CommonAdapter(activeInstance, sdkCategories, R.layout.adapter_produce_product_ctg) {
            @Override
            public void convert(ViewHolder holder, Object item, int position) {
                bindCategory(holder, (SdkCategory) item, position);
            }

            public void bindCategory(ViewHolder holder, SdkCategory category, int position) {
                holder.setText(R.id.ctg_name_tv, category.getName());

                // Counts are recomputed from RamStatic on every bind, so notifyDataSetChanged
                // refreshes them. For example, produce items with category uids 5, 5 and 7 show 2
                // on category 5 and 1 on category 7, and the badge is hidden on every other row.
                int count = 0;
                for (ProduceProductVo vo : RamStatic.getProduceProducts()) {
                    if (vo.getProduct().getCategoryUid() == category.getUid()) {
                        count++;
                    }
                }
                if (count > 0) {
                    holder.setVisible(R.id.product_count_tv, View.VISIBLE);
                    holder.setText(R.id.product_count_tv, "" + count);
                } else {
                    // INVISIBLE rather than GONE keeps the row layout the same whether or not a
                    // count is shown.
                    holder.setVisible(R.id.product_count_tv, View.INVISIBLE);
                }
            }
        };
    }

    @Override
    protected boolean shouldInit() {
        // The adapter built in onCreate is attached here, so onCreate must have run first.
        productCtgLv.setAdapter(ctgAdapter);
        productCtgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 查看当前分类下已经，要加工处理的商品
                List<SdkProduct> sdkProductList = new ArrayList<>();
                // The clicked row's position indexes sdkCategories, the adapter's list, to pick
                // the category; that category's products are then filtered out of sdkProducts by
                // category uid.
                for (SdkProduct sdkProduct : sdkProducts) {
                    if (sdkProduct.getCategoryUid() == sdkCategories.get(position).getUid()) {
                        sdkProductList.add(sdkProduct);
                    }
                }
                ActivityLauncher.openProducerCtgProduct(activeInstance, sdkCategories.get(position).getName(), sdkProductList);
            }
        });

        // Starts in browse mode, with the categories shown and the search results and close icon
        // hidden.
        productCtgLv.setVisibility(View.VISIBLE);
        productLv.setVisibility(View.GONE);
        searchCloseIv.setVisibility(View.GONE);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the search returns to browse mode and rebinds the category rows, so the
                // counts reflect any changes made to RamStatic in the meantime.
                if (TextUtils.isEmpty(s)) {
                    productCtgLv.setVisibility(View.VISIBLE);
                    productLv.setVisibility(View.GONE);
                    searchCloseIv.setVisibility(View.GONE);

                    if (ctgAdapter != null) {
                        ctgAdapter.notifyDataSetChanged();
                    }
                } else {
                    productCtgLv.setVisibility(View.GONE);
                    productLv.setVisibility(View.VISIBLE);
                    searchCloseIv.setVisibility(View.VISIBLE);

                    // With no products loaded, the product list is shown but left as it was.
                    if (!ListUtil.isNotEmpty(sdkProducts)) {
                        return;
                    }

                    List<SdkProduct> searchResultProducts = new ArrayList<>();
                    for (SdkProduct product : sdkProducts) {
                        // Matching is a case-sensitive substring test on barcode, name or pinyin;
                        // for example, typing "12" keeps a product whose barcode is "61234".
                        if (product.getBarcode().contains(s)
                                || product.getName().contains(s)
                                || product.getPinyin().contains(s)) {
                            searchResultProducts.add(product);
                        }
                    }

                    // An empty result still passes the empty list to a new ProduceSelectHelper
                    // below, which is rebuilt on every text change.
                    if (searchResultProducts.isEmpty()) {
                        sendCode(R.string.produce_search_empty);
                    }

                    //商品列表
                    new ProduceSelectHelper(activeInstance, productLv, searchResultProducts).setupList();
                }
            }
        });
        return super.shouldInit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the screen started with request code 211 closes this screen as well.
        if (requestCode == 211 && resultCode == Activity.RESULT_OK) {
            doExit();
        }
    }

    @OnClick({R.id.search_close_iv, R.id.search_et})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.search_et:
                break;
            case R.id.search_close_iv:
                // Clearing the text fires afterTextChanged with an empty value, which switches
                // back to the category list.
                searchEt.setText("");
                break;
            default:
                break;
        }
    }
}
