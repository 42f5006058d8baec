/*
 * Drives the album bar at the top of the player for long audio. When an audiobook with an album is
 * supplied, it fills and shows the bar; it hides the bar for other content, other modes or a
 * hidden panel. Taps become either a follow or unfollow request or a jump to the album page.
 * Follow state reaches the view through event handlers, which match events against the current
 * album id and either apply the event's add flag or re-read the local follow database on an IO
 * thread. audioInfo is the shared state: hideAll clears it, so later show calls do nothing until
 * setAudioInfo supplies an album again.
 */
package com.zaltatro.android.app.player.domain.func.lbook;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.TopAlbumView;
import com.zaltatro.android.app.player.longaudio.entity.AlbumInfo;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.entity.ProgramTips;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.mymusic.program.event.ProgramSyncEvent;
import com.zaltatro.android.mymusic.program.sync.ProgramFavSyncer;
import com.zaltatro.android.mymusic.program.sync.ProgramFollowSyncMgr;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @Description:顶部专辑栏展示
 */

public class TopAlbumController extends PlayerDomainBase implements View.OnClickListener{


    private final String TAG = "TopAlbumController";
    private TopAlbumView topAlbumView;
    /**
     * Album currently shown, or null when nothing is shown. setAudioInfo with a non-audiobook and
     * hideAll both clear it, and every handler checks for null.
     */
    private AlbumInfo audioInfo;
    private DelegateFragment fragment;

    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds, used by handleClick for its
     * one-second guard.
     */
    private long lastClickTime = 0;

    public TopAlbumController(TopAlbumView topAlbumView, PlayerFragment fragment) {
        this.topAlbumView = topAlbumView;
        this.fragment = fragment;

        topAlbumView.setPlayerFragment(fragment);
        bindListeners();
    }

    /**
     * The bar and its content view both report to this controller's onClick, which leaves
     * handleClick to tell them apart by view id.
     */
    private void bindListeners() {
        topAlbumView.setTopAlbumClickListener(this);
        topAlbumView.setContentViewClickListener(this);
    }

