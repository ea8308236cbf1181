/*
 * Holds seven values about a previous reading: two dates, two register readings, a status, an
 * average consumption and a floor count, all kept as text. There is no explicit constructor, so
 * the default one leaves every field null until its setter is called.
 */
package com.tcs.djb.mr.model;

public class PreviousMeterReading {

    private String actLastMtrReadDate;

    private String actLastRegReading;

    private String lastMtrReadDate;

    private String lastMtrReadStatus;

    private String lastRegReading;

    private String prevAvgConsumption;

    private String prevNoOfFloors;


    /**
     * Accessors put a lowercase letter after get and set, so callers must use these exact
     * spellings, for example setlastMtrReadDate and getactLastRegReading.
     */
    public String getlastMtrReadDate() {
        return lastMtrReadDate;
    }

    public void setlastMtrReadDate(String lastMtrReadDate) {
        this.lastMtrReadDate = lastMtrReadDate;
    }


    public String getlastMtrReadStatus() {
        return lastMtrReadStatus;
    }

    public void setlastMtrReadStatus(String lastMtrReadStatus) {
        this.lastMtrReadStatus = lastMtrReadStatus;
    }

    public String getlastRegReading() {
        return lastRegReading;
    }

    public void setlastRegReading(String lastRegReading) {
        this.lastRegReading = lastRegReading;
    }


    public String getactLastMtrReadDate() {
        return actLastMtrReadDate;
    }

    public void setactLastMtrReadDate(String actLastMtrReadDate) {
        this.actLastMtrReadDate = actLastMtrReadDate;
    }

    public String getactLastRegReading() {
        return actLastRegReading;
    }

    public void setactLastRegReading(String actLastRegReading) {
        this.actLastRegReading = actLastRegReading;
    }


    public String getprevAvgConsumption() {
        return prevAvgConsumption;
    }

    public void setprevAvgConsumption(String prevAvgConsumption) {
        this.prevAvgConsumption = prevAvgConsumption;
    }


    public String getprevNoOfFloors() {
        return prevNoOfFloors;
    }

    public void setprevNoOfFloors(String prevNoOfFloors) {
        this.prevNoOfFloors = prevNoOfFloors;
    }
}
