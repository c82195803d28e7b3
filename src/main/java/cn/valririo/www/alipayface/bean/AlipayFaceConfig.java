package cn.valririo.www.alipayface.bean;

import java.io.Serializable;

/**
 * Face-pay settings read from an API config's customJson. Any JSON that parses counts as configured;
 * no caller reads a field.
 */
public class AlipayFaceConfig implements Serializable {
}
