/*
 * Read-only holder of the pre-ticket and delivery printer templates, each in an unsuffixed and an
 * 80 variant. The class has only getters and never assigns the fields.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Synced record (UserOptionExt); only the fields the app reads or writes.
 */
public class SyncUserOptionExt extends Entity {
    /**
     * Each template stays null when never assigned.
     */
    private String preTicketPrinterTemplate;
    private String preTicketPrinterTemplate80;
    private String deliveryPrinterTemplate;
    private String deliveryPrinterTemplate80;

    public String getPreTicketPrinterTemplate() {
        return preTicketPrinterTemplate;
    }

    public String getPreTicketPrinterTemplate80() {
        return preTicketPrinterTemplate80;
    }

    public String getDeliveryPrinterTemplate() {
        return deliveryPrinterTemplate;
    }

    public String getDeliveryPrinterTemplate80() {
        return deliveryPrinterTemplate80;
    }
}
