/*
 * Final link of the chain: it adds the product to the current sale and, for weighed products,
 * resets the scale state for the next weighing.
 */
package cn.valririo.www.checkout.handler;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.AiWeightEvent;
import cn.valririo.www.otto.BusProvider;

import java.math.BigDecimal;

public class WeighingResetHandler extends ProductHandler {
    @Override
    public void handle(Product product) {
        // Never calls next, so nothing chained after it runs.
        apply(product);
    }

    @Override
    public void apply(Product product) {
        RamStatic.shared.addProduct(product);
        if (product.getSdkProduct().isWeighting()) {
            // 如果是称重类产品的话，进行电子秤的处理
            if (SettingsLoader.isScaleContinueMode) {
                // In continuous scale mode the weight just used is kept as lastScaleWeight, or
                // zero when none was read.
                if (RamStatic.shared.sellingData.scaleWeight != null) {
                    RamStatic.shared.sellingData.lastScaleWeight = RamStatic.shared.sellingData.scaleWeight;
                } else {
                    RamStatic.shared.sellingData.lastScaleWeight = BigDecimal.ZERO;
                }
            }

            // Pending readings are cleared only for weighed products; other products leave scale
            // state untouched.
            RamStatic.shared.sellingData.pendingScaleValue = null;
            RamStatic.shared.sellingData.pendingScaleData = null;
            RamStatic.shared.sellingData.scaleWeight = null;
            if (SettingsLoader.isShowSalesman && SettingsLoader.scaleDeviceId == 7) {
                AiWeightEvent aiWeightEvent = new AiWeightEvent(0);
                aiWeightEvent.setProduct(product);
                BusProvider.getInstance().post(aiWeightEvent);
            }
        }
    }
}
