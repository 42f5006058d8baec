/*
 * Resolves author ids to user ids for follow feedback, and loads star status records for those
 * user ids. Both are cached so repeated lookups skip the network. A follow or list lookup first
 * checks the entity, then countCache. A miss goes to requestFollowCounts, which runs
 * BillFollowRequest on an io thread, stores each result in countCache and hands the batch to the
 * callback on the main thread. loadStatusDetails fetches only user ids missing from statusCache,
 * then applyStatusDetails copies cached records onto the entities. Both caches are locked on every
 * access because io threads write them while callers read them.
 */
package com.zaltatro.android.app.player.domain.func;

import android.util.LongSparseArray;

import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.protocol.BillFollowRequest;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AuthorFollowManager {
	/**
	 * Maps author id to the user id returned by the follow request. Lookups use -1 as the
	 * not-found default, so a stored 0 still counts as fetched.
	 */
	private LongSparseArray<Long> countCache = new LongSparseArray();

	/**
	 * Only the latest follow request stays subscribed; starting another cancels it, so the earlier
	 * request's callbacks never run.
	 */
	private Subscription subscription;

	/**
	 * Star status records keyed by user id, written from io threads and read through
	 * getCachedStatus.
	 */
	private LongSparseArray<StarVipApi.StarRecord> statusCache = new LongSparseArray();

	private Subscription statusSubscription;

	/**
	 * 关注成功后提示，拿到歌手用户 id 时额外回调
	 */
	public void follow(final DelegateFragment fragment,
					   final AuthorFollowEntity entity,
					   final FollowCallback callback
	) {
		// queryFollow returns the entity itself when its user id is already known or cached. It
		// returns null after starting a network request, and then only the two callbacks below
		// show a toast.
		AuthorFollowEntity result = this.queryFollow(entity, new Action1<LongSparseArray<Long>>() {
			@Override
			public void call(LongSparseArray<Long> result) {
				// Runs on the main thread once the request finishes. The longer toast and the
				// callback need a positive user id for this author in the response.
				if (entity != null && result.get(entity.authorId) > 0) {
					entity.userId = result.get(entity.authorId);
					fragment.showSuccessedToast("关注成功，可以帮歌手打榜哦~");
					if (callback != null) {
						callback.onFollowed();
					}
				} else {
					fragment.showSuccessedToast("关注成功");
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				// A failed lookup still shows the plain success toast, just without the extra
				// hint.
				fragment.showSuccessedToast("关注成功");
			}
		});

		// Synchronous path, where result is the entity itself. Example: a cached user id of 42
		// gives the hint toast and onFollowed, while a cached 0 falls to the plain toast.
		if (result != null && entity != null
				&& result.authorId == entity.authorId
				&& result.userId > 0) {
			entity.userId = result.userId;
			fragment.showSuccessedToast("关注成功，可以帮歌手打榜哦~");
			if (callback != null) {
				callback.onFollowed();
			}
		} else if (result != null || entity == null) {
			fragment.showSuccessedToast("关注成功");
		}
	}

	public AuthorFollowEntity queryFollow(
			AuthorFollowEntity entity,
			final Action1<LongSparseArray<Long>> onsuccess,
			final Action1<Throwable> onfail
	) {
		if (entity == null) return entity;

		List<AuthorFollowEntity> list = new ArrayList();
		ArrayList<Long> idList = new ArrayList();

		// A positive user id already on the entity skips both the cache and the network.
		if (entity.userId > 0) {
			return entity;
		}

		long count;
		synchronized (countCache) {
			count = this.countCache.get(entity.authorId, -1L).longValue();
		}
		// Any value other than the -1 default is copied onto the entity, including 0 or a negative
		// id.
		if (count != -1L) {
			entity.userId = count;
			return entity;
		}

		// The null return tells the caller the answer arrives later through onsuccess or onfail.
		idList.add(Long.valueOf(entity.authorId));
		requestFollowCounts(idList, onsuccess, onfail);
		return null;
	}

	public List<AuthorFollowEntity> queryFollowList(
			List<AuthorFollowEntity> list,
			final Action1<LongSparseArray<Long>> onsuccess
	) {
		// A null or empty list is returned unchanged and starts no request.
		if (CollectionUtils.isEmpty(list)) return list;

		ArrayList<Long> idList = new ArrayList();
		List<AuthorFollowEntity> resultList = new ArrayList();
		// Resolved entities are returned at once; unresolved author ids are gathered so one
		// request covers them all.
		for (AuthorFollowEntity entity : list) {
			if (entity.userId > 0) {
				resultList.add(entity);
			} else {
				long count;
				synchronized (countCache) {
					count = this.countCache.get(entity.authorId, -1L).longValue();
				}
				if (count != -1L) {
					entity.userId = count;
					resultList.add(entity);
				} else {
					idList.add(Long.valueOf(entity.authorId));
				}
			}
		}
		// A fully cached list leaves idList empty, and requestFollowCounts then returns early.
		// Failures are swallowed, so onsuccess simply never runs.
		fetchFollowCounts(idList, onsuccess);
		return resultList;
	}

	public void fetchFollowCounts(ArrayList<Long> idList, final Action1<LongSparseArray<Long>> onsuccess) {
		requestFollowCounts(idList, onsuccess, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
			}
		});
	}


	public void requestFollowCounts(final ArrayList<Long> idList, Action1<LongSparseArray<Long>> onsuccess, Action1<Throwable> onfail) {
		// A null or empty id list does nothing, and neither callback runs.
		if (CollectionUtils.isEmpty(idList)) return;

		if (DebugLog.isDebug) {
			StringBuilder sb = new StringBuilder();
			for (Long id : idList) {
				sb.append(id.longValue()).append(",");
			}
			DebugLog.debug("jdoe",
					"getTargetStarVipStatus list:" + sb.toString());
		}

		// Cancelling here means that if a list lookup starts before a follow's reply arrives, that
		// follow's toast is lost.
		if (this.subscription != null) {
			this.subscription.unsubscribe();
		}

		// just("") only triggers the map step. The network call runs on the io scheduler, and the
		// result is observed on the main thread.
		this.subscription = Observable.just("").subscribeOn(Schedulers.io())
				.map(new Func1<String, LongSparseArray<Long>>() {
					@Override
					public LongSparseArray<Long> call(String s) {
						BillFollowRequest.BillFollowResponse response = new BillFollowRequest().execute(idList);
						LongSparseArray result = new LongSparseArray();
						// A null, failed or empty response yields an empty array, which still goes
						// to onsuccess rather than onfail.
						if (response != null && response.isSuccess() && !CollectionUtils.isEmpty(response.items)) {
							for (BillFollowRequest.BillFollowItem item : response.items) {
								// Items with a non-positive author id are dropped. The rest go
								// into both the returned batch and the shared cache, so later
								// queryFollow calls hit the cache.
								if (item != null && item.authorId > 0) {
									result.put(item.authorId, item.userId);
									synchronized (countCache) {
										countCache.put(item.authorId, item.userId);
									}
								}
							}
						}
						return result;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(onsuccess, onfail);
	}

	public void loadStatusDetails(final List<AuthorFollowEntity> list, final Runnable callback) {
		if (CollectionUtils.isEmpty(list)) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		for (AuthorFollowEntity entity : list) {
			// Only positive user ids without a cached record are requested; entities whose user id
			// is 0 are never looked up.
			if (entity.userId > 0 && getCachedStatus(entity.userId) == null) {
				sb.append(entity.userId)
						.append(",");
			}
		}

		// When everything is already cached, the details are applied and the callback runs on the
		// calling thread, with no network call.
		if (sb.length() <= 0) {
			applyStatusDetails(list, callback);
			return;
		}

		// Drops the trailing comma, so user ids 5 and 9 are sent as "5,9".
		final String idList = sb.substring(0, sb.length() - 1).toString();

		// A newer status load cancels the older one, whose callback then never runs.
		if (this.statusSubscription != null) {
			this.statusSubscription.unsubscribe();
		}
		this.statusSubscription = Observable.just("").subscribeOn(Schedulers.io())
				.map(new Func1<String, LongSparseArray<StarVipApi.StarRecord>>() {
					@Override
					public LongSparseArray<StarVipApi.StarRecord> call(String s) {
						StarVipApi api = new StarVipApi();
						Map<Long, StarVipApi.StarRecord> result = api.fetchStarVipStatus(idList).getRecords();

						for (Map.Entry<Long, StarVipApi.StarRecord> entry : result.entrySet()) {
							if (entry.getKey() > 0 && entry.getValue() != null) {
								synchronized (statusCache) {
									statusCache.put(entry.getKey(), entry.getValue());
								}
							}
						}
						// Returns the whole shared cache, not just this batch. The subscriber
						// ignores it and reads through getCachedStatus instead.
						return statusCache;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<LongSparseArray<StarVipApi.StarRecord>>() {
					@Override
					public void call(LongSparseArray<StarVipApi.StarRecord> result) {
						applyStatusDetails(list, callback);
					}
				}, new Action1<Throwable>() {
					// Errors are swallowed and the callback is not run, so the caller gets no
					// signal on failure.
					@Override
					public void call(Throwable throwable) {
					}
				});
	}

	private void applyStatusDetails(final List<AuthorFollowEntity> list, final Runnable callback) {
		// Entities with no cached record keep their current status fields. The callback runs once,
		// after every entity has been visited.
		for (AuthorFollowEntity entity : list) {
			if (entity.userId > 0) {
				StarVipApi.StarRecord status = getCachedStatus(entity.userId);
				if (status != null) {
					entity.starStatus = status.starStatus;
					entity.tmeStarStatus = status.tmeStarStatus;
					entity.actorStatus = status.actorStatus;
				}
			}
		}
		if (callback != null) {
			callback.run();
		}
	}

	private StarVipApi.StarRecord getCachedStatus(long userId) {
		// Takes the same lock the io thread holds while writing.
		synchronized (statusCache) {
			return statusCache.get(userId);
		}
	}
	/**
	 * 关注成功且拿到歌手用户 id 后的回调
	 */
	public interface FollowCallback {
		/**
		 * Called on the caller's thread when the user id was already known, or on the main thread
		 * after a network lookup.
		 */
		void onFollowed();
	}
}
