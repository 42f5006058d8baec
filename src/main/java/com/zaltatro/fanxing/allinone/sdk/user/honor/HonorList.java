/*
 * Wraps the list of HonorBadge entries as one object.
 */
package com.zaltatro.fanxing.allinone.sdk.user.honor;

import java.util.List;

public class HonorList {
	/**
	 * 勋章列表
	 */
	public List<HonorBadge> honors;
}
