/*
 * Static helpers behind the music-circle dynamic feed: they send praise requests for K-song opus,
 * K-song video and short video, open the comment topic, follow and unfollow users, update collect
 * counters, collect to the server or to a playlist, and resend a dynamic. The praise helpers for
 * opus and video block the calling thread and throw IOException. The others hop to Schedulers.io
 * and back to the Android main thread through RxJava. Results reach callers through EventBus
 * posts, Runnable callbacks or local DAO writes rather than return values, since every praise
 * helper returns null. Any request map must pass through addCommonParams last, because it appends
 * a signature computed over the entries already present.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiccircle.bean.CommonEntity;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicOpusInfo;
import com.zaltatro.android.musiccircle.bean.FollowResult;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneCollectEntity;
import com.zaltatro.android.musiccircle.bean.MusicZoneVariableBean;
import com.zaltatro.android.musiccircle.event.BooleanFlagHolder;
import com.zaltatro.android.musiccircle.event.DynamicResendEvent;
import com.zaltatro.android.musiccircle.protocol2.MusicZoneApiClient;
import com.zaltatro.android.musiccircle.protocol2.MusicZoneBatchRequest;
import com.zaltatro.android.musiccircle.protocol.MusicZoneCollectRequest;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.FollowDbHelper;
import com.zaltatro.framework.database.MusicCircleDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.shortvideo.protocol.SvVideoLikeV2Protocol;
import com.zaltatro.shortvideo.statistics.SvKPIStatisticsData;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.JSONException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 动态相关的点赞、评论、关注、收藏等辅助方法
 */
public class DynamicActionUtils {

	public static boolean isEnabled = false;

	/** Whether the follow tab is to show first; nothing in this version asks for it. */
	public static boolean shouldShowFollowFirst() {
		return false;
	}

	/**
	 * 配置开关值为 "0" 时返回 true
	 * @return	状态
	 */
	public static boolean isFeatureOff() {
		com.zaltatro.common.config.ConfigManager configManager = com.zaltatro.common.config.ConfigManager.getInstance();
		// Only the exact string "0" gives true; a null or any other configured value leaves the
		// feature on.
		return "0".equals(configManager.getString(com.zaltatro.android.app.config.AppConstants.FEATURE_SWITCH));
	}

	/**
	 * 将View转换为Bitmap
	 */
	public static Bitmap captureView(View v) {
		// Drops any earlier cache so the bitmap reflects the view's current content rather than an
		// old snapshot.
		v.destroyDrawingCache();

		// UNSPECIFIED with size 0 lets the view take its preferred size, so views that were never
		// attached or laid out can still be captured.
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(measureSpec, measureSpec);
		// Lays the view out at the origin with its measured size; without this a detached view has
		// zero width and height and yields no bitmap.
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

		v.setDrawingCacheEnabled(true);
		// The returned bitmap belongs to the view's drawing cache and is recycled on the next
		// destroyDrawingCache, so a caller that keeps it past another capture must copy it.
		return v.getDrawingCache(true);
	}

	/**
	 * 创建网络请求公用参数
	 */
	public static Map<String, Object> addCommonParams(Map<String, Object> params) {
		// A null map is replaced by a sorted ConcurrentSkipListMap; otherwise the caller's map is
		// mutated in place and returned, so the caller keeps the same instance.
		if (null == params) {
			params = new ConcurrentSkipListMap<String, Object>();
		}
		params.put("appid", com.zaltatro.common.config.ConfigManager.getInstance().getValue(com.zaltatro.common.config.ConfigKeys.APP_ID));
		params.put("token", com.zaltatro.common.environment.UserPrefs.getLoginAccountName());
		params.put("pid", com.zaltatro.ktv.framework.common.sign.CommonUtil.getCurrentUserId());
		params.put("version", String.valueOf(DisplayUtil.getVersionCode(KGApplication.getContext())));
		params.put("platform", 1);
		params.put("device",com.zaltatro.common.prefs.PreferenceManager2.getInstance().getDeviceId());
		// The timestamp changes on every call, so the sign changes even when all other params are
		// equal.
		long sysTime = System.currentTimeMillis();
		params.put("times",sysTime);
		params.put("channel", DisplayUtils.getChannel(KGApplication.getContext()));
		params.put("device2",  Md5Utils.getMd5(DisplayUtil.getDeviceId2(KGApplication.getContext())));
		params.put("pluginVersion", net.wequick.small.h.b(net.wequick.small.g_2.ANDROIDKTV));
		params.put("mid", DisplayUtils.getMid(KGApplication.getContext()));
		params.put("", 1);
		// The sign must be the last entry: it is computed over everything put before it, and
		// anything added afterwards is not covered.
		params.put("sign", com.zaltatro.ktv.framework.common.sign.SignUtils.getSign(params));
		return params;
	}

