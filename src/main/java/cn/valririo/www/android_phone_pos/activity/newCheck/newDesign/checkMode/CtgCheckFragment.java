/*
 * Shows a stock-taking screen organised by category: a category list, and a product list for the
 * selected category backed by a database cursor. The categories come from the uids passed in the
 * arguments. Failing that, they come from the current plan's scopes, and failing that, from all
 * category options in the shared selling data. Clicking a category opens a subcategory popup or
 * loads its products directly. Clicking a product adds it to the plan through the hosting
 * CheckingModeActivity, whose stockTakingMode decides which of the two cursor adapters is used.
 * refreshData and setLackOnly reload the cursor for the last selected option.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.main.CategoryAdapter;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckCtgProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.LackCtgProductCursorAdapter;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.SubcategoryPopup;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 按类别盘点界面
 */

public class CtgCheckFragment extends BaseFragment {

    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
    @Bind(R.id.product_ls)
    ListView productLs;

    ProductDb productDao = ProductDb.getInstance();
    private CategoryAdapter categoryAdapter;
    private List<SdkCategoryOption> categoryOptions;
    private List<Long> ctgUids;
    private SdkCategoryOption selectedOption;
    private Cursor productCursor;
    private CheckCtgProductCursorAdapter checkProductAdapter;
    private LackCtgProductCursorAdapter lackProductAdapter;
    private View footerView;
    private TextView footerTextView;

    /**
     * Passed to the product query as its last argument. setLackOnly reloads the list so a change
     * shows at once.
     */
    private boolean lackOnly = false;

    /**
     * 二级分类
     */
    SubcategoryPopup subcategoryPopup = new SubcategoryPopup() {
        @Override
        protected void onSubcategorySelected(String ctgTitle, final SdkCategoryOption option) {
            String ctt = option.geteShopDisplayName();
            if (StringUtils.isNullOrEmpty(ctt)) {
                ctt = option.getSdkCategory().getName();
            }
            ctgTitle += " > " + ctt;

            productLsHeaderTv.setText(ctgTitle);
            productLsHeaderTv.setVisibility(View.VISIBLE);

            //更新右侧商品列表
            ctgLs.post(new Runnable() {
                @Override
                public void run() {
                    showProducts(option);

                    if (productLs.getVisibility() == View.VISIBLE) {
                        productLs.removeFooterView(footerView);
                        if (productLs.getAdapter().getCount() == 0) {
                            footerTextView.setText(R.string.category_no_product);
                            ViewHelper.addFooterWithEndHint(productLs, 60, footerView, false);
                        } else {
                            footerTextView.setText(R.string.list_end);
                            ViewHelper.addFooterWithEndHint(productLs, 60, footerView, true);
                        }
                    }
                }
            });

        }
    };

    public CtgCheckFragment() {
    }

    /**
     * Stores the uid list in the arguments bundle. The cast needs the list to be a Serializable
     * implementation such as ArrayList, otherwise it throws ClassCastException.
     */
    public static CtgCheckFragment newInstance(List<Long> ctgUids) {
        CtgCheckFragment fragment = new CtgCheckFragment();
        Bundle args = new Bundle();
        args.putSerializable("ctgUids", (Serializable) ctgUids);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ctg_check, container, false);
        ButterKnife.bind(this, rootView);

