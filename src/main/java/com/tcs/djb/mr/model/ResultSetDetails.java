/*
 * Holds result rows as a list of QueryRowDetails, each wrapping its own ColDetails list, so the
 * result forms rows of columns.
 */
package com.tcs.djb.mr.model;

import java.util.ArrayList;
import java.util.List;

public class ResultSetDetails {

    /**
     * Starts empty; passing null to setRowDetails makes toString throw NullPointerException.
     */
    private List<QueryRowDetails> rowDetails = new ArrayList<QueryRowDetails>();

    public List<QueryRowDetails> getRowDetails() {
        return rowDetails;
    }

    public void setRowDetails(List<QueryRowDetails> rowDetails) {
        this.rowDetails = rowDetails;
    }

    @Override

    public String toString() {
        return "ResultSetDetails [rowDetails=" + rowDetails.toString() + "]";
    }
}
