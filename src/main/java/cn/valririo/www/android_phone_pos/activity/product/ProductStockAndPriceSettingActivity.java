package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.vo.ColorSizeProduct;
import cn.valririo.www.vo.SdkProductColorSize;

import java.util.ArrayList;

/**
 * Sets stock (intentTypeSetting 1), prices (2) or barcodes (3, or 5 where rows without a default
 * barcode stay locked) of the colour and size combinations in RamStatic.colorSizeProducts, row by
 * row through ProductStockPriceAdapter. In price mode a tapped row opens the single-row editor and
 * the title's right button opens the batch editor for the chosen colours and sizes. The values are
 * written straight into the shared list; saving only closes the screen with RESULT_OK.
 */
public class ProductStockAndPriceSettingActivity extends BaseActivity {
    private static final int REQUEST_SCAN = 58;
    private static final int REQUEST_BATCH_EDIT = 180;

    private int mode = 1;
    private ArrayList<SdkProductColorSize> colorSelected;
    private ArrayList<SdkProductColorSize> sizeSelected;
    private ProductStockPriceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_stock_price_setting);

        Intent intent = getIntent();
        mode = intent.getIntExtra("intentTypeSetting", 1);
        colorSelected = (ArrayList<SdkProductColorSize>) intent.getSerializableExtra("colorSelected");
        sizeSelected = (ArrayList<SdkProductColorSize>) intent.getSerializableExtra("sizeSelected");

        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText(mode == 1 ? R.string.stock : mode == 2 ? R.string.price : R.string.barcode_str);
        TextView rightTv = findViewById(R.id.right_tv);
        if (mode == 1 || mode == 2) {
            rightTv.setText(R.string.edit);
        } else {
            rightTv.setVisibility(View.GONE);
        }

        if (RamStatic.colorSizeProducts == null) {
            RamStatic.colorSizeProducts = new ArrayList<>();
        }
        RecyclerView productRv = findViewById(R.id.product_ls);
        productRv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProductStockPriceAdapter(this, (ArrayList<ColorSizeProduct>) RamStatic.colorSizeProducts, mode);
        adapter.setListener(new ProductStockPriceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ActivityLauncher.openColorSizeBatchEdit(ProductStockAndPriceSettingActivity.this, 4, null, null, position);
            }
        });
        productRv.setAdapter(adapter);

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The batch editor: all rows' stock in stock mode, or prices by colour and size in price mode.
     */
    @Override
    public void onTitleRightClick(View view) {
        if (mode == 1) {
            ActivityLauncher.openColorSizeBatchEdit(this, 1, colorSelected, sizeSelected, -1);
        } else if (mode == 2) {
            ActivityLauncher.openColorSizeBatchEdit(this, 2,
                    colorSelected == null ? new ArrayList<SdkProductColorSize>() : colorSelected,
                    sizeSelected == null ? new ArrayList<SdkProductColorSize>() : sizeSelected, -1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("qrCode") != null) {
                adapter.applyBarcode(data.getStringExtra("qrCode"));
            }
        } else if (requestCode == REQUEST_BATCH_EDIT) {
            adapter.notifyDataSetChanged();
        }
    }
}
