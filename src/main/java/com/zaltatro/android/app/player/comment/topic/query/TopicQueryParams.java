/*
 * Builds the query parameters and signature extra for a comment request on top of
 * ModuleCommentProtocol. fillFromEntity copies a CommentEntity's ids into the fields and then
 * calls requestWithChildrenId. appendParams and getSignatureExtra read the fields it sets.
 */
package com.zaltatro.android.app.player.comment.topic.query;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.player.comment.request.ModuleCommentProtocol;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.common.utils.EncodeUtils;

public class TopicQueryParams extends ModuleCommentProtocol {
	protected String header;
	protected String kugouId;
	protected String extData2;
	protected String pack;
	protected String specialChildName;

	@Override
	protected StringBuffer appendParams(StringBuffer paramsBuilder) {
		if(paramsBuilder == null)
			paramsBuilder = new StringBuffer();
		// tkugouid is always written, and a null kugouId becomes the text null through string
		// concatenation. Every parameter ends with &, so kugouId 12 with only pack set gives
		// tkugouid=12&pack=<encoded pack>&.
		paramsBuilder.append("tkugouid="+kugouId);
		paramsBuilder.append("&");
		if(!TextUtils.isEmpty(extData2)) {
			paramsBuilder.append("extdata=" + EncodeUtils.encode(extData2));
			paramsBuilder.append("&");
		}
		if(!TextUtils.isEmpty(pack)) {
			paramsBuilder.append("pack="+EncodeUtils.encode(pack));
			paramsBuilder.append("&");
		}
		if(!TextUtils.isEmpty(specialChildName)) {
			paramsBuilder.append("special_child_name=" + EncodeUtils.encode(specialChildName));
			paramsBuilder.append("&");
		}
		// Unlike the fields above, source is appended without EncodeUtils.encode.
		if(!TextUtils.isEmpty(source)) {
			paramsBuilder.append("source=");
			paramsBuilder.append(source);
			paramsBuilder.append("&");
		}
		return paramsBuilder;
	}
	
	public TopicQueryParams(String source, String header, String pack) {
		super(source);
		this.header = header;
		this.pack = pack;
	}

	public void setKugouId(String kugouId) {
		this.kugouId = kugouId;
	}

	/** The child (special) whose comments are asked for; sent as special_child_name when not empty. */
	public void setSpecialChildName(String specialChildName) {
		this.specialChildName = specialChildName;
	}

	public void setExtData(String extData) {
		this.extData2 = extData;
	}

	// A non-empty header overrides both ids taken from the entity
	public CommentResult fillFromEntity(CommentEntity entity) {
		kugouId = entity.userId;
		objectId = TextUtils.isEmpty(header)?entity.id:header;
		childrenId = TextUtils.isEmpty(header)?entity.childrenId:header;
		// This replaces any value given earlier through setExtData.
		extData2 = MusicZoneUtils.buildExtData(entity);
		return requestWithChildrenId(objectId, childrenId);
	}
	@Override
	protected String getSignatureExtra() {
		StringBuilder sb = new StringBuilder();
		// An empty or null part adds nothing, and both parts are joined raw without encoding, so
		// extData2 a and pack p give ap.
		sb.append(TextUtils.isEmpty(extData2)?"":extData2);
		sb.append(TextUtils.isEmpty(pack)?"":pack);
		return sb.toString();
	}
}
