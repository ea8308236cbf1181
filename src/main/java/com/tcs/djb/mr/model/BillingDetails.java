/*
 * Carries one meter-read and bill record, holding its identifiers, the reading, print and sync
 * state, location, device and image data. It extends MeterReadValidator and feeds itself to the
 * inherited checks through its two validate methods. The one-argument validate runs only the field
 * checks. The two-argument validate first runs those field checks and then the business-process
 * checks against the given consumer details and Activity. Almost every value is a string, apart
 * from printCount, which is an int, and file, which is a File. Serialization is versioned by a
 * fixed serialVersionUID.
 */
package com.tcs.djb.mr.model;

import android.app.Activity;

import com.tcs.djb.mr.exception.BusinessValidationException;
import com.tcs.djb.mr.exception.InvalidInputException;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.validator.MeterReadValidator;

import java.io.File;
import java.io.Serializable;

/**
 * Billing details
 */

public class BillingDetails extends MeterReadValidator implements Serializable
{
	/**
	 * Java serialization compares this value when reading an instance back. Changing it makes
	 * previously serialized instances fail with InvalidClassException, while keeping it lets
	 * compatible field changes still load.
	 */
	private static final long serialVersionUID = 1L;

    private String kno;
    private String billRnd;
    private String billId;
    private String mtrRd;
    private String reqNo;
    private String consumerStatus;
    private String printStatus;
    private String msg;
    private String status;
    private String billGenSrc;
    private String userId;
    /**
     * Being a primitive int, this defaults to 0 rather than null when it is never set, unlike
     * every string field.
     */
    private int printCount;

    private String printLat;
    private String printLon;

    private String printDttm;
    private String printSync;
    private String mode;
    private String printSyncDttm;

    private String authKey;
    private String lon;
    private String lat;
    private String signal;
    private String mtrRdSrc;

    private String meterModel;
    private String meterNumber;
    private String imgReadType;

    private String avgCon;
    private String reqTime;
    private String mtrRdRem;
    private String dttm;
    private String rtSeq;

    private String deviceId;

    private String mtrRdDt; /* Metering reading date*/
    private String mtrRdrName;
    private String mtrRdType;
    private String saTypeCd;

    private String imageSync;
    private String imageReadyToSync;
    private String imageSyncDttm;
    private String noOfFlr;

    /**
     * file and fileStr are set independently, so setting one leaves the other unchanged and a
     * caller must keep the pair consistent.
     */
    private File file;
    private String fileStr;

    public BillingDetails() {
    }

    /**
     * Only msg and userId are set, and printCount stays 0. This suits a record that carries a
     * message for a user rather than a reading.
     */
    public BillingDetails(String msg, String userId) {
        this.msg = msg;
        this.userId = userId;
    }


    /**
     * Getter And Setter
     */



    public String getMeterModel() {
		return meterModel;
	}

	public void setMeterModel(String meterModel) {
		this.meterModel = meterModel;
	}

	public String getMeterNumber() {
		return meterNumber;
	}

	public void setMeterNumber(String meterNumber) {
		this.meterNumber = meterNumber;
	}

	public String getImgReadType() {
		return imgReadType;
	}

	public void setImgReadType(String imgReadType) {
		this.imgReadType = imgReadType;
	}

	public String getAuthKey() {
        return authKey;
    }

    public String getAvgCon() {
        return avgCon;
    }

    public String getBillGenSrc() {
        return billGenSrc;
    }

    public String getBillId() {
        return billId;
    }

    public String getBillRnd() {
        return billRnd;
    }

