/*
 * Represents a store product, with plain fields for prices, stock, flags and ten free attributes,
 * plus methods that look up related data on demand. Those lookups go to the local DAOs for images,
 * attribute mappings, case items, print settings, common attributes and unit exchanges, and to the
 * in-memory RamStatic data for flow-out prices, attribute packages and units. The object caches
 * none of the results, so each call queries again. Identity is the uid alone, and unit conversions
 * pass that uid to UnitConverter.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncProductUnitExchange;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CaseProductItemDao;
import cn.valririo.www.database.ProductAttributeDao;
import cn.valririo.www.database.ProductAttributeDao2;
import cn.valririo.www.database.ProductCommonAttributeDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.ProductUnitExchangeDb;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.UnitConverter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A product of the store, as read from the local product table.
 */
public class SdkProduct implements Serializable {

    /**
     * Key for equals, hashCode and every lookup below; setUid changes it, which also changes what
     * those lookups return and how the object hashes.
     */
    private long uid;
    private SdkCategory sdkCategory;
    private SdkSupplier sdkSupplier;
    private List<SdkProductImage> sdkProductImages;
    private String name;
    private String barcode;
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    private BigDecimal stock;
    private BigDecimal maxStock;
    private BigDecimal minStock;
    private String pinyin;
    private BigDecimal sellPrice2;
    private BigDecimal customerPrice;
    private String productionDate;
    private int shelfLife;
    private String attribute1;
    private String attribute2;
    private String attribute3;
    private String attribute4;
    private Integer isPoint;
    /**
     * 0 means the product takes no whole-ticket discount (see isDisableDiscountProduct); any other
     * value allows it.
     */
    private int isCustomerDiscount;
    private int isGift;
    private String description;
    private int enable;
    private String createdDatetime;
    private String updatedDatetime;
    private long categoryUid;
    /**
     * ignoreMergeOrSplit treats only the value 1 as a case product.
     */
    private int isCaseProduct;
    private int quickTick;
    private int noStock;
    private String attribute5;
    private String attribute6;
    private String attribute7;
    private String attribute8;
    private String attribute9;
    private String attribute10;
    private long brandUid;
    /**
     * Starts at zero rather than null and has no setter, so getMiniQty returns zero for objects
     * built by the constructors shown here.
     */
    private BigDecimal miniQty = BigDecimal.ZERO;
    private BigDecimal taxFeeRate;
    /**
     * Set from outside; separate from getSdkProductUnits, which reads the unit exchanges from the
     * database again on each call.
     */
    private List<ProductUnitDto> productUnits;
    private ProductSetting printProductSetting;

    /**
     * Sets only the uid; every other field keeps its default (null, 0, or zero for miniQty) until
     * a setter fills it.
     */
    public SdkProduct(long uid) {
        this.uid = uid;
    }

