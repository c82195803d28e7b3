/*
 * Static helpers that round BigDecimal prices, amounts and quantities into display text, parse
 * numeric strings without throwing, divide without throwing, and make random or clock-based ids.
 * Scale, rounding rule and zero trimming come from global settings read on each call
 * (SettingsLoader.labelColumnCount, RamStatic.roundingType, FormatUtil.isFixedTwoDecimals), so one
 * value can print differently after settings change. formatDefault feeds formatWithDefaultScale,
 * which feeds formatDecimal. The two generate-unique methods query ProductDb in an unbounded loop
 * with sleeps, blocking the caller until a free value appears.
 */
package cn.valririo.www.util;

import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.log.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

public class NumberUtils {

    /**
     * Appends a six-digit zero-padded random number to the millisecond clock and parses the result
     * as a long, so a random 42 adds the digits 000042.
     */
    public static long generateTimestampId() {
        int nextInt = new Random().nextInt(1000000);
        DecimalFormat decimalFormat = new DecimalFormat("000000");
        return Long.parseLong(System.currentTimeMillis() + "" + decimalFormat.format(nextInt));
    }

    /**
     * Retries every 200 ms with no limit until it finds an eight-digit code that no product has as
     * attribute4; an interrupt during the wait is printed and the loop goes on.
     */
    public static String generateUniqueAttribute() {
        while (true) {
            int nextInt = new Random().nextInt(100000000);
            DecimalFormat decimalFormat = new DecimalFormat("00000000");
            String attribute4 = decimalFormat.format(nextInt);
            if (ProductDb.getInstance().queryProducts("attribute4=?", new String[]{attribute4}).size() == 0) {
                return attribute4;
            }

            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the first 15 characters of the md5 of the lowercased text as a base-16 number. Null or
     * blank text gives 0, as does any character outside 0-9 and a-z, and the hash text needs at
     * least 15 characters for substring.
     */
    public static long md5ToLong(String text) {
        if (text != null && !text.trim().equals("")) {
            text = Encryptor.md5(text.toLowerCase());
            text = text.substring(0, 15);
            Logger.log("chl", "stringMd5 ==" + text);
            int length = text.length();
            long result = 0L;
            int index = 0;

            int exponent;
            // The first character gets the highest power, so "1f" read this way is 1*16 + 15 = 31.
            for (exponent = length - 1; index < length && exponent >= 0; --exponent) {
                long digit;
                // 48-57 are the codes of '0'-'9'; 97-122 are 'a'-'z', and subtracting 87 maps 'a'
                // to 10.
                if ((digit = text.toLowerCase().charAt(index)) >= 48L && digit <= 57L) {
                    digit -= 48L;
                } else {
                    if (digit < 97L || digit > 122L) {
                        return 0L;
                    }

                    digit -= 87L;
                }

                result += digit * powerOf16(exponent);
                ++index;
            }

            return Math.abs(result);
        } else {
            return 0L;
        }
    }

    /**
     * exponent must not be negative, since a negative value never reaches a base case;
     * powerOf16(3) = 4096.
     */
    public static long powerOf16(int exponent) {
        if (exponent == 0) {
            return 1L;
        } else {
            return exponent == 1 ? 16L : 16L * powerOf16(exponent - 1);
        }
    }

    public static final BigDecimal HUNDRED = new BigDecimal(100);

    public static final BigDecimal SMALL_UNIT = new BigDecimal("0.00001");

    public static final BigDecimal CENT = new BigDecimal("0.01");


    public static final BigDecimal MINUS_ONE = new BigDecimal(-1);
    public static final BigDecimal THOUSAND = new BigDecimal(1000);
    public static final BigDecimal NINE_NINE_EIGHT = new BigDecimal(998);
    public static final BigDecimal NINE_NINE_NINE = new BigDecimal(999);
    public static final BigDecimal TWO = new BigDecimal(2);
    public static final BigDecimal FIVE_HUNDRED = new BigDecimal(500);
    public static final BigDecimal POUND_IN_GRAMS = new BigDecimal("453.59237");

    public static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);
    public static final BigDecimal SIXTY = new BigDecimal(60);
    public static final BigDecimal MINUTES_PER_DAY = new BigDecimal(1440);
    public static final BigDecimal ZERO = BigDecimal.ZERO;

    /**
     * compareTo ignores scale, so 3.00 counts as integral, while 2.50 differs from its truncation
     * 2. Whole numbers beyond the int range report false, because intValue keeps only the low 32
     * bits.
     */
    public static boolean isIntegral(BigDecimal value) {
        int _i = value.intValue();
        return value.compareTo(new BigDecimal(_i)) == 0;
    }

    /**
     * "12.500" becomes "12.5" and "12.000" becomes "12"; text with no point after its first
     * character, like "100", is left alone.
     */
    public static String trimTrailingZeros(String value) {
        if (value.indexOf(".") > 0) {
            return value.replaceAll("0+?$", "").replaceAll("[.]$", "");
        }

        return value;
    }

    private static String trimTrailingDot(String value) {
        if (value.indexOf(".") > 0) {
            return value.replaceAll("[.]$", "");
        }

        return value;
    }

    /**
     * Rounds half-even before trimming: at scale 2, 2.345 becomes 2.34, 2.355 becomes 2.36, and
     * 1.5 prints "1.50" and then "1.5". Null returns defaultValue.
     */
    public static String formatDecimal(BigDecimal origin, String defaultValue, int defaultScale) {
        if (origin == null) {
            return defaultValue;
        }

        return trimTrailingZeros(origin.setScale(defaultScale, RoundingMode.HALF_EVEN).toPlainString());
    }

    public static String formatWithDefaultScale(BigDecimal origin, String defaultValue) {
        return formatDecimal(origin, defaultValue, SettingsLoader.labelColumnCount);
    }

    public static String formatDefault(BigDecimal origin) {
        return formatWithDefaultScale(origin, "0");
    }

    public static String formatMoney(BigDecimal origin) {
        if (origin == null) {
            return "0";
        }

        // Fixed two-decimal mode keeps trailing zeros, so 3 prints "3.00".
        if (FormatUtil.isFixedTwoDecimals()) {
            return origin.setScale(2, RoundingMode.HALF_EVEN).toPlainString();
        }

        return formatDefault(origin);
    }

    public static BigDecimal setDefaultScale(BigDecimal origin) {
        return origin.setScale(SettingsLoader.labelColumnCount, RoundingMode.HALF_EVEN);
    }

    public static BigDecimal setScaleThree(BigDecimal origin) {
        return origin.setScale(3, RoundingMode.HALF_EVEN);
    }

    /**
     * 依据舍入规则格式化价格
     */
    public static String formatByRoundingType(BigDecimal origin) {
        if (origin == null) {
            return "0";
        }

        String result;
        // For 12.368, ROUNDING_JIAO gives 12.4, ROUNDING_YUAN 12, WIPE_ZERO_FEN 12.36,
        // WIPE_ZERO_JIAO 12.3 and any other type 12.37.
        if (RamStatic.roundingType == RoundingType.ROUNDING_JIAO) {
            result = origin.setScale(1, RoundingMode.HALF_UP).toPlainString();
        } else if (RamStatic.roundingType == RoundingType.ROUNDING_YUAN) {
            result = origin.setScale(0, RoundingMode.HALF_UP).toPlainString();
        } else if (RamStatic.roundingType == RoundingType.WIPE_ZERO_FEN) {
            result = origin.setScale(2, RoundingMode.DOWN).toPlainString();
        } else if (RamStatic.roundingType == RoundingType.WIPE_ZERO_JIAO) {
            result = origin.setScale(1, RoundingMode.DOWN).toPlainString();
        } else {
            result = origin.setScale(2, RoundingMode.HALF_EVEN).toPlainString();
        }

        // Outside fixed two-decimal mode zeros are trimmed, so ROUNDING_JIAO on 12.96 shows "13",
        // not "13.0".
        if (FormatUtil.isFixedTwoDecimals()) {
            return trimTrailingDot(result);
        } else {
            return trimTrailingZeros(result);
        }
    }

    /**
     * 依据舍入规则对价格舍入
     */
    public static BigDecimal roundByRoundingType(BigDecimal origin) {
        // Null yields zero, not null, so callers can keep computing.
        if (origin == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal result = BigDecimal.ZERO;
        if (RamStatic.roundingType == RoundingType.ROUNDING_JIAO) {
            return origin.setScale(1, RoundingMode.HALF_UP);
        } else if (RamStatic.roundingType == RoundingType.ROUNDING_YUAN) {
            result = origin.setScale(0, RoundingMode.HALF_UP);
        } else if (RamStatic.roundingType == RoundingType.WIPE_ZERO_FEN) {
            result = origin.setScale(1, RoundingMode.DOWN);
        } else if (RamStatic.roundingType == RoundingType.WIPE_ZERO_JIAO) {
            result = origin.setScale(0, RoundingMode.DOWN);
        } else {
            result = origin.setScale(2, RoundingMode.HALF_EVEN);
        }

        return result;
    }

    /**
     * Whole numbers print with no decimals through intValue; others keep exactly five decimals, so
     * 1.5 prints "1.50000".
     */
    public static String formatQuantity(BigDecimal origin) {
        if (origin == null) {
            return "0";
        }

        if (isIntegral(origin)) {
            return origin.intValue() + "";
        }

        return origin.setScale(5, RoundingMode.HALF_EVEN).toPlainString();
    }

    public static String formatAmount(BigDecimal origin) {
        return formatDecimal(origin, "0", 2);
    }

    /**
     * Null or empty text returns defaultValue untouched. Unparsable text is printed and falls back
     * to defaultValue, which then passes through normalize just as a parsed value does.
     */
    public static BigDecimal parseDecimal(String value, BigDecimal defaultValue) {
        if (value != null && !value.equals("")) {
            try {
                defaultValue = new BigDecimal(value);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return normalize(defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Drops trailing zeros without exponent form: 100.00 strips to 1E+2, whose plain text "100" is
     * rebuilt at scale 0, and 2.500 becomes 2.5.
     */
    public static BigDecimal normalize(BigDecimal value) {
        String stringValue = value.stripTrailingZeros().toPlainString();
        if (stringValue.indexOf(".") == -1) {
            return new BigDecimal(stringValue);
        } else {
            return value.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : value.stripTrailingZeros();
        }
    }

    /**
     * Text for a decimal database column: the full plain value, no rounding. Null stays null.
     */
    public static String toDbString(BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }

    public static BigDecimal parseOrZero(String value) {
        return parseDecimal(value, BigDecimal.ZERO);
    }

    /**
     * Twelve clock digits plus a check digit give 13 digits. It retries every 600 ms with no limit
     * until no product has that barcode; the clock text changes only once a second.
     */
    public static long generateUniqueBarcode() {
        //生成多位条形码
        while (true) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
            Date date = new Date(System.currentTimeMillis());
            String barcode = sdf.format(date);//获取系统时间
            long barcodeNo = Long.parseLong(barcode);//转换成long类型数据
            // Odd indices weigh 3 and even indices 1, as in an EAN-13 check digit. For
            // 123456789012 that is 22*3 + 26 = 92, so the check digit is 10 - 2 = 8 and the result
            // is 1234567890128.
            long sum = 0, sum2 = 0, checkSum;
            //偶数和
            for (int i = 1; i < 12; i += 2) {
                sum2 += Integer.parseInt("" + barcode.charAt(i));
            }
            sum += sum2 * 3;

            for (int i = 0; i < 12; i += 2) {
                sum += Integer.parseInt("" + barcode.charAt(i));
            }
            checkSum = 10 - (sum % 10);
            // A sum ending in 0 would give 10, which is folded to 0 so the check stays one digit.
            if (checkSum == 10) {
                checkSum = 0;
            }
            barcodeNo = barcodeNo * 10 + checkSum;

            if (ProductDb.getInstance().queryProducts("barcode=?", new String[]{barcodeNo + ""}).size() == 0) {
                return barcodeNo;
            }

            try {
                Thread.sleep(600L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static final String[] NUMERIC_KEYS = {
            "0",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "00",
            "."
    };

    /**
     * A null operand or a zero divisor returns zero instead of throwing; 1 / 3 gives 0.333333333.
     */
    public static final BigDecimal divideScaleNine(final BigDecimal x, final BigDecimal y) {
        if (x != null && y != null && y.compareTo(BigDecimal.ZERO) != 0) {
            return x.divide(y, 9, BigDecimal.ROUND_HALF_UP);
        }
        return BigDecimal.ZERO;
    }

    public static final BigDecimal divideDefaultScale(final BigDecimal x, final BigDecimal y) {
        if (x != null && y != null && y.compareTo(BigDecimal.ZERO) != 0) {
            return x.divide(y, SettingsLoader.labelColumnCount, BigDecimal.ROUND_HALF_UP);
        }
        return BigDecimal.ZERO;
    }

    /**
     * Null counts as zero; isNonZero is the exact negation.
     */
    public static final boolean isZero(BigDecimal value) {
        if (value == null || value.compareTo(BigDecimal.ZERO) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Null, text such as " 12" with a space, or a value past the int range returns 0.
     */
    public static final int parseIntSafe(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (final NumberFormatException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static boolean isNonZero(BigDecimal value) {
        if (value != null && value.compareTo(BigDecimal.ZERO) != 0) {
            return true;
        }
        return false;
    }


    /**
     * Needs one or more ASCII digits; empty text is false.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(str).matches();
    }


    //判断一个字符串是否都为数字
    public static boolean isAllDigits(String strValue) {
        // Unlike isNumeric, empty text returns true, and Character.isDigit also accepts non-ASCII
        // digits.
        int sz = strValue.length();
        while (--sz >= 0) {
            if (!Character.isDigit(strValue.charAt(sz))) {
                return false;
            }
        }
        return true;
    }

    //生成随机字母数字混合
    public static String randomAlphanumeric(int bits) {
        char[] codeChar = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        Random random = new Random();
        StringBuffer streamIdSb = new StringBuffer();
        for (int i = 0; i < bits; i++) {
            // bits is the length; 0 or less gives an empty string.
            streamIdSb.append(codeChar[random.nextInt(62)]);
        }
        return streamIdSb.toString();
    }

    public static String formatOneDecimal(float value) {
        // DecimalFormat rounds half-even by default, so 2.25f prints "2.2", and the separator
        // follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(value);
    }

}
