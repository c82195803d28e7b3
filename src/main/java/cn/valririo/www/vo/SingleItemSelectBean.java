package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * One choice in a single-choice list: its text and, optionally, an icon.
 */
public class SingleItemSelectBean implements Serializable {

    private int resId;
    private String name;

    public SingleItemSelectBean(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }

    public SingleItemSelectBean(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }
}