    /**
     * Fills 27 core fields. categoryUid is not taken from sdkCategory, so it stays 0 until
     * setCategoryUid is called. isCaseProduct, quickTick, noStock, attribute5 to attribute10,
     * brandUid, taxFeeRate, productUnits and printProductSetting also keep their defaults.
     */
    public SdkProduct(long uid, SdkCategory sdkCategory, SdkSupplier sdkSupplier,
            List<SdkProductImage> sdkProductImages, String name, String barcode, BigDecimal buyPrice,
            BigDecimal sellPrice, BigDecimal stock, BigDecimal maxStock, BigDecimal minStock, String pinyin,
            BigDecimal sellPrice2, BigDecimal customerPrice, String productionDate, int shelfLife,
            String attribute1, String attribute2, String attribute3, String attribute4, Integer isPoint,
            int isCustomerDiscount, int isGift, String description, int enable, String createdDatetime,
            String updatedDatetime) {
        this.uid = uid;
        this.sdkCategory = sdkCategory;
        this.sdkSupplier = sdkSupplier;
        this.sdkProductImages = sdkProductImages;
        this.name = name;
        this.barcode = barcode;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.stock = stock;
        this.maxStock = maxStock;
        this.minStock = minStock;
        this.pinyin = pinyin;
        this.sellPrice2 = sellPrice2;
        this.customerPrice = customerPrice;
        this.productionDate = productionDate;
        this.shelfLife = shelfLife;
        this.attribute1 = attribute1;
        this.attribute2 = attribute2;
        this.attribute3 = attribute3;
        this.attribute4 = attribute4;
        this.isPoint = isPoint;
        this.isCustomerDiscount = isCustomerDiscount;
        this.isGift = isGift;
        this.description = description;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public long getUid() {
        return uid;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public SdkSupplier getSdkSupplier() {
        return sdkSupplier;
    }

    public void setSdkSupplier(SdkSupplier sdkSupplier) {
        this.sdkSupplier = sdkSupplier;
    }

    public List<SdkProductImage> getSdkProductImages() {
        return sdkProductImages;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    public BigDecimal getMaxStock() {
        return maxStock;
    }

    public BigDecimal getMinStock() {
        return minStock;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public BigDecimal getSellPrice2() {
        return sellPrice2;
    }

    public void setSellPrice2(BigDecimal sellPrice2) {
        this.sellPrice2 = sellPrice2;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public int getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(int shelfLife) {
        this.shelfLife = shelfLife;
    }

    public String getAttribute1() {
        return attribute1;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = attribute1;
    }

    public String getAttribute2() {
        return attribute2;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = attribute2;
    }

    public String getAttribute3() {
        return attribute3;
    }

    public String getAttribute4() {
        return attribute4;
    }

    public Integer getIsPoint() {
        return isPoint;
    }

    public void setIsPoint(Integer isPoint) {
        this.isPoint = isPoint;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public int getIsGift() {
        return isGift;
    }

    public String getDescription() {
        return description;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public int getIsCaseProduct() {
        return isCaseProduct;
    }

    public void setIsCaseProduct(int isCaseProduct) {
        this.isCaseProduct = isCaseProduct;
    }

    public int getQuickTick() {
        return quickTick;
    }

    public void setQuickTick(int quickTick) {
        this.quickTick = quickTick;
    }

    public int getNoStock() {
        return noStock;
    }

    public void setNoStock(int noStock) {
        this.noStock = noStock;
    }

    public String getAttribute5() {
        return attribute5;
    }

    public void setAttribute5(String attribute5) {
        this.attribute5 = attribute5;
    }

    public String getAttribute6() {
        return attribute6;
    }

    public void setAttribute6(String attribute6) {
        this.attribute6 = attribute6;
    }

    public String getAttribute7() {
        return attribute7;
    }

    public void setAttribute7(String attribute7) {
        this.attribute7 = attribute7;
    }

    public String getAttribute8() {
        return attribute8;
    }

    public void setAttribute8(String attribute8) {
        this.attribute8 = attribute8;
    }

    public String getAttribute9() {
        return attribute9;
    }

    public void setAttribute9(String attribute9) {
        this.attribute9 = attribute9;
    }

    public String getAttribute10() {
        return attribute10;
    }

    public void setAttribute10(String attribute10) {
        this.attribute10 = attribute10;
    }

    public long getBrandUid() {
        return brandUid;
    }

    public void setBrandUid(long brandUid) {
        this.brandUid = brandUid;
    }

    public BigDecimal getMiniQty() {
        return miniQty;
    }

    public BigDecimal getTaxFeeRate() {
        return taxFeeRate;
    }

    public void setProductUnits(List<ProductUnitDto> productUnits) {
        this.productUnits = productUnits;
    }

    public void setPrintProductSetting(ProductSetting printProductSetting) {
        this.printProductSetting = printProductSetting;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setAttribute4(String attribute4) {
        this.attribute4 = attribute4;
    }

    public List<ProductUnitDto> getProductUnits() {
        return productUnits;
    }

    public ProductSetting getPrintProductSetting() {
        return printProductSetting;
    }

    /**
     * Products are the same when their uids are.
     */
    @Override
    public boolean equals(Object o) {
        // Since only uid is compared, a product read again with a changed price or stock still
        // finds its match in a list or map.
        return o instanceof SdkProduct && ((SdkProduct) o).uid == uid;
    }

    @Override
    public int hashCode() {
        // XORs the high 32 bits into the low 32 and truncates, the same result as Long.hashCode:
        // for uid 2^32+5, uid>>>32 is 1, and (2^32+5) ^ 1 truncated to an int is 4.
        return (int) (uid ^ (uid >>> 32));
    }

    /**
     * The barcode up to its first "-": color/size variants such as "6901-red-L" share "6901".
     */
    public String getFirstPartBarcode() {
        if (barcode != null) {
            int index = barcode.indexOf('-');
            // index > 0 rather than >= 0, so a barcode starting with '-', such as "-12", is
            // returned whole instead of as an empty string. No '-' (index -1) also returns the
            // barcode unchanged.
            if (index > 0) {
                return barcode.substring(0, index);
            }
        }

        return barcode;
    }

    /**
     * The buy price fetched for stock transfers out, or the buy price when none was fetched.
     */
    public BigDecimal getFlowOutPrice() {
        // flowOutPrices is shared static state keyed by product uid and may be null; when it is
        // null or has no entry for this uid, the buy price is returned, which may itself be null.
        if (RamStatic.flowOutPrices != null) {
            BigDecimal flowOutPrice = RamStatic.flowOutPrices.get(uid);
            if (flowOutPrice != null) {
                return flowOutPrice;
            }
        }

        return buyPrice;
    }

    public SdkProductImage getCover() {
        // Asks the image DAO on each call; it does not read sdkProductImages.
        return ProductImageDao.getInstance().getCoverImage(this);
    }

    /**
     * All attributes (tags, flavours, ...) mapped to this product.
     */
    public List<SdkProductAttribute> getAttributes() {
        List<SdkProductAttribute> attributes = new ArrayList<>();
        // Works in two steps: mapping rows give the attribute uids for this product, then each uid
        // is queried on its own, so n mappings cost n+1 queries. A mapping whose attribute row is
        // absent adds nothing, and a uid mapped twice adds its attribute twice.
        List<SdkProductAttributeMapping> mappings = ProductAttributeDao2.getInstance()
                .query("productUid=?", new String[]{String.valueOf(uid)});
        for (SdkProductAttributeMapping mapping : mappings) {
            String[] args = {String.valueOf(mapping.getProductAttributeUid())};
            attributes.addAll(ProductAttributeDao.getInstance().query("uid=?", args));
        }

        return attributes;
    }

    /**
     * The attribute packages of this product's attributes, each once, in the order of the loaded
     * packages.
     */
    public List<SyncProductAttributePackage> getAttributePackages() {
        List<SyncProductAttributePackage> packages = new ArrayList<>();
        // Fetched once before the loops, so the attribute queries run a single time per call.
        List<SdkProductAttribute> attributes = getAttributes();
        // The outer loop over the loaded packages keeps their order. The break stops at the first
        // matching attribute, so a package shared by several attributes is added once; packages
        // none of the attributes belong to are skipped.
        for (SyncProductAttributePackage attributePackage : RamStatic.productAttributePackages) {
            for (SdkProductAttribute attribute : attributes) {
                if (attribute.getPackageUid() == attributePackage.getUid()) {
                    packages.add(attributePackage);
                    break;
                }
            }
        }

        return packages;
    }

    /**
     * The enabled products packed in this case product, each with the quantity one case holds.
     */
    public List<Product> getCaseProducts() {
        List<Product> caseProducts = new ArrayList<>();
        List<SdkCaseProductItemForRetail> items = CaseProductItemDao.getInstance()
                .query("caseProductUid=?", new String[]{String.valueOf(uid)});
        for (SdkCaseProductItemForRetail item : items) {
            // Items whose product is missing or disabled are dropped without error. Each kept item
            // becomes a Product carrying the item's quantity, e.g. a case holding 6 bottles gives
            // one Product with quantity 6.
            SdkProduct itemProduct = ProductDb.getInstance().getEnabledProductByUid(item.getCaseItemProductUid());
            if (itemProduct != null) {
                caseProducts.add(new Product(itemProduct, item.getCaseItemProductQuantity()));
            }
        }

        return caseProducts;
    }

    /**
     * Whether the product is sold by weight, as set in its print settings.
     */
    public boolean isWeighting() {
        List<SyncCate> settings = ProductDao.getInstance()
                .query("productUid=?", new String[]{String.valueOf(uid)});
        // Only the first settings row counts; no row at all means the product is not weighed.
        return !settings.isEmpty() && settings.get(0).getIsWeighing() == 1;
    }

    /**
     * The timing attribute of a product sold by time, or null for other products.
     */
    public SyncProductCommonAttribute getTimeAttribute() {
        List<SyncProductCommonAttribute> attributes = ProductCommonAttributeDao.getInstance()
                .query("productUid=?", new String[]{String.valueOf(uid)});
        // Only the first common-attribute row is checked, and only an isTiming of 1 returns it; no
        // row, or any other flag, gives null.
        if (!attributes.isEmpty() && attributes.get(0).getIsTiming() == 1) {
            return attributes.get(0);
        }

        return null;
    }

    public boolean isTimeProduct() {
        // Runs the same query as getTimeAttribute, so each call goes to the database.
        return getTimeAttribute() != null;
    }

    /**
     * A product whose price is entered at the till: it has no sell price of its own.
     */
    public boolean isCurrentProduct() {
        // signum rather than equals, so 0 and 0.00 both count; equals(BigDecimal.ZERO) would miss
        // 0.00 because its scale differs.
        return sellPrice == null || sellPrice.signum() == 0;
    }

    /**
     * A product that takes no whole-ticket (and so no member) discount.
     */
    public boolean isDisableDiscountProduct() {
        return isCustomerDiscount == 0;
    }

    /**
     * Case products are sold as they are: a line holding one is never merged with or split from
     * other lines.
     */
    public boolean ignoreMergeOrSplit() {
        return isCaseProduct == 1;
    }

    /**
     * This store keeps no cycle (subscription) settings for its products, so no sale starts a
     * cycle and there is nothing to attach to the ticket line.
     */
    public SdkTicketCycleProduct getSdkTicketCycleProduct(String ticketDatetime) {
        return null;
    }

    /**
     * The enabled sales units of the product.
     */
    public List<SdkProductUnit> getSdkProductUnits() {
        List<SdkProductUnit> units = new ArrayList<>();
        List<SyncProductUnitExchange> exchanges = ProductUnitExchangeDb.getInstance()
                .queryExchanges("productUid=? AND enable=1", new String[]{String.valueOf(uid)});
        // Only enabled exchanges for this product are read. Units are then resolved against the
        // in-memory list, and an exchange whose unit is not loaded is skipped, so the result can
        // be shorter than the exchange list.
        for (SyncProductUnitExchange exchange : exchanges) {
            SyncProductUnit unit = findUnit(exchange.getProductUnitUid());
            if (unit != null) {
                units.add(new SdkProductUnit(unit));
            }
        }

        return units;
    }

    /**
     * The unit that stock is kept in, or null when the product has no units.
     */
    public SdkProductUnit getBaseUnit() {
        // Only the first enabled base exchange is used; null comes back when none exists or its
        // unit is not in the in-memory list.
        List<SyncProductUnitExchange> exchanges = ProductUnitExchangeDb.getInstance()
                .queryExchanges("productUid=? AND isBase=1 AND enable=1", new String[]{String.valueOf(uid)});
        if (!exchanges.isEmpty()) {
            SyncProductUnit unit = findUnit(exchanges.get(0).getProductUnitUid());
            if (unit != null) {
                return new SdkProductUnit(unit);
            }
        }

        return null;
    }

    /**
     * Linear scan of RamStatic.productUnits that returns the first unit with this uid, or null
     * when none matches.
     */
    private static SyncProductUnit findUnit(long unitUid) {
        for (SyncProductUnit unit : RamStatic.productUnits) {
            if (unit.getUid() == unitUid) {
                return unit;
            }
        }

        return null;
    }

    /**
     * The quantity in the base unit: qty of the unit productUnitUid (null meaning the base unit)
     * times that unit's exchange quantity.
     */
    public BigDecimal getBaseUnitQty(BigDecimal qty, Long productUnitUid) {
        // Passes this product's uid, so the exchange rate comes from the exchange data
        // UnitConverter finds for this product.
        return UnitConverter.applyUnitExchange(uid, productUnitUid, qty);
    }

    /**
     * Turns a buy price per unit fromUnitUid into the price per unit toUnitUid, through the base
     * unit: a price of 24 per box of 12 is 2 per piece.
     */
    public BigDecimal getConvertUnitBuyPrice(Long fromUnitUid, Long toUnitUid, BigDecimal price) {
        // Each unit is first turned into the base-unit quantity of one of it. With a box of 12
        // pieces as from and the piece as the base to, fromQty is 12 and toQty is 1, so 24 × 1 /
        // 12 gives 2.0000. Multiplying before dividing keeps the single rounding step last.
        BigDecimal fromQty = getBaseUnitQty(BigDecimal.ONE, fromUnitUid);
        BigDecimal toQty = getBaseUnitQty(BigDecimal.ONE, toUnitUid);
        // Rounded half up to 4 decimal places; a fromQty of zero makes divide throw
        // ArithmeticException.
        return price.multiply(toQty).divide(fromQty, 4, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Print settings sent when a new product is created.
     */
    public static class ProductSetting implements Serializable {

        /**
         * 1 marks a product sold by weight, the same flag value that isWeighting checks in the
         * stored settings.
         */
        private int isWeighing;

        public int getIsWeighing() {
            return isWeighing;
        }

        public void setIsWeighing(int isWeighing) {
            this.isWeighing = isWeighing;
        }
    }
}
