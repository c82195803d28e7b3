/*
 * Reports whether the configured company setting equals "fjValririo"; a null setting throws.
 */
package cn.valririo.www.config;

import cn.valririo.www.app.SettingsLoader;

/**
 * 品牌控制类
 */
public class BrandConfig {
    public static boolean isRegionalBrand() {
        return SettingsLoader.company.equals("fjValririo");
    }
}