    public void handleClick(View v) {
        // Taps within 1000 ms of the last accepted one are dropped: with the last tap at 5000, a
        // tap at 5600 is ignored and one at 6100 passes. The time is stored before the network
        // checks, so a tap rejected for lack of network still starts a new window.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showTextToast(KGCommonApplication.getContext(), fragment.getResources().getString(R.string.n1));
            return;
        }
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.showNetworkTip(fragment.getActivity());
            return;
        }

        // This check comes after the network checks, so with no album loaded the user can still
        // get a network toast.
        if (audioInfo == null) return;

        if (v.getId() == R.id.lho) {
            // The lho view toggles following and needs a logged-in user. Any other view id falls
            // through to opening the album page.
            if (!UserPrefs.hasValidUser()) {
                KGSystemUtil.startLoginFragment(fragment.getContext(), 0, "收藏");
                return;
            }
            SingerAlbum album = audioInfo.album;
            if (album == null) return;
            ProgramFollowSyncMgr.getInstance();
            // The syncer receives a LocalProgram built from the album's id, song count, cover and
            // name.
            LocalProgram program = new LocalProgram();
            program.setAlbumId(album.getAlbumId());
            program.setSongCount(album.getSongCount());
            program.setImgUrl(album.getImgUrl());
            program.setAlbumName(album.getAlbumName());

            // isSelected picks the direction but is not flipped here; only the ProgramEvent
            // handler updates it.
            if (!audioInfo.isSelected) {
                ProgramTips tips = new ProgramTips(false, true);
                ProgramFavSyncer.getInstance().saveProgram(program, tips);
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LONG_AUDIO_ALBUM_FOLLOW).setSvar1(String.valueOf(audioInfo.getAlbumId())).setSvar2("订阅"));
            } else if (audioInfo.isSelected) {
                ProgramTips tips = new ProgramTips();
                ProgramFavSyncer.getInstance().deleteProgram(program, tips);
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LONG_AUDIO_ALBUM_FOLLOW).setSvar1(String.valueOf(audioInfo.getAlbumId())).setSvar2("取消订阅"));
            }

        } else {
            AudioBookNavigator.openSingerAlbum(fragment, audioInfo.album, false);
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LONG_AUDIO_ALBUM_CLICK).setSvar1(String.valueOf(audioInfo.getAlbumId())));
        }
    }

    private boolean shown = false;

    /**
     * Only audiobook content keeps the info. With isAudioBook false the bar is hidden even if the
     * info carries an album, and null info or info without an album also hides everything.
     */
    public void setAudioInfo(AlbumInfo info, boolean isAudioBook) {
        if (isAudioBook) {
            audioInfo = info;
        } else {
            audioInfo = null;
        }

        if (audioInfo != null && audioInfo.hasAlbum()) {
            showAlbum();
        } else {
            hideAll();
        }
    }

    private void showAlbum() {
        // In single mode this returns without hiding, so whatever visibility the bar already had
        // stays.
        if (PlayerStateUtils.isSingleMode()) {
            return;
        }
        if (audioInfo != null) {
            topAlbumView.updateAlbum(audioInfo);
            PlayerUtils.showViews(new View[]{topAlbumView});
            // A show statistic is reported on every call that reaches here, including repeat calls
            // from the mode callbacks.
            traceShow(audioInfo);
            shown = true;
            if (audioInfo.hasAlbum()) {
                setAlbumName(audioInfo.getAlbumTitle());
            }
        } else {
            hideAll();
        }
    }

    private void traceShow(AlbumInfo mAudioInfo) {
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LONG_AUDIO_ALBUM_SHOW).setSvar2(String.valueOf(mAudioInfo.getAlbumId())));
    }

    /**
     * Only control events with what 2 are handled. Their first argument must be an Integer
     * resource id, or the cast throws.
     */
    public void onEventMainThread(CtrlFuncView.ControlEvent event) {
        if (event.getWhat() == 2) {
            Integer resId = (Integer) event.getArgument(0);
            topAlbumView.setButtonBackground(resId);
        }
    }

    public void onEventMainThread(final ProgramEvent event) {
        // getProgramId returns 0 when no album is loaded, so the event is ignored then as well as
        // for non-positive ids.
        if (getProgramId() <= 0)
            return;

        // The event applies only if it lists programs and includes this album. Its isAdd flag then
        // becomes both the stored selection and the button state.
        if (CollectionUtils.isNotEmpty(event.programs) && (event.containsProgramId(getProgramId()))) {
            if (audioInfo != null) {
                audioInfo.isSelected = event.isAdd;
            }
            topAlbumView.setFollowState(event.isAdd);
        }
    }

    public void onEventMainThread(ProgramSyncEvent event) {
        if (getProgramId() <= 0)
            return;

        // Cancelling the earlier query first lets only the latest sync result reach the view.
        // hideAll cancels it too, so a late result cannot touch a hidden bar.
        SubscriptionUtils.unsubscribe(subscription);
        subscription = Observable.just(getProgramId())
                .map(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        // This runs on an IO thread because of subscribeOn, and the boolean is
                        // delivered on the main thread for the view update.
                        return ProgramFollowDb.isFollowing(UserPrefs.getValidUserId(), integer);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isFollow) {
                        topAlbumView.setFollowState(isFollow);
                    }
                });
    }


    /**
     * Pending follow-state query from the last sync event, or null.
     */
    private Subscription subscription = null;

    private int getProgramId() {
        // Narrowing cast of the long album id, where 0 stands for no album.
        return audioInfo != null ? (int) audioInfo.getAlbumId() : 0;
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * This re-shows the bar only if audioInfo survived. After hideAll it is null, and showAlbum
     * just hides again.
     */
    public void onMiniMode() {
        showAlbum();
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "showMiniMode");
        }
    }

    /**
     * Hides the bar but keeps audioInfo, unlike hideAll, so onMiniMode or showExtraFullMode can
     * show it again.
     */
    public void showFullMode() {
        PlayerUtils.hideViews(new View[]{topAlbumView});
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "showFullMode");
        }

    }

    public void showExtraFullMode() {
        showAlbum();
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "showXFullMode");
        }
    }

    public void onPanelVisible(boolean isVisible) {
        // Becoming visible does nothing here; the bar comes back only through a later show call.
        if (!isVisible) {
            hideAll();
        }
    }

    public void onModeChanged(String modeKey) {
        // This is an exact, case-sensitive match, and any other key hides the bar and clears its
        // data. A null key throws.
        if (modeKey.equals("LongAudio")) {
            showAlbum();
        } else {
            hideAll();
        }

    }

    /**
     * Besides hiding the bar, this drops the pending query and the album, so it is a full reset
     * rather than a visibility change.
     */
    private void hideAll() {
        PlayerUtils.hideViews(new View[]{topAlbumView});
        SubscriptionUtils.unsubscribe(subscription);
        audioInfo = null;
        shown = false;
    }

    private String appendTotalCount(String tail) {
        // Null or empty names are returned unchanged, so setAlbumName then hides the info block
        // instead of showing only a count.
        if (TextUtils.isEmpty(tail)) {
            return tail;
        }
        // A positive song count is appended through a format string. For example, the name Stories
        // with a count of 12 becomes Stories, a space, then the format filled with 12.
        if (audioInfo != null && audioInfo.getSongCount() > 0) {
            tail = tail + " " + String.format(KGCommonApplication.getContext().getResources().getString(com.zaltatro.common.R.string.kg_longaudio_player_banner_total_format), audioInfo.getSongCount());

        }
        return tail;
    }


    private void setAlbumName(String albumName) {

        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "setPlayerBottomTitleAlbumName:" + albumName);
        }
        albumName = appendTotalCount(albumName);
        // The left info block is shown with the text when there is any text, and hidden otherwise.
        if (!TextUtils.isEmpty(albumName)) {
            PlayerUtils.showViews(new View[]{topAlbumView.getInfoLeftLayout()});
            topAlbumView.getPlayerAlbumNameTv().setText(albumName);
        } else {
            PlayerUtils.hideViews(new View[]{topAlbumView.getInfoLeftLayout()});
        }
    }

    @Override
    public void onClick(View v) {

        // Click collection is wrapped so that any failure in it cannot stop the tap from being
        // handled.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {}

        handleClick(v);

    }
}
