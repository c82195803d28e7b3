/*
 * Carries only a rule uid, read through its getter and never set in this class.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A product recommendation rule.
 */
public class SdkRecommenDationRule implements Serializable {

    private long uid;

    public long getUid() {
        return uid;
    }
}
