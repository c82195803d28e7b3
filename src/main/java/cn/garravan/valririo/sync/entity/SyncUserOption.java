/*
 * Read-only holder of a user's options: rounding and wipe-zero settings as ints, fee rates as
 * BigDecimal, and printer templates as strings. Every field has only a getter, and the class
 * itself never assigns any of them.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Synced record (UserOption); only the fields the app reads or writes.
 */
public class SyncUserOption extends Entity {
    /**
     * Primitive ints default to 0 when never assigned, so callers cannot tell 0 from an absent
     * value.
     */
    private int balanceWipeZeroJiao;
    private int balanceWipeZeroFen;
    private int balanceRoundingJiao;
    private int balanceRoundingFen;
    private int balanceRoundingYuan;
    private int balanceKeepWindow;
    private int customerPayAuth;
    /**
     * Integer rather than int, so unlike the neighbouring flags it can be null; callers must check
     * it before unboxing.
     */
    private Integer customerRechargeToHeadquarter;
    private int stockBelowZero;
    /**
     * BigDecimal rates are null when unassigned and keep exact decimal scale for fee arithmetic.
     */
    private BigDecimal serviceFeeRate;
    private BigDecimal taxFeeRate;
    private String labelMessage;
    /**
     * The unsuffixed template and its 80 and 110 variants are separate strings. None of them falls
     * back to another when it is null.
     */
    private String ticketPrinterTemplate;
    private String ticketPrinterTemplate80;
    private String ticketPrinterTemplate110;
    private String kitchenPrinterTemplate;
    private String kitchenPrinterTemplate80;
    private String chitPrinterTemplate;
    private String chitPrinterTemplate80;

    public int getBalanceWipeZeroJiao() {
        return balanceWipeZeroJiao;
    }

    public int getBalanceWipeZeroFen() {
        return balanceWipeZeroFen;
    }

    public int getBalanceRoundingJiao() {
        return balanceRoundingJiao;
    }

    public int getBalanceRoundingFen() {
        return balanceRoundingFen;
    }

    public int getBalanceRoundingYuan() {
        return balanceRoundingYuan;
    }

    public int getBalanceKeepWindow() {
        return balanceKeepWindow;
    }

    public int getCustomerPayAuth() {
        return customerPayAuth;
    }

    public Integer getCustomerRechargeToHeadquarter() {
        return customerRechargeToHeadquarter;
    }

    public int getStockBelowZero() {
        return stockBelowZero;
    }

    public BigDecimal getServiceFeeRate() {
        return serviceFeeRate;
    }

    public BigDecimal getTaxFeeRate() {
        return taxFeeRate;
    }

    public String getLabelMessage() {
        return labelMessage;
    }

    public String getTicketPrinterTemplate() {
        return ticketPrinterTemplate;
    }

    public String getTicketPrinterTemplate80() {
        return ticketPrinterTemplate80;
    }

    public String getTicketPrinterTemplate110() {
        return ticketPrinterTemplate110;
    }

    public String getKitchenPrinterTemplate() {
        return kitchenPrinterTemplate;
    }

    public String getKitchenPrinterTemplate80() {
        return kitchenPrinterTemplate80;
    }

    public String getChitPrinterTemplate() {
        return chitPrinterTemplate;
    }

    public String getChitPrinterTemplate80() {
        return chitPrinterTemplate80;
    }
}
