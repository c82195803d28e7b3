/*
 * Lists the products of a category-scoped stock check that fall into one summary group, chosen by
 * the "summaryType" intent extra, and lets the user act on a row. loadSummary opens a database
 * cursor for that group, wraps it in a cursor adapter and writes the group title with its row
 * count. The cursor field is shared by the adapter and the click listener, and releaseCursor
 * closes it before each reload and on destroy. For the uncounted group, a popup menu toggles
 * hiding zero-stock products and reloads the list.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.StockTakingActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.TempProductDao;
import cn.valririo.www.database.TempSummaryStockTakingDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;

import me.grantland.widget.AutofitTextView;

public class CtgCheckSummaryProductActivity extends StockTakingActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.lv)
    ListView lv;


    private TempSummaryStockTakingDao stockCheckManager = TempSummaryStockTakingDao.getInstance();
    private TempProductDao addProductManager = TempProductDao.getInstance();

    private int summaryType;// 0看相等商品，1看盘赚商品，2看盘亏商品，3看未盘货商品，4看盘中加的商品，5看本次盘点商品
    private Cursor cursor;
    /**
     * Category uids of the current check session, read once in onCreate and passed to most of the
     * queries.
     */
    private long[] productUids;
    private CursorAdapter adapter;
    /**
     * Only the uncounted-products query reads this flag, and the popup menu toggles it.
     */
    private boolean hideZeroStock = false;
    /**
     * The latest popup built by showCheckMenu, kept so that its item click can dismiss it.
     */
    private PopupWindow popupWindow;

    /**
     * Detaches the adapter before closing so that the list never reads from a closed cursor. A
     * cursor that is already closed is left as it is.
     */
    private void releaseCursor() {
        lv.setAdapter(null);
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);
        RamStatic.hasAuth(1369619075620456481L);
        summaryType = getIntent().getIntExtra("summaryType", 0);
        productUids = StockTakingSession.getCategoryUidArray(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (StringUtils.isNotEmpty((String) view.getTag(R.id.batch_no))) {
                    ActivityLauncher.openCheckBatchProduct(CtgCheckSummaryProductActivity.this,id, 1);
                }
            }
        });
        loadSummary();
    }

    private void loadSummary() {
        releaseCursor();
        // Each summary type picks a query. Types 0, 1, 2 and 5 map to compare codes 0, 3, 4 and 2,
        // so summaryType 2, for example, runs queryByStockCompare(4, productUids).
        switch (summaryType) {
            case 0:
                cursor = stockCheckManager.queryByStockCompare(0,productUids);
                adapter = new SummaryProductCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
                lv.setAdapter(adapter);
                titleTv.setText(getString(R.string.stock_check_equals) + getString(R.string.desc_count, cursor.getCount()));
                break;
            case 1:
                cursor = stockCheckManager.queryByStockCompare(3,productUids);
                adapter = new SummaryProductCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
                lv.setAdapter(adapter);
                titleTv.setText(getString(R.string.stock_check_more) + getString(R.string.desc_count, cursor.getCount()));

                break;
            case 2:
                cursor = stockCheckManager.queryByStockCompare(4,productUids);
                adapter = new SummaryProductCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
                lv.setAdapter(adapter);
                titleTv.setText(getString(R.string.stock_check_less) + getString(R.string.desc_count, cursor.getCount()));

                break;
            case 3:
                // Uncounted products use the session's other form of the category uids together
                // with the hideZeroStock flag. This is the only group that shows the right-hand
                // menu icon.
                cursor = stockCheckManager.queryUncountedProducts(StockTakingSession.getCategoryUids(true),hideZeroStock);
                adapter = new SummaryProductCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
                lv.setAdapter(adapter);
                titleTv.setText(getString(R.string.stock_check_lack) + getString(R.string.desc_count, cursor.getCount()));
                rightIv.setImageResource(R.drawable.check_pop_menu_icon);
                rightIv.setVisibility(View.VISIBLE);
                rightIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCheckMenu();
                    }
                });
                break;
            case 4:
                // Products added during the check come from the temporary product table and use
                // their own adapter class.
                cursor = addProductManager.queryByCategories(productUids);
                adapter = new ProductAddDuringPlanCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
                lv.setAdapter(adapter);
                titleTv.setText(getString(R.string.stock_check_add) + getString(R.string.desc_count, cursor.getCount()));
                break;
            case 5: {
                cursor = stockCheckManager.queryByStockCompare(2,productUids);
                adapter  = new SummaryProductCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
                lv.setAdapter(adapter);
                titleTv.setText(getString(R.string.this_check) + getString(R.string.desc_count, cursor.getCount()));
                break;
            }
            // Runs the same compare code as case 5 but leaves the title unchanged.
            case 6:
                cursor = stockCheckManager.queryByStockCompare(2,productUids);
                adapter = new SummaryProductCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
                lv.setAdapter(adapter);
                break;
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the session scope is loaded, a tap adds the tapped product to the plan.
                // Otherwise the tap opens the batch screen, passing the row id and 1, for rows
                // tagged with a batch number.
                if (StockTakingSession.scopeLoaded) {
                    // The listener reads the cursor field at click time, so it follows whichever
                    // cursor the last reload opened. A position outside the cursor is ignored.
                    if (!cursor.moveToPosition(position)) {
                        return;
                    }

                    stockTakingMode = 1;
                    // The uid comes from the "product.uid" column of the current row. It is looked
                    // up among enabled products, and the result is handed to addProductToPlan with
                    // true after the inherited mode is set to 1.
                    long productUid = cursor.getLong(cursor.getColumnIndex("product.uid"));
                    SdkProduct sdkProduct = ProductDb.getInstance().getEnabledProductByUid(productUid);
                    addProductToPlan(sdkProduct, true);
                } else {
                    if (StringUtils.isNotEmpty((String) view.getTag(R.id.batch_no))) {
                        ActivityLauncher.openCheckBatchProduct(CtgCheckSummaryProductActivity.this, id, 1);
                    }
                }
            }
        });

    }

    @Override
    protected void onProductAdded(Product product, boolean cancelable) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor while the list is still bound, before the base class tears down.
        releaseCursor();
        super.onDestroy();
    }

    /**
     * Builds a new popup on each call and anchors it under the menu icon. It has a single item
     * that toggles hideZeroStock.
     */
    private void showCheckMenu() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the decor view with attach set to false gives the inflated layout its parameters
        // without adding it to the window.
        View view = inflater.inflate(R.layout.pop_check_menu_sub, (ViewGroup) getWindow().getDecorView(), false);

        TextView hideZeroStockTv = view.findViewById(R.id.hide_zero_stock_tv);
        hideZeroStockTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag and reloading runs the uncounted query again. The popup then
                // closes and a message states the new setting.
                hideZeroStock = !hideZeroStock;
                loadSummary();
                popupWindow.dismiss();
                sendMessage(getString(hideZeroStock ? R.string.check_hide_zero_stock_product_hide : R.string.check_hide_zero_stock_product_show));
            }
        });
        // The item shows as activated while zero-stock products are hidden.
        hideZeroStockTv.setActivated(hideZeroStock);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, together with outside-touchable and focusable, lets a touch
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(10);
        }
        popupWindow.showAsDropDown(rightIv, -10, -25);
        // The window dims to 70% while the popup is open. The dismiss listener restores full
        // opacity however the popup closes.
        setWindowAlpha(0.7f);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }


}
