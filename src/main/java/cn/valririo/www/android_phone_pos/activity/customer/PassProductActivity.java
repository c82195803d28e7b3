/*
 * Keeps two lists. checkedPassProducts holds every pass of the member and is the list that gets
 * changed and returned. usablePassProducts is rebuilt from it by showPassProducts and backs the
 * list view. Child screens report changed passes in onActivityResult, which merges them into the
 * full list through replacePassProduct, matching on customer pass uid, and then rebuilds the shown
 * list. Taps index usablePassProducts, which stays in step with the adapter because both are set
 * together.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.valririo.www.android_phone_pos.activity.customer.v2.PassProductHelper;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.SdkCustomer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A member's pass products. The list shows the usable ones; a tap uses one (UsePassProductActivity),
 * a long tap shows its usage log, whose use button also leads to using it. The bottom row opens the
 * expired and used-up lists and the return screen. Back gives the whole, possibly changed list to
 * the caller under "passProducts" with RESULT_OK.
 */
public class PassProductActivity extends BaseActivity {

    private SdkCustomer sdkCustomer;
    /**
     * The full list, copied from the intent; a missing extra gives an empty list.
     */
    private ArrayList<CheckedPassProduct> checkedPassProducts;
    /**
     * Replaced on each showPassProducts call, together with a new adapter that holds it.
     */
    private List<CheckedPassProduct> usablePassProducts = new ArrayList<>();
    // The pass whose usage log is open, used when the log answers with its use button.
    private CheckedPassProduct logPassProduct;
    private ListView passProductLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_product);

        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        List<CheckedPassProduct> passProducts = (List<CheckedPassProduct>) getIntent().getSerializableExtra("passProducts");
        checkedPassProducts = passProducts == null ? new ArrayList<CheckedPassProduct>() : new ArrayList<>(passProducts);

        ((TextView) findViewById(R.id.title_tv)).setText(R.string.use_pass_product);
        passProductLv = findViewById(R.id.pass_product_lv);
        passProductLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityLauncher.openUsePassProduct(PassProductActivity.this, usablePassProducts.get(position), sdkCustomer);
            }
        });
        passProductLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                logPassProduct = usablePassProducts.get(position);
                // Opens the usage log for that pass's customer pass uid. Returning true consumes
                // the long tap, so no ordinary tap follows.
                ActivityLauncher.openPassProductUsage(PassProductActivity.this, logPassProduct.getPassProduct().getCustomerPassProductUid(), true);
                return true;
            }
        });

        findViewById(R.id.expired_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both history screens get the full list, not just the usable part.
                ActivityLauncher.openPassProductExpiredOrUsed(PassProductActivity.this, 0, checkedPassProducts);
            }
        });
        findViewById(R.id.used_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openPassProductExpiredOrUsed(PassProductActivity.this, 1, checkedPassProducts);
            }
        });
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return screen gets only the usable passes and answers with those it changed.
                ActivityLauncher.openBackPassProduct(PassProductActivity.this, sdkCustomer, usablePassProducts);
            }
        });

        showPassProducts();
    }

    private void showPassProducts() {
        // Recomputed from the full list each time, so merged changes decide which passes show.
        usablePassProducts = PassProductHelper.filterPassProducts(checkedPassProducts, 2);
        if (ListUtil.isEmpty(usablePassProducts)) {
            // An empty result still gets an adapter, so the list view clears.
            sendCode(R.string.no_pass_product);
        }
        passProductLv.setAdapter(new CommonAdapter<CheckedPassProduct>(this, usablePassProducts, R.layout.adapter_pass_product_expired_or_used) {
            @Override
            public void convert(ViewHolder holder, CheckedPassProduct item, int position) {
                PassProductHelper.bindPassProductView(PassProductActivity.this, holder, item.getPassProduct());
                holder.setText(R.id.action_tv, getString(R.string.use_pass_product));
            }
        });
    }

    /**
     * Puts the returned pass in place of the entry with the same customer pass uid.
     */
    private void replacePassProduct(CheckedPassProduct changed) {
        long uid = changed.getPassProduct().getCustomerPassProductUid();
        for (int i = 0; i < checkedPassProducts.size(); i++) {
            if (checkedPassProducts.get(i).getPassProduct().getCustomerPassProductUid() == uid) {
                checkedPassProducts.set(i, changed);
                return;
            }
        }
        // Only the first matching entry is replaced; with no match the pass is appended. For
        // example, with uids 7 and 9 in the list, a changed 9 takes the second slot and a changed
        // 12 is added at the end.
        checkedPassProducts.add(changed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 34) {
            if (resultCode == RESULT_OK && data != null) {
                // A single used pass comes back under "passProduct".
                replacePassProduct((CheckedPassProduct) data.getSerializableExtra("passProduct"));
                showPassProducts();
            } else if (resultCode == 1 && data != null) {
                // The server had fewer uses left: the refreshed passes replace the shown ones.
                List<PassProduct> updated = (List<PassProduct>) data.getSerializableExtra("updatePassProducts");
                if (updated != null) {
                    for (PassProduct passProduct : updated) {
                        CheckedPassProduct checked = new CheckedPassProduct();
                        checked.setPassProduct(passProduct);
                        // Refreshed passes are marked usable before they are merged.
                        checked.setCanUse(1);
                        replacePassProduct(checked);
                    }
                }
                showPassProducts();
            }
        } else if (requestCode == 232) {
            // logPassProduct tells which pass the usage log was opened for.
            if (resultCode == 1 && logPassProduct != null) {
                ActivityLauncher.openUsePassProduct(this, logPassProduct, sdkCustomer);
            }
        } else if (requestCode == 35) {
            if (resultCode == RESULT_OK && data != null) {
                // The return screen gives only the passes it changed, including any left with no
                // uses.
                List<CheckedPassProduct> returned = (List<CheckedPassProduct>) data.getSerializableExtra("passProducts");
                if (returned != null) {
                    for (CheckedPassProduct checked : returned) {
                        replacePassProduct(checked);
                    }
                }
                showPassProducts();
            }
        }
    }

    @Override
    public void onTitleLeftClick(View view) {
        Intent intent = new Intent();
        // Always RESULT_OK with the full list, even when nothing changed.
        intent.putExtra("passProducts", (Serializable) checkedPassProducts);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called; the screen closes through onTitleLeftClick, so the back key gives
        // the same result as the title arrow.
        onTitleLeftClick(null);
    }
}
