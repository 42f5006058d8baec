/*
 * Reports comment statistics through EasyTraceTask under the COMMENT_EVENT key, with fixed ft and
 * fo values. reportComment and reportCommentWithTag fill only the first fields of
 * reportCommentEvent. reportModuleClick maps a CommentEntity's module code to one of those calls.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 评论统计
 */
public class CommentStatistics {
	/**
	 * 上报评论统计
	 *
	 * @param fo 写入 svar1
	 */
	public static void reportComment(String fo) {
		// Only svar1 is filled; the other fields are left unset.
		reportCommentEvent(fo, null, null, null);
	}

	/**
	 * 上报评论统计
	 *
	 * @param fo    写入 svar1
	 * @param svar1 写入 svar2
	 */
	public static void reportCommentWithTag(String fo, String svar1) {
		reportCommentEvent(fo, svar1, null, null);
	}

	/**
	 * 上报评论统计，空参数不写入
	 */
	public static void reportCommentEvent(String fo, String svar1, String sh, String fileid) {
		// Without a network the event is dropped, not queued.
		if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
			return;
		}
		EasyTraceTask msg = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.COMMENT_EVENT);
		msg.setFt("评论");
		msg.setFo("我的/音乐/评论");
		// Null or empty arguments are left out. Note that the parameter fo goes into svar1, and
		// the parameter svar1 goes into svar2.
		if (!TextUtils.isEmpty(fo)) msg.setSvar1(fo);
		if (!TextUtils.isEmpty(svar1)) msg.setSvar2(svar1);
		if (!TextUtils.isEmpty(sh)) msg.setSh(sh);
		if (!TextUtils.isEmpty(fileid)) msg.putParam("scid_albumid", fileid);
		StatisticsReporter.send(msg);
	}

	/**
	 * 上报模块卡片点击
	 */
	public static void reportModuleClick(CommentEntity commentEntity) {
		if (null == commentEntity || null == commentEntity.moduleCode) {
			return;
		}
		// Unknown codes report nothing. The first code always reports with hash and mixid; the
		// album case needs an id above 0, and the other two need a non-empty id.
		switch (commentEntity.moduleCode) {
			case "fc4be23b4e972707f36b8a828a93ba8a":
				reportCommentEvent("点击歌曲", null, commentEntity.hash, commentEntity.mixid);
				break;
			case "94f1792ced1df89aa68a7939eaf2efca":
				long albumId = commentEntity.getAlbumId();
				if (albumId > 0) reportCommentWithTag("点击专辑", String.valueOf(albumId));
				break;
			case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
				String specialChildId = commentEntity.getSpecialChildId();
				if (!TextUtils.isEmpty(specialChildId)) reportCommentWithTag("点击歌单", specialChildId);
				break;
			case "db3664c219a6e350b00ab08d7f723a79":
				String fileHash = commentEntity.hash;
				if (!TextUtils.isEmpty(fileHash)) reportCommentEvent("点击mv", null, fileHash, null);
				break;
		}
	}
}
