package cn.valririo.www.app;

/**
 * The currency symbol put in front of amounts. SettingsLoader.loadSettings sets it from the chosen
 * currency setting.
 */
public class CurrencyConfig {
    public static String currencySymbol = "¥";
}
