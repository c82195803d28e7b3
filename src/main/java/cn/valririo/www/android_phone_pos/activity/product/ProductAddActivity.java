/*
 * Lets the user fill in a new product form, send it to the server, upload its photos one by one
 * and optionally print a label. The barcode comes from the launching intent, a scanner InputEvent,
 * a scan result or a generated number. Each change to the barcode text restarts a one-second
 * searchTimer that asks the server for a guessed product and fills the name and price from the
 * reply. Saving validates the form, builds an SdkProduct and posts it. onHttpResponse then chains
 * the photo uploads, and the final LoadingEvent chooses between label printing and
 * finishWithProduct. Replies are matched to requests by tags registered through addHandlerTag.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.android_phone_pos.activity.comm.ImageEvent;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.ImageEditActivity;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.DeviceModeHelper;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.hardware.device.StubValueSource;
import cn.valririo.www.hardware.receipt.PrintTask;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.FileUploadRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.ProductUnitDto;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductGuess;
import cn.refactor.library.SmoothCheckBox;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.TimeoutError;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

import net.sourceforge.pinyin4j.PinyinHelper;

public class ProductAddActivity extends BaseActivity {
    /**
     * Sent to ImageEditActivity as ARG_TAG. It is the runtime simple class name, so a subclass
     * would send its own name.
     */
    private final String TAG = getClass().getSimpleName();

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.barcode_et)
    FormEditText barcodeEt;
    @Bind(R.id.create_btn)
    TextView createBtn;
    @Bind(R.id.scan_dv)
    View scanDv;
    @Bind(R.id.scan_iv)
    ImageView scanIv;
    @Bind(R.id.name_et)
    FormEditText nameEt;
    @Bind(R.id.sell_price_et)
    FormEditText sellPriceEt;
    @Bind(R.id.ctg_tv)
    TextView ctgTv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.buy_price_et)
    FormEditText buyPriceEt;
    @Bind(R.id.stock_et)
    FormEditText stockEt;
    @Bind(R.id.ok_btn)
    TextView okBtn;
    @Bind(R.id.picture_mdf_ll)
    LinearLayout pictureMdfLl;
    @Bind(R.id.create_dv)
    View createDv;
    @Bind(R.id.tv_photo_add)
    TextView tvPhotoAdd;
    @Bind(R.id.fl_photo_add)
    FrameLayout flPhotoAdd;
    @Bind(R.id.content_sc)
    ScrollView contentSc;
    @Bind(R.id.print_scb)
    SmoothCheckBox printScb;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.bottom_ll)
    LinearLayout bottomLl;
    @Bind(R.id.wholesale_price_et)
    FormEditText wholesalePriceEt;
    @Bind(R.id.wholesale_price_ll)
    LinearLayout wholesalePriceLl;
    @Bind(R.id.view_wholesale_price)
    View viewWholesalePrice;
    @Bind(R.id.unit_tv)
    TextView unitTv;
    @Bind(R.id.unit_ll)
    LinearLayout unitLl;
    @Bind(R.id.view_unit)
    View viewUnit;

    /**
     * Barcode supplied by the launching intent. When it is present, the barcode field is locked to
     * it and the scan and generate controls are hidden.
     */
    private String barcode;

    /**
     * Set from the category picker result (request 24). Saving is refused while it is null.
     */
    private SdkCategoryOption selectedCategory;
    /**
     * Required only when wholesaleEnabled is true. Its uid becomes the product unit uid of the
     * product's single base unit.
     */
    private SyncProductUnit selectedUnit;
    /**
     * Built in onClick just before submission. onLoadingEvent and finishWithProduct both read it
     * afterwards.
     */
    private SdkProduct sdkProduct;
    private SdkProductGuess productGuess;

    /**
     * Debounce timer for barcode lookups. It is replaced on every text change because a cancelled
     * Timer cannot schedule further tasks.
     */
    private Timer searchTimer;
    private LoadingDialog loadingDialog;

    /**
     * Copied from RamStatic.isWholesale() in onCreate. It gates wholesale price validation, the
     * unit requirement and the product unit list.
     */
    private boolean wholesaleEnabled = false;
    /**
     * One-shot flag. It is set before a setText that should not start a guess, and the next
     * afterTextChanged call clears it.
     */
    private boolean ignoreBarcodeChange = false;


    // 相片张数最多
    private final int MAX_PIC_COUNT = 4;

    //已选择图片(路径)
    private ArrayList<String> photoPaths;

    //已选择图片(id)
    private ArrayList<Integer> photoIds;


    /**
     * Views are bound before any field is touched. The watcher is installed before the supplied
     * barcode is written, so that text starts the first guess.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        ButterKnife.bind(this);

        registerBus();

        barcode = getIntent().getStringExtra("barcode");

        keyFocusEnabled = true;
        focusParam = 1;

        // Created here so that afterTextChanged has a timer to cancel even on the first keystroke,
        // and onDestroy has one too.
        searchTimer = new Timer("timer-search");

        titleTv.setText(R.string.menu_product_add);
        rightTv.setText(R.string.quick_new);
        rightTv.setClickable(true);

        barcodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A barcode generated by create_btn consumes the flag here and skips the lookup.
                // Clearing the flag lets later typing search again.
                if (ignoreBarcodeChange) {
                    ignoreBarcodeChange = false;
                    return;
                }

                if (loading) {
                    return;
                }

                Logger.debug("afterTextChanged = " + s);
                if (s.length() != 0) {
                    // Keeps the cursor at the end after text is set from code, such as scanner
                    // input.
                    barcodeEt.setSelection(barcodeEt.length());
                }

                // Cancelling and recreating the timer drops any lookup still pending, so only the
                // last edit in a burst is searched. Typing 6, 9, 0 quickly yields one request, for
                // 690, one second after the last key.
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");

                if (barcodeEt.length() > 0) {
                    // A TimerTask runs on the timer's background thread, so the request and its
                    // loading UI are moved onto the main thread.
                    TimerTask searchTask = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestProductGuess();
                                }
                            });
                        }
                    };
                    searchTimer.schedule(searchTask, 1 * 1000);
                }
            }
        });

        // photoPaths is still null here, so only the tile labelled with the add-image text is
        // drawn.
        refreshPhotoViews();

        if (StringUtils.isBlank(barcode)) {
            // With no value source, or only the stub one, the on-screen scan button is offered
            // with a blank hint. Otherwise the button is hidden and the hint asks for scanner
            // input.
            if (RamStatic.valueSource == null || RamStatic.valueSource instanceof StubValueSource) {
                scanDv.setVisibility(View.VISIBLE);
                scanIv.setVisibility(View.VISIBLE);

                barcodeEt.setHint("");
            } else {
                scanDv.setVisibility(View.GONE);
                scanIv.setVisibility(View.GONE);

                barcodeEt.setHint(R.string.use_scanner_input_barcode);
            }
        } else {
            // A barcode from the caller is fixed. Scanning, generating and editing it are all
            // disabled.
            scanDv.setVisibility(View.GONE);
            scanIv.setVisibility(View.GONE);
            createDv.setVisibility(View.GONE);
            createBtn.setVisibility(View.GONE);

            barcodeEt.setEnabled(false);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This setText passes through the watcher, so the guess for the supplied
                    // barcode starts about one second after the screen opens.
                    barcodeEt.setText(barcode);
                }
            });
        }

        // Wholesale mode shows the wholesale price and unit rows. onClick then validates that
        // price and requires a unit.
        if (RamStatic.isWholesale()) {
            wholesaleEnabled = true;

            wholesalePriceLl.setVisibility(View.VISIBLE);
            viewWholesalePrice.setVisibility(View.VISIBLE);
            unitLl.setVisibility(View.VISIBLE);
            viewUnit.setVisibility(View.VISIBLE);
        }

        // The checkbox starts from the stored print-on-save choice. onLoadingEvent writes it back
        // after a successful add.
        printScb.setChecked(SettingsStore.getPrintOnSave());
    }

    /**
     * Rebuilds the photo strip from photoPaths: one tile per photo, then an add tile while fewer
     * than MAX_PIC_COUNT photos are chosen. Tiles capture their index when they are built, so
     * every change to the lists must be followed by a call here.
     */
    private void refreshPhotoViews() {
        if (null != pictureMdfLl) {
            pictureMdfLl.removeAllViews();
        }

        if (ListUtil.isNotEmpty(photoPaths)) {
            for (int i = 0; i < photoPaths.size(); i++) {
                final int finalI = i;
                final String aDr = photoPaths.get(i);
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View imageBtnViews = layoutInflater.inflate(R.layout.item_photo_show, null, false);
                final ImageView iv_product_add = imageBtnViews.findViewById(R.id.iv_product_add);
                ImageView iv_product_del = imageBtnViews.findViewById(R.id.iv_product_del);

                final BitmapFactory.Options options = new BitmapFactory.Options();
                // An inSampleSize of 4 decodes at a quarter of each dimension. A 4000x3000 photo
                // becomes a 1000x750 thumbnail with one sixteenth of the pixels. decodeFile
                // returns null for a file it cannot decode, which leaves the tile without an
                // image.
                options.inSampleSize = 4;
                final Bitmap aDrBm = BitmapFactory.decodeFile(aDr, options);

                iv_product_add.setImageBitmap(aDrBm);

                iv_product_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the same position from both parallel lists, then rebuilds so the
                        // remaining tiles get fresh indices. photoIds.remove(int) removes by
                        // position, not by value.
                        photoPaths.remove(finalI);
                        photoIds.remove(finalI);
                        refreshPhotoViews();
                    }
                });

                iv_product_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProductAddActivity.this, ImageEditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("PATHS", aDr);
                        // The index sent is this photo's position in photoPaths at the time the
                        // strip was built.
                        bundle.putInt("ARG_CURRENT_ITEM", finalI);
                        bundle.putString("ARG_TAG", TAG);
                        intent.putExtra("bundle", bundle);
                        startActivityForResult(intent, 80);
                    }
                });

                pictureMdfLl.addView(imageBtnViews);
            }
        }

        // The add tile is shown when the list is null or holds fewer than four paths. With 4
        // photos it is left out.
        if (photoPaths == null || photoPaths.size() < MAX_PIC_COUNT) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            final View imageBtnViews = layoutInflater.inflate(R.layout.item_photo_add, null, false);

            pictureMdfLl.addView(imageBtnViews);
            FrameLayout fl_photo_add = imageBtnViews.findViewById(R.id.fl_photo_add);
            TextView tv_photo_add = imageBtnViews.findViewById(R.id.tv_photo_add);

            if (photoPaths != null && photoPaths.size() > 0) {
                // With 2 photos chosen, the label reads 2/4.
                tv_photo_add.setText(photoPaths.size() + "/" + MAX_PIC_COUNT);
            } else {
                tv_photo_add.setText(getString(R.string.product_add_image));
            }
            fl_photo_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProductAddActivity.this, PhotoPickerActivity.class);

                    intent.putExtra("column", 4);
                    intent.putExtra("MAX_COUNT", MAX_PIC_COUNT);

                    intent.putExtra("SHOW_CAMERA", true);
                    intent.putExtra("SHOW_GIF", true);

                    // The current selections are passed in, and the picker's result replaces both
                    // lists in the request 79 branch of onActivityResult.
                    intent.putExtra("SELECTED_PHOTOS", photoPaths);
                    intent.putExtra("SELECTED_PHOTO_IDS", photoIds);
                    startActivityForResult(intent, 79);
                }
            });
        }
    }

    /**
     * Acts only on type 2 events. The photo at the event's index is replaced and moved to the
     * front of both lists. For paths [a, b, c], index 1 and new path d, the result is [d, a, c],
     * and the ids shift the same way.
     */
    @Subscribe
    public void onImageGot(ImageEvent event) {
        if (event.getType() == 2) {
            int index = event.getIndex();
            String path = event.getPath();
            int id = event.getId();

            photoPaths.remove(index);
            ArrayList<String> target = new ArrayList<>();
            target.add(0, path);
            target.addAll(photoPaths);
            photoPaths = target;

            photoIds.remove(index);
            ArrayList<Integer> idsTarget = new ArrayList<>();
            idsTarget.add(0, id);
            idsTarget.addAll(photoIds);
            photoIds = idsTarget;

            refreshPhotoViews();
        }
    }

    @Override
    public void onTitleRightClick(View v) {
        sendCode(R.string.fun_has_not_done);
    }

    /**
     * Sends the product as a one-item sdkProducts list along with the default parameters. The tag
     * ends in add_product and is registered, so onHttpResponse accepts the reply and starts the
     * photo uploads. The loading dialog is created with the same tag that the later LoadingEvent
     * carries.
     */
    private void submitNewProduct(SdkProduct product) {
        String url = HttpConfig.buildUrl("auth/pad/products/insertorupdate/");
        // defaultParams is copied, so adding sdkProducts leaves the shared map unchanged.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);

        List<SdkProduct> sdkProducts = new ArrayList<>(1);
        sdkProducts.add(product);

        params.put("sdkProducts", sdkProducts);

        String tag = this.tag + "add_product";
        ApiRequest apiRequest = new ApiRequest(url, params, null, tag);

        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag);

        loadingDialog = LoadingDialog.newInstanceWithMsg(tag, ViewHelper.getString(R.string.add_product_ing));
        loadingDialog.showFromActivity(this);
    }

    /**
     * 上传商品图片
     *
     * @param barcode   商品条码
     * @param imagePath 商品图片地址
     */
    private void uploadProductImage(String barcode, String imagePath) {
        // 图片上传
        String imageURL = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/image/sendproductimage");
        // Barcode and account go into the query string, and the same string is also passed to
        // FileUploadRequest. The barcode is added to the head map as well.
        String params = "barcode=" + barcode + "&" + "account=" + RamStatic.loginAccount.getAccount();
        String url = imageURL + "?" + params;

        Map<String, Object> head = new HashMap<>(HttpConfig.defaultParams);
        head.put("barcode", barcode);

        String tag = this.tag + "uploadImage";
        FileUploadRequest imageRequest = new FileUploadRequest(url, head, null, tag, params);
        // The file is posted under the part name uploadImage as uploadImage.jpg, whatever the
        // source file is called.
        imageRequest.setFileInfo("uploadImage", "uploadImage.jpg", imagePath, "image/jpg");
        RequestQueue.getRequestQueue().add(imageRequest);
        // Registering the tag lets onHttpResponse move on to the next photo on both success and
        // failure.
        addHandlerTag(tag);
    }

    /**
     * Reads the barcode in the field when the timer fires, not when it was scheduled. The reply is
     * parsed into SdkProductGuess and handled under the guessProduct tag.
     */
    private void requestProductGuess() {
        String url = HttpConfig.buildUrl("auth/pad/productguess/get/");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("barcode", barcodeEt.getText().toString());

        Object headers = ApiRequest.requestHeaders;

        String tag = this.tag + "guessProduct";
        ApiRequest apiRequest = new ApiRequest(url, params, SdkProductGuess.class, tag);
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());

        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(this.tag + "guessProduct");

        // Progress
        showLoadingRes(R.string.guess_product);
    }

    /**
     * Builds a search abbreviation from the name. Each character gives the first letter of its
     * first non-blank Hanyu Pinyin reading, and a character with no reading (digit, Latin letter,
     * punctuation) is kept as it is. For example, 茶杯1 gives c from cha2, b from bei1 and then 1,
     * so the result is cb1.
     */
    private String getPinyin() {
        String nameStr = nameEt.getText().toString();
        Logger.debug("pinyinEt nameStr = " + nameStr);

        char[] nameChars = nameStr.toCharArray();
        StringBuilder sbPinyin = new StringBuilder(nameEt.length());
        for (char nameChar : nameChars) {
            // Pinyin4j returns null for a non-Chinese character, which the null check turns into
            // the fallback.
            String[] strs = PinyinHelper.toHanyuPinyinStringArray(nameChar);
            boolean has = false;
            if (strs != null && strs.length > 0) {
                for (String str : strs) {
                    Logger.debug("str = " + str);
                    if (!StringUtils.isBlank(str)) {
                        sbPinyin.append(str.charAt(0));
                        has = true;
                        break;
                    }
                }
            }

            if (!has) {
                sbPinyin.append(nameChar);
            }
        }

        Logger.debug("pinyinEt pinyin = " + sbPinyin);

        return sbPinyin.toString();
    }

    /**
     * Every click wired by the binder arrives here and is told apart by view id.
     */
    @OnClick({R.id.scan_iv, R.id.create_btn, R.id.ok_btn, R.id.ctg_ll, R.id.fl_photo_add, R.id.print_tv, R.id.unit_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scan_iv:
                DeviceModeHelper.dispatchDefaultAction(this);
                break;
            case R.id.create_btn:
                // Set before setText, so the watcher starts no guess for a number generated
                // locally.
                ignoreBarcodeChange = true;
                barcodeEt.setText(NumberUtils.generateUniqueBarcode() + "");
                if (barcodeEt.length() > 0) {
                    barcodeEt.setSelection(barcodeEt.length());
                }
                break;
            case R.id.ctg_ll:
                Logger.debug("onClick ctg_ll");
                Intent intent = new Intent(this, ProductCategoryActivity.class);
                intent.putExtra("categoryOption", selectedCategory);
                // Request 24 passes the current category so the picker can show it. The choice
                // comes back in onActivityResult and is shown in ctgTv.
                startActivityForResult(intent, 24);
                break;
            case R.id.ok_btn:
                // The non-short-circuit & makes every field run testValidity and show its own
                // error. With &&, a bad barcode would hide the errors on the remaining fields.
                boolean checkResult = barcodeEt.testValidity();
                Logger.debug("checkResult = " + checkResult);

                checkResult = checkResult & nameEt.testValidity();
                Logger.debug("checkResult = " + checkResult);

                checkResult = checkResult & sellPriceEt.testValidity();
                Logger.debug("checkResult = " + checkResult);

                checkResult = checkResult & buyPriceEt.testValidity();
                Logger.debug("checkResult = " + checkResult);

                if (wholesaleEnabled) {
                    checkResult = checkResult & wholesalePriceEt.testValidity();
                }
                Logger.debug("checkResult = " + checkResult);

                checkResult = checkResult & stockEt.testValidity();
                Logger.debug("checkResult = " + checkResult);

                if (checkResult) {
                    String barcode = barcodeEt.getText().toString();
                    // A barcode already present in the local product table is rejected before
                    // anything is sent. This path returns while the checks below break, with the
                    // same effect.
                    if (ProductDb.getInstance().existsBarcode(barcode)) {
                        sendCode(R.string.has_same_barcode_product);
                        return;
                    }

                    if (selectedCategory == null) {
                        sendCode(R.string.select_category_first);
                        break;
                    }

                    if (wholesaleEnabled && selectedUnit == null) {
                        sendCode(R.string.pls_select_product_unit);
                        break;
                    }

                    // The barcode doubles as the product uid and the unit's product uid. It must
                    // therefore be all digits within long range, or parseLong throws
                    // NumberFormatException.
                    long pu = Long.parseLong(barcode);
                    sdkProduct = new SdkProduct(pu);
                    sdkProduct.setBarcode(barcode);
                    sdkProduct.setName(nameEt.getText().toString());
                    sdkProduct.setSdkCategory(selectedCategory.getSdkCategory());

                    BigDecimal sellPrice = NumberUtils.parseOrZero(sellPriceEt.getText().toString());
                    sdkProduct.setSellPrice(sellPrice);
                    // The customer price starts equal to the sell price.
                    sdkProduct.setCustomerPrice(sellPrice);

                    BigDecimal buyPrice = NumberUtils.parseOrZero(buyPriceEt.getText().toString());
                    sdkProduct.setBuyPrice(buyPrice);

                    if (wholesaleEnabled) {
                        sdkProduct.setSellPrice2(NumberUtils.parseOrZero(wholesalePriceEt.getText().toString()));

                        // A wholesale product gets exactly one unit: enabled, base, not a request
                        // unit, exchange quantity 1, linked to the selected unit's uid.
                        List<ProductUnitDto> productUnits = new ArrayList<>(1);
                        ProductUnitDto productUnit = new ProductUnitDto();
                        productUnit.setEnable(1);
                        productUnit.setExchangeQuantity(BigDecimal.ONE);
                        productUnit.setIsBase(1);
                        productUnit.setIsRequest(0);
                        productUnit.setProductUid(pu);
                        productUnit.setProductUnitUid(selectedUnit.getUid());

                        productUnits.add(productUnit);

                        sdkProduct.setProductUnits(productUnits);
                    }

                    BigDecimal stock = NumberUtils.parseOrZero(stockEt.getText().toString());
                    sdkProduct.setStock(stock);

                    sdkProduct.setIsCustomerDiscount(1);
                    sdkProduct.setEnable(1);

                    String pinyin = getPinyin();
                    sdkProduct.setPinyin(pinyin);
                    sdkProduct.setIsPoint(1);
                    // Created and updated times come from one call, so they are identical.
                    sdkProduct.setCreatedDatetime(DateUtils.getDateTimeString());
                    sdkProduct.setUpdatedDatetime(sdkProduct.getCreatedDatetime());

                    submitNewProduct(sdkProduct);
                }
                break;
            case R.id.print_tv:
                // Tapping the label toggles the checkbox as if the checkbox itself were tapped.
                printScb.performClick();
                break;
            case R.id.unit_ll:
                ActivityLauncher.openProductUnit(this, selectedUnit);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 58) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("qrCode");
                if (!StringUtils.isBlank(result)) {
                    // A scanned barcode already used by a stored product is refused. Otherwise
                    // setText passes it through the watcher, which starts a guess.
                    if (ProductDb.getInstance().findFirstProduct("barcode=?", new String[]{result}) != null) {
                        sendCode(R.string.has_same_barcode_product);
                    } else {
                        barcodeEt.setText(result);
                    }
                }
            }
        } else if (requestCode == 24) {
            if (resultCode == RESULT_OK) {
                selectedCategory = (SdkCategoryOption) data.getSerializableExtra("categoryOption");
                ctgTv.setText(selectedCategory.geteShopDisplayName());
            }
        } else if (requestCode == 79) {
            if (resultCode == RESULT_OK) {

                if (null == data) {
                    return;
                }

                // 获取选择的图片集合
                photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // getIntegerArrayListExtra returns null when the extra is absent, and
                // refreshPhotoViews treats a null photoPaths as no photos.
                photoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");

                refreshPhotoViews();

            }
        } else if (requestCode == 84) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                List<Product> productList = new ArrayList<>(1);
                productList.add(product);

                // The pricing flags are cloned and the label tail copied, so the queued job keeps
                // the values from this moment.
                PrintTask task = new PrintTask(productList, SettingsLoader.pricingFlags.clone(), new String(SettingsLoader.labelTail));
                task.setHaveToTrace(true);
                PrintService.getInstance().addPrintJob(task);

                PrintEvent event = new PrintEvent();
                event.setUid(product.getSdkProduct().getUid());
                event.setClazz(PrintTask.class);
                // intValue drops any fraction, so a quantity of 2.5 is reported as 2.
                event.setQty(product.getQty().intValue());
                event.setIndex(0);
                event.setStatus(0);
                BusProvider.getInstance().post(event);
            }

            // Runs whatever the print screen returned, so cancelling the label still closes this
            // screen and hands back the new product.
            finishWithProduct();
        } else if (requestCode == 145) {
            if (resultCode == RESULT_OK) {
                selectedUnit = (SyncProductUnit) data.getSerializableExtra("unit");
                unitTv.setText(selectedUnit.getName());
            }
        }
    }

    /**
     * Posts status 1 with the add_product tag, the same tag the loading dialog was built with.
     * onLoadingEvent continues the flow when an event with callBackCode 1 arrives.
     */
    private void onProductAddSuccess() {
        String tag = this.tag + "add_product";

        LoadingEvent event = new LoadingEvent();
        event.setTag(tag);
        event.setStatus(1);
        event.setType(0);
        event.setMsg(ViewHelper.getString(R.string.add_product_success));
        BusProvider.getInstance().post(event);
    }

    /**
     * Uploads the next queued photo and drops it from photoPaths, or reports the add as finished
     * when none is left.
     */
    private void uploadNextImageOrFinish() {
        // Uploads run one at a time, because each reply, success or failure, calls back here. With
        // three photos the order is: add reply, photo 1, photo 2, photo 3, then the success event.
        // Only photoPaths shrinks; photoIds is left as it is.
        if (ListUtil.isNotEmpty(photoPaths)) {  //上传图片
            uploadProductImage(barcodeEt.getText().toString(), photoPaths.get(0));
            photoPaths.remove(0);
        } else {
            // 添加商品成功的发消息的路径
            onProductAddSuccess();
        }
    }

    /**
     * A null guess leaves the form untouched. Otherwise the barcode, name and sell price are
     * overwritten and the cursor moves to the end.
     */
    private void fillGuessedProduct(SdkProductGuess productGuess) {
        if (productGuess != null) {
            barcodeEt.setText(productGuess.getBarcode());
            nameEt.setText(productGuess.getProductName());
            sellPriceEt.setText(NumberUtils.formatDefault(productGuess.getSellPrice()));

            barcodeEt.setSelection(barcodeEt.length());
        }
    }

    @SuppressWarnings("unchecked")
    @Subscribe
    public void onHttpResponse(ApiRespondData respondData) {
        String tag = respondData.getTag();

        Logger.debug(("" + "data.tag = " + tag + ", isSuccess = " + respondData.isSuccess()));
        if (this.handlerTags.contains(tag)) {
            if (respondData.isSuccess()) {
                if (tag.contains("add_product")) {
                    // 添加商品成功之后，依次进行每个图片的上传
                    uploadNextImageOrFinish();
                }

                if (tag.contains("uploadImage")) {
                    uploadNextImageOrFinish();
                }

                if (tag.contains("guessProduct")) {
                    productGuess = (SdkProductGuess) respondData.getResult();
                    fillGuessedProduct(productGuess);

                    hideLoading();
                }
            } else {
                if (tag.contains("add_product")) {
                    // 这个地方要区分是网络原因还是服务器返回错误原因
                    if (respondData.getVolleyError() == null) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(2);
                        event.setType(0);
                        event.setMsg(respondData.getAllErrorMessage());
                        BusProvider.getInstance().post(event);
                    } else {
                        loadingDialog.dismissAllowingStateLoss();

                        if (resumed) {
                            NetWarningDialog.newInstance().showFromActivity(this);
                        }
                    }
                } else if (tag.contains("guessProduct")) {
                    hideLoading();

                    // A timeout is reported as a message, like a server-side failure, while any
                    // other transport error opens the network warning if the activity is resumed.
                    if (respondData.getVolleyError() != null && respondData.getVolleyError().getClass() != TimeoutError.class) {
                        if (resumed) {
                            NetWarningDialog.newInstance().showFromActivity(this);
                        }
                    } else {
                        String msg = respondData.getMessage();
                        if (StringUtils.isBlank(msg)) {
                            sendCode(R.string.guess_product_error);
                        } else {
                            sendMessage(msg);
                        }
                    }
                } else if (tag.contains("uploadImage")) {
                    hideLoading();

                    sendCode(R.string.upload_image_fail);
                    // A failed photo is reported, but the chain continues: the remaining photos
                    // still upload and the add still ends in the success event.
                    uploadNextImageOrFinish();
                }
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (event.getCallBackCode() == 1) {
            SettingsStore.setPrintOnSave(printScb.isChecked());
            if (printScb.isChecked()) {
                Intent intent = new Intent(this, PopProductLabelPrintActivity.class);
                // Stock is passed as the product quantity, which the request 84 branch later reads
                // for the PrintEvent.
                Product product = new Product(sdkProduct, sdkProduct.getStock());
                intent.putExtra("product", product);
                intent.putExtra("args_from", 1001);
                ActivityLauncher.startForResult84(this, intent);
            } else {
                finishWithProduct();
            }
        }
    }

    private void finishWithProduct() {
        Intent data = new Intent();
        // Hands the built product back to the caller under the key sdkProduct.
        data.putExtra("sdkProduct", sdkProduct);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending lookup so no request fires after the activity is gone.
        searchTimer.cancel();
        super.onDestroy();
    }

    @Subscribe
    public void onInputEvent(InputEvent inputEvent) {
        // Only type 0 input received while resumed is used. Input that arrives while the screen is
        // in the background is dropped.
        if (inputEvent.getType() == 0 && resumed) {
            final String data = inputEvent.getData();
            Logger.debug("ScannerActivity onInputEvent data = " + data);

            if (!StringUtils.isBlank(data)) {
                // setText passes through the watcher, which starts the one-second guess.
                // runOnUiThread moves the update to the main thread when the event was posted from
                // another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        barcodeEt.setText(data);
                    }
                });
            }
        }
    }
}
