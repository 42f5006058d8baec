/*
 * Looks up the singers of the song now playing and opens a full-size avatar preview for one of
 * them, or a chooser when there are several. open builds an Rx chain: it reads the current track
 * and resolves its author IDs to names from local data. Missing names trigger a network author
 * search on an IO thread, and the result reaches the main thread, where the preview or the chooser
 * is picked. The activity is held weakly and shared by the progress helpers, the chooser and the
 * preview launch, and the pending lookup lives in subscriptions, which is cleared each time open
 * runs again.
 */
package com.zaltatro.android.app.player.domain.menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.android.app.player.domain.avatarpreview.FullAvatarPreviewActivity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.avatar.protocol.search.AvatarHttpClient;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;
import com.zaltatro.framework.avatar.entity.AuthorAvatarEntity;
import com.zaltatro.framework.avatar.entity.AuthorIDName;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.common.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 写真合唱歌手弹窗
 *
 */
public class AvatarSelectMenu {
	/**
	 * Held weakly so that a lookup still running after the screen closes does not keep the
	 * activity alive.
	 */
	private WeakReference<FrameworkActivity> activityRef;
	/**
	 * Chooser created the first time it is needed and reused by later lookups, keeping the
	 * activity it was first built with.
	 */
	private ItemInfo dialog;
	/**
	 * Minimum gap in milliseconds, counted from the previous open, before a new result is
	 * delivered.
	 */
	private static final long DELAY = 300;
	/**
	 * elapsedRealtime of the last open call; zero until the first call, which makes the first
	 * delay zero.
	 */
	private long lastFetchTime = 0;

	public void open(FrameworkActivity activity) {
		// Offline mode stops here with a tip: nothing is fetched and no earlier lookup is
		// cancelled.
		if (!UserPrefs.isOnlineMode()) {
			DisplayUtils.showOfflineModeTip(activity);
			return;
		}
		activityRef = new WeakReference<FrameworkActivity>(activity);
		// Cancels any lookup still pending from an earlier open, so two results cannot both reach
		// the main thread; the composite stays usable for the add below.
		subscriptions.clear();
		// The current track is read right here on the calling thread, because just takes a ready
		// value; subscribeOn moves only the later steps onto an IO thread. A null track is
		// filtered out, so the chain completes without onNext and only hides the progress.
		Subscription subscription = Observable.just(PlaybackServiceUtil.getCurKGMusicWrapper())
	            .subscribeOn(Schedulers.io())
				.filter(new Func1<KGMusicWrapper, Boolean>(){
					@Override
					public Boolean call(KGMusicWrapper kgMusicWrapper) {
						return kgMusicWrapper != null;
					}
				})
				.map(new Func1<KGMusicWrapper,AvatarQuery>(){
					@Override
					public AvatarQuery call(KGMusicWrapper kgMusicWrapper) {
						// query.hash receives getDisplayName and query.artistName receives
						// getHashValue; every later step reads these fields as they are set here.
						final String name = kgMusicWrapper.getHashValue();
						final String hashOrName = kgMusicWrapper.getDisplayName();
						AvatarQuery query = new AvatarQuery();
						query.hash = kgMusicWrapper.getDisplayName();
						query.artistName = kgMusicWrapper.getHashValue();
						// Resolves author IDs from the hash value, display name and song ID; a
						// null or empty result leaves query.authors null.
						List<Integer> authorIds = AvatarIdResolver.resolveIds(name, 0L, hashOrName, kgMusicWrapper.getSongId());
						if(authorIds != null && authorIds.size() > 0) {
							List<AuthorIDName> authors = new ArrayList<AuthorIDName>(authorIds.size());
							for (Integer id : authorIds) {
								String authorName = com.zaltatro.framework.database.authorid.AuthorDao.getAuthorName(id);
								// When the local table has no name, the stored singer name is
								// tried only while offline; when online, the remote search below
								// can supply names instead.
								if(TextUtils.isEmpty(authorName)){
								    if (!NetworkUtils.isNetworkAvailable(KGApplication.getContext())) {
									    authorName = KGMusicDao.getMusic(kgMusicWrapper.getSongId(), name).getSingerName();
								    }
								    // One unnamed ID discards the whole list, so the result is
								    // either fully named or null.
								    if (TextUtils.isEmpty(authorName)) {
						//还是没名字，先给个 null
								        authors = null;
									    break;
								    }
								}
								
								AuthorIDName idName = new AuthorIDName();
								idName.setAuthorId(id);
								idName.setAuthorName(authorName);
								authors.add(idName);
							}
							query.authors = authors;
						}
						return query;
					}
				})
				.doOnNext(new Action1<AvatarQuery>() {
					@Override
					public void call(AvatarQuery query) {
						try {
							// Runs on the IO thread before the delay; any failure is logged and
							// swallowed, so the query still flows on with whatever authors it
							// held.
							fetchRemoteAuthors(query);
						} catch (Exception e) {
							AppUtils.fail();
							DebugLog.printStackTrace(e);
						}
					}
				})
				.delay(remainingDelay(), TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new rx.Subscriber<AvatarQuery>() {
					@Override
					public void onNext(AvatarQuery query) {
						List<AuthorIDName> authors = query.authors;
						// No authors at all, or an empty list with a non-empty hash, opens the
						// preview for the first name parsed from query.hash with author ID 0. One
						// author with a positive ID opens that author's preview, and anything else
						// goes to the chooser. Example: two resolved authors go to the chooser,
						// while a single author with ID 12 opens the preview with ID 12.
						if (authors == null || (authors.size()==0 && !TextUtils.isEmpty(query.hash))) {
							// 未找到歌手
							String[] hashNames = SongNameParser.parse(query.hash);
							openPreview(hashNames[0], query.artistName, 0, null);
						} else if (authors.size() == 1 && authors.get(0).getAuthorId() > 0) {
							AuthorIDName authorIDName = authors.get(0);
							openPreview(authorIDName.getAuthorName(), query.artistName, authorIDName.getAuthorId(), null);
						} else {
							showDialog(query.artistName, query.hash, authors);
						}
					}

					@Override
					public void onCompleted() {
						// Completion also follows an empty stream (no current track), so the
						// progress dialog is closed on completion as well as on error.
						hideProgress();
					}

					@Override
					public void onError(Throwable e) {
						if(DebugLog.enabled) {
							DebugLog.debug("tkr_avatar", e.toString());
						}
						hideProgress();
						// Errors are reported with a fixed code and the progress dialog is closed;
						// no preview or chooser opens.
						ExceptionReporter.getInstance().report(11172912, e);
					}
				});
 		// Recorded after the chain is built, so the next open's remainingDelay counts from this
 		// call.
 		lastFetchTime = SystemClock.elapsedRealtime();
		subscriptions.add(subscription);
	}

