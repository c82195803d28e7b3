/*
 * Turns a 13- or 18-character scale barcode into a product query plus weight and count, following
 * the pattern in SettingsLoader.scaleBarcodePattern. parseScaleBarcode checks the pattern and
 * length, cuts out a product code, and queries ProductDb for a cursor. It then parses one or two
 * five-digit fields, depending on the pattern. The result is a ParsedBarcode holding the
 * still-open cursor; each rejection returns null, and rejections after the query close the cursor
 * first.
 */
package cn.valririo.www.android_phone_pos.app2;

import android.database.Cursor;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.ProductConverter;

import java.math.BigDecimal;

public class BarcodeParser {

    /**
     * 解析电子称条码
     *
     * @return 商品游标和解析结果
     */
    public static ParsedBarcode parseScaleBarcode(String scaleBarCode, BaseActivity activity) {
        // When the configured pattern equals the first entry of
        // ProductConverter.getScalePatterns(), scale parsing is off and null comes back at once;
        // any other pattern goes on, even one matched by no branch below.
        int useKg = ProductConverter.getScalePatterns()[0].equals(SettingsLoader.scaleBarcodePattern) ? 0 : 1;
        if (useKg == 0) {
            return null;
        }

        // 处理电子称的编码
        if (scaleBarCode != null && (scaleBarCode.length() == 13 || scaleBarCode.length() == 18)) {
            // Thirteen-character patterns refuse an 18-character code, and the two 18-character
            // patterns refuse a 13-character one; a pattern matching neither check accepts both
            // lengths.
            if (("FFWWWWWEEEEEC".equals(SettingsLoader.scaleBarcodePattern) || "FFWWWWWNNNNNC".equals(SettingsLoader.scaleBarcodePattern)) && scaleBarCode.length() == 18) {
                return null;
            }

            if (("FFWWWWWNNNNNEEEEEC".equals(SettingsLoader.scaleBarcodePattern) || "FFWWWWWEEEEENNNNNC".equals(SettingsLoader.scaleBarcodePattern)) && scaleBarCode.length() == 13) {
                return null;
            }


            // The default product code is the five characters at indexes 2 to 6, so
            // "2012345012506" gives "12345", searched with type 1.
            String barcode = scaleBarCode.substring(2, 7);
            int type = 1;

            // A unit text ending in "1-" plus two digits keeps the five-character code but
            // searches with type 4; otherwise accurate search widens the code to the first seven
            // characters, e.g. "2012345", also with type 4.
            if (SettingsLoader.scaleUnitText != null && SettingsLoader.scaleUnitText.matches("1-\\d\\d$")) {
                barcode = scaleBarCode.substring(2, 7);
                type = 4;

            } else if (SettingsLoader.isScaleAccurateSearch) {
                barcode = scaleBarCode.substring(0, 7);
                type = 4;
            } else {
                type = 1;
            }

            Logger.log("realBarcode = " + barcode);
            Cursor cursor = ProductDb.getInstance().searchProductsCursorDefault(barcode, type, RamStatic.shared.sellMode);
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }


            // The first numeric field is always indexes 7 to 11 ("01250" in the example); only an
            // 18-character code has a second field at 12 to 16, and the last character is never
            // read.
            String weightBarcode = scaleBarCode.substring(7, 7 + 5);
            String countBarcode = null;
            if (scaleBarCode.length() == 18) {
                countBarcode = scaleBarCode.substring(12, 12 + 5);
            }

            BigDecimal weight = null;
            BigDecimal count = null;
            // In each pattern the EEEEE field is parsed as weight and the NNNNN field as count, so
            // field order follows the pattern string; a 13-character code leaves the second-field
            // value null, and an unmatched pattern leaves both null.
            if ("FFWWWWWEEEEEC".equals(SettingsLoader.scaleBarcodePattern)) {
                weight = null;
                try {
                    weight = new BigDecimal(weightBarcode);
                } catch (Exception e) {
                    e.printStackTrace();
                    cursor.close();
                    activity.sendCode(R.string.scale_barcode_error);
                    return null;
                }
            } else if ("FFWWWWWNNNNNC".equals(SettingsLoader.scaleBarcodePattern) || "FFWWWWWNNNNNEEEEEC".equals(SettingsLoader.scaleBarcodePattern)) {
                count = null;
                try {
                    count = new BigDecimal(weightBarcode);
                } catch (Exception e) {
                    e.printStackTrace();
                    cursor.close();
                    activity.sendCode(R.string.scale_barcode_error);
                    return null;
                }
                if (countBarcode != null) {
                    try {
                        weight = new BigDecimal(countBarcode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        cursor.close();
                        activity.sendCode(R.string.scale_barcode_error);
                        return null;
                    }
                }
            } else if ("FFWWWWWEEEEENNNNNC".equals(SettingsLoader.scaleBarcodePattern)) {
                try {
                    weight = new BigDecimal(weightBarcode);
                } catch (Exception e) {
                    e.printStackTrace();
                    cursor.close();
                    activity.sendCode(R.string.scale_barcode_error);
                    return null;
                }
                if (countBarcode != null) {
                    try {
                        count = new BigDecimal(countBarcode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        cursor.close();
                        activity.sendCode(R.string.scale_barcode_error);
                        return null;
                    }
                }
            }
            // A field such as "00000" parses fine but is refused here along with negatives; a
            // value that stayed null is not checked.
            if ((weight != null && weight.compareTo(BigDecimal.ZERO) <= 0) || (count != null && count.compareTo(BigDecimal.ZERO) <= 0)) {
                cursor.close();
                activity.sendCode(R.string.scale_barcode_error);
                return null;
            }

            if (weight != null) {
                // Only weight is rescaled, divided by NumberUtils.THOUSAND, so raw digits 1250
                // become 1250 / THOUSAND; count keeps its value.
                weight = weight.divide(NumberUtils.THOUSAND);
            }
            if (count != null) {
                count = count.divide(BigDecimal.ONE);
            }
            ParsedBarcode parsedBarcode = new ParsedBarcode();
            parsedBarcode.productCursor = cursor;
            parsedBarcode.weight = weight;
            parsedBarcode.count = count;
            parsedBarcode.barcode = barcode;
            return parsedBarcode;

        }
        return null;
    }

    /**
     * 解析过的电子称条码内容
     */
    public static class ParsedBarcode {
        /**
         * Still open on return; the receiver must close it.
         */
        public Cursor productCursor;
        public BigDecimal weight;
        public BigDecimal count;
        public String barcode;
    }

}
