package cn.valririo.www.database;

import java.io.Serializable;

/**
 * Extra print details of a ticket, carried on the Ticket for its receipt.
 */
public class TicketExtPrintInfo implements Serializable {
}
