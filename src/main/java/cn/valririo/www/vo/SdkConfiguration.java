package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Store configuration kept in the settings.
 */
public class SdkConfiguration implements Serializable {


}
