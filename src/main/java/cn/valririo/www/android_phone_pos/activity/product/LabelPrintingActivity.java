/*
 * Runs a batch label-printing screen over the products in RamStatic.shared.funProducts. onCreate
 * wraps each product in a LabelPrintProduct whose copy count comes from the product quantity, and
 * the RecyclerView adapter shows each row's status. Printing is a chain driven by PrintEvent:
 * printFrom queues one copy through PrintService, and each completion event for that row either
 * queues the next copy or moves on to the next row, as long as isPrinting is set. The buttons,
 * dialogs and event handler all read the shared state curPrintPosition, isPrinting and
 * isJobQueued. The screen ends with RESULT_OK from complete, or RESULT_CANCELED from cancel or
 * back.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.MessageDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.PriorPrintDialog;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.ListDividerDecoration;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.hardware.receipt.LabelPrintJob;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;

import deadline.statebutton.StateButton;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class LabelPrintingActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.product_ls)
    RecyclerView productLs;
    @Bind(R.id.product_count_tv)
    TextView productCountTv;
    @Bind(R.id.print_btn)
    StateButton printBtn;
    @Bind(R.id.pause_btn)
    StateButton pauseBtn;
    @Bind(R.id.go_on_btn)
    StateButton goOnBtn;
    @Bind(R.id.cancel_btn)
    StateButton cancelBtn;
    @Bind(R.id.complete_btn)
    StateButton completeBtn;

    /**
     * Built in setupRecyclerView over labelPrintProducts; every change to that list in this class
     * is followed by a notify call on this adapter.
     */
    private ProductAdapter productAdapter;
    /**
     * Rows in print order. Long-click reordering and removal change indexes, so print events find
     * rows by uid and edit results find them by product.
     */
    private List<LabelPrintProduct> labelPrintProducts;
    /**
     * Source list taken from RamStatic.shared; it is read only in onCreate.
     */
    private List<Product> products;

    /**
     * Index of the row named by the latest print event, or -1 before any event. startPrinting
     * resumes from it, and long-click reordering swaps rows into the slot right after it.
     */
    private int curPrintPosition = -1;
    /**
     * Set by print and continue, cleared by pause, complete and cancel; the event handler queues
     * further copies only while it is true.
     */
    private boolean isPrinting = false;
    /**
     * True from queuing a label job until its finish or failure event arrives.
     */
    private boolean isJobQueued = false;

    /**
     * Button layouts for updateButtons. STATUS_STARTING is the paused layout, showing continue and
     * cancel.
     */
    private final int STATUS_PRINTING = 0;
    private final int STATUS_STARTING = 1;
    private final int STATUS_COMPLETED = 2;

    /**
     * ButterKnife.bind must run after setContentView so the views exist, and the rows must be
     * built before setupRecyclerView hands them to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_printing);
        ButterKnife.bind(this);
        registerBus();

        titleTv.setText(R.string.print_list);

        products = RamStatic.shared.funProducts;

        labelPrintProducts = new ArrayList<>(products.size());

        for (Product product : products) {
            LabelPrintProduct productLabelPrint = new LabelPrintProduct(product);
            // A row stays tappable for quantity editing only while its status is 0 (see
            // onItemClick).
            productLabelPrint.setStatus(0);
            // Copies still to queue; printProduct decrements it. A row that starts at zero is
            // marked done by printFrom without printing anything.
            productLabelPrint.setPrintNum(product.getQty().intValue());

            labelPrintProducts.add(productLabelPrint);
        }

        setupRecyclerView();

    }

    /**
     * Installs the layout manager, divider, adapter and both row listeners, then shows the total
     * count using the product_wait_print text.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        productLs.setLayoutManager(layoutManager);
        productLs.addItemDecoration(new ListDividerDecoration(2, ViewHelper.getDimen(R.dimen.label_printing_item_divider_margin)));
        productAdapter = new ProductAdapter(labelPrintProducts, productLs);
        productLs.setAdapter(productAdapter);

        productAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final int position) {
                Logger.log("jdoe", "long click >>>>>>>> " + position);
                Logger.log("jdoe", "curPrintPosition >>>>>>>> " + curPrintPosition);

                // Long clicks are ignored while printing. After a pause the list can be reordered
                // or shortened, which is why events match rows by uid.
                if (isPrinting) {
                    return;
                }

                final LabelPrintProduct curProductLabelPrint = labelPrintProducts.get(position);

                // Rows that report isPrinted get no dialog.
                if (!curProductLabelPrint.isPrinted()) {
                    PriorPrintDialog priorPrintDialog = PriorPrintDialog.newInstance();
                    priorPrintDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onCancelled() {
                            // Cancelling the priority dialog leads to the remove-row confirmation
                            // instead of just closing it.
                            confirmRemoveItem(position);
                        }

                        @Override
                        public void onResult(Intent data) {
                            // Moves the chosen row into the slot right after curPrintPosition by
                            // swapping it with the row there. Example: with curPrintPosition 1, a
                            // long press on row 5 swaps rows 2 and 5, so row 5's product prints
                            // next. A row already at or before curPrintPosition + 1 stays where it
                            // is.
                            if (position > curPrintPosition + 1) {
                                LabelPrintProduct nextProduct = labelPrintProducts.get(curPrintPosition + 1);
                                labelPrintProducts.set(curPrintPosition + 1, curProductLabelPrint);
                                labelPrintProducts.set(position, nextProduct);

                                productAdapter.notifyItemChanged(curPrintPosition + 1);
                                productAdapter.notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onDismissed() {
                        }

                    });
                    priorPrintDialog.showFromActivity(LabelPrintingActivity.this);
                }
            }
        });

        productAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (isPrinting) {
                    return;
                }

                LabelPrintProduct labelPrintProduct = labelPrintProducts.get(position);
                // Only rows still at status 0 open PopProductLabelPrintActivity. The product goes
                // under the "product" key, and onActivityResult reads a Product back under that
                // key for request code 84.
                if (labelPrintProduct.getStatus() == 0) {
                    Intent intent = new Intent(LabelPrintingActivity.this, PopProductLabelPrintActivity.class);
                    intent.putExtra("product", labelPrintProduct.getProduct());
                    ActivityLauncher.startForResult84(LabelPrintingActivity.this, intent);
                }
            }
        });

        updateProductCount(true);
    }

    /**
     * Asks before dropping one row. On confirm the whole list is redrawn, because every later
     * position shifts, and the count goes back to the total form.
     */
    private void confirmRemoveItem(final int position) {
        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstanceWithMessage(getString(R.string.cancel_a_print_warn));
        messageDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                labelPrintProducts.remove(position);
                productAdapter.notifyDataSetChanged();
                updateProductCount(true);
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onDismissed() {
            }
        });
        messageDialogFragment.showFromActivity(LabelPrintingActivity.this);
    }

    /**
     * When update is true the total row count is shown; when false, the printed and remaining
     * counts are shown. In both cases each number is tinted themeRed by finding its digits inside
     * the formatted prompt.
     */
    private void updateProductCount(boolean update) {
        int total = labelPrintProducts.size();
        if (update) {
            String prompt = getString(R.string.product_wait_print, total + "");
            // startIndex is where the digits first appear, and endIndex holds the digit count
            // rather than an end position. Example: with a total of 12, indexOf finds "12" and the
            // span covers 2 characters from there.
            int startIndex = prompt.indexOf(total + "");
            int endIndex = String.valueOf(total).length();
            SpannableString spannableString = new SpannableString(prompt);
            spannableString.setSpan(new ForegroundColorSpan(ViewHelper.getColor(R.color.themeRed)), startIndex, startIndex + endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            productCountTv.setText(spannableString);
        } else {
            // Any row that does not report isPrinted counts as remaining, including rows not yet
            // started.
            int printing = 0;
            int printed = 0;
            for (LabelPrintProduct labelPrintProduct : labelPrintProducts) {
                if (labelPrintProduct.isPrinted()) {
                    printed++;
                } else {
                    printing++;
                }
            }

            String prompt = getString(R.string.product_print_count_update, printed, printing);
            int startIndexPrinted = prompt.indexOf(printed + "");
            int endIndexPrinted = String.valueOf(printed).length();

            // The second search starts after the printed number, so equal values tint two separate
            // places. With 3 printed and 3 remaining, the first span covers the first "3" and this
            // search finds the next one.
            int startIndexPrinting = prompt.indexOf(printing + "", startIndexPrinted + endIndexPrinted);
            int endIndexPrinting = String.valueOf(printing).length();


            SpannableString spannableString = new SpannableString(prompt);
            spannableString.setSpan(new ForegroundColorSpan(ViewHelper.getColor(R.color.themeRed)), startIndexPrinted, startIndexPrinted + endIndexPrinted, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ViewHelper.getColor(R.color.themeRed)), startIndexPrinting, startIndexPrinting + endIndexPrinting, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            productCountTv.setText(spannableString);
        }

    }

    /**
     * Back is consumed here and sent through the same confirmation as the title's left button, so
     * the default back handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(leftIv);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * With rows left, the user must confirm before the screen closes with RESULT_CANCELED; when
     * every row has been removed it exits at once.
     */
    @Override
    public void onTitleLeftClick(View v) {
        if (labelPrintProducts.size() > 0) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstanceWithMessage(getString(R.string.cancel_print_warn));
            messageDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    exitWithCancel();
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onDismissed() {
                }
            });
            messageDialogFragment.showFromActivity(LabelPrintingActivity.this);
        } else {
            exitWithCancel();
        }


    }

    /**
     * One handler serves all five footer buttons, chosen by view id.
     */
    @OnClick({R.id.print_btn, R.id.go_on_btn, R.id.cancel_btn, R.id.complete_btn, R.id.pause_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.print_btn:
                // Starting queues the first copy, then switches to the printing layout and to the
                // printed/remaining count. The completed check runs straight away because
                // printFrom may find no copies to print and queue nothing.
                if (labelPrintProducts.size() > 0) {
                    startPrinting();
                    updateButtons(STATUS_PRINTING);
                    updateProductCount(false);
                    if (isAllPrinted()) {
                        updateButtons(STATUS_COMPLETED);
                    }
                }
                break;
            // Pause only clears isPrinting. A job already handed to PrintService still reports and
            // updates its row, but the event handler then queues nothing more.
            case R.id.pause_btn:
                pausePrinting();
                updateButtons(STATUS_STARTING);
                break;
            // Continue resumes from curPrintPosition. If the paused job has not reported yet,
            // isJobQueued stops a second queue, and that job's event restarts the chain because
            // isPrinting is set again.
            case R.id.go_on_btn:
                if (labelPrintProducts.size() > 0) {
                    startPrinting();
                    updateButtons(STATUS_PRINTING);
                }
                break;
            case R.id.cancel_btn:
                onTitleLeftClick(leftIv);
                break;
            case R.id.complete_btn:
                completePrinting();
                break;
            default:
                break;
        }
    }

    /**
     * isPrinting is set even when nothing gets queued here, so the event from a job still in
     * flight carries the chain on.
     */
    private void startPrinting() {
        isPrinting = true;
        if (ListUtil.isNotEmpty(labelPrintProducts) && !isJobQueued) {
            // -1 means no event has arrived yet, so printing begins at the first row.
            if (curPrintPosition == -1) {
                curPrintPosition = 0;
            }

            printFrom(curPrintPosition);
        }
    }

    private void pausePrinting() {
        isPrinting = false;
    }

    /**
     * complete and cancel both close the screen; complete reports RESULT_OK to the caller and
     * exitWithCancel reports RESULT_CANCELED.
     */
    private void completePrinting() {
        isPrinting = false;
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void exitWithCancel() {
        isPrinting = false;
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Also returns true for an empty list.
     */
    private boolean isAllPrinted() {
        for (LabelPrintProduct labelPrintProduct : labelPrintProducts) {
            if (!labelPrintProduct.isPrinted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 更新打印按钮
     *
     * @param status 打印状态
     */
    private void updateButtons(int status) {
        // Each layout sets all five buttons, so nothing from an earlier layout is left showing;
        // any other status value changes nothing.
        if (status == STATUS_PRINTING) {
            printBtn.setVisibility(View.GONE);
            goOnBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.VISIBLE);
            completeBtn.setVisibility(View.GONE);
        } else if (status == STATUS_STARTING) {
            printBtn.setVisibility(View.GONE);
            goOnBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            pauseBtn.setVisibility(View.GONE);
            completeBtn.setVisibility(View.GONE);
        } else if (status == STATUS_COMPLETED) {
            printBtn.setVisibility(View.GONE);
            goOnBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.GONE);
            completeBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles PrintService progress for one row, found by uid; an event for a removed row only
     * clears isJobQueued. Statuses 2 and 4 are copied onto the row, while status 3 marks one copy
     * as done and drives the chain.
     */
    @Subscribe
    public void onPrintEvent(final PrintEvent printEvent) {
        // List access and view updates run on the main thread, the same thread as clicks and
        // dialog callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                long eventUid = printEvent.getUid();
                int status = printEvent.getStatus();
                Logger.log("jdoe", "onPrintEvent>>>> " + status);
                // Cleared even when the row was removed meanwhile, so continue can queue again.
                if (status == 3 || status == 4) {
                    isJobQueued = false;
                }
                for (int i = 0; i < labelPrintProducts.size(); i++) {
                    LabelPrintProduct labelPrintProduct = labelPrintProducts.get(i);
                    if (labelPrintProduct.getUid() == eventUid) {
                        // Tracking the event's row keeps curPrintPosition correct after
                        // reordering, so continue resumes at the row that was actually printing.
                        curPrintPosition = i;

                        // The adapter is notified only when the status actually changes, which
                        // avoids rebinding on repeated events.
                        if (status == 2) {
                            if (labelPrintProduct.getStatus() != 2) {
                                labelPrintProduct.setStatus(2);
                                productAdapter.notifyItemChanged(i);
                            }
                        } else if (status == 4) {
                            if (labelPrintProduct.getStatus() != 4) {
                                labelPrintProduct.setStatus(4);
                                productAdapter.notifyItemChanged(i);
                            }

                            if (isAllPrinted()) {
                                updateButtons(STATUS_COMPLETED);
                            }
                        } else if (status == 3) {

                            Logger.log("jdoe", "labelPrintProduct.getPrintNum() >>> " + labelPrintProduct.getPrintNum());
                            Logger.log("jdoe", ">>>>>>>>>>>>> isPrinting == " + isPrinting);
                            // Example with 3 copies: printProduct leaves 2 and queues one. The
                            // first status-3 event sees 2 and queues again (leaving 1), the next
                            // sees 1 and queues again (leaving 0), and the third sees 0, marks the
                            // row status 3 and moves to the next row.
                            if (labelPrintProduct.getPrintNum() == 0) {
                                labelPrintProduct.setStatus(3);
                                productAdapter.notifyItemChanged(i);
                                updateProductCount(false);

                                if (isAllPrinted()) {
                                    updateButtons(STATUS_COMPLETED);
                                }

                                if (isPrinting) {
                                    printFrom(i + 1);


                                    // printFrom may mark later zero-copy rows as done without
                                    // printing, so the completed check runs again after it.
                                    if (isAllPrinted()) {
                                        updateButtons(STATUS_COMPLETED);
                                    }
                                }
                            } else if (labelPrintProduct.getPrintNum() > 0) {
                                if (isPrinting) {
                                    Logger.log("jdoe", ">>>>>>>>>>>>>next uid == " + labelPrintProduct.getUid());
                                    printProduct(labelPrintProduct);
                                }
                            }
                        }

                        // Uids are matched once; the loop stops at the first matching row.
                        break;
                    }
                }
            }
        });

    }

    /**
     * Decrements first, so printNum counts copies not yet queued, then sets isJobQueued before
     * handing a single LabelPrintJob to PrintService.
     */
    public void printProduct(LabelPrintProduct labelPrintProduct) {
        labelPrintProduct.setPrintNum(labelPrintProduct.getPrintNum() - 1);
        Logger.log("jdoe", ">>>>>>>>>>>>>next uid == " + labelPrintProduct.getUid());
        LabelPrintJob labelPrintJob = new LabelPrintJob(labelPrintProduct, false);
        labelPrintJob.setHaveToTrace(true);
        isJobQueued = true;
        PrintService.getInstance().addPrintJob(labelPrintJob);
    }

    /**
     * Scans from index for the first row with copies left and queues one copy of it. Rows passed
     * over with zero copies are marked status 3 and the count is refreshed. If no row qualifies,
     * nothing is queued and isJobQueued keeps its value.
     */
    public void printFrom(int index) {
        for (int j = index; j < labelPrintProducts.size(); j++) {
            LabelPrintProduct labelPrintProductInner = labelPrintProducts.get(j);
            if (labelPrintProductInner.getPrintNum() > 0) {
                printProduct(labelPrintProductInner);
                break;
            } else {
                labelPrintProductInner.setStatus(3);
                productAdapter.notifyItemChanged(j);
                updateProductCount(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only an OK result for request code 84 is applied; other results leave the rows unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 84) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");

                // the list may have been reordered or shortened, so look the product up in it
                int index = -1;
                for (int j = 0; j < labelPrintProducts.size(); j++) {
                    if (product.equals(labelPrintProducts.get(j).getProduct())) {
                        index = j;
                        break;
                    }
                }
                // Both the copy count and the product quantity are updated, because the row's
                // count text is drawn from the product quantity.
                if (index > -1) {
                    labelPrintProducts.get(index).setPrintNum(product.getQty().intValue());
                    labelPrintProducts.get(index).getProduct().setQty(product.getQty());

                    productAdapter.notifyItemChanged(index);

                }

            }
        }
    }

    /**
     * getViewType returns one constant, so every row inflates adapter_label_printing.
     */
    class ProductAdapter extends BaseRecyclerViewAdapter<LabelPrintProduct> {
        public ProductAdapter(List<LabelPrintProduct> dataList, RecyclerView recyclerView) {
            super(dataList, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(LabelPrintingActivity.this).inflate(R.layout.adapter_label_printing, parent, false);
            return new ViewHolder(view);
        }

        /**
         * The listeners are created on each bind and capture the bound position, which the
         * activity's listeners use to index labelPrintProducts.
         */
        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).bindProduct(mDataList.get(position));

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (mOnItemLongClickListener != null) {
                            mOnItemLongClickListener.onItemLongClick(position);
                        }

                        // Returning true consumes the long press, so the row's click listener does
                        // not also fire.
                        return true;
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position);
                        }
                    }
                });
            }
        }

        @Override
        public int getViewType(int position) {
            return 1;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.img)
            NetworkImageView img;
            @Bind(R.id.name_tv)
            AutofitTextView nameTv;
            @Bind(R.id.cnt_tv)
            TextView cntTv;
            @Bind(R.id.state_tv)
            TextView stateTv;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * State text and colour are applied even when the row has no product.
             */
            public void bindProduct(LabelPrintProduct labelPrintProduct) {
                Product product = labelPrintProduct.getProduct();
                if (product != null) {
                    bindImage(product);
                    nameTv.setText(SellingManager.getProductDisplayName(product.getSdkProduct(), true));
                    cntTv.setText(NumberUtils.formatDefault(product.getQty()));
                }

                bindState(labelPrintProduct);
            }

            /**
             * Looks up cover images by barcode. Among those with a non-empty path, the last one in
             * the result wins, with its path normalized first.
             */
            private void bindImage(Product product) {
                List<SdkProductImage> productImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});
                SdkProductImage productImage = null;

                if (productImages.size() > 0) {
                    for (SdkProductImage curProductImage : productImages) {
                        if (curProductImage.getPath() != null && !curProductImage.getPath().equals("")) {
                            curProductImage.setPath(ImagePathUtil.normalizePath(curProductImage.getPath()));
                            productImage = curProductImage;
                        }
                    }
                }
                // The tag holds the image path last requested for this recycled view, so rebinding
                // with the same path skips a new request. A missing path clears both the image and
                // the tag.
                String preImageUrl = (String) img.getTag();
                img.setDefaultImageResId(ViewHelper.getProductBgSmall());
                img.setErrorImageResId(ViewHelper.getProductBgSmall());
                if (StringUtils.isNullOrEmpty(productImage == null ? null : productImage.getPath())) {
                    img.setImageUrl(null, RequestQueue.getImageLoader());
                    img.setTag(null);
                } else if (StringUtils.isNullOrEmpty(preImageUrl) || !preImageUrl.equals(productImage.getPath())) {
                    String url = HttpConfig.getImageBaseUrl() + productImage.getPath();
                    img.setImageUrl(url, RequestQueue.getImageLoader());
                    img.setTag(productImage.getPath());
                }
            }

            /**
             * An unrecognised status leaves the text null and the colour light grey; the count
             * text always takes the same colour as the state.
             */
            void bindState(LabelPrintProduct product) {
                String text = null;
                int color = ViewHelper.getColor(R.color.pp_gray_light);

                switch (product.getStatus()) {
                    case 0:
                        text = ViewHelper.getString(R.string.job_print_wait);
                        color = ViewHelper.getColor(R.color.pp_gray_light);
                        break;
                    case 1:
                        text = ViewHelper.getString(R.string.job_print_start);
                        color = ViewHelper.getColor(R.color.pp_blue);
                        break;
                    case 2:
                        text = ViewHelper.getString(R.string.job_print_ing);
                        color = ViewHelper.getColor(R.color.pp_blue);
                        break;
                    case 3:
                        text = ViewHelper.getString(R.string.job_print_finish);
                        color = ViewHelper.getColor(R.color.label_print_completed);
                        break;
                    case 4:
                        text = ViewHelper.getString(R.string.job_print_error);
                        color = ViewHelper.getColor(R.color.pp_gray_light);
                        break;
                    default:
                        break;
                }

                stateTv.setText(text);
                stateTv.setTextColor(color);
                cntTv.setTextColor(color);

            }
        }

    }

}
