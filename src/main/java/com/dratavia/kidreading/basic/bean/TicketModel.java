/*
 * Holds a ticket and its expiry as Gson-mapped strings from the JSON keys "ticket" and
 * "expires_at"; the expiry stays raw text and is never parsed here.
 */
package com.dratavia.kidreading.basic.bean;

import com.google.gson.annotations.SerializedName;

public class TicketModel {
    @SerializedName("expires_at")
    private String expiresAt;
    @SerializedName("ticket")
    private String ticket;

    public TicketModel(String ticket, String expiresAt) {
        this.ticket = ticket;
        this.expiresAt = expiresAt;
    }

    /**
     * Both getters turn a null field into "", while the setters store null as given.
     */
    public String getExpiresAt() {
        return this.expiresAt == null ? "" : this.expiresAt;
    }

    public String getTicket() {
        return this.ticket == null ? "" : this.ticket;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
