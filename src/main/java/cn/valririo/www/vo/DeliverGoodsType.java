package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Cargo types accepted by the delivery platform, read from the server's JSON.
 */
public class DeliverGoodsType implements Serializable {

    private List<CargoTypesBean> cargoTypes;

    public List<CargoTypesBean> getCargoTypes() {
        return cargoTypes;
    }

    public static class CargoTypesBean implements Serializable {

        private int type;
        private String typeName;

        public int getType() {
            return type;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
