/*
 * Turns a ticket into the text lines of its product labels. It uses the template string from
 * SettingsLoader.labelTemplateDefault1 and fills each #{...} tag with ticket, item, product and
 * settings data. Items come either from a list of Product objects (first constructor) or from
 * socket order Items with extra order fields (second constructor), and the fromSocketOrder flag
 * picks which list buildLines walks. toPrintStrings must run first, since it stores the printer
 * and loads the template that buildLines reads. Each label's lines end with a "finish" marker and
 * are repeated per whole unit of quantity unless the product is weighted. After that, every #{页码}
 * tag is numbered across the whole output.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.SdkRestaurantAreaDao;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.log.Logger;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The printer and maxLineLen fields and getResourceString are not declared here and come from
 * PrintJob.
 */
public class ReceiptTemplate extends PrintJob {
    /**
     * Rebuilt on each toPrintStrings call around the printer passed in.
     */
    private PrinterHelper printHelper;

    /**
     * Raw template, reloaded from settings on every toPrintStrings call. Each label is filled from
     * this string through String.replace, which returns new strings, so filling never changes the
     * field.
     */
    private String template;
    /**
     * Source list when fromSocketOrder is false. It is also used for the page total when the last
     * product is weighted.
     */
    private List<Product> products;
    /**
     * Only the Product path reads this. Modes 1 and 8 put a header line in front of every copy of
     * each label, and other values add nothing.
     */
    private int printMode = 0; // 0-正常打印，1-退货，8-补打
    /**
     * Supplies the order number, tables, delivery type and payments for every label, so buildLines
     * needs it to be set.
     */
    private Ticket ticket;

    /**
     * Source list when fromSocketOrder is true. The order fields below are set only by the second
     * constructor, which turns nulls into empty strings.
     */
    private List<Item> sdkSocketOrderItems;
    private String orderRemark;//订单备注
    private String extraNote;//附加字段
    private String dailySerial;//每日序号
    private String saleTime;
    private String platformName;//外卖平台
    private String reservationTime;//预约时间

    private String cashierName;
    /**
     * Fixed by the constructor used, and decides which of the two item lists buildLines iterates.
     */
    private boolean fromSocketOrder;

    private long index;


    /**
     * Product path. The socket order fields stay null, which this path allows because it fills
     * their tags with empty strings instead of reading them. maxLineLen is read from settings
     * here, at construction, while the template is read at print time.
     */
    public ReceiptTemplate(Ticket ticket, List<Product> products, String cashierName, long index) {
        this.ticket = ticket;
        this.products = products;
        this.cashierName = cashierName;
        this.fromSocketOrder = false;
        this.index = index;
        initMaxLineLen();
    }

    /**
     * Socket order path. Each optional order field becomes "" when null, because they are passed
     * straight to String.replace, which throws on a null replacement.
     */
    public ReceiptTemplate(Ticket ticket, List<Item> sdkSocketOrderItems, String saleTime,
                           String dailySerial, String platformName, String extraNote, String orderRemark, String reservationTime,
                           String cashierName, long index) {
        this.ticket = ticket;
        this.sdkSocketOrderItems = sdkSocketOrderItems;
        this.fromSocketOrder = true;
        this.saleTime = saleTime == null ? "" : saleTime;
        this.dailySerial = dailySerial == null ? "" : dailySerial;
        this.platformName = platformName == null ? "" : platformName;
        this.extraNote = extraNote == null ? "" : extraNote;
        this.orderRemark = orderRemark == null ? "" : orderRemark;
        this.reservationTime = reservationTime == null ? "" : reservationTime;
        this.cashierName = cashierName;
        this.index = index;
        initMaxLineLen();
    }

    /**
     * Read while lines are built, so it must be set before toPrintStrings to change the output.
     */
    public void setPrintMode(int printMode) {
        this.printMode = printMode;
    }


    /**
     * Stores the printer for the inherited job, wraps it in a PrinterHelper and reloads the
     * template, then returns the lines from buildLines. The template has to be loaded before
     * buildLines, since every tag check starts from it.
     */
    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        printHelper = new PrinterHelper(printer);
        template = SettingsLoader.labelTemplateDefault1.getTemplate();

        ArrayList<String> printStrings = new ArrayList<>();

        printStrings.addAll(buildLines());


