/*
 * Holds one text string, exposed only through a read-only getter.
 */
package com.zaltatro.common.msgcenter.badge;

public class ContentHolder {
	private String text;

	public String getText() {
		return text;
	}
	
	
}
