package cn.valririo.www.android_phone_pos.view;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;

/**
 * 使关键字高亮
 */
public class TextHighlighter {

    /**
     * @param wholeString 提示的文本
     * @param keyword     高亮的关键字
     * @param colorId     color的Id
     * @return Html
     */
    public static String highlightKeyword(String wholeString, String keyword, int colorId) {
        if (wholeString == null) {
            return "";
        }
        // Literal, case-sensitive replace of every occurrence. keyword must not be null.
        String coloredPart = wholeString.replace(keyword, "<font color='" + ViewHelper.getColorHex(colorId) + "'>" + keyword + "</font>");

        return coloredPart;
    }
}
