/*
 * Wraps a file for SOAP transfer as a Base64 string plus name, extension, dates, size, message and
 * status, and exposes nine of those values to ksoap2 by index. Indexes 0 to 8 are shared by
 * getProperty, setProperty and getPropertyInfo, with size at 7 the only Long. imgFile and kno have
 * accessors, but they are neither serialized nor printed by toString. validate checks name, ext
 * and base64str in that order and throws on the first failure.
 */
package com.tcs.djb.mr.model;

import com.tcs.djb.mr.exception.InvalidInputException;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.File;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class FileDetails implements KvmSerializable{
	
	private File imgFile; 

	public File getImgFile() {
		return imgFile;
	}

	public void setImgFile(File imgFile) {
		this.imgFile = imgFile;
	}

	private Long size;
	private String base64str , createDate , ext , lastModifiedDate  , lastAccessedDate ,
	name , status , msg , kno;

	public String getKno() {
		return kno;
	}

	public void setKno(String kno) {
		this.kno = kno;
	}

	public FileDetails (){	}
	public FileDetails(String base64str) {

		this.base64str = base64str;	
	}
	/**
	 * Builds a result-style instance that carries only a message and a status; every other field
	 * stays null.
	 */
	public FileDetails(String msg, String status) {
	
			this.msg=msg;
			this.status=status;
	}
	public String getBase64str() {
		return base64str;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getExt() {
		return ext;
	}
	public String getLastAccessedDate() {
		return lastAccessedDate;
	}
	public String getLastModifiedDate() {
		return lastModifiedDate;
	}
	public String getMsg() {
		return msg;
	}
	public String getName() {
		return name;
	}
	
	
	/** Get the value of a property by its index. */
	public Object getProperty(int index) {
		// Indexes outside 0 to 8 fall through the switch and return null.
		switch(index){
		case 0: return base64str;
		case 1: return createDate;
		case 2: return ext;
		case 3: return lastAccessedDate;
		case 4: return lastModifiedDate;
		case 5: return msg;
		case 6: return name;
		case 7: return size;
		case 8: return status;
		}
		return null;
	}
	/** Used by the SOAP serialization mechanism. */
	public void getPropertyInfo(int i, Hashtable items, PropertyInfo pi) {
		// Unknown indexes leave pi untouched. Case 7 must stay LONG_CLASS to match the Long held
		// in size and the cast in setProperty.
		switch(i){
		case 0:
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "base64str";
			break;
			
		case 1:
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "createDate";
			break;
		case 2:
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "ext";
			break;
		case 3:
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "lastAccessedDate";
			break;
		case 4:
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "lastModifiedDate";
			break;
		case 5:
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "msg";
			break;
		case 6:
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "name";
			break;
		case 7:
			pi.type = PropertyInfo.LONG_CLASS;
			pi.name = "size";
			break;
		case 8:
			pi.type = PropertyInfo.STRING_CLASS;
			pi.name = "status";
			break;
				
		}
		
	}
	
	public Long getSize() {
		return size;
	}
	public String getStatus() {
		return status;
	}
	public void setBase64str(String base64str) {
		this.base64str = base64str;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public void setLastAccessedDate(String lastAccessedDate) {
		this.lastAccessedDate = lastAccessedDate;
	}
	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Values are cast, not converted. A value of the wrong class at any index throws
	 * ClassCastException, while null is stored as null. Indexes outside 0 to 8 are ignored.
	 */
	public void setProperty(int index, Object object) {
		switch(index){
		case 0: base64str = (String) object;
		break;
		case 1: createDate =(String) object;
		break;
		case 2: ext= (String) object;
		break;
		case 3: lastAccessedDate= (String) object;
		break;
		case 4: lastModifiedDate = (String) object;
		break;
		case 5: msg = (String) object;
		break;
		case 6: name = (String) object;
		break;
		case 7: size = (Long) object;
		break;
		case 8: status = (String) object;
		}
	}
	
	public void setSize(Long size) {
		this.size = size;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/** Return the number of properties */
	public int getPropertyCount() {
		return 9;
	}
	@Override
	public String toString() {

		String base64String = null;
		final StringBuffer sb = new StringBuffer("FileDetails{");
		// Only the first 20 characters of the Base64 text are printed. A null string or one of 20
		// characters or fewer prints as NA, and a 5000-character string prints as its first 20
		// characters.
		if(base64str!=null && base64str.length()>20)base64String=base64str.substring(0,20);else base64String = "NA";
		sb.append("base64str='").append(base64String).append('\'');
		sb.append(", createDate='").append(createDate).append('\'');
		sb.append(", ext='").append(ext).append('\'');
		sb.append(", lastAccessedDate='").append(lastAccessedDate).append('\'');
		sb.append(", lastModifiedDate='").append(lastModifiedDate).append('\'');
		sb.append(", msg='").append(msg).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append(", size=").append(size);
		sb.append(", status='").append(status).append('\'');
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Throws MandatoryFieldMissingException carrying the validator's message at the first failing
	 * check, so later fields are not examined. Logger.end is reached only when all three checks
	 * pass.
	 */
	public void validate() throws InvalidInputException, MandatoryFieldMissingException {
		Logger.begin();
		
		String result;
		/**
		 * File name field validation
		 */
		result = DJBFieldValidatorUtil.checkAllowedSpecialChar("File name" , 
				this.name , 4000,  false);
		if (result != null ){
			throw new MandatoryFieldMissingException(result);
		}
		
		
		/**
		 * File Ext field validation
		 */
		result = DJBFieldValidatorUtil.checkAllowedSpecialChar("File Type" , 
				this.ext, 30,  false);
		if (result != null ){
			throw new MandatoryFieldMissingException(result);
		}
		
		// The content check runs last, after the name and extension, so a missing file is reported
		// only when both of those are acceptable.
		if ( UtilityForAll.isEmptyString(this.base64str) ){
			throw new MandatoryFieldMissingException("File is mandatory");
		}
		
		Logger.end();
		
		
	}
	
}
