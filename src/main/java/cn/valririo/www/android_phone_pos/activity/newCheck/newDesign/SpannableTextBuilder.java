/*
 * Builds stock label text: when hasBatch is true, a localized batch suffix is appended and
 * coloured with the theme red; otherwise the text comes back unchanged in a spannable builder.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;

public class SpannableTextBuilder {
    public static SpannableStringBuilder createBatchSuffixText(String text, boolean hasBatch) {
        SpannableStringBuilder stockText;
        if (hasBatch) {
            String appendStr = ViewHelper.getString(R.string.batch_append_str);
            stockText = new SpannableStringBuilder(text + appendStr);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(ViewHelper.getColor(R.color.themeRed));
            // The red span covers only the suffix, from the original length onward: for text "12"
            // and a three-character suffix it spans indices 2 to 5.
            stockText.setSpan(redSpan, text.length(),
                    text.length() + appendStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            stockText = new SpannableStringBuilder(text);
        }
        return stockText;
    }
}
