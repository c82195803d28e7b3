/*
 * Stand-in for the payment terminal device the app runs on: the Newland device (its scanner as in
 * NewlandScanner) with a card payment app (ExtPayActivity). The device offers that app's pay method,
 * a bank card payment (code 3), which the self-service screens hand to the card terminal.
 */
package hardware.my_payment_equipment;

import cn.valririo.www.vo.SdkCustomerPayMethod;

import hardware.newland.NewlandScanner;

public class ExtPayTerminal extends NewlandScanner {

    public ExtPayTerminal() {
        SdkCustomerPayMethod card = new SdkCustomerPayMethod();
        card.setCode(3);
        card.setName("Bank card");
        payMethods.add(card);
    }
}