	/**
	 * 表演点赞/取消点赞
	 *
	 * @throws IOException
	 * @throws JSONException
	 */
	public static <T extends CommentEntityWithMusicInfo> CommentResult cancelOpusPraise(DynamicEntity entity) throws IOException, JSONException {
		// Returns null without a request when the entity, its detail or its opus info is missing.
		if (entity == null || entity.detailEntity == null || entity.detailEntity.getKtvOpusBaseInfo() == null){
			return null;
		}
		// A skip-list map rejects null values, so opus id, player id, type and mhPack must all be
		// non-null or put throws NullPointerException.
		Map<String, Object> params = new ConcurrentSkipListMap<String, Object>();
		params.put("opusId", entity.detailEntity.getKtvOpusBaseInfo().getOpusId());
		params.put("opusPlayerId", entity.detailEntity.getKtvOpusBaseInfo().getPlayer().getPlayerId());
		params.put("opusType", entity.detailEntity.getKtvOpusBaseInfo().getOpusType());
		params.put("mhpack", entity.mhPack);
		params = addCommonParams(params);
		// When likeState exists and isLike is true, the request goes to the praiseV2 key;
		// otherwise, including a null likeState, it goes to the fixed praise-removal address. The
		// response body is read and discarded.
		if (entity.likeState != null && entity.likeState.isLike) {
			((http.HttpResponse) com.zaltatro.android.musiczone.net.MusicZoneHttp.createRequest(
					com.zaltatro.ktv.android.common.constant.KtvConfigKeys.praiseV2, params, com.zaltatro.android.musiczone.net.MusicZoneHttp.DEFAULT_CONFIG, "MusicZoneUtil").execute().getRawResponse()).body();
		} else {
			((http.HttpResponse) com.zaltatro.android.musiczone.net.MusicZoneHttp.createRequestWithUrls(
					new String[]{"https://karaoke.example/sing7/json/v2/opus/praise/del"}, params, com.zaltatro.android.musiczone.net.MusicZoneHttp.DEFAULT_CONFIG, "MusicZoneUtil").execute().getRawResponse()).body();
		}
		// Every path returns null; callers learn of failure only through the thrown IOException or
		// JSONException.
		return null;
	}

	/**
	 * 点赞,取消点赞
	 *
	 * @throws IOException
	 * @throws JSONException
	 */
	public static <T extends CommentEntityWithMusicInfo> CommentResult sendVideoPraise(DynamicEntity entity) throws IOException, JSONException {
		// Returns null without a request when the entity, its detail or its K-song video info is
		// missing.
		if (entity == null || entity.detailEntity == null || entity.detailEntity.getKtvVideoInfo() == null) {
			return null;
		}
		Map<String, Object> params = new ConcurrentSkipListMap<String, Object>();
		params.put("videoId", entity.detailEntity.getKtvVideoInfo().getVideoId());
		params.put("mhpack", entity.mhPack);
		params = addCommonParams(params);
		// Same choice as the opus helper: isLike true selects the videoPraise key, and false or a
		// missing likeState selects videoPraiseDel.
		if (entity.likeState != null && entity.likeState.isLike) {

			((http.HttpResponse) com.zaltatro.android.musiczone.net.MusicZoneHttp.createRequest(
					com.zaltatro.ktv.android.common.constant.KtvConfigKeys.videoPraise, params,
					com.zaltatro.android.musiczone.net.MusicZoneHttp.DEFAULT_CONFIG, "MusicZoneUtil").execute().getRawResponse()).body();
		} else {
			((http.HttpResponse) com.zaltatro.android.musiczone.net.MusicZoneHttp.createRequest(
					com.zaltatro.ktv.android.common.constant.KtvConfigKeys.videoPraiseDel, params,
					com.zaltatro.android.musiczone.net.MusicZoneHttp.DEFAULT_CONFIG, "MusicZoneUtil").execute().getRawResponse()).body();
		}

		return null;
	}

