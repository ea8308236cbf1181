/*
 * Holds one record of thirteen fields, all kept as text, including the counts noOfDmnd and
 * noOfActDmnd. A record is either built empty and filled through the setters, or built with the
 * seven-argument constructor. That constructor leaves billRnd, consumerStatus, noOfActDmnd,
 * status, zroCd and zroDesc null until their setters are called. toString lists every field in
 * declaration order, with string values in single quotes.
 */
package com.tcs.djb.mr.model;

public class MrdDetails {

    private String areaCd;

    private String areaDesc;

    private String billRnd;

    private String consumerStatus;

    private String empId;

    private String mrNo;

    private String mrdCd;

    /**
     * Counts are held as String like every other field, so callers must parse them before any
     * arithmetic; a non-numeric value is stored as given.
     */
    private String noOfActDmnd;

    private String noOfDmnd;

    private String status;

    private String subZone;

    private String zroCd;

    private String zroDesc;


    /**
     * Leaves every field null; callers fill the record through the setters afterwards.
     */
    public MrdDetails() {
    }

    /**
     * Parameter order differs from field order, since mrdCd comes before mrNo here, so positional
     * callers must follow this signature and not the field list.
     */
    public MrdDetails(String areaCd, String areaDesc, String empId, String mrdCd, String mrNo, String noOfDmnd,
            String subZone) {
        this.areaCd = areaCd;
        this.areaDesc = areaDesc;
        this.empId = empId;
        this.mrdCd = mrdCd;
        this.mrNo = mrNo;
        this.noOfDmnd = noOfDmnd;
        this.subZone = subZone;
    }

    public String getAreaCd() {
        return areaCd;
    }

    public String getAreaDesc() {
        return areaDesc;
    }

    public String getBillRnd() {
        return billRnd;
    }

    public String getConsumerStatus() {
        return consumerStatus;
    }

    public String getEmpId() {
        return empId;
    }

    public String getMrNo() {
        return mrNo;
    }

    public String getMrdCd() {

        return mrdCd;
    }

    public String getNoOfActDmnd() {
        return noOfActDmnd;
    }

    public String getNoOfDmnd() {
        return noOfDmnd;
    }

    public String getStatus() {
        return status;
    }

    public String getSubZone() {
        return subZone;
    }

    public String getZroCd() {
        return zroCd;
    }

    public String getZroDesc() {
        return zroDesc;
    }

    public void setAreaCd(String areaCd) {
        this.areaCd = areaCd;
    }

    public void setAreaDesc(String areaDesc) {
        this.areaDesc = areaDesc;
    }

    public void setBillRnd(String billRnd) {
        this.billRnd = billRnd;
    }

    public void setConsumerStatus(String consumerStatus) {
        this.consumerStatus = consumerStatus;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public void setMrNo(String mrNo) {
        this.mrNo = mrNo;
    }

    public void setMrdCd(String mrdCd) {
        this.mrdCd = mrdCd;
    }

    public void setNoOfActDmnd(String noOfActDmnd) {
        this.noOfActDmnd = noOfActDmnd;
    }

    public void setNoOfDmnd(String noOfDmnd) {
        this.noOfDmnd = noOfDmnd;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubZone(String subZone) {
        this.subZone = subZone;
    }

    public void setZroCd(String zroCd) {
        this.zroCd = zroCd;
    }

    public void setZroDesc(String zroDesc) {
        this.zroDesc = zroDesc;
    }

    @Override

    public String toString() {
        // Each field is appended by hand, so a new field shows up in the output only if a line is
        // added here; a null field prints as the text null inside quotes, for example
        // areaCd='null'.
        final StringBuffer sb = new StringBuffer("MrdDetails{");
        sb.append("areaCd='").append(areaCd).append('\'');
        sb.append(", areaDesc='").append(areaDesc).append('\'');
        sb.append(", billRnd='").append(billRnd).append('\'');
        sb.append(", consumerStatus='").append(consumerStatus).append('\'');
        sb.append(", empId='").append(empId).append('\'');
        sb.append(", mrNo='").append(mrNo).append('\'');
        sb.append(", mrdCd='").append(mrdCd).append('\'');
        sb.append(", noOfActDmnd='").append(noOfActDmnd).append('\'');
        sb.append(", noOfDmnd='").append(noOfDmnd).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", subZone='").append(subZone).append('\'');
        sb.append(", zroCd='").append(zroCd).append('\'');
        sb.append(", zroDesc='").append(zroDesc).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
