package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * A package label print mode stored on the device.
 */
public class PackageLabelMode implements Serializable {


}
