/*
 * Collects exposure statistics for the comment rows of a ListAdapter as exposure messages arrive
 * through ListExposureHandler. handleExposureMessage walks the visible positions and builds one
 * exposure string for newly seen CommentEntity and MVComment items. It also gathers the playlist
 * gids found in comment content. reportExposure and reportPlaylistIds then send each batch if it
 * is non-empty. exposedIds and playlistGids persist across messages, so each id is reported at
 * most once per tracker, while both buffers are cleared per message; subclasses hook in through
 * onExposeItem and reportExposure.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Message;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.badlogic.gdx.utils.StringBuilder;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.mv.comment.entity.MVComment;
import com.zaltatro.android.mymusic.playlist.PlaylistStatHelper;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CommentExposureTracker extends ListExposureHandler {
	protected String sourceTag = "";
	private String traceFo;
	protected String statFo;
	protected String style;
	protected ArrayList<String> exposedIds;
	protected StringBuilder exposeBuffer;
	protected Set<String> playlistGids = new HashSet<>();
	protected StringBuilder playlistBuffer;

	public CommentExposureTracker(String style, String specialFo,
			String sourceTag, String traceFo) {
		this.style = style;
		this.statFo = specialFo;
		this.sourceTag = sourceTag;
		this.traceFo = traceFo;
		exposedIds = new ArrayList<String>(20);
		exposeBuffer = new StringBuilder();
		playlistBuffer=new StringBuilder();
	}

	@Override
	protected boolean handleExposureMessage(Message msg) {
		if (!(msg.obj instanceof ListAdapter)) {
			return false;
		}
		exposeBuffer.delete(0, exposeBuffer.length());
		playlistBuffer.delete(0,playlistBuffer.length());
		final ListAdapter adapter = unwrapAdapter(msg.obj);
		if (adapter == null) {
			return false;
		}
		
		// arg1 is the first visible position including headers, and arg2 is added to it to give an
		// exclusive end. E.g. arg1=3 with one header and arg2=4 gives first=2, so positions 2 to 5
		// are scanned and 5 is flagged last. An end below 1, e.g. arg1=0 with two headers and
		// arg2=2, means no data row is visible.
		int first = msg.arg1 - getHeaderCount(msg.obj);
		int lastVisibleItem = first + msg.arg2;
		if (lastVisibleItem < 1){
			return false;
		}

		for (int i = Math.max(first, 0); i < lastVisibleItem; i++) {
		    if(i<adapter.getCount() && adapter.getItem(i)!=null){
	            if (adapter.getItem(i) instanceof CommentEntity) {
	                CommentEntity entity = (CommentEntity) adapter.getItem(i);
	                // Runs before the id filter, so playlist gids are gathered even from blocked
	                // comments or ones already exposed.
	                collectPlaylistId(entity);
	                if (NumberParser2.parseLong(entity.commentId) > 0 && !entity.isBlocked
	                        && NumberParser2.parseLong(entity.userId) > 0) {
	                    if (!exposedIds.contains(entity.commentId)) {

	                        // The reported index comes from CommentUtils.countVisibleComments
	                        // rather than the raw position, whereas MVComment items below pass the
	                        // raw position i.
	                        exposeBuffer.append(buildExposeData(entity, i == lastVisibleItem-1, CommentUtils.countVisibleComments(i,adapter)));

	                        exposedIds.add(entity.commentId);

	                        // Called once per newly exposed CommentEntity and never for MVComment
	                        // items.
	                        onExposeItem(entity);
	                    }
	                }
	            }else if(adapter.getItem(i) instanceof MVComment){
	                MVComment mvEntity =(MVComment) adapter.getItem(i);
	                if (NumberParser2.parseLong(mvEntity.id)> 0 && NumberParser2.parseLong(mvEntity.timestamp)>0) {
	                    // CommentEntity and MVComment ids share the one exposedIds list.
	                    if (!exposedIds.contains(mvEntity.id)) {
	                        exposeBuffer.append(mvEntity.buildExposeData(i == lastVisibleItem-1,i));
	                        if (DebugLog.enabled)
	                            DebugLog.log("CommentItemExposure", "------------" + i+" --> "+mvEntity.content);
	                        exposedIds.add(mvEntity.id);
	                    }
	                }
	            }
		    }
		}
		reportExposure();
		reportPlaylistIds();
		return true;
	}

	private void reportPlaylistIds() {
		if (!TextUtils.isEmpty(playlistBuffer)) {
			// drop the last character of the trailing separator
			playlistBuffer.deleteCharAt(playlistBuffer.length() - 1);

			// Gids are joined with ":;" and only the final character is dropped; e.g. "a:;b:;"
			// becomes "a:;b:" before it is sent with traceFo.
			StatisticsReporter.report(new EasyTraceTask(PlaylistStatHelper
					.buildPlaylistStat(sourceTag, ""))
					.setSvar1(playlistBuffer.toString()).setFo(traceFo));
		}
	}

	private void collectPlaylistId(CommentEntity entity) {
		if (entity.getContent() == null || entity.getContent().getPlaylist() == null) {
			return;
		}
		// playlistGids is never cleared, so a gid is buffered only the first time any message sees
		// it.
		if (playlistGids.contains(entity.getContent().getPlaylist().getGid())) {
			return;
		}
		String gid = entity.getContent().getPlaylist().getGid();
		playlistGids.add(gid);
		playlistBuffer.append(gid).append(":;");
	}

	protected void onExposeItem(CommentEntity entity) {

	}

	protected void reportExposure() {
		if (!TextUtils.isEmpty(exposeBuffer)) {
			StatisticsReporter.report(new StatisticsEvent(
					KGCommonApplication.getContext(),
					EasyTraceKeys.COMMENT_EXPOSURE)
					.setSvar1(exposeBuffer.toString())
					.setFo(TextUtils.isEmpty(statFo) ? "" : statFo)
					.setSty(!TextUtils.isEmpty(style) ? style : ""));
		}
	}

	public String buildExposeData(final CommentEntity entity, boolean isLast,final int index) {
		if (null == entity)
			return "";
		return entity.buildItemExposeFormatedData(isLast,index);
	}

}
