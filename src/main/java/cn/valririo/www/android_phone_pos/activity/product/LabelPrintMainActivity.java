/*
 * Serves as the label-printing hub, with rows for printing by product, printing by stock-flow
 * document and setting the date, plus a title-bar settings icon. If no label printer is registered
 * with PrintService, shouldInit warns the user and offers to open the printer settings. A result
 * with request code 71 and RESULT_OK sets needReloadPrinter. The next onResume then restarts
 * PrintService on a background thread behind a loading dialog.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.ObservableOnSubscribe;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.MessageDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.receipt.PrintTask;
import cn.valririo.www.service.net.PrintService;

import me.grantland.widget.AutofitTextView;

/**
 * 标签打印功能界面，
 * 1.按商品打印
 * 2.按出入库单打印
 * 3.调整有效期设置
 */
public class LabelPrintMainActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;

    // 如果打印页面有修改设置的话就需要重新加载
    private boolean needReloadPrinter = false;

    /**
     * ButterKnife.bind must run after setContentView and before setupTitleBar, because titleTv and
     * rightIv stay null until they are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_label_print);
        ButterKnife.bind(this);

        setupTitleBar();
    }

    private void setupTitleBar() {
        titleTv.setText(R.string.menu_label_print);
        rightIv.setImageResource(R.drawable.setting_icon);
        rightIv.setVisibility(View.VISIBLE);
    }

    /**
     * onActivityResult runs before onResume when a launched screen returns, so a flag set there is
     * seen here on the same return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needReloadPrinter) {
            // The flag is cleared before the restart starts, so later resumes do not restart the
            // service again.
            needReloadPrinter = false;
            showLoadingDefault();

            // 在后台线程重启打印服务，完成后回到主线程关闭加载框
            io.reactivex.Observable
                    .create(new ObservableOnSubscribe<Object>() {
                        // stop and start run in order on an io thread so the main thread does not
                        // block. The emitted 1 only signals that the restart is done.
                        @Override
                        public void subscribe(io.reactivex.ObservableEmitter<Object> emitter) {
                            PrintService.getInstance().stop();
                            PrintService.getInstance().start();

                            emitter.onNext(1);
                            emitter.onComplete();
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<Object>() {
                        @Override
                        public void accept(Object object) {
                            // If hiding the dialog throws, the inherited loading flag is still
                            // reset so it does not stay true.
                            try {
                                hideLoading();
                            } catch (Exception e) {
                                e.printStackTrace();
                                loading = false;
                            }
                        }
                    });
        }
    }

    /**
     * The check only shows a dialog. The method returns the superclass result whether or not a
     * printer is found, so the screen loads either way.
     */
    @Override
    protected boolean shouldInit() {
        if (!PrintService.getInstance().hasPrinter(PrintTask.class, 0L)) {
            MessageDialogFragment dialog = MessageDialogFragment.newInstanceWithMessage(
                    getString(R.string.set_label_printer_warn)
            );
            dialog.setPositiveText(getString(R.string.go_to_set));
            // Only the positive button does anything, and it opens the label printer settings.
            // Cancelling or dismissing leaves the user on this screen.
            dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent result) {
                    ActivityLauncher.openLabelPrinter(LabelPrintMainActivity.this);
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onDismissed() {

                }
            });
            dialog.showFromActivity(this);
        }
        return super.shouldInit();
    }

    @OnClick({R.id.modify_date_print_ll, R.id.stock_flow_print_ll, R.id.product_print_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modify_date_print_ll:
                ActivityLauncher.openSelectDateTime(this);
                break;
            case R.id.stock_flow_print_ll:
                ActivityLauncher.openLabelPrintStockFlowList(this);
                break;
            case R.id.product_print_ll:
                // The category chooser gets the extra target=1.
                Intent intent = new Intent(this, ChooseProductCategoryActivity.class);
                intent.putExtra("target", 1);
                ActivityLauncher.startForResult21(this, intent);
                break;
        }
    }

    @Override
    public void onTitleRightClick(View v) {
        ActivityLauncher.openLabelPrinter(this);
    }

    /**
     * Request 71 counts only with RESULT_OK. Request 21 is handled for any result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 71) {
            if (resultCode == RESULT_OK) {
                needReloadPrinter = true;
            }
        } else if (requestCode == 21) {
            // This sets sellMode to 1 and saves the selling state, even if the chooser was
            // cancelled.
            RamStatic.shared.sellMode = 1;
            RamStatic.shared.saveSellingState();
        }
    }
}
