/*
 * Stores comment-related settings in a singleton backed by a preference file named
 * "CommentSettingPrefs", read and written through the inherited readX and writeX methods. The five
 * paste values are cached in fields after their first read. Their setters write storage first and
 * then the cache, so later getters never reread storage. Every other value is read from storage on
 * each call. Each method goes through sInstance rather than this, so callers must obtain the
 * object from getInstance.
 */
package com.zaltatro.framework.setting.comment;

import com.zaltatro.common.preferences.BasePreference;

public class CommentSettingPrefs extends BasePreference
{
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile CommentSettingPrefs sInstance;

	private CommentSettingPrefs(String filename) {
		super(filename);
	}

	/**
	 * The unsynchronized check is the fast path; the second check under the class lock means two
	 * threads racing on first use create only one instance.
	 */
	public static CommentSettingPrefs getInstance() {
		if (sInstance == null) {
			synchronized (CommentSettingPrefs.class) {
				if (sInstance == null) {
					sInstance = new CommentSettingPrefs("CommentSettingPrefs");
				}
			}
		}
		return sInstance;
	}

	/**
	 * A null field means the value has not been loaded yet. The setters map null input to "", so a
	 * setter never puts a field back into the unloaded state.
	 */
	private String pasteCommentId;
	private String pasteCommentUserId;
	private String pasteCommentSpecialChildId;
	private String pasteCommentContentTail;
	private String pasteContent;

	/**
	 * After the first call the cached copy is returned, so a later change made to storage by any
	 * other route is not seen here.
	 */
	public String getPasteCommentId() {
		if (pasteCommentId == null) {
			pasteCommentId = sInstance.readString("paste_comment_id", "");
		}
		return pasteCommentId;
	}

	public void setPasteCommentId(String pasteCommentId) {
		// Mapping null to "" before writing keeps the cache non-null, so the getter will not reach
		// storage again.
		if (pasteCommentId == null)
			pasteCommentId = "";
		sInstance.writeString("paste_comment_id", pasteCommentId);
		this.pasteCommentId = pasteCommentId;
	}

	public String getPasteCommentUserId() {
		if (pasteCommentUserId == null) {
			pasteCommentUserId = sInstance.readString("paste_comment_user_id", "");
		}
		return pasteCommentUserId;
	}

	public void setPasteCommentUserId(String pasteCommentUserId) {
		if (pasteCommentUserId == null)
			pasteCommentUserId = "";
		sInstance.writeString("paste_comment_user_id", pasteCommentUserId);
		this.pasteCommentUserId = pasteCommentUserId;
	}

	public String getPasteCommentSpecialChildId() {
		if (pasteCommentSpecialChildId == null) {
			pasteCommentSpecialChildId = sInstance.readString("paste_comment_special_child_id", "");
		}
		return pasteCommentSpecialChildId;
	}

	public void setPasteCommentSpecialChildId(String specialchildid) {
		if (specialchildid == null)
			specialchildid = "";
		sInstance.writeString("paste_comment_special_child_id", specialchildid);
		pasteCommentSpecialChildId = specialchildid;
	}

	public String getPasteCommentContentTail() {
		if (pasteCommentContentTail == null) {
			pasteCommentContentTail = sInstance.readString("paste_comment_content_tail", "");
		}
		return pasteCommentContentTail;
	}

	public void setPasteCommentContentTail(String contenttail) {
		if (contenttail == null)
			contenttail = "";
		sInstance.writeString("paste_comment_content_tail", contenttail);
		pasteCommentContentTail = contenttail;
	}

	public String getPasteContent() {
		if (pasteContent == null) {
			pasteContent = sInstance.readString("paste_content", "");
		}
		return pasteContent;
	}

	public void setPasteContent(String contenttail) {
		if (contenttail == null)
			contenttail = "";
		sInstance.writeString("paste_content", contenttail);
		pasteContent = contenttail;
	}

