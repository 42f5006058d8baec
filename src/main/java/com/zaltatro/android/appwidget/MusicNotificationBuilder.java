/*
 * Builds the music player's playback notification in several forms: a pair of custom RemoteViews,
 * a single big view, a one-line view, info and content views taken from a KGNotificationInfo, and
 * a standard MediaStyle Notification. Each builder reads live playback state from
 * PlaybackServiceUtil, KuqunMemberHelper, RadioUiHelper and the lyric preferences. It then wires
 * the buttons to explicit service intents aimed at the component that CommandIntentAcceptor
 * returns. The constructor samples the platform's own notification title style, so the custom
 * layouts can reuse its text color. The builders that handle artwork record the last artwork path
 * in shared fields, which hasAlbumArt and isCurrentArtPath report back to the caller.
 */
package com.zaltatro.android.appwidget;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.KGNotificationInfo;
import com.zaltatro.common.notification.NotificationIntentHelper;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.player.MediaSessionHelper;
import com.zaltatro.framework.service.CommandIntentAcceptor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.notification.NotificationHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.specialradio.util.RadioUiHelper;

/**
 * One instance keeps the sampled text color and the artwork state across calls. Reuse the same
 * builder for successive updates, or hasAlbumArt and isCurrentArtPath will not reflect the
 * previous build.
 */
public class MusicNotificationBuilder implements NotificationHelper.ViewBuilder {

    /**
     * Used to create every PendingIntent, to read resources and to measure screen width. The
     * sample notification in initTextStyle uses the application context instead.
     */
    private Context context;
    /**
     * Holds the path of the last artwork file that existed on disk when a builder ran. It is reset
     * to null only when neither a file nor a bitmap was supplied. A call that supplies only a
     * bitmap leaves it unchanged.
     */
    private String artPath;

    /**
     * Holds the title size in sp once findSampleTextView converts it. The default of 11 stays if
     * sampling throws or finds no matching view.
     */
    private float textSize = 11;
    /**
     * The sample notification uses this marker as its title. The TextView whose text equals it is
     * taken to be the platform's title view.
     */
    private final String placeholderText = "SOME_SAMPLE_TEXT";
    /**
     * While this is null, no builder overrides the layout's own text color; each one checks it
     * before calling setTextColor.
     */
    private Integer textColor = null;
    /**
     * Set true when an artwork file exists and false when no artwork at all is given.
     * setHasAlbumArt can also overwrite it from outside.
     */
    private boolean hasArt = false;


    /**
     * Sampling runs once per instance, so every new builder inflates one throwaway notification
     * view.
     */
    public MusicNotificationBuilder(Context context){
        this.context = context;
        initTextStyle();

    }


    // Reads the system notification text style from a sample notification
    private void initTextStyle(){

        // The field is always null on the first call, so this only returns early if the method
        // runs again after a color was found.
        if(textColor != null)
            return;

        Notification pnNotification;
        try {
            // A content intent is not needed because the notification is never posted. It exists
            // only so its default view can be inflated and searched.
            pnNotification = new NotificationCompat.Builder(KGCommonApplication.getContext(), "kg_normal")
                    .setContentTitle(placeholderText)
                    .setContentText("Utest")
                    .setContentIntent(null)
                    .build();

            // Acts as a throwaway parent for apply. Removing its children afterwards drops the
            // inflated tree.
            final LinearLayout lin = new LinearLayout(KGCommonApplication.getContext());
            RemoteViews pnRv = pnNotification.contentView;
            // If the built notification has no contentView, this call throws NullPointerException.
            // The catch then leaves textColor null and textSize at its default.
            View view = pnRv.apply(KGCommonApplication.getContext(), lin);
            findSampleTextView((ViewGroup) view);
            lin.removeAllViews();

        } catch (Exception e) {
            // keep the default text color
            textColor = null;
        }
    }


