/*
 * Describes one bill round by its identifier, start date, end date and status, each kept as a
 * plain string. Values are stored as given, with no date parsing and no check that the start comes
 * before the end. The class can be built empty and filled by setters, or built whole through the
 * four-argument constructor.
 */
package com.tcs.djb.mr.model;

public class BillRoundDetails {

    private String billRnd;
    private String startDate;
    private String endDate;
    private String status;

    public BillRoundDetails() {
    }


    /**
     * The arguments are taken in field order: round, start date, end date, status.
     */
    public BillRoundDetails(String billRnd, String startDate, String endDate, String status) {
        this.billRnd = billRnd;
        this.startDate = startDate;
        this.endDate = endDate;
        this.status = status;
    }

    public String getBillRnd() {
        return billRnd;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public void setBillRnd(String billRnd) {
        this.billRnd = billRnd;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Null fields show as the text null inside quotes.
        final StringBuffer sb = new StringBuffer("BillRoundDetails{");
        sb.append("billRnd='").append(billRnd).append('\'');
        sb.append(", startDate='").append(startDate).append('\'');
        sb.append(", endDate='").append(endDate).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
