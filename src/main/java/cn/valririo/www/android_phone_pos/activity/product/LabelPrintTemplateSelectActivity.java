/*
 * Collects the label size, template, gap and optional quantity, then hands over to the printing
 * screen. onCreate reads the gap from SettingsStore, loads the size names, and restores the size
 * index from the current default template, or from saved state. Size and template choices open a
 * chooser through ActivityLauncher and come back in onActivityResult under request code 158, where
 * target 1 is size and 2 is template. The gap and quantity rows share one NumberKeyboardFragment,
 * whose input view and listener are swapped on each click. RamStatic.shared.funProducts is shared
 * with other screens; its first product holds the quantity, and the list is emptied on leaving.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.LabelPrintTemplateDao;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.LabelFormatter;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Screen for choosing label size, template, gap and, optionally, print quantity before printing
 * labels for RamStatic.shared.funProducts. The chosen template is kept in
 * SettingsLoader.labelTemplateDefault0, and print confirmation requires it.
 */
public class LabelPrintTemplateSelectActivity extends cn.valririo.www.android_phone_pos.base.BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.template_size_tv)
    TextView templateSizeTv;
    @Bind(R.id.size_ll)
    LinearLayout sizeLl;
    @Bind(R.id.template_name_tv)
    TextView templateNameTv;
    @Bind(R.id.space_tv)
    TextView spaceTv;
    @Bind(R.id.qty_ll)
    LinearLayout qtyLl;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.qty_dv)
    View qtyDv;

    /**
     * Stays null until a template row click or a template result loads it; onActivityResult
     * indexes into whichever list was loaded last.
     */
    private List<SdkLabelPrintingTemplate> templates;

    private ArrayList<String> sizeNames;
    /**
     * Stays -1 until some loaded template equals the default template, and it is handed to the
     * chooser as the preselected row.
     */
    private int selectedTemplateIndex = -1;
    /**
     * The position in sizeNames; loadTemplates also uses it directly as the specType value in its
     * query.
     */
    private int selectedSizeIndex = 0;

    // 间隔；默认为2
    private int gap = 2;
    /**
     * Created once in onCreate, and added to keyboard_fl only on the first gap or quantity click.
     */
    private NumberKeyboardFragment keyboardFragment;

    // 是否显示打印数量
    private boolean showQty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_print_template_select);
        // Views must be bound before titleTv and spaceTv are written below.
        ButterKnife.bind(this);

        titleTv.setText(R.string.label_template);

        //初始化标签模板的默认的字段
        gap = SettingsStore.getLabelGap();
        spaceTv.setText(String.valueOf(gap));

        // sizeNames must be filled before restoreTemplateSelection, which searches it for the
        // default template's size.
        sizeNames = LabelFormatter.getSizeNames();

        restoreTemplateSelection();
        // A size index saved before recreation overrides the one derived from the default
        // template.
        if (savedInstanceState != null) {
            selectedSizeIndex = savedInstanceState.getInt("selectedSizeIndex", selectedSizeIndex);
        }
        Intent intent = getIntent();
        showQty = intent.getBooleanExtra("args_show_qty", false);
        if (showQty) {
            qtyLl.setVisibility(View.VISIBLE);
            qtyDv.setVisibility(View.VISIBLE);

            // When showQty is set, the code expects at least one product in funProducts.
            Product product = RamStatic.shared.funProducts.get(0);
            BigDecimal stock = product.getSdkProduct().getStock();
            // Stock above one replaces the quantity. For example, stock 5 sets qty to 5, while
            // stock 1 or 0.5 keeps the product's existing qty.
            if (stock.compareTo(BigDecimal.ONE) > 0) {
                product.setQty(stock);
            }
            qtyTv.setText(NumberUtils.formatDefault(product.getQty()));
        }

        keyboardFragment = NumberKeyboardFragment.newInstance();
        keyboardFragment.setInputType(1);
    }

    /**
     * Loads the templates of the selected size, or of every size when none is selected.
     */
    private void loadTemplates() {
        if (selectedSizeIndex != -1) {
            // With selectedSizeIndex 2 the filter becomes "labelType=0 AND specType=2".
            templates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=0 AND specType=" + selectedSizeIndex,null);
        } else {
            templates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=0",null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the size index is saved; the gap is read again from SettingsStore, and the template
        // lives in SettingsLoader.
        outState.putInt("selectedSizeIndex", selectedSizeIndex);
    }

    /**
     * Shows the default template's size and name only if its uid is still found in the database.
     * The size index is set by substring match even when that lookup finds nothing. Because the
     * loop has no break, the last size name that contains the default's size name wins.
     */
    private void restoreTemplateSelection() {
        //渲染模板
        if (SettingsLoader.labelTemplateDefault0 != null) {
            List<SdkLabelPrintingTemplate> templates = LabelPrintTemplateDao.getInstance().queryTemplates("uid=?", new String[]{"" + SettingsLoader.labelTemplateDefault0.getUid()});
            if (templates.size() > 0) {
                templateSizeTv.setText(LabelFormatter.getSizeName(SettingsLoader.labelTemplateDefault0));
                templateNameTv.setText(SettingsLoader.labelTemplateDefault0.getTitle());
            }
            for (int i = 0; i < sizeNames.size(); i++) {
                String sizeName = LabelFormatter.getSizeName(SettingsLoader.labelTemplateDefault0);
                if (sizeNames.get(i).contains(sizeName)) {
                    selectedSizeIndex = i;
                }
            }
        }
    }

    @OnClick({R.id.size_ll, R.id.template_ll, R.id.space_ll, R.id.qty_ll, R.id.confirm_print_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.size_ll:
                // Target 1 marks this as a size choice; onActivityResult reads it back from the
                // result's "target" extra.
                ActivityLauncher.openLabelTemplateSelect(this, 1, sizeNames, selectedSizeIndex);
                break;
            case R.id.template_ll:
                // Reloaded on every click, so the list matches the size currently selected.
                loadTemplates();
                if (templates.size() > 0) {
                    ArrayList<String> templateNames = new ArrayList<>(templates.size());
                    for (int i = 0; i < templates.size(); i++) {
                        SdkLabelPrintingTemplate sdkLabelPrintingTemplate = templates.get(i);
                        templateNames.add(sdkLabelPrintingTemplate.getTitle());
                        // If no loaded template equals the default, the index keeps its earlier
                        // value.
                        if (sdkLabelPrintingTemplate.equals(SettingsLoader.labelTemplateDefault0)) {
                            selectedTemplateIndex = i;
                        }
                    }
                    ActivityLauncher.openLabelTemplateSelect(this, 2, templateNames, selectedTemplateIndex);
                } else {
                    // With no templates for this size, a warning is shown instead of opening the
                    // chooser.
                    sendCode(R.string.set_template_warn);
                }
                break;
            case R.id.space_ll:
                // The keyboard writes into spaceTv, and this listener replaces whichever listener
                // the last row click set.
                keyboardFragment.setInputView(spaceTv);
                keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
                    @Override
                    public void onKeyAction(String actionData) {
                        Logger.log("chl", "actionData ===  " + actionData);
                        getFragmentManager().beginTransaction().hide(keyboardFragment).commitAllowingStateLoss();

                        String gapStr = spaceTv.getText().toString();
                        // Empty text or text that is not an int falls back to 2 and rewrites the
                        // field; for example "abc" gives 2 and "5" gives 5.
                        if (TextUtils.isEmpty(gapStr)) {
                            gap = 2;
                            spaceTv.setText(String.valueOf(gap));
                        } else {
                            try {
                                gap = Integer.parseInt(gapStr);
                            } catch (NumberFormatException e) {
                                gap = 2;
                                spaceTv.setText(String.valueOf(gap));
                                e.printStackTrace();
                            }
                        }

                        // The gap is persisted and also copied into SettingsLoader.labelGap, so
                        // other code sees it at once.
                        SettingsStore.saveLabelGap(gap);
                        SettingsLoader.labelGap = gap;
                    }
                });
                // The fragment is added the first time and only shown afterwards, so there is
                // never a second copy in keyboard_fl.
                if (!keyboardFragment.isAdded()) {
                    getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commitAllowingStateLoss();
                } else {
                    if (keyboardFragment.isHidden()) {
                        getFragmentManager().beginTransaction().show(keyboardFragment).commitAllowingStateLoss();
                    }
                }
                break;
            case R.id.qty_ll:
                keyboardFragment.setInputView(qtyTv);
                keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
                    @Override
                    public void onKeyAction(String actionData) {
                        Logger.log("chl", "actionData ===  " + actionData);
                        getFragmentManager().beginTransaction().hide(keyboardFragment).commitAllowingStateLoss();

                        // With no products, the typed quantity is dropped. An empty field leaves
                        // the qty unchanged, and otherwise "3" sets qty to 3 through parseOrZero.
                        if (ListUtil.isNotEmpty(RamStatic.shared.funProducts)) {
                            Product product = RamStatic.shared.funProducts.get(0);
                            String gapStr = qtyTv.getText().toString();
                            if (!TextUtils.isEmpty(gapStr)) {
                                product.setQty(NumberUtils.parseOrZero(gapStr));
                            }
                        }
                    }
                });
                if (!keyboardFragment.isAdded()) {
                    getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commitAllowingStateLoss();
                } else {
                    if (keyboardFragment.isHidden()) {
                        getFragmentManager().beginTransaction().show(keyboardFragment).commitAllowingStateLoss();
                    }
                }
                break;
            case R.id.confirm_print_btn:
                // Printing requires a chosen template; otherwise a prompt is shown and nothing
                // opens.
                if (SettingsLoader.labelTemplateDefault0 == null) {
                    sendCode(R.string.select_label_template_first);
                } else {
                    ActivityLauncher.openLabelPrinting(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 158 carries a chooser result; the extras default to target 1 and position 0.
        if (requestCode == 158) {
            if (resultCode == RESULT_OK) {
                Intent intent = data;
                int target = intent.getIntExtra("target", 1);
                int positionSelected = intent.getIntExtra("positionSelected", 0);
                if (target == 1) {
                    selectedSizeIndex = positionSelected;
                    // Changing the size updates only the label and does not clear the chosen
                    // template.
                    templateSizeTv.setText(sizeNames.get(selectedSizeIndex));
                } else if (target == 2) {
                    selectedTemplateIndex = positionSelected;
                    // templates is null if this instance never loaded them, so they are loaded
                    // with the current size index before indexing.
                    if (templates == null) {
                        loadTemplates();
                    }
                    SdkLabelPrintingTemplate sdkLabelPrintingTemplate = templates.get(selectedTemplateIndex);
                    templateNameTv.setText(sdkLabelPrintingTemplate.getTitle());
                    // Storing the template globally makes it the default used for printing and
                    // when the screen opens next time.
                    SettingsLoader.labelTemplateDefault0 = sdkLabelPrintingTemplate;
                }
            }
        } else if (requestCode == 159) {
            // The product list is cleared for any 159 result; only RESULT_OK is passed on, and
            // then this screen closes as well.
            RamStatic.shared.funProducts.clear();
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        // The shared product list is emptied before the base class handles the title back button.
        RamStatic.shared.funProducts.clear();
        super.onTitleLeftClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same clearing as the title back button, done for the back key before the base class
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RamStatic.shared.funProducts.clear();
        }
        return super.onKeyDown(keyCode, event);
    }
}
