/*
 * Plain data holder for one meter make, pairing a model name with its model code under a numeric
 * id.
 */
package com.tcs.djb.mr.db.entities;

/**
 * Entity class for meter makes in database
 */

public class MtrMakeEntity {
    /**
     * Public and also reachable through getId and setId; it is 0 until set.
     */
    public int id;
    private String mtrModel;
    private String mtrModelCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMtrModel() {
        return mtrModel;
    }

    public void setMtrModel(String mtrModel) {
        this.mtrModel = mtrModel;
    }

    public String getMtrModelCode() {
        return mtrModelCode;
    }

    public void setMtrModelCode(String mtrModelCode) {
        this.mtrModelCode = mtrModelCode;
    }
}
