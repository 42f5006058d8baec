/*
 * Base fragment for vertical short-video playback pages. It relays lifecycle, skin, login/logout
 * and phone call-state events to a list of BaseTouchHelper delegates. onActivityCreated registers
 * EventBus, the login broadcast receiver and, when READ_PHONE_STATE is granted, a call-state
 * listener; onDestroyView removes these registrations, then calls onDestroy on each delegate and
 * empties the list. openLiveRoom saves the player's current instance id before entering a live
 * room, and the next onResume passes it back to PlayerViewHelper once.
 */
package com.zaltatro.android.app.player.shortvideo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.shortvideo.delegate2.BaseTouchHelper;
import com.zaltatro.android.app.player.shortvideo.report.VideoTypeHelper;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.PlayerViewHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 竖版视频播放页基类fragment
 */
public abstract class ShortVideoBaseFragment extends AbsFrameworkFragment {
    /**
     * Set by the cast in onAttach and again from getActivity in onFragmentInit. It is the context
     * for the permission check and the system-service lookup in onActivityCreated.
     */
    protected FragmentActivity activity = null;
    /**
     * Non-null only after the call-state listener was registered. onDestroyView nulls it, so
     * unregistering happens at most once.
     */
    protected TelephonyManager telephonyManager;
    /**
     * Delegates receive each dispatched event in the order they were added. The list is cleared in
     * onDestroyView, so delegates must be added again if the view is recreated.
     */
    protected List<BaseTouchHelper> callbacks = new ArrayList<>();

    //跳转直播间前记录的播放实例id
    private int playingInstant = 0;

