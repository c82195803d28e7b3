package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A delivery channel offered for take-out orders: its display name and type code.
 */
public class DeliverBean implements Serializable {

    private String type;
    private int typeId;

    public DeliverBean(String type, int typeId) {
        this.type = type;
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    public int getTypeId() {
        return typeId;
    }
}
