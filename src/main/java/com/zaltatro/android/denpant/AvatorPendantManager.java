/*
 * Keeps the current user's pendant model in memory, loads it from a local cache or from the
 * repository, and posts each accepted model as a DenpantChangeEvent on the default EventBus.
 * queryCachePendant reads the cache on an io thread and, when asked, chains into queryPendant for
 * the user captured before the read. queryPendant stores and caches a fetched model only while
 * that user is still the logged-in one. The volatile pendantModel is shared between these
 * background callbacks and the getters, and getPendantData drops it once its user id stops
 * matching the login. Each kind of work keeps its own Subscription, so a new call cancels the
 * previous one of that kind.
 */
package com.zaltatro.android.denpant;

import android.text.TextUtils;

import com.zaltatro.android.denpant.cache.PendantCache;
import com.zaltatro.android.denpant.event.DenpantChangeEvent;
import com.zaltatro.android.denpant.model.AvatorPendantModel;
import com.zaltatro.android.denpant.model.PendantRepository;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AvatorPendantManager {

	/**
	 * Volatile is what makes the double-checked locking in getInstance correct: other threads
	 * cannot see a half-built instance through this field.
	 */
	private volatile static AvatorPendantManager instance = null;

	/**
	 * Held so the next queryPendant call can unsubscribe a fetch that is still running.
	 */
	private Subscription pendantQuery;

	/**
	 * Held so the next queryCachePendant call can unsubscribe a cache read that is still running.
	 */
	private Subscription cacheQuery;

	private Subscription updateSubscription;

	/**
	 * Written from io-thread callbacks and read on the caller's thread, hence volatile; null means
	 * no pendant is known for the current user.
	 */
	private volatile AvatorPendantModel pendantModel = null;

	public static AvatorPendantManager getInstance() {

		if (instance == null) {

			synchronized (AvatorPendantManager.class) {

				if (instance == null) {

					instance = new AvatorPendantManager();

				}

			}
		}
		return instance;
	}

	private AvatorPendantManager() {

	}

	public void updatePendant(AvatorPendantModel pendant) {

		if (DebugLog.isDebug) {
			DebugLog.logDebug("AvatorDenpantmanager", "updateAvatorDenpant\uff1a" + pendant);
		}

		// Null or unsuccessful models are ignored, so the previously held model and cache stay as
		// they were.
		if (pendant != null && pendant.isSuccess()) {

			pendantModel = pendant;

			// post event
			EventBus.getDefault().post(new DenpantChangeEvent(pendant));

			// save cache

			SubscriptionUtils.unsubscribe(updateSubscription);

			// The cache write runs on an io thread. The previous write is unsubscribed first, so a
			// save of an older model that has not started yet can be dropped.
			updateSubscription = Observable.create(new Observable.OnSubscribe<Object>() {
				@Override
				public void call(Subscriber<? super Object> subscriber) {
					PendantCache.saveCache(pendant);
					subscriber.onCompleted();
				}
			}).subscribeOn(Schedulers.io()).subscribe();

		}


	}

	public void queryCachePendant(final boolean retryOnFail) {

		if (DebugLog.isDebug) {
			DebugLog.logDebug("AvatorDenpantmanager", "queryCacheAvatorDenpant\uff1a" + retryOnFail);
		}

		SubscriptionUtils.unsubscribe(cacheQuery);

		// Both values are read on the calling thread before any background work, so the cache read
		// and the follow-up fetch target the user who was logged in at call time.
		final long userId = UserPrefs.getValidUserId();

		final String accountName = UserPrefs.getLoginAccountName();

		cacheQuery = Observable.just(userId).map(new Func1<Long, AvatorPendantModel>() {
			@Override
			public AvatorPendantModel call(Long aLong) {
				return PendantCache.loadCache(userId);
			}
		}).subscribeOn(Schedulers.io()).subscribe(new Action1<AvatorPendantModel>() {
			@Override
			public void call(AvatorPendantModel avatorPendantModel) {
				if (DebugLog.isDebug) {
					DebugLog.logDebug("AvatorDenpantmanager", "queryCacheAvatorDenpant\uff1a" + avatorPendantModel);
				}
				if (avatorPendantModel != null && avatorPendantModel.isSuccess()) {
					// Stamping the id lets getPendantData later detect that the logged-in user has
					// changed.
					avatorPendantModel.setUser_id(userId);
					// Sticky, unlike the other posts, so subscribers that register later still
					// receive the last cached pendant.
					EventBus.getDefault().postSticky(new DenpantChangeEvent(avatorPendantModel));
					pendantModel = avatorPendantModel;
				}

				// This runs whether or not the cache held a usable model, so with retryOnFail true
				// a network fetch always follows the cache read.
				if (retryOnFail) {
					queryPendant(userId, accountName);
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				// A failed cache read also falls through to the network fetch when retryOnFail is
				// set.
				if (retryOnFail) {
					queryPendant(userId, accountName);
				}
			}
		});

	}



	public void queryPendant(final long userId, String accountName) {

		if (DebugLog.isDebug) {
			DebugLog.logDebug("AvatorDenpantmanager", "queryAvatorDenpant\uff1a" + userId);
		}

		SubscriptionUtils.unsubscribe(pendantQuery);

		pendantQuery = PendantRepository.fetch(userId, accountName).subscribeOn(Schedulers.io()).subscribe(new Action1<AvatorPendantModel>() {
			@Override
			public void call(AvatorPendantModel avatorPendantModel) {
				if (DebugLog.isDebug) {
					DebugLog.logDebug("AvatorDenpantmanager", "queryAvatorDenpant\uff1a" + avatorPendantModel);
				}
				if (avatorPendantModel != null && avatorPendantModel.isSuccess()) {
					avatorPendantModel.setUser_id(userId);

					// If the login changed during the fetch, the result is not kept or cached, but
					// the event below is still posted.
					if (userId == UserPrefs.getValidUserId()) {
						pendantModel = avatorPendantModel;

						PendantCache.saveCache(avatorPendantModel);
					}

					EventBus.getDefault().post(new DenpantChangeEvent(avatorPendantModel));
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				// Fetch errors are only printed, and the held model is left unchanged.
				throwable.printStackTrace();
			}
		});


	}

	public AvatorPendantModel.DenpantData getPendantData() {

		// Returns null whenever no valid user is logged in, even if a model is still held.
		if (!UserPrefs.hasValidUser()) {
			return null;
		}

		if (pendantModel == null) {
			return null;
		} else if (UserPrefs.getValidUserId() != pendantModel.getUser_id()) {
			// Example: the model holds user 100 and the login is now user 200, so the model is
			// cleared and null is returned until a later query fills it again.
			pendantModel = null;
			return null;
		}

		return pendantModel.getData();
	}

	public boolean hasPendant() {

		AvatorPendantModel.DenpantData pendantData = getPendantData();

		if (pendantData == null) {
			return false;
		}

		String source = PendantUtils.getPendantSource(pendantData);

		// A non-empty dynamic or static URL counts as having a pendant.
		return !TextUtils.isEmpty(source);
	}
}