	/**
	 * Not cached, unlike the paste fields, so each call reads storage. The default text contains a
	 * [userName] token, and the song variant below adds [songName].
	 */
	public String getPasteTemp() {
		return sInstance.readString("paste_temp",
				"\n----------------------------\n来自于[userName]的悦听评论");
	}

	public void setPasteTemp(String tmp) {
		// Unlike the paste setters, a null value is passed straight to writeString without being
		// mapped to "".
		sInstance.writeString("paste_temp", tmp);
	}

	public String getPasteSongTemp() {
		return sInstance.readString("paste_song_temp",
				"\n----------------------------\n来自于[userName]在歌曲<<[songName]>>的悦听评论");
	}

	public void setPasteSongTemp(String tmp) {
		sInstance.writeString("paste_song_temp", tmp);
	}

	public String getInterceptTips() {
		return sInstance.readString("intercept_tips", "原创不易，我们更在乎你的故事");
	}

	public void setInterceptTips(String tips) {
		sInstance.writeString("intercept_tips", tips);
	}

	public boolean isCommentShareFirstDialogShown() {
		return sInstance.readBoolean("comment_share_first_dialog",false);
	}

	public void markCommentShareFirstDialogShown() {
		sInstance.writeBoolean("comment_share_first_dialog", true);
	}
	
	public boolean getMineCommentTitleViewExpandState(int key){
		// The int is appended to the key, so key 3 uses "mine_comment_title_view_expand_state_3".
		// A key that was never written reads as true.
		return sInstance.readBoolean("mine_comment_title_view_expand_state_" + key, true);
	}
	
	public void setMineCommentTitleViewExpandState(int key, boolean collapsed){
		// Writes the same per-key entry that the getter reads, so the flag is kept separately for
		// each key.
		sInstance.writeBoolean("mine_comment_title_view_expand_state_" + key, collapsed);
	}

	public boolean isCommentSetGodReplyPopWindowsShown() {
		return sInstance.readBoolean("comment_set_god_reply_pop_windows",false);
	}

	public void markCommentSetGodReplyPopWindowsShown() {
		sInstance.writeBoolean("comment_set_god_reply_pop_windows", true);
	}

	public boolean isStarAirborneShowed(int id){
		// There is no separator before the id, so id 12 reads "star_airborne_showed12".
		return sInstance.readBoolean("star_airborne_showed" + id, false);
	}

	public void markCmtBannerTopicShowed(String topicID){
		// The topic id is concatenated directly; a null id becomes the key
		// "cmt_banner_topic_showednull" through Java string concatenation.
		sInstance.writeBoolean("cmt_banner_topic_showed" + topicID, true);
	}

	public boolean isCmtBannerTopicShowed(String topicID){
		return sInstance.readBoolean("cmt_banner_topic_showed" + topicID, false);
	}

	public void setCmtAdLastCloseTime(long time) {
		sInstance.writeLong("cmt_ad_last_close_time", time);
	}

	public long getCmtAdLastCloseTime() {
		return sInstance.readLong("cmt_ad_last_close_time", 0);
	}

	public boolean hasCmtAdLastCloseTime() {
		// True only when a positive time is stored. A stored 0 and a value never written both give
		// false.
		return sInstance.readLong("cmt_ad_last_close_time", 0) > 0;
	}

	public void markCmtAdClosed() {
		// Stores the current wall-clock time in milliseconds, after which hasCmtAdLastCloseTime
		// reports true.
		sInstance.writeLong("cmt_ad_last_close_time", System.currentTimeMillis());
	}

	public void markFollowedCommentTipsShown() {
		sInstance.writeBoolean("followed_comment_tips_showed", true);
	}

	public boolean isFollowedCommentTipsShown() {
		return sInstance.readBoolean("followed_comment_tips_showed", false);
	}

	public void markStarCanceledSyncableView() {
		sInstance.writeBoolean("star_canceled_syncable_view", true);
	}

	public boolean isStarCanceledSyncableView() {
		return sInstance.readBoolean("star_canceled_syncable_view", false);
	}
}
