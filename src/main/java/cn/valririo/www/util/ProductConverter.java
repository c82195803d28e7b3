/*
 * Turns a scanned scale-barcode reading into a cart Product and converts unit prices between
 * weight units. Both paths read global settings from SettingsLoader: scaleBarcodePattern decides
 * how amount and quantity are used, and scaleUnitIndex with showScaleUnitIndex decide the target
 * and fallback units. Units are expressed as grams, so each price conversion is a ratio of two
 * gram counts.
 */
package cn.valririo.www.util;

import android.text.TextUtils;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

/**
 * 数据转换工具类.
 */
public class ProductConverter {

  /**
   * Returns a new five-entry array: index 0 is a localized string resource, followed by the four
   * pattern codes that createScaleProduct switches on.
   */
  public static String[] getScalePatterns() {

    String[] patterns = new String[]{
        RequestQueue.getContext().getString(R.string.null_str), "FFWWWWWEEEEEC", //0
        "FFWWWWWNNNNNC", //1
        "FFWWWWWNNNNNEEEEEC", //2
        "FFWWWWWEEEEENNNNNC"};//3
    return patterns;
  }

  /**
   * Returns null when the configured pattern matches no case. It also returns null for the
   * patterns that divide by the sell price when that price is zero or negative.
   */
  public static Product createScaleProduct(SdkProduct sdkProduct, BigDecimal amount, BigDecimal quantity) {
    Product scaleProduct = null;
    BigDecimal sellPrice = sdkProduct.getSellPrice();

    switch (SettingsLoader.scaleBarcodePattern) {
      case "FFWWWWWEEEEEC":
        // 按金额和售价换算数量
        if (sellPrice.compareTo(BigDecimal.ZERO) <= 0) {
          return null;
        }

        // Quantity is amount over unit price at five decimals, rounded half-up: an amount of 12.50
        // at price 5 gives 2.50000.
        scaleProduct = new Product(sdkProduct, amount.divide(sellPrice, 5, BigDecimal.ROUND_HALF_UP));
        scaleProduct.setScaleWeighing(true);
        scaleProduct.setDisableMergeAndSplit(1);//计重商品不允许合并拆分
        break;
      case "FFWWWWWNNNNNC":
        scaleProduct = new Product(sdkProduct, quantity);
        scaleProduct.setDisableMergeAndSplit(1);//计重商品不允许合并拆分
        scaleProduct.setScaleWeighing(true);
        break;
      case "FFWWWWWNNNNNEEEEEC":
      case "FFWWWWWEEEEENNNNNC":
        // 按数量建商品，金额与原价之差记为手动折扣
        if (sellPrice.compareTo(BigDecimal.ZERO) <= 0) {
          return null;
        }

        scaleProduct = new Product(sdkProduct, quantity);
        // The discount is the charged amount as a percentage of price times quantity: price 10,
        // quantity 2 and amount 18 give 18 / 20 * 100 = 90. A zero quantity makes this divide
        // throw.
        scaleProduct.setManualDiscount(amount.divide(sdkProduct.getSellPrice().multiply(quantity), 10, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)));
        scaleProduct.setScaleWeighing(true);
        scaleProduct.setDisableMergeAndSplit(1);//计重商品不允许合并拆分
        break;
      default:
        break;
    }
    return scaleProduct;
  }

  /**
   * 单位转换克
   */
  public static BigDecimal convertByUnit(String unit, BigDecimal price) {
    String unitValue = "";
    if (!TextUtils.isEmpty(unit)) {
      // Lowercasing lets "KG" or "Pounds" match; unknown and empty units fall back to the
      // configured default.
      switch (unit.toLowerCase()) {
        case "斤":
        case "500g":
          unitValue = "500";
          break;
        case "两":
        case "50g":
          unitValue = "50";
          break;
        case "磅":
        case "lbs":
        case "pound":
        case "pounds":
          unitValue = "453.59237";
          break;
        case "公斤":
        case "千克":
        case "kg":
          unitValue = "1000";
          break;
        case "克":
        case "g":
          unitValue = "1";
          break;
        default:
          unitValue = getDefaultUnitValue();
          break;
      }
    } else {
      unitValue = getDefaultUnitValue();
    }

    // A null unit value, or a scaleUnitIndex other than 0-2, returns the price unchanged.
    if (!TextUtils.isEmpty(unitValue)) {
      // The new price is price * target grams / unit grams at three decimals, rounded half-up: 10
      // per 斤 (500 g) shown per kilogram is 10 * 1000 / 500 = 20.000.
      if (SettingsLoader.scaleUnitIndex == 0) { // 使用公斤
        price = price.multiply(NumberUtils.THOUSAND).divide(new BigDecimal(unitValue), 3, BigDecimal.ROUND_HALF_UP);
      } else if (SettingsLoader.scaleUnitIndex == 1) { // 使用斤
        price = price.multiply(NumberUtils.FIVE_HUNDRED).divide(new BigDecimal(unitValue), 3, BigDecimal.ROUND_HALF_UP);
      } else if (SettingsLoader.scaleUnitIndex == 2) { // 使用磅
        price = price.multiply(NumberUtils.POUND_IN_GRAMS).divide(new BigDecimal(unitValue), 3, BigDecimal.ROUND_HALF_UP);
      }
    }
    return price;
  }

  /**
   * 未指定单位时，按配置取单位对应的克数
   */
  private static String getDefaultUnitValue() {
    String unitValue;
    // With showScaleUnitIndex 0 the fallback equals the target unit from scaleUnitIndex, so
    // convertByUnit only rescales the price to three decimals.
    switch (SettingsLoader.showScaleUnitIndex) {
      case 0: // 0不启用
        switch (SettingsLoader.scaleUnitIndex) { // 0使用公斤 //1使用斤 //2使用磅
          case 0:
            unitValue = "1000";
            break;
          case 1:
            unitValue = "500";
            break;
          case 2:
            unitValue = "453.59237";
            break;
          default:
            unitValue = null;
            break;
        }
        break;
      case 1: // 1使用公斤
        unitValue = "1000";
        break;
      case 2: // 2使用斤
        unitValue = "500";
        break;
      case 3: // 3使用磅
        unitValue = "453.59237";
        break;
      default:
        unitValue = null;
        break;
    }
    return unitValue;
  }
}
