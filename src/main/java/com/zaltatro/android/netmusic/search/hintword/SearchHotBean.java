/*
 * Plain holder for one hot-search entry with read-only getters; getHot parses the string hot field
 * with 0 as the default and clamps negatives, so "-3" yields 0.
 */
package com.zaltatro.android.netmusic.search.hintword;

import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.utils.StringUtils;

public class SearchHotBean implements INotObfuscateEntity {
	
	private int sort;
	private String type_data;
	private int type_id;
	private String keyword;
	private String hot;
	public int getSort() {
		return sort;
	}
	public String getType_data() {
		return type_data;
	}
	public int getType_id() {
		return type_id;
	}
	public String getKeyword() {
		return keyword;
	}
	public int getHot() {
		int h = StringUtils.parseIntOrDefault(hot,0);
		return h < 0 ? 0 : h;
	}
}
