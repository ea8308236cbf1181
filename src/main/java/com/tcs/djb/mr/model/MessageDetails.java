package com.tcs.djb.mr.model;

import java.util.List;

/**
 * The list of messages kept by MessageManager, stored as JSON.
 */
public class MessageDetails {
	private List<Message> messageList;

	public MessageDetails(List<Message> messageList) {
		this.messageList = messageList;
	}

	public List<Message> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<Message> messageList) {
		this.messageList = messageList;
	}
}
