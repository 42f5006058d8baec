/*
 * A settings row that swaps the stock checkbox for a skinned slide switch and ties each preference
 * key to its own backing store and side effects. onBindView reads the row's current value for its
 * key from the preference singletons, from the value given to setCheckSign, or from a remote
 * callback. It routes switch clicks and accessibility clicks on the row to handleItemClick.
 * handleItemClick branches on the same key to flip the stored value and send broadcasts, events or
 * push registrations, sometimes behind a confirmation dialog, then refreshes the switch, reports a
 * statistics task and updates accessibility state. Lock screen lyrics depend on notification
 * channel checks on API 29+, with the notificationChannel field and the waitingForSettings flag
 * shared between the permission dialog and setLockscreenLyric.
 */
package com.zaltatro.framework.setting.preference;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.AccessibilityClickDelegate;
import com.zaltatro.android.app.dialog.TwoButtonDialog;
import com.zaltatro.android.app.hicar.HiCarContextHelper;
import com.zaltatro.android.app.minigame.cache.loader.GiftCacheManager;
import com.zaltatro.android.app.slide.event.ListenSlideEvent;
import com.zaltatro.android.app.slide.event.SlideEvent;
import com.zaltatro.android.app.widget.KGDeskLyricLockBtn;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.desktoplyric.DesktopLyricDialog;
import com.zaltatro.android.desktoplyric.LockScreenTipsDialog;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.config.GlobalPreferences;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgSettingManager;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.push.PushManager;
import com.zaltatro.common.push.oppo.OppoPushManager;
import com.zaltatro.common.push.vivo.VivoPushManager;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ItemUtils;
import com.zaltatro.fanxing.util.FanxingUtils2;
import com.zaltatro.framework.service.ipc.core.notify.Callback;
import com.zaltatro.framework.service.ipc.remote.IpcClient;
import com.zaltatro.framework.service.notification.NotificationChannels;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

public class KGCheckBoxPreference extends CheckBoxPreference {
    /**
     * Kept from the constructor and used for resources, network checks, the login page and some
     * dialogs; other dialogs use getContext().
     */
    private Context mContext;
    private boolean isShowSubSummary = false;
    private boolean isShowRedPoint = false;
    private String mSubSummary = "";
    private OnCheckChangedCallback mOnCheckChangedCallback;
    /**
     * Switch from the most recent onBindView, or null before the first bind or when the bound
     * layout lacks it. setCheckSign and getSkinLayout act on this view.
     */
    private KGSlideMenuSkinLayout checkbox;
    private OnCheckChangeByRemoteCallback mOnCheckChangeByRemoteCallback;
    private OnSwitchActionListener switchActionListener;
    private View.OnClickListener onClickListener;
    /**
     * Value shown at bind for SCHOOL_PRIVATE_KEY, MATCH_FRIEND_PRIVATE_KEY,
     * DNOT_MATCH_ME_PRIVATE_KEY and COMMENT_SWITCH_KEY, whose state is not kept in a preference
     * store. A click on those rows does not update it, so a new state survives a rebind only if
     * setCheckSign is called with it.
     */
    private boolean checked = false;
    /**
     * Set when the user confirms the notification settings dialog and cleared by
     * setLockscreenLyric, or when the settings screen cannot be opened. While it is set,
     * refreshLockscreenChannel does not show the permission dialog again.
     */
    private boolean waitingForSettings;
    /**
     * Last channel looked up by fetchChannel, fetchChannelAllowed or syncLockscreenState. Its id
     * is used when the settings dialog opens the channel settings page, so that page shows
     * whichever channel was looked up last.
     */
    NotificationChannel notificationChannel;
    /**
     * Filled lazily by fetchChannel and reused afterwards.
     */
    NotificationManager notificationManager;

    /**
     * On API 29+ this forces the stored lock screen lyric flag off if the lockscreen channel no
     * longer allows heads-up display, then calls notifyChanged so the row rebinds and shows the
     * switch as off. On older API levels it does nothing.
     */
    public void syncLockscreenState() {
        if (Build.VERSION.SDK_INT > 28) {
            notificationChannel = NotificationChannels.getChannel("lockscreen");
            // Importance 4 is NotificationManager.IMPORTANCE_HIGH. The flag is cleared if the
            // channel is missing, is at any other importance, or app notifications are off.
            // getChannel does not create the channel, unlike fetchChannel.
            if (notificationChannel == null || notificationChannel.getImportance() != 4
                    || notificationChannel.getImportance() == 0 || !com.zaltatro.android.permission.AppSystemUtils.isNotificationEnabled(getContext())) {
                AudioEffectPreferences.getInstance().setLockScreenKey(false);
                notifyChanged();
            }
        }
    }

    /**
     * Receives the new state after a toggle for NOTIFICATION_KEY, the two filter keys, the three
     * private keys and COMMENT_SWITCH_KEY. For the private and comment keys it is the only place
     * the change leaves this row.
     */
    public interface OnCheckChangedCallback {
        void onCheckChangedClick(boolean checked);
    }

    public void setOnCheckChangedCallback(OnCheckChangedCallback onCheckChangedCallback) {
        this.mOnCheckChangedCallback = onCheckChangedCallback;
    }

    /**
     * Lets LISTENRANKING_KEY keep its state outside this class. getSwitchState supplies the value
     * at bind, and onCheckChangeClick is handed the switch so it can set it itself.
     */
    public interface OnCheckChangeByRemoteCallback {
        void onCheckChangeClick(KGSlideMenuSkinLayout skinLayout);

        boolean getSwitchState();
    }

    public void setOnCheckChangeByRemoteCallback(OnCheckChangeByRemoteCallback onCheckChangeByRemoteCallback) {
        this.mOnCheckChangeByRemoteCallback = onCheckChangeByRemoteCallback;
    }

    /**
     * Invoked on a click of AUTO_DOWNLOAD_SONG instead of toggling here; the listener decides
     * whether and how the value changes.
     */
    public interface OnSwitchActionListener {
        void create();
    }

    public void setSwitchActionListener(OnSwitchActionListener listener) {
        this.switchActionListener = listener;
    }

