/*
 * Holds one honor badge's display data; getDisplayName returns customName when it is non-empty and
 * otherwise falls back to rawName.
 */
package com.zaltatro.fanxing.allinone.sdk.user.honor;

import android.text.TextUtils;

public class HonorBadge {
	public int type;
	public String icon = "";
	public String description = "";
	public String url = "";

	private String rawName = "";
    private String customName = "";
	public int level;
	public int count;

	/**
	 * 优先返回自定义名称，为空时返回原始名称
	 */
	public String getDisplayName(){
        if (TextUtils.isEmpty(customName)) return rawName;
        return customName;
    }
}
