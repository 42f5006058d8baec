/*
 * Holds one recommendation tab's display flags, its tab entity and its album list. Two static
 * helpers derive strings from this data: buildAlbumKey hashes the album ids of a list with MD5,
 * and getNavType/toNavType turn the single flag into "single" or "nav".
 */
package com.zaltatro.android.audiobook.rec.entity;

import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * 封装标题和专辑列表
 */
public class AudioBookRecTabData {
	public boolean loaded;
	public int bottomGap = 1;
	public boolean isSingle = false;
	public boolean hasTitle = false;
	public boolean hasBanner = false;
	public AudioBookTingTabRecEntitiy tabEntity;
	public List<AudioBookAlbumBean> albumList;

	public boolean hasAlbums() {
		return CollectionUtils.isNotEmpty(albumList);
	}

	/**
	 * The ids are joined in list order with no separator before hashing, so the same albums in a
	 * different order give a different key.
	 */
	public static String buildAlbumKey(List<AudioBookAlbumBean> list) {
		// A null or empty list returns "" without hashing.
		if (!CollectionUtils.isNotEmpty(list)) {
			return "";
		}
		StringBuilder albumIdSbr = new StringBuilder();
		for (AudioBookAlbumBean albumBean : list) {
			albumIdSbr.append(albumBean.getAlbum_id());
		}
		return Md5Utils.md5(albumIdSbr.toString());
	}

	public static String getNavType(AudioBookRecTabData data) {
		// A null tab is treated like a non-single one and gets "nav".
		if (data == null) {
			return "nav";
		}
		return toNavType(data.isSingle);
	}

	public static String toNavType(boolean single) {
		return single?"single":"nav";
	}

}
