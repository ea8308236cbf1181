/*
 * Records one billing request for a consumer and bill round, with its request number, mode,
 * status, message, signal strength, and the times the request was started and its response
 * received. The class has only the default constructor, so every field starts null and is filled
 * by setters. It does not implement Serializable, unlike BillingDetails, and its times stay as
 * unparsed strings.
 */
package com.tcs.djb.mr.model;

public class BillingReqDetails {

    private String billRnd;
    private String kno;
    private String mode;
    private String msg;
    private String reqInitTime;
    /**
     * This is an Integer, not the String that BillingDetails uses for reqNo, so moving a value
     * between the two needs parsing or formatting. Being a boxed type, it can also be null, and
     * unboxing it while null throws NullPointerException.
     */
    private Integer reqNo;
    private String reqStat;
    private String resRecvTime;
    private String signalStrength;

    public String getBillRnd() {
        return billRnd;
    }

    public String getKno() {
        return kno;
    }

    public String getMode() {
        return mode;
    }

    public String getMsg() {
        return msg;
    }

    public String getReqInitTime() {
        return reqInitTime;
    }

    /**
     * Returns null when the request number was never set, so callers that compare it as an int
     * must check for null first.
     */
    public Integer getReqNo() {
        return reqNo;
    }

    public String getReqStat() {
        return reqStat;
    }

    public String getResRecvTime() {
        return resRecvTime;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public void setBillRnd(String billRnd) {
        this.billRnd = billRnd;
    }

    public void setKno(String kno) {
        this.kno = kno;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setReqInitTime(String reqInitTime) {
        this.reqInitTime = reqInitTime;
    }

    public void setReqNo(Integer reqNo) {
        this.reqNo = reqNo;
    }

    public void setReqStat(String reqStat) {
        this.reqStat = reqStat;
    }

    public void setResRecvTime(String resRecvTime) {
        this.resRecvTime = resRecvTime;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BillingReqDetails{");
        sb.append("billRnd='").append(billRnd).append('\'');
        sb.append(", kno='").append(kno).append('\'');
        sb.append(", mode='").append(mode).append('\'');
        sb.append(", msg='").append(msg).append('\'');
        sb.append(", reqInitTime='").append(reqInitTime).append('\'');
        // reqNo is appended unquoted, so an unset number prints as null and a set one, for example
        // 42, prints as reqNo=42.
        sb.append(", reqNo=").append(reqNo);
        sb.append(", reqStat='").append(reqStat).append('\'');
        sb.append(", resRecvTime='").append(resRecvTime).append('\'');
        sb.append(", signalStrength='").append(signalStrength).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
