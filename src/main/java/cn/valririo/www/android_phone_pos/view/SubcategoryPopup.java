/*
 * Shows a popup list of a category's subcategories beside an anchor view, with an arrow image
 * pointing at the anchor's vertical centre. The popup is centred on the anchor, then pushed down
 * if it would sit under the status bar, or up if it would run past the navigation bar, and the
 * arrow's top margin is moved to follow each shift. Tapping a row dismisses the popup and reports
 * the parent's display path name and the chosen option to the subclass callback.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.valririo.www.android_phone_pos.activity.main.SubCategoryAdapter;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.List;

public abstract class SubcategoryPopup {

    /**
     * Called after the popup is dismissed; parentPathName is the category's eShop display name, or
     * its SDK category name when that is null or empty.
     */
    protected abstract void onSubcategorySelected(String parentPathName, SdkCategoryOption subcategory);

    /**
     * Assigned at the end of showSubcategoryPopup and read by the row click listener, so each call
     * replaces the popup that a later tap will dismiss.
     */
    private PopupWindow popupWindow;

    /**
     * 子分类选择弹窗
     */
    public void showSubcategoryPopup(final Activity activity, View rootView, final SdkCategoryOption category, final List<SdkCategoryOption> subcategoies) {
        Logger.debug("showSubcategoryPop rootView = " + rootView);
        if (rootView == null) {
            return;
        }

        //获取根View的位置
        int rootViewXY[] = new int[2];
        rootView.getLocationOnScreen(rootViewXY);
        Logger.debug("rootViewXY = " + rootViewXY[0] + ", " + rootViewXY[1]);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_subcategory, (ViewGroup) rootView, false);
        // Measuring the inflated layout up front gives arrowIv a measured height, which the arrow
        // position maths below needs before the popup is ever shown.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        //计算popup的margin上
        final ImageView arrowIv = view.findViewById(R.id.arrow_iv);
        ListView subcategoryLv = view.findViewById(R.id.subcategory_lv);
        subcategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                popupWindow.dismiss();
                String categoryDisplayName = category.geteShopDisplayName();
                String parentPathName = StringUtils.isNullOrEmpty(categoryDisplayName) ? category.getSdkCategory().getName() : categoryDisplayName;
                SdkCategoryOption subcategoryOption = subcategoies.get(position);
                onSubcategorySelected(parentPathName, subcategoryOption);
            }
        });

        SubCategoryAdapter adapter = new SubCategoryAdapter(activity, subcategoies);
        subcategoryLv.setAdapter(adapter);

        int popupWindowHeight;
        // Visible height is capped at four rows, each row being the mini height plus one pixel;
        // for example, with a 40px row height and six items, (40 + 1) * 4 + 1.5 = 165.5 truncates
        // to 165, and the list scrolls for the rest.
        if (subcategoies.size() > 4) {
            popupWindowHeight = (int) ((ViewHelper.getDimen(R.dimen.main_ctg_mini_height) + 1) * 4 + 1.5);
        } else {
            popupWindowHeight = (int) ((ViewHelper.getDimen(R.dimen.main_ctg_mini_height) + 1) * subcategoies.size() + 1.5);
        }
        Logger.debug("popupWindowHeight = " + popupWindowHeight);

        // showAsDropDown measures y from the anchor's bottom edge, so moving up by half the anchor
        // and half the popup centres the popup vertically on the anchor.
        int y = -rootView.getHeight() / 2 - popupWindowHeight / 2;

        int statusBarHeight = KeyboardUtil.getStatusBarHeight(activity);
        int bottomNavigationBarHeight = KeyboardUtil.getNavigationBarHeight(activity);
        int screenHeight = KeyboardUtil.getScreenSize(activity).y;
        int arrowTop = popupWindowHeight / 2 - arrowIv.getMeasuredHeight() / 2;
        int popupWindowTop = rootViewXY[1] + rootView.getHeight() / 2 - popupWindowHeight / 2;
        // Example: anchor top 50, anchor height 100, popup 200, status bar 60 gives popupWindowTop
        // 0; y then grows by 100 - 100 + 60 = 60, and arrowTop shrinks by the same 60 so the arrow
        // stays level with the anchor's centre.
        if (popupWindowTop < statusBarHeight) {
            y += popupWindowHeight / 2 - (rootViewXY[1] + rootView.getHeight() / 2) + statusBarHeight;
            arrowTop = popupWindowHeight / 2 - arrowIv.getMeasuredHeight() / 2 - (statusBarHeight - popupWindowTop);
        }
        int popupWindowBottom = rootViewXY[1] + rootView.getHeight() / 2 + popupWindowHeight / 2;
        if (popupWindowBottom > screenHeight - bottomNavigationBarHeight) {
            // Shifts the popup up by exactly how far its bottom would go past the area above the
            // navigation bar.
            y -= popupWindowBottom - (screenHeight - bottomNavigationBarHeight);

            int arrowBottom = rootViewXY[1] + rootView.getHeight() / 2 + arrowIv.getMeasuredHeight() / 2;
            // When even the anchor's centre lies past the navigation bar, the arrow is pushed a
            // further half popup height down; otherwise it moves by the popup's half height minus
            // the room left below the anchor's centre.
            if (arrowBottom > screenHeight - bottomNavigationBarHeight) {
                arrowTop += popupWindowHeight / 2 - arrowIv.getMeasuredHeight() / 2;
            } else {
                arrowTop += popupWindowHeight / 2 - (screenHeight - bottomNavigationBarHeight - rootViewXY[1] - rootView.getHeight() / 2);
            }
            Logger.debug("arrowTopMargin = " + arrowTop);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowIv.getLayoutParams();
        lp.topMargin = arrowTop;
        arrowIv.setLayoutParams(lp);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, popupWindowHeight);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ViewHelper.getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The x offset places the popup to the right of the anchor, using the category bar width
        // less 20 pixels.
        popupWindow.showAsDropDown(rootView, ViewHelper.getDimen(R.dimen.ctg_bar_width) - 20, y);
    }

}