    // 电话状态监听器
    private CallStateListener phoneListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A ClassCastException is caught and logged, which leaves activity null until
            // onFragmentInit assigns getActivity().
            this.activity = (FragmentActivity) activity;
        } catch (Exception e) {
            DebugLog.printThrowable(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        if (DebugLog.isDebug()) {
            DebugLog.info("ShortVideoBaseFragment", "onResume: UserVisibleHint=" + getUserVisibleHint() + ",hashCode=" + hashCode());
        }
        super.onResume();
        // Delegates resume before the saved instance is restored. For example, openLiveRoom stored
        // 5, so this onResume calls restorePlayingInstant(5) and resets the field to 0, and a
        // later onResume restores nothing.
        dispatchResume();
        resumePlayingInstant();
    }

    /**
     * playingInstant 不为0时交给 PlayerViewHelper 处理并重置
     */
    public void resumePlayingInstant() {
        if (DebugLog.enabled) {
            DebugLog.debug("ShortVideoBaseFragment", "onResume: playingInstant=" + playingInstant);
        }
        if (playingInstant != 0) {
            PlayerViewHelper.restorePlayingInstant(playingInstant);
            playingInstant = 0;
        }
    }

    @Override
    public void onPause() {
        if (DebugLog.isDebug()) {
            DebugLog.info("ShortVideoBaseFragment", "onPause: UserVisibleHint=" + getUserVisibleHint() + ",hashCode=" + hashCode());
        }
        super.onPause();
        dispatchPause();
    }


    @Override
    public void onFragmentResume() {
        if (DebugLog.isDebug()) {
            DebugLog.info("ShortVideoBaseFragment", "onFragmentResume: UserVisibleHint=" + getUserVisibleHint() + ",hashCode=" + hashCode());
        }
        super.onFragmentResume();
        dispatchResume();
    }

    @Override
    public void onFragmentPause() {
        if (DebugLog.isDebug()) {
            DebugLog.info("ShortVideoBaseFragment", "onFragmentPause: UserVisibleHint=" + getUserVisibleHint() + ",hashCode=" + hashCode());
        }
        super.onFragmentPause();
        dispatchPause();
    }


    /**
     * Null entries are skipped. Each delegate's onResume runs in list order.
     */
    protected void dispatchResume() {
        if (callbacks != null) {
            for (BaseTouchHelper delegate : callbacks) {
                if (delegate == null) {
                    continue;
                }
                delegate.onResume();
            }
        }
    }

    protected void dispatchPause() {
        if (callbacks != null) {
            for (BaseTouchHelper delegate : callbacks) {
                if (delegate == null) {
                    continue;
                }
                delegate.onPause();
            }
        }

    }

    /**
     * Uses the runtime subclass's fully qualified name, so each subclass gets its own tag.
     */
    protected String getClassTag() {
        return getClass().getName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (shouldRegisterEventBus()) {
            if (DebugLog.enabled) {
                DebugLog.debug("ShortVideoBaseFragment", "onActivityCreated register eventBus this=" + this);
            }
            try {
                // Any EventBusException from register is swallowed, and the fragment then
                // continues without receiving events.
                EventBus.getDefault().register(this);
            } catch (EventBusException ignored) {
            }
        }

        if (shouldRegisterReceiver()) {
            registerLoginReceiver();
        }
        //电话监听
        if (!KGPermission.hasPermissions(activity, Manifest.permission.READ_PHONE_STATE))
            return;
        // Keeps an existing listener if one is still set, instead of creating a second one.
        if (phoneListener == null)
            phoneListener = new CallStateListener(this);
        try {
            telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_CALL_STATE makes the system call CallStateListener.onCallStateChanged on each
            // call-state change.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            DebugLog.logThrowable(e);
        }
    }

    /**
     * Overridable hook. The same value also decides whether onDestroyView unregisters, so an
     * override should return a constant.
     */
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    /**
     * Also checked in onDestroyView before unregistering, so it must return the same value at
     * creation and destruction.
     */
    protected boolean shouldRegisterReceiver() {
        return true;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is removed before delegates are destroyed, so no login broadcast reaches a
        // destroyed delegate.
        if (shouldRegisterReceiver()) {
            unregisterLoginReceiver();
        }
        if (phoneListener != null && telephonyManager != null) {
            // LISTEN_NONE stops updates for this listener. Both fields are then nulled, which
            // makes a repeated call a no-op.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
            telephonyManager = null;
        }
        if (shouldRegisterEventBus()) {
            try {
                EventBus.getDefault().unregister(this);
            } catch (EventBusException ignored) {
            }
            if (DebugLog.enabled) {
                DebugLog.debug("ShortVideoBaseFragment", "onDestroyView unregister eventBus this=" + this);
            }
        }

        // Runs after every external registration is gone, then empties the list.
        if (callbacks != null) {
            for (BaseTouchHelper callback : callbacks) {
                if (callback == null) {
                    continue;
                }
                callback.onDestroy();
            }
            clearCallbacks();
        }
    }

    /**
     * 注册登陆广播接收
     */
    private void registerLoginReceiver() {
        IntentFilter intentfilter = new IntentFilter();
        // Both actions share one receiver, and loginReceiver routes them by action string.
        intentfilter.addAction("com.zaltatro.android.user_logout");
        intentfilter.addAction("com.zaltatro.android.user_login_success");
        BroadcastHelper.registerReceiver(loginReceiver, intentfilter);
    }

    /**
     * 注销登陆广播接收
     */
    private void unregisterLoginReceiver() {
        BroadcastHelper.unregisterReceiver(loginReceiver);
    }

    /**
     * Null is ignored, but duplicates are kept: a helper added twice receives every event twice.
     */
    public void addCallback(BaseTouchHelper helper) {
        if (helper != null)
            callbacks.add(helper);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Forwards the skin change to each non-null delegate after the superclass has handled it.
        for (BaseTouchHelper delegate : callbacks) {
            if (delegate == null) {
                continue;
            }
            delegate.onSkinAllChanged();
        }
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The constant comes first in equals, so a null action matches neither branch and
            // nothing is dispatched.
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                dispatchLoginSuccess(intent);
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                dispatchLogout();
            }
        }
    };

    /**
     * Called from loginReceiver on the logout action. It notifies each non-null delegate.
     */
    public void dispatchLogout() {
        for (BaseTouchHelper delegate : callbacks) {
            if (delegate == null) {
                continue;
            }
            delegate.onLogout();
        }
    }

    /**
     * Passes the broadcast intent unchanged, so delegates can read any extras it carries.
     */
    public void dispatchLoginSuccess(Intent intent) {
        for (BaseTouchHelper delegate : callbacks) {
            if (delegate == null) {
                continue;
            }
            delegate.onLoginSuccess(intent);
        }
    }

    // EventBus 事件回调，默认不处理
    public void onEvent(Object obj) {
    }

    /**
     * Called from CallStateListener with the raw TelephonyManager call state and the number it
     * reported.
     */
    protected void dispatchCallStateChanged(int callState, String address) {
        for (BaseTouchHelper delegate : callbacks) {
            if (delegate == null) {
                continue;
            }
            delegate.onCallStateChanged(callState, address);
        }
    }

    private static class CallStateListener extends PhoneStateListener {
        /**
         * Weak reference, so the telephony registration does not hold the fragment in memory. Once
         * the fragment is collected, events are dropped.
         */
        private WeakReference<ShortVideoBaseFragment> fragmentRef;

        public CallStateListener(ShortVideoBaseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            ShortVideoBaseFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (DebugLog.enabled) {
                DebugLog.warn("ShortVideoBaseFragment", "PhoneStateListener state:" + state);
            }
            fragment.dispatchCallStateChanged(state, phoneNumber);
        }
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // Refreshes activity in case the cast in onAttach failed.
        activity = getActivity();
    }

    /**
     * 进入直播间页面
     */
    public void openLiveRoom(Context context, SvVideoInfoEntity.DataBean data) {
        // For null data nothing happens: no room is entered and no instance id is saved.
        if (data == null) {
            return;
        }
        // The room id is converted to a string and the entry is tagged with the short-video
        // play-page source.
        RoomEnterUtil.enterPcRoom(context, String.valueOf(data.room_id), Source.PLAY_PAGE_SV);
        // The snapshot is taken after the room is entered, so resumePlayingInstant can hand it
        // back when this page resumes.
        playingInstant = PlayerViewHelper.getPlayingInstant();
        if (DebugLog.enabled) {
            DebugLog.info("ShortVideoBaseFragment", "toKanLiveRoom: playingInstant=" + playingInstant);
        }
        String songId = data.mixsongid;
        // String.valueOf turns a null mixsongid into the text "null", which is what both reports
        // then carry.
        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_LIVE_CLICK)
                .addParam("scid_albumid", String.valueOf(songId))
                .addParam("live_type", String.valueOf(data.live_type))
                .setContentExp(data._exp)
                .setSvar1(VideoTypeHelper.getTypeName(data.dataType))
                .setSvar2(data.video_id)
                .setIvar1("1")
                .setIvarr2(String.valueOf(data.room_id))
                .setIvar3("1")
                .setIvar4(String.valueOf(data.userid))
                .setAbsSvar6(String.valueOf(data.subtype))
                .setAbsSvar5(data.line));

        // A second click event with the same ids, sent through UmsAgent. Its three positional
        // parameters are empty and the rest goes as escaped JSON.
        UmsAgent.onEventWithThreeParams(KGApplication.getContext(),
                "dk_ting_player_sv_live_click",
                "",
                "",
                "",
                UmsAgent.EventParams.create()
                        .put("scid_albumid", String.valueOf(songId))
                        .put("room_id", String.valueOf(data.room_id))
                        .put("user_id", String.valueOf(data.userid))
                        .put("video_id", data.video_id)
                        .put("short_video_type", String.valueOf(data.dataType))
                        .put("live_type", String.valueOf(data.live_type))
                        .put("subtype", String.valueOf(data.subtype))
                        .put("tag_id", data.line)
                        .toEscapedJson());
    }

    /**
     * Default is false, and subclasses override it to allow playback.
     */
    public boolean isPlaybackAllowed() {
        return false;
    }

}
