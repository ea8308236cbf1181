/*
 * Builds request keys as lowercase MD5 hex over concatenated identifiers, u_key and today's date
 * stamp. getDjbDateFormat supplies the stamp and getMD5 does all hashing. The bill key hashes
 * once, while the profile, connection and download keys hash three identifiers first and feed that
 * hex into a second hash. The stamp is read on every call, so the same inputs give a new key each
 * calendar day.
 */
package com.tcs.djb.auth;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AuthGenerator implements Auth {
	@Override
	public String getDjbDateFormat(){
		// Two-digit day, English three-letter month and four-digit year, upper-cased after
		// formatting, in the default time zone.
		String pattern = "ddMMMyyyy";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
		Date date = new Date();
		return (simpleDateFormat.format(date)).toUpperCase();
	}

	@Override
	public String getKeyForBillGeneration(String uidVal,
			String u_key,
			String metaData,
			String mrd,
			String cycle,
			String signature,
			String rmsId) {
		String lDateFormat = getDjbDateFormat();
		// Parts join without separators, so a null argument contributes the text null; the stamp
		// sits between mrd and cycle.
		String lVal = uidVal +""+ u_key +""+ metaData +""+ mrd+""+lDateFormat+""+cycle+""+rmsId+""+signature;
		return getMD5(lVal);
	}

	@Override
	public String getKeyForEditProfile(String imei, String djbId, String u_key,
			String cycle) {
		String lDateFormat = getDjbDateFormat();
		String lVal = imei + "" + djbId + "" + u_key;
		String md5 = getMD5(lVal);
		// A null cycle adds nothing here rather than the text null.
		String genVal = md5+""+imei+""+djbId+""+lDateFormat+""+(cycle==null?"":cycle) + "" + u_key;
		md5 = getMD5(genVal);
		return md5;
	}

	@Override
	public String getKeyForIsRMSConnected(String uuidVal, String rmsId,
			String u_key) {
		String lDateFormat = getDjbDateFormat();
		String lVal = uuidVal + "" + rmsId + "" + u_key;
		String md5 = getMD5(lVal);
		String genVal = md5+""+uuidVal+""+rmsId+""+lDateFormat+""+u_key;
		md5 = getMD5(genVal);
		return md5;
	}

	@Override
	public String getKeyForMRDDownload(String djbId, String imei, String u_key,
			String mrd) {
		String lDateFormat = getDjbDateFormat();
		String lVal = djbId +""+ imei +""+ u_key;
		String md5 = getMD5(lVal);
		md5 = getMD5(md5+""+imei+""+djbId+""+lDateFormat+""+(mrd==null?"":mrd)+""+u_key);
		return md5;
	}

	@Override
	public String getMD5(String pVal) {
		MessageDigest digest;
		StringBuffer hexString = new StringBuffer();
		String strBuf = null;
		try {
			if(pVal == null){
				return null;
			}
			// Empty input skips the digest and returns an empty string.
			if(pVal!=null && !"".equalsIgnoreCase(pVal)){
				digest = MessageDigest.getInstance("MD5");
				digest.update((pVal == null ? "" : pVal).getBytes());
				byte[] messageDigest = digest.digest();            
				for (int i=0;i<messageDigest.length;i++){
					// Masking with 0xFF stops sign extension and the zero pad keeps two digits per
					// byte, e.g. byte -1 gives ff and byte 10 gives 0a, so 16 bytes give 32
					// characters.
					String hex=Integer.toHexString(0xFF & messageDigest[i]);
					if(hex.length()==1)
						hexString.append('0');
					hexString.append(hex);
				}
			}
			strBuf = hexString.toString();
		} catch (Exception e) {
		}          
		return strBuf;
	}
}
