/*
 * Stores sale ticket line items in the local "ticketitem" table and rebuilds them as SDK objects.
 * Writes go through toContentValues, which turns prices and quantities into text and nested lists
 * and objects into JSON; insertAll writes a batch inside one transaction. There are two kinds of
 * read. queryItems and queryByTicketUid turn each row into a full SdkTicketItem through readItem,
 * which also looks up the owning ticket, product, promotion rule and attribute records in other
 * DAOs. queryAddItems builds lighter SdkTicketAddItem objects from the row alone. Most columns are
 * read by position, so the column order in createTable and the reads must stay in step.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketAddItemAttribute;
import cn.valririo.www.vo.SdkTicketCycleProduct;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.TicketItemRemark;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The three query methods and insertAll are synchronized on this one shared instance, which also
 * guards the currentTicket cache that readItem fills and the query methods clear.
 */
public class TicketItemDao extends BaseDao {
    private static TicketItemDao instance;
    /**
     * Shared Gson from JsonUtil, used to write the JSON columns in toContentValues and to parse
     * them in readItem and queryAddItems.
     */
    private Gson gson = JsonUtil.getInstance();
    /**
     * Fetched once when the singleton is built and fetched again in createTable; every query,
     * insert and update in this class runs through this field.
     */
    private SQLiteDatabase db = DatabaseHelper.getDatabase();

    private TicketItemDao() {
        // tableName comes from BaseDao and is used by every statement here except the SQL in
        // queryByTicketUid, which names ticketitem directly.
        tableName = "ticketitem";
    }

    /**
     * Builds the single instance lazily; synchronizing on the class keeps two first callers from
     * creating two DAOs with separate caches.
     */
    public static synchronized TicketItemDao getInstance() {
        if (instance == null) {
            instance = new TicketItemDao();
        }

        return instance;
    }

    @Override
    public boolean createTable() {
        // Fetches the database again so this DAO uses DatabaseHelper's current database from here
        // on.
        db = DatabaseHelper.getDatabase();
        // Columns id through saleGuiderList (positions 0 to 33) are read by position in readItem
        // and queryAddItems, so none may be added, removed or moved within that range.
        // productionDate and the columns after it are looked up by name, and a table that lacks
        // them is read as if they were empty, since CREATE TABLE IF NOT EXISTS leaves an existing
        // table as it is. UNIQUE(uid) allows one row per item uid, and decimal values are kept as
        // text and parsed back into BigDecimal.
        String createTableSql = "CREATE TABLE IF NOT EXISTS "
                + tableName
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "name TEXT,"
                + "buyPrice TEXT,"
                + "sellPrice TEXT,"
                + "customerPrice TEXT,"
                + "quantity TEXT,"
                + "discount TEXT,"
                + "customerDiscount TEXT,"
                + "isCustomerDiscount INTEGER,"
                + "datetime TEXT,"
                + "totalAmount TEXT,"
                + "totalProfit TEXT,"
                + "ticketUid INTEGER,"
                + "productUid INTEGER,"
                + "guiderUid INTEGER,"
                + "promotionRuleUid INTEGER,"
                + "uid INTEGER,"
                + "productAttribute1 TEXT,"
                + "productAttribute2 TEXT,"
                + "remarks TEXT,"
                + "tags TEXT,"
                + "discountTypes TEXT,"
                + "passProductCost TEXT,"
                + "hasRefund INTEGER DEFAULT '0',"
                + "kitchenOrderItemUid INTEGER,"
                + "guiders TEXT,"
                + "taxFee DECIMAL(10,5) DEFAULT '0',"
                + "disableMergeAndSplit INT(2) DEFAULT '0',"
                + "discountDetails TEXT,"
                + "promotionPassProductUid INT(19) DEFAULT 0,"
                + "serviceFee DECIMAL(10,5) DEFAULT '0',"
                + "packageUid CHAR(256) DEFAULT NULL,"
                + "saleGuiderList TEXT DEFAULT NULL,"
                + "productionDate TEXT,"
                + "shelfLife INTEGER,"
                + "matchSceneMarketingRuleList TEXT DEFAULT NULL,"
                + "ticketItemNextConsumptionReminder TEXT,"
                + "productOrderItemId BIGINT(19) DEFAULT NULL,"
                + "cycleProduct TEXT DEFAULT NULL,"
                + "UNIQUE(uid)"
                + ");";
        db.execSQL(createTableSql);

        return false;
    }

    /**
     * A null or empty list does nothing. Otherwise each item is turned into a row by
     * toContentValues, which reads the item's ticket and product uids, so neither may be null. The
     * rows are inserted in one transaction. Because uid is UNIQUE, an item whose uid is already
     * stored conflicts with the existing row.
     */
    public synchronized void insertAll(List<SdkTicketItem> sdkTicketItems) {
        if (ListUtil.isNotEmpty(sdkTicketItems)) {
            DatabaseHelper.getDatabase().beginTransaction();
            BigDecimal discount;
            for (SdkTicketItem item : sdkTicketItems) {
                discount = item.getDiscount();
                // A null discount is stored as NumberUtils.HUNDRED, so a stored row
                // always has a discount value to parse.
                if (discount == null) {
                    discount = NumberUtils.HUNDRED;
                }
                ContentValues values = toContentValues(item, discount);
                db.insert(tableName, null, values);
            }
            // Marking success before endTransaction commits the inserted rows; ending a
            // transaction without this mark rolls them back.
            DatabaseHelper.getDatabase().setTransactionSuccessful();
            DatabaseHelper.getDatabase().endTransaction();
        }
    }

