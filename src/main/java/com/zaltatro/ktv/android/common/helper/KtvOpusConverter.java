/*
 * Copies the id, name, hash and author fields of a KtvOpusInfo into a new KtvGenericOpus.
 */
package com.zaltatro.ktv.android.common.helper;

import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.ktv.android.song.entity.KtvOpusInfo;

public class KtvOpusConverter {
	public static KtvGenericOpus toGenericOpus(KtvOpusInfo ktvOpusInfo){
		KtvGenericOpus genericOpus=null;
		// A null input or an id of 0 or below returns null, so callers must check the result.
		if(ktvOpusInfo!=null&&ktvOpusInfo.getKtvOpusId()>0){
			genericOpus=new KtvGenericOpus();
			genericOpus.setKtvOpusAuthorHeadUrl(ktvOpusInfo.getKtvOpusAuthorHeadUrl());
			genericOpus.setKtvOpusAuthorId(ktvOpusInfo.getKtvOpusAuthorId());
			genericOpus.setKtvOpusAuthorName(ktvOpusInfo.getKtvOpusAuthorName());
			genericOpus.setKtvOpusHash(ktvOpusInfo.getKtvOpusHash());
			genericOpus.setKtvOpusId(ktvOpusInfo.getKtvOpusId());
			genericOpus.setKtvOpusName(ktvOpusInfo.getKtvOpusName());
		}
		return genericOpus;
	}
}
