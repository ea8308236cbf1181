/*
 * Carries a profile change as a ksoap2 KvmSerializable. When writing, the serializer takes the
 * count of 7 and, for each index from 0 to 6, gets the element name and type from getPropertyInfo
 * and the value from getProperty. When reading, setProperty fills the fields back by the same
 * indexes. Adding a field means raising the count and adding its index to all three methods.
 */
package com.tcs.djb.mr.model.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Profile change of a consumer sent by updateProfile: seven string fields, the new mobile number
 * and e-mail beside the old ones. Each field's index must match across getProperty,
 * getPropertyInfo and setProperty.
 */
public class EditProfileDetails implements KvmSerializable {
	private String kno;
	private String name;
	private String mobileNumber;
	private String email;
	private String landLineNumber;
	private String oldMobileNumber;
	private String oldEmail;

	public String getKno() {
		return kno;
	}

	public void setKno(String kno) {
		this.kno = kno;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * There is only a setter; the value is read back only through getProperty at index 4.
	 */
	public void setLandLineNumber(String landLineNumber) {
		this.landLineNumber = landLineNumber;
	}

	public String getOldMobileNumber() {
		return oldMobileNumber;
	}

	public void setOldMobileNumber(String oldMobileNumber) {
		this.oldMobileNumber = oldMobileNumber;
	}

	public String getOldEmail() {
		return oldEmail;
	}

	public void setOldEmail(String oldEmail) {
		this.oldEmail = oldEmail;
	}

	public Object getProperty(int index) {
		switch (index) {
		case 0: return kno;
		case 1: return name;
		case 2: return mobileNumber;
		case 3: return email;
		case 4: return landLineNumber;
		case 5: return oldMobileNumber;
		case 6: return oldEmail;
		}
		// Any index outside 0 to 6 gives null.
		return null;
	}

	public int getPropertyCount() {
		return 7;
	}

	/**
	 * The names set here are the element names in the SOAP message.
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// An index out of range leaves info unchanged.
		if (index >= 0 && index < 7) {
			info.type = PropertyInfo.STRING_CLASS;
			// The array is in index order, so index 4, for example, gives "landLineNumber".
			info.name = new String[] { "kno", "name", "mobileNumber", "email", "landLineNumber", "oldMobileNumber", "oldEmail" }[index];
		}
	}

	public void setProperty(int index, Object value) {
		switch (index) {
		// Calling toString on a null value throws NullPointerException, so this method cannot
		// clear a field.
		case 0: kno = value.toString();break;
		case 1: name = value.toString();break;
		case 2: mobileNumber = value.toString();break;
		case 3: email = value.toString();break;
		case 4: landLineNumber = value.toString();break;
		case 5: oldMobileNumber = value.toString();break;
		// Indexes outside 0 to 6 are ignored.
		case 6: oldEmail = value.toString();break;
		}
	}
}
