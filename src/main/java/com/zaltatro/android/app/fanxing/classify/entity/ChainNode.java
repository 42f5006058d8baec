/*
 * Singly linked node with a fixed label and value; next is null until setNext links the following
 * node.
 */
package com.zaltatro.android.app.fanxing.classify.entity;

public class ChainNode {

	private final String label;
	private final String value;
	private ChainNode next;

	public ChainNode(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public void setNext(ChainNode next) {
		this.next = next;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public ChainNode getNext() {
		return next;
	}
}
