/*
 * A brand holding only a name, which has no setter here.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A product brand.
 */
public class SdkProductBrand implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