	/**
	 * Praise (or its cancel) of a K-song dynamic: the video one when the dynamic carries a K-song
	 * video, else the opus one.
	 */
	public static CommentResult likeKtv(DynamicEntity entity) throws IOException, JSONException {
		if (entity != null && entity.detailEntity != null && entity.detailEntity.getKtvVideoInfo() != null) {
			return sendVideoPraise(entity);
		}
		// Also reached with a null entity, which cancelOpusPraise turns into a null return without
		// a request.
		return cancelOpusPraise(entity);
	}

	/**
	 * 点赞/取消点赞短视频
	 *
	 */
	public static <T extends CommentEntityWithMusicInfo> CommentResult likeShortVideo(DynamicEntity entity, boolean isCancel) {
		// Asynchronous: the request is started here, and this method returns null at once, before
		// any answer arrives.
		if (entity != null && entity.detailEntity != null && entity.detailEntity.getLiveShowSVInfo() != null) {
			SvVideoLikeV2Protocol likeV2Protocol = new SvVideoLikeV2Protocol(KGApplication.getContext());
			// isCancel true sends 0 and false sends 1. The outcome is reported only through a
			// BooleanFlagHolder posted on EventBus.
			likeV2Protocol.request(entity.detailEntity.getLiveShowSVInfo().getId(), isCancel ? 0 : 1, entity.mhPack,
					new DataCallback(String.class) {
				@Override
				public void success(Object t, long logId) {
					postLikeSuccess((String) t, logId);
				}

				@Override
				public void fail(int errorCode, String errorMessage, ErrorType errorType) {
					// 校验失败时上报
					if(errorCode == 1100011){
						UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(),
								SvKPIStatisticsData.FX3_SHORT_VIDEO_LIKE_DK_WHOLEVERITY_FAILE,
								"","","");
					}
					// Every failure posts false, after the optional statistics report.
					EventBus.getDefault().post(new BooleanFlagHolder(false));
				}

				public void postLikeSuccess(String result, long logId) {
					// Any success posts true; the result string and logId are not used.
					EventBus.getDefault().post(new BooleanFlagHolder(true));
				}
			});
		}

