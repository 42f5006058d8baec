/*
 * Mutable holder for a ClassifyMore; isFixed reports false when none is held, instead of failing
 * on null.
 */
package com.zaltatro.android.app.fanxing.classify.entity;

import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;

public class ClassifyMoreHolder {
	public ClassifyMore classifyMore;
	public boolean isFixed() {
		if(classifyMore!=null && classifyMore.isFixed()) {
			return true;
		}else {
			return false;
		}
	}
}
