package com.tcs.djb.mr.model;

/**
 * One row of a bill receipt (label, sequence, value), or a kno with a status text on the group
 * printing list.
 */
public class RowDetails {
	private String label;
	private String seq;
	private String value;

	public RowDetails() {
	}

	public RowDetails(String label, String seq, String value) {
		this.label = label;
		this.seq = seq;
		this.value = value;
	}

	public RowDetails(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
