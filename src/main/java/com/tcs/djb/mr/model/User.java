package com.tcs.djb.mr.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder of one user's details. Every field is a String except fp, and any field that
 * is never set stays null.
 */
public class User implements Serializable {
	private String authKey;
	private String contactNo;
	private String devId;
	private List<String> fp;
	private String id;
	private String key;
	private String lstUpdtOn;
	private String name;
	private String role;
	private String status;
	private String zroLoc;

	public User() {
	}

	/**
	 * Sets only authKey, id, name, role and zroLoc. contactNo, devId, fp, key, lstUpdtOn and
	 * status stay null until their setters run.
	 */
	public User(final String authKey, final String id, final String name,
			final String role, final String zroLoc) {
		super();
		this.authKey = authKey;
		this.id = id;
		this.name = name;
		this.role = role;
		this.zroLoc = zroLoc;
	}

	/**
	 * @return the authKey
	 */
	public String getAuthKey() {
		return authKey;
	}

	/**
	 * @return the contactNo
	 */
	public String getContactNo() {
		return contactNo;
	}

	public String getDevId() {
		return devId;
	}

	/**
	 * @return the fp
	 */
	public List<String> getFp() {
		return fp;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	/**
	 * @return the lstUpdtOn
	 */
	public String getLstUpdtOn() {
		return lstUpdtOn;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the role
	 */
	public String getRole() {
		return role;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the zroLoc
	 */
	public String getZroLoc() {
		return zroLoc;
	}

	/**
	 * @param authKey
	 *            the authKey to set
	 */
	public void setAuthKey(final String authKey) {
		this.authKey = authKey;
	}

	/**
	 * @param contactNo
	 *            the contactNo to set
	 */
	public void setContactNo(final String contactNo) {
		this.contactNo = contactNo;
	}

	public void setDevId(final String devId) {
		this.devId = devId;
	}

	/**
	 * @param fp
	 *            the fp to set
	 */
	public void setFp(final List<String> fp) {
		// Stores the caller's list itself, so later changes to that list show through getFp().
		this.fp = fp;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(final String id) {
		this.id = id;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	/**
	 * @param lstUpdtOn
	 *            the lstUpdtOn to set
	 */
	public void setLstUpdtOn(final String lstUpdtOn) {
		this.lstUpdtOn = lstUpdtOn;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @param role
	 *            the role to set
	 */
	public void setRole(final String role) {
		this.role = role;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(final String status) {
		this.status = status;
	}

	/**
	 * @param zroLoc
	 *            the zroLoc to set
	 */
	public void setZroLoc(final String zroLoc) {
		this.zroLoc = zroLoc;
	}

	@Override
	public String toString() {
		// Writes out every field, authKey and key included. Null fields and a null fp print as the
		// text "null".
		final StringBuffer stringBuffer = new StringBuffer("User{");
		stringBuffer.append("authKey='").append(authKey).append('\'');
		stringBuffer.append(", contactNo='").append(contactNo).append('\'');
		stringBuffer.append(", devId='").append(devId).append('\'');
		stringBuffer.append(", fp=").append(fp);
		stringBuffer.append(", id='").append(id).append('\'');
		stringBuffer.append(", key='").append(key).append('\'');
		stringBuffer.append(", lstUpdtOn='").append(lstUpdtOn).append('\'');
		stringBuffer.append(", name='").append(name).append('\'');
		stringBuffer.append(", role='").append(role).append('\'');
		stringBuffer.append(", status='").append(status).append('\'');
		stringBuffer.append(", zroLoc='").append(zroLoc).append('\'');
		stringBuffer.append('}');
		return stringBuffer.toString();
	}

}
