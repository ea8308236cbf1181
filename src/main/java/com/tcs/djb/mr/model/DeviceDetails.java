/*
 * Holds nineteen String fields describing one asset record and exposes them to ksoap2 by index, so
 * an instance can be written into or read from a SOAP message. getProperty, setProperty and
 * getPropertyInfo share one fixed index order, 0 for androidVersion through 18 for
 * warrantyEndDate, which follows the field declaration order. getPropertyCount reports 19 to bound
 * that range. validate is separate from the SOAP path: it checks five of the nineteen fields and
 * gathers error messages instead of throwing.
 */
package com.tcs.djb.mr.model;

import com.tcs.djb.mr.util.Logger;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/** 
 * Device details bean
 * <p>
 * This will answer device details
 * 
 */
public class DeviceDetails implements KvmSerializable{

	/**
	 * All fields are package-private and stay null until set, either by a setter or by ksoap2
	 * through setProperty.
	 */
	String androidVersion;
	String assetDescription;
	String assetRecordType;
	String assetType;

	String createdBy;
	String createOnDate;

	String dateOfPurchase;

	String deviceId;
	String imeiNo;

	String lastUpdatedBy;
	String lastUpdateOnDate;

	String madeBy;
	String modelNo;

	String operationReceiveDate;

	String plant;

	String simNo;
	String status;
	String supplier;
	
	String warrantyEndDate; 
	
	
	public String getAndroidVersion() {
		return androidVersion;
	}
	public String getAssetDescription() {
		return assetDescription;
	}
	public String getAssetRecordType() {
		return assetRecordType;
	}
	public String getAssetType() {
		return assetType;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public String getCreateOnDate() {
		return createOnDate;
	}
	public String getDateOfPurchase() {
		return dateOfPurchase;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public String getImeiNo() {
		return imeiNo;
	}
	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}
	public String getLastUpdateOnDate() {
		return lastUpdateOnDate;
	}
	public String getMadeBy() {
		return madeBy;
	}
	public String getModelNo() {
		return modelNo;
	}
	public String getOperationReceiveDate() {
		return operationReceiveDate;
	}
	public String getPlant() {
		return plant;
	}
	public String getSimNo() {
		return simNo;
	}
	public String getStatus() {
		return status;
	}
	public String getSupplier() {
		return supplier;
	}
	public String getWarrantyEndDate() {
		return warrantyEndDate;
	}
	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}
	public void setAssetDescription(String assetDescription) {
		this.assetDescription = assetDescription;
	}
	public void setAssetRecordType(String assetRecordType) {
		this.assetRecordType = assetRecordType;
	}
	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public void setCreateOnDate(String createOnDate) {
		this.createOnDate = createOnDate;
	}
	public void setDateOfPurchase(String dateOfPurchase) {
		this.dateOfPurchase = dateOfPurchase;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setImeiNo(String imeiNo) {
		this.imeiNo = imeiNo;
	}
	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}
	public void setLastUpdateOnDate(String lastUpdateOnDate) {
		this.lastUpdateOnDate = lastUpdateOnDate;
	}
	public void setMadeBy(String madeBy) {
		this.madeBy = madeBy;
	}
	public void setModelNo(String modelNo) {
		this.modelNo = modelNo;
	}
	public void setOperationReceiveDate(String operationReceiveDate) {
		this.operationReceiveDate = operationReceiveDate;
	}
	public void setPlant(String plant) {
		this.plant = plant;
	}
	public void setSimNo(String simNo) {
		this.simNo = simNo;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}
	public void setWarrantyEndDate(String warrantyEndDate) {
		this.warrantyEndDate = warrantyEndDate;
	}
	
