/*
 * Reacts to the system's screen-off, screen-on and user-present broadcasts, and forwards each to
 * an optional ScreenStateListener. On screen-off, it either asks for the app's lock screen or only
 * refreshes the remote-control and lyric state, depending on preferences, business mode and
 * Bluetooth A2DP. On user-present, it acts on a bubble click stored in AudioEffectPreferences by
 * opening that live room. register and unregister must be paired on the same instance.
 */
package com.zaltatro.android.app.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.mode.BusinessMode;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * Stays null with the no-argument constructor, in which case every listener callback is
     * skipped.
     */
    private ScreenStateListener listener = null;

    public LockScreenReceiver() {

    }

    public LockScreenReceiver(ScreenStateListener listener) {
        this.listener = listener;
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // The screen's broadcasts are the system's. Pair with unregister(), which removes this
        // same instance through BroadcastHelper.
        BroadcastHelper.registerSysReceiver(this, intentFilter);
    }

    public void unregister() {
        BroadcastHelper.unregisterSysReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            // Playing or buffering counts for both the normal player and the FM player, and is
            // read once per broadcast.
            boolean isPlaying = PlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isKGFmPlaying();
            boolean isBuff = EnvManager.isBuffering() || KGFmPlaybackServiceUtil.isKGFmBuffering();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (listener != null) {
                    listener.onScreenOff();
                }
                // The click flag is cleared at each screen-off, so the unlock branch below only
                // acts on a click stored after the most recent screen-off.
                AudioEffectPreferences.getInstance().setHasClickBubble(false);
                // isBluetoothA2dpActive can be true only in business mode. So outside business
                // mode, this branch depends only on the lock-screen preference.
                if (AudioEffectPreferences.getInstance().isLockScreenAllowed() && !isBluetoothA2dpActive()) {
                    if (BusinessMode.isOn()) {
                        // When the config switch is not 1, the outer test ignores A2DP, so this
                        // re-check keeps handleScreenOff from running while A2DP is on.
                        if (!((AudioManager) KGCommonApplication.getContext().getSystemService("audio")).isBluetoothA2dpOn()) {
                            PlayerManager.getInstance().handleScreenOff();
                        }
                    }
                    if ((isPlaying || isBuff) && !LockScreenHelper.isShowing()) {
                        // Only API levels above 28 get the lock-screen request broadcast from
                        // here. Older levels send nothing on this path.
                        if (Build.VERSION.SDK_INT > 28) {
                            Intent intent1 = new Intent("com.zaltatro.android.LOCKSCREEN");
                            BroadcastHelper.sendBroadcast(intent1);
                        }

                    }

                } else if ((BusinessMode.isOn() && !BusinessMode.isSuppressed() && ((AudioManager) KGCommonApplication.getContext()
                        .getSystemService("audio")).isBluetoothA2dpOn()) || BusinessMode.isForced()) {
                    // This path runs when the lock screen is disallowed or A2DP counts as active.
                    // It only refreshes the remote client and lyrics, and only while something is
                    // playing or buffering.
                    if ((isPlaying || isBuff)) {
                        PlaybackServiceUtil.updateRemoteClient(2);
                        LyricRefreshHandle.getInstance().refresh();
                    }
                }
                // Runs on every screen-off, whichever branch was taken.
                LockScreenReporter.report(context);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (listener != null) {
                    listener.onScreenOn();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                boolean hasClick = AudioEffectPreferences.getInstance().hasClickBubble();
                String roomId = AudioEffectPreferences.getInstance().getHasClickBubbleRoomId();
                int roomType = AudioEffectPreferences.getInstance().getHasClickBubbleRoomType();
                long accountId = AudioEffectPreferences.getInstance().getHasClickBubbleKugouId();
                // Requires both the click flag and a non-empty room id. A flag set without a room
                // id is left as is.
                if (hasClick && !TextUtils.isEmpty(roomId)) {
                    // Cleared first, so a repeated user-present broadcast does not enter the room
                    // again.
                    AudioEffectPreferences.getInstance().setHasClickBubble(false);

                    Intent intent1 = new Intent();

                    intent1.setClassName("com.zaltatro.android.remix", "com.zaltatro.android.app.MediaActivity");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromLockReceiver", true);
                    bundle.putString("roomId", roomId);
                    intent1.putExtras(bundle);

                    AudioEffectPreferences.getInstance().setHasClickEnterRoom(true);

                    Source source = Source.SCREEN_LOCK;
                    Intent intent3 = new Intent("android.intent.action.lock.screen.jump.to.livelist");
                    intent3.putExtra("NEED_CONFIRM_JUMP_2_KAN_LIVE_LIST", true);
                    intent3.putExtra("KEY_ROOM_ID", roomId);
                    intent3.putExtra("KEY_SOURCE", source);

                    BroadcastHelper.sendBroadcast(intent3);
                    source.setP1(PlaybackServiceUtil.getTrackName() + "-" + PlaybackServiceUtil.getCurrentArtistName());
                    source.setP2(PlaybackServiceUtil.getCurrentHashvalue());
                    // A roomType of 1 selects the non-mobile type, and any other value selects
                    // mobile. The official-channel flag is true only when
                    // getHasClickBubbleRoomtype returns 3.
                    LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain().setMobileType(roomType != 1)
                            .setRoomId(roomId).setKugouId(accountId).setSource(source)
                            .setOfficialChannel(AudioEffectPreferences.getInstance().getHasClickBubbleRoomtype() == 3);
                    // Playback details are added only when the compat room type is 3.
                    if (AudioEffectPreferences.getInstance().getHasClickBubbleRoomTypeCompat() == 3) {
                        builder.setPlayback(AudioEffectPreferences.getInstance().getHasClickBubbleUserId(),
                                PlaybackServiceUtil.getDisplayName(),
                                AudioEffectPreferences.getInstance().getHasClickBubblePlayUuid(), PlaybackServiceUtil.getCurrentHashvalue())
                                .setPlaybackRoomType(AudioEffectPreferences.getInstance().getHasClickBubbleRoomtype());
                    }
                    builder.enter(context);
                }
                // An exception earlier in this branch skips this call, because the catch below
                // swallows every exception raised in onReceive.
                if (listener != null) {
                    listener.onUserPresent();
                }
            }
        } catch (Exception e) {

        }
    }

    private boolean isBluetoothA2dpActive() {
        // The switch defaults to 1 when unset. Any other value makes this method return false.
        int bluetoothA2dpVolume = ConfigManager.getInstance().getInt(AppConstants.BLUETOOTH_LOCK_SCREEN_SWITCH, 1);
        return (bluetoothA2dpVolume == 1) && BusinessMode.isOn()
                && ((AudioManager) KGCommonApplication.getContext()
                .getSystemService("audio")).isBluetoothA2dpOn();
    }

    public interface ScreenStateListener {
        void onScreenOff();

        void onScreenOn();

        void onUserPresent();
    }

}