    /**
     * Does a depth-first walk of the inflated tree, looking for the TextView that shows
     * placeholderText. A match copies its color and size into the fields. It returns true only for
     * a match at this level; a match in a nested group still sets the fields but is reported as
     * false here. initTextStyle uses the fields, not the return value.
     */
    private boolean findSampleTextView(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if(child instanceof TextView){
                TextView textView = (TextView) child;
                if (placeholderText.equals(textView.getText().toString())) {
                    textColor = textView.getTextColors().getDefaultColor();
                    textSize = textView.getTextSize();
                    DisplayMetrics dMetrics = new DisplayMetrics();
                    WindowManager wm = (WindowManager) KGCommonApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    display.getMetrics(dMetrics);

                    // getTextSize is in pixels, so dividing by scaledDensity gives sp. For
                    // example, 33 px at a scaledDensity of 3.0 becomes 11.
                    textSize /= dMetrics.scaledDensity;
                    return true;
                }
            }

            if (child instanceof ViewGroup) {
                // Recursing into each child group is what reaches title views nested inside the
                // platform layout's containers.
                findSampleTextView((ViewGroup) container.getChildAt(i));
            }
        }
        return false;
    }

    /**
     * Builds a compact view from a KGNotificationInfo. playing picks the play or pause icon on
     * dr_, and normal false hides the close button. The PendingIntents come from
     * NotificationIntentHelper, keyed by action string, rather than being built here. Unlike the
     * artwork builders further down, this one never touches hasArt or artPath.
     */
    @Override
    public RemoteViews createInfoRemoteViews(KGNotificationInfo info, boolean playing, boolean normal) {
        RemoteViews kratosRemoteView = new RemoteViews(KGCommonApplication.getAppPackageName(), R.layout.cit);

        // 暂停/播放
        PendingIntent pausePlayPendingIntent = NotificationIntentHelper.getInstance(context)
                .getPendingIntent("com.zaltatro.android.music.musicservicecommand.togglepause.from.noti");
        PendingIntent exitPendingIntent = NotificationIntentHelper.getInstance(context)
                .getPendingIntent("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar");
        kratosRemoteView.setOnClickPendingIntent(R.id.dr_, pausePlayPendingIntent);
        kratosRemoteView.setOnClickPendingIntent(com.zaltatro.common.R.id.statusbar_super_content_close_btn, exitPendingIntent);

        if (!normal) {
            // INVISIBLE, not GONE, so the close button's slot still takes up space and the layout
            // does not shift.
            kratosRemoteView.setViewVisibility(com.zaltatro.common.R.id.statusbar_super_content_close_btn, View.INVISIBLE);
        }


        // Artwork shows only if the file exists and decodes. Otherwise the default drawable is
        // used and c0i is hidden.
        if(FileUtils2.isFileExist(info.getImagePath())) {
            // Passes 0,0 as the target size, whereas createContentRemoteViews passes the screen
            // width for both dimensions.
            Bitmap bitmap = BitmapUtil.decodeFile(info.getImagePath(), 0, 0);
            if (bitmap != null) {
                kratosRemoteView.setImageViewBitmap(R.id.dqr, bitmap);
                kratosRemoteView.setViewVisibility(R.id.c0i, View.VISIBLE);
            } else {
                kratosRemoteView.setImageViewResource(R.id.dqr, com.zaltatro.common.R.drawable.remix_share_default_bg);
                kratosRemoteView.setViewVisibility(R.id.c0i, View.GONE);
            }
        }
        else {
            kratosRemoteView.setImageViewResource(R.id.dqr, com.zaltatro.common.R.drawable.remix_share_default_bg);
            kratosRemoteView.setViewVisibility(R.id.c0i, View.GONE);
        }

        kratosRemoteView.setTextViewText(R.id.dqp, info.getTitle());
        kratosRemoteView.setTextViewText(R.id.dqq, info.getSubtitle());

        // Only the title takes the sampled color; the subtitle dqq keeps the layout's color.
        if (textColor != null) {
            kratosRemoteView.setTextColor(R.id.dqp, textColor.intValue());
        }

        // The same drawable pair, bbv and bbw, is used by createContentRemoteViews for the same
        // two states.
        if (playing) {
            kratosRemoteView.setImageViewResource(R.id.dr_, R.drawable.bbv);
        } else {
            kratosRemoteView.setImageViewResource(R.id.dr_, R.drawable.bbw);
        }

        return kratosRemoteView;
    }

    /**
     * This is the same flow as createInfoRemoteViews, but with layout ciq, a single title view dra
     * and no subtitle. The artwork is decoded at screen width. b picks the play or pause icon the
     * way playing does there, and b1 false hides the close button the way normal does there.
     */
    @Override
    public RemoteViews createContentRemoteViews(KGNotificationInfo i, boolean b, boolean b1) {
        RemoteViews kratosRemoteView = new RemoteViews(KGCommonApplication.getAppPackageName(), R.layout.ciq);

        // 暂停/播放
        PendingIntent pausePlayPendingIntent = NotificationIntentHelper.getInstance(context)
                .getPendingIntent("com.zaltatro.android.music.musicservicecommand.togglepause.from.noti");
        PendingIntent exitPendingIntent = NotificationIntentHelper.getInstance(context)
                .getPendingIntent("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar");
        kratosRemoteView.setOnClickPendingIntent(R.id.dr_, pausePlayPendingIntent);
        kratosRemoteView.setOnClickPendingIntent(com.zaltatro.common.R.id.statusbar_super_content_close_btn, exitPendingIntent);

        if (!b1) {
            kratosRemoteView.setViewVisibility(com.zaltatro.common.R.id.statusbar_super_content_close_btn, View.INVISIBLE);
        }


        if(FileUtils2.isFileExist(i.getImagePath())) {
            int screenWidth = DisplayUtils.getScreenWidth(context);
            Bitmap bitmap = BitmapUtil.decodeFile(i.getImagePath() , screenWidth,
                    screenWidth);
            if (bitmap != null) {
                kratosRemoteView.setImageViewBitmap(R.id.dqr, bitmap);
                kratosRemoteView.setViewVisibility(R.id.c0i, View.VISIBLE);
            } else {
                kratosRemoteView.setImageViewResource(R.id.dqr, com.zaltatro.common.R.drawable.remix_share_default_bg);
                kratosRemoteView.setViewVisibility(R.id.c0i, View.GONE);
            }
        }else {
            kratosRemoteView.setImageViewResource(R.id.dqr, com.zaltatro.common.R.drawable.remix_share_default_bg);
            kratosRemoteView.setViewVisibility(R.id.c0i, View.GONE);
        }

        kratosRemoteView.setTextViewText(R.id.dra, i.getTitle());

        if (textColor != null) {
			 kratosRemoteView.setTextColor(R.id.dra, textColor.intValue());
        }

        if (b) {
            kratosRemoteView.setImageViewResource(R.id.dr_, R.drawable.bbv);
        } else {
            kratosRemoteView.setImageViewResource(R.id.dr_, R.drawable.bbw);
        }

        return kratosRemoteView;
    }

    /**
     * Builds both custom views for one update and returns them as [big, compact]. It wires buttons
     * from playback state and picks the title text. It records the artwork path in hasArt and
     * artPath. Later blocks deliberately override earlier ones, so how the steps are ordered
     * decides what the user finally sees.
     */
    @Override
    public RemoteViews[] createRemoteViews( int notificationCode, String artPath, Bitmap ibitmap,
             String classicTrackName, String classicSongName,
            String bigTrackName, String hash, Boolean isFav) {

        // Prints the call stack in debug builds only, so callers can be traced; it has no effect
        // on the views.
        if (DebugLog.DEBUG) DebugLog.printCallStack("lmf_notification");

		ComponentName componentName = CommandIntentAcceptor.getComponentName();

        boolean isOpenedMiniLyric = AudioEffectPreferences.getInstance().isDesktopLyric();

        // The transport, radio and lyric intents carry the status bar flag. unlock, exit and
        // unlike do not.
        final Intent nextIntent = new Intent("com.zaltatro.android.music.musicservicecommand.next.from.noti").putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        final Intent togglePauseIntent = new Intent("com.zaltatro.android.music.musicservicecommand.togglepause.from.noti").putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        final Intent previousIntent = new Intent("com.zaltatro.android.music.musicservicecommand.previous.from.noti").putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        final Intent unlockIntent = new Intent("com.zaltatro.android.music.musicservicecommand.unlock.mini_lyric.from.noti");
        final Intent intentExit = new Intent("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar");
        final Intent intentFm = new Intent("com.zaltatro.android.music.musicservicecommand.fm_by_statusbar").putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        // The action is the opposite of the current desktop lyric state, so one tap toggles it.
        // The view must be rebuilt after the preference changes, or the button keeps sending the
        // old action.
        final Intent openOrCloseLrcIntent = new Intent(isOpenedMiniLyric ? "com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.noti" :
                "com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.noti").putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        // The song hash and current favourite state travel as extras, so the service knows which
        // song to toggle and in which direction.
        final Intent favSongIntent = new Intent("com.zaltatro.android.music.musicservicecommand.fav_song_from_noti").putExtra("hash",
                hash).putExtra("isFav", isFav);
        final Intent unLikeSongIntent = new Intent("com.zaltatro.android.music.musicservicecommand.unlike_song_from_noti");

        // Only next, toggle-pause and previous are tagged fromFM for code 2. The other intents are
        // identical for every code.
        if (notificationCode == 2) {
            nextIntent.putExtra("fromFM", Boolean.TRUE);
            togglePauseIntent.putExtra("fromFM", Boolean.TRUE);
            previousIntent.putExtra("fromFM", Boolean.TRUE);
        }

        // Setting an explicit component sends every intent to CommandIntentAcceptor's service, not
        // through action resolution.
        unlockIntent.setComponent(componentName);
        nextIntent.setComponent(componentName);
        togglePauseIntent.setComponent(componentName);
        previousIntent.setComponent(componentName);
        intentExit.setComponent(componentName);
        openOrCloseLrcIntent.setComponent(componentName);
        favSongIntent.setComponent(componentName);
        unLikeSongIntent.setComponent(componentName);
        // All of these use request code 0 with FLAG_CANCEL_CURRENT. A PendingIntent's identity
        // comes from action and component, not extras, so each call cancels the earlier one for
        // the same action and issues a new one carrying the current extras, such as hash and
        // isFav. Views built earlier that still hold a cancelled one stop responding, so both
        // views returned here must be posted together.
        PendingIntent nextPendingIntent = PendingIntent.getService(context, 0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent unlockPendingIntent = PendingIntent
                .getService(context, 0, unlockIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pausePlayPendingIntent = PendingIntent.getService(context, 0, togglePauseIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent previousPendingIntent = PendingIntent.getService(context, 0, previousIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent exitPendingIntent = PendingIntent.getService(context, 0, intentExit,
                PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent sleepTimerPendingIntent = PendingIntent.getService(context, 0, intentFm,
                PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent openOrCloseLrcPendingIntent = PendingIntent.getService(context, 0, openOrCloseLrcIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        PendingIntent favPendingIntent = PendingIntent.getService(context, 0, favSongIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        PendingIntent unLikePendingIntent = PendingIntent.getService(context, 0, unLikeSongIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // ///////布局　///////
        // 新建自定义的RemoteView
        RemoteViews customRemoteViews = new RemoteViews(context.getPackageName(), R.layout.cip);
        // The alternate layout is used for code 1 while the desktop lyric is both on and locked.
        // It switches the title and singer to dr6 and dr0 and swaps the visible container from dr4
        // to dr3.
        boolean useMiniRemote = shouldUseAltLayout(notificationCode);
        int songTitleId = useMiniRemote ? R.id.dr6 : R.id.dr7;
        int singerNameId = useMiniRemote ? R.id.dr0 : R.id.dr1;
        customRemoteViews.setViewVisibility(R.id.dr3, useMiniRemote ? View.VISIBLE : View.GONE);
        customRemoteViews.setViewVisibility(R.id.dr4, useMiniRemote ? View.GONE : View.VISIBLE);

        boolean isFullSongInMv = PlaybackServiceUtil.isFullSongInMv();
        boolean isLiveInMv = isFullSongInMv && PlaybackServiceUtil.isLiveInMv();

        // In this disabled state only the icons are set and no click intent is attached, so next
        // and previous do nothing.
        if (PlaybackServiceUtil.isKuqunPlaying() || KuqunMemberHelper.isInKuqunLive() || isLiveInMv) {// 展示不可操作状态
            customRemoteViews.setImageViewResource(R.id.dqt, R.drawable.e_w);
            customRemoteViews.setImageViewResource(R.id.dqw, R.drawable.ea2);

        } else {
            customRemoteViews.setImageViewResource(R.id.dqt, R.drawable.zh);
            customRemoteViews.setImageViewResource(R.id.dqw, R.drawable.zk);
            customRemoteViews.setOnClickPendingIntent(R.id.dqt, nextPendingIntent);
            customRemoteViews.setOnClickPendingIntent(R.id.dqw, previousPendingIntent);

            // When like buttons are shown, the previous slot dqw becomes an unlike button with its
            // own intent, replacing the one just set.
            if (MyMusicHelper.shouldShowLikeButtons()) {
                customRemoteViews.setImageViewResource(R.id.dqw, R.drawable.zl);
                customRemoteViews.setOnClickPendingIntent(R.id.dqw, unLikePendingIntent);
            }
        }

        // This runs after the block above, so it overrides it for special radio. Outside a
        // restricted environment, previous is always disabled. When not in full-song MV, next is
        // enabled only if isForbiddenPlayback is true. In a restricted environment, previous
        // follows the same isForbiddenPlayback rule.
        if (PlaybackServiceUtil.isPlayingSpecialRadio()) {
            if (!RadioUiHelper.isRestrictedEnv()) {
                customRemoteViews.setImageViewResource(R.id.dqw, R.drawable.ea2); // 不可操作
                customRemoteViews.setOnClickPendingIntent(R.id.dqw, null);
            }

            if (!isFullSongInMv) {
                boolean isForbiddenPlayback = RadioUiHelper.isForbiddenPlayback();

                if (isForbiddenPlayback) {
                    customRemoteViews.setImageViewResource(R.id.dqt, R.drawable.zh);
                    customRemoteViews.setOnClickPendingIntent(R.id.dqt, nextPendingIntent); // 可操作
                } else {
                    customRemoteViews.setImageViewResource(R.id.dqt, R.drawable.e_w); // 不可操作
                    customRemoteViews.setOnClickPendingIntent(R.id.dqt, null);
                }

                if (RadioUiHelper.isRestrictedEnv()) {
                    if (isForbiddenPlayback) {
                        customRemoteViews.setImageViewResource(R.id.dqw, R.drawable.zk);
                        customRemoteViews.setOnClickPendingIntent(R.id.dqw, previousPendingIntent);
                    } else {
                        customRemoteViews.setImageViewResource(R.id.dqw, R.drawable.ea2); // 不可操作
                        customRemoteViews.setOnClickPendingIntent(R.id.dqw, null);
                    }
                }
            }
        }

        // The favourite icon follows isFav even in full-song MV. Its click is wired only outside
        // that mode, and the final isFullSongInMv block replaces the icon.
        customRemoteViews.setImageViewResource(R.id.m7u, isFav ? R.drawable.za
                : R.drawable.z9);
        // Unlock, play/pause and exit are wired in every state. Whether each is visible is decided
        // further down.
        customRemoteViews.setOnClickPendingIntent(R.id.dqx, unlockPendingIntent);
        customRemoteViews.setOnClickPendingIntent(R.id.dqu, pausePlayPendingIntent);
        customRemoteViews.setOnClickPendingIntent(R.id.dqs, exitPendingIntent);
        if (!isFullSongInMv) {
            customRemoteViews.setOnClickPendingIntent(R.id.m7u, favPendingIntent);
            customRemoteViews.setOnClickPendingIntent(R.id.dqy, openOrCloseLrcPendingIntent);
        }

        // 熄屏状态是否显示歌词
        if (DisplayUtils.getAppDelegate().isNoShowLockScreenByChannel()) {
            // Hides the lyric button while keeping its space. For code 2 the later GONE overrides
            // this.
            customRemoteViews.setViewVisibility(R.id.dqy, View.INVISIBLE);
        }

        // Code 2 shows dqv wired to the intentFm PendingIntent and removes the lyric button
        // entirely.
        if (notificationCode == 2) { // 如果是电台
            customRemoteViews.setViewVisibility(R.id.dqv, View.VISIBLE);
            customRemoteViews.setViewVisibility(R.id.dqy, View.GONE);
            customRemoteViews.setImageViewResource(R.id.dqv, R.drawable.c1x);
            customRemoteViews.setOnClickPendingIntent(R.id.dqv, sleepTimerPendingIntent);
        } else {// 如果不是电台
            customRemoteViews.setViewVisibility(R.id.dqv, View.GONE);
        }

        // b1e and dqx switch on the same alternate-layout test as useMiniRemote. The test rereads
        // the preferences, so both agree unless they change between calls.
        customRemoteViews.setViewVisibility(R.id.b1e, shouldUseAltLayout(notificationCode) ? View.GONE
                : View.VISIBLE);
        customRemoteViews.setViewVisibility(R.id.dqx, shouldUseAltLayout(notificationCode) ? View.VISIBLE
                : View.GONE);

        // ///////大布局　///////
        RemoteViews bigRemoteViews = null;
        // The big layout is chosen separately for code 2. Both layouts must contain every id used
        // below.
        if (notificationCode == 2) { // 如果是电台
            bigRemoteViews = new RemoteViews(KGCommonApplication.getAppPackageName(),
                    R.layout.cis);
        } else {// 如果不是电台
            bigRemoteViews = new RemoteViews(KGCommonApplication.getAppPackageName(), R.layout.cio);
        }

        // Both branches set the same dr9 image. They differ only in whether next and previous get
        // click intents.
        if (PlaybackServiceUtil.isKuqunPlaying() || KuqunMemberHelper.isInKuqunLive() || isLiveInMv) {// 展示不可操作状态
            bigRemoteViews.setImageViewResource(R.id.dr9, R.drawable.ea8);
        } else {
            bigRemoteViews.setImageViewResource(R.id.dr9, R.drawable.ea8);
            bigRemoteViews.setOnClickPendingIntent(R.id.dr9, nextPendingIntent);
            bigRemoteViews.setOnClickPendingIntent(R.id.m7s, previousPendingIntent);
        }

        bigRemoteViews.setOnClickPendingIntent(R.id.dr_, pausePlayPendingIntent);
        bigRemoteViews.setOnClickPendingIntent(com.zaltatro.common.R.id.statusbar_super_content_close_btn, exitPendingIntent);
        if (!isFullSongInMv) {
            // In the alternate layout, dr2 unlocks the lyric rather than toggling it, which
            // matches the icon applyStatusIcons picks for that case.
            bigRemoteViews.setOnClickPendingIntent(R.id.dr2, shouldUseAltLayout(notificationCode) ? unlockPendingIntent
                    : openOrCloseLrcPendingIntent);
            bigRemoteViews.setOnClickPendingIntent(R.id.m7t, favPendingIntent);
        }

        // Sets the lyric icons on both views before the text and artwork steps. Those steps change
        // only dr2 visibility, not its image.
        applyStatusIcons(isOpenedMiniLyric, notificationCode, bigRemoteViews, customRemoteViews);
        bigRemoteViews.setImageViewResource(R.id.m7t, isFav ? R.drawable.ea7
                : R.drawable.ea6);

        // The compact title and singer start from the playback service. The singer comes from the
        // current wrapper when there is one, and from the artist name otherwise.
        KGMusicWrapper kgmMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        String tmpClassicTrackNameString = PlaybackServiceUtil.getTrackName();
        String tmpClassicSongNameString = kgmMusicWrapper != null ? kgmMusicWrapper.getSingerName() : PlaybackServiceUtil
                .getArtistName();

        // For code 2 the big view hides m7r, dr2 and dqz and shows m7q. The compact view shows
        // classicTrackName with no singer line.
        if (notificationCode == 2) {
            bigRemoteViews.setViewVisibility(R.id.m7q, View.VISIBLE);
            bigRemoteViews.setViewVisibility(R.id.m7r, View.GONE);
            bigRemoteViews.setViewVisibility(R.id.dr2, View.GONE);
            bigRemoteViews.setViewVisibility(R.id.dqz, View.GONE);
            tmpClassicTrackNameString = classicTrackName;
            bigRemoteViews.setTextViewText(R.id.dr5, classicTrackName);
            tmpClassicSongNameString = null;
        } else {
            bigRemoteViews.setTextViewText(R.id.dqz, classicSongName);
            bigRemoteViews.setTextViewText(R.id.dr5, bigTrackName);
            // Only the alternate compact layout shortens the title. Code 2 never reaches this,
            // because the alternate layout requires code 1.
            if (useMiniRemote) {
                tmpClassicTrackNameString = ellipsizeTitle(tmpClassicTrackNameString);
            }
        }

        // When bigTrackName equals the bqd string resource, the subtitle is hidden and the compact
        // view falls back to "Mixes" with no singer.
        if (context.getResources().getString(R.string.bqd).equals(bigTrackName)) {
            bigRemoteViews.setViewVisibility(R.id.dqz, View.GONE);
            tmpClassicTrackNameString = "Mixes";
            tmpClassicSongNameString = null;
        }

        // This also catches a null from ellipsizeTitle. For example, an empty track name in the
        // alternate layout becomes null there, and then "Mixes" here.
        if (TextUtils.isEmpty(tmpClassicTrackNameString)) {
            tmpClassicTrackNameString = "Mixes";
        }
        if (DebugLog.DEBUG) DebugLog.d("showNotification", " bigViewTrackName : " + tmpClassicTrackNameString);

        customRemoteViews.setTextViewText(songTitleId, tmpClassicTrackNameString);
        customRemoteViews.setTextViewText(singerNameId, tmpClassicSongNameString);

        // After the fallback the title is never null, so it always ends up visible. Only the
        // singer line can collapse, when it was set to null above or no singer was found.
        customRemoteViews.setViewVisibility(songTitleId, tmpClassicTrackNameString == null ? View.GONE
                : View.VISIBLE);

        customRemoteViews.setViewVisibility(singerNameId, tmpClassicSongNameString == null ? View.GONE
                : View.VISIBLE);

        if (DebugLog.DEBUG) DebugLog.d("showNotification", " bigViewTrackName : " + tmpClassicTrackNameString + "bigSongName : visibilty: "
                + tmpClassicTrackNameString);

        if (textColor != null) {
            customRemoteViews.setTextColor(songTitleId, textColor.intValue());
        }

        // Artwork is chosen in this order: an existing file first, then the supplied bitmap, then
        // the default drawable. Both views get the same bitmap, decoded with the screen width as
        // both bounds.
        if (FileUtils2.isFileExist(artPath)) {
            hasArt = true;
            this.artPath = artPath;

            int screenWidth = DisplayUtils.getScreenWidth(context);

            Bitmap bitmap = BitmapUtil.decodeFile(artPath, screenWidth,
                    screenWidth);

            if (bitmap != null) {

                customRemoteViews.setImageViewBitmap(R.id.dqr, bitmap);
                customRemoteViews.setViewVisibility(R.id.c0i, View.VISIBLE);


                bigRemoteViews.setImageViewBitmap(R.id.dqr, bitmap);
                bigRemoteViews.setViewVisibility(R.id.c0i, View.VISIBLE);

            } else {
                customRemoteViews.setImageViewResource(R.id.dqr, com.zaltatro.common.R.drawable.remix_share_default_bg);
                customRemoteViews.setViewVisibility(R.id.c0i, View.GONE);

                bigRemoteViews.setImageViewResource(R.id.dqr, com.zaltatro.common.R.drawable.remix_share_default_bg);
                bigRemoteViews.setViewVisibility(R.id.c0i, View.GONE);
            }
        } else if (ibitmap != null) {
            // The supplied bitmap is shown, but hasArt and artPath keep their values from the
            // previous call.
            customRemoteViews.setImageViewBitmap(R.id.dqr, ibitmap);
            customRemoteViews.setViewVisibility(R.id.c0i, View.VISIBLE);

            bigRemoteViews.setImageViewBitmap(R.id.dqr, ibitmap);
            bigRemoteViews.setViewVisibility(R.id.c0i, View.VISIBLE);
        } else {
            // Clearing the path makes isCurrentArtPath false for any path until a new file is
            // used.
            hasArt = false;
            this.artPath = null;
            customRemoteViews.setImageViewResource(R.id.dqr, com.zaltatro.common.R.drawable.remix_share_default_bg);
            customRemoteViews.setViewVisibility(R.id.c0i, View.GONE);

            bigRemoteViews.setImageViewResource(R.id.dqr, com.zaltatro.common.R.drawable.remix_share_default_bg);
            bigRemoteViews.setViewVisibility(R.id.c0i, View.GONE);
        }

        // Playing or FM playing shows one icon pair. When kuqun is playing and
        // getKuqunMemberNewLiveStatus is true, a second pair is shown. Every other case shows the
        // paused pair.
        if (PlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isKGFmPlaying()) {

            customRemoteViews.setImageViewResource(R.id.dqu, R.drawable.zi);
            bigRemoteViews.setImageViewResource(R.id.dr_, R.drawable.ea9);
        } else if (PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.getKuqunMemberNewLiveStatus()) {
            customRemoteViews.setImageViewResource(R.id.dqu, R.drawable.ea0);
            bigRemoteViews.setImageViewResource(R.id.dr_, R.drawable.ea_);
        } else {
            customRemoteViews.setImageViewResource(R.id.dqu, R.drawable.zj);
            bigRemoteViews.setImageViewResource(R.id.dr_, R.drawable.ea_);
        }

        // This runs last, so full-song MV hides artwork and the lyric toggle and resets both
        // favourite icons, whatever earlier steps set.
        if (isFullSongInMv) {
            customRemoteViews.setViewVisibility(R.id.c0i, View.GONE);
            bigRemoteViews.setViewVisibility(R.id.c0i, View.GONE);

            customRemoteViews.setViewVisibility(R.id.dqy, View.GONE);
            customRemoteViews.setImageViewResource(R.id.m7u, R.drawable.e_q);

            bigRemoteViews.setImageViewResource(R.id.m7t, R.drawable.ea6);
            bigRemoteViews.setViewVisibility(R.id.dr2, View.GONE);
        }

        // Callers rely on this order: index 0 is the big view and index 1 is the compact view.
        RemoteViews[] remoteViews = new RemoteViews[2];
        remoteViews[0] = bigRemoteViews;
        remoteViews[1] = customRemoteViews;
        return remoteViews;
    }

    /**
     * Builds only the big view. It uses the same intents and artwork rules as createRemoteViews.
     * The next and previous enablement is folded into one condition here, and that condition uses
     * isSpecialRadioQueue rather than isPlayingSpecialRadio.
     */
    @Override
    public RemoteViews createBigRemoteViews(int notificationCode, String artPath, Bitmap ibitmap,
                                               String classicTrackName, String classicSongName,
                                               String bigTrackName, String hash, Boolean isFav) {

        ComponentName componentName = CommandIntentAcceptor.getComponentName();
        boolean isOpenedMiniLyric = AudioEffectPreferences.getInstance().isDesktopLyric();

        // ///////大布局　///////
        RemoteViews bigRemoteViews = null;
        if (notificationCode == 2) { // 如果是电台
            bigRemoteViews = new RemoteViews(KGCommonApplication.getAppPackageName(),
                    R.layout.cis);
        } else {// 如果不是电台
            bigRemoteViews = new RemoteViews(KGCommonApplication.getAppPackageName(), R.layout.cio);
        }

        // 下一首，上一首，播放，停止的具体事件
        final Intent nextIntent = new Intent("com.zaltatro.android.music.musicservicecommand.next.from.noti")
                .putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        final Intent previousIntent = new Intent("com.zaltatro.android.music.musicservicecommand.previous.from.noti")
                .putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        final Intent unlockIntent = new Intent("com.zaltatro.android.music.musicservicecommand.unlock.mini_lyric.from.noti");
        final Intent togglePauseIntent = new Intent("com.zaltatro.android.music.musicservicecommand.togglepause.from.noti")
                .putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        final Intent intentExit = new Intent("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar");
        final Intent openOrCloseLrcIntent = new Intent(isOpenedMiniLyric ? "com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.noti" :
                "com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.noti").putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        final Intent favSongIntent = new Intent("com.zaltatro.android.music.musicservicecommand.fav_song_from_noti").putExtra("hash",
                hash).putExtra("isFav", isFav);
        final Intent unLikeSongIntent = new Intent("com.zaltatro.android.music.musicservicecommand.unlike_song_from_noti");

        if (notificationCode == 2) {
            nextIntent.putExtra("fromFM", Boolean.TRUE);
            togglePauseIntent.putExtra("fromFM", Boolean.TRUE);
            previousIntent.putExtra("fromFM", Boolean.TRUE);
        }

        unlockIntent.setComponent(componentName);
        nextIntent.setComponent(componentName);
        previousIntent.setComponent(componentName);
        togglePauseIntent.setComponent(componentName);
        intentExit.setComponent(componentName);
        openOrCloseLrcIntent.setComponent(componentName);
        favSongIntent.setComponent(componentName);
        unLikeSongIntent.setComponent(componentName);
        // These use the same request code 0 and FLAG_CANCEL_CURRENT rule as createRemoteViews.
        // Calling this cancels the PendingIntents held by views built there.
        PendingIntent nextPendingIntent = PendingIntent.getService(context, 0, nextIntent,
                PendingIntent.FLAG_CANCEL_CURRENT); // 播放下一首
        PendingIntent previousPendingIntent = PendingIntent.getService(context, 0, previousIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent unlockPendingIntent = PendingIntent
                .getService(context, 0, unlockIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pausePlayPendingIntent = PendingIntent.getService(context, 0, togglePauseIntent,
                PendingIntent.FLAG_CANCEL_CURRENT); // 暂停/播放
        PendingIntent exitPendingIntent = PendingIntent.getService(context, 0, intentExit,
                PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent openOrCloseLrcPendingIntent = PendingIntent.getService(context, 0, openOrCloseLrcIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent favPendingIntent = PendingIntent.getService(context, 0, favSongIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent.getService(context, 0, unLikeSongIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        boolean isFullSongInMv = PlaybackServiceUtil.isFullSongInMv();

        boolean isLiveInMv = isFullSongInMv && PlaybackServiceUtil.isLiveInMv();

        // Next and previous are wired only when kuqun is not playing, kuqun live is not on, and MV
        // is not live, and in addition either the queue is not special radio or
        // isForbiddenPlayback is true. For example, a special radio queue without forbidden
        // playback falls through to the disabled icon, with no intents.
        if (!PlaybackServiceUtil.isKuqunPlaying() && !KuqunMemberHelper.isInKuqunLive() && !isLiveInMv
                && (!PlaybackServiceUtil.isSpecialRadioQueue() || RadioUiHelper.isForbiddenPlayback())) {
            bigRemoteViews.setImageViewResource(R.id.dr9, R.drawable.zh);
            bigRemoteViews.setOnClickPendingIntent(R.id.dr9, nextPendingIntent);
            bigRemoteViews.setOnClickPendingIntent(R.id.m7s, previousPendingIntent);
        } else {// 展示不可操作状态
            bigRemoteViews.setImageViewResource(R.id.dr9, R.drawable.e_w);
        }

        bigRemoteViews.setOnClickPendingIntent(R.id.dr_, pausePlayPendingIntent);
        bigRemoteViews.setOnClickPendingIntent(com.zaltatro.common.R.id.statusbar_super_content_close_btn, exitPendingIntent);
        if (!isFullSongInMv) {
            bigRemoteViews.setOnClickPendingIntent(R.id.dr2, shouldUseAltLayout(notificationCode) ? unlockPendingIntent
                    : openOrCloseLrcPendingIntent);
            bigRemoteViews.setOnClickPendingIntent(R.id.m7t, favPendingIntent);
        }
        bigRemoteViews.setImageViewResource(R.id.m7t, isFav ? R.drawable.ea7
                : R.drawable.ea6);


        // Passes null for the compact view, which applyStatusIcons skips.
        applyStatusIcons(isOpenedMiniLyric, notificationCode, bigRemoteViews, null);

        // 熄屏状态是否显示歌词
        if (DisplayUtils.getAppDelegate().isNoShowLockScreenByChannel()) {
            // Both lyric controls stay invisible but keep their space. For code 2, the block below
            // turns them GONE afterwards.
            bigRemoteViews.setViewVisibility(R.id.m7r, View.INVISIBLE);
            bigRemoteViews.setViewVisibility(R.id.dr2, View.INVISIBLE);
        }

        // This follows the same artwork order and side effects on hasArt and artPath as
        // createRemoteViews, applied to the big view only.
        if (FileUtils2.isFileExist(artPath)) {
            hasArt = true;
            this.artPath = artPath;


            int screenWidth = DisplayUtils.getScreenWidth(context);

            Bitmap bitmap = BitmapUtil.decodeFile(artPath, screenWidth,
                    screenWidth);

            if (bitmap != null) {

                bigRemoteViews.setImageViewBitmap(R.id.dqr, bitmap);
                bigRemoteViews.setViewVisibility(R.id.c0i, View.VISIBLE);

            } else {
                bigRemoteViews.setImageViewResource(R.id.dqr, com.zaltatro.common.R.drawable.remix_share_default_bg);
                bigRemoteViews.setViewVisibility(R.id.c0i, View.GONE);
            }
        } else if (ibitmap != null) {
            bigRemoteViews.setImageViewBitmap(R.id.dqr, ibitmap);
            bigRemoteViews.setViewVisibility(R.id.c0i, View.VISIBLE);
        } else {
            hasArt = false;
            this.artPath = null;
            bigRemoteViews.setImageViewResource(R.id.dqr, com.zaltatro.common.R.drawable.remix_share_default_bg);
            bigRemoteViews.setViewVisibility(R.id.c0i, View.GONE);
        }

        // This comes after the lock-screen block, so for code 2 GONE overrides INVISIBLE.
        if (notificationCode == 2) {
            bigRemoteViews.setViewVisibility(R.id.m7r, View.GONE);
            bigRemoteViews.setViewVisibility(R.id.dr2, View.GONE);
            bigRemoteViews.setViewVisibility(R.id.dqz, View.GONE);
            bigRemoteViews.setTextViewText(R.id.dr5, classicTrackName);
        } else {
            bigRemoteViews.setTextViewText(R.id.dqz, classicSongName);
            bigRemoteViews.setTextViewText(R.id.dr5, bigTrackName);
        }

        // The bqd match hides only the subtitle here; this builder does not substitute any title
        // text.
        if (context.getResources().getString(R.string.bqd).equals(bigTrackName)) {
            bigRemoteViews.setViewVisibility(R.id.dqz, View.GONE);
        }

        // The kuqun and paused branches both use ea_. Only the playing state shows ea9.
        if (PlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isKGFmPlaying()) {
            bigRemoteViews.setImageViewResource(R.id.dr_, R.drawable.ea9);
        } else if (PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.getKuqunMemberNewLiveStatus()) {
            bigRemoteViews.setImageViewResource(R.id.dr_, R.drawable.ea_);
        } else {
            bigRemoteViews.setImageViewResource(R.id.dr_, R.drawable.ea_);
        }

        // Full-song MV hides artwork and resets the favourite icon last, so earlier settings do
        // not survive.
        if (isFullSongInMv) {
            bigRemoteViews.setViewVisibility(R.id.c0i, View.GONE);

            bigRemoteViews.setImageViewResource(R.id.m7t, R.drawable.ea6);
        }

        return bigRemoteViews;
    }

    /**
     * Builds a one-line view with artwork and a title. notificationCode does not affect it, but
     * the artwork branch still updates hasArt and artPath the way the other builders do.
     */
    @Override
    public RemoteViews createSimpleRemoteViews(int notificationCode, String artPath, Bitmap ibitmap,
                                               String classicTrackName) {
        RemoteViews simpleNoti = new RemoteViews(context.getPackageName(), R.layout.ciw);
        if (FileUtils2.isFileExist(artPath)) {
            hasArt = true;
            this.artPath = artPath;

            int screenWidth = DisplayUtils.getScreenWidth(context);


            Bitmap bitmap = BitmapUtil.decodeFile(artPath, screenWidth,
                    screenWidth);

            if (bitmap != null) {

                simpleNoti.setImageViewBitmap(R.id.dqr, bitmap);
                simpleNoti.setViewVisibility(R.id.c0i, View.VISIBLE);

            } else {
                simpleNoti.setImageViewResource(R.id.dqr, com.zaltatro.common.R.drawable.remix_share_default_bg);
                simpleNoti.setViewVisibility(R.id.c0i, View.GONE);
            }
        } else if (ibitmap != null) {
            simpleNoti.setImageViewBitmap(R.id.dqr, ibitmap);
            simpleNoti.setViewVisibility(R.id.c0i, View.VISIBLE);
        } else {
            hasArt = false;
            this.artPath = null;

            simpleNoti.setImageViewResource(R.id.dqr, com.zaltatro.common.R.drawable.remix_share_default_bg);
            simpleNoti.setViewVisibility(R.id.c0i, View.GONE);
        }

        // Full-song MV hides the artwork container even when a bitmap was just set.
        if (PlaybackServiceUtil.isFullSongInMv()) {
            simpleNoti.setViewVisibility(R.id.c0i, View.GONE);
        }

        simpleNoti.setTextViewText(R.id.dra, classicTrackName);

        // Passes the Integer field straight to setTextColor, which unboxes it; the null check
        // above is what makes that work.
        if (textColor != null) {
            simpleNoti.setTextColor(R.id.dra, textColor);
        }

        return simpleNoti;
    }

    /**
     * Builds a platform MediaStyle notification instead of custom views. Buttons become
     * NotificationCompat actions whose icons and intents follow the same playback-state rules. The
     * title, text and large icon come from the playback service and the artwork inputs, and the
     * notification is tied to the session from MediaSessionHelper.
     */
    @Override
    public Notification createMediaNotification(int notificationCode, String artPath, Bitmap ibitmap,
                                                   String classicTrackName, String classicSongName,
                                                   String bigTrackName, String hash, Boolean isFav) {

        ComponentName componentName = CommandIntentAcceptor.getComponentName();
		boolean isOpenedMiniLyric = AudioEffectPreferences.getInstance().isDesktopLyric();
        shouldUseAltLayout(notificationCode);

        // 下一首，上一首，播放，停止的具体事件
        final Intent nextIntent = new Intent("com.zaltatro.android.music.musicservicecommand.next.from.noti")
                .putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        final Intent togglePauseIntent = new Intent("com.zaltatro.android.music.musicservicecommand.togglepause.from.noti")
                .putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        final Intent previousIntent = new Intent("com.zaltatro.android.music.musicservicecommand.previous.from.noti")
                .putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        final Intent unlockIntent = new Intent("com.zaltatro.android.music.musicservicecommand.unlock.mini_lyric.from.noti");
        final Intent intentExit = new Intent("com.zaltatro.android.music.musicservicecommand.exit_kugou_by_statusbar");
        final Intent intentFm = new Intent("com.zaltatro.android.music.musicservicecommand.fm_by_statusbar").putExtra(
                "com.zaltatro.android.STATUSBAR_FLAG", true);
        final Intent openOrCloseLrcIntent = new Intent(isOpenedMiniLyric ? "com.zaltatro.android.music.musicservicecommand.close_mini_lyric.from.noti" : "com.zaltatro.android.music.musicservicecommand.open.mini_lyric.from.noti")
                .putExtra("com.zaltatro.android.STATUSBAR_FLAG", true);
        final Intent favSongIntent = new Intent("com.zaltatro.android.music.musicservicecommand.fav_song_from_noti").putExtra("hash", hash).putExtra("isFav", isFav);
        final Intent unLikeSongIntent = new Intent("com.zaltatro.android.music.musicservicecommand.unlike_song_from_noti");

        // Marks the seven intents before their PendingIntents are created, because a PendingIntent
        // captures the intent as it is at creation. Fav and unlike are not passed in, so they lack
        // the media extra.
        markAsMediaNotification(
                nextIntent, togglePauseIntent, previousIntent, unlockIntent, intentExit, intentFm, openOrCloseLrcIntent);

        if (notificationCode == 2) {
            nextIntent.putExtra("fromFM", Boolean.TRUE);
            togglePauseIntent.putExtra("fromFM", Boolean.TRUE);
            previousIntent.putExtra("fromFM", Boolean.TRUE);
        }

        unlockIntent.setComponent(componentName);
        nextIntent.setComponent(componentName);
        togglePauseIntent.setComponent(componentName);
        previousIntent.setComponent(componentName);
        intentExit.setComponent(componentName);
        openOrCloseLrcIntent.setComponent(componentName);
        favSongIntent.setComponent(componentName);
        unLikeSongIntent.setComponent(componentName);
        PendingIntent nextPendingIntent = PendingIntent.getService(context, 0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent.getService(context, 0, unlockIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pausePlayPendingIntent = PendingIntent.getService(context, 0, togglePauseIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent previousPendingIntent = PendingIntent.getService(context, 0, previousIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent exitPendingIntent = PendingIntent.getService(context, 0, intentExit, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent.getService(context, 0, intentFm, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent.getService(context, 0, openOrCloseLrcIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent favPendingIntent = PendingIntent.getService(context, 0, favSongIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent.getService(context, 0, unLikeSongIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // For kuqun playback or live, next and previous switch to the b9c and b99 icons and lose
        // their intents. Below, only the not-special-radio branch actually uses those icons.
        boolean isKuquePlaying = PlaybackServiceUtil.isKuqunPlaying() || KuqunMemberHelper.isInKuqunLive();

        int iPreId = R.drawable.zk;
        int iNextId = R.drawable.zh;

        if (isKuquePlaying) {// 展示不可操作状态
            iPreId = R.drawable.b9c;
            iNextId = R.drawable.b99;
            previousPendingIntent = null;
            nextPendingIntent = null;
        }

        boolean isFullSongInMv = PlaybackServiceUtil.isFullSongInMv();

        // disabled icons unless normal playback without special radio
        int prevIconId = R.drawable.ea2;
        int nextIconId = R.drawable.e_w;

        // Full-song MV keeps the default icons and drops both intents only when live. Outside
        // special radio, the state-dependent icons above are used. Special radio with forbidden
        // playback keeps next, and keeps previous only in a restricted environment. Any other
        // special radio case drops both intents.
        if (isFullSongInMv) {
            if (PlaybackServiceUtil.isLiveInMv()) {
                previousPendingIntent = null;
                nextPendingIntent = null;
            }
        } else if (!PlaybackServiceUtil.isPlayingSpecialRadio()) {
            nextIconId = iNextId;
            prevIconId = iPreId;
        } else if (RadioUiHelper.isForbiddenPlayback()) {
            if (!RadioUiHelper.isRestrictedEnv()) {
                previousPendingIntent = null;
            }
        } else {
            previousPendingIntent = null;
            nextPendingIntent = null;
        }

        int iPlayPause = R.drawable.b93;

        // An action is still added when its PendingIntent is null, so the button keeps its slot in
        // the layout.
        NotificationCompat.Action actionNext = new NotificationCompat.Action(nextIconId, "Next", nextPendingIntent);
        NotificationCompat.Action actionPrev = new NotificationCompat.Action(prevIconId, "Prev", previousPendingIntent);
        NotificationCompat.Action action = new NotificationCompat.Action(getPlayPauseIcon(), "PlayOrPause", pausePlayPendingIntent);
        NotificationCompat.Action actionExit = new NotificationCompat.Action(iPlayPause, "ExitKugou", exitPendingIntent);

        // When like buttons are enabled, this fav action replaces previous in the first slot.
        NotificationCompat.Action actionFav = new NotificationCompat.Action(isFav ? R.drawable.ea7 : R.drawable.ea6, "Fav", favPendingIntent);

        // Text resolution matches createRemoteViews, except there is no ellipsizing and no "Mixes"
        // fallback for an empty title.
        KGMusicWrapper kgmMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        String tmpClassicTrackNameString = PlaybackServiceUtil.getTrackName();
        String tmpClassicSongNameString = kgmMusicWrapper != null ? kgmMusicWrapper.getSingerName() : PlaybackServiceUtil.getArtistName();

        if (notificationCode == 2) {
            tmpClassicTrackNameString = classicTrackName;
            tmpClassicSongNameString = null;
        }

        if (context.getResources().getString(R.string.bqd).equals(bigTrackName)) {
            tmpClassicTrackNameString = "Mixes";
            tmpClassicSongNameString = null;
        }

        Bitmap bitmap;
        // Unlike the RemoteViews builders, a decode failure or missing input here ends in the
        // default drawable decoded to a Bitmap, because setLargeIcon takes a bitmap.
        if (FileUtils2.isFileExist(artPath)) {
            hasArt = true;
            this.artPath = artPath;

            int screenWidth = DisplayUtils.getScreenWidth(context);
            bitmap = BitmapUtil.decodeFile(artPath, screenWidth,
                    screenWidth);

            if (bitmap == null) {
                bitmap = getDefaultArt(com.zaltatro.common.R.drawable.remix_share_default_bg);
            }
        } else if (ibitmap != null) {
            // A supplied bitmap is used as is, and hasArt and artPath stay as they were.
            bitmap = ibitmap;
        } else {
            hasArt = false;
            this.artPath = null;

            bitmap = getDefaultArt(com.zaltatro.common.R.drawable.remix_share_default_bg);
        }

        Notification kratosNotification = null;
        // Builds on the channel id "kg_play"; the sample notification in initTextStyle uses a
        // different id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "kg_play");

        /* 通知栏加上喜欢后只有四个位置，展示左边 */
        NotificationCompat.Action actionCommon = !MyMusicHelper.shouldShowLikeButtons() ? actionPrev : actionFav;
        // The compact view shows actions 0, 1 and 2 in that order: prev or fav, play/pause, then next.
        // The indices follow the addAction order, so reordering those calls changes the collapsed
        // buttons. With like buttons on, fav takes the first slot and prev is not added at all.
        // setOngoing keeps the notification from being swiped away.
        kratosNotification =
                    builder.setContentTitle(tmpClassicTrackNameString)
                            .setContentText(tmpClassicSongNameString)
                            .setLargeIcon(bitmap)
                            .setSmallIcon(R.drawable.bbt)
                            .addAction(actionCommon)
                            .addAction(action)
                            .addAction(actionNext)
                            .addAction(actionExit)
                            .setOngoing(true)
                            .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                                    .setShowActionsInCompactView(0, 1, 2).setMediaSession(MediaSessionHelper.getInstance().getSessionToken()))
                            .build();

        return kratosNotification;
    }

    /**
     * Adds key_is_media_notification=true to each non-null intent. Both a null array and null
     * elements are skipped, so callers may pass optional intents.
     */
    private void markAsMediaNotification(Intent... intents) {
        if (intents != null) {
            for (Intent intent : intents) {
                if (intent != null) {
                    intent.putExtra("key_is_media_notification", true);
                }
            }
        }
    }

    /**
     * Playing or FM playing returns zi. Kuqun playing with getKuqunMemberNewLiveStatus true
     * returns b9b. Every other case returns zj, the same choices createRemoteViews makes for its
     * compact dqu icon, except the kuqun icon differs.
     */
    private int getPlayPauseIcon() {
        return PlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isKGFmPlaying()
                ? R.drawable.zi
                : PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.getKuqunMemberNewLiveStatus()
                ? R.drawable.b9b
                : R.drawable.zj;
    }

    /**
     * Decodes a drawable resource with the screen width as both bounds, matching how artwork files
     * are decoded.
     */
    private Bitmap getDefaultArt(int resId) {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        return BitmapUtils.decodeBitmap(context.getResources(), resId, screenWidth,
                screenWidth);
    }

    @Override
    public boolean hasAlbumArt() {
        // Reports the flag left by the last builder call or setHasAlbumArt. A call that used only
        // a supplied bitmap does not change it.
        return hasArt;
    }


    @Override
    public boolean isCurrentArtPath(String artPath) {
        // True only for a non-empty path equal to the one stored by the last file-based build.
        // After a build with no artwork, the stored path is null and every path returns false.
        return !TextUtils.isEmpty(artPath)&&artPath.equals(this.artPath)?true:false;
    }
    @Override
    public void setHasAlbumArt(boolean ha) {
        // Changes only the flag; artPath keeps its value, so isCurrentArtPath is unaffected.
        this.hasArt = ha;
    }

    /**
     * enabled picks the lyric icon. The compact view, when present, always gets it on dqy. The big
     * view's dr2 instead gets zf in the alternate layout, which matches dr2 being wired to unlock
     * there.
     */
    private void applyStatusIcons(boolean enabled, int notificationCode, RemoteViews bg, RemoteViews cs) {
        int lyricIdr = enabled ? R.drawable.zd : R.drawable.zc;
        if(cs!=null)cs.setImageViewResource(R.id.dqy, lyricIdr);
        bg.setImageViewResource(
                R.id.dr2,
                shouldUseAltLayout(notificationCode) ? R.drawable.zf : lyricIdr);
    }


    /**
     * All three conditions must hold: code 1, desktop lyric locked and desktop lyric on. The
     * preferences are reread on every call.
     */
    private boolean shouldUseAltLayout(int notificationCode) {
        return notificationCode == 1 && AudioEffectPreferences.getInstance().isDesktopLyricLocked() && AudioEffectPreferences.getInstance().isDesktopLyric();
    }

    // Latin-1 characters count 2, others 3; cut once the total exceeds 18
    private static final String ellipsizeTitle(String title) {
        // Empty or null input returns null, which createRemoteViews then replaces with "Mixes".
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        char c;
        int l;

        final int length = title.length();
        int chnCharCount = 0;
        int engCharCount = 0;

        for (int i = 0; i < length; i++) {
            c = title.charAt(i);
            // A char from 0 to 255 counts as Latin-1 and any other char counts as the three-unit
            // kind. For example, "abcdefghij" reaches 20 units at index 9, so the result is
            // "abcdefghi...". Seven non-Latin chars reach 21 units at index 6, so the first six
            // are kept.
            l = (c >= 0 && c < 256) ? 1 : 0;
            if (l == 1) {
                engCharCount++;
            } else {
                chnCharCount++;
            }
            // The check runs after each char is counted, so the cut excludes the char that pushed
            // the total past 18. A title totalling exactly 18 units is returned unchanged.
            if (engCharCount * 2 + chnCharCount * 3 > 18) {
                return title.substring(0, i) + "...";
            }
        }
        return title;
    }

}