        return printStrings;
    }

    /**
     * Order-level values (shop name, order number, footer note, delivery type) are worked out once
     * up front, and the first three only when their tag is in the template. Per-item tags are then
     * filled label by label, and appendLines adds the lines while itemCount gathers the label
     * total. A final pass numbers the #{页码} tags.
     */
    private List<String> buildLines() {
        ArrayList<String> result = new ArrayList<>();
        int page = 1;

        String companyName = "";
        if (template.contains("#{店名}")) {
            // With no logged-in account the shop name tag becomes empty.
            if (RamStatic.loginAccount != null) {
                companyName = RamStatic.loginAccount.getCompany();
            }
        }


        String sheet = "";
        String markNO = ticket.getMarkNO();
        // Order number rule: joined table names when tables exist, else the mark number unless it
        // is empty or "0", else StringUtils.takeLast of the ticket sn with 4.
        if (template.contains("#{单号}")) {
            String sn = ticket.getSdkTicket().getSn();
            List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
            if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
                // An area name is written only when it differs from the previous table's, so the
                // text follows the SdkRestaurantTable sort order. Example: Hall tables A1 and A2
                // then Patio table B1 give "HallA1,A2,PatioB1".
                Collections.sort(sdkRestaurantTables);
                String preRestaurantAreaName = "";
                StringBuilder sb = new StringBuilder(32);
                for (int i = 0; i < sdkRestaurantTables.size(); i++) {
                    SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(i);
                    String restaurantAreaName = sdkRestaurantTable.getRestaurantAreaName();
                    // A table without an area name has it looked up in the area table by its uid,
                    // and no match leaves it empty.
                    if (restaurantAreaName == null || restaurantAreaName.equals("")) {
                        long areaUid = sdkRestaurantTable.getRestaurantAreaUid();
                        List<SdkRestaurantArea> areaList = SdkRestaurantAreaDao.getInstance().query("uid=?", new String[]{areaUid + ""});
                        restaurantAreaName = "";
                        if (areaList != null && areaList.size() > 0) {
                            restaurantAreaName = areaList.get(0).getName();
                        }
                    }

                    if (i == 0 || !preRestaurantAreaName.equals(restaurantAreaName)) {
                        sb.append(restaurantAreaName);
                        preRestaurantAreaName = restaurantAreaName;
                    }
                    sb.append(sdkRestaurantTable.getName() + ",");
                }

                // Removes the comma written after the last table name.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                Logger.info("SBSBSBSBSSB:" + sb);

                sheet = sb.toString();

            } else if (markNO != null && !markNO.equals("") && !markNO.equals("0")) {
                sheet = markNO;
            } else {
                sheet = StringUtils.takeLast(sn, 4);
            }
        }

        String lable = "";
        // The user option's label message wins when it is non-empty; otherwise the built-in
        // table_receipt_msg string is used.
        if (template.contains("#{尾注}")) {
            lable = getResourceString(R.string.table_receipt_msg);
            if (RamStatic.userOption != null) {
                String lableStr = RamStatic.userOption.getLabelMessage();
                Logger.info("XXXXX lableStr = " + lableStr);

                if (lableStr != null && !lableStr.equals("")) {
                    lable = lableStr;
                }
            }
        }

        String delivery = "";
        // Delivery type name, empty when the ticket has none, shared by every label.
        SdkTicketDeliveryType deliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
        if (deliveryType != null) {
            delivery = deliveryType.getName();
        }

        // 最后一个商品为称重商品时，页码总数按商品条数计算
        boolean isWeighting = false;
        int itemCount = 0;

        // Checked on the raw template before any filling, so it tells whether the template itself
        // has a page tag.
        boolean hasPage = template.contains("#{页码}");
        if (fromSocketOrder) {
            if (ListUtil.isNotEmpty(sdkSocketOrderItems)) {
                int len = sdkSocketOrderItems.size();
                List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();


                String payMethod = "";//支付方式
                // Only the first payment's pay method is taken here. #{支付方式} is filled with it in
                // the first replace chain below, so in this path it comes before the later
                // comma-joined payment names.
                if (ListUtil.isNotEmpty(payments)) {
                    payMethod = payments.get(0).getPayMethod();
                }

                for (int i = 0; i < len; i++) {
                    String temp;
                    List<String> lines = new LinkedList<>();
                    Item item = sdkSocketOrderItems.get(i);

                    BigDecimal totalAmount = item.getProductTotalAmount();
                    String totalText = NumberUtils.formatAmount(totalAmount);//总价

                    BigDecimal qtyDecimal = item.getProductQuantity();

                    String barcode = item.getProductBarcode();
                    String productName = item.getProductName();

                    // Every label starts from a fresh copy of the template. Order-level tags are
                    // filled first and item tags after.
                    temp = this.template
                            .replace("#{店名}", companyName)
                            .replace("#{尾注}", lable)
                            .replace("#{支付方式}", payMethod)
                            .replace("#{点送方式}", delivery)
                            .replace("#{单号}", sheet)
                            .replace("#{牌号}", markNO == null ? "" : markNO)
                            .replace("#{每日序号}", dailySerial)
                            .replace("#{外卖平台}", platformName)
                            .replace("#{预约时间}", reservationTime)
                            .replace("#{订单备注}", orderRemark);


                    //口味
                    String flavor = RamStatic.formatAttributeFlavor(item.getAttributes(), false).toString();
                    // The item comment feeds both the flavour and remark tags, put in front with
                    // "，" when present. Example: comment "no ice" with flavour "sweet" gives "no
                    // ice，sweet"; with neither, the tag becomes empty.
                    if (TextUtils.isEmpty(item.getComment()) && TextUtils.isEmpty(flavor)) {
                        // 如果没有“口味属性”则按空白行打印
                        temp = temp.replace("#{口味}", "");
                        temp = temp.replace("#{口味}\n", "");   // 空白行替换为空白
                    } else {
                        String kouweiFormat = (TextUtils.isEmpty(item.getComment()) ? "" : (item.getComment() + "，"))
                                + flavor;
                        temp = temp.replace("#{口味}", kouweiFormat);
                    }
                    //修改口味的format------------------------------------------------------------


                    //备注===================================================================
                    String remarkItem = RamStatic.formatAttributeRemark(item.getAttributes()).toString();
                    // Same rule as the flavour tag, using the remark attributes in place of
                    // flavour ones.
                    if (TextUtils.isEmpty(item.getComment()) && TextUtils.isEmpty(remarkItem)) {
                        //  如果没有“备注属性”则按空白行打印
                        temp = temp.replace("#{备注}", "");
                        temp = temp.replace("#{备注}\n", ""); // 空白行替换为空白
                    } else {
                        temp = temp.replace("#{备注}", (TextUtils.isEmpty(item.getComment()) ? "" : (item.getComment() + "，")) + remarkItem);
                    }
                    // cashierName is not normalised to "" like the other order fields, and
                    // String.replace rejects a null replacement.
                    temp = temp.replace("#{销售时间}", saleTime);
                    //修改备注的format------------------------------------------------------------


                    if (temp.contains("#{支付方式}")) {
                        // Applies only if the tag is still in the text after the earlier
                        // first-payment replacement.
                        temp = temp.replace("#{支付方式}", getPayMethodName());
                    }


                    // Socket items carry only a line total, so price, unit price and subtotal all
                    // show total divided by quantity. Example: 12.00 for quantity 3 prints 4.00 in
                    // each, while #{总价} shows 12.00. The guider tag is always emptied in this
                    // path.
                    temp = temp
                            .replace("#{收银员}", cashierName)
                            .replace("#{当前日期}", DateUtils.getDayString())
                            .replace("#{导购员}", "")
                            //商品信息
                            .replace("#{数量}", NumberUtils.formatQuantity(qtyDecimal))
                            .replace("#{价格}", CurrencyConfig.currencySymbol + NumberUtils.formatAmount(NumberUtils.divideScaleNine(totalAmount, qtyDecimal)))
                            .replace("#{单价}", CurrencyConfig.currencySymbol + NumberUtils.formatAmount(NumberUtils.divideScaleNine(totalAmount, qtyDecimal)))
                            .replace("#{小计}", CurrencyConfig.currencySymbol + NumberUtils.formatAmount(NumberUtils.divideScaleNine(totalAmount, qtyDecimal)))
                            .replace("#{总价}", CurrencyConfig.currencySymbol + totalText);


                    // The local product is looked up by the item's barcode, and whether one is
                    // found picks the branch that fills the product tags.
                    SdkProduct sdkProduct = ProductDb.getInstance().findFirstProduct("barcode=?", new String[]{barcode});//根据条码进行查找，找到单个商品

                    int labelCount;
                    // Labels counted for the page total are the whole units of quantity, with 1
                    // for any quantity under one. This matches appendLines, which prints one copy
                    // when qty is 0. Example: 2.7 gives 2 labels and 0.5 gives 1.
                    if (qtyDecimal.intValue() == 0) {
                        labelCount = 1;
                    } else {
                        labelCount = qtyDecimal.intValue();
                    }

                    if (sdkProduct != null) {
                        String attr1 = sdkProduct.getAttribute1();

                        // Only local products whose attribute1 equals "y" in any case get a label.
                        // Others add no lines and nothing to itemCount.
                        if (attr1 != null && attr1.equalsIgnoreCase("y")) {
                            temp = temp.replace("#{保质期}", "" + sdkProduct.getShelfLife());

                            // The expiry date tag is filled only for a positive shelf life;
                            // otherwise the tag text is left as it is.
                            if (sdkProduct.getShelfLife() > 0) {
                                temp = temp.replace("#{新保质期}", getExpireDate(sdkProduct.getShelfLife()));
                            }

                            //规格信息
                            temp = temp
                                    .replace("#{商品名称}", sdkProduct.getName() == null ? "" : sdkProduct.getName())
                                    .replace("#{货号}", sdkProduct.getAttribute4() == null ? "" : sdkProduct.getAttribute4())
                                    .replace("#{颜色}", sdkProduct.getAttribute1() == null ? "" : sdkProduct.getAttribute1())
                                    .replace("#{尺码}", sdkProduct.getAttribute2() == null ? "" : sdkProduct.getAttribute2())
                                    .replace("#{商品规格}", sdkProduct.getAttribute6() == null ? "" : sdkProduct.getAttribute6())
                                    .replace("#{单位}", getUnitName(sdkProduct))
                                    .replace("#{条码}", sdkProduct.getBarcode())

                                    .replace("#{商品条码}", sdkProduct.getBarcode())
                                    .replace("#{条形码}", "BR###" + sdkProduct.getBarcode() + "###");

                            // Socket items are never treated as weighted, so the label repeats
                            // once per whole unit of quantity.
                            appendLines(temp, lines, result, qtyDecimal.intValue(), false);
                            itemCount += labelCount;
                        }
                    } else {
                        // An item with no local product is printed from its own name and barcode
                        // only when isShowShop is on. Otherwise it produces no label.
                        if (SettingsLoader.isShowShop) {
                            if (productName == null) {
                                productName = "";
                            }
                            temp = temp.replace("#{商品名称}", productName).replace("#{条码}", barcode == null ? "" : barcode);
                            if (barcode == null) {
                                barcode = "";
                            }
                            appendLines(temp.replace("#{商品条码}", barcode), lines, result, qtyDecimal.intValue(), false);
                            itemCount += labelCount;
                        }
                    }
                }
            }
        } else {
            // Product path: each Product carries its SdkProduct, so no database lookup is made,
            // and the socket-only order tags are emptied.
            if (ListUtil.isNotEmpty(products)) {
                for (Product product : products) {
                    String temp;
                    List<String> lines = new LinkedList<>();

                    BigDecimal qtyDecimal = product.getQty(); // 商品数量

                    SdkProduct sdkProduct = product.getSdkProduct();
                    String attr1 = sdkProduct.getAttribute1();
                    // Overwritten for every product, skipped ones included, so after the loop it
                    // holds the last product's flag.
                    isWeighting = sdkProduct.isWeighting();

                    // Same attribute1 "y" rule as the socket path decides which products get
                    // labels.
                    if (attr1 != null && attr1.equalsIgnoreCase("y")) {
                        temp = template
                                .replace("#{店名}", companyName)
                                .replace("#{尾注}", lable)
                                .replace("#{点送方式}", delivery)
                                .replace("#{单号}", sheet)
                                .replace("#{牌号}", markNO == null ? "" : markNO)
                                .replace("#{每日序号}", "")
                                .replace("#{外卖平台}", "")
                                .replace("#{预约时间}", "")
                                .replace("#{订单备注}", "");

                        // ===== 口味加格式化 =====
                        String kouwei = RamStatic.formatTagFlavor(product.getTags(), false).toString();
                        // The flavour tag is filled with whatever the tags format to, even empty,
                        // unlike the remark tag below.
                        temp = temp.replace("#{口味}", kouwei);
                        //备注===================================================================
                        String remark = RamStatic.formatTagRemark(product.getTags()).toString();
                        if (TextUtils.isEmpty(product.getRemarks()) && TextUtils.isEmpty(remark)) {
                            //  如果没有“备注属性”则按空白行打印
                            temp = temp.replace("#{备注}", "");
                            temp = temp.replace("#{备注}\n", ""); // 空白行替换为空白
                        } else {
                            temp = temp.replace("#{备注}", (TextUtils.isEmpty(product.getRemarks()) ? "" : (product.getRemarks() + "，")) + remark);
                        }
                        //修改备注的format------------------------------------------------------------
                        temp = temp
                                .replace("#{销售时间}", DateUtils.getDateTimeString())
                                .replace("#{保质期}", "" + sdkProduct.getShelfLife());
                        // Sale time above is the moment of printing, not a ticket value. The
                        // expiry date follows the same positive-shelf-life rule as the socket
                        // path.
                        if (sdkProduct.getShelfLife() > 0) {
                            temp = temp.replace("#{新保质期}", getExpireDate(sdkProduct.getShelfLife()));
                        }


                        // 替换取得的值
                        if (temp.contains("#{支付方式}")) {
                            // In this path the tag is still present, so it gets the comma-joined
                            // names of all payments.
                            temp = temp.replace("#{支付方式}", getPayMethodName());
                        }

                        // Price and unit price both show the product's sell price, while the total
                        // shows the line amount.
                        temp = temp
                                .replace("#{收银员}", cashierName)
                                .replace("#{当前日期}", DateUtils.getDayString())
                                .replace("#{导购员}", joinGuiderNames(product.getSdkGuiders()))
                                .replace("#{商品名称}", sdkProduct.getName() == null ? "" : sdkProduct.getName())
                                .replace("#{数量}", NumberUtils.formatQuantity(product.getQty()))
                                //总价
                                .replace("#{总价}", CurrencyConfig.currencySymbol + NumberUtils.formatAmount(product.getAmount()))
                                .replace("#{价格}", CurrencyConfig.currencySymbol + NumberUtils.formatAmount(sdkProduct.getSellPrice()))

                                .replace("#{单价}", CurrencyConfig.currencySymbol + NumberUtils.formatAmount(sdkProduct.getSellPrice()));

                        // Subtotal is amount divided by quantity, so 10.00 for 4 units gives 2.50.
                        // A weighted product shows its whole amount instead, so 6.00 for a weight
                        // of 0.5 stays 6.00.
                        String temp2Str = NumberUtils.formatAmount(NumberUtils.divideScaleNine(product.getAmount(), qtyDecimal));
                        if (isWeighting) {
                            temp2Str = NumberUtils.formatAmount(product.getAmount());
                        }


                        temp = temp
                                .replace("#{小计}", CurrencyConfig.currencySymbol + temp2Str)
                                .replace("#{批发价}", CurrencyConfig.currencySymbol + NumberUtils.formatAmount(sdkProduct.getSellPrice2()))
                                .replace("#{会员价}", CurrencyConfig.currencySymbol + NumberUtils.formatAmount(sdkProduct.getCustomerPrice()))
                                .replace("#{折后价}", CurrencyConfig.currencySymbol + NumberUtils.formatAmount(product.getPriceAfterDiscount()))
                                .replace("#{折扣}", NumberUtils.formatDefault(product.getPromotionDiscount()))
                                .replace("#{货号}", sdkProduct.getAttribute4() == null ? "" : sdkProduct.getAttribute4())
                                .replace("#{颜色}", sdkProduct.getAttribute1() == null ? "" : sdkProduct.getAttribute1())
                                .replace("#{尺码}", sdkProduct.getAttribute2() == null ? "" : sdkProduct.getAttribute2())
                                .replace("#{商品规格}", sdkProduct.getAttribute6() == null ? "" : sdkProduct.getAttribute6())
                                .replace("#{单位}", getUnitName(sdkProduct))
                                .replace("#{条码}", sdkProduct.getBarcode())
                                .replace("#{条形码}", "BR###" + sdkProduct.getBarcode() + "###")
                        ;

                        // The header goes into lines before appendLines, so it is part of every
                        // repeated copy of this label.
                        if (printMode == 1) {
                            lines.add(getResourceString(R.string.kitchen_receipt_return));
                        } else if (printMode == 8) {
                            lines.add(getResourceString(R.string.kitchen_receipt_reprint));
                        }

                        // A weighted product prints once whatever its quantity; others print once
                        // per whole unit.
                        appendLines(temp, lines, result, product.getQty().intValue(), isWeighting);

                        int labelCount = qtyDecimal.intValue() == 0 ? 1 : qtyDecimal.intValue();
                        itemCount += labelCount;
                    }
                }
            }
        }

        // Pages are numbered in output order, one number per line holding the tag, out of
        // itemCount. Example: quantities 3 and 2 with one page tag per label give 1/5 through 5/5.
        if (hasPage) {
            if (isWeighting) {
                // When the last product is weighted, the total becomes the number of products in
                // the list, each counted once whether or not it printed.
                itemCount = products.size();
            }
            //有页码__先判断结果长度 如果长度为零不找缺省
            int size = result.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String tmp = result.get(i);
                    // Lines without the tag, such as the finish markers, keep their text and do
                    // not advance the page number.
                    if (tmp != null && tmp.contains("#{页码}")) {
                        String replace = tmp.replace("#{页码}", page + "/" + itemCount);
                        page++;
                        result.set(i, replace);
                    }
                }
            }
        }

        return result;
    }


    /**
     * Joins every payment name with commas and cuts the trailing one, so Cash and Card give
     * "Cash,Card". A null ticket or no payments gives an empty string.
     */
    private String getPayMethodName() {
        String name = "";
        if (ticket != null) {
            List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
            if (ListUtil.isNotEmpty(payments)) {
                StringBuilder sb = new StringBuilder();
                for (SdkTicketPayment payment : payments) {
                    String payName = payment.getName();
                    sb.append(payName);
                    sb.append(",");
                }
                int len = sb.length();
                name = sb.substring(0, len - 1);
            }
        }

        return name;
    }

    /**
     * Base unit name reached through the product's sync unit record. A null at any step gives an
     * empty string.
     */
    private String getUnitName(SdkProduct prod) {
        String unitName = "";

        if (prod != null) {
            SdkProductUnit sdkProductUnit = prod.getBaseUnit();
            if (sdkProductUnit != null) {
                SyncProductUnit syncProductUnit = sdkProductUnit.getSyncProductUnit();
                if (syncProductUnit != null) {
                    unitName = syncProductUnit.getName();
                }
            }
        }

        return unitName;
    }

    /**
     * Sets the inherited maxLineLen from the label spec type. Both constructors call it, so the
     * value is fixed when the job is created.
     */
    private void initMaxLineLen() {
        int label1GroupType = SettingsLoader.labelTemplateDefault1.getSpecType();

        int spec = 40;
        switch (label1GroupType) {
            case 1:
                spec = 30;
                break;
            case 2:
                spec = 80;
                break;
        }

        // Scales 24 by spec/40 and rounds: 30 gives 18, 80 gives 48, and the default 40 gives 24.
        maxLineLen = (int) (spec * 1.0f / 40 * 24 + 0.5);
        Logger.debug("chl"," ============= maxLineLen ==== " + maxLineLen);
    }


    private String getExpireDate(int savedDays) {
        // Days are multiplied up to seconds in int arithmetic before the 1000L factor widens to
        // long, so the value is exact up to 24,855 days. For example, 30 days gives 2,592,000,000
        // ms added to the current time.
        long savedMs = savedDays * 24 * 3600 * 1000L;

        long newSavedMs = System.currentTimeMillis() + savedMs;

        return DateUtils.formatDateFromMillis(newSavedMs);
    }

    /**
     * Comma-joined guider names with the trailing comma cut. A null or empty list gives an empty
     * string.
     */
    private String joinGuiderNames(List<SdkGuider> guiders) {
        StringBuilder sb = new StringBuilder();

        if (ListUtil.isNotEmpty(guiders)) {
            for (SdkGuider g : guiders) {
                sb.append(g.getName());
                sb.append(",");
            }

            return sb.toString().substring(0, sb.toString().length() - 1);
        }

        return "";
    }

    /**
     * Splits the filled template into lines, adds the "finish" marker that closes one label and
     * appends that block to result. Non-weighted items get the block appended qty - 1 more times,
     * so qty 3 gives three blocks and qty 0 or 1 gives one.
     */
    private synchronized void appendLines(String temp, List<String> lines, ArrayList<String> result, int qty, boolean isWeighting) {
        if (temp.contains("\n")) {
            // Empty lines, including those left where a whole-line tag was filled with nothing,
            // are dropped.
            String[] split = temp.split("\\n");
            for (String s : split) {
                if (!TextUtils.isEmpty(s)) {
                    lines.add(s);
                }
            }
        } else {
            lines.add(temp);
        }

        String finish = "finish";

        lines.add(finish);

        result.addAll(lines);
        // 非称重商品按数量重复打印
        if (!isWeighting) {
            // Each repeat copies the whole block, any header and the marker included, into a new
            // list before adding it.
            for (int q = 0; q < qty - 1; q++) {
                List<String> tempList = new LinkedList<>();
                for (String aString : lines) {
                    tempList.add(aString);
                    if (tempList.equals(finish)){
                        break;
                    }
                }
                result.addAll(tempList);
            }
        }
    }
}