    public KGCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // The widget layout must contain the skinned switch and row views looked up in onBindView,
        // or the switch wiring is skipped.
        setWidgetLayoutResource(R.layout.c9n);
    }

    public KGCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setWidgetLayoutResource(R.layout.c9n);
    }

    /**
     * Runs on every rebind, including those caused by notifyChanged. It hides the framework
     * checkbox, sets the switch from the key's source of truth and rewires the click listeners, so
     * state kept only on the switch view is lost on rebind.
     */
    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        View checkboxView = view.findViewById(android.R.id.checkbox);
        // The framework may still inflate android.R.id.checkbox; hiding it leaves the slide switch
        // as the only visible toggle.
        if (checkboxView != null && checkboxView instanceof Checkable) {
            checkboxView.setVisibility(View.GONE);
        }
        // When the layout has no switch, none of the click or state wiring below runs. The
        // sub-summary and red point handling after this block still applies.
        final KGSlideMenuSkinLayout skinLayout = (KGSlideMenuSkinLayout) view.findViewById(R.id.drz);
        this.checkbox = skinLayout;
        if (skinLayout != null) {
            final View clickTarget = view.findViewById(R.id.d0t);
            // An empty listener still makes the row clickable, so a plain tap on the row is
            // consumed and changes nothing. The value changes only through the switch's own
            // listener or an accessibility click.
            clickTarget.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // no-op
                }
            });
            // Accessibility services that click the row reach the same handleItemClick path as a
            // tap on the switch.
            clickTarget.setAccessibilityDelegate(new AccessibilityClickDelegate(new AccessibilityClickDelegate.AccessClickListener() {
                public void onAccessClick(View v, AccessibilityEvent accessibilityEvent) {
                    handleItemClick(v, skinLayout);
                }
            }));
            skinLayout.setSpecialPagePaletteEnable(true);
            skinLayout.setVisibility(View.VISIBLE);
            // getKey() must be non-null here, since each branch calls equals on it. Keys not
            // listed leave the switch in whatever state the view already had.
            if (getKey().equals("AUTO_DOWNLOAD_SONG")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isAutoDownloadSong());
            } else if (getKey().equals("AUTO_DOWNLOAD_AVATAR")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isAutoDownloadAvatar());
            } else if (getKey().equals("AUTO_TING_VIDEOAD")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isAutoTingVideoAd());
            } else if (getKey().equals("AUTO_ROTATE_ICON")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isAutoRotateIcon());
            } else if (getKey().equals("AUTO HELLO KUGOU_KEY")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isAutoHelloKugou());
            } else if (getKey().equals("ALLOW_HEADSET")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isAllowHeadset());
            } else if (getKey().equals("ALLOW_MINI_GAME")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isAllowMiniGame());
            } else if (getKey().equals("ALLOW_DOG_GAME")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isAllowDogGame());
            } else if (getKey().equals("ALLOW_MINI_APP")) {
                skinLayout.setChecked(MineMiniAppUtils.getInstance().isCanShowSetting());
            } else if (getKey().equals("NOTIFICATION_KEY")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isNotificationEnabled());
            } else if (getKey().equals("SOUND_KEY")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isSoundEnabled());
            } else if (getKey().equals("VIBRATION_KEY")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isVibrationEnabled());
            } else if (getKey().equals("REDTIPS_KEY")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isRedTipsEnabled());
            } else if (getKey().equals("STRANGE_KEY")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isStrangeEnabled());
            } else if (getKey().equals("DISTURB_KEY")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isDisturbEnabled());
            } else if (getKey().equals("FXFOLLOW_KEY")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isFxFollowEnabled());
            } else if (getKey().equals("SPECIAL_KEY")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isSpecialEnabled());
            } else if (getKey().equals("PLAYLIST_COMMENT_KEY")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isPlaylistCommentEnabled());
            } else if (getKey().equals("filter_time")) {
                skinLayout.setChecked(SettingPreferences.getInstance().isFilterTime());
            } else if (getKey().equals("key_is_filter_by_file_length")) {
                skinLayout.setChecked(SettingPreferences.getInstance().isKeyFilterByFileLength());
            } else if (getKey().equals("LISTENRANKING_KEY")) {
                // Without a remote callback the switch keeps its previous state rather than
                // defaulting to off.
                if (this.mOnCheckChangeByRemoteCallback != null)
                    skinLayout.setChecked(this.mOnCheckChangeByRemoteCallback.getSwitchState());
            } else if (getKey().equals("SCHOOL_PRIVATE_KEY")) {
                // These keys show the value last given to setCheckSign, false until then.
                skinLayout.setChecked(this.checked);
            } else if (getKey().equals("MATCH_FRIEND_PRIVATE_KEY")) {
                skinLayout.setChecked(this.checked);
            } else if (getKey().equals("DNOT_MATCH_ME_PRIVATE_KEY")) {
                skinLayout.setChecked(this.checked);
            } else if (getKey().equals("CONTINUE_PLAY_WHEN_INTERRUPT")) {
                // Shown as on only when the stored flag is set and car mode is off. In car mode
                // the switch reads off even if the stored flag is on.
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isFeatureDisabled() && !HiCarContextHelper.isHiCarMode());
            } else if (getKey().equals("USE_KG_NOTIFICATION")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isUseKgNotification());
            } else if (getKey().equals("MOBILE_TRAFFIC_NOTICE")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isMobileTrafficNotice());
            } else if (getKey().equals("COMMENT_SWITCH_KEY")) {
                skinLayout.setChecked(this.checked);
            } else if (getKey().equals("AUTO HELLO KUGOU_SWITCH_KEY")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isAutoHelloKugou());
            } else if (getKey().equals("OFFLINE_MODE")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isOfflineMode());
            } else if (getKey().equals("CAR_LYRIC")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isCarLyric());
            } else if (getKey().equals("SPLASH_SWITCHER")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isSplashSwitcher());
            } else if (getKey().equals("KEY_ENABLE_PERSONFM")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isPersonFmEnabled());
            } else if (getKey().equals("LOCKSCREEN_LYRIC")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isLockScreenAllowed());
            } else if (getKey().equals("DESKTOP_LYRIC")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isDesktopLyric());
                // The lock button exists only in layouts for the desktop lyric row. It is
                // refreshed from its stored lock state on each bind and shown only while desktop
                // lyrics are on.
                final KGDeskLyricLockBtn btn = (KGDeskLyricLockBtn) view.findViewById(R.id.lm9);
                if (btn != null) {
                    btn.updateLockState();
                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onLockClick(View v) {
                            // Flips the button's current state. The new value goes to the
                            // preference store, the button, a trace and a toast, then to the
                            // playback service and an EventBus event so other listeners follow the
                            // same lock state.
                            boolean locked = !btn.isLocked();
                            AudioEffectPreferences.getInstance().setDesktopLyricLocked(locked);
                            btn.setLocked(locked);
                            if (locked) {
                                BackgroundServiceUtil.trace(new EasyTraceTask(KGCheckBoxPreference.this.getContext(), EasyTraceEvent.DESKTOP_LYRIC_LOCK));
                                ToastUtils.showTipToast(KGCommonApplication.getContext(), "已锁定桌面歌词");
                            } else {
                                BackgroundServiceUtil.trace(new EasyTraceTask(KGCheckBoxPreference.this.getContext(), EasyTraceEvent.DESKTOP_LYRIC_UNLOCK));
                                ToastUtils.showTipToast(KGCommonApplication.getContext(), "已解锁桌面歌词");
                            }
                            PlaybackServiceUtil.setDesktopLyricLocked(locked);
                            EventBus.getDefault().post(new ListenSlideEvent(10, locked));
                        }

                        @Override
                        public void onClick(View view) {
                            // Click collection failures are swallowed so statistics can never stop
                            // the lock toggle itself.
                            try {
                                DataCollector.getInstance().collectClick(view);
                            } catch (Throwable t) {
                                // ignore
                            }
                            onLockClick(view);
                        }
                    });
                    // Visibility follows the stored desktop lyric flag, not the switch view,
                    // though both were read from the same value just above.
                    btn.setVisibility(AudioEffectPreferences.getInstance().isDesktopLyric() ? View.VISIBLE : View.GONE);
                }
            } else if (getKey().equals("STATUS_BAR_LYRIC")) {
                skinLayout.setChecked(AudioEffectPreferences.getInstance().isStatusBarLyricOpen());
            }

            // Accessibility state is set from the switch after the key-specific value has been
            // applied, so spoken state matches what is drawn.
            ItemUtils.updateAccessibilityState(clickTarget, skinLayout.isChecked(), getTitle().toString());
            skinLayout.refreshSwitch();
            // Every switch click, for every key, goes through handleItemClick with the row as the
            // accessibility target.
            skinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable t) {
                        // ignore
                    }
                    handleItemClick(clickTarget, skinLayout);
                }
            });
        }
        // Optional sub-summary view; the click listener is set even when it is null, which clears
        // any earlier listener.
        TextView textView = (TextView) view.findViewById(R.id.cjj);
        if (textView != null) {
            textView.setOnClickListener(this.onClickListener);
        }
        if (textView != null) {
            // A non-empty sub-summary replaces the text; an empty one keeps the layout's text and
            // only recolors it.
            if (!this.mSubSummary.equals("")) {
                textView.setText(this.mSubSummary);
            } else {
                textView.setTextColor(this.mContext.getResources().getColor(R.color.a44));
            }
        }
        // This only ever makes the view visible; hiding it again is left to the layout default on
        // a fresh inflate.
        if (this.isShowSubSummary && textView != null) {
            textView.setVisibility(View.VISIBLE);
        }
        // Red point visibility follows isShowRedPoint, changed only through showRedPoint and
        // hideRedPoint, which both trigger a rebind.
        ImageView imageView = (ImageView) view.findViewById(R.id.az9);
        if (imageView != null) {
            if (this.isShowRedPoint) {
                if (imageView.getVisibility() == View.GONE) {
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                if (imageView.getVisibility() == View.VISIBLE) {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Toggles the row's setting by key. Most branches read the stored value, negate it, set the
     * switch and store it, in that order. Branches that return early (no network, notifications
     * blocked) skip the common tail below. Branches that show a confirmation dialog clear
     * mCreateTrace and report from their own dialog callbacks. A key with no branch here only gets
     * the refresh, trace and accessibility tail.
     */
    private void handleItemClick(View row, final KGSlideMenuSkinLayout skinLayout) {
        // The task carries the row title and is filled with the final on/off state either by the
        // tail or by a dialog callback.
        final EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.SETTING_SWITCH);
        task.setFt(getTitle().toString());
        boolean mCreateTrace = true;

        // The switch is not touched here; the tail reports the state as it stands, before the
        // listener has acted.
        if (getKey().equals("AUTO_DOWNLOAD_SONG")) {
            if (this.switchActionListener != null) {
                this.switchActionListener.create();
            }
        } else if (getKey().equals("AUTO_DOWNLOAD_AVATAR")) {
            boolean check = !AudioEffectPreferences.getInstance().isAutoDownloadAvatar();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setAutoDownloadAvatar(check);
        } else if (getKey().equals("AUTO_TING_VIDEOAD")) {
            boolean check = !AudioEffectPreferences.getInstance().isAutoTingVideoAd();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setAutoTingVideoAd(check);
        } else if (getKey().equals("AUTO_ROTATE_ICON")) {
            boolean check = !AudioEffectPreferences.getInstance().isAutoRotateIcon();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setAutoRotateIcon(check);
            // Any toggle of the icon rotation dismisses its red point; hideRedPoint triggers a
            // rebind.
            if (this.isShowRedPoint) {
                hideRedPoint();
            }
        } else if (getKey().equals("AUTO HELLO KUGOU_SWITCH_KEY")) {
            boolean check = !AudioEffectPreferences.getInstance().isAutoHelloKugou();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setAutoHelloKugou(check);
        } else if (getKey().equals("ALLOW_HEADSET")) {
            boolean check = !AudioEffectPreferences.getInstance().isAllowHeadset();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setAllowHeadset(check);
        } else if (getKey().equals("ALLOW_MINI_GAME")) {
            boolean check = !AudioEffectPreferences.getInstance().isAllowMiniGame();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setAllowMiniGame(check);
            // Reported with the new state, separately from the common setting trace.
            StatisticsReporter.report(new EasyTraceTask(StatisticsKeys.MINI_GAME_SWITCH).setSvar1(check ? "打开" : "关闭"));
        } else if (getKey().equals("ALLOW_DOG_GAME")) {
            boolean check = !AudioEffectPreferences.getInstance().isAllowDogGame();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setAllowDogGame(check);
            // Gift preloading and the open report happen only when turning on; turning off just
            // stores the flag.
            if (check) {
                GiftCacheManager.getInstance().preloadDogGifts();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.DOG_GAME_OPEN));
            }
        } else if (getKey().equals("ALLOW_MINI_APP")) {
            boolean check = !MineMiniAppUtils.getInstance().isCanShowSetting();
            skinLayout.setChecked(check);
            MineMiniAppUtils.getInstance().setCanShowSetting(check);
            // Other components learn the new visibility through this broadcast, with the new state
            // as an extra.
            Intent intent = new Intent("com.zaltatro.android.miniapp.visible");
            intent.putExtra(KGIntent.miniAppShowAction, check);
            BroadcastHelper.sendBroadcast(intent);
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MINI_APP_SWITCH).setSvar1(check ? "1" : "0"));
        } else if (getKey().equals("NOTIFICATION_KEY")) {
            boolean check = !AudioEffectPreferences.getInstance().isNotificationEnabled();
            skinLayout.setChecked(check);
            // The notification helper is updated before the preference store, and the callback
            // last, so its listener already sees the stored value.
            NotificationHelper.getInstance().setEnabled(check, null);
            AudioEffectPreferences.getInstance().setNotificationEnabled(check);
            if (mOnCheckChangedCallback != null) {
                mOnCheckChangedCallback.onCheckChangedClick(check);
            }
        } else if (getKey().equals("SOUND_KEY")) {
            boolean check = !AudioEffectPreferences.getInstance().isSoundEnabled();
            skinLayout.setChecked(check);
            NotificationHelper.getInstance().setSoundEnabled(check, null);
            AudioEffectPreferences.getInstance().setSoundEnabled(check);
            // Sound, vibration and red tips changes are pushed to the notification side through
            // the notifier, which refreshes settings directly or by a one-way IPC call.
            SwitchNotifier.create().applySwitch();
        } else if (getKey().equals("VIBRATION_KEY")) {
            boolean check = !AudioEffectPreferences.getInstance().isVibrationEnabled();
            skinLayout.setChecked(check);
            NotificationHelper.getInstance().setVibrationEnabled(check);
            AudioEffectPreferences.getInstance().setVibrationEnabled(check);
            SwitchNotifier.create().applySwitch();
        } else if (getKey().equals("REDTIPS_KEY")) {
            boolean check = !AudioEffectPreferences.getInstance().isRedTipsEnabled();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setRedTipsEnabled(check);
            // Red tips post the new state, while the stranger switch below always posts true,
            // whatever the new value is.
            EventBus.getDefault().post(new UnreadEvent(check));
            SwitchNotifier.create().applySwitch();
        } else if (getKey().equals("STRANGE_KEY")) {
            boolean check = !AudioEffectPreferences.getInstance().isStrangeEnabled();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setStrangeEnabled(check);
            EventBus.getDefault().post(new UnreadEvent(true));
        } else if (getKey().equals("DISTURB_KEY")) {
            // The change happens later, inside onConfirm, after login, network and possibly a
            // dialog. The common tail runs straight away and reports and refreshes the switch as
            // it stands before the change.
            handleDisturbToggle(new DisturbCallback() {
                @Override
                public void onConfirm(boolean check) {
                    skinLayout.setChecked(check);
                    AudioEffectPreferences.getInstance().setDisturbEnabled(check);
                    skinLayout.refreshSwitch();
                    MsgSettingManager.getInstance().updateMsgSettingWithRefresh("__SYSPUSH:SWITCH__", check ? 1 : 0, false);
                }
            });
        } else if (getKey().equals("FXFOLLOW_KEY")) {
            boolean check = !AudioEffectPreferences.getInstance().isFxFollowEnabled();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setFxFollowEnabled(check);
            // Turning on registers with every vendor push service and initialises PushManager;
            // turning off unregisters and releases them in the same order.
            if (check) {
                com.xiaomi.mipush.sdk.b_2.b(this.mContext.getApplicationContext(), null);
                PushManager.init(this.mContext.getApplicationContext());
                OppoPushManager.enablePush(this.mContext.getApplicationContext());
                VivoPushManager.enablePush(this.mContext.getApplicationContext());
            } else {
                com.xiaomi.mipush.sdk.b_2.a(this.mContext.getApplicationContext(), null);
                PushManager.release();
                OppoPushManager.disablePush(this.mContext.getApplicationContext());
                VivoPushManager.disablePush(this.mContext.getApplicationContext());
            }
        } else if (getKey().equals("SPECIAL_KEY")) {
            boolean check = !AudioEffectPreferences.getInstance().isSpecialEnabled();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setSpecialEnabled(check);
        } else if (getKey().equals("PLAYLIST_COMMENT_KEY")) {
            boolean check = !AudioEffectPreferences.getInstance().isPlaylistCommentEnabled();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setPlaylistCommentEnabled(check);
        } else if (getKey().equals("filter_time")) {
            boolean check = !SettingPreferences.getInstance().isFilterTime();
            skinLayout.setChecked(check);
            SettingPreferences.getInstance().setFilterTime(check);
            if (mOnCheckChangedCallback != null) {
                mOnCheckChangedCallback.onCheckChangedClick(check);
            }
        } else if (getKey().equals("key_is_filter_by_file_length")) {
            boolean check = !SettingPreferences.getInstance().isKeyFilterByFileLength();
            skinLayout.setChecked(check);
            SettingPreferences.getInstance().setKeyFilterByFileLength(check);
            if (mOnCheckChangedCallback != null) {
                mOnCheckChangedCallback.onCheckChangedClick(check);
            }
        } else if (getKey().equals("LISTENRANKING_KEY")) {
            if (mOnCheckChangeByRemoteCallback != null) {
                mOnCheckChangeByRemoteCallback.onCheckChangeClick(skinLayout);
            }
        } else if (getKey().equals("SCHOOL_PRIVATE_KEY")) {
            // With no network the method returns before toggling, so the switch, trace and
            // accessibility state stay as they were.
            if (!NetworkUtils.checkNetwork(this.mContext)) {
                return;
            }
            // These keys flip the switch view itself, since their value lives with the caller and
            // not in a preference store.
            boolean check = !skinLayout.isChecked();
            skinLayout.setChecked(check);
            if (mOnCheckChangedCallback != null) {
                mOnCheckChangedCallback.onCheckChangedClick(check);
            }
        } else if (getKey().equals("MATCH_FRIEND_PRIVATE_KEY")) {
            if (!NetworkUtils.checkNetwork(this.mContext)) {
                return;
            }
            boolean check = !skinLayout.isChecked();
            skinLayout.setChecked(check);
            if (mOnCheckChangedCallback != null) {
                mOnCheckChangedCallback.onCheckChangedClick(check);
            }
        } else if (getKey().equals("DNOT_MATCH_ME_PRIVATE_KEY")) {
            if (!NetworkUtils.checkNetwork(this.mContext)) {
                return;
            }
            boolean check = !skinLayout.isChecked();
            skinLayout.setChecked(check);
            if (mOnCheckChangedCallback != null) {
                mOnCheckChangedCallback.onCheckChangedClick(check);
            }
        } else if (getKey().equals("CONTINUE_PLAY_WHEN_INTERRUPT")) {
            // check is the value being switched to. If the feature flag is currently set, check is
            // false and the feature is turned off at once; if it is clear, check is true and
            // turning on goes through a confirmation dialog.
            final boolean check = !AudioEffectPreferences.getInstance().isFeatureDisabled();
            // Turning off is refused with a toast in car mode. The tail then reports the unchanged
            // state.
            if (!check) {
                if (!HiCarContextHelper.isHiCarMode()) {
                    skinLayout.setChecked(check);
                    AudioEffectPreferences.getInstance().setContinuePlayWhenInterrupt(check);
                } else {
                    ToastUtils.showTipToast(KGCommonApplication.getContext(), "hicar模式下不支持此操作");
                }
            } else {
                // The dialog callbacks set the switch, store the value and report the task
                // themselves, because the tail runs before the user answers.
                TwoButtonDialog twoButtonDialog = new TwoButtonDialog(getContext());
                twoButtonDialog.setMessage("开启之后，其他应用在播放音频、视频以及音视频通话时，音乐将不会自动暂停，你可以在通知栏中手动暂停。");
                twoButtonDialog.setCanceledOnTouchOutside(false);
                twoButtonDialog.setPositiveHint("确认开启");
                twoButtonDialog.setNegativeHint("取消");
                twoButtonDialog.setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onPositive() {
                        skinLayout.setChecked(check);
                        AudioEffectPreferences.getInstance().setContinuePlayWhenInterrupt(check);
                        skinLayout.refreshSwitch();
                        task.setSvar1(skinLayout.isChecked() ? "开" : "关");
                        StatisticsReporter.report(task);
                    }

                    @Override
                    public void onNegative() {
                        task.setSvar1(skinLayout.isChecked() ? "开" : "关");
                        StatisticsReporter.report(task);
                    }
                });
                // In car mode the dialog is built but never shown, and mCreateTrace is still
                // cleared, so no setting trace is reported for this click.
                if (HiCarContextHelper.isHiCarMode()) {
                    ToastUtils.showTipToast(KGCommonApplication.getContext(), "hicar模式下不支持此操作");
                } else {
                    twoButtonDialog.show();
                }
                mCreateTrace = false;
            }
        } else if (getKey().equals("USE_KG_NOTIFICATION")) {
            // If notifications or the play channel are blocked, a settings dialog is shown without
            // the step numbers and the click changes nothing. fetchChannelAllowed also points
            // notificationChannel at the play channel, which the dialog then opens.
            if (!fetchChannelAllowed("kg_play")) {
                showNotificationSettingsDialog("酷狗通知栏", false);
                return;
            }
            // Flips the switch view's current state, stores it and asks the notification to be
            // rebuilt by broadcast.
            boolean check = !skinLayout.isChecked();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setUseKgNotification(check);
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_notification"));
        } else if (getKey().equals("MOBILE_TRAFFIC_NOTICE")) {
            boolean check = !AudioEffectPreferences.getInstance().isMobileTrafficNotice();
            skinLayout.setChecked(check);
            AudioEffectPreferences.getInstance().setMobileTrafficNotice(check);
            // The global traffic notice switch follows the setting. Turning it off also shows a
            // one-button notice dialog, while the stored value is already changed.
            if (check) {
                GlobalPreferences.getInstance().setTrafficNoticeSwitch(true);
            } else {
                showMobileTrafficNoticeDialog();
                GlobalPreferences.getInstance().setTrafficNoticeSwitch(false);
            }
        } else if (getKey().equals("COMMENT_SWITCH_KEY")) {
            if (!NetworkUtils.checkNetwork(this.mContext)) {
                return;
            }
            boolean check = !skinLayout.isChecked();
            skinLayout.setChecked(check);
            if (mOnCheckChangedCallback != null) {
                mOnCheckChangedCallback.onCheckChangedClick(check);
            }
        } else {
            // The remaining keys sit in nested else blocks but follow the same pattern; a key that
            // matches none of them changes nothing.
            if (getKey().equals("OFFLINE_MODE")) {
                // Here the stored value is written before the switch is set, the reverse of most
                // branches; both end with the negated value.
                boolean check = AudioEffectPreferences.getInstance().isOfflineMode();
                AudioEffectPreferences.getInstance().setOfflineMode(!check);
                skinLayout.setChecked(!check);
            } else if (getKey().equals("SPLASH_SWITCHER")) {
                // The switch is set first, and its state is then the single source for the store
                // and the posted event.
                skinLayout.setChecked(!AudioEffectPreferences.getInstance().isSplashSwitcher());
                AudioEffectPreferences.getInstance().setSplashSwitcher(skinLayout.isChecked());
                EventBus.getDefault().post(new ListenSlideEvent(12, skinLayout.isChecked()));
            } else if (getKey().equals("CAR_LYRIC")) {
                // check is the current value. Turning off happens at once with a close broadcast
                // and an off report; turning on needs the disclaimer dialog.
                final boolean check = AudioEffectPreferences.getInstance().isCarLyric();
                if (check) {
                    skinLayout.setChecked(!check);
                    AudioEffectPreferences.getInstance().setCarLyricOpen(!check);
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_remote_lyric_close"));
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.CAR_LYRIC_SWITCH).setSvar1("关"));
                } else {
                    // Positive sets and stores the on state and reports it; negative reports the
                    // unchanged state. Both report the setting task, so the tail must skip it.
                    MessageDialog messageDialog = new MessageDialog(this.getContext());
                    messageDialog.setTitle("免责声明");
                    messageDialog.setMessage("开启本设置显示歌词，为了你的行车安全，请谨慎操作专心驾驶。");
                    messageDialog.setCanceledOnTouchOutside(false);
                    messageDialog.setPositiveHint("确认开启");
                    messageDialog.setNegativeHint("取消");
                    messageDialog.setOnDialogClickListener(new DialogClickListener() {

                        @Override
                        public void onPositiveClick() {
                            skinLayout.setChecked(!check);
                            AudioEffectPreferences.getInstance().setCarLyricOpen(!check);
                            skinLayout.refreshSwitch();
                            task.setSvar1(skinLayout.isChecked() ? "开" : "关");
                            StatisticsReporter.report(task);
                            StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.CAR_LYRIC_SWITCH).setSvar1("开"));
                        }

                        @Override
                        public void onNegativeClick() {
                            task.setSvar1(skinLayout.isChecked() ? "开" : "关");
                            StatisticsReporter.report(task);
                            StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.CAR_LYRIC_SWITCH).setSvar1("关"));
                        }

                        @Override
                        public void onOptionClick(DialogOption dialogOption) {

                        }

                    });
                    messageDialog.show();
                    mCreateTrace = false;
                }

            } else {
                if (getKey().equals("KEY_ENABLE_PERSONFM")) {
                    boolean check = !AudioEffectPreferences.getInstance().isPersonFmEnabled();
                    skinLayout.setChecked(check);
                    AudioEffectPreferences.getInstance().setPersonFmEnabled(check);
                } else if (getKey().equals("DESKTOP_LYRIC")) {
                    // The switch is not changed here; the event carries the requested state, and
                    // the switch follows the stored value on a later rebind.
                    EventBus.getDefault().post(new SlideEvent(1, !skinLayout.isChecked(), true, true));
                } else if (getKey().equals("LOCKSCREEN_LYRIC")) {
                    // The requested value is the opposite of the switch. setLockscreenLyric may
                    // apply it, show a permission dialog, or do nothing.
                    setLockscreenLyric(!skinLayout.isChecked());
                } else if (getKey().equals("STATUS_BAR_LYRIC")) {
                    // This may show a permission dialog instead of toggling. The tail still
                    // refreshes and reports whatever state the switch then has.
                    handleStatusBarLyric(skinLayout, row);
                }
            }
        }

        // Redraws the switch after the branch. For dialog branches it redraws the unchanged state,
        // since their callbacks refresh again later.
        skinLayout.refreshSwitch();
        if (mCreateTrace) {
            task.setSvar1(skinLayout.isChecked() ? "开" : "关");
            StatisticsReporter.report(task);
        }
        // Keeps the row's spoken state in line with the switch after every path that reaches the
        // tail.
        ItemUtils.updateAccessibilityState(row, skinLayout.isChecked(), getTitle().toString());
    }

    /**
     * Reports the tap first, then requires login and a network connection. Enabling needs a
     * confirmed dialog, while disabling calls onConfirm directly. When not logged in, the login
     * page opens and the setting stays unchanged.
     */
    private void handleDisturbToggle(final DisturbCallback callback) {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DISTURB_SWITCH));
        if (!UserPrefs.isLoggedIn()) {
            DisplayUtils.showLoginPage(this.mContext);
            return;
        }
        if (NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            final boolean check = !AudioEffectPreferences.getInstance().isDisturbEnabled();
            // check is the value to switch to: true means do-not-disturb is being turned on, which
            // is the case that needs a confirmation.
            if (check) {
                MessageDialog messageDialog = new MessageDialog(getContext());
                messageDialog.setTitleVisible(false);
                messageDialog.setMessage("开启消息免打扰后，在此期间将不再接收到任何新消息通知，包括但不限于私聊、新歌上线通知等。");
                messageDialog.setCanceledOnTouchOutside(true);
                messageDialog.setPositiveHint("确认开启");
                messageDialog.setNegativeHint("取消");
                messageDialog.setOnDialogClickListener(new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DISTURB_CONFIRM));
                        callback.onConfirm(check);
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOptionClick(DialogOption dialogOption) {

                    }
                });
                messageDialog.show();
            } else {
                // Turning off goes straight to the callback, which stores the value, refreshes the
                // switch and updates the server-side message setting.
                callback.onConfirm(check);
            }
        } else {
            ToastUtils.showToast(KGCommonApplication.getContext(), "网络连接不可用，请检查网络设置");
        }
    }

    /**
     * Marks the feature as seen and hides the red point on any tap. Turning on without the
     * permission reported by FanxingUtils2 shows a dialog and leaves the switch off. Otherwise it
     * toggles, stores the value and posts an event, with a toast for each direction.
     */
    private void handleStatusBarLyric(KGSlideMenuSkinLayout skinLayout, View row) {
        boolean check = !skinLayout.isChecked();
        GlobalPreferences.getInstance().setStatusBarLyricClicked(true);
        hideRedPoint();
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.STATUS_BAR_LYRIC_SWITCH).setSvar1(check ? "打开" : "关闭"));
        // Only enabling is gated on the permission; turning off always proceeds.
        if (check && !FanxingUtils2.getInstance(KGCommonApplication.getContext().getApplicationContext()).isPermissionGranted()) {
            DesktopLyricDialog desktopLyricDialog = new DesktopLyricDialog(this.getContext(), 5);
            desktopLyricDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // The dialog's positive button only posts an event; the switch and stored flag
                    // are not changed on this path.
                    KGCheckBoxPreference.this.postDesktopLyricEvent();
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });
            desktopLyricDialog.show();
        } else {
            // The switch is refreshed and its accessibility state set here, before the store, so
            // the row is up to date even though handleItemClick's tail repeats both.
            skinLayout.setChecked(check);
            skinLayout.refreshSwitch();
            ItemUtils.updateAccessibilityState(row, skinLayout.isChecked(), getTitle().toString());
            AudioEffectPreferences.getInstance().setStatusBarLyricOpen(check);
            EventBus.getDefault().post(new ListenSlideEvent(11, check));
            if (check) {
                ToastUtils.showToast(KGCommonApplication.getContext(), com.zaltatro.common.R.string.kg_slide_menu_toast_open_status_bar_lrc);
            } else {
                ToastUtils.showToast(KGCommonApplication.getContext(), com.zaltatro.common.R.string.kg_slide_menu_toast_close_status_bar_lrc);
                // Closing also broadcasts that remote lyrics should close; opening sends no
                // broadcast.
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_remote_lyric_close"));
            }
        }
    }

    /**
     * Posted from the permission dialog; the event with code 2 is handled outside this class.
     */
    private void postDesktopLyricEvent() {
        EventBus.getDefault().post(new SlideEvent(2));
    }

    /**
     * Applies the requested state when enabling with a usable channel, when a settings visit is
     * pending and the lockscreen channel is now at high importance, or whenever disabling.
     * Otherwise nothing is applied. The pending flag is always cleared afterwards, so one call
     * resolves at most one settings visit.
     */
    public void setLockscreenLyric(boolean enabled) {
        // Example: enabling on API 29+ with the channel at default importance makes
        // isLockscreenChannelEnabled show the permission dialog and return false.
        // waitingForSettings is false, so nothing is applied. On API 28 or lower the channel check
        // returns true and enabling applies at once.
        if ((enabled && this.isLockscreenChannelEnabled()) ||
                this.waitingForSettings && NotificationChannels.getChannel("lockscreen").getImportance() == 4) {
            this.applyLockscreenLyric(enabled);
        } else if (!enabled) {
            this.applyLockscreenLyric(enabled);
        }
        this.waitingForSettings = false;
    }

    /**
     * Reads the stored lock screen flag, the same value onBindView shows for LOCKSCREEN_LYRIC.
     */
    public boolean isLockscreenLyricOn() {
        return AudioEffectPreferences.getInstance().isLockScreenAllowed();
    }

    /**
     * On API 29+ this looks up (creating if needed) the lockscreen channel, which may show the
     * permission dialog, then requires it to be at high importance with app notifications enabled.
     * Lower API levels have no channel check here and always return true.
     */
    public boolean isLockscreenChannelEnabled() {
        if (Build.VERSION.SDK_INT > 28) {
            this.refreshLockscreenChannel();
            return this.notificationChannel != null
                    && this.notificationChannel.getImportance() == 4
                    && com.zaltatro.android.permission.AppSystemUtils.isNotificationEnabled(this.getContext());
        }
        return true;
    }

    /**
     * Replaces notificationChannel with the lockscreen channel, creating it if the system lacks
     * it. The permission check runs only while no settings visit is pending, so returning from
     * settings does not bring the dialog back.
     */
    public void refreshLockscreenChannel() {
        this.notificationChannel = this.fetchChannel("lockscreen");
        if (!this.waitingForSettings) {
            this.waitingForSettings = false;
            this.checkLockscreenPermission();
        }
    }

    /**
     * Shows the permission dialog unless app notifications are on and notificationChannel is at
     * high importance. It reads the field as last set, so callers refresh the channel first.
     */
    public void checkLockscreenPermission() {
        boolean essential = com.zaltatro.android.permission.AppSystemUtils.isNotificationEnabled(this.getContext())
                && this.notificationChannel != null
                && this.notificationChannel.getImportance() == 4;
        if (!essential) {
            showLockscreenPermissionDialog("锁屏歌词");
        }
    }

    /**
     * The lock screen variant shows the dialog with its step numbers visible.
     */
    private void showLockscreenPermissionDialog(String feature) {
        showNotificationSettingsDialog(feature, true);
    }

    /**
     * On confirm, marks a settings visit as pending and opens either the app notification page,
     * when notifications are off for the app, or the channel page for notificationChannel. The
     * channel branch needs notificationChannel to be non-null.
     */
    private void showNotificationSettingsDialog(final String featureName, final boolean numberLayoutVisible) {
        LockScreenTipsDialog dialog =
                new LockScreenTipsDialog(this.getContext(), featureName);
        dialog.setNumberLayoutVisible(numberLayoutVisible);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Set before launching so that setLockscreenLyric can apply the change when the
                // user comes back with the channel raised to high importance.
                waitingForSettings = true;
                if (!com.zaltatro.android.permission.AppSystemUtils.isNotificationEnabled(getContext())) {
                    try {
                        Intent intent = new Intent();
                        // FLAG_ACTIVITY_NEW_TASK is added except when the device brand matches
                        // this check, so launches from a non-activity context still work on other
                        // devices.
                        if (!android.os.Build.BRAND.toLowerCase().contains("xiaomi")) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra(
                                "android.provider.extra.APP_PACKAGE",
                                KGCommonApplication.getContext().getPackageName());
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        // The pending flag is reset when the page cannot be opened, so the
                        // permission dialog can be shown again on the next check.
                        waitingForSettings = false;
                        ToastUtils.showToast(getContext(),
                                "抱歉！该系统版本不支持直接跳转到" + featureName + "通知页面");
                    }
                } else {
                    // Opens the settings page of the single channel last stored in
                    // notificationChannel, such as the lockscreen or play channel.
                    Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE",
                            KGCommonApplication.getContext().getPackageName());
                    intent.putExtra("android.provider.extra.CHANNEL_ID",
                            notificationChannel.getId());
                    getContext().startActivity(intent);
                }
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }

        });
        dialog.show();
    }

    /**
     * Sets the lock screen lyric state without any channel checks: it posts the event, stores the
     * flag, broadcasts the change, then shows a toast and sends a trace for the new state. Callers
     * choose when the checks are needed.
     */
    public void applyLockscreenLyric(boolean on) {
        EventBus.getDefault().post(new ListenSlideEvent(4, on));
        AudioEffectPreferences.getInstance().setLockScreenKey(on);
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.lockscreenkey"));
        if (on) {
            ToastUtils.showToast(KGCommonApplication.getContext(),
                    com.zaltatro.common.R.string.kg_slide_menu_toast_open_lockscreen_lrc);
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.LOCKSCREEN_LYRIC_OPEN));
        } else {
            ToastUtils.showToast(KGCommonApplication.getContext(),
                    com.zaltatro.common.R.string.kg_slide_menu_toast_close_lockscreen_lrc);
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.LOCKSCREEN_LYRIC_CLOSE));
        }
    }

    /**
     * Receives the value to apply once do-not-disturb has passed login, network and, when
     * enabling, the confirmation dialog.
     */
    private interface DisturbCallback {
        void onConfirm(boolean confirmed);
    }

    /**
     * Information-only dialog shown after the traffic notice is turned off, with a single
     * acknowledgment button and no listener.
     */
    private void showMobileTrafficNoticeDialog() {
        MessageDialog dialog = new MessageDialog(this.mContext);
        dialog.setTitleVisible(false);
        dialog.setMessage(com.zaltatro.common.R.string.st_close_mobile_traffic_notice);
        dialog.setButtonMode(0);
        dialog.setNegativeHint(this.mContext.getResources()
                .getText(com.zaltatro.common.R.string.kg_dialog_i_have_known));
        dialog.show();
    }

    /**
     * Read only in onBindView, so the new text appears on the next rebind; this setter does not
     * call notifyChanged.
     */
    public void setSubSummary(String subSummary) {
        this.mSubSummary = subSummary;
    }

    /**
     * notifyChanged triggers a rebind, in which onBindView shows the red point image if it is
     * currently hidden.
     */
    public void showRedPoint() {
        this.isShowRedPoint = true;
        this.notifyChanged();
    }

    public void hideRedPoint() {
        this.isShowRedPoint = false;
        this.notifyChanged();
    }

    /**
     * There is no way to hide the sub-summary again through this class once shown.
     */
    public void showSubSummary() {
        this.isShowSubSummary = true;
        this.notifyChanged();
    }

    /**
     * The listener is attached to the sub-summary view on the rebind that notifyChanged triggers.
     */
    public void setSumSummaryClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        this.notifyChanged();
    }

    /**
     * Null until the row has been bound with a layout that contains the switch.
     */
    public KGSlideMenuSkinLayout getSkinLayout() {
        return this.checkbox;
    }

    /**
     * Updates the stored value used at bind time and, if already bound, the visible switch at
     * once. No callback or trace is fired.
     */
    public void setCheckSign(boolean checked) {
        this.checked = checked;
        if (this.checkbox != null) {
            this.checkbox.setChecked(checked);
        }
    }

    // Creates the channel first when the system does not know it yet
    private NotificationChannel fetchChannel(String channelId) {
        // getNotificationChannel needs API 26 or later; fetchChannelAllowed and
        // isLockscreenChannelEnabled reach this only on API 29+. The second lookup returns the
        // newly created channel, or null if creation did not register it.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) KGCommonApplication.getContext().getSystemService("notification");
        }
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannels.createChannel(getContext(), channelId, true);
        }
        return notificationManager.getNotificationChannel(channelId);
    }

    /**
     * On API 29+ this also requires the channel to exist, creating it if needed, and stores it in
     * notificationChannel. It does not look at the channel's importance. Older API levels check
     * only the app-wide notification setting.
     */
    private boolean fetchChannelAllowed(String channelId) {
        if (Build.VERSION.SDK_INT > 28) {
            notificationChannel = fetchChannel(channelId);
            return notificationChannel != null && com.zaltatro.android.permission.AppSystemUtils.isNotificationEnabled(getContext());
        }
        return com.zaltatro.android.permission.AppSystemUtils.isNotificationEnabled(getContext());
    }

    /**
     * Pushes notification setting changes to where the settings are applied. create() picks the
     * implementation each time, based on whether IPC service 2011 is local.
     */
    public static abstract class SwitchNotifier {
        public abstract void applySwitch();

        /**
         * The cast succeeds only for instances that implement Callback, which here is just
         * IpcSwitchNotifier; on the other implementation it throws ClassCastException.
         */
        public Callback asIpcListener() {
            return (Callback) this;
        }

        /**
         * A new instance is returned on each call; callers create one, use it once and drop it.
         */
        public static SwitchNotifier create() {
            if (IpcClient.isLocalService(2011)) {
                return new IpcSwitchNotifier();
            }
            return new FallbackSwitchNotifier();
        }

        /**
         * Used when the service is local: applySwitch refreshes NotificationHelper settings in
         * this process. As a Callback, it does the same refresh when a call reports result 1.
         */
        private static class IpcSwitchNotifier extends SwitchNotifier implements Callback {
            @Override
            public void onCallback(int result, Bundle bundle) {
                // Any result other than 1 is ignored, and the bundle is not read.
                if (result == 1) {
                    this.applySwitch();
                }
            }
            @Override
            public void applySwitch() {
                NotificationHelper.getInstance().refreshSettings();
            }
        }

        /**
         * Used when the service is not local: applySwitch sends a one-way call with code 1 to
         * service 2011 and does not wait for a reply.
         */
        private static class FallbackSwitchNotifier extends SwitchNotifier {
            @Override
            public void applySwitch() {
                IpcClient.callOneWay(2011, 1, null);
            }
        }
    }
}