	/**
	 * Lists all 19 fields, and a null field appears as the text null.
	 */
	@Override
	public String toString() {
		return "DeviceDetails [androidVersion=" + androidVersion
				+ ", assetDescription=" + assetDescription
				+ ", assetRecordType=" + assetRecordType + ", assetType="
				+ assetType + ", createOnDate=" + createOnDate
				+ ", createdBy=" + createdBy + ", dateOfPurchase="
				+ dateOfPurchase + ", deviceId=" + deviceId + ", imeiNo="
				+ imeiNo + ", lastUpdateOnDate=" + lastUpdateOnDate
				+ ", lastUpdatedBy=" + lastUpdatedBy + ", madeBy=" + madeBy
				+ ", modelNo=" + modelNo + ", operationReceiveDate="
				+ operationReceiveDate + ", plant=" + plant + ", simNo="
				+ simNo + ", status=" + status + ", supplier=" + supplier
				+ ", warrantyEndDate=" + warrantyEndDate + "]";
	}
	
	
	/**
	 * This method is use for validation of device details.
	 * <p>
	 *
	 * @return "" : if object is perfectly validated
	 *         otherwise the error messages, one per line
	 *         
	 */
	public String validate(){
		
		Logger.begin();
		
		// Each failing check adds its message plus a newline in check order. If only assetType and
		// status fail, the result is the assetType message, a newline, the status message and a
		// newline. A run where every check passes returns an empty string.
		StringBuffer errBuffer = new StringBuffer();
		String result;
		/**
		 * Asset description  field validation
		 */
		result = DJBFieldValidatorUtil.checkAllowedSpecialChar("Asset Description" , 
							this.assetDescription , 4000,  false);
		
		// A null result from the validator means the field passed, and any other value is taken as
		// the message to report.
		errBuffer.append( ( result == null)?"":result+"\n" );
		
		
		/**
		 * Asset type  field validation
		 */
		result = DJBFieldValidatorUtil.checkAllowedSpecialChar("Asset Type" , 
				this.assetType , 30,  false);
		// The same null-means-pass rule applies to each later check; only the label, the field and
		// the numeric argument (30 here) change.
		errBuffer.append( ( result == null )?"":result+"\n");
		
		
		
		/**
		 * Asset record type  field validation
		 */
		result = DJBFieldValidatorUtil.checkAllowedSpecialChar("Asset Record Type", this.assetRecordType ,
				3,  false);
		errBuffer.append( ( result == null )?"":result+"\n");
		
		
		/**
		 * device id  field validation
		 */
		result = DJBFieldValidatorUtil.checkAllowedSpecialChar("Device Id", this.deviceId ,
				45,  false);
		errBuffer.append( ( result == null )?"":result+"\n");
		
		/**
		 * status  field validation
		 */
		 result = DJBFieldValidatorUtil.checkAllowedSpecialChar("Device Status", this.status ,
				60,  false);
		errBuffer.append( ( result == null )?"":result+"\n");
		
		// Failures are returned, not thrown, so callers must test the returned string for
		// emptiness to know whether the object passed.
		Logger.end();
		return errBuffer.toString();
	}



	
	/**
	 * This index order must stay identical to setProperty and getPropertyInfo, since ksoap2 pairs
	 * the value at index i with the name given for i. Any index outside 0 to 18 falls to default
	 * and returns null.
	 */
	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return androidVersion;
		case 1:
			return assetDescription;
		case 2:
			return assetRecordType;
		case 3:
			return assetType;
		case 4:
			return createdBy;
		case 5:
			return createOnDate;
		case 6:
			return dateOfPurchase;
		case 7:
			return deviceId;
		case 8:
			return imeiNo;
		case 9:
			return lastUpdatedBy;
		case 10:
			return lastUpdateOnDate;
		case 11:
			return madeBy;
		case 12:
			return modelNo;
		case 13:
			return operationReceiveDate;
		case 14:
			return plant;
		case 15:
			return simNo;
		case 16:
			return status;
		case 17:
			return supplier;			
		case 18:
			return warrantyEndDate;
		default:
			break;
		}
		return null;
	}
	
	
	/**
	 * Must equal the number of indexes handled in the three switches. Raising it without adding
	 * cases would give ksoap2 null values and PropertyInfo entries that getPropertyInfo leaves
	 * unfilled.
	 */
	@Override
	public int getPropertyCount() {
		return 19;
	}
	
	
	/**
	 * Converts through toString, so a non-null value of any type is stored as its text, while a
	 * null value throws NullPointerException. Indexes outside 0 to 18 are ignored and change
	 * nothing.
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			androidVersion = value.toString();
			break;
		case 1:
			assetDescription = value.toString();
			break;
		case 2:
			assetRecordType = value.toString();
			break;
		case 3:
			assetType = value.toString();
			break;
		case 4:
			createdBy = value.toString();
			break;
		case 5:
			createOnDate = value.toString();
			break;
		case 6:
			dateOfPurchase = value.toString();
			break;
		case 7:
			deviceId = value.toString();
			break;
		case 8:
			imeiNo = value.toString();
			break;
		case 9:
			lastUpdatedBy = value.toString();
			break;
		case 10:
			lastUpdateOnDate = value.toString();
			break;
		case 11:
			madeBy = value.toString();
			break;
		case 12:
			modelNo = value.toString();
			break;
		case 13:
			operationReceiveDate = value.toString();
			break;
		case 14:
			plant = value.toString();
			break;
		case 15:
			simNo = value.toString();
			break;
		case 16:
			status = value.toString();
			break;
		case 17:
			supplier = value.toString();
			break;
		case 18:
			warrantyEndDate = value.toString();
			break;
		default:
			break;
		}
	}

	/**
	 * Every property is declared as a String under its field name. For an index outside 0 to 18,
	 * info is left as the caller passed it, and the items table is never read.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable items, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "androidVersion";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "assetDescription";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "assetRecordType";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "assetType";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "createdBy";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "createOnDate";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "dateOfPurchase";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "deviceId";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "imeiNo";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "lastUpdatedBy";
			break;
		case 10:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "lastUpdateOnDate";
			break;
		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "madeBy";
			break;
		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "modelNo";
			break;
		case 13:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "operationReceiveDate";
			break;
		case 14:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "plant";
			break;
		case 15:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "simNo";
			break;
		case 16:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "status";
			break;
		case 17:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "supplier";
			break;		
		case 18:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "warrantyEndDate";		
			break;
			
		default:
			break;
		}
	}
}
