/*
 * Mutable box for one value of any type, null until set.
 */
package com.zaltatro.android.common.entity;

public class GenericValueHolder<T> {

	protected T value;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

}
