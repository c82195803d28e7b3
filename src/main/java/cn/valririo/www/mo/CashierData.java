package cn.valririo.www.mo;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CashierDataDao;
import cn.valririo.www.util.SerializeUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A cashier's shift: who is logged in since when, and what the shift took, as the handover screen and
 * the shift report show it.
 * <p>
 * Each saved receipt counts once: as a store receipt (oddNum), a web order receipt (netOddNum, when it
 * has a web order number), a refund (backOddNum) or, when a receipt is reversed, a deleted receipt
 * (delOddNum, delSaleAmount). Sales add to saleAmount, refunds to backAmount; a reversal takes its
 * receipt's amounts out again. The takings go by pay method into cashierTicketPayments (amount and
 * count); the part paid for pass products goes by pay method into buyPassProductPayments instead (its
 * cash part also into buyPassProductCashAmount), and actualAmount is the product takings without it.
 * Recharges go to chargeAmount and, by pay method, to rechargePayments. Amounts start at zero and the
 * lists empty.
 */
public class CashierData implements Serializable {
    private SdkCashier loginCashier;
    private String loginDatetime;
    private String logoutDatetime;

    private int oddNum;
    private int netOddNum;
    private int backOddNum;
    private int delOddNum;

    private BigDecimal saleAmount = BigDecimal.ZERO;
    private BigDecimal backAmount = BigDecimal.ZERO;
    private BigDecimal delSaleAmount = BigDecimal.ZERO;
    private BigDecimal actualAmount = BigDecimal.ZERO;
    private BigDecimal chargeAmount = BigDecimal.ZERO;
    private BigDecimal revolvingAmount = BigDecimal.ZERO;
    private BigDecimal incomeExpenseAmount = BigDecimal.ZERO;
    private BigDecimal buyPassProductCashAmount = BigDecimal.ZERO;
    private BigDecimal onlinePayAmount = BigDecimal.ZERO;
    private BigDecimal takeOutOrderAmount = BigDecimal.ZERO;

    private List<CashierTicketPayment> cashierTicketPayments = new ArrayList<>();
    private List<CashierTicketPayment> rechargePayments = new ArrayList<>();
    private List<CashierTicketPayment> buyPassProductPayments = new ArrayList<>();
    private List<CashierTicketPayment> buyGiftPackagePayments = new ArrayList<>();
    private List<CashierTicketPayment> prepaidCardPayments = new ArrayList<>();
    private List<CashierTicketPayment> prepayPayments = new ArrayList<>();

    private BigDecimal realCash;
    private boolean blindHandover;

    public CashierData(SdkCashier loginCashier) {
        this.loginCashier = loginCashier;
    }

    /**
     * Stores the logged-in shift's data into its handover row.
     */
    public static void saveCashierData() {
        if (RamStatic.cashierData != null && RamStatic.sdkHandover != null) {
            CashierDataDao.getInstance().saveCashierData(RamStatic.sdkHandover.getId(), RamStatic.cashierData);
        }
    }

    /**
     * Stores the logged-in shift's data into handover row id, with online 1 when the handover was
     * done with the server and 0 when it was done offline.
     */
    public static void saveCashierData(long id, int online) {
        if (RamStatic.cashierData != null) {
            CashierDataDao.getInstance().saveCashierData(id, online, RamStatic.cashierData);
        }
    }

