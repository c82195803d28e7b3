package cn.valririo.www.android_phone_pos.activity.weborder2;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.OrderDataManager;

public class WebOrderCounter {
    /**
     * 获取网络Web订单数量
     */
    public static void refreshWebOrderCount(){
        int webCount;

        // Only funMode 0, or 4 without label spec, counts web orders, skipping states 3 and 4.
        // Every other mode shows a count of 0.
        if (SettingsLoader.funMode == 0 || (SettingsLoader.funMode == 4 && !SettingsLoader.isShowLabelSpec)) {
            webCount = OrderDataManager.getInstance().count("state!=? and state!=?", new String[]{"4", "3"});
        } else {
            webCount = 0;
        }

        RamStatic.messageCounter.setmMsgWebOrderCount(webCount);
    }
}
