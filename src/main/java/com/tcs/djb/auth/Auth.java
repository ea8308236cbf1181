/*
 * Contract for an MD5 hex hash, a date stamp string and four key builders that each take u_key
 * plus request-specific identifiers; AuthGenerator implements it.
 */
package com.tcs.djb.auth;

public interface Auth {
	
	public String getMD5(String pVal);
	public String getDjbDateFormat();
	public String getKeyForBillGeneration(String uidVal,String u_key,String metaData,String mrd,String cycle,String signature,String rmsId);
	public String getKeyForEditProfile(String imei,String djbId,String u_key,String mrd);
	public String getKeyForIsRMSConnected(String uuidVal,String rmsId,String u_key);
	public String getKeyForMRDDownload(String djbId,String imei,String u_key,String cycle);
}
