/*
 * Picks the Chinese account label shown for a ticket payment from its name and method code. The
 * in-store names and the POS-scan name match only together with their expected method code, while
 * the client-scan names match on name alone. Any unmatched case, including a null name or a null
 * code, returns the generic 账户.
 */
package cn.valririo.www.util;

import cn.valririo.www.log.Logger;
import cn.valririo.www.vo.SdkTicketPayment;

public class PaymentAccountNames {
    public static String getAccountName(SdkTicketPayment payment){
        String name = payment.getName();
        Integer code = payment.getPayMethodCode();
        if(name!=null&&code!=null) {
            if (name.equals("alipayInStore") && code == 11) {
                return "支付宝账户";
            } else if (name.equals("wxpayInStore") && code == 13) {
                return "微信账户";
            } else if (name.equals("jdpayInStore") && code == 12) {
                return "京东账户";
            } else if (name.equals("posScanJdPay") && code == 16) {
                return "京东账户";
            } else if (name.equals("clientScanAliPay")) {
                return "支付宝";
            } else if (name.equals("clientScanWxPay")) {
                return "微信账户";
            } else if (name.equals("clientScanJdPay")) {
                return "京东账户";
            } else if (name.startsWith("pospalopenpay")) {
                // A name with this prefix that splits on dots into exactly three parts yields its
                // middle part plus 账户, so a middle part abc gives abc账户. Any other part count
                // falls through to 账户.
                String[] array = name.split("\\.");
                if (array.length == 3) {
                    Logger.log("chl", ">>>> " + array[1]);
                    return array[1] + "账户";
                }
            }
        }
        return "账户";
    }
}
