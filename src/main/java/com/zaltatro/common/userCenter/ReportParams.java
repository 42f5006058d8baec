/*
 * Holds a code, a count and a message, plus the fields of a label; every field can only be set, as
 * the class has no getters.
 */
package com.zaltatro.common.userCenter;

public class ReportParams {
	private int code;
	private int count;
	private String message;

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/** As a live work's label: its id, name and status. */
	private int id;
	private String labelName;
	private int labelStatus;

	public void setId(int id) {
		this.id = id;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public void setLabelStatus(int labelStatus) {
		this.labelStatus = labelStatus;
	}
}
