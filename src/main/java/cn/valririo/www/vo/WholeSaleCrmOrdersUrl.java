package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Address of the wholesale CRM order pages, read from the server's JSON.
 */
public class WholeSaleCrmOrdersUrl implements Serializable {

    public String crmOrdersUrl;
}
