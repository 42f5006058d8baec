/*
 * Small static helpers for category tags, ids and type codes.
 */
package com.zaltatro.android.audiobook.categoryRec;

import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CollectionUtils;

public class CategoryUtils {
	public static boolean hasSubCategories(ProgramTagsModel.TagsBean pageTag) {
		return pageTag != null && CollectionUtils.isNotEmpty(pageTag.getSon());
	}

	/**
	 * Example: ("abc", 2) gives "abc_2", while a position of 0 or below, e.g. ("abc", 0), returns
	 * contentId unchanged.
	 */
	public static String appendIndexSuffix(String contentId, int position) {
		return position <= 0 ? contentId : contentId + "_" + position;
	}

	/**
	 * Types 1 and 2 map to the male and female novel-type strings; any other type gives an empty
	 * string, matching isGenderType.
	 */
	public static String getGenderName(int type) {
		if (type == 1) {
			return KGCommonApplication.getContext().getString(R.string.lbook_novel_type_male);
		} else if (type == 2) {
			return KGCommonApplication.getContext().getString(R.string.lbook_novel_type_female);
		} else {
			return "";
		}
	}

	public static boolean isGenderType(int type) {
		return type == 1 || type == 2;
	}

	/**
	 * True only for 906.
	 */
	public static boolean isSpecialCategory(int type) {
		return type == 906;
	}
}
