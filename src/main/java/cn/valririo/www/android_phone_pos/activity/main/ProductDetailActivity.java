/*
 * Shows one product for adding to or editing a sale line and returns the edited Product to the
 * caller. onCreate reads the product, position and source from the intent, binds views, fills
 * prices, flags and the attribute list, and schedules a scale connection; refreshPrice redraws
 * prices from the manual discount whenever the product changes. The qty, tags, selectedGuiders and
 * remark fields hold pending edits, fed by the quantity buttons, the attribute adapter, scale
 * events and the child screens handled in onActivityResult. Only the choose button, after
 * attribute and stock checks, writes these onto a product and finishes with RESULT_OK, either
 * directly or through stockCheckCallback.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductStockHelper;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.SpaceItemDecoration;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.hardware.scale.ScaleBase;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.ProductConverter;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.CustomNetworkImageView;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;

import hardware.scale.ScaleFactory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProductDetailActivity extends BaseActivity {

    /**
     * ButterKnife.bind in onCreate fills these fields, so they are null before that call and after
     * unbind; each id must match the lookup the binder performs.
     */
    @Bind(R.id.image)
    CustomNetworkImageView image;
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.current_price_tv)
    TextView currentPriceTv;
    @Bind(R.id.old_price_tv)
    TextView oldPriceTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.tag_rcv)
    RecyclerView tagRcv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.choose_btn)
    Button chooseBtn;
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.subtract_iv)
    ImageView subtractIv;
    @Bind(R.id.qty_et)
    EditText qtyEt;
    @Bind(R.id.add_iv)
    ImageView addIv;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.img_rl)
    RelativeLayout imgRl;
    @Bind(R.id.discount_flag_iv)
    ImageView discountFlagIv;
    @Bind(R.id.guider_flag_iv)
    ImageView guiderFlagIv;
    @Bind(R.id.remark_flag_iv)
    ImageView remarkFlagIv;
    @Bind(R.id.not_wholesale_ll)
    LinearLayout notWholesaleLl;
    @Bind(R.id.wholesale_current_price_tv)
    TextView wholesaleCurrentPriceTv;
    @Bind(R.id.wholesale_old_price_tv)
    TextView wholesaleOldPriceTv;
    @Bind(R.id.wholesale_subtract_iv)
    ImageView wholesaleSubtractIv;
    @Bind(R.id.wholesale_qty_et)
    EditText wholesaleQtyEt;
    @Bind(R.id.wholesale_add_iv)
    ImageView wholesaleAddIv;
    @Bind(R.id.wholesale_gift_tv)
    TextView wholesaleGiftTv;
    @Bind(R.id.wholesale_ll)
    LinearLayout wholesaleLl;

    /**
     * Index of the sale line being edited, or -1 when the product is being added; this choice
     * drives copying, the button label, the starting qty and how stock is checked on confirm.
     */
    private int position;
    /**
     * Only carried through: read from the intent and put back unchanged into the result intent.
     */
    private int groupPosition;
    private Product product;
    private SdkProduct sdkProduct;
    /**
     * Pending quantity; readQtyInput overwrites it from the visible quantity field before every
     * use in onClick.
     */
    private BigDecimal qty;
    private String remark;
    /**
     * Working copies of the product's selected attributes, built by loadAttributes and handed to
     * AttributeAdapter; they are set on the product only when the sale line is confirmed.
     */
    private List<SdkProductAttribute> tags;
    /**
     * Starts as the product's guiders and is replaced by the list returned from the guider picker.
     */
    private List<SdkGuider> selectedGuiders;
    private List<SyncProductAttributePackage> attributePackages;

    /**
     * Maintained by the global layout listener in onCreate and read when the root layout is
     * tapped.
     */
    private boolean keypadVisible;
    private boolean checkedFlag = false;
    /**
     * True when RamStatic.hasAuth accepts either of the two ids; the non-short-circuit | calls
     * hasAuth both times. A successful auth dialog in onClick sets it to true for the rest of this
     * screen.
     */
    private boolean discountAuthorized = RamStatic.hasAuth(1356752322002306705L) | RamStatic.hasAuth(1356752328991462543L);
    private boolean wholesaleMode = false;
    private Drawable dividerDrawable;
    private List<SdkProductAttribute> allTags;
    /**
     * Source 0, the default, enables the cover-image picker for cashiers with the matching
     * permission; source 2 disables the discount, guider and quantity controls.
     */
    private int fromSource = 0;

    /**
     * Last reading seen on the event thread; a reading equal to it is ignored, so the displayed
     * quantity only changes when the weight changes.
     */
    private BigDecimal lastWeight = BigDecimal.ZERO;
    /**
     * Copied from lastWeight on the UI thread and, in continue mode, reduced by the previously
     * weighed amount before display.
     */
    private BigDecimal realWeight = BigDecimal.ZERO;
    private boolean weighting;
    private ScaleBase scale;
    /**
     * Set by the first scale event; connectScale then returns at once, so a scale that is already
     * reporting is not started a second time.
     */
    private boolean scaleEventReceived = false;
    /**
     * Filled only for scale-enabled products without a time attribute that have a named base unit;
     * convertWeight passes it to the unit converter.
     */
    private String unitName;
    private long unitUid;
    /**
     * onCreate posts connectScale this many milliseconds after setup, and the run is skipped if
     * the activity is no longer active by then.
     */
    private long delayMillis = 500;

    /**
     * Redraws prices and moves focus to the choose button before deferring to the base result;
     * refreshPrice dereferences product and sdkProduct, so this must not run before onCreate has
     * assigned them.
     */
    @Override
    protected boolean shouldInit() {
        refreshPrice();
        chooseBtn.requestFocus();
        return super.shouldInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before any view setup when restored is already true; the data-lost branch below
        // sets the flag itself before sending the user to the welcome screen.
        if (restored) {
            return;
        }

        if (RamStatic.isDataLost()) {
            restored = true;
            redirectToWelcome();
            return;
        }

        // From API 21 the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(ViewHelper.getColor(R.color.status_bar_transparent_bg));
        }

        // setContentView must precede ButterKnife.bind, which needs every bound id to exist in
        // this layout.
        setContentView(R.layout.activity_product_detail_new);
        ButterKnife.bind(this);
        registerBus();
        wholesaleMode = RamStatic.isWholesale();

        //设置图片区域的高度
        int width = KeyboardUtil.getScreenSize(this).x;
        // The image area gets a 16:10 height from the screen width: a 1080-pixel-wide screen gives
        // 1080 * 10 / 16 = 675 pixels.
        int height = width * 10 / 16;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        imgRl.setLayoutParams(params);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootLl.setFitsSystemWindows(false);
        }

        // The product extra is required, since it is dereferenced below without a null check;
        // position and groupPosition default to -1 and from defaults to 0.
        product = (Product) getIntent().getSerializableExtra("product");
        position = getIntent().getIntExtra("position", -1);
        groupPosition = getIntent().getIntExtra("groupPosition", -1);
        fromSource = getIntent().getIntExtra("from", 0);

        // For a new line the screen works on the result of deepCopy() instead of the object read
        // from the intent.
        if (position == -1) {
            product = product.deepCopy();
        }

        selectedGuiders = product.getSdkGuiders();

        Logger.debug("ProductDetailActivity product = " + product);
        Logger.debug("ProductDetailActivity selectedGuiders = " + selectedGuiders);

        sdkProduct = product.getSdkProduct();
        // A new line starts qty at one and an edited line at its existing quantity; the quantity
        // field itself is filled from product.getQty() further down, and readQtyInput replaces qty
        // from that field before use.
        if (position == -1) {
            qty = BigDecimal.ONE;
        } else {
            qty = product.getQty().add(BigDecimal.ZERO);
        }

        nameTv.setText(sdkProduct.getName());
        if (position > -1) {
            chooseBtn.setText(R.string.modify);
        }

        image.setDefaultImageResId(ViewHelper.getProductBgBig());
        image.setErrorImageResId(ViewHelper.getProductBgBig());

        // Cover images are looked up by the product barcode with isCover equal to "1".
        List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?",
                new String[]{product.getSdkProduct().getBarcode(), "1"});
        SdkProductImage sdkProductImage = null;
        if (sdkProductImages.size() > 0) {
            // Each image with a non-empty path replaces the earlier pick, so the last such row
            // wins; with none, sdkProductImage stays null and the else branch below runs.
            for (SdkProductImage sdkProductImage2 : sdkProductImages) {
                if (sdkProductImage2.getPath() != null && !sdkProductImage2.getPath().equals("")) {
                    sdkProductImage2.setPath(sdkProductImage2.getPath());
                    sdkProductImage = sdkProductImage2;
                }
            }
        }

        if (sdkProductImage != null && sdkProductImage.getPath() != null) {
            String imgUrlTemp = HttpConfig.getImageBaseUrl();
            String imgUrl = imgUrlTemp + sdkProductImage.getPath();
            image.setImageUrl(imgUrl, RequestQueue.getImageLoader());
            Logger.debug("imgUrl = " + imgUrl);
        } else {
            // With no cover the loader is cleared; for source 0 and cashiers holding the image
            // permission, the empty placeholder and detail background are used instead of the
            // default product background.
            image.setImageUrl(null, RequestQueue.getImageLoader());
            if (fromSource == 0 && RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                image.setDefaultImageResId(R.drawable.empty);
                image.setErrorImageResId(R.drawable.empty);
                imgRl.setBackgroundColor(getResources().getColor(R.color.color_detail_bg));
            }

        }

        // Only for source 0 and the same permission checked above does the image become clickable;
        // the tap starts a screen for a result with the SdkProduct as the "product" extra.
        if (fromSource == 0 && RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("product", product.getSdkProduct());
                    ActivityLauncher.startForResult172(activeInstance, intent);
                }
            });
        }

        // The old price always starts as the retail sell price; refreshPrice later decides whether
        // it is struck through or hidden.
        oldPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
        oldPriceTv.getPaint().setAntiAlias(true);

        // Wholesale mode swaps the retail quantity block for the wholesale one, shows sellPrice2
        // and relabels the guider button as stock; onClick opens the stock list for that button in
        // this mode.
        if (wholesaleMode) {
            notWholesaleLl.setVisibility(View.GONE);
            wholesaleLl.setVisibility(View.VISIBLE);

            BigDecimal sellPrice2 = sdkProduct.getSellPrice2();
            wholesaleOldPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sellPrice2));
            wholesaleOldPriceTv.getPaint().setAntiAlias(true);

            //显示分店库存
            Drawable drawable = getResources().getDrawable(R.drawable.stock);
            guiderTv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            guiderTv.setCompoundDrawablePadding(4);
            guiderTv.setText(R.string.stock);

            wholesaleCurrentPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sellPrice2));
            wholesaleQtyEt.setText(NumberUtils.formatDefault(product.getQty()));
            if (wholesaleQtyEt.length() > 0) {
                wholesaleQtyEt.setSelection(wholesaleQtyEt.length());
            }

            if (SettingsLoader.qtyEditable) {
                wholesaleQtyEt.setEnabled(true);
            } else {
                wholesaleQtyEt.setEnabled(false);
            }

            // The gift entry is shown only when the cashier lacks the checked permission; an
            // existing gift with the same barcode in RamStatic.shared.clearedProducts becomes
            // giftProduct and its quantity is shown.
            if (!RamStatic.cashierData.getLoginCashier().hasAuth(1473430314500210927L)) {
                wholesaleGiftTv.setVisibility(View.VISIBLE);
                for (Product clearedProduct : RamStatic.shared.clearedProducts) {
                    if (clearedProduct.getSdkProduct().getBarcode().equals(product.getSdkProduct().getBarcode())) {
                        giftProduct = clearedProduct;
                        wholesaleGiftTv.setText(getString(R.string.wholesale_gift_qty) + NumberUtils.formatDefault(giftProduct.getQty()));
                        break;
                    }
                }
            } else {
                wholesaleGiftTv.setVisibility(View.GONE);
            }
        }

        // Each flag icon mirrors one pending edit: a non-empty remark, at least one guider, and a
        // manual discount different from NumberUtils.HUNDRED.
        remark = product.getRemarks();
        if (!StringUtils.isNullOrEmpty(remark)) {
            remarkFlagIv.setVisibility(View.VISIBLE);
        } else {
            remarkFlagIv.setVisibility(View.GONE);
        }

        if (ListUtil.isNotEmpty(selectedGuiders)) {
            guiderFlagIv.setVisibility(View.VISIBLE);
        } else {
            guiderFlagIv.setVisibility(View.GONE);
        }

        if (product.getManualDiscount().compareTo(NumberUtils.HUNDRED) != 0) {
            discountFlagIv.setVisibility(View.VISIBLE);
        } else {
            discountFlagIv.setVisibility(View.GONE);
        }

        // loadAttributes must run before the adapter is built because it creates
        // attributePackages, allTags and tags.
        loadAttributes(sdkProduct);
        loadLinkedProducts();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tagRcv.setLayoutManager(layoutManager);

        AttributeAdapter attributeAdapter = new AttributeAdapter(this, product, attributePackages, allTags, tags, linkedProducts);
        // Picking a linked product in the list replaces the product being edited and redraws
        // prices; qty, tags, guiders and remark stay with this screen and are written onto the new
        // product on confirm.
        attributeAdapter.setProductSelectListener(new AttributeAdapter.ProductSelectListener() {
            @Override
            public void onProductSelected(Product product) {
                ProductDetailActivity.this.product = product;
                ProductDetailActivity.this.sdkProduct = product.getSdkProduct();
                refreshPrice();
            }
        });

        tagRcv.setAdapter(attributeAdapter);
        // The null check keeps the spacing decoration from being added more than once.
        if (dividerDrawable == null) {
            dividerDrawable = getResources().getDrawable(R.drawable.rc_space);
            tagRcv.addItemDecoration(new SpaceItemDecoration(this, 0, dividerDrawable));
        }

        // Discount and guider buttons appear only in function modes 0 and 1.
        if (SettingsLoader.funMode == 0 ||
                SettingsLoader.funMode == 1) {
            discountTv.setVisibility(View.VISIBLE);
            guiderTv.setVisibility(View.VISIBLE);
        } else {
            discountTv.setVisibility(View.GONE);
            guiderTv.setVisibility(View.GONE);
        }

        // Both quantity fields are filled from product.getQty() in every mode; readQtyInput reads
        // whichever one matches wholesaleMode.
        qtyEt.setText(NumberUtils.formatDefault(product.getQty()));
        wholesaleQtyEt.setText(NumberUtils.formatDefault(product.getQty()));
        if (qtyEt.length() > 0) {
            qtyEt.setSelection(qtyEt.length());
        }
        if (SettingsLoader.qtyEditable) {
            qtyEt.setEnabled(true);
        } else {
            qtyEt.setEnabled(false);
        }

        // Source 2 locks discount, guider and retail quantity edits, while remark, attributes and
        // confirm stay usable.
        if (fromSource == 2) {
            discountTv.setEnabled(false);
            guiderTv.setEnabled(false);
            addIv.setEnabled(false);
            subtractIv.setEnabled(false);
            qtyEt.setEnabled(false);
            qtyEt.setClickable(false);
        }
        // TYPE_NULL keeps the soft keyboard from opening on focus; tapping a quantity field in
        // onClick switches it to a numeric type and shows the keyboard.
        qtyEt.setInputType(InputType.TYPE_NULL);
        wholesaleQtyEt.setInputType(InputType.TYPE_NULL);

        // Counts the keyboard as visible when the hidden part of the window exceeds 15% of the
        // root height: with a 1920-pixel root, a gap over 288 pixels counts as shown. When it
        // closes, both quantity fields return to TYPE_NULL so a later focus does not reopen it.
        rootLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootLl.getWindowVisibleDisplayFrame(r);
                // get screen height and calculate the difference with the useable area from the r
                int height = rootLl.getRootView().getHeight();
                int diff = height - r.bottom;

                Log.d(tag, "keypadHeight = " + diff);
                if (diff > height * 0.15) {
                    keypadVisible = true;
                } else {
                    // keyboard probably hidden
                    keypadVisible = false;
                    qtyEt.setInputType(InputType.TYPE_NULL);
                    wholesaleQtyEt.setInputType(InputType.TYPE_NULL);
                }
            }
        });

        // weighting must be set before the delayed connectScale runs, because connectScale returns
        // early for products that are not weighed.
        weighting = sdkProduct.isWeighting();
        rootLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive()) {
                    connectScale();
                }
            }
        }, delayMillis);

        // Unit name and uid are taken only when the product has no time attribute and the scale is
        // enabled with a named base unit; otherwise they keep null and 0.
        if (sdkProduct.getTimeAttribute() == null) {
            if (RamStatic.isScaleEnabled()) {
                SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                if (baseUnit != null && baseUnit.getSyncProductUnit() != null
                        && StringUtils.isNotEmpty(baseUnit.getSyncProductUnit().getName())) {
                    unitName = baseUnit.getSyncProductUnit().getName();
                    unitUid = baseUnit.getSyncProductUnit().getUid();
                }
            } else {
                unitName = null;
                unitUid = 0L;
            }
        }
    }

    /**
     * Function mode 4 reapplies immersive mode on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode();
        }
    }

    /**
     * Handles scale bus events and posts view changes through runOnUiThread. Type 2 reports a
     * connection result: status -1 shows an error, and the loading dialog from connectScale is
     * hidden in either case. Other events carry a weight that is applied only for weighed products
     * and only when it differs from lastWeight.
     */
    @com.squareup.otto.Subscribe
    public void onScaleEvent(final ScaleEvent scaleEvent) {
        if (scaleEvent != null) {
            scaleEventReceived = true;
        }

        if (scaleEvent.getType() == 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int connectResult = scaleEvent.getStatus();
                    if (connectResult == -1) {
                        sendCode(R.string.connect_scale_error);
                    }

                    hideLoading();
                }
            });

            return;
        }

        BigDecimal tempWeight = scaleEvent.getWeight();
        Logger.debug("ScaleEvent = " + tempWeight);
        if (tempWeight != null && tempWeight.compareTo(lastWeight) != 0) {
            if (!weighting) {
                return;
            }

            lastWeight = tempWeight;
            Logger.debug("ScaleEvent lastWeight= " + lastWeight);

            runOnUiThread(new Runnable() {
                public void run() {
                    if (!isActive()) {
                        return;
                    }
                    realWeight = lastWeight;
                    RamStatic.shared.sellingData.scaleWeight = realWeight;

                    if (SettingsLoader.isScaleContinueMode) {
                        Logger.debug("realWeight = " + String.valueOf(realWeight) + ", lastScaleQty = " + RamStatic.shared.sellingData.lastScaleWeight);
                        // Example: a reading of 1.250 with lastScaleWeight 0.250 shows 1.000.
                        realWeight = realWeight.subtract(RamStatic.shared.sellingData.lastScaleWeight);
                    }

                    // Scale model 7 shows three decimal places; other models use the default
                    // format.
                    BigDecimal convertedWeight = convertWeight(realWeight);
                    if (SettingsLoader.scaleModel == 7) {
                        qtyEt.setText(NumberUtils.formatDecimal(convertedWeight, "0", 3));
                    } else {
                        qtyEt.setText(NumberUtils.formatDefault(convertedWeight));
                    }
                }
            });
        }
    }

    /**
     * Returns the weight unchanged unless unit conversion is on; then ProductConverter converts it
     * for unitName, which stays null when no named base unit was found.
     */
    private BigDecimal convertWeight(BigDecimal weight) {
        if (SettingsLoader.convertScaleUnit) {
            weight = ProductConverter.convertByUnit(unitName, weight);
        }

        return weight;
    }

    /**
     * Returns if a scale event already arrived, if the sell mode is not 1, 2 or 6, or if the
     * product is not weighed or the scale is disabled; it also skips when ScaleFactory returns
     * null or no Bluetooth scale address is stored. startWeighing then runs on a new thread, and
     * the loading dialog stays up until a type 2 event hides it.
     */
    public void connectScale() {
        if (scaleEventReceived) {
            return;
        }
        if (RamStatic.shared.sellMode == 1 ||
                RamStatic.shared.sellMode == 2 ||
                RamStatic.shared.sellMode == 6) {
            if (!weighting) {
                return;
            }

            if (!RamStatic.isScaleEnabled()) {
                return;
            }

            scale = ScaleFactory.createScale();
            if (scale != null && !TextUtils.isEmpty(SettingsStore.getBluetoothScaleAddress())) {
                showLoadingRes(R.string.connect_scale_ing);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        scale.startWeighing();
                    }
                }).start();
            }
        }
    }

    /**
     * Each request code is checked on its own, and data is read without a null check whenever the
     * result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("ProductDetailActivity onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);

        // 商品折扣
        if (requestCode == 13) {
            if (resultCode == Activity.RESULT_OK) {
                // The discount screen returns a whole Product, which replaces the current one
                // before prices and the discount flag are redrawn.
                product = (Product) data.getSerializableExtra("product");
                refreshPrice();
                if (product.getManualDiscount().compareTo(NumberUtils.HUNDRED) != 0) {
                    discountFlagIv.setVisibility(View.VISIBLE);
                } else {
                    discountFlagIv.setVisibility(View.GONE);
                }
            }
        }

        // 商品备注
        if (requestCode == 42) {
            if (resultCode == Activity.RESULT_OK) {
                remark = data.getStringExtra("remark");
                if (!StringUtils.isNullOrEmpty(remark)) {
                    remarkFlagIv.setVisibility(View.VISIBLE);
                } else {
                    remarkFlagIv.setVisibility(View.GONE);
                }
            }
        }

        // 员工
        if (requestCode == 41) {
            if (resultCode == Activity.RESULT_OK) {
                selectedGuiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");

                if (ListUtil.isNotEmpty(selectedGuiders)) {
                    guiderFlagIv.setVisibility(View.VISIBLE);
                } else {
                    guiderFlagIv.setVisibility(View.GONE);
                }
            }
        }

        // 设置商品图片
        if (requestCode == 172) {
            if (resultCode == RESULT_OK) {
                // An empty path resets the image to the empty placeholder, a path containing
                // "http" goes through the image loader, and any other path is decoded from local
                // storage with downsampling.
                String path = data.getStringExtra("cover_path");

                if (TextUtils.isEmpty(path)) {
                    image.setImageUrl(null, RequestQueue.getImageLoader());
                    image.setDefaultImageResId(R.drawable.empty);
                    image.setErrorImageResId(R.drawable.empty);
                } else if (path.contains("http")) {
                    image.setImageUrl(path, RequestQueue.getImageLoader());
                } else {
                    // A first pass reads only the bounds; the sample size then doubles while both
                    // half-dimensions divided by it still exceed the view width. Example: a
                    // 4000x3000 file and a 500-pixel view give halves 2000 and 1500, the size goes
                    // 1, 2, 4 and stops because 1500 / 4 = 375 is not over 500, so the bitmap
                    // decodes at about 1000x750.
                    int inSampleSize = 1;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);

                    if (options.outHeight > image.getWidth() || options.outWidth > image.getWidth()) {
                        int heightRatio = options.outHeight / 2;
                        int widthRatio = options.outWidth / 2;

                        while ((heightRatio / inSampleSize) > image.getWidth() && (widthRatio / inSampleSize) > image.getWidth()) {
                            inSampleSize *= 2;
                        }
                    }

                    options.inSampleSize = inSampleSize;
                    options.inJustDecodeBounds = false;

                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    image.setLocalImageBitmap(bitmap);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel only a remote path is applied; local paths are ignored.
                if (data != null) {
                    String path = data.getStringExtra("cover_path");

                    if (!TextUtils.isEmpty(path)) {
                        if (path.contains("http")) {
                            image.setImageUrl(path, RequestQueue.getImageLoader());
                        }
                    }
                }
            }
        }

        // Merges the returned gift into RamStatic.shared.clearedProducts by barcode: a quantity of
        // zero or less removes the match and clears giftProduct, while a positive one updates it.
        // The loop breaks right after removing, so iteration does not continue past the removal.
        // With no match the product is added with amount zero even when its quantity is zero, and
        // the label then shows the plain gift text.
        if (requestCode == 173) {
            if (resultCode == RESULT_OK) {
                Product chooseProduct = (Product) data.getSerializableExtra("product");
                BigDecimal qty = chooseProduct.getQty();

                boolean find = false;
                for (Product clearedProduct : RamStatic.shared.clearedProducts) {
                    if (clearedProduct.getSdkProduct().getBarcode().equals(chooseProduct.getSdkProduct().getBarcode())) {
                        if (qty.compareTo(BigDecimal.ZERO) <= 0) {
                            RamStatic.shared.clearedProducts.remove(clearedProduct);
                            giftProduct = null;
                        } else {
                            clearedProduct.setQty(qty);
                            giftProduct = chooseProduct;
                        }
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    chooseProduct.setAmount(BigDecimal.ZERO);
                    RamStatic.shared.clearedProducts.add(chooseProduct);
                    giftProduct = chooseProduct;
                }

                if (giftProduct == null || giftProduct.getQty().compareTo(BigDecimal.ZERO) <= 0) {
                    wholesaleGiftTv.setText(getString(R.string.wholesale_gift));
                } else {
                    wholesaleGiftTv.setText(getString(R.string.wholesale_gift_qty) + NumberUtils.formatDefault(giftProduct.getQty()));
                }
            }
        }
    }

    /**
     * Gift line for this product, either taken from clearedProducts or created with zero quantity
     * on the first gift tap; null when none exists.
     */
    private Product giftProduct;
    /**
     * Products found from the product's attribute5 value; stays null when that value is empty.
     */
    private List<SdkProduct> linkedProducts;

    /**
     * Uses the manual discount against NumberUtils.HUNDRED as the no-discount value. If HUNDRED
     * holds 100, a discount of 80 on a 25.00 sell price gives 25.00 * 80 / 100 = 20.00 with the
     * old price struck through, while a discount above HUNDRED raises the price and hides the old
     * price. In the no-discount branch only the retail current price is rewritten and both old
     * prices are hidden.
     */
    private void refreshPrice() {
        BigDecimal discount = product.getManualDiscount();
        Logger.debug("setProduct discount = " + discount);
        if (discount.compareTo(NumberUtils.HUNDRED) != 0) {
            BigDecimal sellPrice = sdkProduct.getSellPrice();
            // 批发价
            if (wholesaleMode) {
                BigDecimal sellPrice2Discount = sdkProduct.getSellPrice2().multiply(discount).divide(NumberUtils.HUNDRED);
                if (discount.compareTo(NumberUtils.HUNDRED) < 0) {
                    wholesaleOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    wholesaleOldPriceTv.setVisibility(View.VISIBLE);
                } else {
                    wholesaleOldPriceTv.setVisibility(View.GONE);
                }

                wholesaleCurrentPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sellPrice2Discount));
            }

            BigDecimal sellPriceDiscount = sellPrice.multiply(discount).divide(NumberUtils.HUNDRED);

            currentPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sellPriceDiscount));
            if (discount.compareTo(NumberUtils.HUNDRED) < 0) {
                oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                oldPriceTv.setVisibility(View.VISIBLE);
            } else {
                oldPriceTv.setVisibility(View.GONE);
            }
        } else {
            currentPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
            oldPriceTv.setVisibility(View.GONE);
            wholesaleOldPriceTv.setVisibility(View.GONE);
        }
    }

    /**
     * Copies seven fields into a new attribute so the working tag list never holds the product's
     * own attribute objects.
     */
    private SdkProductAttribute copyAttribute(SdkProductAttribute therTag) {
        SdkProductAttribute attribute = new SdkProductAttribute();
        attribute.setUid(therTag.getUid());
        attribute.setPackageUid(therTag.getPackageUid());
        attribute.setAttributeGroup(therTag.getAttributeGroup());
        attribute.setAttributeName(therTag.getAttributeName());
        attribute.setAttributeValue(therTag.getAttributeValue());
        attribute.setSortValue(therTag.getSortValue());
        attribute.setOriginalAttributeValue(therTag.getOriginalAttributeValue());
        return attribute;
    }

    /**
     * Parses the quantity field that matches wholesaleMode into qty. Empty text or a lone "."
     * gives zero, a leading dot gets a zero prefix so ".5" becomes 0.5, and unparsable text shows
     * an input error and also gives zero.
     */
    private void readQtyInput() {
        String qtyStr = wholesaleMode ? wholesaleQtyEt.getText().toString() : qtyEt.getText().toString();
        if (qtyStr.equals("") || qtyStr.equals(".")) {
            qty = BigDecimal.ZERO;
        } else {
            if (qtyStr.startsWith(".")) {
                qtyStr = "0" + qtyStr;
            }
            try {
                qty = new BigDecimal(qtyStr);
            } catch (Exception e) {
                Logger.error(e);
                sendCode(R.string.input_error);
                qty = BigDecimal.ZERO;
            }
        }
    }

    /**
     * One handler serves every clickable id, and the binder routes all of them here.
     */
    @OnClick({R.id.root_ll, R.id.close_ll, R.id.discount_tv, R.id.choose_btn,
            R.id.guider_tv, R.id.remark_tv, R.id.add_iv, R.id.qty_et,
            R.id.subtract_iv, R.id.wholesale_subtract_iv, R.id.wholesale_qty_et,
            R.id.wholesale_add_iv, R.id.wholesale_gift_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wholesale_gift_tv:
                // 商品赠品
                if (giftProduct == null) {
                    // The first gift tap creates a zero-quantity gift for the same SdkProduct; it
                    // joins clearedProducts only when a returned gift is merged there.
                    giftProduct = new Product(product.getSdkProduct(), BigDecimal.ZERO);
                }
                ActivityLauncher.openProductGift(this, giftProduct);
                break;
            case R.id.add_iv:
            case R.id.wholesale_add_iv:
                // Weighed products cannot be stepped by hand while the scale is enabled.
                if (weighting && RamStatic.isScaleEnabled()) {
                    sendCode(R.string.weight_product_cannot_modify_qty);
                    return;
                }

                // The step comes from RamStatic.getQtyStep, and the sum must stay strictly below
                // NINE_NINE_NINE, otherwise qty keeps the value read and an error is shown. Both
                // quantity fields are rewritten so either mode shows the same value.
                if (SettingsLoader.qtyEditable) {
                    readQtyInput();
                    BigDecimal decimal = RamStatic.getQtyStep(sdkProduct);
                    if (qty.add(decimal).compareTo(NumberUtils.NINE_NINE_NINE) < 0) {
                        qty = qty.add(decimal);

                        qtyEt.setText(NumberUtils.formatDefault(qty));
                        if (qtyEt.length() > 0) {
                            qtyEt.setSelection(qtyEt.length());
                        }

                        wholesaleQtyEt.setText(NumberUtils.formatDefault(qty));
                        if (wholesaleQtyEt.length() > 0) {
                            wholesaleQtyEt.setSelection(wholesaleQtyEt.length());
                        }
                    } else {
                        sendCode(R.string.sale_qty_too_large);
                    }
                } else {
                    sendCode(R.string.split_mode_can_not_mdf_qty);
                }
                break;
            case R.id.qty_et:
                if (weighting && RamStatic.isScaleEnabled()) {
                    sendCode(R.string.weight_product_cannot_modify_qty);
                    return;
                }

                // Numeric entry is enabled only now, after the TYPE_NULL set in onCreate;
                // selectAll lets typed digits replace the current value.
                qtyEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                qtyEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                qtyEt.selectAll();
                KeyboardUtil.showKeyboard(qtyEt);
                break;
            case R.id.wholesale_qty_et:
                wholesaleQtyEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                wholesaleQtyEt.selectAll();
                KeyboardUtil.showKeyboard(wholesaleQtyEt);
                break;
            // Subtracting never goes below zero: qty 0.5 with a step of 1 becomes 0.
            case R.id.subtract_iv:
            case R.id.wholesale_subtract_iv:
                if (weighting && RamStatic.isScaleEnabled()) {
                    sendCode(R.string.weight_product_cannot_modify_qty);
                    return;
                }

                if (SettingsLoader.qtyEditable) {
                    readQtyInput();
                    BigDecimal decimal = RamStatic.getQtyStep(sdkProduct);
                    if (qty.compareTo(decimal) <= 0) {
                        qty = BigDecimal.ZERO;
                    } else {
                        qty = qty.subtract(decimal);
                    }

                    qtyEt.setText(NumberUtils.formatDefault(qty));
                    if (qtyEt.length() > 0) {
                        qtyEt.setSelection(qtyEt.length());
                    }

                    wholesaleQtyEt.setText(NumberUtils.formatDefault(qty));
                    if (wholesaleQtyEt.length() > 0) {
                        wholesaleQtyEt.setSelection(wholesaleQtyEt.length());
                    }
                } else {
                    sendCode(R.string.split_mode_can_not_mdf_qty);
                }
                break;
            case R.id.discount_tv:
                // Discounts need a positive sell price. Without permission an auth dialog is
                // shown; on success the flag is set and this handler is re-entered with
                // discountTv, which then opens the discount screen.
                if (sdkProduct.getSellPrice().compareTo(BigDecimal.ZERO) > 0) {
                    if (!discountAuthorized) {
                        AuthDialog authDialog = AuthDialog.newInstance(1356752328991462543L);
                        authDialog.setCallback(new AuthDialog.AuthCallback() {
                            @Override
                            public void onAuthorized(SdkCashier partAuthCashier) {
                                discountAuthorized = true;
                                onClick(discountTv);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        authDialog.showFromActivity(ProductDetailActivity.this);
                    } else {
                        ActivityLauncher.openProductDiscount(this, product);
                    }
                } else {
                    sendCode(R.string.price_zero_can_not_discount);
                }

                break;
            // In wholesale mode this button was relabelled as stock in onCreate, so it opens the
            // stock list instead of the guider picker.
            case R.id.guider_tv:
                if (wholesaleMode) {
                    ActivityLauncher.openBrotherStockList(this, product);
                } else {
                    Intent intent = new Intent(this, GuiderChooseActivity.class);
                    intent.putExtra("sdkGuiders", (Serializable) selectedGuiders);
                    ActivityLauncher.startForResult41(this, intent);
                }
                break;
            case R.id.remark_tv:
                ActivityLauncher.openRemarkInput(this, remark);
                break;
            case R.id.choose_btn:
                // 检查是否选择了属性
                for (SyncProductAttributePackage attributePackage : attributePackages) {
                    // A package with type greater than 2 needs at least one selected tag carrying
                    // its uid; the first package without one stops the confirm and names that
                    // package in the message.
                    if (attributePackage.getPackageType() > 2) {
                        boolean isSelect = false;
                        long packageUid = attributePackage.getUid();
                        for (SdkProductAttribute attribute : tags) {
                            if (attribute.getPackageUid() == packageUid) {
                                isSelect = true;
                                break;
                            }
                        }

                        if (!isSelect) {
                            KeyboardUtil.hideKeyboard();
                            sendMessage(getString(R.string.tag_must_be_selected_str, attributePackage.getPackageName()));
                            return;
                        }
                    }

                }

                readQtyInput();

                // Same limit as the add button but inclusive: a quantity equal to NINE_NINE_NINE
                // is rejected here.
                if (qty.compareTo(NumberUtils.NINE_NINE_NINE) >= 0) {
                    sendCode(R.string.sale_qty_too_large);
                    return;
                }

                // An edited line checks stock only for the change, so going from 3 to 5 checks 2
                // and going down checks a negative amount, while a new line checks the full qty.
                // On a shortage the case-product helper is tried and may finish later through
                // stockCheckCallback; if it refuses, the shortage message is shown.
                if (position > -1) {
                    BigDecimal d = qty.subtract(product.getQty());
                    if (!RamStatic.shared.checkStock(sdkProduct, d)) {
                        KeyboardUtil.hideKeyboard();
                        if (!new CaseProductStockHelper(this, stockCheckCallback).checkCaseProductStock(product, d)) {
                            sendCode(R.string.stock_not_enough);
                        }
                        return;
                    }
                } else {
                    if (!RamStatic.shared.checkStock(sdkProduct, qty)) {
                        KeyboardUtil.hideKeyboard();
                        if (!new CaseProductStockHelper(this, stockCheckCallback).checkCaseProductStock(product, qty)) {
                            sendCode(R.string.stock_not_enough);
                        }
                        return;
                    }
                }

                // A new line needs a positive quantity, while an edited line may be confirmed with
                // zero.
                if (position > -1 || qty.signum() == 1) {
                    Intent intent = new Intent();
                    product.setQty(qty);
                    product.setTags(tags);
                    product.setSdkGuiders(selectedGuiders);
                    product.setRemarks(remark);
                    intent.putExtra("position", position);
                    intent.putExtra("product", product);
                    intent.putExtra("groupPosition", groupPosition);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    sendCode(R.string.qty_error);
                }

                Logger.debug("inputQty = " + qty);
                break;
            case R.id.close_ll:
                // Finishes with RESULT_CANCELED and no intent, so none of the pending edits are
                // returned.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.root_ll:
                // Taps on the background close the keyboard only when the layout listener has seen
                // it open.
                if (keypadVisible) {
                    KeyboardUtil.hideKeyboard(qtyEt);
                    KeyboardUtil.hideKeyboard(wholesaleQtyEt);
                }
                break;
        }
    }

    /**
     * Used when the case-product helper resolves a stock shortage: the product it supplies, not
     * this screen's product, receives the pending qty, tags, guiders and remark and is returned
     * the same way the choose button does.
     */
    private CaseProductStockHelper.ProductReadyListener stockCheckCallback = new CaseProductStockHelper.ProductReadyListener() {
        @Override
        public void onProductReady(Product product) {
            Intent intent = new Intent();
            product.setQty(qty);
            product.setTags(tags);
            product.setSdkGuiders(selectedGuiders);
            product.setRemarks(remark);
            intent.putExtra("position", position);
            intent.putExtra("product", product);
            intent.putExtra("groupPosition", groupPosition);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Empties the attribute lists and stops weighing when connectScale created a scale.
     */
    @Override
    protected void onDestroy() {
        if (attributePackages != null) {
            attributePackages.clear();
        }
        if (allTags != null) {
            allTags.clear();
        }
        if (tags != null) {
            tags.clear();
        }
        if (scale != null) {
            scale.stopWeighing();
        }

        super.onDestroy();
    }

    /**
     * Reads packages and all attributes from the given SdkProduct and builds tags as copies of the
     * product's current selections, first giving the product an empty list if it had none.
     * attributePackages and allTags must be non-null here, because their sizes are logged.
     */
    private void loadAttributes(SdkProduct sdkProduct) {
        attributePackages = sdkProduct.getAttributePackages();
        allTags = sdkProduct.getAttributes();
        tags = new ArrayList<>();
        if (product.getTags() == null) {
            product.setTags(new ArrayList<SdkProductAttribute>());
        }

        Logger.debug("QQQQQQPP attributePackages = " + attributePackages.size());
        Logger.debug("QQQQQQPP allTags = " + allTags.size());
        Logger.debug("QQQQQQPP tag = " + product.getTags().size());
        Logger.debug("QQQQQQPP mDist = " + product.getManualDiscount());
        for (SdkProductAttribute t : product.getTags()) {
            //对 Tag 进行拷贝
            tags.add(copyAttribute(t));
        }
    }

    private void loadLinkedProducts() {
        // attribute5 serves as the search key for linked products; when it is empty no search runs
        // and linkedProducts stays null for the adapter.
        String linkedPlu = sdkProduct.getAttribute5();
        if (!TextUtils.isEmpty(linkedPlu)) {
            linkedProducts = RamStatic.shared.searchProducts(linkedPlu, 5);
        }
    }
}
