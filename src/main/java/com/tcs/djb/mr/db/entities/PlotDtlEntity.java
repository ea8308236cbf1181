/*
 * Plain data holder linking a kno string to a plot area. Both are kept as text.
 */
package com.tcs.djb.mr.db.entities;

/**
 * Entity class for plot details in database
 */

public class PlotDtlEntity {
    public int id;
    private String kno;
    private String plotArea;

    public String getKno() {
        return kno;
    }

    public void setKno(String kno) {
        this.kno = kno;
    }

    public String getPlotArea() {
        return plotArea;
    }

    public void setPlotArea(String plotArea) {
        this.plotArea = plotArea;
    }
}
