/*
 * Carries four label text fields of a clothing product. It has getters and no setters or
 * constructor arguments, so no method of this class assigns them.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Clothing details of a product printed on its label.
 */
public class SdkProductAttributeForClothing implements Serializable {

    private String material;
    private String originalPlace;
    private String STC;
    private String performStandard;

    public String getMaterial() {
        return material;
    }

    public String getOriginalPlace() {
        return originalPlace;
    }

    public String getSTC() {
        return STC;
    }

    public String getPerformStandard() {
        return performStandard;
    }
}
