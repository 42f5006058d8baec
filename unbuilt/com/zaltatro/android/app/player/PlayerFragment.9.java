package com.zaltatro.android.app.player;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.zaltatro.android.app.common.comment.helper.CommentPageLauncher;
import com.zaltatro.android.app.player.background.PlayerBackground;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.request.CommentRequest;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.menu.font.FontMenuHolder;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerStateChangedEvent;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.musicpkg.PlayerListenPanel;
import com.zaltatro.android.app.player.runmode.runresult.RunResultEvent;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.state.PlayerPageEvent;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.TipPopup;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.sharelyric.SelectLyricActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.PageVisibilityListener;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.notify.fee.MusicFeesEvent;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.avatar.manager.AvatarManager;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;
import com.zaltatro.framework.database.DatabaseUtil;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.framework.lyric.text.type.LyricTextType;
import com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.ipc.core.song.SongNameParser;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceSongReport;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@FragmentId(id = 135191141)
@FragmentConfig(type = 0)
public class PlayerFragment extends KGLazyFragment implements FontDownloader.FontDownloadView,
        FontListPresenter.FontListView, PlayerViewProvider, PlayerHost, ListenPromptBarDelegate.PageResumeListener,
        PageVisibilityListener, RadioSongLoader.RadioSongLoadListener {
    public static boolean debugEnabled;
    public boolean isActive = false;
    private PlayerContract playerPresenter;
    public PlayerImageLayout imageLayout;
    public CtrlFuncView ctrlFuncView;
    private View contentView;

    private ViewGroup contentContainer;

    private PlayerMessageHandler handler;
    private PlayerBroadcastReceiver broadcastReceiver;
    private ArrayList<AuthorBaseInfo> authorInfoList;
    private Intent lyricSelectIntent;
    private boolean lyricModeEnabled;
    private TipPopup otherCoverDelegate = null;
    private volatile boolean isLoading = false;
    private String currentSongInfo = "";
    private boolean isFavorite = false;
    private boolean isLyricSwitching = false;
    private boolean isLoadingLyric2 = false;

    /**
     * Builds the intent for the lyric share screen from the current song, lyric state and singer
     * info. The author list is filtered down to the authors of the playing file, or rebuilt from
     * that file's author ids when nothing is left.
     */
    private void openLyricSelector(final View v, LyricData lyricData, int index) {
        lyricSelectIntent = new Intent(getContext(), SelectLyricActivity.class);
        int currentLinePosition = lyricData.getCurrentLine();
        // A long press on the whole lyric view has no clicked row, so the clicked index becomes -1
        // and the current row 0.
        if (v instanceof LyricView) {
            index = -1;
            currentLinePosition = 0;
        }

        lyricSelectIntent.putExtra("currentRow", currentLinePosition);
        if (lyricData.getLyricType() == 1) {
            lyricSelectIntent.putExtra("sharelrc", true);
        }

        lyricSelectIntent.putExtra("ClickedRowIndex", index);
        lyricSelectIntent.putExtra("curLanguageIsOrigin", lyricLanguage == LyricTextType.Origin);
        if (!TextUtils.isEmpty(this.currentSongInfo)) {
            // The display name splits into singer at index 0 and song at index 1.
            String singer = SongNameParser.splitDisplayName(currentSongInfo)[0];
            String song = SongNameParser.splitDisplayName(currentSongInfo)[1];
            lyricSelectIntent.putExtra("SongName", song);
            // An empty singer, or one equal to this fixed name, is sent as an empty SingerName.
            if (!TextUtils.isEmpty(singer) && !"\u672a\u77e5\u6b4c\u624b".equals(singer)) {
                lyricSelectIntent.putExtra("SingerName", singer);
            } else {
                lyricSelectIntent.putExtra("SingerName", "");
            }
        } else {
            lyricSelectIntent.putExtra("SongName", "");
            lyricSelectIntent.putExtra("SingerName", "");
        }
        String filename = PlaybackServiceUtil.getDisplayName();
        lyricSelectIntent.putExtra("Filename", filename);
        lyricSelectIntent.putExtra("albumAudioId", String.valueOf(PlaybackServiceUtil.getAlbumAudioId()));
        lyricSelectIntent.putExtra("HashValue", PlaybackServiceUtil.getHashvalue());
        lyricSelectIntent.putExtra("duration", PlaybackServiceUtil.getDuration());
        if (PlaybackServiceUtil.getCurKGMusicWrapper() != null) {
            lyricSelectIntent.putExtra("globalCollectionId",
                    PlaybackServiceUtil.getCurKGMusicWrapper().getGlobalCollectionId());
        }
        String url = AvatarIpcFacade.getAvatarUrl();
        List<Integer> playedAuthorInfo = null;
        // An empty avatar URL only starts a request here. The empty URL is still put in the
        // intent, because the request is not waited for.
        if (TextUtils.isEmpty(url)) {
            AvatarManager.getInstance().requestAvatar(false, null);
        }
        lyricSelectIntent.putExtra("SingerPicture", url);
        // Works on a local reference: a list created below is passed on but not kept in the field
        ArrayList<AuthorBaseInfo> authors = authorInfoList;
        if (authors != null) {
            KGFile curFile = PlaybackServiceUtil.getInnerKGFile();
            if (curFile != null) {
                playedAuthorInfo = AvatarIdResolver.resolveAuthorIds(curFile.getFileHash(), 0L, curFile.getFileName(),
                        curFile.getAudioId());
            }
            // The iterator removes from the same list object the field holds, so the filtering
            // also shortens authorInfoList. When the author ids could not be resolved, no entry is
            // removed.
            Iterator<AuthorBaseInfo> authorIterator = authors.iterator();
            while (authorIterator.hasNext()) {
                AuthorBaseInfo b = authorIterator.next();
                if (playedAuthorInfo != null) {
                    if (!playedAuthorInfo.contains(b.authorId)) {
                        authorIterator.remove();
                    }
                }
            }
        }

        if (authors == null || authors.size() == 0) {
            authors = new ArrayList<AuthorBaseInfo>();
            // Resolves the author ids only if the block above did not, so the resolver runs at
            // most once per call.
            if (playedAuthorInfo == null) {
                KGFile curFile = PlaybackServiceUtil.getInnerKGFile();
                if (curFile != null) {
                    playedAuthorInfo = AvatarIdResolver.resolveAuthorIds(curFile.getFileHash(), 0L,
                            curFile.getFileName(), curFile.getAudioId());
                }
            }
            if (playedAuthorInfo != null) {
                for (int i = 0; i < playedAuthorInfo.size(); i++) {
                    AuthorBaseInfo authorBaseInfo = new AuthorBaseInfo();
                    // Each rebuilt entry gets the current artist name, so with several ids all of
                    // them share one name.
                    authorBaseInfo.authorId = playedAuthorInfo.get(i).intValue();
                    authorBaseInfo.authorName = PlaybackServiceUtil.getArtistName();
                    authors.add(authorBaseInfo);
                }
            }
        }
        lyricSelectIntent.putParcelableArrayListExtra("author_info", authors);
        startActivity(lyricSelectIntent);
        // Recorded after the activity starts, so the flag is only set once the share screen has
        // been opened.
        SettingPreferences.getInstance().markHasLongClickShareLyric();
    }

    /**
     * Exits only while a channel is playing whose name equals the localized similar-songs label.
     * The match is on the display name, not on any id.
     */
    private void exitSimilarChannel() {
        final String similarStr = getContext().getResources()
                .getString(com.zaltatro.common.R.string.player_menu_song_similar);
        if (PlaybackServiceUtil.isPlayChannelMusic()) {
            Channel curChannel = PlaybackServiceUtil.getCurrentPlayChannel();
            if (curChannel != null && curChannel.getChannelName().equals(similarStr)) {
                BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.EXIT_SIMILAR_MODE));
                playerPresenter.exitSimilarMode();
                PlayerEventBus.post(new PlayerEvent((short) 7,
                        Integer.valueOf(com.zaltatro.common.R.string.player_menu_song_exit_similar)));
            }
        }
    }

    /**
     * contentView is shared with getSecondLyricView, so the field holds whichever view was fetched
     * last.
     */
    public View getContentView() {
        if (this.getMusicTabLayout() != null) {
            if (getMusicTabLayout() != null) {
                contentView = getMusicTabLayout().getLyricViewDelegate().getContentView();
                return contentView;
            }
        }

        return null;
    }

    public View getFirstLyricView() {
        if (getMusicTabLayout() != null) {
            return getMusicTabLayout().getLyricViewDelegate().getFullLyricView();
        }
        return null;
    }

    public View getSecondLyricView() {
        if (getMusicTabLayout() != null) {
            contentView = getMusicTabLayout().getLyricViewDelegate().getShortLyricView();
            return contentView;
        }

        return null;
    }

    public LyricData getShortLyricData() {
        return getLyricDataFromView(getSecondLyricView());

    }

    public LyricData getFullLyricData() {
        return getLyricDataFromView(getFirstLyricView());
    }


    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {

        @Override
        public void onPositionChanged(int pos) {
            PlayerFragment.this.getMusicTabLayout().getLyricViewDelegate().onTabPositionChanged(pos);
        }

    }

    void openInnerFileNow() {
        openInnerFile();
    }

    /**
     * Removing pending instruction 3 before sending it keeps at most one queued. Without a UI
     * handler nothing is sent and the toggle flag stays unset.
     */
    void resetLyricInstructions() {
        if (getUiHandler() == null)
            return;
        getInstructionHandler().removeInstructions(3);
        getInstructionHandler().sendEmptyInstruction(3);
        SettingPreferences.getInstance().setBtnLyricToggleClicked(true);
    }

    /**
     * "scale" sets zoom 1.0 and animation 2, and "highlight" sets the stored zoom rate and
     * animation 3. Any other mode only reaches the delegate and leaves the lyric view as it was.
     */
    private void applyHighlightSetting(String textHighLightMode) {
        getMusicTabLayout().getLyricViewDelegate().setHighlightMode(textHighLightMode);
        if (textHighLightMode.equals("scale")) {
            getLyricView().setTextHighLightZoom(1.0f);
            getLyricView().setAnimationType(2);
        } else if (textHighLightMode.equals("highlight")) {
            getLyricView().setTextHighLightZoom(AudioEffectPreferences.getInstance().getSlideLyricViewZoomRate());
            getLyricView().setAnimationType(3);
        }
    }

    /**
     * Unlike applyHighlightSetting, with zoom on every mode other than "scale" is treated as
     * highlight. Turning zoom off always resets to zoom 1.0 and animation 1.
     */
    private void applyLyricZoom(boolean on) {
        getMusicTabLayout().getLyricViewDelegate().setLyricZoom(on);
        if (on) {
        	if(AudioEffectPreferences.getInstance().getLyricHighlightMode().equals("scale")){
        		getLyricView().setTextHighLightZoom(1.0f);
        		getLyricView().setAnimationType(2);
        	}else{
        		getLyricView().setTextHighLightZoom(AudioEffectPreferences.getInstance().getSlideLyricViewZoomRate());
        		getLyricView().setAnimationType(3);
        	}
        } else {
            getLyricView().setTextHighLightZoom(1.0f);
            getLyricView().setAnimationType(1);
        }
    }

    private void initFontMenu() {
        FontMenuHolder fontMenuHolder;
        // Initialization runs once, so the fragment passed on the first call stays with the
        // holder.
        if (!FontMenuHolder.isInitialized()) {
            FontMenuHolder.init(this);
        }
        fontMenuHolder = FontMenuHolder.getInstance();
        fontMenuHolder.show();
    }

    private void setLyricScale2(Boolean isLyricRotate) {
        this.getMusicTabLayout().getLyricViewDelegate().setLyricScale(isLyricRotate);
        if (this.getShortVideoLyricView() != null)
            getShortVideoLyricView().setLyricScale(isLyricRotate);
    }

    public void onEventMainThread(RunResultEvent v) {
        playerPresenter.onRunResult(true);
    }

    public void onEvent(MusicFeesEvent event) {
        if (event.getType() == MusicFeesEvent.TYPE_REFRESH) {
            refreshCurrentLyric();
        }
    }

    /**
     * A single shared instance, so removeCallbacks in updatePanelStatus can cancel a pending
     * retry.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (getListenPanel() != null)
                updatePanelStatus();
        }
    };

    public void updatePanelStatus() {
        PlayerListenPanel panel = getListenPanel();
        // The panel has not measured its auto height yet, so the update is retried after 300 ms.
        // Removing the callback first keeps only one retry pending.
        if (panel != null && panel.getAutoHeight() == 0f && panel.isAutoHeight()) {
            panel.removeCallbacks(refreshRunnable);
            panel.postDelayed(refreshRunnable, 300);
        } else {

            boolean isLimitFree = LimitedFreeUtil.isCurrentLimitedFree();
            boolean isPartPlay = PlaybackServiceUtil.isPartialPlay();

            // The panel is hidden and no listen range is drawn when prompts are disabled, or when
            // the song is neither a partial play nor limited free.
            if (PlaybackServiceUtil.isPromptDisabled() || (!isPartPlay && !isLimitFree)) {
                if (panel != null) {
                    panel.setPanelStatus(false, true);
                }
                getCtrlFuncView().setListenRange(0.0f, 0.0f);
                if (DebugLog.isDebug)
                    DebugLog.log("listen_part_log_playpage", "updataMusicpackAdvancePrompt  setPanelStatus false");
            } else {
                if (panel != null) {
                    panel.setPanelStatus(true, true);
                }
                if (isPartPlay) {
                    long totalDuration = PlaybackServiceUtil.getTotalDuration(false);
                    HashOffset hashOffset = PlaybackServiceUtil.getHashOffset();
                    if (panel != null) {
                        panel.setTrialState(false, HashOffset.getOffsetType(hashOffset));
                    }
                    // The range is given as fractions of the total duration, and totalDuration > 0
                    // guards the division. For example, start 30000 and end 90000 of a 240000
                    // total give 0.125 to 0.375. A range of 0 to 0 draws nothing.
                    if (hashOffset != null && totalDuration > 0) {
                        getCtrlFuncView().setListenRange(((float) hashOffset.getStart()) / totalDuration,
                                ((float) hashOffset.getEnd()) / totalDuration);
                    } else {
                        getCtrlFuncView().setListenRange(0, 0);
                    }
                } else {
                    if (panel != null) {
                        panel.setTrialState(true, 0);

                    }
                    getCtrlFuncView().setListenRange(0, 0);
                }

                if (DebugLog.isDebug)
                    DebugLog.log("listen_part_log_playpage", "updataMusicpackAdvancePrompt  setPanelStatus true, limitedFree:" + isLimitFree + ",isSvModeOpen:" + PlayerSettings.isSvModeOpen());
            }
            // The seek bar may be dragged past the listen range unless sliding is limited.
            if (PlaybackServiceUtil.isSlideLimited()) {
                getCtrlFuncView().getSeekbar().setCanSlideOutBorder(false);
            } else {
                getCtrlFuncView().getSeekbar().setCanSlideOutBorder(true);
            }

        }
    }

    /**
     * A null song gets the no-support toast. The status query returns before any branch runs, and
     * the loading state is cleared after it either way.
     */
    public void openSongComment(final KGMusic song, int from) {
        if (song == null) {
            showToast(com.zaltatro.common.R.string.kg_comment_no_support);
            return;
        }
        String choreHash = "fc4be23b4e972707f36b8a828a93ba8a";
        String sFrom = CommentPageLauncher.pageSourceName(from);

        CommentRequest cr = new CommentRequest();
        final CommentRequest.Result one = cr.queryCommentStatus(song.getHashValue());

        clearLoadingState();
        // Only status 1 gives a usable answer. A null result or any other status gets a different
        // toast than an unsupported song does.
        if (one != null && one.status == 1) {
            if (one.supported) {
                CommentsListFragment.startWithParcel(choreHash, this,
                        song.getHashValue(),
                        null,
                        song.getSongName(),
                        3,
                        AvatarIpcFacade.getAvatarUrl(),
                        sFrom, song, null);
            } else {
                showToast(com.zaltatro.common.R.string.kg_comment_no_support);
            }
        } else {
            showToast(com.zaltatro.android.remix.R.string.c2a);
        }
    }

    public void onEvent(PlayerPageEvent event) {
        if (event != null)
            postPlayStateInstruction(event.getValue());
    }

    /**
     * Sends instruction 64 with the flag after 500 ms.
     */
    private void postPlayStateInstruction(boolean isSpPlay) {
        Instruction ins = Instruction.obtain();
        ins.what = 64;
        ins.value = isSpPlay;
        getInstructionHandler().sendInstructionDelayed(ins, 500L);
    }

    public String currentLyricText = null;

    /**
     * Reports a song shown on the player page, at most once per hash. Unless forced, nothing is
     * sent when the hash is empty or already reported, the page is hidden, the menu is open, or
     * lyrics are switching or loading.
     */
    private void reportSongTrace(boolean force) {

        String hash = PlaybackServiceUtil.getCurrentHashvalue();

        if (!force) {
            if (TextUtils.isEmpty(hash) || hash.equals(currentLyricText) || !isPageVisible
                    || ((PlayerMenuController.getInstance() != null && PlayerMenuController.getInstance().isMenuVisible()))
                    || isLyricSwitching || isLoadingLyric2)
                return;
        }

        String songName = PlaybackServiceUtil.getDisplayName();
        String durationStr = String.valueOf(PlaybackServiceUtil.getDuration());
        String singerName = AvatarIpcFacade.getAvatarName();

        // "-1" stands for no singer id when there is no singer name.
        String artistId = "-1";
        if (!TextUtils.isEmpty(singerName)) {
            artistId = String.valueOf(DatabaseUtil.getSingerId(singerName));
        }
        // Stored before tracing, so even a forced report suppresses later unforced repeats of the
        // same hash.
        currentLyricText = hash;
        BackgroundServiceUtil.trace(new EasyTraceSongReport(KGCommonApplication.getContext(),
                EasyTraceEvent.PLAYER_PAGE_SONG_SHOW).setHash(hash).setSongName(songName)
                .setDuration(durationStr).setSingerId(artistId));
    }

    private boolean isPaused = false;

    private void openKuqunPage() {
        isPaused = false;
        KuqunCommonNavUtil.startKuqunPage(this, PlaybackServiceUtil.getCurrentKuqunId(), "/\u64ad\u653e\u9875");
    }

    private TipPopup coverDelegate = null;

    /**
     * True only while a delayed blur is pending and the style is not FullScreen.
     */
    public boolean shouldDelayBlur() {
        return blurPending2 && PlayerSettings.getCurrentStyle() != PlayerBackground.BackgroundStyle.FullScreen;
    }


    private LyricTextType lyricLanguage = LyricTextType.Origin;

    private String currentHash = null;
    private String currentPath = null;

    /**
     * Uses a battery level of 0.
     */
    private void updateAlbumBlur(String albumPath, boolean hasBlur) {
        updateAlbumBlur(albumPath, hasBlur, 0);
    }


    /**
     * Chooses how the background is redrawn for a new album path. An empty path,
     * "default_full_path" or hasBlur gives the blurred background. An unchanged path with no
     * favorite change redraws only the album styles. A changed path always redraws.
     */
    private void updateAlbumBlur(String albumPath, boolean hasBlur, final int batteryLevel) {
        // Cancels a delayed blur that is still pending, so an older request cannot fire after this
        // one.
        cancelTimerSubscription();
        if (floatWindowManager != null) {
            floatWindowManager.unsubscribe();
        }

        // The previous path moves into currentHash before the new one is stored. The comparison
        // below needs both values.
        currentHash = currentPath;
        currentPath = albumPath;
        String newAlbumPath = currentPath;
        String oldAlbumPath = currentHash;
        if (TextUtils.isEmpty(newAlbumPath) || newAlbumPath.equals("default_full_path") || hasBlur) {
            if (shouldDelayBlur()) {
                // Cleared before scheduling, so only the first blur after the flag is set gets
                // delayed. Later ones run at once.
                blurPending2 = false;
                // Apply the blurred background one second later on the main thread
                floatWindowManager = Observable.just(Integer.valueOf(1)).a(AndroidSchedulers.mainThread())
                        .d(1000L, TimeUnit.MILLISECONDS)
                        .subscribe(new Action1<Integer>() {

                            public void onTick(Integer t) {
                                processBlurBitmap(true, batteryLevel);
                            }

                            @Override
                            public void call(Integer n) {
                                onTick(n);
                            }
                        }, new Action1<Throwable>() {

                            // With an error action supplied, a failure in the delayed blur is
                            // dropped instead of reaching RxJava's default error handling.
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void call(Throwable n) {
                                onError(n);
                            }
                        });

            } else {
                processBlurBitmap(true, batteryLevel);
            }

        } else {
            if (newAlbumPath.equals(oldAlbumPath) && !isFavorite) {
                if (newAlbumPath.equals(oldAlbumPath)) {
                    PlayerBackground.BackgroundStyle bc = PlayerSettings.getCurrentStyle();
                    // Only the Album style also posts state event 4. For styles other than the
                    // three album styles, nothing is redrawn.
                    if (bc == PlayerBackground.BackgroundStyle.Album) {
                        processBlurBitmap(false, batteryLevel);
                        EventBus.getDefault().post(new PlayerStateChangedEvent(4));
                    } else if (PlayerBackground.BackgroundStyle.Album_SQUARE_BIG == bc) {
                        processBlurBitmap(false, batteryLevel);
                    } else if (PlayerBackground.BackgroundStyle.Album_SQUARE_SMALL == bc) {
                        processBlurBitmap(false, batteryLevel);
                    }
                }
            } else {
                processBlurBitmap(false, batteryLevel);
            }
        }
        // Traces the path stored above, whichever branch ran.
        traceSingerPhoto(currentPath);
    }

    private void applyBlur(boolean hasCustomSkin) {
        processBlurBitmap(hasCustomSkin, 0);
    }

    private void updateRunMode() {
        // The Run style keeps its own background when the ready container exists. Every other
        // style reloads the cover bitmap.
        if (PlayerSettings.getCurrentStyle() == PlayerBackground.BackgroundStyle.Run) {
            if (getMusicTabLayout().getRunReadyContainer() != null)
                getMusicTabLayout().getRunReadyContainer().getRunModeBg();
        } else {
            PlayerCoverBitmaps.loadCoverBitmapSafely(getContext());
        }
    }

    private boolean blurPending2;
    private Subscription floatWindowManager;
}
