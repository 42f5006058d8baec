/*
 * Decides when the classify alert may appear, and sends its analytics. Room-stay events from
 * EventBus fill per-entry lists of room ids. canShowSplash and canShowInvalidEnter read these
 * lists, and a one-shot flag lets each recorded stay pass at most once. Rooms exposed in a list
 * are counted into one of two ShowDialogTimer objects, chosen by fromOut. Once the count passes a
 * configured limit, toggleTimer posts a delayed task on a Handler. That task fires the show-dialog
 * event unless a room is entered or the timer is stopped first. The guide qualifies again only
 * after the configured version rises or the configured day interval passes since saveGuideState.
 */
package com.zaltatro.android.app.fanxing.live.head;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.live.bean.ClassifyEntity;
import com.zaltatro.android.app.fanxing.live.event.ClassifyAlertEvent;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.fanxing.core.util.PreferenceUtils;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.event.RoomStayTimeEvent;
import com.zaltatro.fanxing.pro.imp.BaseRoomItem;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.fanxing.util.FxLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyAlertManager {

    /**
     * A free-form label kept for callers through setTag and getTag; no logic in this class reads
     * it.
     */
    private String tag = "";
    /** 每个入口记录的房间id */
    private Map<Source,List<Integer>> roomIdsBySource = new HashMap<>();
    /**
     * A one-shot flag for each entry. Each recorded stay sets it and takeSourceFlag consumes it,
     * so one recorded stay lets at most one check pass.
     */
    private Map<Source,Boolean> sourceFlags = new HashMap<>();

    /**
     * The active timer is picked by the fromOut field. normalTimer serves false and outTimer
     * serves true.
     */
    private ShowDialogTimer normalTimer = new ShowDialogTimer(false);
    private ShowDialogTimer outTimer = new ShowDialogTimer(true);
    /**
     * Chooses the timer used by checkExposure, canStartExposure, toggleTimer and startTimer, and
     * the listpg_type value in every report.
     */
    private boolean fromOut;
    private Handler handler = new Handler();

    /**
     * The constructor loads these from preferences and saveGuideState updates them; isGuideExpired
     * compares the server config against them.
     */
    private int curVersion;
    private long lastTime;

    private ClassifyAlertManager() {
        curVersion = loadVersion();
        lastTime = loadLastTime();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Clears outTimer's state on every call, whatever value is passed, and then switches which
     * timer is active.
     */
    public void setFromOut(boolean fromOut) {
        if (LogUtil.isDebug) {
            LogUtil.d("REQ-9317_isFromOut","isFromOut："+fromOut);
        }
        outTimer.reset();
        this.fromOut = fromOut;
    }

    /**
     * Returns the chosen timer's paused field. setNeedToShow writes the same field and
     * ShowDialogTimer.reset clears it.
     */
    public boolean isNeedToShow(boolean fromOut) {
        return getTimer(fromOut).paused;
    }

    public void setNeedToShow(boolean fromOut,boolean need){
        getTimer(fromOut).paused = need;
        if (LogUtil.isDebug) {
            LogUtil.d("REQ-9317_needToShow","needToShow："+need+"，isFromOut："+fromOut);
        }
    }


    public static ClassifyAlertManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The shared gate for every check: a valid user, the classify setting switched on, and the
     * guide due according to isGuideExpired.
     */
    private boolean isPreConditionMet() {
        return UserPrefs.hasValidUser() && HostConfig.isClassifySettingEnabled() && isGuideExpired();
    }

    /**
     * The isRegistered guard keeps repeated calls from registering twice. Without registering,
     * onEventMainThread receives nothing.
     */
    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Stays from the three listed entries are recorded. A stay from any other entry wipes the
     * records and flags of every entry.
     */
    public void onEventMainThread(RoomStayTimeEvent event) {
        Source source = event.source;
        long staytime = event.stayInternal;
        int roomId = event.roomId;

        if (source == Source.KAN_MAIN || source == Source.KAN_MAIN_OUT || source == Source.URI_FLASH) {
            getInstance().recordStayTime(source,staytime,roomId);
            if (LogUtil.isDebug) {
                LogUtil.d("REQ-9317_stayTime","进房时长："+staytime);
            }
        } else {
            getInstance().clearRecords();
        }
    }

    /**
     * Returns early on a null source, a room id of zero or less, or an unmet precondition. For the
     * two main entries, a short stay adds the room and a long stay clears the list, so the list
     * counts consecutive short stays. Example: stays of 3s, 4s and 15s leave the list empty.
     * URI_FLASH works the other way round: a long stay is kept and a short stay clears the list.
     */
    private void recordStayTime(Source src,long staytime,int roomId){
        if (src == null || roomId <= 0) {
            return;
        }

        if (!isPreConditionMet()) {
            return;
        }

        // The list does not remove duplicates, so re-entering the same room counts again.
        List<Integer> set = roomIdsBySource.get(src);
        if (set == null) {
            set = new ArrayList<>();
        }

        if (src == Source.KAN_MAIN || src == Source.KAN_MAIN_OUT) {
            if (isStayShort(staytime)) {
                set.add(roomId);
            } else {
                set.clear();
            }
            sourceFlags.put(src,true);
            roomIdsBySource.put(src,set);

        } else if (src == Source.URI_FLASH) {
            if (isStayShort(staytime)) {
                set.clear();
            } else {
                set.add(roomId);
            }
            sourceFlags.put(src,true);
            roomIdsBySource.put(src,set);

        } else {//其余入口清空数据
            clearRecords();
        }
    }

    /**
     * Removing the flag while reading it makes true come back once per recorded stay. A flag that
     * is absent gives false.
     */
    private boolean takeSourceFlag(Source source) {
        Boolean b = sourceFlags.remove(source);
        return b != null && b ;
    }

    /**
     * Main entries need at least the configured limit of short stays; with a limit of 3, the list
     * [101,102,103] qualifies. URI_FLASH needs one long stay. Any other source never qualifies.
     */
    private boolean hasEnoughTimes(Source src) {
        if (src == Source.KAN_MAIN || src == Source.KAN_MAIN_OUT) {
            List<Integer> list = roomIdsBySource.get(src);
            return list != null && (list.size() >= HostConfig.getClassifyAlertInvalidEnterRoomLimit());
        } else if (src == Source.URI_FLASH) {
            List<Integer> list = roomIdsBySource.get(src);
            return list != null && (list.size() > 0);
        }
        return false;
    }

    public void clearRecords() {
        roomIdsBySource.clear();
        sourceFlags.clear();
    }

    /**
     * takeSourceFlag is evaluated last, so the flag is consumed only when every other condition
     * holds. The debug log calls src.getDesc(), so src must be non-null while debug logging is on.
     */
    public boolean canShowSplash(Source src) {
        if (LogUtil.isDebug) {
            LogUtil.d("REQ-9317_splash","isPreConditionMet："+isPreConditionMet()+"，SplashEnable："+HostConfig.isClassifyAlertSplashEnabled()+"，source："+src.getDesc()+"，hadEnoughTimes："+hasEnoughTimes(src));
        }
        return isPreConditionMet() && HostConfig.isClassifyAlertSplashEnabled() && hasEnoughTimes(src) && takeSourceFlag(src);
    }

    /**
     * A limit of -1 or lower switches this path off. With a limit of 0, any recorded main-entry
     * stay qualifies, because an empty but existing list passes size() >= 0.
     */
    public boolean canShowInvalidEnter(Source src) {
        if (LogUtil.isDebug) {
            LogUtil.d("REQ-9317_invalid","isPreConditionMet："+isPreConditionMet()+"，getInvalidEnterRoomLimit："+HostConfig.getClassifyAlertInvalidEnterRoomLimit()+"，source："+src.getDesc()+"，hadEnoughTimes："+hasEnoughTimes(src));
        }
        return isPreConditionMet() &&
                HostConfig.getClassifyAlertInvalidEnterRoomLimit() > -1 &&
                hasEnoughTimes(src) &&
                takeSourceFlag(src);
    }

    /**
     * The room ids go to the timer picked by the fromOut argument. canStartExposure and
     * checkExposure use the fromOut field instead. Because the target is a set, a room shown again
     * is counted once.
     */
    public <T extends BaseRoomItem> void addExposureRooms(boolean fromOut,Collection<T> list) {
        if (!canStartExposure()) {
            return;
        }

        for (T e : list) {
            getTimer(fromOut).roomIds.add(e.roomId);
        }
        checkExposure();
    }

    /**
     * When the set passes the limit, the timer is marked exceeded, which blocks further collection
     * through canStartExposure. The set is then cleared and the countdown is attempted.
     */
    private void checkExposure() {
        ShowDialogTimer timer = getTimer(fromOut);
        if (isExposureEnough(timer.roomIds.size())) {
            timer.exceeded = true;
            timer.roomIds.clear();
            startExposureTimer();
        }
    }

    private void startExposureTimer() {
        toggleTimer("exposure",true);
    }

    /**
     * 	曝光房间数是否超过配置的阈值
     */
    private boolean isExposureEnough(int count) {
        if (LogUtil.isDebug) {
            LogUtil.d("REQ-9317_exposure：","waiting exposureRoom："+count);
        }
        // The comparison is strictly greater; with a limit of 20, the 21st distinct room triggers
        // it.
        return count > HostConfig.getClassifyExposureLimit();
    }

    /**
     * 开始曝光条件：preCondition && !isExceedExposure && canWaiting
     */
    private boolean canStartExposure() {
        // A configured stay duration of 0 or less turns off the whole exposure countdown.
        return isPreConditionMet() && !getTimer(fromOut).exceeded && HostConfig.getClassifyStaySecondNotEnter() > 0;
    }

    /**
     * waiting condition：preCondition && isExceedExposure && waitingEnable && !hasEnterRoom
     */
    private boolean isWaitingForExposure() {
        if (LogUtil.isDebug) {
            LogUtil.d("REQ-9317_waiting","isPreConditionMet："+isPreConditionMet()+"，isExceedExposureRoom："+getTimer(fromOut).exceeded+"，waitingEnable："+(HostConfig.getClassifyStaySecondNotEnter() > 0)+"，hadEnterRoom："+hasEnterRoom());
        }
        // hasEnterRoom stops the countdown from starting while the user is in a room.
        return isPreConditionMet() && getTimer(fromOut).exceeded && HostConfig.getClassifyStaySecondNotEnter() > 0 && !hasEnterRoom();
    }

    /**
     * 	是否已进入房间
     */
    public boolean hasEnterRoom(){
        return FxLog.inRoom;
    }

    private ShowDialogTimer getTimer(boolean fromOut) {
        return fromOut ? outTimer : normalTimer;
    }

    /**
     * The countdown starts only when yes is true, the waiting conditions hold and the timer has
     * not fired yet. A timer already running is left alone, so its deadline is not pushed back.
     * Any other call stops a running timer by dropping its pending endTask. Only reset clears
     * finished, so a timer fires at most once between resets.
     */
    public void toggleTimer(String tag,boolean yes) {
        if (handler == null) {
            handler = new Handler();
        }

        ShowDialogTimer timer = getTimer(fromOut);

        if (yes && isWaitingForExposure() && !timer.finished) {
            if (timer.running) {
                return;
            }

            if (LogUtil.isDebug) {
                LogUtil.d("REQ-9317_start","开始计时：" + tag);
            }

            // Removing any queued endTask first keeps at most one pending.
            handler.removeCallbacks(timer.endTask);
            startTimer();
        } else if (timer.running) {
            if (LogUtil.isDebug) {
                LogUtil.d("REQ-9317_end","停止计时：" + tag);
            }
            handler.removeCallbacks(timer.endTask);
            timer.running = false;
        }
    }

    /**
     * Posts endTask at the current uptime plus the configured seconds. For example, 15 seconds
     * sets the deadline 15000 ms ahead. The running check stops a second post.
     */
    private void startTimer() {
        int staytime = HostConfig.getClassifyStaySecondNotEnter();
        ShowDialogTimer timer = getTimer(fromOut);

        if (staytime > 0 && !timer.running) {
            timer.running = true;
            if (LogUtil.isDebug) {
                LogUtil.d("REQ-9317_startTime",new Date().toLocaleString()+"  "+staytime);
            }
            handler.postAtTime(timer.endTask, SystemClock.uptimeMillis() + staytime * 1000);
        }
    }

    /**
     * The guide counts as expired when the server version is newer than the saved one, or when
     * more than the configured number of days have passed. An interval of 7 gives 604800000 ms. On
     * first run the defaults of -1 and 0 normally make it expired.
     */
    private boolean isGuideExpired() {
        return HostConfig.getClassifyVersion() > curVersion
                || System.currentTimeMillis() - lastTime > HostConfig.getClassifyAlertTimeInterval() * 86400000L;
    }

    /**
     * Stores the current time and server version in memory and in preferences, which restarts both
     * expiry conditions.
     */
    public void saveGuideState() {
        saveLastTime();
        saveVersion();
    }

    private void saveVersion() {
        curVersion = HostConfig.getClassifyVersion();

        PreferenceUtils.put(KGApplication.getContext(),
                "KEY_CATEGORY_FANCY_GUIDE_CUR_VER",
                Integer.valueOf(curVersion));
    }

    private void saveLastTime() {
        lastTime = System.currentTimeMillis();
        PreferenceUtils.put(KGApplication.getContext(),
                "KEY_CATEGORY_FANCY_GUIDE_LAST_TIME",
                Long.valueOf(lastTime));
    }

    /**
     * Falls back to 0 if the stored value cannot be read or cast to Long; the exception is only
     * printed.
     */
    private static long loadLastTime() {
        long time = 0;
        try {
            time = (Long) PreferenceUtils.get(KGApplication.getContext(),
                    "KEY_CATEGORY_FANCY_GUIDE_LAST_TIME",
                    Long.valueOf(0L));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Falls back to -1 on any read or cast failure, so any configured version of 0 or more counts
     * as newer.
     */
    private static int loadVersion() {
        int version = -1;
        try {
            version = (Integer) PreferenceUtils.get(KGApplication.getContext(),
                    "KEY_CATEGORY_FANCY_GUIDE_CUR_VER",
                    Integer.valueOf(-1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and JVM
     * class initialization runs that creation once.
     */
    static class InstanceHolder {
        public static ClassifyAlertManager instance = new ClassifyAlertManager();
    }

    /**
     * Anything under 10000 ms counts as short; exactly 10 seconds does not.
     */
    private boolean isStayShort(long staytime) {
        return 10 * 1000L > staytime;
    }

    /**
     * listpg_type follows the fromOut field; trigger_dur is the configured stay in seconds.
     */
    void reportButtonShow() {
        long trigger_dur = HostConfig.getClassifyStaySecondNotEnter();

        UmsAgent.EventParams params = UmsAgent.EventParams.create()
                .put("listpg_type",fromOut?"kgspld":"kgkan")
                .put("trigger_dur",String.valueOf(trigger_dur));

        UmsAgent.onEventWithTag(KGApplication.getContext(),
                "fx_preference_button_show", params.toEscapedJson());
    }

    void reportButtonClick() {
        long trigger_dur = HostConfig.getClassifyStaySecondNotEnter();

        UmsAgent.EventParams params = UmsAgent.EventParams.create()
                .put("listpg_type",fromOut?"kgspld":"kgkan")
                .put("trigger_dur",String.valueOf(trigger_dur));

        UmsAgent.onEventWithTag(KGApplication.getContext(),
                "fx_preference_button_click", params.toEscapedJson());
    }

    /**
     * trigger_reason is parsed from code. quitroom_cnt is filled only for reason 2 and trigger_dur
     * only for reason 3; in other cases they are sent as empty strings.
     */
    public void reportLayerShow(int code,List<ClassifyEntity> list){
        int quitroom_cnt = getQuitRoomCount(code);
        long trigger_dur = HostConfig.getClassifyStaySecondNotEnter();
        int reason = ClassifyAlertEvent.parseReason(code);
        String logo_order = joinLabelNames(list);

        UmsAgent.EventParams params = UmsAgent.EventParams.create()
                .put("listpg_type",fromOut?"kgspld":"kgkan")
                .put("trigger_reason",String.valueOf(reason))
                .put("quitroom_cnt",reason == 2 ? String.valueOf(quitroom_cnt):"")
                .put("trigger_dur",reason == 3 ? String.valueOf(trigger_dur):"")
                .put("logo_order",logo_order);

        UmsAgent.onEventWithTag(KGApplication.getContext(),
                "fx_preference_layer_show", params.toEscapedJson());
    }

    /**
     * choice_cnt counts every list entry, including null or unnamed ones that joinLabelNames
     * skips, so it can be larger than the number of names in choice.
     */
    public void reportLayerDisappear(int code, boolean isClick, List<ClassifyEntity> list, int type){
        int quitroom_cnt = getQuitRoomCount(code);
        int reason = ClassifyAlertEvent.parseReason(code);
        String logo_order = joinLabelNames(list);
        int choice_cnt = list == null ? 0 : list.size();
        long trigger_dur = HostConfig.getClassifyStaySecondNotEnter();

        UmsAgent.EventParams params = UmsAgent.EventParams.create()
                .put("listpg_type",fromOut?"kgspld":"kgkan")
                .put("trigger_reason",String.valueOf(reason))
                .put("quitroom_cnt",reason == 2 ? String.valueOf(quitroom_cnt):"")
                .put("trigger_dur",reason == 3 ? String.valueOf(trigger_dur):"")
                .put("is_click",isClick ? "1" : "0")
                .put("choice",logo_order)
                .put("choice_cnt",String.valueOf(choice_cnt))
                .put("quit_type",String.valueOf(type));


        UmsAgent.onEventWithTag(KGApplication.getContext(),
                "fx_preference_layer_disappear", params.toEscapedJson());
    }

    /**
     * 根据事件码对应的入口返回已记录的房间数
     */
    private int getQuitRoomCount(int code) {
        // Reads the current list, so the count reflects the records at report time. An unknown
        // entry or a missing list gives 0.
        Source src = ClassifyAlertEvent.parseSource(code);
        if (src == null) {
            return 0;
        }

        int count = 0;
        List<Integer> list = roomIdsBySource.get(src);
        if (list != null) {
            count = list.size();
        }
        return count;
    }

    /**
     * A null list gives an empty string. Null entries and empty names are skipped, so A, null, B
     * becomes "A,B".
     */
    private String joinLabelNames(List<ClassifyEntity> list) {
        if (list == null) { return ""; }

        List<String> joins = new ArrayList<>();
        for (ClassifyEntity e : list) {
            if (e != null && !TextUtils.isEmpty(e.getLabelName())) {
                joins.add(e.getLabelName());
            }
        }
        String ClassifyNames = TextUtils.join(",", joins);

        if (LogUtil.isDebug) {
            LogUtil.d("REQ-9317_ClassifyNames：",ClassifyNames);
        }
        return ClassifyNames;
    }
}
