/*
 * Builds price-label lines. For each product it assembles one label from the enabled fields and an
 * optional plan id, ends it with a finish line, and repeats the label once per copy. The
 * constructor also sets the base uid and cnt from the first product.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品价签：每个商品按数量打印若干张标签。pricingFlags 依 R.array.label_content 的顺序
 * 选择打印品名、售价、条码；planId 不为空时作为尾行打印。
 */
public class PrintTask extends PrintJob {
    private List<Product> products;
    private boolean[] pricingFlags;
    private String planId;

    public PrintTask(List<Product> products, boolean[] pricingFlags, String planId) {
        this.products = products;
        this.pricingFlags = pricingFlags;
        this.planId = planId;
        if (products.size() > 0) {
            Product first = products.get(0);
            this.uid = first.getSdkProduct().getUid();
            // Only the first product sets uid and cnt; an empty list leaves uid 0 and cnt 1.
            this.cnt = first.getQty() == null ? 1 : Math.max(1, first.getQty().intValue());
        }
    }

    private boolean flag(int i) {
        // A null or short flag array counts as enabled, e.g. {true, false} prints the name and
        // barcode but no price.
        return pricingFlags == null || i >= pricingFlags.length || pricingFlags[i];
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        List<String> lines = new ArrayList<>();
        for (Product product : products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            List<String> label = new ArrayList<>();
            if (flag(0)) {
                label.add(sdkProduct.getName());
            }
            if (flag(1)) {
                label.add(CurrencyConfig.currencySymbol + NumberUtils.formatMoney(sdkProduct.getSellPrice()));
            }
            if (flag(2) && sdkProduct.getBarcode() != null) {
                label.add("BR###" + sdkProduct.getBarcode() + "###");
            }
            if (planId != null && planId.length() > 0) {
                label.add(planId);
            }
            label.add("finish");

            // Copies take the whole part of the quantity with a floor of one, e.g. 2.7 prints 2
            // labels and 0.5 prints 1.
            int copies = product.getQty() == null ? 1 : Math.max(1, product.getQty().intValue());
            for (int i = 0; i < copies; i++) {
                lines.addAll(label);
            }
        }
        return lines;
    }
}
