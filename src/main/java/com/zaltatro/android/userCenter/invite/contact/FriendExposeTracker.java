/*
 * Reports a trace event once per user id for friend-recommendation items that become visible in a
 * list. Callers pass an inclusive index range and the full list to expose. expose copies the list
 * and posts it to an ExposeHandler, but only while the host fragment's last lifecycle event is 2
 * or 3. The handler walks the range on its looper, pulls a user id from each supported item type
 * and hands it to reportExpose. The reported-id set is touched only from handler messages, so
 * deduplication runs on one thread. A lifecycle event of 7 quits the handler's looper and drops
 * the handler; a later expose then starts a private HandlerThread instead.
 */
package com.zaltatro.android.userCenter.invite.contact;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.bean.MusicZoneKnowFriendEntity;
import com.zaltatro.common.base.lifecycle.LifeCycleEvent;
import com.zaltatro.common.base.lifecycle.LifeCycleObserver;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.msgcenter.entity.RecommendFriendInfo;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.DynamicItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class FriendExposeTracker {
    protected HandlerThread handlerThread;
    /**
     * Ids already reported. The set is created lazily on the handler thread, and MSG_RESET sets it
     * back to null, so after a reset every id can be reported again.
     */
    private HashSet<Long> reportedUserIds;//脏检查,防止重复上报
    /**
     * Last lifecycle event seen from the fragment. It stays -1 when no fragment is given, and
     * expose posts nothing in that state.
     */
    private int lifeCycleEvent = -1;
    private final int MSG_EXPOSE = 0;
    private final int MSG_RESET = 1;
    private ExposeHandler handler;
    private String tag;
    private String moduleName;

    /**
     * With a null fragment no observer is added and handler stays null, so the first expose builds
     * a dedicated HandlerThread through ensureHandler.
     */
    public FriendExposeTracker(String module, DelegateFragment delegateFragment) {
        tag = module + "_RelationFriendExpose";
        this.moduleName = module;
        if (delegateFragment == null) {
            return;
        }
        this.lifeCycleEvent = delegateFragment.getKgLifeCycleEvent();
        if (DebugLog.DEBUG) {
            DebugLog.debug(tag,
                    "init KGLifeCycleOwner: " + this.lifeCycleEvent);
        }
        delegateFragment.addLifeCycleObserver(new LifeCycleObserver() {
            @Override
            public void onLifeCycleChanged(LifeCycleEvent lifeCycleEvent, int event) {
                FriendExposeTracker.this.lifeCycleEvent = event;
                if (DebugLog.DEBUG) {
                    DebugLog.debug(tag,
                            "KGLifeCycleOwner: " + FriendExposeTracker.this.lifeCycleEvent);
                }
                // Event 7 tears the handler down; messages already queued still run because
                // destroy uses quitSafely.
                if (FriendExposeTracker.this.lifeCycleEvent == 7){
                    destroy();
                }
            }
        });
        // Work runs on the fragment's worker looper, not on the main thread.
        handler = new ExposeHandler(delegateFragment.getWorkLooper());
    }

    /**
     * Builds a fallback handler after destroy, or when no fragment was given. A missing or dead
     * thread is replaced, and 10 is passed as the thread priority.
     */
    private void ensureHandler() {
        if (handler == null) {
            if(handlerThread == null || !handlerThread.isAlive()){
                handlerThread = new HandlerThread(tag,10);
                handlerThread.start();
            }
            handler = new ExposeHandler(handlerThread.getLooper());
        }
    }

    /**
     * 触发曝光上报
     *
     * @param exposeRange 曝光的起止位置
     * @param totalList   完整的数据列表
     */
    public void expose(int[] exposeRange, List totalList) {
        ensureHandler();
        if (DebugLog.DEBUG) {
            DebugLog.debug(tag,
                    "expose: " + Arrays.toString(exposeRange) + ", " + totalList.size() + ", lifeCycleEvent: " + this.lifeCycleEvent);
        }
        // Only events 2 and 3 let a post through. The list is copied so later changes by the
        // caller cannot alter what the handler reads on its own thread.
        if (lifeCycleEvent == 2 || lifeCycleEvent == 3) {
            handler.obtainMessage(MSG_EXPOSE, new Object[]{exposeRange, new ArrayList(totalList)}).sendToTarget();
        }
    }

    private void destroy() {
        if (DebugLog.DEBUG) {
            DebugLog.debug(tag,
                    "destroy: ");
        }
        if (handler != null) {
            // quitSafely stops the looper once messages already due are handled. Nulling handler
            // makes the next expose call ensureHandler.
            handler.getLooper().quitSafely();
            handler = null;
        }
    }

    private void ensureUserSet() {
        if (reportedUserIds == null) {
            reportedUserIds = new HashSet<>();
        }
    }

    /**
     * Ids of zero or below, and ids already in the set, are skipped. The handler passes the link
     * value as userName and the "id,name" string as name, so setFo receives the link value and
     * name reaches only the debug log.
     */
    private void reportExpose(long userId, String userName, String name) {
        if (userId > 0 && !reportedUserIds.contains(userId)) {
            if (DebugLog.DEBUG) {
                DebugLog.debug(tag,
                        "add: name: " + name + "" + userName + "" + moduleName);
            }
            reportedUserIds.add(userId);
            if (DebugLog.DEBUG) {
                DebugLog.debug(tag,
                        "Function2.EXPOSE_USER_INFO_EVERYFRIEND_MODULE: " + userId);
            }
            EasyTraceEvent event = EasyTraceKeys.EXPOSE_USER_INFO_EVERYFRIEND_MODULE;
            // setSource changes the event object taken from EasyTraceKeys before each report.
            event.setSource(moduleName);
            StatisticsReporter.report(new EasyTraceTask(event)
                    .setFo(userName));
        }
    }

    private class ExposeHandler extends SafeHandler {

        ExposeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET:
                    reportedUserIds = null;
                    break;
                case MSG_EXPOSE:
                    ensureUserSet();
                    Object[] params = (Object[]) msg.obj;
                    // A message with a missing range or list is dropped.
                    if (params[0] == null || params[1] == null) {
                        return;
                    }
                    int[] range = (int[]) params[0];
                    List totalList = (List) params[1];
                    // The range is inclusive and needs exactly two bounds, with start not after
                    // end. An empty list or a reversed range reports nothing.
                    if (range.length == 2 && CollectionUtils.isNotEmpty(totalList) && range[0] <= range[1]) {
                        // These three values live outside the loop, so an item of an unknown type,
                        // or one without recommend info, reuses the previous item's id. The
                        // reported set stops that id from being reported twice.
                        long userId = -1;
                        String userName = "";
                        String linkName = null;
                        Object item;
                        for (int i = range[0]; i <= range[1]; i++) {
                            // The walk stops, rather than skips, at the first index outside the
                            // list or at a null item. For example, range {3, 5} on a four-item
                            // list handles only index 3.
                            if (i < 0 || i >= totalList.size() || totalList.get(i) == null) {
                                break;
                            }
                            item = totalList.get(i);
                            if (item instanceof DynamicItem) {
                                Object extra = ((DynamicItem) item).getExtra();
                                if (extra instanceof MsgFilterConfig.MsgFilterItem) {
                                    RecommendFriendInfo next = ((MsgFilterConfig.MsgFilterItem) extra).getNext();
                                    if (next != null) {
                                        userId = next.getUid();
                                        linkName = next.getLink();
                                        userName = userId + "," + next.getContent();
                                    }
                                }
                            } else if (item instanceof MsgFilterConfig.MsgFilterItem) {
                                RecommendFriendInfo next = ((MsgFilterConfig.MsgFilterItem) item).getNext();
                                if (next != null) {
                                    userId = next.getUid();
                                    linkName = next.getLink();
                                    userName = userId + "," + next.getContent();
                                }
                            } else if (item instanceof MusicZoneKnowFriendEntity) {
                                MusicZoneKnowFriendEntity zoneKnowFriendEntity = (MusicZoneKnowFriendEntity) item;
                                userId = zoneKnowFriendEntity.getUserid();
                                linkName = zoneKnowFriendEntity.getBitype();
                                userName = userId + "," + zoneKnowFriendEntity.getName();
                            } else if (item instanceof LocalContactEntity) {
                                LocalContactEntity entity = (LocalContactEntity) item;
                                ContactRegisterUserEntity user = entity.getKgUser();
                                // Contacts without a registered user, or with a non-positive id,
                                // leave the earlier values in place.
                                if (user != null && user.getKgId() > 0) {
                                    userId = user.getKgId();
                                    userName = userId + "," + user.getKgNickName();
                                    linkName = "";
                                }
                            }
                            if (userId > 0) {
                                reportExpose(userId, linkName, userName);
                            }
                        }
                    }
                    break;
            }
        }
    }
}