	/**
	 * Returns how long to wait so that a result comes at least DELAY after the previous open.
	 * Example: opening again 120 ms after the last open gives 300 - 120 = 180 ms; after 400 ms it
	 * gives 0.
	 */
	private long remainingDelay() {
		long elapsed = SystemClock.elapsedRealtime() - lastFetchTime;
		return elapsed > DELAY ? 0 : DELAY - elapsed;
	}

	/**
	 * 耗资源任务
	 */
	private void fetchRemoteAuthors(AvatarQuery query) throws Exception {
		// Only a null or empty author list triggers the network search, and only when a network is
		// available; otherwise the query is left untouched.
		List<AuthorIDName> authors = query.authors;
		if(authors == null || authors.size() == 0) {
			if (NetworkUtils.isNetworkAvailable(KGApplication.getContext())) {
				// 未找到歌手 并且有网络
				showProgress();
				List<AuthorAvatarEntity> remoteAuthors = new AvatarHttpClient().searchAuthors(query.artistName, query.hash);
				// A null response leaves query.authors as it was; a non-null one, even an empty
				// one, replaces it with the converted list.
				if(remoteAuthors != null){
					authors = new ArrayList<AuthorIDName>(remoteAuthors.size());
					for(AuthorAvatarEntity entity : remoteAuthors){
						AuthorIDName idName = new AuthorIDName();
						idName.setAuthorId(entity.getAuthorId());
						idName.setAuthorName(entity.getAuthorName());
						authors.add(idName);
					}
					query.authors = authors;
				}
			}
		}
	}

	private void showDialog(final String artistName,
							final String hash, List<AuthorIDName> authors) {
		// The asserts state the precondition: a non-null list with more than one author.
		AppUtils.assertNotNull(authors);

		AppUtils.assertTrue(authors.size() > 1);
		// 按 ID 排序
		Collections.sort(authors, new Comparator<AuthorIDName>() {
			@Override
			public int compare(AuthorIDName lhs, AuthorIDName rhs) {
				return lhs.getAuthorId() - rhs.getAuthorId();
			}
		});
		boolean canShow;
		if (dialog == null) {
			dialog = new ItemInfo(activityRef.get());
			dialog.setOnAuthorSelectListener(dialogCallback);
		}
		// The chooser is shown only while the activity is alive and not finishing, and a visible
		// chooser is dismissed first so it can be rebound with the new data. Either way, a select
		// trace records success or failure.
		canShow = activityRef.get() != null && !activityRef.get().isFinishing();
		if(dialog.isShowing() && canShow){
			dialog.dismiss();
		}
		if (canShow) {
			BackgroundServiceUtil.trace(buildSelectStat(true));
			dialog.bindData(artistName, hash, authors);
			dialog.show();
		} else {
			BackgroundServiceUtil.trace(buildSelectStat(false));
		}
	}

	/**
	 * Maps the tapped row to its author and opens the preview with the full author list, so the
	 * preview gets every chorus singer. If the launch throws, a failed search trace is recorded
	 * instead of crashing.
	 */
	private ItemInfo.OnAuthorSelectListener dialogCallback = new ItemInfo.OnAuthorSelectListener(){
		@Override
		public void onAuthorSelected(int which,final String hash, final String artistName, List<AuthorIDName> authors) {
			AuthorIDName idName = authors.get(which);
			try{
				BackgroundServiceUtil.trace(buildSearchStat(true));
				openPreview(idName.getAuthorName(), hash, idName.getAuthorId(), authors);
			}catch(Exception e){
				BackgroundServiceUtil.trace(buildSearchStat(false));
			}
		}
	};

