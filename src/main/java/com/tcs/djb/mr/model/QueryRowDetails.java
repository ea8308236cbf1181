/*
 * Holds one row as a list of ColDetails that starts as an empty ArrayList, so getColDetails
 * returns null only after setColDetails is given null.
 */
package com.tcs.djb.mr.model;

import java.util.ArrayList;
import java.util.List;

public class QueryRowDetails {
    private List<ColDetails> colDetails = new ArrayList<ColDetails>();

    public List<ColDetails> getColDetails() {
        return colDetails;
    }

    public void setColDetails(List<ColDetails> colDetails) {
        this.colDetails = colDetails;
    }

    @Override

    public String toString() {
        return "QueryRowDetails [colDetails=" + colDetails.toString() + "]";
    }

}
