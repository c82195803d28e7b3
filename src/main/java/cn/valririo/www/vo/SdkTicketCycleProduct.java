package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * The cycle (subscription) order a ticket line belongs to.
 */
public class SdkTicketCycleProduct implements Serializable {


}
