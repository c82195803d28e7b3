/*
 * Runs the screen where a participant counts stock for the plan held in StockTakingSession.
 * onCreate derives scope keys and category uids from the plan type, then builds a ViewPager whose
 * pages depend on whether a real camera value source and RFID device are present. Peripheral input
 * arrives on the Otto bus as InputEvent and goes through searchKeyword's staged local lookup,
 * ending in addProductToPlan or a product selection screen. onProductAdded, also run on every
 * resume, recounts the summary line and refreshes only the current page. Commit goes through
 * StockTakingCommitHelper and exit through participantExitPlan, and their replies come back as bus
 * events that finish the activity.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingCommitHelper;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.StockTakingActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.customer.StockTakingRequest;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.hardware.device.StubStatusSource;
import cn.valririo.www.hardware.device.StubValueSource;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.android_phone_pos.view.PayMethodPagerAdapter;
import cn.valririo.www.vo.SdkCategoryOption;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class CheckingModeActivity extends StockTakingActivity implements View.OnClickListener {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.commit_tv)
    TextView commitTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.title_bar)
    RelativeLayout titleBar;
    @Bind(R.id.summary_tv)
    TextView summaryTv;

    @Bind(R.id.svp)
    ScrollControlViewPager svp;
    /**
     * Pages given to the pager adapter; the order they are added in fixes the page index fields,
     * which onCreate overwrites.
     */
    public List<Fragment> fragments;
    /**
     * scannerFragment and rfidFragment are two separate CheckSummaryFragment instances, each
     * refreshed only while its own page is current.
     */
    private CheckSummaryFragment scannerFragment;
    private CheckSummaryFragment rfidFragment;
    private CtgCheckFragment ctgFragment;
    private CameraCheckFragment cameraFragment;
    private List<Long> categoryUids;
    private List<Long> planScopeKeys;
    /**
     * Page positions compared with svp.getCurrentItem(). onCreate sets a page that is not added to
     * -1, which no pager position matches; rfidPageIndex keeps 3 when no RFID page is added, past
     * the last of the two pages.
     */
    private int scannerPageIndex = 0;
    private int cameraPageIndex = 1;
    private int ctgPageIndex = 2;
    private int rfidPageIndex = 3;
    private int unusedPageIndex = 0;
    private PopupWindow checkMenu;
    @Bind(R.id.light_iv)
    ImageView lightIv;

    /**
     * hasCamera picks the page layout: when true, the scanner summary and category pages are
     * shown; when false, the category and camera pages are shown.
     */
    private boolean hasCamera;
    private boolean hasRfid;

    ProductDb productDb = ProductDb.getInstance();
    private LoadingDialog exitLoadingDialog;
    /**
     * Error code of the last failed exit reply, saved by onHttpRespond and read by onLoadingEvent
     * when the exit reports failure.
     */
    private Integer errorCode;
    /**
     * True while RFID reading is switched on from the RFID page. While true, InputEvents of type 0
     * are ignored and updateTitle shows the recognizing text.
     */
    private boolean scanning = false;
    private StockTakingCommitHelper checkActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited restored flag is set, setup stops here and no view, fragment or
        // helper below is created.
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_check_ing);
        ButterKnife.bind(this);

        registerBus();
        // The "from" extra defaults to 0. Mode 1 selects the patch-and-adjust titles and shows the
        // hide-zero-stock menu item.
        stockTakingMode = getIntent().getIntExtra("from", 0);
        keyFocusEnabled = true;

        // 按计划类型收集盘点范围
        if (StockTakingSession.plan.getPlanType() == 1) {

            // Plan type 1 gets the single scope key -999 and no category uids. -999 is also the
            // key onProductAdded counts under.
            planScopeKeys = new ArrayList<>();
            categoryUids = new ArrayList<>();
            planScopeKeys.add(-999L);

        } else if (StockTakingSession.plan.getPlanType() == 3) {

            // Each scope's entity key is kept and expanded into category uids through
            // getCategoryUids. Uids that appear in more than one scope are added again.
            planScopeKeys = new ArrayList<>();
            categoryUids = new ArrayList<>();
            for (int i = 0; i < StockTakingSession.plan.getScopes().size(); i++) {
                SyncStockTakingPlanScope scope = StockTakingSession.plan.getScopes().get(i);
                long scopeKey = scope.getEntityKey();
                planScopeKeys.add(scopeKey);
                categoryUids.addAll(getCategoryUids(scopeKey));
            }
        } else if (StockTakingSession.plan.getPlanType() == 4) {
            // Type 4 reads a child plan from the "plan" intent extra. If that plan is type 2, it
            // merges the scopes of its children, skipping type-4 children; otherwise it uses the
            // session's selected category options as keys. Plan types other than 1, 3 and 4 leave
            // both lists null.
            SyncStockTakingPlan childrenPlan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
            if (childrenPlan.getPlanType() == 2) {

                List<SyncStockTakingPlanScope> scopes = new ArrayList<>();
                for (SyncStockTakingPlan plan : childrenPlan.getChildrenPlans()) {
                    if (plan.getPlanType() != 4) {
                        scopes.addAll(plan.getScopes());
                    }
                }

                planScopeKeys = new ArrayList<>();
                categoryUids = new ArrayList<>();
                for (int i = 0; i < scopes.size(); i++) {
                    SyncStockTakingPlanScope scope = scopes.get(i);
                    long scopeKey = scope.getEntityKey();
                    planScopeKeys.add(scopeKey);
                    categoryUids.addAll(getCategoryUids(scopeKey));
                }
            } else {

                planScopeKeys = new ArrayList<>();
                categoryUids = new ArrayList<>();
                for (int i = 0; i < StockTakingSession.selectedCategoryOptions.size(); i++) {
                    SdkCategoryOption sdkCategoryOption = StockTakingSession.selectedCategoryOptions.get(i);
                    long scopeKey = sdkCategoryOption.getCategoryUid();
                    planScopeKeys.add(scopeKey);
                    categoryUids.addAll(getCategoryUids(scopeKey));
                }
            }
        }

        // Shared sell mode 3 is passed to every product search in searchKeyword; onDestroy sets it
        // back to 1.
        RamStatic.shared.sellMode = 3;

        if (stockTakingMode == 1) {
            titleTv.setText(R.string.check_patch_and_adjust);
        } else {
            titleTv.setText(getString(R.string.checking, ""));
        }

        commitTv.setOnClickListener(this);
        rightIv.setOnClickListener(this);

        // A device counts only if it is set and is not the stub implementation.
        hasCamera = RamStatic.valueSource != null && !(RamStatic.valueSource instanceof StubValueSource);
        hasRfid = RamStatic.rfidDevice != null && !(RamStatic.rfidDevice instanceof StubStatusSource);

        // All four fragments are created, but only two or three are added. For example, with a
        // camera and RFID the pages are scanner, category and RFID at 0, 1 and 2, with
        // cameraPageIndex -1. With neither, the pages are category and camera at 0 and 1, with
        // scannerPageIndex -1 and rfidPageIndex still 3.
        fragments = new ArrayList<>(2);
        scannerFragment = CheckSummaryFragment.Companion.newInstance();
        ctgFragment = CtgCheckFragment.newInstance(planScopeKeys);
        cameraFragment = CameraCheckFragment.newInstance();
        rfidFragment = CheckSummaryFragment.Companion.newInstance();
        if (hasCamera) {
            fragments.add(scannerFragment);
            fragments.add(ctgFragment);
            scannerPageIndex = 0;
            cameraPageIndex = -1;
            ctgPageIndex = 1;
        } else {
            fragments.add(ctgFragment);
            fragments.add(cameraFragment);
            scannerPageIndex = -1;
            cameraPageIndex = 1;
            ctgPageIndex = 0;
        }

        if (hasRfid) {
            fragments.add(rfidFragment);
            rfidPageIndex = 2;
        }

        svp.setAdapter(new PayMethodPagerAdapter(getFragmentManager(), fragments));
        svp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {

                // The camera page shows the torch icon only when a flashlight exists and uses the
                // scan background; every other page restores the primary colour and hides the
                // icon.
                if (position == cameraPageIndex) {

                    if (KeyboardUtil.hasFlashLight()) {
                        lightIv.setVisibility(View.VISIBLE);
                    } else {
                        lightIv.setVisibility(View.INVISIBLE);
                    }

                    titleBar.setBackgroundColor(ViewHelper.getColor(R.color.check_scan_bg));
                } else {

                    titleBar.setBackgroundColor(ViewHelper.getColor(R.color.colorPrimary));
                    lightIv.setVisibility(View.INVISIBLE);
                }

                // Entering the RFID page shows the pause or recognizing title. Leaving it clears
                // scanning and makes the same getMode call used when the scan key stops reading,
                // then restores the plain title.
                if (position == rfidPageIndex) {
                    updateTitle();
                } else {
                    scanning = false;
                    RamStatic.rfidDevice.getMode();
                    if (stockTakingMode == 1) {
                        titleTv.setText(R.string.check_patch_and_adjust);
                    } else {
                        titleTv.setText(getString(R.string.checking, ""));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // When a commit finishes, the helper calls back into doExit.
        checkActions = new StockTakingCommitHelper(this, stockTakingMode) {
            @Override
            public void onCommitFinished() {
                doExit();
            }
        };

        lightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The torch is toggled only while the camera page is current. On any other page
                // the click does nothing.
                if (svp.getCurrentItem() == cameraPageIndex) {
                    cameraFragment.toggleTorch();
                }
            }
        });
    }

    /**
     * Picks one of four titles from scanning and stockTakingMode. Mode 1 uses its own recognizing
     * and pause strings; other modes put the recognizing or pause text into the checking format.
     */
    private void updateTitle() {
        if (scanning) {
            if (stockTakingMode == 1) {
                titleTv.setText(R.string.check_patch_and_adjust_recognizing);
            } else {
                titleTv.setText(getString(R.string.checking, getString(R.string.check_recognizing)));
            }
        } else {
            if (stockTakingMode == 1) {
                titleTv.setText(R.string.check_patch_and_adjust_pause);
            } else {
                titleTv.setText(getString(R.string.checking, getString(R.string.check_pause)));
            }
        }
    }

    @Override
    protected void onPause() {
        // Turns reading off with getMode, so the activity never comes back to the foreground with
        // scanning still true; onResume then shows the pause title.
        if (scanning) {
            scanning = false;
            RamStatic.rfidDevice.getMode();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Puts the sell mode back to 1 and empties the static checked-stock cache, so the next
        // check starts without cached entries.
        RamStatic.shared.sellMode = 1;
        PopProductHasChecked.checkedStockCache.clear();
        super.onDestroy();
    }

    @Override
    public void onTitleLeftClick(View v) {
        // Leaving opens the check-exit screen instead of finishing directly.
        ActivityLauncher.openCheckExit(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.commit_tv:
                checkActions.commitWithAuth();
                break;

            case R.id.right_iv:
                showCheckMenu();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed on every page and routed to the same exit screen as the title's
            // left button.
            ActivityLauncher.openCheckExit(this);
            return true;
        }

        // On the RFID page, every key except back is consumed. Only scan code 261 flips scanning,
        // updates the title and makes the getStatus/getMode call.
        if (hasRfid && svp.getCurrentItem() == rfidPageIndex) {
            if (event.getScanCode() == 261) {
                scanning = !scanning;
                updateTitle();
                if (scanning) {
                    RamStatic.rfidDevice.getStatus();
                } else {
                    RamStatic.rfidDevice.getMode();
                }
            }
            return true;
        }

        // Other keys reach the superclass only when the RFID page is not current.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 193 with RESULT_OK finishes at once. Result 1 first asks for confirmation, and
        // on confirming calls getLevel, clears local stock-taking data and finishes. Any other
        // result leaves the screen open.
        if (requestCode == 193) {

            if (resultCode == RESULT_OK) {
                finish();
            } else if (resultCode == 1) {
                WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.check_exit_clear_hint);
                dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data2) {
                        RamStatic.rfidDevice.getLevel();
                        StockTakingCommitHelper.clearStockTakingData();
                        finish();
                    }

                    @Override
                    public void onDismissed() {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                dialog.showFromActivity(this);
            }
            return;
        } else if (requestCode == 195) {

            // Request 195 with RESULT_OK sets auto commit from the "checked" extra, which defaults
            // to true. Plan type 4 then goes through confirmCommit and other types through
            // doCommit.
            if (resultCode == RESULT_OK) {
                boolean needUploadImage = data.getBooleanExtra("checked", true);
                checkActions.setAutoCommit(needUploadImage);
                if (StockTakingSession.plan.getPlanType() == 4) {
                    checkActions.confirmCommit();
                } else {
                    checkActions.doCommit();
                }
            }

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing null and false recounts the summary and refreshes the current page; this
        // override does not read the product.
        onProductAdded(null, false);

        // onPause may have cleared scanning, so the RFID title is redrawn from the current state.
        if (svp.getCurrentItem() == rfidPageIndex) {
            updateTitle();
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // Every reply is first passed to the commit helper. Only the exit reply with this
        // activity's tag prefix becomes a LoadingEvent, with the same tag given to
        // exitLoadingDialog in confirmExit. That event carries status 1 and a success message, or
        // status 2 with the error text, and the error code is saved for onLoadingEvent.
        checkActions.onHttpRespond(apiRespondData);
        if (apiRespondData.getTag().equals(tag + "PARTICIPANT_EXIT_PLAN")) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(apiRespondData.getTag());
            if (apiRespondData.isSuccess()) {
                event.setMsg(getString(R.string.exit_this_check_success));
                event.setStatus(1);
            } else {
                event.setStatus(2);
                event.setMsg(apiRespondData.getAllErrorMessage());
                errorCode = apiRespondData.getErrorCode();
            }
            BusProvider.getInstance().post(event);
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        int status = event.getCallBackCode();

        // On the commit tag, code 1 clears local data, returns RESULT_OK and finishes.
        if (event.getTag().equals(tag + "commitStockTakingData")) {
            if (status == 1) {
                StockTakingCommitHelper.clearStockTakingData();
                setResult(RESULT_OK);
                finish();
            }
        } else if (event.getTag().equals(tag + "PARTICIPANT_EXIT_PLAN")) {
            // On the exit tag, code 1 exits the plan. Code 2 exits only when the saved errorCode
            // is 6012; any other failure leaves the screen as it is.
            if (status == 1) {
                exitPlan();
                RamStatic.rfidDevice.getLevel();
            }
            if (status == 2) {
                if (errorCode != null && errorCode == 6012) {
                    exitPlan();
                    RamStatic.rfidDevice.getLevel();
                }
            }
        }
    }

    /**
     * Clears local data and opens the check-data screen before finishing with result code 1 for
     * the caller.
     */
    private void exitPlan() {
        StockTakingCommitHelper.clearStockTakingData();
        ActivityLauncher.openCheckDataGet(this);
        setResult(1);
        finish();
    }

    @Override
    protected void onProductAdded(Product product, boolean isAdded) {
       /*重新统计*/
        long participantUid = 0;
        if (StockTakingSession.participant != null) {
            participantUid = StockTakingSession.participant.getUid();
        }
        // Counts under key -999 for this plan and participant; with no participant the uid is 0.
        int[] countAndSum = StockTakingCheckDao.getInstance().countAndSumStock(-999L, StockTakingSession.plan.getUid(), Long.valueOf(participantUid), 2);
        // countAndSum[0] and countAndSum[1] fill the two placeholders of check_summary_bottom.
        summaryTv.setText(Html.fromHtml(getString(R.string.check_summary_bottom, countAndSum[0], countAndSum[1])));

        // Only the current page refreshes. For example, without a camera, position 0 fails the
        // scanner test (-1) and matches ctgPageIndex 0, so only ctgFragment.refreshData() runs.
        if (svp.getCurrentItem() == scannerPageIndex) {
            scannerFragment.refreshList();
        } else if (svp.getCurrentItem() == cameraPageIndex) {
            cameraFragment.refreshCheckedList();
        } else if (svp.getCurrentItem() == ctgPageIndex) {
            ctgFragment.refreshData();
        } else if (svp.getCurrentItem() == rfidPageIndex) {
            rfidFragment.refreshList();
        }
    }

    // 外设输入
    @Subscribe
    public void onInputEvent(InputEvent event) {
        // Type 9 input is always handled, while type 0 is ignored during RFID scanning. Input is
        // also dropped unless the activity is resumed or the data is non-empty.
        if ((event.getType() == 0 && !scanning)
                || event.getType() == 9) {
            if (resumed) {
                String keyword = event.getData();
                if (StringUtils.isNotEmpty(keyword)) {
                    // 二维码
                    if (event.getType() == 9) {
                        int keepLength = SettingsStore.getQrCodeKeepLength();
                        Logger.log("dev", "position===" + keepLength);
                        // The keyword is cut to the first keepLength characters. For example,
                        // keepLength 8 and a 12-character code keep characters 0 to 7, and a code
                        // of exactly 8 stays whole. Trimming happens after the cut.
                        if (keyword.length() >= keepLength) {
                            keyword = keyword.substring(0, keepLength);
                        }
                    }

                    keyword = keyword.trim();
                    Logger.log("dev", "check mode searchKeyWord =" + keyword);
                    final String finalKeyword = keyword;
                    // runOnUiThread runs the search at once when called on the UI thread and
                    // otherwise posts it there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchKeyword(finalKeyword);
                        }
                    });
                }
            }

        }
    }

    private void showCheckMenu() {
        // 一个自定义的布局，作为显示的内容
        View menuView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                .pop_check_menu, (ViewGroup) getWindow().getDecorView(), false);

        TextView scannerModeTv = menuView.findViewById(R.id.scanner_mode_tv);
        View scannerModeDv = menuView.findViewById(R.id.scanner_mode_dv);
        TextView cameraModeTv = menuView.findViewById(R.id.camera_mode_tv);
        TextView ctgModeTv = menuView.findViewById(R.id.ctg_menu_mode_tv);
        TextView autoAddTv = menuView.findViewById(R.id.auto_add_tv);
        TextView manualInputTv = menuView.findViewById(R.id.manual_input_tv);
        TextView hideZeroStockTv = menuView.findViewById(R.id.hide_zero_stock_tv);
        LinearLayout hideZeroStockLl = menuView.findViewById(R.id.hide_zero_stock_ll);
        TextView searchTv = menuView.findViewById(R.id.search_tv);
        TextView exitTv = menuView.findViewById(R.id.exit_tv);

        View ctgModeDv = menuView.findViewById(R.id.ctg_mode_dv);
        TextView rfidModeTv = menuView.findViewById(R.id.rfid_mode_tv);

        // The hide-zero-stock row appears only in mode 1.
        if (stockTakingMode == 1) {
            hideZeroStockLl.setVisibility(View.VISIBLE);
        }

        // The option the current page layout lacks is greyed out: camera when hasCamera, scanner
        // otherwise. Its handler below refuses it with a message.
        if (hasCamera) {
            cameraModeTv.setTextColor(ViewHelper.getColor(R.color.hang_disable));
        } else {
            scannerModeTv.setTextColor(ViewHelper.getColor(R.color.hang_disable));
        }

        // Without RFID, the RFID row and the divider above it are hidden.
        if (!hasRfid) {
            ctgModeDv.setVisibility(View.GONE);
            rfidModeTv.setVisibility(View.GONE);
        }

        View.OnClickListener checkMenuClickLis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.scanner_mode_tv:
                        // Returning here skips checkMenu.dismiss(), so the menu stays open after
                        // the message. The same applies to the camera and RFID refusals.
                        if (!hasCamera) {
                            sendCode(R.string.device_hs_not_camera);
                            return;
                        }
                        if (svp.getCurrentItem() != scannerPageIndex) {
                            svp.setCurrentItem(scannerPageIndex, true);
                        }
                        titleBar.setBackgroundColor(ViewHelper.getColor(R.color.colorPrimary));
                        lightIv.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.camera_mode_tv:
                        // The bar and torch are set before the page change, because onPageSelected
                        // does not fire if the camera page is already current.
                        if (hasCamera) {
                            sendCode(R.string.scanner_conflict_with_camera);
                            return;
                        }
                        if (KeyboardUtil.hasFlashLight()) {
                            lightIv.setVisibility(View.VISIBLE);
                        } else {
                            lightIv.setVisibility(View.INVISIBLE);
                        }

                        titleBar.setBackgroundColor(ViewHelper.getColor(R.color.check_scan_bg));
                        svp.setCurrentItem(cameraPageIndex, true);
                        break;
                    case R.id.ctg_menu_mode_tv:
                        if (svp.getCurrentItem() != ctgPageIndex) {
                            svp.setCurrentItem(ctgPageIndex, true);
                        }
                        titleBar.setBackgroundColor(ViewHelper.getColor(R.color.colorPrimary));
                        lightIv.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.rfid_mode_tv:
                        if (!hasRfid) {
                            sendCode(R.string.device_nnot_support_rfid);
                            return;
                        }
                        if (svp.getCurrentItem() != rfidPageIndex) {
                            svp.setCurrentItem(rfidPageIndex, true);
                        }
                        titleBar.setBackgroundColor(ViewHelper.getColor(R.color.colorPrimary));
                        lightIv.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.auto_add_tv:
                        // The choice is stored and mirrored in SettingsLoader.checkMode, which the
                        // menu reads to mark the active row the next time it opens.
                        SettingsStore.setCheckMode(1);
                        SettingsLoader.checkMode = 1;
                        break;
                    case R.id.manual_input_tv:
                        SettingsStore.setCheckMode(0);
                        SettingsLoader.checkMode = 0;
                        break;
                    case R.id.hide_zero_stock_tv:
                        // Flips lack-only on the category page and reports the new state.
                        ctgFragment.setLackOnly(!ctgFragment.getLackOnly());
                        sendMessage(getString(ctgFragment.getLackOnly() ? R.string.check_hide_zero_stock_product_hide :
                                R.string.check_hide_zero_stock_product_show));
                        break;
                    case R.id.search_tv:
                        // The search screen gets tag 1 for the scanner page, 2 for the camera page
                        // and 0 for the category page. The RFID page keeps the default 0.
                        int tag = 0;
                        if (svp.getCurrentItem() == scannerPageIndex) {
                            tag = 1;
                        } else if (svp.getCurrentItem() == cameraPageIndex) {
                            tag = 2;
                        } else if (svp.getCurrentItem() == ctgPageIndex) {
                            tag = 0;
                        }
                        ActivityLauncher.openCheckProductSearch(CheckingModeActivity.this, tag);
                        break;
                    case R.id.exit_tv:
                        confirmExit();
                        break;
                }

                // Dismissing triggers the dismiss listener set below, which restores the window
                // alpha.
                checkMenu.dismiss();
            }
        };
        scannerModeTv.setOnClickListener(checkMenuClickLis);
        cameraModeTv.setOnClickListener(checkMenuClickLis);
        ctgModeTv.setOnClickListener(checkMenuClickLis);
        autoAddTv.setOnClickListener(checkMenuClickLis);
        manualInputTv.setOnClickListener(checkMenuClickLis);
        hideZeroStockTv.setOnClickListener(checkMenuClickLis);
        searchTv.setOnClickListener(checkMenuClickLis);
        exitTv.setOnClickListener(checkMenuClickLis);
        rfidModeTv.setOnClickListener(checkMenuClickLis);

        // Exactly one input-mode row and at most one page row are marked activated, matching the
        // stored mode and the current page.
        autoAddTv.setActivated(false);
        manualInputTv.setActivated(false);
        if (SettingsLoader.checkMode == 1) {
            autoAddTv.setActivated(true);
        } else {
            manualInputTv.setActivated(true);
        }

        hideZeroStockTv.setActivated(ctgFragment.getLackOnly());

        scannerModeTv.setActivated(false);
        cameraModeTv.setActivated(false);
        ctgModeTv.setActivated(false);
        rfidModeTv.setActivated(false);
        if (svp.getCurrentItem() == scannerPageIndex) {
            scannerModeTv.setActivated(true);
        } else if (svp.getCurrentItem() == cameraPageIndex) {
            cameraModeTv.setActivated(true);
        } else if (svp.getCurrentItem() == ctgPageIndex) {
            ctgModeTv.setActivated(true);
        } else if (svp.getCurrentItem() == rfidPageIndex) {
            rfidModeTv.setActivated(true);
        }

        //创建并显示popWindow

        checkMenu = new PopupWindow(menuView, -2, -2);

        // -2 is WRAP_CONTENT for width and height. A non-null background together with
        // outside-touchable and focusable lets an outside tap or back dismiss the menu.
        checkMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        checkMenu.setOutsideTouchable(true);
        checkMenu.setFocusable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkMenu.setElevation(10);
        }

        // The menu drops from the right icon, shifted 10 px left and 25 px up, and the window dims
        // to 0.7 until the menu is dismissed.
        checkMenu.showAsDropDown(rightIv, -10, -25);

        setWindowAlpha(0.7f);
        checkMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    private void confirmExit() {
        // The cashier who created a type-1 plan may not leave it. For anyone else, two
        // confirmation dialogs lead to a loading dialog and the exit request, whose reply
        // onHttpRespond turns into a LoadingEvent.
        if (StockTakingSession.plan.getPlanType() == 1
                && StockTakingSession.plan.getCreateCashierUid().longValue() == RamStatic.getLoginCashierUid()) {
            sendCode(R.string.store_check_creator_can_not_exit);
            return;
        }

        WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.check_exit_confirm);
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data2) {

                WarningDialog dialog = WarningDialog.newInstanceWithMessageRes(R.string.check_exit_reconfirm);
                dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data2) {
                        exitLoadingDialog = LoadingDialog.newInstanceWithMsg(tag +
                                "PARTICIPANT_EXIT_PLAN", getString(R.string.check_exit_ing));
                        exitLoadingDialog.showFromActivity(CheckingModeActivity.this);

                        StockTakingRequest.participantExitPlan(tag, StockTakingSession.plan.getUid(), StockTakingSession.participant.getUid());
                    }

                    @Override
                    public void onDismissed() {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                dialog.showFromActivity(CheckingModeActivity.this);
            }

            @Override
            public void onDismissed() {

            }

            @Override
            public void onCancelled() {

            }
        });
        dialog.showFromActivity(this);
    }

    /**
     * Returns an empty list when the scope map is empty or has no options for the key. For
     * example, a key mapped to two options yields their two category uids in map order.
     */
    private List<Long> getCategoryUids(long scopeKey) {
        List<Long> categoryUids = new ArrayList<>();
        if (!RamStatic.categoryOptionsByScope.isEmpty()) {
            List<SdkCategoryOption> scopeCategoryOptions = RamStatic.categoryOptionsByScope.get(scopeKey);
            if (ListUtil.isNotEmpty(scopeCategoryOptions)) {
                for (SdkCategoryOption category : scopeCategoryOptions) {
                    categoryUids.add(category.getCategoryUid());
                }
            }
        }
        return categoryUids;
    }

    protected void searchKeyword(String keyword) {
        // Stages run in order: search type 4 handles the first row directly. Otherwise type 6
        // opens the selection screen when anything matches, then type 5 handles a single hit or
        // opens selection for several. If all three find nothing, reading stops and a not-found
        // error is shown.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        keyword = StringUtils.normalizeKeyword(keyword);

        if (RamStatic.useLocalSearch()) {
            ProductDb db = ProductDb.getInstance();

            Cursor cursor = db.searchProductsCursorDefault(keyword, 4, RamStatic.shared.sellMode);

            if (cursor != null && cursor.getCount() != 0) {

                KeyboardUtil.notifySearchSuccess();
                handleCursorProduct(cursor);
            } else {

                if (cursor != null) {
                    cursor.close();
                }
                cursor = db.searchProductsCursorDefault(keyword, 6, RamStatic.shared.sellMode);

                // 是否是一码多品
                if (cursor != null && cursor.getCount() != 0) {

                    stopScanning();
                    KeyboardUtil.notifySearchSuccess();
                    Intent intent = new Intent(this, PopProductSelectActivity.class);
                    intent.putExtra("searchType", 6);
                    intent.putExtra("attribute5", keyword);
                    // Category options are passed to the selection screen for every plan type
                    // except 1.
                    if (StockTakingSession.plan.getPlanType() != 1) {
                        intent.putExtra("categories", (Serializable) StockTakingSession.selectedCategoryOptions);
                    }
                    intent.putExtra("target", 2);
                    ActivityLauncher.openPopProductSelect(this, intent);
                } else {

                    if (cursor != null) {
                        cursor.close();
                    }
                    // 模糊搜索
                    cursor = db.searchProductsCursorDefault(keyword, 5, RamStatic.shared.sellMode);

                    if (cursor != null && cursor.getCount() != 0) {

                        // 只搜索出来一个商品
                        if (cursor.getCount() == 1) {
                            handleCursorProduct(cursor);
                        } else {
                            // 多个商品供选择
                            Intent intent = new Intent(this, PopProductSelectActivity.class);
                            intent.putExtra("searchType", 5);
                            intent.putExtra("attribute5", keyword);
                            if (StockTakingSession.plan.getPlanType() != 1) {
                                intent.putExtra("categories", (Serializable) StockTakingSession.selectedCategoryOptions);
                            }
                            intent.putExtra("target", 2);
                            ActivityLauncher.openPopProductSelect(this, intent);
                        }

                    } else {
                        stopScanning();
                        showProductNotFound(keyword);
                        KeyboardUtil.playErrorFeedback();
                    }
                }
            }

            // Closes whichever cursor the stages left open, including the one handleCursorProduct
            // read from.
            if (cursor != null) {
                cursor.close();
            }
        } else {
            // Without local search, the keyword goes straight to handleBarcode.
            handleBarcode(keyword);
        }
    }

    /**
     * Stops RFID reading and redraws the title before a selection or not-found screen interrupts
     * the flow; it does nothing when not scanning.
     */
    private void stopScanning() {
        if (scanning) {
            scanning = false;
            RamStatic.rfidDevice.getMode();
            updateTitle();
        }
    }

    private void handleCursorProduct(Cursor cursor) {
        // Only the first row is read, so with several matches the others are ignored. Case
        // products open their own screen; other products are added only if the session scope
        // contains them.
        cursor.moveToFirst();
        Product product = productDb.readDisplayProduct(cursor);
        if (product.getSdkProduct().getIsCaseProduct() == 1) {
            ActivityLauncher.openIsCaseProduct(this, product);
            cursor.close();
        } else {
            if (StockTakingSession.isProductInScope(product)) {
                addProductToPlan(product.getSdkProduct(), false);
            } else {
                ActivityLauncher.openProductNotInScope(this, product);
            }
        }
    }

}
