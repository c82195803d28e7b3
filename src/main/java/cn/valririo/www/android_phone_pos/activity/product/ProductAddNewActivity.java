/*
 * Hosts the add-product screen and switches between a single-color fragment and a color-and-size
 * fragment, each of which collects product data. onCreate sets up the title bar and tab listeners,
 * then simulates a tap on the single-color tab so that fragment appears first. Each tab creates
 * its fragment lazily, hides the previous fragment and shows its own. The save button and activity
 * results go only to the fragment of the current mode. When either fragment reports a saved
 * product, the activity returns it with RESULT_OK and closes.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkProduct;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

/**
 * 商品新增界面--
 * 目前包含：1，单一颜色固定规格
 * 2，多颜色和各种规格
 */
public final class ProductAddNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Decides which tab is highlighted and which fragment receives save and onActivityResult
     * calls.
     */
    private boolean singleColorMode = true;
    private SingleProductFragment singleColorFragment;
    private ProductAddColorSizeFragment multiColorFragment;
    /**
     * Optional barcode from the launching intent, passed only to the single-color fragment as
     * "prebarcode".
     */
    private String prebarcode;
    /**
     * The fragment currently visible in content_ll; null until the first tab is shown.
     */
    private Fragment shownTabFragment;
    /**
     * Map from view id to view, created lazily and filled by findCachedView.
     */
    private HashMap viewCache;
    public static final ProductAddNewActivity.Companion Companion = new ProductAddNewActivity.Companion(null);

    /**
     * Fragments call this after a successful save so the activity can return the product.
     */
    public interface OnProductAddListener {
        void onProductAdded(SdkProduct product);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_clothing_product_add);
        this.registerBus();
        this.initData();
        this.initView();
        // This click works only because initView has already set this activity as the tab's
        // listener. It runs onClick, which adds the single-color fragment.
        this.findCachedView(R.id.single_color_tv).performClick();
    }

    private void initData() {
        if (this.getIntent() != null) {
            this.prebarcode = this.getIntent().getStringExtra("barcode");
        }

        // These base-class fields are set before the view is built. prebarcode stays null when the
        // intent has no "barcode".
        this.keyFocusEnabled = true;
        this.focusParam = 1;
    }

    private void initView() {
        ((AutofitTextView)this.findCachedView(R.id.title_tv)).setText(R.string.menu_product_add);
        ((TextView)this.findCachedView(R.id.right_tv)).setText(R.string.save);
        TextView rightTv = (TextView)this.findCachedView(R.id.right_tv);
        // Throws at once if the view is missing from the layout, instead of failing later on a
        // bare null.
        Intrinsics.checkExpressionValueIsNotNull(rightTv, "right_tv");
        rightTv.setClickable(true);
        this.findCachedView(R.id.right_tv).setOnClickListener(this);
        // The banner shows when either flag is on.
        int bannerVisibility = RamStatic.isBannerEnabled() || RamStatic.isBannerAllowed() ? View.VISIBLE : View.GONE;
        LinearLayout bannerLl = (LinearLayout)this.findCachedView(R.id.banner_ll);
        Intrinsics.checkExpressionValueIsNotNull(bannerLl, "banner_ll");
        bannerLl.setVisibility(bannerVisibility);
        this.updateColorTabs();
        this.findCachedView(R.id.single_color_tv).setOnClickListener(this);
        this.findCachedView(R.id.multi_color_tv).setOnClickListener(this);
    }

    /**
     * One tab is activated and shows its indicator; the other is deactivated and its indicator is
     * gone.
     */
    private void updateColorTabs() {
        TextView tabView;
        View indicator;
        if (this.singleColorMode) {
            tabView = (TextView)this.findCachedView(R.id.single_color_tv);
            Intrinsics.checkExpressionValueIsNotNull(tabView, "single_color_tv");
            tabView.setActivated(true);
            indicator = this.findCachedView(R.id.single_color_indicator);
            Intrinsics.checkExpressionValueIsNotNull(indicator, "single_color_indicator");
            indicator.setVisibility(View.VISIBLE);
            tabView = (TextView)this.findCachedView(R.id.multi_color_tv);
            Intrinsics.checkExpressionValueIsNotNull(tabView, "multi_color_tv");
            tabView.setActivated(false);
            indicator = this.findCachedView(R.id.multi_color_indicator);
            Intrinsics.checkExpressionValueIsNotNull(indicator, "multi_color_indicator");
            indicator.setVisibility(View.GONE);
        } else {
            tabView = (TextView)this.findCachedView(R.id.single_color_tv);
            Intrinsics.checkExpressionValueIsNotNull(tabView, "single_color_tv");
            tabView.setActivated(false);
            indicator = this.findCachedView(R.id.single_color_indicator);
            Intrinsics.checkExpressionValueIsNotNull(indicator, "single_color_indicator");
            indicator.setVisibility(View.GONE);
            tabView = (TextView)this.findCachedView(R.id.multi_color_tv);
            Intrinsics.checkExpressionValueIsNotNull(tabView, "multi_color_tv");
            tabView.setActivated(true);
            indicator = this.findCachedView(R.id.multi_color_indicator);
            Intrinsics.checkExpressionValueIsNotNull(indicator, "multi_color_indicator");
            indicator.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onTitleLeftClick(View view) {
        // Hides the soft keyboard before the base class handles the back action.
        KeyboardUtil.hideKeyboard(view);
        super.onTitleLeftClick(view);
    }

    @Override
    public void onClick(View view) {
        Integer viewId;
        if (view != null) {
            viewId = view.getId();
        } else {
            viewId = null;
        }

        // A null view gives a null id, which matches no branch, so nothing happens.
        if (viewId != null && viewId == R.id.right_tv) {
            this.save();
        } else {
            if (viewId != null && viewId == R.id.single_color_tv) {
                this.singleColorMode = true;
                this.updateColorTabs();
                SingleProductFragment singleProductFragment;
                // The fragment and its listener are built only once, so later taps show the same
                // instance again instead of a new empty one.
                if (this.singleColorFragment == null) {
                    this.singleColorFragment = new SingleProductFragment();
                    // The barcode is set as arguments only at creation, before the fragment is
                    // added.
                    if (this.prebarcode != null) {
                        Bundle argumentsForFragment = new Bundle();
                        argumentsForFragment.putString("prebarcode", this.prebarcode);
                        singleProductFragment = this.singleColorFragment;
                        if (singleProductFragment == null) {
                            Intrinsics.throwNpe();
                        }

                        singleProductFragment.setArguments(argumentsForFragment);
                    }

                    singleProductFragment = this.singleColorFragment;
                    if (singleProductFragment == null) {
                        Intrinsics.throwNpe();
                    }

                    singleProductFragment.setListener(new OnProductAddListener() {
                        @Override
                        public void onProductAdded(SdkProduct product) {
                            Intrinsics.checkParameterIsNotNull(product, "product");
                            Logger.log("dev", "product =====add _success!!!!!!!");
                            ProductAddNewActivity.this.notifySuccess(product);
                        }
                    });
                }

                singleProductFragment = this.singleColorFragment;
                if (singleProductFragment == null) {
                    Intrinsics.throwNpe();
                }

                this.switchFragment(singleProductFragment);
            } else if (viewId != null && viewId == R.id.multi_color_tv) {
                this.singleColorMode = false;
                this.updateColorTabs();
                ProductAddColorSizeFragment multiProductFragment;
                // The color-and-size fragment is created lazily in the same way but gets no
                // barcode.
                if (this.multiColorFragment == null) {
                    this.multiColorFragment = new ProductAddColorSizeFragment();
                    multiProductFragment = this.multiColorFragment;
                    if (multiProductFragment == null) {
                        Intrinsics.throwNpe();
                    }

                    multiProductFragment.setOnProductAddListener(new OnProductAddListener() {
                        @Override
                        public void onProductAdded(SdkProduct product) {
                            Intrinsics.checkParameterIsNotNull(product, "product");
                            Logger.log("dev", "product =====add _success!!!!!!!");
                            ProductAddNewActivity.this.notifySuccess(product);
                        }
                    });
                }

                multiProductFragment = this.multiColorFragment;
                if (multiProductFragment == null) {
                    Intrinsics.throwNpe();
                }

                this.switchFragment(multiProductFragment);
            }
        }

    }

    /**
     * The first time a fragment is shown, it is added to content_ll under its simple class name
     * and the current fragment is hidden. Once added, a later switch only hides the current
     * fragment and shows this one. commitAllowingStateLoss lets the change go through even after
     * state has been saved. Example: tapping single, then multi, then single first adds single,
     * then adds multi while hiding single, then hides multi and shows single.
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            if (this.shownTabFragment != null) {
                transaction.hide(this.shownTabFragment);
            }

            transaction.add(R.id.content_ll, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        } else {
            transaction.hide(this.shownTabFragment).show(fragment).commitAllowingStateLoss();
        }

        // Updated in both branches so the next switch hides the right fragment.
        this.shownTabFragment = fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment of the current mode receives the result; the other gets nothing, even
        // if it started the request.
        if (this.singleColorMode) {
            if (this.singleColorFragment != null) {
                this.singleColorFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (this.multiColorFragment != null) {
            this.multiColorFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void save() {
        // Does nothing when the fragment for the current mode was never created.
        if (this.singleColorMode) {
            if (this.singleColorFragment != null) {
                this.singleColorFragment.submitNewProduct();
            }
        } else if (this.multiColorFragment != null) {
            this.multiColorFragment.submitProducts();
        }

    }

    private void notifySuccess(SdkProduct product) {
        Intent intent = new Intent();
        intent.putExtra("sdkProduct", product);
        // The product travels back under "sdkProduct".
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Asks the user to confirm editing. OK opens the single-product editor for this product, while
     * cancel or dismiss do nothing.
     */
    public final void showEditWarning(final Product product) {
        Intrinsics.checkParameterIsNotNull(product, "product");
        WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.edit_product_warning);
        dialog.setOkText(this.getString(R.string.edit));
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(Intent data) {
                ActivityLauncher.openSingleProductEdit(ProductAddNewActivity.this.activeInstance, product);
            }

            @Override
            public void onDismissed() {
            }
        });
        dialog.showFromActivity(this.activeInstance);
    }

    /**
     * Looks each view up once and stores it by id. A miss stores null, which the next call treats
     * as uncached and looks up again.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Has no state and no members besides its constructors; the public one only delegates to the
     * private one so the static Companion field can be built.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
