package com.zaltatro.android.app;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.common.broadcast.BroadcastHelper;
import java.lang.ref.WeakReference;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks, AppCallback, GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {
    /**
     * Static but weak, so holding it does not keep a destroyed activity in memory. get() can
     * return null once the activity is collected, so callers check before use.
     */
    public static WeakReference<MediaActivity> instanceRef;
    ActivityDelegate delegate;

    // Receives the playback, alarm and mini-app broadcasts that the player sends.
    private class PlaybackReceiver extends BroadcastReceiver {
        /**
         * One filter carries every action, and the receiver sees only the actions listed here. A
         * new player broadcast has no effect on this activity until its action is added.
         */
        public void registerActions() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.android.music.startbuffer");
            filter.addAction("com.zaltatro.android.music.playbackcomplete");
            filter.addAction("com.zaltatro.android.music.playstatechanged");
            filter.addAction("com.zaltatro.android.music.metachanged");
            filter.addAction("com.zaltatro.android.music.listen_part_changed");
            filter.addAction("com.zaltatro.android.music.ad_mode_changed");
            filter.addAction("com.zaltatro.android.music.nextsong");
            filter.addAction("com.zaltatro.android.music.playbackend");
            filter.addAction("com.zaltatro.android.music.avatarchanged");
            filter.addAction("com.zaltatro.android.music.queuechanged");
            filter.addAction("com.zaltatro.android.play_buffering");
            filter.addAction("com.zaltatro.android.buffering_resume_play");
            filter.addAction("com.zaltatro.android.cancel_buffering");
            filter.addAction("com.zaltatro.android.reload_queue");
            filter.addAction("com.zaltatro.android.action.playback_service_initialized");
            filter.addAction("com.zaltatro.android.action.show_offline_dialog");
            // An action matches only when it is identical to the sender's string, so these
            // unprefixed names stay exactly as written. Renaming one on either side silently stops
            // delivery.
            filter.addAction("music_alarm_stop_action");
            filter.addAction("music_alarm_click_next_after_timing");
            filter.addAction("com.zaltatro.android.action.traffic.protection");
            filter.addAction("com.zaltatro.android.turn_on_loading_radio_mode");
            filter.addAction("com.zaltatro.android.turn_off_loading_radio_mode");
            filter.addAction("com.zaltatro.recovery.playing.bar.album");
            filter.addAction("com.zaltatro.android.update_fav_btn_state");
            filter.addAction("music_alarm_refresh_progressbar");
            filter.addAction("com.zaltatro.android.update_audio_list");
            filter.addAction("com.zaltatro.android.music.meta.had.changed");
            filter.addAction("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish");
            filter.addAction("com.zaltatro.android.action.notify_refresh_climax_point_again");
            filter.addAction("com.zaltatro.android.action.network_has_ready");
            filter.addAction("com.zaltatro.android.play_queue_cycle");
            filter.addAction("com.zaltatro.android.intercept_cycle");
            filter.addAction("com.zaltatro.android.use_coupon_failed");
            filter.addAction("com.zaltatro.android.action.action_mini_app_add_play_queue");
            filter.addAction("com.zaltatro.android.action.action_mini_app_insert_play_queue");

            // Collect and uncollect actions are registered in pairs for each item type, so both
            // directions of a change reach this receiver.
            filter.addAction("com.zaltatro.android.action.action_mini_collect_music");
            filter.addAction("com.zaltatro.android.action.action_mini_uncollect_music");
            filter.addAction("com.zaltatro.android.action.action_mini_collect_music_sheet");
            filter.addAction("com.zaltatro.android.action.action_mini_uncollect_music_sheet");
            filter.addAction("com.zaltatro.android.action.action_mini_collect_album");
            filter.addAction("com.zaltatro.android.action.action_mini_uncollect_album");
            filter.addAction("com.zaltatro.android.action.action_mini_collect_mv");
            filter.addAction("com.zaltatro.android.action.action_mini_uncollect_mv");
            filter.addAction("com.zaltatro.android.action.action_mini_open_vip_h5");
            filter.addAction("com.zaltatro.android.action.action_mini_open_pay_album_h5");
            filter.addAction("com.zaltatro.android.action.action_mini_open_entrance");
            filter.addAction("com.zaltatro.android.action.action_mini_open_player");
            BroadcastHelper.registerReceiver(this, filter);
        }

        /**
         * Removes the registration made in registerActions, through the same helper and the same
         * receiver object.
         */
        public void unregister() {
            BroadcastHelper.unregisterReceiver(this);
        }
    }
}
