package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

/**
 * The extra fields of the product add and edit screens: the supplier, picked on
 * PopFlowSupplierSelectActivity (request 169, whose result the host hands on through
 * onActivityResult), and the shelf life in days.
 */
public class ProductExtMsgFragment extends BaseFragment implements View.OnClickListener {
    private static final int REQUEST_SUPPLIER_SELECT = 169;

    private TextView supplierTv;
    private EditText shelfLifeEt;

    private SdkSupplier selectedSupplier;
    private int shelfLife;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_product_ext_msg, container, false);
        supplierTv = rootView.findViewById(R.id.supplier_tv);
        shelfLifeEt = rootView.findViewById(R.id.shelf_life_et);
        rootView.findViewById(R.id.supplier_select_rl).setOnClickListener(this);
        showValues();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.supplier_select_rl) {
            ActivityLauncher.openPopFlowSupplierSelect(getActivity(), selectedSupplier);
        }
    }

    /**
     * Shows the supplier and shelf life of a product being edited.
     */
    public void showProduct(SdkProduct sdkProduct) {
        selectedSupplier = sdkProduct.getSdkSupplier();
        shelfLife = sdkProduct.getShelfLife();
        showValues();
    }

    private void showValues() {
        if (supplierTv == null) {
            return;
        }
        supplierTv.setText(selectedSupplier == null ? getString(R.string.select_supplier) : selectedSupplier.getName());
        shelfLifeEt.setText(shelfLife > 0 ? String.valueOf(shelfLife) : "");
    }

    /**
     * The shelf life is optional; when given it must be a whole number of days.
     */
    public boolean validateInput() {
        if (shelfLifeEt == null) {
            return true;
        }
        String text = shelfLifeEt.getText().toString().trim();
        if (text.isEmpty()) {
            return true;
        }
        if (!text.matches("\\d{1,5}")) {
            shelfLifeEt.setError(getString(R.string.input_error));
            return false;
        }
        return true;
    }

    /**
     * A product code is what scale labels and the product search match on: it must be given and
     * made of letters and digits only.
     */
    public boolean checkPlu(String plu) {
        return !StringUtils.isBlank(plu) && plu.matches("[0-9A-Za-z]+");
    }

    /**
     * Writes the supplier and shelf life into the product about to be sent.
     */
    public void fillProduct(SdkProduct sdkProduct) {
        sdkProduct.setSdkSupplier(selectedSupplier);
        if (shelfLifeEt != null) {
            String text = shelfLifeEt.getText().toString().trim();
            shelfLife = text.isEmpty() ? 0 : Integer.parseInt(text);
        }
        sdkProduct.setShelfLife(shelfLife);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SUPPLIER_SELECT && resultCode == Activity.RESULT_OK && data != null) {
            selectedSupplier = (SdkSupplier) data.getSerializableExtra("supplier");
            if (supplierTv != null && selectedSupplier != null) {
                supplierTv.setText(selectedSupplier.getName());
            }
        }
    }
}
