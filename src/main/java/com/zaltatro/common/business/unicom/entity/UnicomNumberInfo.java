/*
 * Adds a phone number to the state held by PlayerStateCallback, and toString appends it as
 * ",number:" after the parent's text.
 */
package com.zaltatro.common.business.unicom.entity;

public class UnicomNumberInfo extends PlayerStateCallback {
	
	private String number;
	
	public String getNumber() {
		return number;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		return new StringBuilder(super.toString()).append(",number:").append(number).toString();
	}
}
