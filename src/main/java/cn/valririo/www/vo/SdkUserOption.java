package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Options of the store account kept in the settings.
 */
public class SdkUserOption implements Serializable {


}
