/*
 * Loads every locally stored product that shares the opened product's attribute5 and has
 * attribute8 = 1, and wraps each in a ColorSizeProduct row. The same row list is published through
 * RamStatic.colorSizeProducts and given to ProductStockPriceAdapter in mode 2, so a batch editor
 * opened by position finds the rows this screen shows. On save, the common name, pinyin initials
 * and category are copied onto every SdkProduct and all of them are upserted under one handler
 * tag. onHttpResponse writes them to the local table and closes the screen only when the server
 * reports success.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.comm.ProductApi;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.ColorSizeProduct;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits all colour and size items of one style (the products sharing the goods number,
 * attribute5, with attribute8 = "1") at once: the name and category apply to every item, and each
 * item's prices and stock are set row by row (a tapped row opens the single-item editor). The rows
 * are kept in RamStatic.colorSizeProducts for that editor. Saving sends every item to
 * auth/pad/products/insertorupdate/ and, once the server accepts them, writes them into the
 * local product table.
 */
public class MultiProductEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult matches. This class passes no request code when it opens
     * the batch editor or the category picker, so these values must agree with the codes
     * ActivityLauncher uses.
     */
    private static final int REQUEST_BATCH_EDIT = 180;
    private static final int REQUEST_CATEGORY_SELECT = 177;

    private FormEditText nameEt;
    private TextView categoryTv;
    private ProductStockPriceAdapter adapter;
    private SdkCategoryOption categoryOption;
    /**
     * Every item of the style. Saving edits and sends all of them, and a successful response
     * writes each one into the local table.
     */
    private final ArrayList<SdkProduct> sdkProducts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_product_edit);
        registerBus();

        // Precondition: the caller passes a Product that has an SdkProduct. A missing extra fails
        // here with a null pointer.
        Product product = (Product) getIntent().getSerializableExtra("product");
        SdkProduct first = product.getSdkProduct();
        // The query is bound to the opened item's attribute5 and keeps only items flagged with
        // attribute8 = 1. A style stored as three sizes yields three rows.
        List<SdkProduct> items = ProductDb.getInstance().queryProducts("attribute5=? and attribute8=1", new String[]{first.getAttribute5()});
        // If no stored item matches, only the opened item is edited. This also keeps the list
        // non-empty, which the last-row marking below relies on.
        if (items.isEmpty()) {
            items.add(first);
        }
        sdkProducts.addAll(items);

        ArrayList<ColorSizeProduct> rows = new ArrayList<>(sdkProducts.size());
        for (SdkProduct sdkProduct : sdkProducts) {
            ColorSizeProduct row = new ColorSizeProduct();
            row.setSdkProduct(sdkProduct);
            row.setDefaultBarcode(sdkProduct.getBarcode());
            rows.add(row);
        }
        // Flags the final row. The index cannot go below zero because the list holds at least one
        // item, and with a single item that row is both first and last.
        rows.get(rows.size() - 1).setLast(true);
        // The batch editor is opened with only a position, so it has to find its rows here.
        RamStatic.colorSizeProducts = rows;

        ((TextView) findViewById(R.id.title_tv)).setText(R.string.multi_product_edit);
        ((TextView) findViewById(R.id.right_tv)).setText(R.string.save);
        ((TextView) findViewById(R.id.goods_no_tv)).setText(first.getAttribute5());
        nameEt = findViewById(R.id.name_et);
        nameEt.setText(first.getName());
        categoryTv = findViewById(R.id.category_tv);
        // Without a category, categoryOption stays null and saving is refused until one is picked.
        if (first.getSdkCategory() != null) {
            categoryOption = new SdkCategoryOption();
            categoryOption.setCategoryUid(first.getSdkCategory().getUid());
            categoryOption.setSdkCategory(first.getSdkCategory());
            categoryTv.setText(first.getSdkCategory().getName());
        }
        findViewById(R.id.category_ll).setOnClickListener(this);

        RecyclerView productRv = findViewById(R.id.product_ls);
        productRv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProductStockPriceAdapter(this, rows, 2);
        adapter.setListener(new ProductStockPriceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Passes only the tapped position, with no colour or size lists.
                ActivityLauncher.openColorSizeBatchEdit(MultiProductEditActivity.this, 4, null, null, position);
            }
        });
        productRv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.category_ll) {
            ActivityLauncher.openCategorySelect(this, categoryOption);
        }
    }

    @Override
    public void onTitleRightClick(View view) {
        // An invalid name stops the save before any item is changed or sent.
        if (!nameEt.testValidity()) {
            return;
        }
        if (categoryOption == null) {
            sendCode(R.string.select_category_first);
            return;
        }
        String name = nameEt.getText().toString();
        // Name, pinyin initials and category overwrite each item's own values before sending.
        // Prices and stock already set through the rows are sent as they are.
        for (SdkProduct sdkProduct : sdkProducts) {
            sdkProduct.setName(name);
            sdkProduct.setSdkCategory(categoryOption.getSdkCategory());
            sdkProduct.setCategoryUid(categoryOption.getSdkCategory().getUid());
            sdkProduct.setPinyin(ProductApi.companion.toPinyinInitials(name));
        }
        // The tag links the bus response back to this screen. A response whose tag was not
        // registered through addHandlerTag is ignored in onHttpResponse.
        String requestTag = tag + "edit_products";
        addHandlerTag(requestTag);
        ProductApi.companion.upsertProducts(sdkProducts, requestTag);
        showLoadingRes(R.string.edit_product_ing);
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData data) {
        // Otto delivers every ApiRespondData to each registered subscriber, so responses to other
        // screens' requests are dropped here.
        if (!handlerTags.contains(data.getTag())) {
            return;
        }
        hideLoading();
        if (data.isSuccess()) {
            // Local rows are updated only after the server accepts the batch. A failed request
            // leaves the table unchanged and keeps the screen open so the user can retry.
            for (SdkProduct sdkProduct : sdkProducts) {
                ProductDb.getInstance().updateProduct(sdkProduct, 0);
            }
            sendCode(R.string.edit_product_success);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            sendMessage(data.getAllErrorMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CATEGORY_SELECT) {
            // A cancelled pick keeps the previous category.
            if (resultCode == Activity.RESULT_OK && data != null) {
                categoryOption = (SdkCategoryOption) data.getSerializableExtra("categorySelected");
                categoryTv.setText(categoryOption.getSdkCategory().getName());
            }
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            // No data is read back from the batch editor. The list is redrawn from the shared
            // rows, whatever the result code.
            adapter.notifyDataSetChanged();
        }
    }
}
