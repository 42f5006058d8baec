package com.zaltatro.android.app.player;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.data.PlayerMoreClickEvent;
import com.zaltatro.android.app.player.domain.func.view.PlayerLikeButtonView;
import com.zaltatro.android.app.player.domain.live.LiveRoomInfo;
import com.zaltatro.android.app.player.domain.menu.PlayerMenuData;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.module.font.FontDownloadPresenter;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.lyric.LyricResult;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.shortvideo.core.ShortVideoAdapter;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.util.LyricsParser;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerLyricMenuIconView;
import com.zaltatro.android.app.player.view.SimilarSongTipsView;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.DislikeReporter;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.skin.widget.SkinDialog;
import com.zaltatro.common.base.PageStateListener;
import com.zaltatro.common.base.pagemark.PageMark;
import com.zaltatro.common.base.uiframe.FragmentSlideMode;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.avatar.entity.AuthorIDName;
import com.zaltatro.framework.avatar.util.AvatarIdResolver;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.author.AuthorIdCache;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadSourceTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.BaseEventBusEvent;
import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@PageMark(id = 135191141)
@FragmentSlideMode(mode = 0)
public class PlayerFragment extends KGLazyFragment
        implements FontDownloadPresenter.FontDownloadView, FontListPresenter.FontListView, PlayerViewProvider, PlayerPageCallback,
        ListenPromptBarDelegate.PageResumeListener,
        PageStateListener, RadioSongLoader.RadioSongLoadListener {
    public static boolean sPlayerFlag;
    private PlayerPresenter playerPresenter;
    SimilarSongTipsView similarSongTipsView;
    int[] viewLocation;
    private Bitmap skinBitmap;
    private ShortVideoAdapter shortVideoAdapter;
    public PlayerImageLayout playerImageLayout;
    private PlayerSwipeTabViewPagerLayout swipeTabLayout;
    public boolean isInitialized = false;
    private boolean hasResumed = false;
    private boolean isRestored = false;
    private boolean isAnimationEnabled = true;
    private int displayMode = 1;
    private int lastDisplayMode = 1;
    private boolean isFirstShow = true;
    private boolean isFirstLoad = true;

    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep a closed fragment
     * in memory.
     */
    public static class PlayerRefHandler extends SafeHandler {
        public final WeakReference<PlayerFragment> fragmentRef;

        public PlayerRefHandler(PlayerFragment target) {
            this.fragmentRef = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerFragment parent = this.fragmentRef.get();
            // Messages that arrive after the fragment is collected or no longer alive are dropped,
            // so no case below runs against a dead page.
            if (parent != null && parent.isAlive()) {
                switch (msg.what) {
                    case 1:
                        if (DebugLog.isDebug) {
                            DebugLog.d("PlayerPresenter", "handleMessage: UI_MSG_UPDATE_FAV_STATE--msg.arg1=" + msg.arg1);
                        }
                        // arg1 == 1 selects the flag carried by the event; both branches otherwise
                        // behave the same. The event is skipped when obj is 1, and arg2 == 1 also
                        // broadcasts an audio-list update.
                        if (msg.arg1 == 1) {
                            if (((Integer) msg.obj).intValue() != 1) {
                                PlayerEventBus.post(new PlayerMoreClickEvent((short) 48, true));
                            }
                            if (msg.arg2 == 1) {
                                BroadcastHelper.send(new Intent("com.zaltatro.android.update_audio_list"));
                                return;
                            }
                            return;
                        }
                        if (((Integer) msg.obj).intValue() != 1) {
                            PlayerEventBus.post(new PlayerMoreClickEvent((short) 48, false));
                        }
                        if (msg.arg2 == 1) {
                            BroadcastHelper.send(new Intent("com.zaltatro.android.update_audio_list"));
                            return;
                        }
                        return;
                    case 8:
                        KGMusicWrapper[] songList = (KGMusicWrapper[]) msg.obj;
                        // A null or empty song array counts the same as no song. It hides the
                        // lyric menu entry, clears the default lyric and like state, and forces
                        // the play state off.
                        boolean thirdSong = songList == null || songList.length == 0;
                        boolean isSongNameOnlyModel = PlayerSettings.blurLevel == 1;
                        // The lyric menu icon gets 0 only when songs exist and blurLevel is 1;
                        // every other case gets 8.
                        if (thirdSong || !isSongNameOnlyModel) {
                            EventBus.getDefault().post(new PlayerLyricMenuIconView.LyricMenuEvent((short) 1, 8));
                        } else {
                            EventBus.getDefault().post(new PlayerLyricMenuIconView.LyricMenuEvent((short) 1, 0));
                        }
                        parent.updateDefaultLyricMsg(!thirdSong);
                        EventBus.getDefault().post(new PlayerLikeButtonView.LikeEvent((short) 1, !thirdSong));
                        // Play state is on only with songs present and the swipe tabs either
                        // absent or on index 0.
                        if (thirdSong || (parent.swipeTabLayout != null && parent.swipeTabLayout.getCurrentIndex() != 0)) {
                            parent.updatePlayState(false);
                            return;
                        } else {
                            parent.updatePlayState(true);
                            return;
                        }
                    case 3:
                        PlayerDownloadHelper.DownloadInfo info = (PlayerDownloadHelper.DownloadInfo) msg.obj;
                        info.music.setSourceType(10003);

                        DownloadTraceModel model = new DownloadTraceModel();
                        model.setSelectMode(DownloadSourceTrace.EasyTraceSourceType.Single);
                        model.setMediaType("单曲");
                        model.setExtraInfo("下载弹窗");
                        model.setItemType(1);
                        model.setItemType(info.music.getItemType());
                        model.setPaid(true);
                        ((AbsBaseActivity) parent.getActivity()).downloadMusicWithSelectorWithType(info.initiator, info.music, info.path, true, model);
                        return;
                    case 4:
                        parent.updateLyricState(true, ((Boolean) msg.obj).booleanValue(), false);
                        return;
                    case 5:
                        parent.getCtrlFuncView().refresh();
                        return;
                    case 19:
                        if (DebugLog.isDebug) {
                            DebugLog.d("PlayerPresenter", "handleMessage: UI_MSG_ENABLE_FAV_BTN");
                        }
                        PlayerEventBus.post(new PlayerMoreClickEvent((short) 48, false));
                        return;
                    case 21:
                        // A null title is shown as the literal text "null".
                        parent.setTitle(msg.obj == null ? "null" : (String) msg.obj);
                        return;
                    // Both message ids reset the follow status and refresh song and singer from
                    // the wrapper's hash before posting the change.
                    case 25:
                    case 50:
                        parent.getAuthorFollowHelper().setCurrentStatus(2);
                        KGMusicWrapper wrapper = (KGMusicWrapper) msg.obj;
                        parent.playerPresenter.updateSongAndSinger(wrapper.getHash());
                        parent.playerPresenter.postSongChanged(wrapper);
                        return;
                    case 37:
                        // Leaves the switch without action; nothing follows the switch.
                        break;
                    case 38:
                        boolean result = ((Boolean) msg.obj).booleanValue();
                        int type = msg.arg1;
                        if (result) {
                            LyricsParser.reportTrace(parent.getContext(), EasyTraceEvent.PLAYER_FAVOR_SUCCESS);
                        } else {
                            LyricsParser.reportTrace(parent.getContext(), EasyTraceEvent.PLAYER_FAVOR_FAILED);
                        }
                        // The trace is reported for both outcomes, but a toast appears only on
                        // success, and only for type 1 or 2.
                        if (result) {
                            if (type == 2) {
                                parent.showToast(com.zaltatro.android.remix.R.string.a1p);
                            } else if (type == 1) {
                                parent.showToast(com.zaltatro.common.R.string.fees_cloud_success_some_need_buy);
                            }
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.d("PlayerPresenter", "handleMessage: UI_MSG_SHOW_FAVOR_RESULT_TOAST--result=" + result);
                        }
                        // arg2 == 1 suppresses the button-state event; the dislike report still
                        // follows when sync is enabled.
                        if (msg.arg2 != 1) {
                            PlayerEventBus.post(new PlayerMoreClickEvent((short) 48, Boolean.valueOf(result)));
                        }
                        if (MyMusicHelper.isSyncEnabled()) {
                            DislikeReporter.report(result);
                            return;
                        }
                        return;
                    case 39:
                        LiveRoomInfo songRoom = (LiveRoomInfo) msg.obj;
                        if (DebugLog.isDebug) {
                            DebugLog.print("lvp log 更新直播房间数据:" + songRoom.toString());
                            return;
                        }
                        return;
                    case 51:
                        if (msg.arg1 == 1 && DebugLog.isDebug) {
                            DebugLog.print("lvp log 设置房间入口标志false");
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.print("lvp log 隐藏房间入口 from 消息");
                        }
                        parent.playerPresenter.getLiveRoomController().hideRoomEntry();
                        return;
                    case 54:
                        int oldProgress = AudioEffectPreferences.getInstance().getLyricTextSizeProgress(2);
                        int newProgress = msg.arg1;
                        // An unchanged progress leaves the sizes untouched, so repeated identical
                        // values do not grow the text.
                        if (oldProgress != newProgress) {
                            // The slider change is applied as an offset to both stored sizes, so
                            // the gap between lyric and translation size is kept. Example: stored
                            // progress 3, new progress 5, stored sizes at their defaults 16 and
                            // 14, gives delta 2, lyric size 18 and translation size 16.
                            float delta = (float) (newProgress - oldProgress);
                            float lyricTextSize = AudioEffectPreferences.getInstance().getSlideLyricViewTextSize(16.0f) + delta;
                            float lyricTransSize = delta + AudioEffectPreferences.getInstance().getSlideLyricViewTransSize(14.0f);
                            // The new progress is stored before the sizes are applied. The next
                            // message then measures its delta from this value, not from the older
                            // one.
                            AudioEffectPreferences.getInstance().setLyricTextSizeProgress(newProgress);
                            parent.applyLyricTextSize(lyricTextSize);
                            parent.applyLyricSizes(lyricTextSize, lyricTransSize);
                            parent.syncLyricProgress();
                            return;
                        }
                        return;
                    case 55:
                        parent.openKuqunPage();
                        return;
                    case 56:
                        LyricResult lyricResult = null;
                        if (msg.obj instanceof LyricResult) {
                            lyricResult = (LyricResult) msg.obj;
                        }
                        parent.showSubmitResult(lyricResult);
                        return;
                    case 64:
                        // The dialog can appear repeatedly until it is first dismissed. Its
                        // dismiss listener clears isAnimationEnabled, after which 64 does nothing.
                        if (parent.isAnimationEnabled) {
                            parent.showProgressDialog(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    parent.isAnimationEnabled = false;
                                }
                            });
                            return;
                        }
                        return;
                    case 70:
                        if (PlayerSettings.blurLevel == 3) {
                            ToastUtils.showShort(parent.getContext(), "点击可退出全屏");
                            return;
                        }
                        return;
                    case 71:
                        EventBus.getDefault().post(new PlayerLikeButtonView.LikeEvent((short) 2).setCallBack(new BaseEventBusEvent.EventBusCallback() {
                            @Override
                            public void onResult(Object... params) {
                                if (params != null && (params[0] instanceof Boolean)) {
                                    boolean success = ((Boolean) params[0]).booleanValue();
                                    Pair<Boolean, String> result = (Pair) msg.obj;
                                    // msg.obj is read inside the callback, after the like event
                                    // has been answered. The like is toggled by hand only when the
                                    // pair asks for it, its hash still matches the current song,
                                    // and the like view reported failure.
                                    if (result != null && ((Boolean) result.first).booleanValue() && ((String) result.second).equals(PlaybackServiceUtil.getCurrentHashvalue()) && !success) {
                                        if (DebugLog.isDebug) {
                                            DebugLog.d("PlayerFragment", "handleMessage: 手动设置fav");
                                        }
                                        parent.playerPresenter.toggleLike((String) result.second, true);
                                        parent.playerPresenter.resetNeedTogglePair();
                                    }
                                }
                            }
                        }));
                        return;
                    case 72:
                        if (DebugLog.isDebug) {
                            DebugLog.d("PlayerFragment", "handleMessage: UI_REOMVE_DELETE_FAV_MSG");
                        }
                        // Cancels any 71 message still queued, so its deferred like check never
                        // runs.
                        removeMessages(71);
                        return;
                    case 73:
                        parent.setLyricScale2((Boolean) msg.obj);
                        parent.syncLyricProgress();
                        return;
                    case 84:
                        if (DebugLog.isDebug) {
                            DebugLog.trace("yzb_ShortVideoController", "UIHandler UI_MSG_REFRESH_SV_BY_DRAG msg.arg1:" + msg.arg1 + ",msg.arg2:" + msg.arg2);
                        }
                        // continues with the short video refresh below
                    case 81:
                        // Runs only once the contribute button manager reports the player ready
                        // and the func helper exists. It also needs the page visible and either
                        // long audio enabled or a nonzero arg1. sendEmptyMessageDelayed below
                        // carries arg1 = 0 and arg2 = 0, so the repeat ticks pass this check only
                        // while long audio is enabled, and they call updateState(0, false).
                        if (ContributeBtnManager.isPlayerReady() && parent.getFuncHelper() != null) {
                            if ((PlayerSettings.isLongAudioEnabled() || msg.arg1 != 0) && parent.isPageVisible()) {
                                parent.getFuncHelper().updateState(msg.arg1, msg.arg2 == 1);
                                // Removing pending 81 messages before re-posting keeps at most one
                                // refresh tick queued, however many 81 or 84 messages arrive.
                                parent.getRefHandler().removeMessages(81);
                                if (PlaybackServiceUtil.isPlaying()) {
                                    // Re-posts itself every 100 ms while playback is running. The
                                    // loop stops on the first tick that finds the player paused,
                                    // the page hidden or the conditions above unmet.
                                    parent.getRefHandler().sendEmptyMessageDelayed(81, 100L);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    case 82:
                        boolean isFuncConverSuccess = msg.arg1 == 1;
                        parent.dismissLoadingView();
                        if (isFuncConverSuccess) {
                            if (SettingPreferences.getInstance().isSkinPreviewEnabled() && parent.skinBitmap != null) {
                                SkinDialog dialog = new SkinDialog(parent.getActivity(), new SkinDialog.OnSkinChangeListener() {
                                    @Override
                                    public void onSkinChanged(boolean isAuto) {
                                        // Choosing the automatic skin turns off the preview
                                        // setting, so the dialog is not offered on later changes.
                                        SettingPreferences.getInstance().setSkinPreviewEnabled(!isAuto);
                                    }
                                });
                                dialog.setPreview(parent.skinBitmap);
                                dialog.show();
                            } else {
                                parent.showSuccessedToast("皮肤更换成功");
                            }
                            // The success report is sent only when the message bundle carries a
                            // "wrapper" parcelable. Without one, only the dialog or toast above is
                            // shown.
                            KGMusicWrapper wrapper2 = (KGMusicWrapper) msg.getData().getParcelable("wrapper");
                            if (wrapper2 != null) {
                                String artistName = wrapper2.getArtistName();
                                String hash = wrapper2.getHash();
                                PlayerMenuData.SongAuthorInfo author = new PlayerMenuData.SongAuthorInfo();
                                author.hash = wrapper2.getHash();
                                author.artistName = wrapper2.getArtistName();
                                List<Integer> authorIds = AvatarIdResolver.resolve(artistName, 0L, hash, wrapper2.getSingerId());
                                if (authorIds != null && authorIds.size() > 0) {
                                    List<AuthorIDName> list = new ArrayList<>(authorIds.size());
                                    for (int authorId : authorIds) {
                                        String authorName = AuthorIdCache.getName(authorId);
                                        if (TextUtils.isEmpty(authorName)) {
                                            // A cache miss falls back to the local database only
                                            // when the network is unavailable. When online, a
                                            // cache miss leaves the name empty, and the list is
                                            // dropped below.
                                            if (!NetworkUtils.isNetworkAvailable(KGApplication.getContext())) {
                                                authorName = KGMusicDao.queryAuthor(wrapper2.getSingerId(), artistName).getName();
                                            }
                                            if (TextUtils.isEmpty(authorName)) {
                                                // one unresolved author leaves the whole list unset
                                                list = null;
                                                break;
                                            }
                                        }
                                        AuthorIDName authorIdName = new AuthorIDName();
                                        authorIdName.setId(authorId);
                                        authorIdName.setName(authorName);
                                        list.add(authorIdName);
                                    }
                                    author.authors = list;
                                }
                                // Builds "id:name" pairs joined by commas. Example: authors 12 "A"
                                // and 34 "B" give "12:A,34:B". With no resolved authors the report
                                // carries an empty string.
                                StringBuilder pidBuilder = new StringBuilder();
                                if (author.authors != null && !author.authors.isEmpty()) {
                                    for (AuthorIDName pid : author.authors) {
                                        pidBuilder.append(pid.getId());
                                        pidBuilder.append(":");
                                        pidBuilder.append(pid.getName());
                                        pidBuilder.append(",");
                                    }
                                    // Drops the trailing comma left by the loop.
                                    if (pidBuilder.length() > 0) {
                                        pidBuilder.deleteCharAt(pidBuilder.length() - 1);
                                    }
                                }
                                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SKIN_CHANGE_SUCCESS).setSvar2(pidBuilder.toString()));
                                return;
                            }
                            return;
                        }
                        if (DebugLog.isLogEnabled()) {
                            DebugLog.d("hmrSkin", "notify From PlayerFragment");
                        }
                        parent.showFailToast("更换皮肤失败");
                        return;
                    case 83:
                        if (parent.similarSongTipsView != null) {
                            parent.similarSongTipsView.onCountdownTick(this);
                            return;
                        }
                        return;
                    case 85:
                        parent.initFontMenu();
                        return;
                    case 86:
                        // The adapter is created on first use and kept on the fragment. Later
                        // messages only attach it again to the current context.
                        if (parent.shortVideoAdapter == null) {
                            parent.shortVideoAdapter = new ShortVideoAdapter();
                        }
                        parent.shortVideoAdapter.attach(parent.getContext());
                        return;
                    case 87:
                        parent.onSongCountSaved();
                        return;
                    case 88:
                        parent.showProgressDialog(12, true, parent.getString(com.zaltatro.common.R.string.player_buffering_toast));
                        return;
                    case 89:
                        parent.applyLyricZoom((Boolean) msg.obj);
                        return;
                    case 96:
                        parent.applyHighlightSetting((String) msg.obj);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Forwards tab page offsets to the lyric view delegate so the lyric position follows the
     * swipe.
     */
    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {
        @Override
        public void onPositionChanged(int position) {
            getTabLayout().getLyricViewDelegate().setLyricPosition(position);
        }
    }
}
