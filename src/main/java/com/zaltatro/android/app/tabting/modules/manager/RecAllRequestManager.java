/*
 * Runs the home feed's background loads on RxJava: each public request method does its blocking
 * work on the io scheduler, then reports to ModuleManager on the Android main thread.
 * requestByModule, requestFriendSong and onlyRequestNewSong report a failure as null, while
 * requestShowData only logs it. requestByModule is the general path: it resets stored cache state,
 * asks each queued module's PageLoader for a request JSON, and sends all of them in one "requests"
 * array through RecAllProtocol. It then hands every typed entry back to its loader and lets
 * ModuleManager build the tab models. The other methods refresh single modules: live video pages,
 * the friend-sing list and new songs from NewSongDataManager. Every subscription goes into one
 * CompositeSubscription, so cancelRequests can stop them together.
 */
package com.zaltatro.android.app.tabting.modules.manager;

import android.text.TextUtils;

import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.modules.actions.ModuleActions;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.QueueCommand;
import com.zaltatro.android.app.tabting.feed.FriendSingCache;
import com.zaltatro.android.app.tabting.feed.PageLoader;
import com.zaltatro.android.app.tabting.feed.SongLoader;
import com.zaltatro.android.app.tabting.feed.VideoLoader;
import com.zaltatro.android.app.tabting.x.feed.data.response.BaseResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.PageData;
import com.zaltatro.android.app.tabting.request.RecAllProtocol;
import com.zaltatro.android.app.tabting.recommend.data.NewSongDataManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.userCenter.collect.RecommendUserList;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.fanxing.tingtab.KanVideoEntity;
import com.zaltatro.fanxing.tingtab.KanVideoProtocol;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RecAllRequestManager {
	/**
	 * Sends the combined JSON body and returns the parsed PageData. errorCode 1 is the only value
	 * treated as success in this class.
	 */
	private RecAllProtocol requestHelper;
	/**
	 * Only its section field is read, and it is passed to every loader's buildJson.
	 */
	private ModuleActions dataSource;
	/**
	 * Holds every subscription started here; cancelRequests unsubscribes them all together.
	 */
	private CompositeSubscription subscriptions;

	public RecAllRequestManager(ModuleActions dataSource) {
		this.dataSource = dataSource;
		this.requestHelper = new RecAllProtocol();
		subscriptions = new CompositeSubscription();
	}

	/**
	 * Resets the stored request time to 0 and all six data sessions to empty strings when module
	 * is 7, or when the cache has expired and module is not 2. For example, module 2 with an
	 * expired cache keeps its sessions, while module 7 is reset even with a fresh cache. The debug
	 * log is written only in the expiry case.
	 */
	private void clearHomeCache(int module) {
		if (module == 7
				|| (ModuleManager.getInstance().isCacheExpired() && module
						!= 2)) {
			if (DebugLog.enabled && module != 7) {
				DebugLog.debug("RecAllRequestManager", "超过4小时回到首页重置数据");
			}
			// 重置数据
			PreferenceStore.setRecListenRequestTime(0L);
			PreferenceStore.setRecNewSongDataSession("");
			PreferenceStore.setRecSpecialDataSession("");
			PreferenceStore.setRecLiveDataSession("");
			PreferenceStore.setRecVideoDataSession("");
			PreferenceStore.setRecCommentDataSession("");
			PreferenceStore.setRecSvDataSession("");
		}
	}

	/**
	 * 更新直播M/V数据
	 * 
	 * @param data
	 *            各模块当前数据，合并直播M/V数据后通知更新
	 */
	public void requestShowData(
			final int module,
			final LinkedHashMap<Integer, List<TabModel>> data) {
		// The map step runs on Schedulers.io() and the result is delivered on the main thread.
		// Inside it, the local VideoLoader named module hides the int parameter; the subscriber
		// below uses the int. Each non-empty list in data consumes one page of live videos,
		// starting at page 1. The loop stops at the first page that reports no next page or has no
		// videos.
		Subscription subscription = Observable
				.just((Object) null)
				.map(new Func1<Object, LinkedHashMap<Integer, List<TabModel>>>() {
					@Override
					public LinkedHashMap<Integer, List<TabModel>> call(
							Object s) {
						if (data != null && data.size() > 0) {
							LinkedHashMap<Integer, List<TabModel>> dataResult = new LinkedHashMap<Integer, List<TabModel>>();

							KanVideoProtocol videoRequest = new KanVideoProtocol();
							long userId = UserPrefs.getValidUserId();

							VideoLoader module = (VideoLoader)ModuleManager.getInstance().getModule("fx_show");

							int currentPage = 1;
							boolean cleared = false;
							for (Map.Entry<Integer, List<TabModel>> entry : data
									.entrySet()) {
								int updateModuleId = entry.getKey();
								List<TabModel> currModuleTabItems = entry
										.getValue();

								// Empty or null lists are skipped without fetching, so the page
								// counter only advances for filled lists. If every list is empty,
								// dataResult stays an empty map, the items are cleared, the page
								// is set to 1, and listeners are still notified with that empty
								// map.
								if (currModuleTabItems != null && currModuleTabItems.size() > 0) {
									boolean hasMore;
									KanVideoProtocol.KanVideoResult result = videoRequest.fetchKanVideos(
											userId, currentPage, 0, false);
									// A failed first page discards everything, so nothing is
									// notified and the page is not stored. A later failure keeps
									// the pages already added.
									if (result == null
											|| result.getErrorCode() != 0) {
										if (currentPage == 1) {
											dataResult = null;
										}
										break;
									}

									// Items are cleared only once the first page has arrived, so
									// old items go before the first page is added.
									if (currentPage == 1) {
										module.clearItems();
										cleared = true;
									}

									hasMore = false;

									List<KanVideoEntity> videos = result.getVideos();
									if (videos != null
											&& result.getVideos().size() > 0) {
										module.addItems(
												module.assignPages(
														currentPage,
														result.getVideos()
														));

										// Every tab item that has a loader gets a replacement
										// built by createResult for the same module id, appended
										// to that module's list in dataResult. The track cache is
										// updated with the growing list after each append.
										for (int z = 0, size = currModuleTabItems
												.size(); z < size; ++z) {
											TabModel tabItem = currModuleTabItems
													.get(z);
											if (tabItem != null) {
												QueueItem loader = tabItem.getLoader();

												if (loader != null) {
													TabModel newTabItem = module
															.createResult(
																	updateModuleId,
																	loader
																	);

													List<TabModel> itemInfo;

													if (dataResult
															.containsKey(updateModuleId)) {
														itemInfo = dataResult
																.get(updateModuleId);
													} else {
														itemInfo = new ArrayList<TabModel>();
													}
													itemInfo.add(newTabItem);
													dataResult.put(
															updateModuleId,
															itemInfo);

													RecAllDataDynSortHelper
															.getInstance()
															.updateTrackCache(
																	updateModuleId,
																	itemInfo);
												}
											}
										}

										// When a next page exists, currentPage is advanced before
										// the next entry is read. Example: with two filled lists,
										// page 1 reports a next page and page 2 does not, so the
										// second list fetches page 2, the loop breaks and setPage
										// receives 2. With only one filled list and a next page,
										// setPage also receives 2, although only page 1 was
										// fetched.
										hasMore = result.getHasNextLivePage();
										if (hasMore) {
											currentPage++;
										}
									}

									if (!hasMore) {
										break;
									}
								}
							}

							// Reached after a successful first page or when no fetch happened at
							// all; clearItems is called here only if the first-page branch did not
							// already clear.
							if (dataResult != null) {
								if (!cleared) {
									module.clearItems();
								}
								module.setPage(currentPage);
							}

							return dataResult;
						} else {
							return null;
						}
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object t) {
						// Runs on the main thread. A null map, from empty input or a failed first
						// page, produces no notification.
						onShowDataLoaded((LinkedHashMap<Integer, List<TabModel>>) t);
					}

					public void onShowDataLoaded(
							LinkedHashMap<Integer, List<TabModel>> t) {
						if (t != null) {
							// Passes the original data alongside the rebuilt map, keyed by the
							// same module ids.
							ModuleManager.getInstance().notifyPageUpdated(module, data,
									t);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable t) {
						onShowDataError(t);
					}

					// Errors are only logged; no listener is told the update failed.
					public void onShowDataError(Throwable throwable) {
						DebugLog.debug(
								"RecAllRequestManager",
								"直播5min更新数据异常："
										+ (throwable != null ? throwable
												.getMessage() : ""));
					}
				});
		subscriptions.add(subscription);
	}

	/**
	 * 请求好友唱模块数据
	 */
	public void requestFriendSong(final QueueItem item) {
		// A null item is reported at once on the calling thread, without starting any work.
		if (item == null) {
			ModuleManager.getInstance().notifyDataLoaded(null);
			return;
		}

		final String moduleName = "friend_sing";
		// Observable.just(1) supplies the value 1 that is passed as the second argument of
		// requestRecommendList.
		Subscription subscription = Observable
				.just(1)
				.subscribeOn(Schedulers.io())
				.map(new Func1<Integer, List<TabModel>>() {
					@Override
					public List<TabModel> call(Integer s) {
						List<TabModel> dataInfoList = new ArrayList<TabModel>();
						FriendSingCache module = (FriendSingCache) ModuleManager
								.getInstance().getModule(moduleName);

						ArrayList<ContactRegisterUserEntity> recommendList = new ArrayList<ContactRegisterUserEntity>();
						MsgFilterConfig resultEntity = new RecommendUserList(0)
								.requestRecommendList(recommendList, s);

						// If the request returns null or no friend_sing loader is registered, an
						// empty list, not null, reaches notifyDataLoaded.
						if (resultEntity != null && module != null) {
							ArrayList<MsgFilterConfig.MsgFilterItem> msgFilterItems = resultEntity
									.getItems();
							if (msgFilterItems != null) {
								// Items are removed in place. The i-- makes the loop revisit the
								// same index, which now holds the next item, so adjacent matches
								// are all removed. Null entries are skipped but stay in the list
								// passed to replaceItems.
								for (int i = 0; i < msgFilterItems.size(); i++) {
									MsgFilterConfig.MsgFilterItem c = msgFilterItems.get(i);
									if (c == null) {
										continue;
									}
									if (c.getType() == 1 || c.getType() == 2) {
										// 过滤掉类型为1或2的条目
										msgFilterItems.remove(i--);
									}
								}
								module.replaceItems(msgFilterItems);
							}

							// createResult runs even when getItems returned null, and a null
							// result is simply not added.
							TabModel createResult = module.createResult(0,
									item);
							if (createResult != null) {
								dataInfoList.add(createResult);
							}
						}

						return dataInfoList;

					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<TabModel>>() {
					@Override
					public void call(List<TabModel> t) {
						onFriendSongLoaded(t);
					}

					public void onFriendSongLoaded(List<TabModel> t) {
						ModuleManager.getInstance().notifyDataLoaded(t);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable t) {
						onFriendSongError(t);
					}

					// Any error in the chain reports null, the same value used for a null item.
					public void onFriendSongError(Throwable t) {
						ModuleManager.getInstance().notifyDataLoaded(null);
					}
				});

		subscriptions.add(subscription);
	}

	/**
	 * 取消所有请求
	 */
	public void cancelRequests() {
		// Unsubscribing a CompositeSubscription also unsubscribes any subscription added to it
		// later, so requests started after this call are cancelled at once.
		subscriptions.unsubscribe();
	}

	/**
	 * Same rule as clearHomeCache with module 6 added: module 6 forces a refresh even with a fresh
	 * cache, but does not clear the stored sessions.
	 */
	private boolean isForceRefresh(int module) {
		return module == 7 || module == 6
				|| (ModuleManager.getInstance().isCacheExpired() && module != 2);
	}

	/**
	 * 按模块请求各个模块的内容<br>
	 */
	public void requestByModule(final PlayQueueState state) {
		Subscription subscription = Observable
				.just("")
				.subscribeOn(Schedulers.io())
				.map(new Func1<String, List<TabModel>>() {
					@Override
					public List<TabModel> call(String s) {
						// 构造请求
						List<TabModel> TabModels = null;
						PageData query = null;
                        if(state==null && DebugLog.enabled){
                            throw new RuntimeException("EachReqWrap can't be NULL");
                        }

                        // 清理首页数据缓存
                        clearHomeCache(state.maxSize);

                        // clearHomeCache has already run, so the sessions and request time are
                        // reset before any loader builds its JSON. buildRequests then calls
                        // prepareRequest, which checks the same condition again.
                        JSONArray requests = buildRequests(state);

                        JSONObject requestObj = new JSONObject();
                        // When no module produced a request, nothing is sent. An empty PageData
                        // with errorCode 1 is passed on instead, so handleResponse still runs and
                        // a result is still notified.
                        if(requests!=null && requests.length()>0) {
                            try {
                                requestObj.put("requests", requests);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // 执行请求
                            query = requestHelper.requestRecAll(requestObj.toString());
                            // dispatchResponse runs before handleResponse, so each loader has
                            // received its entry before ModuleManager builds the tab models.
                            dispatchResponse(state, query);
                        }else{
                            query = new PageData();
                            query.errorCode = 1;
                        }

						// 处理响应数据
						TabModels = ModuleManager.getInstance()
								.handleResponse(state,
										query);

						return TabModels;
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<TabModel>>() {
					@Override
					public void call(List<TabModel> t) {
						onModuleSongsLoaded(t);
					}

					public void onModuleSongsLoaded(List<TabModel> t) {
						ModuleManager.getInstance()
								.notifySongsUpdated(t, state);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable t) {
						onModuleSongsError(t);
					}

					// Errors report null to notifySongsUpdated with the same state, so the caller
					// is still answered.
					public void onModuleSongsError(Throwable t) {
						DebugLog.debug("RecAllRequestManager",
								"requestByModule throwable: "
										+ (t == null ? "null" : t
												.getMessage()));
						ModuleManager.getInstance()
								.notifySongsUpdated(null, state);
					}
				});
		subscriptions.add(subscription);
	}

    /**
     * Returns null for a null state or an empty queue, and an empty array when no loader produced
     * a request; requestByModule treats both as nothing to send.
     */
    private JSONArray buildRequests(PlayQueueState state){
        if(state==null){
            return null;
        }

        JSONArray requests = new JSONArray();
        List<QueueItem> requestQueue = state.requestQueue;

        if(requestQueue!=null && requestQueue.size()>0){
            List<QueueItem> shouldRequestModules = new ArrayList<>();
            List<QueueItem> shouldNotRequestModules = new ArrayList<>();

            JSONObject request;

            // Evaluated once, before prepareRequest, and shared by every loader in this pass.
            boolean isForceRefresh = isForceRefresh(state.maxSize);
            prepareRequest(state.maxSize);

            for (int i = 0; i < requestQueue.size(); i++) {
                QueueItem queueItem = requestQueue.get(i);
                if(queueItem == null || TextUtils.isEmpty(queueItem.getKey())){
                    continue;
                }
                // Queue keys are mapped to module names through TabConfig. A key that maps to no
                // name is skipped silently, while a name with no loader lands in the not-requested
                // list.
                String moduleName = TabConfig.ModuleConfig.getName(queueItem.getKey());
                if(TextUtils.isEmpty(moduleName)){
                    continue;
                }

                PageLoader loader = ModuleManager.getInstance().getModule(moduleName);
                if (loader != null) {
                    request = loader.buildJson(state,
                            isForceRefresh, dataSource.section);
                } else {
                    request = null;
                }

                // A loader that returns null is treated as needing no request this time. The two
                // lists exist only for the debug log below and are cleared afterwards.
                if (request != null) {
                    requests.put(request);
                    shouldRequestModules.add(queueItem);
                } else {
                    shouldNotRequestModules.add(queueItem);
                }
            }

            // 日志
            if (DebugLog.enabled) {
                if (shouldNotRequestModules.size() > 0) {
                    DebugLog.info("RecAllDataDynSortHelper_Req",
                            "不需要请求接口的模块 ---> "
                                    + RecAllDataDynSortHelper
                                    .formatList(shouldNotRequestModules) + "\n");
                }

                if (shouldRequestModules.size() > 0) {
                    DebugLog.info("RecAllDataDynSortHelper_Req",
                            "实际请求接口的模块 ---> "
                                    + RecAllDataDynSortHelper
                                    .formatList(shouldRequestModules) + "\n");
                }
            }
            shouldNotRequestModules.clear();
            shouldRequestModules.clear();

            return requests;
        }
        return null;
    }

    /**
     * Only a response with errorCode 1 and non-null entries is dispatched. errorCode 1 with null
     * entries does nothing and is not reported.
     */
    private void dispatchResponse(PlayQueueState state, PageData responseEntity){
        if(state == null){
            return;
        }else if(responseEntity!=null && responseEntity.errorCode==1 && responseEntity.entries!=null){
            List<BaseResponse> responseList = responseEntity.entries;
            if(responseList!=null && responseList.size()>0){
                for(BaseResponse response : responseList){
                    if(TextUtils.isEmpty(response.type)){
                        continue;
                    }


                    // Entries are routed by their type string, used both as the command key in
                    // state and as the module name, without the TabConfig mapping used in
                    // buildRequests.
                    QueueCommand command = state.getCommand(response.type);
                    // An entry with an unrecognised type is skipped, as handleResponse skips it.
                    PageLoader loader;
                    try {
                        loader = ModuleManager.getInstance().getModule(
                                response.type);
                    } catch (RuntimeException e) {
                        loader = null;
                    }

                    if (loader != null) {
                        loader.onResponse(state, command, response);
                    }
                }
            }
        }else if(responseEntity==null){
            return;
        }else if(responseEntity.errorCode!=1){
                ExceptionReporter reporter = ExceptionReporter.getInstance();
                reporter.report(
                        11263256,
                        "responseEntity.status: " + responseEntity.errorCode
                                + " ; responseEntity.errcode: "
                                + responseEntity.page
                                + " ; responseEntity.error: "
                                + responseEntity.errorMessage);
            }
        return;
    }

	/**
	 * 只请求新歌模块
	 */
	public void onlyRequestNewSong(final PlayQueueState state) {
		// maxSize is read on the calling thread when this method is called, before any work is
		// scheduled.
		final int maxSize = state.maxSize;
		Subscription subscription = Observable
				.just("")
				.subscribeOn(Schedulers.io())
				.map(new Func1<String, List<TabModel>>() {
					@Override
					public List<TabModel> call(String s) {
						// 清理首页数据缓存
						prepareRequest(maxSize);

						List<KGSong> songs;
						// Example: maxSize 7 is always a forced refresh, so prepareRequest resets
						// the three page counters and the home cache, and the songs come from
						// getNetSongs. Any other value uses getSongs with the same arguments.
						if(maxSize != 7) {
							songs = NewSongDataManager
									.getInstance().getSongs(
											SongLoader.toRecType(maxSize),
											5);
						}else{
							songs = NewSongDataManager
									.getInstance().getNetSongs(
											SongLoader.toRecType(maxSize),
											5);
						}

						// loadSongs turns the songs into tab models for state. The result, or null
						// on error, goes to notifySongsUpdated on the main thread, as in
						// requestByModule.
						return ModuleManager.getInstance().loadSongs(songs, state);
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<TabModel>>() {
					@Override
					public void call(List<TabModel> t) {
						onNewSongsLoaded(t);
					}

					public void onNewSongsLoaded(List<TabModel> t) {
						ModuleManager.getInstance()
								.notifySongsUpdated(t, state);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable t) {
						onNewSongsError(t);
					}

					public void onNewSongsError(Throwable t) {
						DebugLog.debug("RecAllRequestManager",
								"onlyRequestNewSong throwable: "
										+ (t == null ? "null" : t
												.getMessage()));
						ModuleManager.getInstance()
								.notifySongsUpdated(null, state);
					}
				});
		subscriptions.add(subscription);
	}

    /**
     * When isForceRefresh holds, the special, video and comment page counters go back to 1 before
     * clearHomeCache runs; only those three stored pages are reset.
     */
    private void prepareRequest(int module) {
		// 需要强制刷新时重置分页
		if(isForceRefresh(module)){
			PreferenceStore.setRecSpecialDataPage(1);
			PreferenceStore.setRecVideoDataPage(1);
			PreferenceStore.setRecCommentDataPage(1);
		}
		clearHomeCache(module);
	}
}