    /**
     * Counts one saved receipt into the shift, as the class comment says. amount is the receipt's paid
     * amount and passProductDatas its pass product lines (null for none); payments and pass product
     * amounts of a refund are given as positive numbers and are taken out of the takings. Tax and
     * service fee are part of amount and are not counted apart.
     */
    public void saveReceiptData(boolean isReverse, boolean isRefund, BigDecimal amount, List<SdkTicketPayment> payments,
                                String webOrderNo, BigDecimal taxFee, BigDecimal serviceFee,
                                List<PromotionPassProductData> passProductDatas) {
        BigDecimal total = amount == null ? BigDecimal.ZERO : amount.abs();
        // +1 adds to the takings, -1 takes out: a refund takes out, and a reversal undoes its receipt.
        int sign = (isRefund ? -1 : 1) * (isReverse ? -1 : 1);
        int countStep = isReverse ? -1 : 1;

        if (isReverse) {
            delOddNum++;
            delSaleAmount = delSaleAmount.add(total);
        } else if (isRefund) {
            backOddNum++;
        } else if (StringUtils.isNotEmpty(webOrderNo)) {
            netOddNum++;
        } else {
            oddNum++;
        }

        if (isRefund) {
            backAmount = backAmount.add(isReverse ? total.negate() : total);
        } else {
            saleAmount = saleAmount.add(isReverse ? total.negate() : total);
        }

        BigDecimal passTotal = BigDecimal.ZERO;
        if (passProductDatas != null) {
            for (PromotionPassProductData data : passProductDatas) {
                if (data.totalAmount != null) {
                    passTotal = passTotal.add(data.totalAmount.abs());
                }
            }
        }
        actualAmount = actualAmount.add(total.subtract(passTotal).multiply(BigDecimal.valueOf(sign)));

        if (payments == null) {
            return;
        }
        for (SdkTicketPayment payment : payments) {
            if (payment.getAmount() == null) {
                continue;
            }
            SdkCustomerPayMethod payMethod = findPayMethod(payment);
            BigDecimal paid = payment.getAmount().abs();
            // The pass product part of each payment is its share of the receipt: 30 paid on a receipt
            // of 100 with 20 of pass products gives 6.
            BigDecimal passPart = BigDecimal.ZERO;
            if (passTotal.signum() != 0 && total.signum() != 0) {
                passPart = paid.multiply(passTotal).divide(total, 2, BigDecimal.ROUND_HALF_UP);
            }
            BigDecimal productPart = paid.subtract(passPart);
            addPayment(cashierTicketPayments, payMethod, productPart.multiply(BigDecimal.valueOf(sign)), countStep);
            if (passPart.signum() != 0) {
                BigDecimal signedPassPart = passPart.multiply(BigDecimal.valueOf(sign));
                addPayment(buyPassProductPayments, payMethod, signedPassPart, countStep);
                if (payMethod.getCode() != null && payMethod.getCode() == 1) {
                    buyPassProductCashAmount = buyPassProductCashAmount.add(signedPassPart);
                }
            }
        }
    }

    /**
     * Counts a member recharge paid with payMethod. The gift money that comes with it is not takings.
     */
    public void chargeCustomerMoney(BigDecimal rechargeMoney, BigDecimal giftMoney, SdkCustomerPayMethod payMethod) {
        if (rechargeMoney == null) {
            return;
        }
        chargeAmount = chargeAmount.add(rechargeMoney);
        addPayment(rechargePayments, payMethod, rechargeMoney, 1);
    }

    /**
     * Counts a gift package sale paid with payMethod.
     */
    public void buyGiftPackage(BigDecimal amount, SdkCustomerPayMethod payMethod) {
        if (amount == null) {
            return;
        }
        addPayment(buyGiftPackagePayments, payMethod, amount, 1);
    }

    /**
     * Adds a cash income (positive) or expense (negative).
     */
    public void saveIncomeExpenseAmount(BigDecimal amount) {
        if (amount != null) {
            incomeExpenseAmount = incomeExpenseAmount.add(amount);
        }
    }

    /**
     * The pay method of a payment: the configured one of the same type, else one made from the
     * payment's code and name.
     */
    private static SdkCustomerPayMethod findPayMethod(SdkTicketPayment payment) {
        for (SdkCustomerPayMethod payMethod : RamStatic.payMethods) {
            if (payment.sameType(payMethod)) {
                return payMethod;
            }
        }
        for (SdkCustomerPayMethod payMethod : RamStatic.payMethods) {
            if (payMethod.getCode() != null && payMethod.getCode().equals(payment.getPayMethodCode())) {
                return payMethod;
            }
        }
        SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
        payMethod.setCode(payment.getPayMethodCode());
        payMethod.setName(payment.getPayMethod());
        payMethod.setDisplayName(payment.getPayMethod());
        return payMethod;
    }

