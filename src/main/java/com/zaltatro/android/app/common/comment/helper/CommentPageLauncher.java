/*
 * Opens the comment list page for a song. openCommentPage copies LaunchParams into a KGMusic built
 * from the hash and into a Bundle of extras, then starts CommentsListFragment from the current
 * fragment. parsePageSource and pageSourceName convert between source-tag labels and the codes 1
 * to 10. LaunchParams is a chainable value holder.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.os.Bundle;

import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.base.FragmentLauncher;

/**
 * 评论页面跳转帮助类
 */
public class CommentPageLauncher {
	/**
	 * 打开评论页面
	 */
	public static void openCommentPage(LaunchParams launchParams, String hash) {
		// Without params, no page is opened.
		if (null == launchParams) {
			return;
		}
		long albumId = launchParams.getAlbumAudioId();
		String albumName = launchParams.getAlbumName();
		String singerName = launchParams.getSingerName();
		int privilege = launchParams.getHostPrivilege();
		long fileSize = launchParams.getFileSize();
		String sourcetag = launchParams.getSourceTag();
		int autoPlayBanner = launchParams.getAutoPlayBanner();
		int jumpToCommentPage = launchParams.getJumpToCommentPage();
		String commentId = launchParams.getCommentId();

		KGMusic currentSong = new KGMusic(hash);
		currentSong.setAlbumAudioId(albumId);
		currentSong.setAlbumName(albumName);
		currentSong.setSingerName(singerName);
		currentSong.setPrivilege(privilege);
		// The file size is set only when it is positive; otherwise the value KGMusic already holds
		// is kept.
		if (fileSize > 0) currentSong.setFileSize(fileSize);

		Bundle bundle = new Bundle();
		// The new-instance flag is always true. The other extras repeat LaunchParams values under
		// the keys the fragment reads.
		bundle.putBoolean("flag_new_instance", true);
		bundle.putLong("key_album_audio_id", albumId);
		bundle.putInt("host_music_privilege", privilege);
		bundle.putInt("auto_play_banner_music", autoPlayBanner);
		bundle.putInt("key_jump_to_commentlist_page", jumpToCommentPage);
		bundle.putString("KEY_COMMENTLIST_EX_CMTID", commentId);

		// The hash is passed both directly and inside currentSong, and albumName and singerName
		// are passed as separate arguments alongside the bundle.
		CommentsListFragment.startWithParcel("fc4be23b4e972707f36b8a828a93ba8a", FragmentLauncher.getCurrentFragment(), albumName, null, singerName, 1, sourcetag, hash, currentSong, bundle);
	}

	/**
	 * 获取页面来源枚举标识
	 */
	public static int parsePageSource(String sourceTag) {
		// Tags must match exactly, and any other tag returns 0. Callers must pass a non-null tag,
		// since switching on a null String throws NullPointerException.
		switch (sourceTag) {
			case "播放页评论入口运营位":
				return 1;
			case "播放页运营位":
				return 2;
			case "新歌通知栏推送":
				return 3;
			case "新专上线通知栏":
				return 4;
			case "新专上线私信":
				return 5;
			case "推广型评论":
				return 6;
			case "评论页运营挂件":
				return 7;
			case "酷口令":
				return 8;
			case "评论页强运营位":
				return 9;
			case "发布评论弹窗":
				return 10;
			default:
				return 0;
		}
	}

	/**
	 * Reverses parsePageSource for 1 to 10. Any other value, including the 0 returned for unknown
	 * tags, yields the default label "播放页". For example, "推广型评论" goes to 6 and back to itself, but
	 * an unknown tag comes back as "播放页".
	 */
	public static String pageSourceName(int val) {

		switch (val) {
			case 1:
				return "播放页评论入口运营位";
			case 2:
				return "播放页运营位";
			case 3:
				return "新歌通知栏推送";
			case 4:
				return "新专上线通知栏";
			case 5:
				return "新专上线私信";
			case 6:
				return "推广型评论";
			case 7:
				return "评论页运营挂件";
			case 8:
				return "酷口令";
			case 9:
				return "评论页强运营位";
			case 10:
				return "发布评论弹窗";
			default:
				return "播放页";
		}
	}

	/**
	 * 打开评论页面所携带的数据
	 */
	public static class LaunchParams {
		/**
		 * Sent unchanged as the "auto_play_banner_music" extra.
		 */
		private int autoPlayBanner;
		/**
		 * 判断是否进入评论列表页
		 */
		private int jumpToCommentPage = 0;

		/**
		 * 专辑id
		 */
		private long albumAudioId;

		/**
		 * 专辑名
		 */
		private String albumName;

		/**
		 * 来源标题
		 */
		private String sourceTag;

		/**
		 * 评论id
		 */
		private String commentId;

		/**
		 * 歌手名
		 */
		private String singerName;

		/**
		 * 歌曲权限
		 */
		private int hostPrivilege;

		/**
		 * 歌曲大小
		 */
		private long fileSize;

		public long getAlbumAudioId() {
			return albumAudioId;
		}

		public String getAlbumName() {
			return albumName;
		}

		public String getSingerName() {
			return singerName;
		}

		public String getSourceTag() {
			return sourceTag;
		}

		public String getCommentId() {
			return commentId;
		}

		public int getHostPrivilege() {
			return hostPrivilege;
		}

		public long getFileSize() {
			return fileSize;
		}

		public int getAutoPlayBanner() {
			return autoPlayBanner;
		}

		public int getJumpToCommentPage() {
			return jumpToCommentPage;
		}

		/**
		 * Each setter returns this, so a launch can be configured in one chained expression.
		 */
		public LaunchParams setJumpToCommentPage(int jumpToCommentPage) {
			this.jumpToCommentPage = jumpToCommentPage;
			return this;
		}

		public LaunchParams setAlbumAudioId(long albumAudioId) {
			this.albumAudioId = albumAudioId;
			return this;
		}

		public LaunchParams setAlbumName(String albumName) {
			this.albumName = albumName;
			return this;
		}

		public LaunchParams setSourceTag(String sourceTag) {
			this.sourceTag = sourceTag;
			return this;
		}

		public LaunchParams setCommentId(String commentId) {
			this.commentId = commentId;
			return this;
		}

		public LaunchParams setSingerName(String singerName) {
			this.singerName = singerName;
			return this;
		}

		public LaunchParams setAutoPlayBanner(int autoPlayBanner) {
			this.autoPlayBanner = autoPlayBanner;
			return this;
		}

		public LaunchParams setHostPrivilege(int hostPrivilege) {
			this.hostPrivilege = hostPrivilege;
			return this;
		}

		public LaunchParams setFileSize(long fileSize) {
			this.fileSize = fileSize;
			return this;
		}
	}
}