        ctgUids = (List<Long>) getArguments().getSerializable("ctgUids");
        // The plan scopes are used instead of the passed uids when the list is null, empty, or its
        // first element equals -999. If the plan has no scopes either, all options from the shared
        // selling data are used.
        if (ctgUids == null || ctgUids.size() <= 0 || ctgUids.get(0) == -999) {
            List<SyncStockTakingPlanScope> scopes = StockTakingSession.plan.getScopes();
            if (ListUtil.isNotEmpty(scopes)) {
                categoryOptions = new ArrayList<>(scopes.size());
                // Joins the entity keys into a comma list. For example, keys 5 and 8 give "5,8"
                // once the trailing comma is deleted, and the result is spliced into an "uid IN
                // (...)" clause. The scope list is non-empty here, so there is always a comma to
                // delete.
                StringBuilder sb = new StringBuilder(256);
                for (SyncStockTakingPlanScope scope : scopes) {
                    sb.append(scope.getEntityKey());
                    sb.append(",");
                }
                sb.deleteCharAt(sb.length() - 1);

                List<SdkCategory> categories = CategoryDao.getInstance().queryCategories("uid IN (" + sb + ")", null);
                categoryOptions = new ArrayList<>(categories.size());
                // Each category row becomes one option, in the order queryCategories returns them,
                // not the scope order.
                for (SdkCategory category : categories) {
                    categoryOptions.add(CategoryDao.toCategoryOption(category));
                }
            } else {
                final SellingManager staticData = RamStatic.shared;
                staticData.loadCategories();
                categoryOptions = staticData.loadCategoryOptions(false, false);
            }
        } else {
            // Same conversion as the scope branch, but from the passed uids. The check above
            // guarantees the list is non-empty, so the trailing comma exists.
            categoryOptions = new ArrayList<>(ctgUids.size());
            StringBuilder sb = new StringBuilder(256);
            for (Long ctgUid : ctgUids) {
                sb.append(ctgUid.longValue());
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            List<SdkCategory> categories = CategoryDao.getInstance().queryCategories("uid IN (" + sb + ")", null);
            categoryOptions = new ArrayList<>(categories.size());
            for (SdkCategory category : categories) {
                categoryOptions.add(CategoryDao.toCategoryOption(category));
            }
        }

        //创建一个尾部视图
        footerView = inflater.inflate(R.layout.list_footer, productLs, false);
        footerTextView = footerView.findViewById(R.id.tv);

        //设置分类列表的事件
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes categoryOptions, the same list that is handed to the category
                // adapter.
                SdkCategoryOption option = categoryOptions.get(position);
                final long categoryUid = option.getSdkCategory().getUid();
                // Subcategories come from the session's map keyed by category uid. When there are
                // children, a popup lets the user pick one; otherwise the subcategory header is
                // hidden.
                List<SdkCategoryOption> children = StockTakingSession.categoryChildren.get(categoryUid);
                if (ListUtil.isNotEmpty(children)) {
                    Logger.debug("showSubcategoryPop");
                    subcategoryPopup.showSubcategoryPopup(getActivity(), view, option, children);
                } else {
                    productLsHeaderTv.setVisibility(View.GONE);
                }

                // The parent's products are shown at once, even when the popup opens. Picking a
                // subcategory later replaces them through onSubcategorySelected.
                categoryAdapter.setActivatedPosition(position);
                selectCategory(position);
                // An empty list gets the "no product" footer without the end hint. A non-empty
                // list gets the "list end" footer with it.
                if (productLs.getVisibility() == View.VISIBLE) {
                    productLs.removeFooterView(footerView);
                    if (productLs.getAdapter().getCount() == 0) {
                        footerTextView.setText(R.string.category_no_product);
                        ViewHelper.addFooterWithEndHint(productLs, 60, footerView, false);
                    } else {
                        footerTextView.setText(R.string.list_end);
                        ViewHelper.addFooterWithEndHint(productLs, 60, footerView, true);
                    }
                }
            }
        });
        categoryAdapter = new CategoryAdapter(getActivity(), categoryOptions, Long.valueOf(StockTakingSession.plan.getUid()),
                Long.valueOf(StockTakingSession.getParticipantUid()));
        ctgLs.setAdapter(categoryAdapter);

        //设置商品列表的事件

        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // A tap that KeyboardUtil reports as a fast click is ignored, so one product is
                // not added twice.
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                Logger.debug("productLs onItemClick = " + position);
                // The row id from the cursor adapter is looked up as a product uid. When no
                // enabled product matches, the not-found message is sent and nothing is added.
                SdkProduct sdkProduct = productDao.getEnabledProductByUid(rowId);
                if (sdkProduct == null) {
                    System.out.println("clickAddProduct product not found: " + rowId);
                    sendCode(R.string.product_not_found);
                    return;
                }

                ((CheckingModeActivity) getActivity()).addProductToPlan(sdkProduct, true);
            }
        });

        if (ListUtil.isNotEmpty(categoryOptions)) {
            // Selects the first category once the list is ready by simulating a click. This way
            // the same path loads the products and sets the footer.
            ctgLs.post(new Runnable() {
                @Override
                public void run() {
                    ctgLs.performItemClick(null, 0, 0L);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The list is cleared before ButterKnife unbinds, because clearProductList still uses
        // productLs, which is null after unbinding.
        clearProductList();
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the fragment is marked visible. refreshData returns early until a
        // category has been selected.
        if (isVisibleToUser) {
            refreshData();
        }
    }

    /**
     * 由事件驱动刷新数据和显示。
     */
    public void refreshData() {
        Logger.debug("CtgCheckFragment onCaculateEvent");
        if (selectedOption == null) {
            return;
        }

        // Opens a fresh cursor and hands it to the adapter for the current mode: mode 1 uses the
        // lack adapter, other modes the check adapter, matching the choice showProducts made.
        loadProductCursor();
        // 模式 1 使用缺货列表
        if (((CheckingModeActivity) getActivity()).stockTakingMode == 1) {
            lackProductAdapter.changeCursor(productCursor);
        } else {
            checkProductAdapter.changeCursor(productCursor);
        }
        // Redraws the category rows so they reflect the reloaded data.
        categoryAdapter.notifyDataSetChanged();
    }

    private void clearProductList() {
        // The adapter is detached before the cursor is closed, so the list stops reading from it.
        // The cursor is closed only if it is still open, and the field is then set to null.
        productLs.setAdapter(null);
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }
    }

    private void loadProductCursor() {
        // The selected uid comes first. For a category whose parent uid is not 0, all child uids
        // are added too: uid 12 with children 13 and 14 queries [12, 13, 14]. A category whose
        // parent uid is 0 queries only its own uid.
        List<Long> categoryUids = new ArrayList<>();
        categoryUids.add(selectedOption.getSdkCategory().getUid());
        if (selectedOption.getSdkCategory().getParentUid() != 0) {
            categoryUids.addAll(productDao.getAllChildCategoryUids(categoryUids.get(0)));
        }

        // The third argument is true in mode 1 or when the plan type is 4.
        productCursor = ProductDb.getInstance().queryPlanProductsInStock(
                Long.valueOf(StockTakingSession.plan.getUid()), Long.valueOf(StockTakingSession.getParticipantUid()),
                ((CheckingModeActivity) getActivity()).stockTakingMode == 1 || StockTakingSession.plan.getPlanType() == 4,
                categoryUids, lackOnly);
    }

    private void showProducts(SdkCategoryOption selectedOption) {
        // Remembered so that refreshData and setLackOnly can reload the same option later.
        this.selectedOption = selectedOption;

        // The old adapter and cursor are released before the new cursor is opened, so at most one
        // product cursor is open at a time.
        clearProductList();

        loadProductCursor();

        //加入新的数据
        if (((CheckingModeActivity) getActivity()).stockTakingMode == 1) {
            // A new adapter is built on every load. The adapter field for the other mode keeps its
            // earlier value.
            lackProductAdapter = new LackCtgProductCursorAdapter(getActivity(), productCursor, false);
            productLs.setAdapter(lackProductAdapter);
        } else {
            checkProductAdapter = new CheckCtgProductCursorAdapter(getActivity(), productCursor, false);
            productLs.setAdapter(checkProductAdapter);
        }
    }


    private void selectCategory(int position) {
        SdkCategoryOption selected = categoryOptions.get(position);
        showProducts(selected);
    }

    public boolean getLackOnly() {
        return lackOnly;
    }

    public void setLackOnly(boolean lackOnly) {
        // Once a category has been selected, the product list reloads immediately. Before any
        // selection, the flag is only stored and takes effect on the first load.
        this.lackOnly = lackOnly;
        if (selectedOption == null) {
            return;
        }
        showProducts(selectedOption);
    }
}
