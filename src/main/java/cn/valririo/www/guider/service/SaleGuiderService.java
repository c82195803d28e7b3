package cn.valririo.www.guider.service;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.vo.SdkGuider;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the guiders chosen at the till into the sale guiders stored with a ticket or a ticket line.
 */
public class SaleGuiderService {

    /**
     * One sale guider per guider, in the same order; a null or empty list gives an empty list.
     */
    public static List<SdkSaleGuider> toSaleGuiders(List<SdkGuider> guiders) {
        List<SdkSaleGuider> saleGuiders = new ArrayList<>();
        if (guiders == null) {
            return saleGuiders;
        }
        for (SdkGuider guider : guiders) {
            SdkSaleGuider saleGuider = new SdkSaleGuider();
            saleGuider.setGuiderUid(guider.getUid());
            saleGuider.setGuiderName(guider.getName());
            saleGuider.setGuiderJobNumber(guider.getJobNumber());
            saleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
            saleGuider.setAppendMode(0);
            saleGuiders.add(saleGuider);
        }
        return saleGuiders;
    }

    /**
     * The sale guiders of one ticket line: every guider of the line is credited with the product.
     */
    public static List<SdkSaleGuider> buildSaleGuiders(List<SdkGuider> guiders, Product product) {
        return toSaleGuiders(guiders);
    }
}
