package cn.valririo.www.util;

import cn.valririo.www.app.SettingsLoader;

public class FormatUtil {

    /**
     * Money keeps both decimals ("12.50") outside the Chinese locale; there trailing zeros are
     * dropped ("12.5").
     */
    public static boolean isFixedTwoDecimals() {
        return SettingsLoader.languageCode == null || !SettingsLoader.languageCode.startsWith("zh");
    }
}
