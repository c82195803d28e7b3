/*
 * Carries an online order's number, day sequence, time, two integer state codes and its product
 * lines; each line holds a product name, a BigDecimal quantity and a list of attribute names. Only
 * getters are exposed, except items, which is a public field, and every nested type implements
 * Serializable so the whole tree can be serialized along with the order.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * An online order looked up for verification (pick-up) at the till.
 */
public class VerificationOrderDetial implements Serializable {

    private String orderNo;
    private String daySeq;
    private String time;
    private int state;
    private int kdsState;
    public List<Item> items;

    public String getOrderNo() {
        return orderNo;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public String getTime() {
        return time;
    }

    public int getState() {
        return state;
    }

    public int getKdsState() {
        return kdsState;
    }

    public static class Item implements Serializable {

        private String productName;
        private BigDecimal productQuantity;
        private List<Attr> attrs;

        public String getProductName() {
            return productName;
        }

        public BigDecimal getProductQuantity() {
            return productQuantity;
        }

        public List<Attr> getAttrs() {
            return attrs;
        }

        public static class Attr implements Serializable {

            private String attributeName;

            public String getAttributeName() {
                return attributeName;
            }
        }
    }
}
