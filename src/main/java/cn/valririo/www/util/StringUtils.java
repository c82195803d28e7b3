package cn.valririo.www.util;

import android.text.InputFilter;
import android.text.Spanned;

import cn.valririo.www.hardware.socket.Printer;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Marks the files that the second-screen ads download, so that only those are cleaned up.
     */
    public static final String AD_FILE_MARK = "valririo_ad_";

    /**
     * Characters outside the Basic Multilingual Plane (most emoji) and the symbol blocks that
     * hold the rest of them.
     */
    private static final Pattern EMOJI = Pattern.compile(
            "[\\x{10000}-\\x{10ffff}\\ud800-\\udfff\\u2600-\\u27bf\\ufe0f\\u200d]");

    private static final Charset GBK = Charset.forName("GBK");

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isNullOrEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    /**
     * Cleans a search keyword: quotes, line breaks and spaces are removed, so it can go into a
     * query. Null gives "".
     */
    public static String normalizeKeyword(String keyword) {
        if (keyword == null) {
            return "";
        }
        return keyword.trim()
                .replace("'", "")
                .replace("\"", "")
                .replace("\n", "")
                .replace("\r", "")
                .replace(" ", "");
    }

    /**
     * Replaces emoji in a remark with replacement. Null stays null.
     */
    public static String filterText(String text, String replacement) {
        if (text == null) {
            return null;
        }
        return EMOJI.matcher(text).replaceAll(replacement);
    }

    /**
     * Input filters that drop emoji from typed text.
     */
    public static InputFilter[] getInputFilters() {
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                String filtered = filterText(text, "");
                return filtered.equals(text) ? null : filtered;
            }
        }};
    }

    /**
     * Width of text on a receipt printer, in half-width columns: a Chinese character takes two.
     */
    public static int getPrintWidth(String text, Printer printer) {
        if (text == null) {
            return 0;
        }
        return text.getBytes(GBK).length;
    }

    /**
     * The name after the last '/' of a url.
     */
    public static String extractName(String url) {
        if (url == null) {
            return "";
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Local file name for a downloaded ad: the marked name of the url.
     */
    public static String getFileName(String url) {
        return AD_FILE_MARK + extractName(url);
    }

    /**
     * The last count characters of text (all of it when shorter). Null gives "".
     */
    public static String takeLast(String text, int count) {
        if (text == null) {
            return "";
        }
        return text.length() <= count ? text : text.substring(text.length() - count);
    }

    /**
     * Compares two dot-separated versions part by part, each part by its leading numeric value.
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("^0*(\\d*).*$", "$1") : "";
            String q = i < y.length ? y[i].replaceAll("^0*(\\d*).*$", "$1") : "";
            int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
