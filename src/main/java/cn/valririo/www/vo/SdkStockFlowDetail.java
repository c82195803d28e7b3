/*
 * Carries a stock flow header and its lines as read-only values; no code here assigns the private
 * fields, so they stay null or 0 unless a deserializer fills them.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A stock flow (goods in/out) with its lines, read from the server.
 */
public class SdkStockFlowDetail implements Serializable {

    private String createdDateTime;
    /**
     * The getter returns this same list object rather than a copy, so changes made through it
     * alter this flow.
     */
    private List<SdkStockFlowItemExtVariance> items;
    private String operatorUserCompany;
    private int stockflowTypeNumber;

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public List<SdkStockFlowItemExtVariance> getItems() {
        return items;
    }

    public String getOperatorUserCompany() {
        return operatorUserCompany;
    }

    public int getStockflowTypeNumber() {
        return stockflowTypeNumber;
    }
}
