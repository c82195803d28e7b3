package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Answer of the server to a scan payment started at the till.
 */
public class PosScanClientRespone implements Serializable {


}