		return null;
	}

	/**
	 * 打开评论框
	 */
	public static <T extends CommentEntityWithMusicInfo> CommentResult openComment(T commentEntity) {
		return openCommentWithChildName(commentEntity, null);
	}

	/**
	 * Builds a TopicQueryParams from the module code, chash and pack, and returns whatever
	 * fillFromEntity produces. Only DynamicEntity inputs supply chash, pack and the child-name
	 * permission; any other entity passes null for both.
	 */
	public static <T extends CommentEntityWithMusicInfo> CommentResult openCommentWithChildName(T commentEntity, String special_child_name) {
		// commentEntity must be non-null; it is dereferenced before any check.
		String moduleCode = commentEntity.moduleCode;
		String chash = null, pack = null;
		boolean isWithMixid = false;

		if (commentEntity instanceof DynamicEntity) {

			// 动态评论改用点赞模块码
			if ("circledycmt".equals(moduleCode)){
				// chash is carried only in this module-code swap. For example, a DynamicEntity
				// with "circledylike" already set keeps a null chash.
				chash = ((DynamicEntity) commentEntity).chash;
				moduleCode = "circledylike";
			}

			pack = ((DynamicEntity) commentEntity).pack;
			// iscmt equal to 1 is the only value that allows special_child_name to be applied
			// further down.
			isWithMixid = ((DynamicEntity) commentEntity).iscmt == 1;
		}

		com.zaltatro.android.app.player.comment.topic.query.TopicQueryParams commentTopicParams = new com.zaltatro.android.app.player.comment.topic.query.TopicQueryParams(moduleCode, chash, pack);
		// An empty or null mixid leaves the params' mix song id untouched.
		if(!TextUtils.isEmpty(commentEntity.mixid)){
			commentTopicParams.setMixSongId(commentEntity.mixid);
		}

		commentTopicParams.setReturnServer(commentEntity.cmtdreturnserver);

		// The child name needs both a non-empty name and isWithMixid. For example, a name with
		// iscmt 0 is ignored.
		if (!TextUtils.isEmpty(special_child_name) && isWithMixid) {
			commentTopicParams.setSpecialChildName(special_child_name);
		}

		return commentTopicParams.fillFromEntity(commentEntity);
	}

	/**
	 * 关注与取关，成功后写陌生人消息
	 */
	public static FollowResult toggleFollow(long userId, int isFollow, int source) {
		// Status codes: 1 and 3 count as followed, so those inputs go down the unfollow branch.
		// When the request fails or returns null, finalStatus stays equal to the input.
		FollowResult followResult = new FollowResult();
		com.zaltatro.common.userCenter.FollowResult2 fResult;
		int finalStatus = isFollow;
		if (isFollowStatus(isFollow)) {
			// isFollow in the result records which action was attempted, false for unfollow, and
			// does not depend on success.
			followResult.isFollow = false;
			fResult = new com.zaltatro.common.userCenter.request.UserRelationFetcher().fetchUserRelation(source, userId);
			if ((fResult != null) && (fResult.isSuccess())) {
				// On a successful unfollow, 1 maps to 0 and 3 maps to 2. For example, input 3
				// gives finalStatus 2.
				if (isFollow == 1) {
					finalStatus = 0;
				} else {
					finalStatus = 2;
				}
				// Every successful change is broadcast as an ActionRecord, recorded as a stranger
				// relationship and followed by an unread-badge refresh, in that order.
				EventBus.getDefault().post(new com.zaltatro.common.userCenter.ActionRecord(0, userId, finalStatus));
				com.zaltatro.common.msgcenter.entity.RelationshipEntity strangeMsg = new com.zaltatro.common.msgcenter.entity.RelationshipEntity();
				strangeMsg.userId = userId;
				strangeMsg.relation = finalStatus;
				com.zaltatro.common.msgcenter.badge.StrangerMsgHelper.addStranger(strangeMsg);
				EventBus.getDefault().post(new UnreadEvent(true));
			}
		} else {
			followResult.isFollow = true;
			fResult = new com.zaltatro.common.userCenter.request.UserFollowManager().follow(source, userId);
			if ((fResult != null) && (fResult.isSuccess())) {
				// On a successful follow, a server relation of 1 gives 3 and any other relation
				// gives 1. For example, input 0 with relation 1 gives finalStatus 3.
				if (fResult.getRelation() == 1) {
					finalStatus = 3;
				} else {
					finalStatus = 1;
				}
				EventBus.getDefault().post(new com.zaltatro.common.userCenter.ActionRecord(0, userId, finalStatus));
				com.zaltatro.common.msgcenter.entity.RelationshipEntity strangeMsg = new com.zaltatro.common.msgcenter.entity.RelationshipEntity();
				strangeMsg.userId = userId;
				strangeMsg.relation = finalStatus;
				com.zaltatro.common.msgcenter.badge.StrangerMsgHelper.addStranger(strangeMsg);
				EventBus.getDefault().post(new UnreadEvent(true));
			}
		}
		// Traced on every call, success or not; fResult may be null here.
		com.zaltatro.common.userCenter.UserCenterStatistics.traceFollow("42124", fResult);
		followResult.fResult = fResult;
		followResult.finalStatus = finalStatus;
		return followResult;
	}

	/**
	 * 判断是否为已关注状态
	 */
	public static boolean isFollowStatus(int status) {
		// Only 1 and 3 return true; 0, 2 and every other value count as not followed.
		return status == 1 || status == 3;
	}

	/**
	 * 关注或取关后，将传入的关注状态写入数据库
	 */
	public static FollowResult toggleFollowAndSave(long userId, int isFollow, int source) {
		FollowResult followResult = toggleFollow(userId, isFollow, source);
		HashMap<Long, Integer> map = new HashMap<Long, Integer>();
		// The stored value is the status passed in, not followResult.finalStatus, and it is
		// written even when the request failed. For example, input 1 with a failed unfollow stores
		// 1.
		map.put(userId, isFollow);
		MusicCircleDao.saveFollowStatus(map);
		return followResult;
	}

	/**
	 * Flips the local collect flag and count on the bean only; no request is sent, and a null
	 * entity is ignored.
	 */
	public static void toggleCollectState(MusicZoneBean entity) {
		if (null == entity) {
			return;
		}
		if (entity.stat == null) {
			// Creates the stat holder on demand so the counters below always have an object to
			// write to.
			entity.stat = new MusicZoneVariableBean();
		}

		int isCollect = entity.stat.is_collect;
		// Clamps a negative count before adjusting it. For example, is_collect 0 with count -3
		// becomes 0 and then 1.
		if (entity.stat.collect_num < 0) {
			entity.stat.collect_num = 0;
		}

		// Only 1 counts as collected; any other value is treated as not collected and becomes 1.
		if (isCollect == 1) {
			entity.stat.is_collect = 0;
			entity.stat.collect_num -= 1;
		} else {
			entity.stat.is_collect = 1;
			entity.stat.collect_num += 1;
		}

		// Clamps again so un-collecting from 0 stays at 0. For example, is_collect 1 with count 0
		// goes to -1 and is reset to 0.
		if (entity.stat.collect_num < 0) {
			entity.stat.collect_num = 0;
		}
	}

	/**
	 * 收藏动态
	 *
	 * @param entity
	 * @param source 0 或 1，决定收藏成功后更新哪张本地表
	 */
	public static Subscription collectMusicZone(final Initiator initiator, final MusicZoneBean entity,
	                                            final MusicFeesListener delegate, final int source) {
		// The collect request runs on an io thread and its result is handled on the main thread.
		// The returned Subscription lets the caller unsubscribe and drop a late result.
		return rx.Observable.just((Object) null)
				.observeOn(Schedulers.io())
				.map(new Func1<Object, MusicZoneCollectEntity>() {
					@Override
					public MusicZoneCollectEntity call(Object o) {
						return collect(o);
					}

					public MusicZoneCollectEntity collect(Object o) {
						return new MusicZoneCollectRequest().collect(entity);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<MusicZoneCollectEntity>() {
					@Override
					public void call(MusicZoneCollectEntity musicZoneCollectEntity) {
						onCollected(musicZoneCollectEntity);
					}

					public void onCollected(MusicZoneCollectEntity collectEntity) {
						// Only status 1 writes anything, and it stores entity.stat as it stands
						// when the response arrives.
						if (collectEntity.status == 1) {
							// source 0 updates MusicCircleDao and source 1 updates FollowDbHelper;
							// any other value writes nothing.
							switch (source) {
								case 0:
									MusicCircleDao.updateCollectStat(entity.userid, entity.musicZoneId, entity.stat);
									break;
								case 1:
									FollowDbHelper.updateCollectStat(entity.userid, entity.musicZoneId, entity.stat);
									break;
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						handleError(throwable);
					}

					public void handleError(Throwable throwable) {
						// Errors are only printed; no table is touched and no caller is told.
						throwable.printStackTrace();
					}
				});
	}

	/**
	 * Returns two flags: index 0 is always true, and index 1 tells whether the song, matched by
	 * file id and hash, is in the favourite playlist.
	 */
	public static boolean[] checkInPlaylist(String dynamicHash, long dynamicFileId) {
		final boolean[] result = new boolean[2];
		Playlist favorite = KGPlayListDao.getPlaylistByName("", 2);
		// A user id of 0 or no matching playlist falls back to the playlist with id 1.
		if (com.zaltatro.common.environment.UserPrefs.getValidUserId() == 0 || favorite == null) {
			// 未登录或没有找到歌单时，使用默认歌单
			favorite = KGPlayListDao.getPlaylistById(1L);
		}
		result[0] = true;
		// If the fallback is also missing, index 1 stays false.
		if (favorite != null) {
			result[1] = (com.zaltatro.framework.database.PlaylistSongDao.countSong(favorite.getListId(), dynamicFileId, dynamicHash)>0);
		}
		return result;
	}

	/**
	 * 收藏到歌单
	 *
	 * @param type
	 * @param entity
	 */
	public static void collectToPlaylist(final Initiator initiator, int type, final MusicZoneBean entity,
	                                     final MusicFeesListener delegate) {
		// Toggles the song in the favourite playlist, which is resolved the same way as in
		// checkInPlaylist: it removes the song when already present and adds it otherwise.
		Playlist favorite = KGPlayListDao.getPlaylistByName("", 2);
		if (com.zaltatro.common.environment.UserPrefs.getValidUserId() == 0 || favorite == null) {
			// 未登录或没有找到歌单时，使用默认歌单
			favorite = KGPlayListDao.getPlaylistById(1L);
		}

		int playlistId = favorite.getListId();
		String hash = entity.song.getHash();
		long id = entity.song.getFileId();

		boolean isInPlaylist = (com.zaltatro.framework.database.PlaylistSongDao.countSong(playlistId, id, hash)>0);

		com.zaltatro.common.statistics.trace.task.FavTraceTask StatisticsEvent = new com.zaltatro.common.statistics.trace.task.FavTraceTask(
				KGApplication.getContext(), com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.MUSIC_CIRCLE_FAV);

		String svar1 = "";
		if (type == 0) {
			svar1 = !isInPlaylist ? "" : "";
		} else if (1 == type) {
			svar1 = !isInPlaylist ? "" : "";
		} else if (2 == type) {
			svar1 = !isInPlaylist ? "" : "";
		}
		// The dynamic id is set on the trace only when positive.
		if (entity.dynamicID > 0) {
			StatisticsEvent.setDynamicId(String.valueOf(entity.dynamicID));
		}
		StatisticsEvent.setSvar2(String.valueOf(entity.userid));
		StatisticsEvent.setSvar1(svar1);
		StatisticsEvent.setSh(entity.originMusicHash);
		// The statistics trace is sent before the add or remove, so it is recorded even if that
		// step later fails.
		BackgroundServiceUtil.trace(StatisticsEvent);

		if (isInPlaylist) {
			// If the stored row cannot be loaded, nothing is removed.
			CloudMusicItem song = com.zaltatro.framework.database.PlaylistSongDao.getSongItem(playlistId, id, hash);
			if (song != null) {
				PlayerUtils.fillMusicFrom(song, entity.song);
				List<CloudMusicItem> model = new ArrayList<CloudMusicItem>();
				model.add(song);
				CloudFavTraceModel cloudFavTraceModel = CloudFavTraceModel.create("", entity.song.getSource(), "", com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes.EasyTraceSourceType.Single, 1, "");
				CloudMusicUtil.getInstance().deleteMusicsBySongs(KGApplication.getContext(), initiator, model, favorite.getListId(), false, cloudFavTraceModel);
			}
		} else {
			List songs = new ArrayList<>();
			songs.add(entity.song);
			// The add path hands the delegate to favoriteMusics; the remove path does not use it.
			CloudMusicUtil.getInstance().favoriteMusics(initiator, true, songs, favorite, false, true, null, null, false, delegate, "");
		}
	}

	/**
	 * 批量查询动态相关数据（需登录）
	 *
	 * @param list
	 */
	public static void loadCommonEntity(final ArrayList<MusicZoneBatchRequest.OwnerHashPair> list) {
		// Without a logged-in user, no request is made at all.
		if (!com.zaltatro.common.environment.UserPrefs.hasValidUser()) {
			return;
		}

		// queryBatch runs on an io thread and its result is delivered on the main thread. No
		// Subscription is returned, so the caller cannot cancel it.
		rx.Observable.just((Object) null)
				.observeOn(Schedulers.io())
				.map(new Func1<Object, CommonEntity>() {
					@Override
					public CommonEntity call(Object o) {
						return fetchBatch(o);
					}

					public CommonEntity fetchBatch(Object o) {
						return new MusicZoneBatchRequest().queryBatch(list);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<CommonEntity>() {
					@Override
					public void call(CommonEntity commonEntity) {
						handleResult(commonEntity);
					}

					public void handleResult(CommonEntity entity) {

					}
				});
	}

	/**
	 * 点击表演
	 *
	 * @param entity
	 */
	public static void playKtvOpus(DynamicEntity entity) {
		// Returns without navigating when the entity, its detail or its opus info is missing.
		if (entity == null || entity.detailEntity == null) {
			return;
		}
		DynamicOpusInfo ktvOpus = entity.detailEntity.getKtvOpusBaseInfo();
		if (ktvOpus == null) {
			return;
		}
		// Opens opus playback with the fixed music-circle source constant and the dynamic's
		// mhPack.
		com.zaltatro.ktv.android.common.helper.FragmentStartHelper.startPlayOpusWithSource(
				ktvOpus.getOpusId(), ktvOpus.getOpusName(),
				ktvOpus.getPlayer().getPlayerId(), ktvOpus.getOpusHash(),
				com.zaltatro.ktv.android.common.helper.FragmentStartHelper.PLAY_FROM_TING_MUSIC_CIRCLE, entity.mhPack);
	}

	/**
	 * Starts opus playback and traces it, only for entities that carry acsinginfo. Playback uses
	 * the entity's own special_child_name, while the trace uses the parameter.
	 */
	public static void traceDynamicAction(CommentEntity commentEntity, String special_child_name) {
		if (commentEntity != null) {
			// Any non-null commentEntity that is not a DynamicEntity throws ClassCastException
			// here.
			DynamicEntity entity = (DynamicEntity) commentEntity;
			if (entity.acsinginfo != null) {
				com.zaltatro.ktv.android.common.helper.FragmentStartHelper.playOpusWithReport(entity.acsinginfo.opusId, commentEntity.special_child_name,
						NumberParser2.parseLong(commentEntity.userId), commentEntity.hash,
						com.zaltatro.ktv.android.common.helper.FragmentStartHelper.PLAY_FROM_TING_MUSIC_CIRCLE);
				BackgroundServiceUtil.trace(new com.zaltatro.common.statistics.trace.task.StatisticsEvent(KGCommonApplication.getContext(), com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.MUSIC_CIRCLE_OPUS_PLAY)
						.setSvar1(entity.getSourceStr()).setAbsSvar3(special_child_name));
			}
		}
	}

    /**
     * Shows a two-button confirmation dialog. Confirming calls resendDynamic with a null
     * finalRunnable, so a failed resend gives no callback; a successful one shows a toast and then
     * runs onSuccess.
     */
    public static void showUploadRetryDialog(final Context context, final DynamicEntity dynamicEntity, final Runnable pendingRunnable,
            final Runnable failRunnable, final Runnable onSuccess) {
        View retryView = LayoutInflater.from(context).inflate(com.zaltatro.android.remix.R.layout.dialog_dynamic_resend, null);
        ((TextView) retryView.findViewById(com.zaltatro.android.remix.R.id.dialog_content_text)).setText(com.zaltatro.android.remix.R.string.dynamic_resend_tip);
        final BaseDialog2 dialog = new BaseDialog2(context);
        dialog.setButtonMode(2);
        dialog.setBodyView(retryView);
        dialog.setTitleVisible(false);
        dialog.setNegativeHint(context.getString(com.zaltatro.common.R.string.unfocus_singer_cancel));
        dialog.setPositiveHint(context.getString(com.zaltatro.common.R.string.unfocus_singer_btn));
        dialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                resendDynamic(context, dynamicEntity, pendingRunnable, failRunnable, null
                        , new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(KGApplication.getContext(),"");
                                if (onSuccess != null) {
                                    onSuccess.run();
                                }
                            }
                        });
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
                // Cancel only dismisses the dialog; no resend is attempted.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 重新发布评论动态
     * @param dynamicEntity
     * @param pendingRunnable
     * @param failRunnable
     */
    public static void resendDynamic(final Context context, final DynamicEntity dynamicEntity, final Runnable pendingRunnable,
            final Runnable failRunnable, final Runnable finalRunnable, final Runnable onSuccess) {
			// The upload state is checked first. An active upload is cancelled and pendingRunnable
			// is run; a failed upload runs failRunnable. In either case no request is made, and
			// the runnable used must be non-null.
			if (dynamicEntity.isUploading) {
				// 正在上传时取消上传任务
				DynamicUploadManager.getInstance().cancelTask(dynamicEntity.dynamicKey);
				pendingRunnable.run();
				return;
			} else if (dynamicEntity.isUploadingFailed) {
				failRunnable.run();
				return;
			}

        // Without network it returns silently, running none of the callbacks.
        if (!com.zaltatro.android.netmusic.musicstore.MusicStoreUtils.checkNetwork(context)) {
				return;
			}

			// A HashMap accepts null values, so missing entity fields are sent as null rather than
			// throwing as they would in the signed skip-list maps.
			Map<String,String> params = new HashMap<>();
			params.put("t_uid", dynamicEntity.userId);
			params.put("", dynamicEntity.fileid);
			params.put("", dynamicEntity.dynamicKey);
			params.put("hash", dynamicEntity.hash);
			params.put("", String.valueOf(dynamicEntity.bid));
			params.put("code", dynamicEntity.moduleCode);
			params.put("", dynamicEntity.extParam);
			params.put("dreturnserver", dynamicEntity.dreturnserver);
			// The comment server address is normalized through CommentUtils before sending.
			params.put("cmtdreturnserver", CommentUtils.normalizeServerUrl(dynamicEntity.cmtdreturnserver));
			// uniq_key is included only when non-empty.
			if(!TextUtils.isEmpty(dynamicEntity.uniqKey)){
				params.put("uniq_key",dynamicEntity.uniqKey);
			}

		MusicZoneApiClient apiClient = new MusicZoneApiClient();
			// The request is subscribed on an io thread, and its result and errors are handled on
			// the main thread.
			apiClient.submitCommentAction(params)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<CommonEntity>() {
						@Override
						public void call(CommonEntity commonEntity) {
							handleResult(commonEntity);
						}

						public void handleResult(CommonEntity entity) {
							// A null response runs no callback, neither onSuccess nor
							// finalRunnable.
							if (entity == null) {
								return;
							}
							// Status 1 is success, and status 0 with error_code 30404 is also
							// accepted as success. For example, status 0 with any other error_code
							// counts as failure.
							boolean result = entity.status == 1 || (entity.status == 0 && entity.error_code == 30404);

					if (result) {
							// The DynamicResendEvent, carrying chash, fileid and bid, is posted
							// before onSuccess runs.
							EventBus.getDefault().post(new DynamicResendEvent(dynamicEntity.chash, dynamicEntity.fileid,
										dynamicEntity.bid));
						if (onSuccess != null){
							onSuccess.run();
						}
					} else {
							// A rejected response runs finalRunnable only; onSuccess is skipped.
							if(finalRunnable != null){
								finalRunnable.run();
							}
					}
				}
					}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					handleError(throwable);
				}

				public void handleError(Throwable throwable) {
							// A thrown error also runs finalRunnable, and only then prints the
							// stack trace.
							if(finalRunnable != null){
								finalRunnable.run();
							}
					throwable.printStackTrace();
				}

			});
		}
}