	/**
	 * Builds the trace for the singer chooser page, with a fixed page name and path and a success
	 * or failure result string.
	 */
	private com.zaltatro.common.statistics.core.task.TraceTask buildSelectStat(boolean success){
		com.zaltatro.android.app.player.domain.menu.stat.AvatarTraceTask stat = new com.zaltatro.android.app.player.domain.menu.stat.AvatarTraceTask(KGApplication.getContext());
		stat.setEventId(String.valueOf(EasyTraceEvent.CHORUS_SINGER_SELECT.getId()));
		stat.setEventName(EasyTraceEvent.CHORUS_SINGER_SELECT.getName());
		stat.setEventType(EasyTraceEvent.CHORUS_SINGER_SELECT.getType());
		stat.setPageName("写真合唱歌手选择页");
		stat.setPagePath("播放页/更多/写真搜索/写真合唱歌手选择");
		stat.setResult(success ? "成功" : "失败");
		return stat;
	}

	/**
	 * Same shape as buildSelectStat, for the avatar search step that follows a choice.
	 */
	private com.zaltatro.common.statistics.core.task.TraceTask buildSearchStat(boolean success){
		com.zaltatro.android.app.player.domain.menu.stat.AvatarTraceTask stat = new com.zaltatro.android.app.player.domain.menu.stat.AvatarTraceTask(KGApplication.getContext());
		stat.setEventId(String.valueOf(EasyTraceEvent.AVATAR_SEARCH.getId()));
		stat.setEventName(EasyTraceEvent.AVATAR_SEARCH.getName());
		stat.setEventType(EasyTraceEvent.AVATAR_SEARCH.getType());
		stat.setPageName("写真搜索页");
		stat.setPagePath("播放页/更多/写真搜索/写真合唱歌手选择/写真搜索");
		stat.setResult(success ? "成功" : "失败");
		return stat;
	}


	/**
	 * 跳转至大图预览页面
	 */
	private void openPreview(String singerName, final String hash, int authorId, List<AuthorIDName> authorIDNames) {
		try {
			final String singer = singerName;
			final int fauthorId = authorId;
			final List<AuthorIDName> allAuthors = authorIDNames;
			// The launch waits on a player event, whose callback must bring exactly one value: the
			// background Bitmap, which travels with the intent under bitmapBg.
			PlayerEventBus.post(new PlayerEvent(
					(short) 83,
					new BackgroundTask<Bitmap>() {
						@Override
						public void onResult(Object... values) {
							AppUtils.assertNotNull(values);
							AppUtils.assertEquals(values.length, 1);
							Bitmap bitmap = (Bitmap) values[0];
							Bundle bundle = new Bundle();
							bundle.putString("hash", hash);
							bundle.putInt("authorId", fauthorId);
							bundle.putString("artistName", singer);
							bundle.putParcelable("bitmapBg", bitmap);

							/** 添加 歌手信息，此值已包含所有合唱歌手信息*/
							if (!CollectionUtils.isEmpty(allAuthors)){
								ArrayList<AuthorIDName> list = new ArrayList<AuthorIDName>(allAuthors);
								bundle.putParcelableArrayList("allAuthors", list);
							}

							// The intent is built with the application context but started from
							// the weakly held activity; if that activity is gone, nothing opens.
							Intent intent = new Intent(KGApplication.getContext(), FullAvatarPreviewActivity.class);
							intent.putExtras(bundle);
							if (activityRef != null && activityRef.get() != null)
								activityRef.get().startActivity(intent);
						}
					}
			));
		} catch (Exception e) {
			// Failures while posting the event are only logged.
			DebugLog.printStackTrace(e);
		}
	}

	/**
	 * Mutable carrier passed through the Rx steps: map fills hash, artistName and possibly
	 * authors, and fetchRemoteAuthors may replace authors.
	 */
	public static final class AvatarQuery {
		public String hash;
		public List<AuthorIDName> authors;
		public String artistName;
	}

	/**
	 * Posts to the UI thread, so it can be called from the IO thread; it does nothing if the
	 * activity is gone or finishing.
	 */
	private void showProgress() {
		if (activityRef != null && activityRef.get() != null) {
			final FrameworkActivity activity = activityRef.get();
			if (!activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.showProgressDialog();
					}
				});
			}
		}
	}

	/**
	 * Calls the activity directly, so it must run on the main thread, as onCompleted and onError
	 * do after observeOn.
	 */
	private void hideProgress() {
		if (activityRef != null && activityRef.get() != null) {
			final FrameworkActivity activity = activityRef.get();
			if (!activity.isFinishing()) {
				activity.dismissProgressDialog();
			}
		}
	}

	/**
	 * Holds at most the one pending lookup from the latest open, since open clears it before
	 * adding.
	 */
	private CompositeSubscription subscriptions = new CompositeSubscription();

}
