/*
 * Fills a price-label layout for one product. toPrintStrings parses the default label template's
 * JSON into print items, sets each item's text by its key from the product, the login account,
 * brand and supplier records or a discount lookup, and keeps the list for getPrintItems. It
 * returns no print strings itself, so callers read the filled items through getPrintItems after
 * calling it. It also writes the template's width and height into the shared SettingsLoader
 * fields, and the fixed gap, margin and reverse-print setting describe the label layout.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.discount.DiscountService;
import cn.valririo.www.database.ProductBrandDao;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.LabelFormatter;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.vo.PriceLabelPrintItem;
import cn.valririo.www.vo.SdkProduct;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PriceLabelTemplate extends PrintJob {

    /**
     * Items parsed from the template JSON; stays null until toPrintStrings runs with a non-null
     * default template, and is rebuilt on each such call.
     */
    private List<PriceLabelPrintItem> printItems;
    private SdkProduct sdkProduct;
    private Product product;

    public PriceLabelTemplate(SdkProduct sdkProduct, Product product) {
        this.sdkProduct = sdkProduct;
        this.product = product;
    }

	@Override
	public List<String> toPrintStrings(Printer printer) {
        // 解析模板json
        if (SettingsLoader.labelTemplateDefault2 != null) {
            // Index 0 of the returned size becomes the shared label width and index 1 the height,
            // overwriting whatever values were stored before.
            int[] labelSize = LabelFormatter.getSize(SettingsLoader.labelTemplateDefault2);
            SettingsLoader.labelWidth = labelSize[0];
            SettingsLoader.labelHeight = labelSize[1];

            String json = SettingsLoader.labelTemplateDefault2.getTemplateJson();
            // The anonymous TypeToken subclass keeps the generic element type, so the parser
            // builds PriceLabelPrintItem objects rather than untyped maps.
            Type listType = new TypeToken<List<PriceLabelPrintItem>>() {
            }.getType();
            printItems = JsonUtil.getInstance().fromJson(json, listType);
            for (PriceLabelPrintItem item : printItems) {
                // Items without a key are left exactly as the template defines them.
                if (item.getKey() == null) {
                    continue;
                }
                switch (item.getKey()) {
                    case "storeName":
                        String storeName = "";
                        if (RamStatic.loginAccount != null) {
                            storeName = RamStatic.loginAccount.getCompany();
                        }
                        // A missing account or empty company name keeps the template's own text
                        // instead of blanking it.
                        if (!TextUtils.isEmpty(storeName)) {
                            item.setText(storeName);
                        }
                        break;
                    case "productName":
                        item.setText(sdkProduct.getName());
                        break;
                    case "unit":
                        item.setText(product.getBaseUnitName());
                        break;
                    case "specifications":
                        item.setText(SellingManager.getProductAttributeTextSimple(sdkProduct));
                        break;
                    case "barcode":
                        item.setText("BR###" + sdkProduct.getBarcode() + "###");
                        break;
                    case "sellPrice":
                        item.setText(NumberUtils.formatMoney(sdkProduct.getSellPrice()));
                        break;
                    case "customerPrice":
                        item.setText(NumberUtils.formatMoney(sdkProduct.getCustomerPrice()));
                        break;
                    case "attr1":
                        item.setText(sdkProduct.getAttribute1());
                        break;
                    case "attr2":
                        item.setText(sdkProduct.getAttribute2());
                        break;
                    case "attr3":
                        item.setText(sdkProduct.getAttribute3());
                        break;
                    case "artNo":
                        item.setText(sdkProduct.getAttribute4());
                        break;
                    case "printeDate":
                        item.setText(DateUtils.getDayString());
                        break;
                    case "shelfLife":
                        // Concatenating with an empty string turns the shelf life value into text
                        // unchanged.
                        item.setText(sdkProduct.getShelfLife() + "");
                        break;
                    case "productionDate":
                        item.setText(sdkProduct.getProductionDate());
                        break;
                    case "description":
                        item.setText(sdkProduct.getDescription());
                        break;
                    case "productBrand":
                        List<SdkProductBrand> brands;
                        String brandName = "";
                        // A positive brand uid is looked up directly and the first matching row's
                        // name is used; otherwise the brand is resolved through the product's own
                        // uid. Either path leaves the text empty when nothing is found, e.g. brand
                        // uid 0 with no brand row for the product sets an empty string.
                        if (sdkProduct.getBrandUid() > 0) {
                            brands = ProductBrandDao.getInstance().queryList("uid=?", new String[]{sdkProduct.getBrandUid() + ""});
                            if (brands.size() > 0) {
                                brandName = brands.get(0).getName();
                            }
                        } else {
                            SdkProductBrand productBrand = ProductBrandDao.getInstance().queryByProductUid(sdkProduct.getUid());
                            if (productBrand != null) {
                                brandName = productBrand.getName();
                            }
                        }
                        item.setText(brandName);
                        break;
                    case "supplier":
                        String supplier = "";
                        if (sdkProduct.getSdkSupplier() != null) {
                            supplier = sdkProduct.getSdkSupplier().getName();
                        }
                        item.setText(supplier);
                        break;
                    case "specialPrice":
                        String amount = "";
                        // This local product is the discount service's record for the product uid,
                        // not the constructor's product; its amount, formatted as money, becomes
                        // the special price, and the text is empty when there is no record or no
                        // amount.
                        Product product = DiscountService.getInstance().findFirstProduct(sdkProduct.getUid());
                        if (product != null && product.getAmount() != null) {
                            amount = NumberUtils.formatMoney(product.getAmount());
                        }
                        item.setText(amount);
                        break;
                    // Custom and unrecognised keys keep the text stored in the template.
                    case "custom":
                    default:
                        break;
                }
            }
        }

		// The filled items are reached through getPrintItems, not through this return value.
		return null;
	}

    public List<PriceLabelPrintItem> getPrintItems() {
        return printItems;
    }

    @Override
    public boolean getReversePrint() {
        // Reverse printing follows the isShowOrderRemark setting.
        return SettingsLoader.isShowOrderRemark;
    }

    /**
     * Gap and margin are fixed values, returned whatever template is loaded.
     */
    @Override
    public int getLabelGap(){
        return 2;
    }
    @Override
    public int getLabelMargin() {
        return 1;
    }
}
