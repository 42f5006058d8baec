/*
 * Holds a ChildBean together with a title, sort order and index. Title and sortOrder are public,
 * so they can also be set directly without the setter.
 */
package com.zaltatro.android.userCenter;

import com.zaltatro.android.kuqun.main.entity.ChildBean;

public class UserCenterChildInfo {
	public int sortOrder;
	private ChildBean childBean;
	public String title;
	private int index;

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
		
	}

	public ChildBean getChildBean() {
		return childBean;
	}

	public void setChildBean(ChildBean childBean) {
		this.childBean = childBean;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
