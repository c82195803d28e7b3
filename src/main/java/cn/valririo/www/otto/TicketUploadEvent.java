/*
 * Maps each ticket uid to an upload status code. SystemService posts one with status 0 for every
 * ticket row that was just accepted.
 */
package cn.valririo.www.otto;

import java.util.HashMap;

/**
 * Upload state of tickets, by ticket uid.
 */
public class TicketUploadEvent {
    private HashMap<Long, Integer> ticketStatusMap;

    public HashMap<Long, Integer> getTicketStatusMap() {
        return ticketStatusMap;
    }

    public void setTicketStatusMap(HashMap<Long, Integer> ticketStatusMap) {
        this.ticketStatusMap = ticketStatusMap;
    }
}
