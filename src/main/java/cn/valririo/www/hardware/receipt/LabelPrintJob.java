/*
 * Turns one product into label-printer lines by filling a text template taken from the default
 * label setting. Each #{...} placeholder is swapped with String.replace, which replaces every
 * occurrence. Every placeholder begins with "#{" and ends with its only "}", so none is a
 * substring of another and one replacement cannot clip a different placeholder. The constructor
 * records the uid and copy count and writes the template's label size into shared SettingsLoader
 * fields. toPrintStrings then rereads the template and calls buildPrintLines, which fills product,
 * price, attribute and clothing values, splits the result into lines, and ends each label with a
 * "finish" line, repeated per copy when asked.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.ProductAttributeForClothingDao;
import cn.valririo.www.database.ProductTagMappingDao;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.LabelFormatter;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttributeForClothing;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 标签打印任务
 *
 */
public class LabelPrintJob extends PrintJob {

    // 标签模板占位符
    private static final String NAME = "#{店名}";
    private static final String NOTES = "#{尾注}";
    private static final String TASTE = "#{口味}";
    private static final String SHELF_LIFE = "#{保质期}";
    private static final String NEW_SHELF_LIFE = "#{新保质期}";
    private static final String BILL_TIME = "#{当前日期}";
    private static final String PRODUCT_NAME = "#{商品名称}";
    private static final String QTY = "#{数量}";
    private static final String MONEY = "#{总价}";
    private static final String PRICE = "#{价格}";
    private static final String UNIT_PRICE = "#{单价}";
    private static final String SUBTOTAL = "#{小计}";
    private static final String WHOLESALE_PRICE = "#{批发价}";
    private static final String VIP_PRICE = "#{会员价}";
    private static final String AFTER_DISCOUNT_PRICE = "#{折后价}";
    private static final String DISCOUNT = "#{折扣}";
    private static final String NUMBER = "#{货号}";
    private static final String SPU = "#{spu}";
    private static final String COLOR = "#{颜色}";
    private static final String SIZE = "#{尺码}";
    private static final String ATTRIBUTE1 = "#{自定义1}";
    private static final String ATTRIBUTE2 = "#{自定义2}";
    private static final String SPEC = "#{商品规格}";
    private static final String PINYIN = "#{拼音码}";
    private static final String PRODUCTION_DATE = "#{生产日期}";
    private static final String UNIT = "#{单位}";
    private static final String DESCRIPTION = "#{商品描述}";
    private static final String BARCODE = "#{条码}";
    private static final String PRODUCT_BARCODE = "#{商品条码}";
    private static final String LABEL_BARCODE = "#{条形码}";
    private static final String BATCH_PRINT_TIME = "#{打印日期}";
    private static final String SUPPLIER = "#{供应商}";
    private static final String REMARKS = "#{备注}";
    private static final String YEAR = "#{年份}";
    private static final String SEX = "#{性别}";
    private static final String SEASON = "#{季节}";
    private static final String STYLE = "#{款式}";
    private static final String SERIES = "#{系列}";
    private static final String TEXTURE = "#{材质}";
    private static final String MATERIAL = "#{面料成分}";
    private static final String PLACE = "#{产地}";
    private static final String STCATEGORY = "#{安全技术类别}";
    private static final String PERSTANDARD = "#{执行标准}";

    private LabelPrintProduct labelProduct;
    /**
     * When non-empty, printed for #{店名} in place of the logged-in account's company name.
     */
    private String shopNameOverride;
    /**
     * When true, buildPrintLines appends extra copies of the label lines based on the product
     * quantity.
     */
    private boolean printAllCopies;
    /**
     * Read from the default label template on each toPrintStrings call, so a changed template is
     * picked up at the next print.
     */
    private String template;

    /**
     * labelProduct must be non-null here, since its uid and print count are read at once. The
     * label size is computed from the default template and stored in the static
     * SettingsLoader.labelWidth and labelHeight, so building a job changes those shared values for
     * all code that reads them.
     */
    public LabelPrintJob(LabelPrintProduct labelProduct, boolean printAllCopies) {
        this.labelProduct = labelProduct;
        this.uid = labelProduct.getUid();
        this.cnt = labelProduct.getPrintNum();

        int[] widthAndHeight = LabelFormatter.getSize(SettingsLoader.labelTemplateDefault0);
        SettingsLoader.labelWidth = widthAndHeight[0];
        SettingsLoader.labelHeight = widthAndHeight[1];

        this.printAllCopies = printAllCopies;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        template = SettingsLoader.labelTemplateDefault0.getTemplate();
        return buildPrintLines();
    }

