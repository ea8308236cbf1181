/*
 * Mutable holder for a message record of six String fields: generation time, id, read flag, text,
 * status and type. The four-argument constructor leaves isRead and status null until their setters
 * run. toString prints all six, showing null for unset ones. The read flag is kept as a String, so
 * callers compare text, not a boolean.
 */
package com.tcs.djb.mr.model;

public class Message {

	private String genTime , id , isRead , msg , status, type;

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("Message{");
		sb.append("genTime='").append(genTime).append('\'');
		sb.append(", id='").append(id).append('\'');
		sb.append(", isRead='").append(isRead).append('\'');
		sb.append(", msg='").append(msg).append('\'');
		sb.append(", status='").append(status).append('\'');
		sb.append(", type='").append(type).append('\'');
		sb.append('}');
		return sb.toString();
	}

	public Message() {
	}

	public Message(String genTime, String id, String msg, String type) {
		this.genTime = genTime;
		this.id = id;
		this.msg = msg;
		this.type = type;
	}

	public String getGenTime() {
		return genTime;
	}

	public String getId() {
		return id;
	}

	public String getIsRead() {
		return isRead;
	}

	public String getMsg() {
		return msg;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public void setGenTime(String genTime) {
		this.genTime = genTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}
}