    public String getConsumerStatus() {
        return consumerStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDttm() {
        return dttm;
    }

    public File getFile() {
        return file;
    }

    public String getFileStr() {
        return fileStr;
    }

    public String getImageSync() {
        return imageSync;
    }

    public String getImageSyncDttm() {
        return imageSyncDttm;
    }

    public String getKno() {
        return kno;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getMode() {
        return mode;
    }

    public String getMsg() {
        return msg;
    }

    public String getMtrRd() {
        return mtrRd;
    }

    public String getMtrRdDt() {
        return mtrRdDt;
    }

    public String getMtrRdRem() {
        return mtrRdRem;
    }

    public String getMtrRdSrc() {
        return mtrRdSrc;
    }

    public String getMtrRdType() {
        return mtrRdType;
    }

    public String getMtrRdrName() {
        return mtrRdrName;
    }

    public String getNoOfFlr() {
        return noOfFlr;
    }

    public int getPrintCount() {
        return printCount;
    }

    public String getPrintDttm() {
        return printDttm;
    }

    public String getPrintLat() {
        return printLat;
    }

    public String getPrintLon() {
        return printLon;
    }

    public String getPrintStatus() {
        return printStatus;
    }

    public String getPrintSync() {
        return printSync;
    }

    public String getPrintSyncDttm() {
        return printSyncDttm;
    }

    public String getReqNo() {
        return reqNo;
    }

    public String getReqTime() {
        return reqTime;
    }

    public String getRtSeq() {
        return rtSeq;
    }

    public String getSignal() {
        return signal;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }


    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setAvgCon(String avgCon) {
        this.avgCon = avgCon;
    }

    public void setBillGenSrc(String billGenSrc) {
        this.billGenSrc = billGenSrc;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setBillRnd(String billRnd) {
        this.billRnd = billRnd;
    }

    public void setConsumerStatus(String consumerStatus) {
        this.consumerStatus = consumerStatus;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDttm(String dttm) {
        this.dttm = dttm;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileStr(String fileStr) {
        this.fileStr = fileStr;
    }

    public void setImageSync(String imageSync) {
        this.imageSync = imageSync;
    }

    public void setImageSyncDttm(String imageSyncDttm) {
        this.imageSyncDttm = imageSyncDttm;
    }

    public void setKno(String kno) {
        this.kno = kno;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMtrRd(String mtrRd) {
        this.mtrRd = mtrRd;
    }

    public void setMtrRdDt(String mtrRdDt) {
        this.mtrRdDt = mtrRdDt;
    }

    public void setMtrRdRem(String mtrRdRem) {
        this.mtrRdRem = mtrRdRem;
    }

    public void setMtrRdSrc(String mtrRdSrc) {
        this.mtrRdSrc = mtrRdSrc;
    }

    public void setMtrRdType(String mtrRdType) {
        this.mtrRdType = mtrRdType;
    }

    public void setMtrRdrName(String mtrRdrName) {
        this.mtrRdrName = mtrRdrName;
    }

    public void setNoOfFlr(String noOfFlr) {
        this.noOfFlr = noOfFlr;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public void setPrintDttm(String printDttm) {
        this.printDttm = printDttm;
    }

    public void setPrintLat(String printLat) {
        this.printLat = printLat;
    }

    public void setPrintLon(String printLon) {
        this.printLon = printLon;
    }

    public void setPrintStatus(String printStatus) {
        this.printStatus = printStatus;
    }

    public void setPrintSync(String printSync) {
        this.printSync = printSync;
    }

    public void setPrintSyncDttm(String printSyncDttm) {
        this.printSyncDttm = printSyncDttm;
    }

    public void setReqNo(String reqNo) {
        this.reqNo = reqNo;
    }

    public void setReqTime(String reqTime) {
        this.reqTime = reqTime;
    }

    public void setRtSeq(String rtSeq) {
        this.rtSeq = rtSeq;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSaTypeCd() {
        return saTypeCd;
    }

    public void setSaTypeCd(String saTypeCd) {
        this.saTypeCd = saTypeCd;
    }



    public String getImageReadyToSync() {
        return imageReadyToSync;
    }

    public void setImageReadyToSync(String imageReadyToSync) {
        this.imageReadyToSync = imageReadyToSync;
    }

    @Override
    public String toString() {
        // The buffer is local to this call, so its built-in synchronization is not needed but does
        // no harm.
        final StringBuffer sb = new StringBuffer("BillingDetails{");
        sb.append("authKey='").append(authKey).append('\'');
        sb.append(", avgCon='").append(avgCon).append('\'');
        sb.append(", billGenSrc='").append(billGenSrc).append('\'');
        sb.append(", billId='").append(billId).append('\'');
        sb.append(", billRnd='").append(billRnd).append('\'');
        sb.append(", consumerStatus='").append(consumerStatus).append('\'');
        sb.append(", deviceId='").append(deviceId).append('\'');
        sb.append(", dttm='").append(dttm).append('\'');
        // The file is printed through File.toString, which gives its path, without quotes, or null
        // when unset.
        sb.append(", file=").append(file);
        sb.append(", fileStr='").append(fileStr).append('\'');
        sb.append(", imageSync='").append(imageSync).append('\'');
        sb.append(", imageReadyToSync='").append(imageReadyToSync).append('\'');
        sb.append(", imageSyncDttm='").append(imageSyncDttm).append('\'');
        sb.append(", kno='").append(kno).append('\'');
        sb.append(", lat='").append(lat).append('\'');
        sb.append(", lon='").append(lon).append('\'');
        sb.append(", mode='").append(mode).append('\'');
        sb.append(", msg='").append(msg).append('\'');
        sb.append(", mtrRd='").append(mtrRd).append('\'');
        sb.append(", mtrRdDt='").append(mtrRdDt).append('\'');
        sb.append(", mtrRdRem='").append(mtrRdRem).append('\'');
        sb.append(", mtrRdSrc='").append(mtrRdSrc).append('\'');
        sb.append(", mtrRdType='").append(mtrRdType).append('\'');
        sb.append(", mtrRdrName='").append(mtrRdrName).append('\'');
        sb.append(", noOfFlr='").append(noOfFlr).append('\'');
        // printCount is printed unquoted because it is an int, so an unset count appears as 0.
        sb.append(", printCount=").append(printCount);
        sb.append(", printDttm='").append(printDttm).append('\'');
        sb.append(", printLat='").append(printLat).append('\'');
        sb.append(", printLon='").append(printLon).append('\'');
        sb.append(", printStatus='").append(printStatus).append('\'');
        sb.append(", printSync='").append(printSync).append('\'');
        sb.append(", printSyncDttm='").append(printSyncDttm).append('\'');
        sb.append(", reqNo='").append(reqNo).append('\'');
        sb.append(", reqTime='").append(reqTime).append('\'');
        sb.append(", rtSeq='").append(rtSeq).append('\'');
        sb.append(", signal='").append(signal).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", userId='").append(userId).append('\'');
        // meterModel and meterNumber come after userId here, out of the alphabetical run above.
        // imgReadType is not printed at all.
        sb.append(", meterModel='").append(meterModel).append('\'');
        sb.append(", meterNumber='").append(meterNumber).append('\'');
        sb.append(", saTypeCd='").append(saTypeCd).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Validation
     */

    public void validate() throws InvalidInputException, MandatoryFieldMissingException {
        // Passes null in place of consumer details and this object as the record, and supplies no
        // Activity. As a result, the business-process check is never reached from this overload.
        validateMeterReadUploadFields(null, this);
    }

    public void validate(Activity activity, ConsumerDetails consumerDetails)
            throws InvalidInputException, MandatoryFieldMissingException,BusinessValidationException {
        // The field check runs first. If it throws InvalidInputException or
        // MandatoryFieldMissingException, the business-process check on the next line does not
        // run, so that check only ever sees records whose fields have passed.
        validateMeterReadUploadFields(consumerDetails, this);
        validateMeterReadUploadAsPerBusinessProcess(activity, consumerDetails, this);
    }

    /**
     * A static accessor for the constant, returning 1 regardless of any instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