    private List<String> buildPrintLines() {
        List<String> lines = new ArrayList<>();

        //商家名称获取
        String company = "";
        // The company name is looked up only when the template uses the shop placeholder. It is
        // empty without a logged-in account, and a non-empty override wins over the account's
        // company.
        if (template.contains(NAME)) {
            company = RamStatic.loginAccount == null ? "" : RamStatic.loginAccount.getCompany();
            if (!TextUtils.isEmpty(shopNameOverride)) {
                company = shopNameOverride;
            }
        }

        String notes = "";
        // The footer defaults to a resource string and is replaced by the user's label message
        // only when that message is non-null and not empty.
        if (template.contains(NOTES)) {
            notes = getResourceString(R.string.table_receipt_msg);
            if (RamStatic.userOption != null) {
                String lableStr = RamStatic.userOption.getLabelMessage();
                Logger.debug("XXXXX lableStr = " + lableStr);
                if (lableStr != null && !lableStr.equals(""))
                    notes = lableStr;
            }
        }
        // With no label product or no product there is nothing to fill, so the list comes back
        // empty, without even the "finish" line that marks a label's end.
        if (labelProduct == null) {
            return lines;
        }

        Product product = labelProduct.getProduct();
        if (product == null) {
            return lines;
        }

        List<String> printLines = new LinkedList<>();
        String printLine = template;

        // A missing quantity counts as 1, which then drives the quantity, total price, subtotal
        // and number of extra copies below.
        BigDecimal printNum = product.getQty();
        if (printNum == null) {
            printNum = BigDecimal.ONE;
        }

        SdkProduct sdkProduct = product.getSdkProduct();
        printLine = printLine.replace(NAME, company).replace(NOTES, notes);

        // 口味之间用','隔开
        String taste = "";
        BigDecimal tasteAmount = BigDecimal.ZERO;
        StringBuilder tastes = new StringBuilder();
        List<SdkProductAttribute> tag = product.getTags();
        // Tag names are joined with commas and no trailing comma, e.g. tags A, B and C give
        // "A,B,C"; with no tags the placeholder becomes empty.
        if (ListUtil.isNotEmpty(tag)) {

            int size = tag.size();
            for (int i = 0; i < size; i++) {
                SdkProductAttribute sdkProductAttribute = tag.get(i);
                if (NumberUtils.parseOrZero(sdkProductAttribute.getOriginalAttributeValue()).compareTo(BigDecimal.ZERO) != 0) {
                    tasteAmount = tasteAmount.add(new BigDecimal(sdkProductAttribute.getAttributeValue()).multiply(printNum));
                }
                tastes.append(sdkProductAttribute.getAttributeName());
                if (i != size - 1) {
                    tastes.append(",");
                }
            }
            taste = tastes.toString();
        }

        // #{保质期} gets the raw shelf life in days as a number, so a product without a shelf life
        // prints 0.
        printLine = printLine.replace(TASTE, taste).replace(SHELF_LIFE, sdkProduct.getShelfLife() + "");

        String shelfLifeDate = "";
        // Only a positive shelf life yields an expiry date; zero or a negative value clears
        // #{新保质期}.
        if (sdkProduct.getShelfLife() > 0) {
            shelfLifeDate = formatShelfLifeDate(sdkProduct.getShelfLife());
            printLine = printLine.replace(NEW_SHELF_LIFE, shelfLifeDate);
        } else {
            printLine = printLine.replace(NEW_SHELF_LIFE, "");
        }

        // Prices carry the currency symbol in front. #{总价} is quantity times sell price, e.g.
        // quantity 2 at 3.50 becomes the symbol plus the formatted 7.00. #{小计} instead multiplies
        // the product's amount by the quantity, and #{价格} and #{单价} both show the sell price.
        // #{当前日期} is a day string, while #{打印日期} below carries date and time.
        printLine = printLine.replace(BILL_TIME, DateUtils.getDayString())
                .replace(PRODUCT_NAME, sdkProduct.getName() == null ? "" : sdkProduct.getName())
                .replace(QTY, NumberUtils.formatQuantity(printNum))
                .replace(MONEY, CurrencyConfig.currencySymbol + NumberUtils.formatMoney(printNum.multiply(sdkProduct.getSellPrice())))
                .replace(PRICE, CurrencyConfig.currencySymbol + NumberUtils.formatMoney(sdkProduct.getSellPrice()))
                .replace(UNIT_PRICE, CurrencyConfig.currencySymbol + NumberUtils.formatMoney(sdkProduct.getSellPrice()))
                .replace(SUBTOTAL, CurrencyConfig.currencySymbol + NumberUtils.formatMoney(product.getAmount().multiply(printNum)))
                .replace(WHOLESALE_PRICE, CurrencyConfig.currencySymbol + NumberUtils.formatMoney(sdkProduct.getSellPrice2()))
                .replace(VIP_PRICE, CurrencyConfig.currencySymbol + NumberUtils.formatMoney(sdkProduct.getCustomerPrice()))
                .replace(AFTER_DISCOUNT_PRICE, CurrencyConfig.currencySymbol + NumberUtils.formatMoney(product.getPriceAfterDiscount()))
                .replace(DISCOUNT, NumberUtils.formatDefault(product.getPromotionDiscount()))
                .replace(NUMBER, sdkProduct.getAttribute4() == null ? "" : sdkProduct.getAttribute4())
                .replace(SPU, sdkProduct.getAttribute5() == null ? "" : sdkProduct.getAttribute5());

        // 颜色尺码属性为y或n时不打印
        String colorName = sdkProduct.getAttribute1();
        String sizeName = sdkProduct.getAttribute2();
        if (colorName == null || colorName.equalsIgnoreCase("y") || colorName.equalsIgnoreCase("n")) {
            colorName = "";
        }
        if (sizeName == null || sizeName.equalsIgnoreCase("y") || sizeName.equalsIgnoreCase("n")) {
            sizeName = "";
        }

        // #{自定义1} and #{自定义2} read the same attributes as colour and size but are printed
        // unfiltered, so a y or n value still appears there. #{条码} gets the bare barcode, while
        // #{商品条码} and #{条形码} get it wrapped between BR### and ###. The supplier placeholder is
        // empty when the supplier or its name is missing.
        printLine = printLine.replace(COLOR, colorName)
                .replace(SIZE, sizeName)
                .replace(ATTRIBUTE1, sdkProduct.getAttribute1() == null ? "" : sdkProduct.getAttribute1())
                .replace(ATTRIBUTE2, sdkProduct.getAttribute2() == null ? "" : sdkProduct.getAttribute2())
                .replace(SPEC, sdkProduct.getAttribute6() == null ? "" : sdkProduct.getAttribute6())
                .replace(PINYIN, sdkProduct.getPinyin() == null ? "" : sdkProduct.getPinyin())
                .replace(PRODUCTION_DATE, sdkProduct.getProductionDate() == null ? "" : sdkProduct.getProductionDate())
                .replace(UNIT, getBaseUnitName(sdkProduct))
                .replace(DESCRIPTION, sdkProduct.getDescription() == null ? "" : sdkProduct.getDescription())
                .replace(BARCODE, sdkProduct.getBarcode())
                .replace(PRODUCT_BARCODE, "BR###" + sdkProduct.getBarcode() + "###")
                .replace(LABEL_BARCODE, "BR###" + sdkProduct.getBarcode() + "###")
                .replace(BATCH_PRINT_TIME, DateUtils.getDateTimeString())
                .replace(SUPPLIER,
                        sdkProduct.getSdkSupplier() == null || sdkProduct.getSdkSupplier().getName() == null
                                ? "" : sdkProduct.getSdkSupplier().getName())
                .replace(REMARKS,
                        product.getRemarks() == null ? "" : product.getRemarks());

        // 填充服装业务信息
        printLine = fillClothingAttributes(printLine, sdkProduct);

        // Templates with line breaks are split into separate lines and empty lines are dropped, so
        // blank template lines do not reach the printer. The "finish" line then closes this
        // label's data.
        if (printLine.contains("\n")) {
            for (String line : printLine.split("\\n")) {
                if (!TextUtils.isEmpty(line)) {
                    printLines.add(line);
                }
            }
        } else {
            printLines.add(printLine);
        }
        printLines.add("finish");
        lines.addAll(printLines);

        // The number of extra copies is printNum.intValue() minus one. For example, quantity 3
        // adds two copies for three labels in all, 2.5 adds one, and a quantity of 1 or less adds
        // none. Each copy repeats every line, including its "finish".
        if (printAllCopies) {
            // 按商品数量追加其余份数的标签数据
            for (int k = 0, n = printNum.intValue() - 1; k < n; ++k) {
                List<String> temp = new LinkedList<>();
                for (String line : printLines) {
                    temp.add(line);
                    if (temp.equals("finish")) {
                        break;
                    }
                }
                lines.addAll(temp);
            }
        }

        return lines;
    }

