/*
 * Singleton that loads the user's grade info from a file-backed key-value cache and from the
 * server, saves successful results back, and broadcasts them to registered listeners on the main
 * thread. Each request builds an RxJava chain: it reads the cache on an io thread, moves to the
 * main thread to notify, and in the full requests moves back to io to call the loader. The latest
 * chain is kept in subscription so cancelRequest can stop it. A cached entry counts only when it
 * succeeded and belongs to the current user ID.
 */
package com.zaltatro.android.app.usergrade;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.UserGradeInfoNew;
import com.zaltatro.common.useraccount.api.UserGradeInfoLoader;
import com.zaltatro.common.useraccount.entity.LegacyUserGradeInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.TypedObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 用户等级数据拉取工具类
 */
public final class UserGradeInfoHelper {
	/**
	 * 单例实例
	 */
	private static volatile UserGradeInfoHelper instance;
	/**
	 * 用户等级监听列表
	 */
	private SparseArray<WeakReference<UserGradeListener>> listeners = new SparseArray<>();
	/**
	 * 内置缓存
	 */
	private KeyValueStore cache = KeyValueStore.open(new LocalFile(
			KGCommonApplication.getContext().getFilesDir(), "user_grade_info"));

	/**
	 * Reads and writes the JSON stored under the new cache key.
	 */
	private Gson gson = new Gson();

	/**
	 * 获取当前实例
	 *
	 * @return 实例
	 */
	public static UserGradeInfoHelper getInstance() {
		// Double-checked locking. Because instance is volatile, other threads see the fully built
		// object.
		if (instance == null) {
			synchronized (UserGradeInfoHelper.class) {
				if (instance == null) {
					instance = new UserGradeInfoHelper();
				}
			}
		}
		return instance;
	}

	private UserGradeInfoHelper() {

	}

	/**
	 * 注册用户等级变更监听
	 */
	public void registerListener(UserGradeListener listener) {
		if (listener == null) {
			return;
		}
		// Listeners are keyed by hashCode, so registering the same listener twice does nothing,
		// and a second listener with an equal hash code is ignored.
		int listenerId = listener.hashCode();
		if (listeners.indexOfKey(listenerId) >= 0) {
			return;
		}

		// Held weakly, so this helper does not keep a listener alive, and callers must keep their
		// own reference.
		listeners.put(listenerId, new WeakReference<>(listener));
	}

	/**
	 * 取消用户等级变更监听
	 */
	public void unregisterListener(UserGradeListener listener) {
		if (listener == null) {
			return;
		}
		int listenerId = listener.hashCode();
		if (listeners.indexOfKey(listenerId) >= 0) {
			listeners.remove(listenerId);
		}
	}

	/**
	 *
	 回调用户等级变更监听函数
	 *
	 * @param ugin
	 *            用户等级信息
	 */
	private void notifyGradeChanged(UserGradeInfoNew ugin) {
		// Looping over a clone lets a callback register or unregister listeners without disturbing
		// this loop. Cleared references are skipped but stay in the map.
		SparseArray<WeakReference<UserGradeListener>> snapshot = listeners.clone();
		int count = snapshot.size();

		for (int i = 0; i < count; i++) {
			WeakReference<UserGradeListener> listener = snapshot.valueAt(i);
			UserGradeListener gradeListener = listener.get();
			if (gradeListener != null) {
				// ugin can be null. The request chains send null when no valid grade is found or a
				// request fails.
				gradeListener.onGradeChanged(ugin);
			}
		}
	}

	/**
	 * 回调用户等级清除监听函数
	 */
	private void notifyCleared() {
		SparseArray<WeakReference<UserGradeListener>> snapshot = listeners.clone();
		int count = snapshot.size();

		for (int i = 0; i < count; i++) {
			WeakReference<UserGradeListener> listener = snapshot.valueAt(i);
			UserGradeListener gradeListener = listener.get();
			if (gradeListener != null) {
				gradeListener.onCleared();
			}
		}
	}

	/**
	 * 停止网络请求
	 */
	private void cancelRequest() {
		if (subscription == null) {
			return;
		}
		// Unsubscribing stops later stages from notifying. Setting it to null marks that no chain
		// is in flight.
		subscription.unsubscribe();
		subscription = null;
	}

	/**
	 * 清除数据
	 */
	public void clear() {
		cancelRequest();

		// clear also drops every listener, whereas clearAndNotify keeps them and calls onCleared
		// on them.
		listeners.clear();
	}

