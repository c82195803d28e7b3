package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * One printable item of a price label template: its data key and the text printed.
 */
public class PriceLabelPrintItem implements Serializable {

    private String key;
    private String text;

    public String getKey() {
        return key;
    }

    public void setText(String text) {
        this.text = text;
    }
}