    /**
     * Adds shelfLife days to the current time at 86,400,000 ms per day, e.g. 7 days adds
     * 604,800,000 ms, then formats the resulting date.
     */
    private String formatShelfLifeDate(int shelfLife) {
        return DateUtils.formatDateFromMillis(System.currentTimeMillis() + shelfLife * 86400 * 1000L);
    }

    /**
     * Walks from the product to its base unit and then to the sync unit, returning an empty string
     * when any link is null, so the unit placeholder is simply cleared.
     */
    private String getBaseUnitName(SdkProduct product) {
        String unitName = "";

        if (product != null) {
            SdkProductUnit baseUnit = product.getBaseUnit();
            if (baseUnit != null) {
                SyncProductUnit syncProductUnit = baseUnit.getSyncProductUnit();
                if (syncProductUnit != null) {
                    unitName = syncProductUnit.getName();
                }
            }
        }

        return unitName;
    }

    /**
     * 填充服装类属性信息
     */
    private String fillClothingAttributes(String printLine, SdkProduct sdkProduct) {
        // The six tag placeholders are filled by looking up the tag name for this product uid
        // under each ClothingAttribute code.
        ProductTagMappingDao productTagMappingDao = ProductTagMappingDao.getInstance();
        printLine = printLine.replace(YEAR, productTagMappingDao.getTagName(sdkProduct.getUid(), ClothingAttribute.year.getValue()));
        printLine = printLine.replace(SEX, productTagMappingDao.getTagName(sdkProduct.getUid(), ClothingAttribute.sex.getValue()));
        printLine = printLine.replace(SEASON, productTagMappingDao.getTagName(sdkProduct.getUid(), ClothingAttribute.season.getValue()));
        printLine = printLine.replace(STYLE, productTagMappingDao.getTagName(sdkProduct.getUid(), ClothingAttribute.style.getValue()));
        printLine = printLine.replace(SERIES, productTagMappingDao.getTagName(sdkProduct.getUid(), ClothingAttribute.series.getValue()));
        printLine = printLine.replace(TEXTURE, productTagMappingDao.getTagName(sdkProduct.getUid(), ClothingAttribute.texture.getValue()));

        // Material, origin, safety category and standard come from the first clothing-attribute
        // record of this product. Empty values print as empty, and with no record all four
        // placeholders are cleared.
        ArrayList<SdkProductAttributeForClothing> productAttributeForClothings = ProductAttributeForClothingDao.getInstance().query("productUid=?", new String[]{sdkProduct.getUid() + ""});
        if (ListUtil.isNotEmpty(productAttributeForClothings)) {
            SdkProductAttributeForClothing sdkProductAttributeForClothing = productAttributeForClothings.get(0);

            String material = sdkProductAttributeForClothing.getMaterial();
            printLine = printLine.replace(MATERIAL, TextUtils.isEmpty(material) ? "" : material);

            String originalPlace = sdkProductAttributeForClothing.getOriginalPlace();
            printLine = printLine.replace(PLACE, TextUtils.isEmpty(originalPlace) ? "" : originalPlace);

            String safetyCategory = sdkProductAttributeForClothing.getSTC();
            printLine = printLine.replace(STCATEGORY, TextUtils.isEmpty(safetyCategory) ? "" : safetyCategory);

            String performStandard = sdkProductAttributeForClothing.getPerformStandard();
            printLine = printLine.replace(PERSTANDARD, TextUtils.isEmpty(performStandard) ? "" : performStandard);
        } else {
            printLine = printLine.replace(MATERIAL, "").replace(PLACE, "").replace(STCATEGORY, "").replace(PERSTANDARD, "");
        }

        return printLine;
    }

    /**
     * Maps each clothing tag to the numeric code passed to ProductTagMappingDao.getTagName.
     */
    public enum ClothingAttribute {
        //自定义项10004款式 10005季节 10008年份 10009性别 10010系列 10003材质
        year(10008), // 年份
        sex(10009), // 性别
        season(10005), // 季节
        style(10004), // 款式
        series(10010), // 系列
        texture(10003); // 材质

        private int value;

        ClothingAttribute(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