    /**
     * selection and selectionArgs go straight to the query; for example ("ticketUid=?", {"42"})
     * returns every item of ticket 42 in the order the query yields them. A null cursor or no
     * match gives an empty list. Each row goes through readItem, which may query the ticket,
     * product, promotion-rule and attribute tables for it.
     */
    public synchronized List<SdkTicketItem> queryItems(String selection, String[] selectionArgs) {
        List<SdkTicketItem> resultList = new LinkedList<SdkTicketItem>();

        // Passing null for the columns selects all of them in table order, and readItem needs that
        // order because it reads by position.
        Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ProductDb productDb = ProductDb.getInstance();
                while (!cursor.isAfterLast()) {
                    resultList.add(readItem(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Clears the cache readItem filled, so the next query reads its ticket from TicketDao
        // again instead of reusing the object from this call.
        currentTicket = null;

        return resultList;
    }

    // 缓存最近读取的小票，避免同一小票的品项重复查询
    SdkTicket currentTicket = null;

    /**
     * Rebuilds one SdkTicketItem from the cursor's current row without moving the cursor. index
     * starts on id at 0, and each increment steps to the next column in createTable's order, so
     * userId is 1, ticketUid 13 and saleGuiderList 33. The row must come from a query whose first
     * columns are the ticketitem columns in that order. queryItems selects all columns, and
     * queryByTicketUid puts ticketitem.* first with its summed columns after.
     */
    private SdkTicketItem readItem(Cursor cursor) {
        int index = 0;
        index++;
        long userId = cursor.getLong(index);
        index++;
        String name = cursor.getString(index);
        index++;
        BigDecimal buyPrice = NumberUtils.parseOrZero(cursor.getString(index));
        index++;
        BigDecimal sellPrice = NumberUtils.parseOrZero(cursor.getString(index));
        index++;
        // An empty string in customerPrice means no customer price and leaves it null; any other
        // text is parsed, so "12.50" becomes 12.50. customerDiscount below follows the same rule.
        BigDecimal customerPrice = null;
        if (!cursor.getString(index).equals("")) {
            customerPrice = NumberUtils.parseOrZero(cursor.getString(index));
        }
        index++;
        BigDecimal quantity = NumberUtils.parseOrZero(cursor.getString(index));
        index++;
        // insertAll writes NumberUtils.HUNDRED here when the item had no discount, so this column
        // normally holds a value.
        BigDecimal discount = NumberUtils.parseOrZero(cursor.getString(index));
        index++;
        BigDecimal customerDiscount = null;
        if (!cursor.getString(index).equals("")) {
            customerDiscount = NumberUtils.parseOrZero(cursor.getString(index));
        }
        index++;
        int isCustomerDiscount = cursor.getInt(index);
        index++;
        String datetime = cursor.getString(index);
        index++;
        BigDecimal totalAmount = NumberUtils.parseOrZero(cursor.getString(index));
        index++;
        BigDecimal totalProfit = NumberUtils.parseOrZero(cursor.getString(index));
        index++;
        long ticketUid = cursor.getLong(index);
        index++;
        long productUid = cursor.getLong(index);
        // 跳过 guiderUid
        index++;
        // index now reaches 16, promotionRuleUid, having passed guiderUid at 15; guider data comes
        // from the guiders JSON column at 26 instead.
        index++;
        long promotionRuleUid = cursor.getLong(index);
        index++;
        long uid = cursor.getLong(index);
        index++;
        String productAttr1 = cursor.getString(index);
        index++;
        String productAttr2 = cursor.getString(index);
        index++;
        String remark = cursor.getString(index);
        index++;
        // The tags column at 21 holds a JSON list of SdkProductAttribute, parsed further down.
        String productAttrJson = cursor.getString(index);
        index++;
        String discountTypes = cursor.getString(index);
        index++;
        String passProductCostStr = cursor.getString(index);

        index++;
        int hasRefund = cursor.getInt(index);
        index++;
        long kitchenOrderItemUid = cursor.getLong(index);
        index++;
        // The guiders column at 26 holds a JSON list of SdkGuider, parsed after the product
        // lookup.
        String guiderList = cursor.getString(index);
        index++;
        BigDecimal taxFee = NumberUtils.parseOrZero(cursor.getString(index));
        index++;
        int disableMergeAndSplit = cursor.getInt(index);
        index++;
        String discountDetails = cursor.getString(index);
        index++;
        long promotionPassProductUid = cursor.getLong(index);
        index++;
        BigDecimal serviceFee = NumberUtils.parseOrZero(cursor.getString(index));
        index++;
        String packageUid = cursor.getString(index);
        index++;
        // This is the last read by position, at 33; every later column is found by name and
        // treated as empty when the table lacks it.
        String saleGuiderList = cursor.getString(index);
        // 生产日期
        int productionDateIndex = cursor.getColumnIndex("productionDate");
        // A missing productionDate column gives null, and a missing shelfLife column below gives
        // 0.
        String productionDate = productionDateIndex > -1 ? cursor.getString(productionDateIndex) : null;
        // 保质期
        int shelfLifeIndex = cursor.getColumnIndex("shelfLife");
        int shelfLifeNum = 0;
        if (shelfLifeIndex > -1) {
            shelfLifeNum = cursor.getInt(shelfLifeIndex);
        }
        // 匹配到的营销规则列表
        int matchSceneMarketingRuleListIndex = cursor.getColumnIndex("matchSceneMarketingRuleList");
        String matchSceneMarketingRuleList = matchSceneMarketingRuleListIndex > -1 ? cursor.getString(matchSceneMarketingRuleListIndex) : null;
        //购买品项
        int productOrderItemIdIndex = cursor.getColumnIndex("productOrderItemId");
        // A missing productOrderItemId column gives 0.
        long itemUid = productOrderItemIdIndex > -1 ? cursor.getLong(productOrderItemIdIndex) : 0;

        int cycleProductIndex = cursor.getColumnIndex("cycleProduct");
        SdkTicketCycleProduct ticketCycleProduct = null;
        // cycleProduct is parsed only when the column exists and holds a non-null value;
        // toContentValues leaves it NULL for an item that has none.
        if (cycleProductIndex > -1 && !cursor.isNull(cycleProductIndex)) {
            String cycleProductJson = cursor.getString(cycleProductIndex);
            ticketCycleProduct = gson.fromJson(cycleProductJson, SdkTicketCycleProduct.class);
        }

        // Consecutive rows of the same ticket reuse the cached ticket, so a ticket with many items
        // is queried only once. If no ticket matches the uid, the cache is cleared.
        if (currentTicket == null || currentTicket.getUid() != ticketUid) {
            List<Ticket> tickets = TicketDao.getInstance().query("uid=?", new String[]{ticketUid + ""});
            if (ListUtil.isNotEmpty(tickets)) {
                currentTicket = tickets.get(0).getSdkTicket();
            } else {
                currentTicket = null;
            }
        }

        // Takes the current product with this uid. When none is found, a product is rebuilt from
        // the name, prices, customer-discount flag and attributes saved in this row, with an empty
        // barcode.
        SdkProduct selectedProduct = ProductDb.getInstance().findFirstProduct("uid=?", new String[]{productUid + ""});
        if (selectedProduct == null) {
            selectedProduct = new SdkProduct(productUid);
            selectedProduct.setName(name);
            selectedProduct.setBuyPrice(buyPrice);
            selectedProduct.setSellPrice(sellPrice);
            selectedProduct.setCustomerPrice(customerPrice);
            selectedProduct.setIsCustomerDiscount(isCustomerDiscount);
            selectedProduct.setAttribute1(productAttr1);
            selectedProduct.setAttribute2(productAttr2);
            selectedProduct.setBarcode("");
        }
        // In both cases sellPrice, productionDate and shelfLife are then taken from the row. For
        // example, if the product now sells at 12.00 but the row was sold at 10.00, the product
        // object here carries 10.00.
        selectedProduct.setSellPrice(sellPrice);
        selectedProduct.setProductionDate(productionDate);
        selectedProduct.setShelfLife(shelfLifeNum);

        Type guiderListType = new TypeToken<List<SdkGuider>>() {
        }.getType();
        // Gson returns null for a null string, so a NULL guiders column gives a null guider list.
        List<SdkGuider> sdkGuiders = JsonUtil.getInstance().fromJson(guiderList, guiderListType);


        PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();
        SdkPromotionRule promotionRule = null;
        // A promotionRuleUid of 0 means no rule and leaves it null. A nonzero uid with no stored
        // rule gives a new SdkPromotionRule(0) instead. For example, uid 0 gives null, and uid 7
        // with no matching record gives a rule object whose uid is 0.
        if (promotionRuleUid != 0) {
            ArrayList<SdkPromotionRule> promotionRules = promotionRuleDao.query("uid=?", new String[]{promotionRuleUid + ""});
            if (promotionRules.size() > 0) {
                promotionRule = promotionRules.get(0);
            } else {
                promotionRule = new SdkPromotionRule(0);
            }
        }

        // The item gets the cached ticket, so an item whose ticket row is missing is built with a
        // null ticket.
        SdkTicketItem item = new SdkTicketItem(uid, currentTicket,
                sdkGuiders, selectedProduct,
                promotionRule,
                name, buyPrice, sellPrice,
                customerPrice, quantity, discount,
                customerDiscount, totalAmount, totalProfit,
                isCustomerDiscount,
                productAttr1, productAttr2);
        item.setRemarks(remark);


        Type attributeListType = new TypeToken<ArrayList<SdkProductAttribute>>() {
        }.getType();
        // The parsed list is iterated at once with no null check, so the tags column must hold a
        // JSON list. toContentValues writes "[]" for an item with no attributes, and that parses
        // to an empty list.
        List<SdkProductAttribute> sdkProductAttributes = gson.fromJson(productAttrJson, attributeListType);
        //表中存储的属性不完整，需要从属性表中取出完整的属性信息
        for (SdkProductAttribute attribute : sdkProductAttributes) {
            // Only attributes that lack an original value are filled from the attribute table.
            // The attribute table's record supplies the original value and packageUid.
            if (TextUtils.isEmpty(attribute.getOriginalAttributeValue())) {
                ArrayList<SdkProductAttribute> tmpItemAttrs = ProductAttributeDao
                        .getInstance().query("uid=?", new String[]{attribute.getUid() + ""});
                if (ListUtil.isNotEmpty(tmpItemAttrs)) {
                    //更新一下packageUid和OriginalAttributeValue
                    SdkProductAttribute tmpItemAttr = tmpItemAttrs.get(0);
                    attribute.setOriginalAttributeValue(tmpItemAttr.getOriginalAttributeValue());
                    attribute.setPackageUid(tmpItemAttr.getPackageUid());
                    continue;
                }
                // When the attribute table has no record for this uid, the attribute's own current
                // value becomes its original value.
                attribute.setOriginalAttributeValue(attribute.getAttributeValue());

            }
        }

        item.setSdkProductAttributes(sdkProductAttributes);

        // Only the stored value 1 counts as refunded; toContentValues writes "1" or "0".
        item.setHasRefund(hasRefund == 1);

        // When discountTypes is null or empty, the item's discount types are left as the
        // constructor set them.
        if ((discountTypes != null) && (!discountTypes.equals(""))) {
            Type typeStringListType = new TypeToken<List<String>>() {
            }.getType();
            item.setDiscountTypes(gson.fromJson(discountTypes, typeStringListType));
        }

        Logger.debug("passProductCostStr = " + passProductCostStr);
        // No empty check is made here; Gson returns null for a NULL column, so an item saved
        // without a pass-product cost reads back with none.
        item.setSdkCustomerPassProductCost(gson.fromJson(passProductCostStr, SdkCustomerPassProductCost.class));

        item.setKitchenOrderItemUid(kitchenOrderItemUid);
        item.setTaxFee(taxFee);
        item.setServiceFee(serviceFee);
        item.setDisableMergeAndSplit(disableMergeAndSplit);

        if (!TextUtils.isEmpty(discountDetails)) {
            Type sdkDiscountDetailsListType = new TypeToken<ArrayList<SdkDiscountDetail>>() {
            }.getType();
            item.setDiscountDetails(gson.fromJson(discountDetails, sdkDiscountDetailsListType));
        }

        item.setPromotionPassProductUid(promotionPassProductUid);

        item.setPackageUid(packageUid);

        if (StringUtils.isNotEmpty(saleGuiderList)) {
            Type sdkSaleGuidersListType = new TypeToken<ArrayList<SdkSaleGuider>>() {
            }.getType();
            item.setSdkSaleGuiders(gson.fromJson(saleGuiderList, sdkSaleGuidersListType));
        }

        // productionDate and shelfLife are set on the item itself as well as on its product above.
        item.setProductionDate(productionDate);
        item.setShelfLife(shelfLifeNum);
        // 匹配到的营销规则列表
        if (!TextUtils.isEmpty(matchSceneMarketingRuleList)) {
            Type matchSceneMarketingRuleTypeToken = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
            }.getType();
            item.setMatchSceneMarketingRuleList(gson.fromJson(matchSceneMarketingRuleList, matchSceneMarketingRuleTypeToken));
        }
        // 设置购买品项ID
        item.setProductOrderItemId(itemUid);
        item.setSdkTicketCycleProduct(ticketCycleProduct);

        return item;
    }

    /**
     * Reads matching rows into SdkTicketAddItem objects built only from the row. Unlike readItem,
     * it looks up no ticket, product, promotion-rule or attribute records and keeps only the
     * product, promotion rule and guider uids. It also reads the next-consumption reminder, which
     * readItem does not. s and strings are the selection and its arguments, no match gives an
     * empty list, and currentTicket is left untouched.
     */
    public synchronized List<SdkTicketAddItem> queryAddItems(String s, String[] strings) {
        List<SdkTicketAddItem> ticketAddItems = new LinkedList<SdkTicketAddItem>();

        Cursor cursor = db.query(tableName, null, s, strings, null, null, null);

        Logger.debug("searchAddDatas cursor = " + cursor);
        if (cursor != null) {
            Logger.debug("searchAddDatas cursor.count = " + cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ProductDb productDb = ProductDb.getInstance();
                while (!cursor.isAfterLast()) {
                    // Uses the same layout by position as readItem, from id at 0 to saleGuiderList
                    // at 33. The columns it does not use (guiderUid, hasRefund,
                    // kitchenOrderItemUid, disableMergeAndSplit) are still stepped over so that
                    // later positions stay aligned.
                    int index = 0;
                    index++;

                    long userId = cursor.getLong(index);
                    index++;
                    String name = cursor.getString(index);
                    index++;
                    BigDecimal buyPrice = NumberUtils.parseOrZero(cursor.getString(index));
                    index++;
                    BigDecimal sellPrice = NumberUtils.parseOrZero(cursor.getString(index));
                    index++;
                    BigDecimal customerPrice = null;
                    if (!cursor.getString(index).equals("")) {
                        customerPrice = NumberUtils.parseOrZero(cursor.getString(index));
                    }
                    index++;
                    BigDecimal quantity = NumberUtils.parseOrZero(cursor.getString(index));
                    index++;
                    BigDecimal discount = NumberUtils.parseOrZero(cursor.getString(index));
                    index++;
                    BigDecimal customerDiscount = null;
                    if (!cursor.getString(index).equals("")) {
                        customerDiscount = NumberUtils.parseOrZero(cursor.getString(index));
                    }
                    index++;
                    int isCustomerDiscount = cursor.getInt(index);
                    index++;
                    String datetime = cursor.getString(index);
                    index++;
                    BigDecimal totalAmount = NumberUtils.parseOrZero(cursor.getString(index));
                    index++;
                    BigDecimal totalProfit = NumberUtils.parseOrZero(cursor.getString(index));
                    index++;
                    long ticketUid = cursor.getLong(index);
                    index++;
                    long productUid = cursor.getLong(index);
                    index++;
                    // 跳过 guiderUid
                    index++;
                    long promotionRuleUid = cursor.getLong(index);
                    index++;
                    long uid = cursor.getLong(index);
                    index++;
                    String productAttr1 = cursor.getString(index);
                    index++;
                    String productAttr2 = cursor.getString(index);
                    index++;
                    String remark = cursor.getString(index);
                    index++;
                    String productAttrJson = cursor.getString(index);
                    index++;
                    String discountTypes = cursor.getString(index);
                    index++;

                    String passProductCostStr = cursor.getString(index);
                    // index is now 24, hasRefund; the two increments below step past hasRefund and
                    // kitchenOrderItemUid to reach guiders at 26.
                    index++;

                    // 跳过 hasRefund
                    index++;
                    // 跳过 kitchenOrderItemUid
                    index++;

                    // 店员列表
                    String guiderList = cursor.getString(index);
                    index++;
                    BigDecimal taxFee = NumberUtils.parseOrZero(cursor.getString(index));
                    index++;
                    // 跳过 disableMergeAndSplit
                    index++;
                    //优惠详情discountDetails
                    String discountDetails = cursor.getString(index);
                    index++;

                    long promotionPassProductUid = cursor.getLong(index);
                    index++;

                    BigDecimal serviceFee = NumberUtils.parseOrZero(cursor.getString(index));
                    index++;

                    String packageUid = cursor.getString(index);
                    index++;

                    String sellGuiderListStr = cursor.getString(index);
                    // 匹配到的营销规则列表
                    int matchSceneMarketingRuleListIndex = cursor.getColumnIndex("matchSceneMarketingRuleList");
                    String matchSceneMarketingRuleList = matchSceneMarketingRuleListIndex > -1 ? cursor.getString(matchSceneMarketingRuleListIndex) : null;
                    // 下次消费提醒
                    int reminderIndex = cursor.getColumnIndex("ticketItemNextConsumptionReminder");
                    String ticketItemNextConsumptionReminderString = "";
                    SdkNextConsumptionReminder ticketItemNextConsumptionReminder = null;
                    // The reminder is found only by name; a missing column or an empty value
                    // leaves it null.
                    if (reminderIndex > -1) {
                        ticketItemNextConsumptionReminderString = cursor.getString(reminderIndex);
                        if (!TextUtils.isEmpty(ticketItemNextConsumptionReminderString)) {
                            Type type = new TypeToken<SdkNextConsumptionReminder>() {
                            }.getType();
                            ticketItemNextConsumptionReminder = gson.fromJson(ticketItemNextConsumptionReminderString, type);
                        }
                    }
                    int productOrderItemIdIndex = cursor.getColumnIndex("productOrderItemId");
                    long itemUid = productOrderItemIdIndex > -1 ? cursor.getLong(productOrderItemIdIndex) : 0;
                    int cycleProductIndex = cursor.getColumnIndex("cycleProduct");
                    SdkTicketCycleProduct ticketCycleProduct = null;
                    if (cycleProductIndex > -1 && !cursor.isNull(cycleProductIndex)) {
                        String cycleProductJson = cursor.getString(cycleProductIndex);
                        ticketCycleProduct = gson.fromJson(cycleProductJson, SdkTicketCycleProduct.class);
                    }

                    List<SdkTicketAddItemAttribute> ticketAddItemAttributes = null;
                    // Each stored SdkProductAttribute becomes an add-item attribute carrying its
                    // group, name, value and uid. A null or empty tags column leaves the list
                    // null, while "[]" gives an empty list.
                    if ((productAttrJson != null) && (!productAttrJson.equals(""))) {
                        Type listType = new TypeToken<List<SdkProductAttribute>>() {
                        }.getType();
                        List<SdkProductAttribute> sdkProductAttributes = gson.fromJson(productAttrJson, listType);
                        ticketAddItemAttributes = new ArrayList<SdkTicketAddItemAttribute>();
                        for (SdkProductAttribute attribute : sdkProductAttributes) {
                            SdkTicketAddItemAttribute itemAttribute = new SdkTicketAddItemAttribute();
                            itemAttribute.setAttributeGroup(attribute.getAttributeGroup());
                            itemAttribute.setAttributeName(attribute.getAttributeName());
                            itemAttribute.setAttributeValue(attribute.getAttributeValue());
                            itemAttribute.setProductAttributeUid(attribute.getUid());

                            ticketAddItemAttributes.add(itemAttribute);
                        }
                    }


                    if ((discountTypes != null) && (!discountTypes.equals(""))) {
                        Type typeStringListType = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> discountTypeList = gson.fromJson(discountTypes, typeStringListType);
                    }

                    SdkCustomerPassProductCost costPassProductCost = null;
                    // A pass-product cost whose useTime is 0 is dropped, so the add item carries a
                    // cost only when useTime is nonzero; useTime 0 gives null, while useTime 1
                    // keeps the cost.
                    if ((passProductCostStr != null) && (!passProductCostStr.equals(""))) {
                        costPassProductCost = gson.fromJson(passProductCostStr, SdkCustomerPassProductCost.class);
                        if (costPassProductCost != null && costPassProductCost.getUseTime() == 0) {
                            costPassProductCost = null;
                        }
                    }

                    Type guiderListType = new TypeToken<List<SdkGuider>>() {
                    }.getType();
                    // Only the guiders' uids are kept. A list of three guiders becomes a Long
                    // array of their three uids in the same order, and a null or empty list leaves
                    // the array null.
                    List<SdkGuider> sdkGuiders = JsonUtil.getInstance().fromJson(guiderList, guiderListType);
                    Long[] guiderUids = null;

                    if (ListUtil.isNotEmpty(sdkGuiders)) {
                        guiderUids = new Long[sdkGuiders.size()];
                        for (int i = 0; i < sdkGuiders.size(); i++) {
                            guiderUids[i] = sdkGuiders.get(i).getUid();
                        }
                    }

                    // Quantity, totals, prices and discount are copied as stored, with nothing
                    // recomputed.
                    SdkTicketAddItem addItem = new SdkTicketAddItem();
                    addItem.setBuyPrice(buyPrice);
                    addItem.setCustomerDiscount(customerDiscount);
                    addItem.setCustomerPrice(customerPrice);
                    addItem.setDiscount(discount);
                    addItem.setIsCustomerDiscount(isCustomerDiscount);
                    addItem.setName(name);
                    addItem.setProductAttribute1(productAttr1);
                    addItem.setProductAttribute2(productAttr2);
                    addItem.setProductUid(productUid);
                    addItem.setPromotionRuleUid(promotionRuleUid);
                    addItem.setQuantity(quantity);
                    addItem.setSdkcustomerPassProductCost(costPassProductCost);
                    addItem.setSellPrice(sellPrice);
                    addItem.setTicketItemAttributes(ticketAddItemAttributes);
                    addItem.setTotalAmount(totalAmount);
                    addItem.setTotalProfit(totalProfit);
                    addItem.setGuiderUidList(guiderUids);
                    addItem.setPackageUid(packageUid);

                    // The sale guider list is parsed only when the column holds text, as in
                    // readItem.
                    if (StringUtils.isNotEmpty(sellGuiderListStr)) {
                        Type guiderItemListType = new TypeToken<ArrayList<SdkSaleGuider>>() {
                        }.getType();
                        addItem.setSdkSaleGuiders(gson.fromJson(sellGuiderListStr, guiderItemListType));
                    }

                    if (!TextUtils.isEmpty(discountDetails)) {
                        Type discountDetailsType = new TypeToken<ArrayList<SdkDiscountDetail>>() {
                        }.getType();
                        addItem.setDiscountDetails(gson.fromJson(discountDetails, discountDetailsType));
                    }

                    addItem.setPromotionPassProductUid(promotionPassProductUid);

                    if (!TextUtils.isEmpty(matchSceneMarketingRuleList)) {
                        Type matchSceneMarketingRuleTypeToken = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
                        }.getType();
                        addItem.setMatchSceneMarketingRuleList(gson.fromJson(matchSceneMarketingRuleList, matchSceneMarketingRuleTypeToken));

                    }
                    // The remark is wrapped in a TicketItemRemark only when it is non-empty;
                    // otherwise the add item's remark is left unset.
                    if (!TextUtils.isEmpty(remark)) {
                        TicketItemRemark ticketItemRemark = new TicketItemRemark();
                        ticketItemRemark.setRemark(remark);
                        addItem.setRemark(ticketItemRemark);
                    }
                    addItem.setTicketItemNextConsumptionReminder(ticketItemNextConsumptionReminder);
                    addItem.setProductOrderItemId(itemUid);
                    addItem.setSdkTicketCycleProduct(ticketCycleProduct);
                    ticketAddItems.add(addItem);

                    cursor.moveToNext();
                }

            }
            cursor.close();
        }

        Logger.debug("searchAddDatas getSdkTicketAddItems.size = " + ticketAddItems.size());
        return ticketAddItems;
    }

    /**
     * Writes only the hasRefund flag of the row with the item's uid, taking it from isHasRefund;
     * all other columns stay as stored. It first runs queryItems to check that the row exists and
     * returns without writing when it does not. That check rebuilds the full item and clears
     * currentTicket.
     */
    public void updateRefund(SdkTicketItem sdkTicketItem) {
        List<SdkTicketItem> resultList = queryItems("uid=?", new String[]{"" + sdkTicketItem.getUid()});
        if (resultList.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        // Stored as "1" or "0", which readItem reads with getInt and compares to 1.
        values.put("hasRefund", sdkTicketItem.isHasRefund() ? "1" : "0");

        db.update(tableName, values, "uid=?", new String[]{sdkTicketItem.getUid() + ""});
    }

    /**
     * Returns what remains of a sale ticket after its refunds. The first union branch takes the
     * sale ticket's own items with positive quantity, amount and profit. The second takes the
     * items of tickets whose sellTicketUid is this ticket and whose refund is 1 or 3, with those
     * values negated. Rows are grouped by productUid and kitchenOrderItemUid and summed, and only
     * groups with a positive remaining quantity are kept. For example, 3 sold and 1 refunded gives
     * 2, while 2 sold and 2 refunded gives 0 and the item is dropped.
     */
    public synchronized List<SdkTicketItem> queryByTicketUid(long sellTicketUid) {
        List<SdkTicketItem> resultItems = new ArrayList<SdkTicketItem>();
        // The sums are cast to text so they can be read with getString and parsed the same way as
        // the stored text columns.
        String sql = "SELECT *, cast(SUM(qty) AS TEXT) AS lastQty, cast(SUM(ta) AS TEXT) AS lta, "
                + "cast(SUM(tp) AS TEXT) AS ltp FROM ("
                +
                "SELECT *,(cast(quantity AS DECIMAL)) AS qty,(cast(totalAmount AS DECIMAL)) AS ta,"
                + "(cast(totalProfit AS DECIMAL)) AS tp FROM ticketitem WHERE ticketUid=" + sellTicketUid
                + " UNION SELECT ticketitem.*,(-cast(quantity AS DECIMAL)) AS qty,"
                + "(-cast(ticketitem.totalAmount AS DECIMAL)) AS ta,(-cast(ticketitem.totalProfit AS DECIMAL)) AS tp"
                + " FROM ticketitem JOIN ticket"
                + " ON ticketitem.ticketUid=ticket.uid WHERE (ticket.sellTicketUid=" + sellTicketUid
                + " AND (ticket.refund=1 OR ticket.refund=3)))" + " GROUP BY productUid,kitchenOrderItemUid"
                + " HAVING lastQty>0";

        // Under two company settings, the union is wrapped in an inner query ordered by id
        // descending, so rows reach the grouping newest id first. This is the only difference from
        // the query above. In each group the columns that are not summed come from one of its
        // rows.
        if ("fuiou".equals(SettingsLoader.company) || "landiERP".equals(SettingsLoader.company)) {// 按id倒序排列后再分组
            sql = "SELECT *, cast(SUM(qty) AS TEXT) AS lastQty, cast(SUM(ta) AS TEXT) AS lta, "
                    + "cast(SUM(tp) AS TEXT) AS ltp FROM ("
                    +
                    "SELECT * FROM("
                    +
                    "SELECT *,(cast(quantity AS DECIMAL)) AS qty,(cast(totalAmount AS DECIMAL)) AS ta,"
                    + "(cast(totalProfit AS DECIMAL)) AS tp FROM ticketitem WHERE ticketUid=" + sellTicketUid
                    + " UNION SELECT ticketitem.*,(-cast(quantity AS DECIMAL)) AS qty,"
                    + "(-cast(ticketitem.totalAmount AS DECIMAL)) AS ta,(-cast(ticketitem.totalProfit AS DECIMAL)) AS tp"
                    + " FROM ticketitem JOIN ticket"
                    + " ON ticketitem.ticketUid=ticket.uid WHERE (ticket.sellTicketUid=" + sellTicketUid
                    + " AND (ticket.refund=1 OR ticket.refund=3)))" +
                    " ORDER BY id desc)" + " GROUP BY productUid,kitchenOrderItemUid"
                    + " HAVING lastQty>0";
        }

        Cursor cursor = db.rawQuery(sql, null);
        // Prints the whole result to standard output before it is read; DatabaseUtils puts the
        // cursor back at its previous position afterwards.
        DatabaseUtils.dumpCursor(cursor);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // readItem reads the ticketitem columns from the row kept for the group and
                    // also fills the ticket cache, which is cleared after the loop.
                    SdkTicketItem item = readItem(cursor);

                    BigDecimal lQty = NumberUtils.parseOrZero(cursor.getString(cursor
                            .getColumnIndex("lastQty")));
                    BigDecimal lTotalAmount = NumberUtils.parseOrZero(cursor.getString(cursor
                            .getColumnIndex("lta")));
                    BigDecimal lTotalProfit = NumberUtils.parseOrZero(cursor.getString(cursor
                            .getColumnIndex("ltp")));

                    // The row's own total amount is kept as oldTotalAmount before the group sums
                    // replace quantity, total amount and total profit. For example, 3 sold for
                    // 30.00 with 1 refunded for 10.00 gives quantity 2 and total amount 20.00.
                    item.setOldTotalAmount(item.getTotalAmount());
                    item.setQuantity(lQty);
                    item.setTotalAmount(lTotalAmount);//退货后，价格变
                    item.setTotalProfit(lTotalProfit);//退货后，价格变

                    resultItems.add(item);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Clears the ticket cache for the same reason as in queryItems.
        currentTicket = null;

        return resultItems;
    }

    /**
     * Turns an item into column values for insertAll. The discount is passed separately so that
     * the caller can replace a null one. Decimal fields go through NumberUtils.formatDefault or
     * toDbString, and lists and objects become JSON. userId is always 0. The item's ticket and
     * product must be non-null, because their uids and the ticket's datetime are read.
     */
    public ContentValues toContentValues(SdkTicketItem item, BigDecimal discount) {
        ContentValues values = new ContentValues();
        values.put("userId", 0);
        values.put("name", item.getName());
        values.put("buyPrice", NumberUtils.formatDefault(item.getBuyPrice()));
        values.put("sellPrice", NumberUtils.formatDefault(item.getSellPrice()));
        values.put("customerPrice", NumberUtils.formatDefault(item.getCustomerPrice()));
        values.put("quantity", NumberUtils.formatDefault(item.getQuantity()));
        values.put("discount", NumberUtils.formatDefault(discount));
        values.put("customerDiscount", NumberUtils.formatDefault(item.getCustomerDiscount()));
        values.put("isCustomerDiscount", item.getIsCustomerDiscount());
        values.put("datetime", item.getSdkTicket().getDatetime());
        values.put("totalAmount", NumberUtils.formatDefault(item.getTotalAmount()));
        values.put("totalProfit", NumberUtils.formatDefault(item.getTotalProfit()));
        values.put("ticketUid", item.getSdkTicket().getUid());
        values.put("productUid", item.getSdkProduct().getUid());

        if (item.getSdkPromotionRule() != null) {
            // A missing promotion rule is stored as 0, which readItem reads back as no rule.
            values.put("promotionRuleUid", item.getSdkPromotionRule().getUid());
        } else {
            values.put("promotionRuleUid", 0);
        }

        values.put("uid", item.getUid());
        values.put("productAttribute1", item.getProductAttribute1());
        values.put("productAttribute2", item.getProductAttribute2());
        values.put("remarks", item.getRemarks());
        List<SdkProductAttribute> tags = item.getSdkProductAttributes();
        // Writing "[]" for null attributes gives readItem a list it can iterate without a null
        // check.
        values.put("tags", tags == null ? "[]" : gson.toJson(tags));
        values.put("discountTypes", gson.toJson(item.getDiscountTypes()));

        //会员卡套餐使用权信息
        if (item.getSdkCustomerPassProductCost() != null) {
            // Left unset when there is no cost, so the column stays NULL on insert and readItem
            // reads back a null cost.
            values.put("passProductCost", gson.toJson(item.getSdkCustomerPassProductCost()));
        }
        // 是否退货
        values.put("hasRefund", item.isHasRefund() ? "1" : "0");
        // 厨房订单品项Uid
        values.put("kitchenOrderItemUid", item.getKitchenOrderItemUid());

        // 保存所有店员
        values.put("guiders", JsonUtil.getInstance().toJson(item.getSdkGuiders()));
        // 税费
        values.put("taxFee", NumberUtils.toDbString(item.getTaxFee()));
        // 服务费
        values.put("serviceFee", NumberUtils.toDbString(item.getServiceFee()));
        // 合单属性
        values.put("disableMergeAndSplit", item.getDisableMergeAndSplit());


        // 优惠详情
        values.put("discountDetails", gson.toJson(item.getDiscountDetails()));
        // 促销计次商品Uid
        values.put("promotionPassProductUid", item.getPromotionPassProductUid());
        values.put("packageUid", item.getPackageUid());
        // Written as JSON even when the list is null; both readers parse it only when the column
        // holds non-empty text.
        values.put("saleGuiderList", gson.toJson(item.getSdkSaleGuiders()));
        values.put("productionDate", item.getProductionDate());
        values.put("shelfLife", item.getShelfLife());
        //匹配到的营销规则列表
        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = item.getMatchSceneMarketingRuleList();
        // A null or empty rule list is not written, so the column keeps its NULL default and both
        // readers skip it.
        if (ListUtil.isNotEmpty(matchSceneMarketingRuleList)) {
            values.put("matchSceneMarketingRuleList", gson.toJson(matchSceneMarketingRuleList));
        }
        // 下次消费提醒
        SdkNextConsumptionReminder ticketItemNextConsumptionReminder = item.getTicketItemNextConsumptionReminder();
        if (ticketItemNextConsumptionReminder != null) {
            // Written only when present; queryAddItems treats a NULL or empty column as no
            // reminder.
            values.put("ticketItemNextConsumptionReminder", gson.toJson(ticketItemNextConsumptionReminder));
        }
        //商品订单品项数据
        values.put("productOrderItemId", item.getProductOrderItemId());
        SdkTicketCycleProduct sdkTicketCycleProduct = item.getSdkTicketCycleProduct();
        if (sdkTicketCycleProduct != null) {
            // Written only when present; readItem and queryAddItems check isNull before parsing
            // it.
            values.put("cycleProduct", gson.toJson(sdkTicketCycleProduct));
        }

        return values;
    }

}
