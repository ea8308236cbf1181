/*
 * Carries one booklet record: a boxed fileNo, a zroCd, a usedFlag string, and creation and use
 * dates kept as strings. It is filled either through the five-argument constructor or through the
 * no-argument one plus setters, and toString prints every field.
 */
package com.tcs.djb.mr.model;

public class NewConBookletDetails {

    /**
     * These fields have package access, so other classes in this package can read or write them
     * directly without going through the setters.
     */
    String createdOn;
    /**
     * Boxed Long, so fileNo is null until set; toString then prints fileNo=null, and unboxing it
     * into a long throws NullPointerException.
     */
    Long fileNo;
    String usedFlag;
    String usedOn;
    String zroCd;

    public NewConBookletDetails(String createdOn, Long fileNo, String usedFlag, String usedOn, String zroCd) {
        this.createdOn = createdOn;
        this.fileNo = fileNo;
        this.usedFlag = usedFlag;
        this.usedOn = usedOn;
        this.zroCd = zroCd;
    }

    public NewConBookletDetails() {
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public Long getFileNo() {
        return fileNo;
    }

    public String getUsedFlag() {
        return usedFlag;
    }

    public String getUsedOn() {
        return usedOn;
    }

    public String getZroCd() {
        return zroCd;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setFileNo(Long fileNo) {
        this.fileNo = fileNo;
    }

    public void setUsedFlag(String usedFlag) {
        this.usedFlag = usedFlag;
    }

    public void setUsedOn(String usedOn) {
        this.usedOn = usedOn;
    }

    public void setZroCd(String zroCd) {
        this.zroCd = zroCd;
    }

    @Override

    public String toString() {
        final StringBuffer sb = new StringBuffer("NewConBookletDetails{");
        sb.append("createdOn='").append(createdOn).append('\'');
        sb.append(", fileNo=").append(fileNo);
        sb.append(", usedFlag='").append(usedFlag).append('\'');
        sb.append(", usedOn='").append(usedOn).append('\'');
        sb.append(", zroCd='").append(zroCd).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
