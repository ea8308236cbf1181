/*
 * Holds one set of auto-billing settings as six string fields, filled either through the
 * six-argument constructor or through setters after the no-argument constructor. No value is
 * parsed or checked, so counts such as noOfBills and noOfAttempt stay text until a caller converts
 * them. The class is Serializable, so instances can be passed whole wherever Java serialization is
 * used.
 */
package com.tcs.djb.mr.model;

import java.io.Serializable;

/**
 * Auto Billing details
 */

public class AutoBillingSettings implements Serializable {

    private String noOfBills;
    private String status;
    private String occurrence;
    private String recurrentTime;
    private String orderBy;
    private String noOfAttempt;


    public AutoBillingSettings() {
    }

    /**
     * The parameters run noOfBills, occurrence, orderBy, status, recurrentTime, noOfAttempt, which
     * is not the order the fields are declared in. Since all six are strings, swapping two
     * arguments still compiles, so callers must match this order by position.
     */
    public AutoBillingSettings(String noOfBills, String occurrence, String orderBy, String status, String recurrentTime, String noOfAttempt) {
        this.noOfBills = noOfBills;
        this.occurrence = occurrence;
        this.orderBy = orderBy;
        this.status = status;
        this.recurrentTime = recurrentTime;
        this.noOfAttempt = noOfAttempt;
    }

    public String getNoOfAttempt() {
        return noOfAttempt;
    }

    public String getNoOfBills() {
        return noOfBills;
    }

    public String getOccurrence() {
        return occurrence;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getRecurrentTime() {
        return recurrentTime;
    }

    public String getStatus() {
        return status;
    }

    public void setNoOfAttempt(String noOfAttempt) {
        this.noOfAttempt = noOfAttempt;
    }

    public void setNoOfBills(String noOfBills) {
        this.noOfBills = noOfBills;
    }

    public void setOccurrence(String occurrence) {
        this.occurrence = occurrence;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setRecurrentTime(String recurrentTime) {
        this.recurrentTime = recurrentTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Fields are written in alphabetical order rather than declaration order, and a null field
        // appears as the text null between quotes.
        final StringBuffer sb = new StringBuffer("AutoBillingSettings{");
        sb.append("noOfAttempt='").append(noOfAttempt).append('\'');
        sb.append(", noOfBills='").append(noOfBills).append('\'');
        sb.append(", occurrence='").append(occurrence).append('\'');
        sb.append(", orderBy='").append(orderBy).append('\'');
        sb.append(", recurrentTime='").append(recurrentTime).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