	/**
	 * 立即刷新本地缓存值,以便UI及时响应
	 */
	public void refreshLocal() {
		if (!UserPrefs.isLoggedIn()) {
			return;
		}
		// Index 0 holds the grade and index 1 the local millis, as written by saveLocalUserGrade.
		// This runs synchronously on the caller's thread.
		long[] info = PreferenceManager2.getInstance().getLocalUserGrade();
		UserGradeInfoNew ugin = new UserGradeInfoNew();
		ugin.currentGrade =(int) info[0];
		ugin.localMillis = info[1];
		notifyGradeChanged(ugin);
	}

	/**
	 * 更新当前等级的完成百分比
     */
	public void updateFinishPercent(final int finishPercent) {
		if (!UserPrefs.isLoggedIn()) {
			return;
		}
		// Reads the cache on io, overwrites only the percent, and notifies on the main thread. The
		// change is not saved back, and a missing or other user's entry notifies null. This chain
		// is not stored in subscription.
		Observable.just(Integer.valueOf(finishPercent)).observeOn(Schedulers.io()).map(new Func1() {
			@Override
			public Object call(Object obj) {
				return updatePercent((Integer) obj);
			}

			public UserGradeInfoNew updatePercent(Integer finishPercent) {
				UserGradeInfoNew ugin = readCachedValidGrade();
				if (ugin != null) {
					ugin.finish_percent = finishPercent;
					ugin.isUpdateFinishPercent = true;
				}
				return ugin;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
			@Override
			public void call(Object obj) {
				notifyGrade((UserGradeInfoNew) obj);
			}

			public void notifyGrade(UserGradeInfoNew dataResult) {
				notifyGradeChanged(dataResult);
			}
		});
	}

	private Subscription subscription;

	/**
	 * 拉取用户最新的升级信息<br>
	 * 1.本地缓存读取 2.网络数据拉取 3.本地数据更新 4.通知各监听者
	 */
	public void requestUserGrade() {
		cancelRequest();

		// Listeners can hear twice: first the cached value or null, then the server or merged
		// result.
		subscription = Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1() {
			@Override
			public Object call(Object obj) {
				return fetchLocalGrade(obj);
			}

			public UserGradeInfoNew fetchLocalGrade(Object emptyObj) {
				UserGradeInfoNew info = readCachedGradeInfo();//读取本地保存的等级信息

				if (UserGradeInfoNew.isSucceed(info) && info.userID == UserPrefs.getUserId()) {
					return info;
				}
				return null;
			}
		}).observeOn(AndroidSchedulers.mainThread()).map(new Func1() {
			@Override
			public Object call(Object obj) {
				return notifyAndPass((UserGradeInfoNew) obj);
			}

			public UserGradeInfoNew notifyAndPass(UserGradeInfoNew localInfo) {
				notifyGradeChanged(localInfo);
				return localInfo;
			}
		}).observeOn(Schedulers.io()).map(new Func1() {
			@Override
			public Object call(Object obj) {
				return mergeServerGrade((UserGradeInfoNew) obj);
			}

			public UserGradeInfoNew mergeServerGrade(UserGradeInfoNew localInfo) {
				// Until the listen-time flag is set, an older serialized record under the old key
				// is migrated. If that record is valid and belongs to this user, its millis and
				// grade seed localInfo before the server call.
				if (!AudioEffectPreferences.getInstance().isListenTimeUpdate()) {
					LegacyUserGradeInfo mgUserGradeInfo = (LegacyUserGradeInfo) UserGradeInfoHelper.this.readCacheObject(
							"_acache_key_user_grade_info", LegacyUserGradeInfo.class);

					if (mgUserGradeInfo != null && LegacyUserGradeInfo.isValid(mgUserGradeInfo)
							&& mgUserGradeInfo.userId == UserPrefs.getUserId()) {

						UserGradeInfoNew newInfo = fetchServerGrade(null);
						if (localInfo == null) {
							localInfo = new UserGradeInfoNew();
						}
						// Example: old localMillis 1,000,000,000 gives 1,000,000 seconds. With
						// d_sec 999,400, diff_sec becomes 600. A result of zero or less leaves
						// diff_sec unchanged.
						if (newInfo != null && mgUserGradeInfo.localMillis / 1000L - newInfo.d_sec > 0L) {
							localInfo.diff_sec = (mgUserGradeInfo.localMillis / 1000L - newInfo.d_sec);
						}
						localInfo.localMillis = mgUserGradeInfo.localMillis;
						localInfo.currentGrade = mgUserGradeInfo.grade;
					}
				}
				UserGradeInfoNew newInfo = fetchServerGrade(localInfo);

				boolean isSuccess = UserGradeInfoNew.isSucceed(newInfo);

				if (isSuccess)
				{
					// The larger of the local and server millis is kept, so a newer local
					// timestamp survives the save.
					newInfo.localMillis = Math.max(localInfo != null ? localInfo.localMillis : 0L, newInfo.localMillis);
					UserGradeInfoHelper.this.saveCachedGradeInfo(newInfo);
					PreferenceManager2.getInstance().saveLocalUserGrade(newInfo.currentGrade, newInfo.localMillis);

					if (!AudioEffectPreferences.getInstance().isListenTimeUpdate()) {

						// The old record is removed and the flag set only after a success, so a
						// failed attempt tries the migration again next time.
						UserGradeInfoHelper.this.cache.remove("_acache_key_user_grade_info");
						AudioEffectPreferences.getInstance().setListenTimeUpdate(true);
					}

				}
				// On failure listeners get localInfo, which may be null or hold the migrated
				// values.
				return isSuccess ? newInfo : localInfo;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

			@Override
			public void onNext(Object obj) {
				notifyGrade((UserGradeInfoNew) obj);
			}

			public void notifyGrade(UserGradeInfoNew dataResult) {
				notifyGradeChanged(dataResult);
			}

			@Override
			public void onError(Throwable t) {
				// Any error in the chain notifies listeners with null. The error is traced only
				// when debug logging is on.
				notifyGradeChanged(null);
				if (DebugLog.isDebug) {
					DebugLog.trace(t);
				}
			}

			@Override
			public void onCompleted() { }
		});
	}

	/**
	 * 从本地缓存中读取用户等级信息
	 *
	 * @return 用户等级信息
	 */
	private UserGradeInfoNew readCachedGradeInfo() {
		UserGradeInfoNew info = null;
		try {
			String infoStr = cache.getAsString("_acache_key_user_grade_info_new");

			if (!TextUtils.isEmpty(infoStr)) {
				info = gson.fromJson(infoStr, UserGradeInfoNew.class);
			}
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(11930491, 1,
					Log.getStackTraceString(e));
		}

		return info;
	}

	/**
	 * 将用户信息对象保存到本地缓存
	 *
	 * @param newGradeInfo
	 *            用户信息对象
	 */
	private void saveCachedGradeInfo(UserGradeInfoNew newGradeInfo) {
		if (newGradeInfo == null) {
			return;
		}
		try {
			String jsonStr = gson.toJson(newGradeInfo);
			cache.put("_acache_key_user_grade_info_new", jsonStr);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(11930491, 2,
					Log.getStackTraceString(e));
		}
	}

	/**
	 * 清除数据并重置状态值
	 */
	public void clearAndNotify() {
		cancelRequest();

		notifyCleared();
	}

	/**
	 *
	 刷新用户级别数据
	 *
	 * @param immediate
	 *            true:先取消当前请求再刷新; false:不取消当前请求
	 */
	public void refreshUserGrade(boolean immediate) {
		if (immediate) {
			cancelRequest();
		}
		// Refreshes from the cache only, with no server call, and subscribeOn runs the read on io.
		// With immediate false, the previous subscription is overwritten without being
		// unsubscribed, so both chains can still notify.
		subscription = Observable.just((Object) Observable.empty()).subscribeOn(Schedulers.io())
				.map(new Func1() {
					@Override
					public Object call(Object obj) {
						return readLocalGrade((Observable) obj);
					}

					public UserGradeInfoNew readLocalGrade(Observable<Object> o) {
						UserGradeInfoNew localInfo = readCachedGradeInfo();
						// 读取本地的等级信息
						if (UserGradeInfoNew.isSucceed(localInfo)
								&& localInfo.userID == UserPrefs.getUserId()) {
							return localInfo;
						}
						return null;
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1() {
					@Override
					public void call(Object obj) {
						notifyGrade((UserGradeInfoNew) obj);
					}

					public void notifyGrade(UserGradeInfoNew dataResult) {
						notifyGradeChanged(dataResult);
					}
				}, new Action1() {
					@Override
					public void call(Object obj) {
						handleError((Throwable) obj);
					}

					public void handleError(Throwable t) {
						notifyGradeChanged(null);
						if (DebugLog.isDebug) {
							DebugLog.trace(t);
						}
					}
				});
	}

	/**
	 * 刷新用户等级数据<br>
	 * 条件:保证网络环境可用
	 */
	public void refreshIfNetworkAvailable() {
		cancelRequest();

		subscription = Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1() {
			@Override
			public Object call(Object obj) {
				return fetchIfOnline(obj);
			}

			public UserGradeInfoNew fetchIfOnline(Object emptyObj) {
				// Without a network the chain emits null, and notifyGrade skips null, so listeners
				// hear nothing.
				boolean hasNetwork = DisplayUtils
						.isNetworkAvailable(KGCommonApplication.getContext());
				if (!hasNetwork)
					return null;
				UserGradeInfoNew localInfo = readCachedGradeInfo();

				if ((UserGradeInfoNew.isSucceed(localInfo)
						&& localInfo.userID == UserPrefs.getUserId()) == false)
					localInfo = null;
				UserGradeInfoNew newInfo = fetchServerGrade(localInfo);
				boolean isSuccess = UserGradeInfoNew
						.isSucceed(newInfo);

				if (isSuccess) {
					newInfo.localMillis = Math.max(localInfo != null ? localInfo.localMillis : 0L,
							newInfo.localMillis);
					UserGradeInfoHelper.this.saveCachedGradeInfo(newInfo);
					PreferenceManager2.getInstance().saveLocalUserGrade(newInfo.currentGrade,
							newInfo.localMillis);
				}
				// Unlike requestUserGrade, this sends no cache-first notification, and a failure
				// emits null, which is not forwarded.
				return isSuccess ? newInfo : null;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

			@Override
			public void onNext(Object obj) {
				notifyGrade((UserGradeInfoNew) obj);
			}

			@Override
			public void onCompleted() {

			}

			public void notifyGrade(UserGradeInfoNew dataResult) {
				if (dataResult != null) {
					notifyGradeChanged(dataResult);
				}
			}

			@Override
			public void onError(Throwable t) {
				if (DebugLog.isDebug) {
					DebugLog.trace(t);
				}
			}
		});
	}

	/**
	 * 同步拉取用户等级信息
	 *
	 * @param localInfo
	 *            本地用户等级信息
	 * @return 用户升级信息;请调用 UserGradeInfoNew.isSucceed 判断是否成功
	 */
	private UserGradeInfoNew fetchServerGrade(UserGradeInfoNew localInfo) {
		if (DebugLog.isDebug && localInfo != null) {
			DebugLog.info("UserGradeInfoHelper", "localInfo:" + localInfo.toString());
		}
		// A blocking call. Every caller shown runs it on an io scheduler.
		UserGradeInfoNew remoteInfo = new UserGradeInfoLoader().fetchGradeInfo(1, localInfo);
		if (localInfo != null && remoteInfo != null) {
			// diff_sec is local seconds minus server d_sec, clamped at zero. Local 1,000,500 and
			// d_sec 1,000,800 give 0, and 1,000,900 with the same d_sec gives 100.
			remoteInfo.diff_sec = Math.max(localInfo.localMillis / 1000L - remoteInfo.d_sec, 0L);
		}
		return remoteInfo;
	}

	public Object readCacheObject(String key, Class clazz) {
	    byte[] data = cache.getBytes(key);
	    if (data != null) {
	      ByteArrayInputStream byteArrayInputStream = null;
	      ObjectInputStream objectInputStream = null;
	      try {
	        byteArrayInputStream = new ByteArrayInputStream(data);
	        // The stream is built with the expected class. Any read or cast failure is logged, and
	        // the method returns null.
	        objectInputStream = new TypedObjectInputStream(byteArrayInputStream, clazz);
	        return objectInputStream.readObject();
	      } catch (Exception e) {
	        DebugLog.error(e);
	      } finally {
	        // Both streams are closed separately, so a failure closing one does not skip the
	        // other.
	        if (byteArrayInputStream != null) {
	          try {
	        	  byteArrayInputStream.close();
	          } catch (IOException e) {
	            DebugLog.error(e);
	          }
	        }
	        if (objectInputStream != null) {
	          try {
	        	  objectInputStream.close();
	          } catch (IOException e) {
	            DebugLog.error(e);
	          }

	        }
	      }
	    }
	    return null;
	}


	/**
	 * 从本地缓存中读取有效{@link UserGradeInfoNew}
	 *
	 * @return {@link UserGradeInfoNew}
	 */
	private UserGradeInfoNew readCachedValidGrade() {
		UserGradeInfoNew localInfo = readCachedGradeInfo();

		// Uses the same validity rule as the request chains: succeeded and matching the logged-in
		// user ID.
		if (UserGradeInfoNew.isSucceed(localInfo)
				&& localInfo.userID == UserPrefs.getUserId()) {
			return localInfo;
		}
		return null;
	}

	/**
	 * Reads the cache synchronously on the calling thread.
	 */
	public static UserGradeInfoNew getCachedGrade() {
		return getInstance().readCachedValidGrade();
	}

	/**
	 *
	 用户等级监听接口
	 *
	 */
	public interface UserGradeListener {
		/**
		 * 用户等级变更通知
		 *
		 * @param ugin
		 *            用户等级变更信息
		 */
		void onGradeChanged(UserGradeInfoNew ugin);

		/**
		 * 用户等级清除通知
		 */
		void onCleared();
	}

}