    /**
     * Adds amount and countStep to the list's entry for the pay method's code, making the entry when
     * there is none.
     */
    private static void addPayment(List<CashierTicketPayment> list, SdkCustomerPayMethod payMethod, BigDecimal amount,
                                   int countStep) {
        for (CashierTicketPayment cashierTicketPayment : list) {
            Integer code = cashierTicketPayment.getSdkCustomerPayMethod().getCode();
            if (code == null ? payMethod.getCode() == null : code.equals(payMethod.getCode())) {
                cashierTicketPayment.setAmount(cashierTicketPayment.getAmount().add(amount));
                cashierTicketPayment.setCount(cashierTicketPayment.getCount() + countStep);
                return;
            }
        }
        CashierTicketPayment cashierTicketPayment = new CashierTicketPayment();
        cashierTicketPayment.setSdkCustomerPayMethod(payMethod);
        cashierTicketPayment.setAmount(amount);
        cashierTicketPayment.setCount(countStep);
        list.add(cashierTicketPayment);
    }

    /**
     * A copy that shares nothing with this shift (through serialization), or null when copying fails.
     */
    public CashierData deepCopy() {
        return SerializeUtils.deepCopy(this);
    }

    public SdkCashier getLoginCashier() {
        return loginCashier;
    }

    public void setLoginCashier(SdkCashier loginCashier) {
        this.loginCashier = loginCashier;
    }

    public String getLoginDatetime() {
        return loginDatetime;
    }

    public void setLoginDatetime(String loginDatetime) {
        this.loginDatetime = loginDatetime;
    }

    public void setLogoutDatetime(String logoutDatetime) {
        this.logoutDatetime = logoutDatetime;
    }

    public int getOddNum() {
        return oddNum;
    }

    public int getNetOddNum() {
        return netOddNum;
    }

    public int getBackOddNum() {
        return backOddNum;
    }

    public int getDelOddNum() {
        return delOddNum;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public BigDecimal getBackAmount() {
        return backAmount;
    }

    public BigDecimal getDelSaleAmount() {
        return delSaleAmount;
    }

    public BigDecimal getActualAmount() {
        return actualAmount;
    }

    public BigDecimal getChargeAmount() {
        return chargeAmount;
    }

    public BigDecimal getRevolvingAmount() {
        return revolvingAmount;
    }

    public BigDecimal getIncomeExpenseAmount() {
        return incomeExpenseAmount;
    }

    public BigDecimal getBuyPassProductCashAmount() {
        return buyPassProductCashAmount;
    }

    public BigDecimal getOnlinePayAmount() {
        return onlinePayAmount;
    }

    public BigDecimal getTakeOutOrderAmount() {
        return takeOutOrderAmount;
    }

    public List<CashierTicketPayment> getCashierTicketPayments() {
        return cashierTicketPayments;
    }

    public List<CashierTicketPayment> getRechargePayments() {
        return rechargePayments;
    }

    public List<CashierTicketPayment> getBuyPassProductPayments() {
        return buyPassProductPayments;
    }

    public List<CashierTicketPayment> getBuyGiftPackagePayments() {
        return buyGiftPackagePayments;
    }

    public List<CashierTicketPayment> getPrepaidCardPayments() {
        return prepaidCardPayments;
    }

    public List<CashierTicketPayment> getPrepayPayments() {
        return prepayPayments;
    }

    public void setRealCash(BigDecimal realCash) {
        this.realCash = realCash;
    }

    public void setBlindHandover(boolean blindHandover) {
        this.blindHandover = blindHandover;
    }
}
