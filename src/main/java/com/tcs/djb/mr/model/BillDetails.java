/*
 * Groups the details of one bill, identified by kno, billRound and billId, with a free-text
 * remarks value and a list of RowDetails rows. The four partial constructors each set only their
 * own arguments and leave every other field null. The full constructor sets all five.
 */
package com.tcs.djb.mr.model;

import java.util.List;

public class BillDetails {
    /**
     * The fields have no access modifier, so other classes in this package can read and write them
     * directly without going through the setters.
     */
    String remarks;
    String kno;
    String billRound;
    String billId;
    List<RowDetails> rowDetailsList;

    public BillDetails(String kno, String billRound) {
        this.kno = kno;
        this.billRound = billRound;
    }

    public BillDetails() {
    }

    public BillDetails(List<RowDetails> rowDetailsList) {
        this.rowDetailsList = rowDetailsList;
    }

    /**
     * Only remarks is set here, so kno, billRound, billId and rowDetailsList stay null.
     */
    public BillDetails(String remarks) {
        this.remarks = remarks;
    }

    public BillDetails(String billId, String billRound, String kno, String remarks, List<RowDetails> rowDetailsList) {
        this.billId = billId;
        this.billRound = billRound;
        this.kno = kno;
        this.remarks = remarks;
        this.rowDetailsList = rowDetailsList;
    }

    public String getBillId() {
        return billId;
    }

    public String getBillRound() {
        return billRound;
    }

    public String getKno() {
        return kno;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Returns the stored list reference itself, so adding or removing rows through it changes this
     * object's rows.
     */
    public List<RowDetails> getRowDetailsList() {
        return rowDetailsList;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setBillRound(String billRound) {
        this.billRound = billRound;
    }

    public void setKno(String kno) {
        this.kno = kno;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRowDetailsList(List<RowDetails> rowDetailsList) {
        this.rowDetailsList = rowDetailsList;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BillDetails{");
        sb.append("kno='").append(kno).append('\'');
        sb.append(", billRound='").append(billRound).append('\'');
        sb.append(", billId='").append(billId).append('\'');
        // The list is printed through its own toString, which formats the rows as "[a, b]" using
        // each RowDetails element's toString. Remarks is not among the printed fields.
        sb.append(", rowDetailsList=").append(rowDetailsList);
        sb.append('}');
        return sb.toString();
    }
}
