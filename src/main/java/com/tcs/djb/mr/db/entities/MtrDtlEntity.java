/*
 * Plain data holder for one meter's details: its model, number and kno string, plus whether it has
 * been uploaded. It has no logic; values go in and come out through the getters and setters.
 */
package com.tcs.djb.mr.db.entities;

/**
 * Entity class for meter details in database
 */

public class MtrDtlEntity {
    private String mtrModel;
    private String mtrNumber;
    /**
     * Public, so callers can read or write it directly as well as through getKno and setKno.
     */
    public String kno;
    /**
     * Starts false until setUploaded(true) is called. The getter is named isUploaded() and the
     * setter setUploaded().
     */
    private boolean isUploaded;

    public String getMtrModel() {
        return mtrModel;
    }

    public void setMtrModel(String mtrModel) {
        this.mtrModel = mtrModel;
    }

    public String getMtrNumber() {
        return mtrNumber;
    }

    public void setMtrNumber(String mtrNumber) {
        this.mtrNumber = mtrNumber;
    }

    public String getKno() {
        return kno;
    }

    public void setKno(String kno) {
        this.kno = kno;
    }


    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

}
