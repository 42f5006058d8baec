/*
 * Drives a detail page's "last listened" bar and its play-state button for one book.
 * playChapterList asks the presenter for playlist items. onPlaylistItemsLoaded then keeps the
 * first item with a path as currentAudio, shows or hides the bar, refreshes chapter highlighting
 * and schedules a state check whose result arrives in onPlayStateChecked. A click plays from the
 * loaded chapter list when the chapter is there; otherwise the presenter loads the book and
 * onAudioBooksLoaded plays it. initPresenter must run before bindView, because the receiver and
 * the click paths use the presenter, and release unregisters the receiver.
 */
package com.zaltatro.android.audiobook.playstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.detail.DetailChapterListFragment;
import com.zaltatro.android.audiobook.detail.DetailLifecycleDelegate;
import com.zaltatro.android.audiobook.detail.ChapterListAdapter;
import com.zaltatro.android.audiobook.entity.AlbumPlayInfo;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.playstate.contract.PlayStateContract;
import com.zaltatro.android.audiobook.playstate.contract.PlayStatePresenterImpl;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.mymusic.playlist.multiselect.AudioBookUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.List;

/**
 * 详情页“上次听到”提示条与播放状态按钮的视图代理。
 *
 */
public class PlayStateDelegate implements PlayStateContract.PlayStateView {

    private final String tag = "LBookPlayStateDelegate";

    /**
     * Set in this class only by onPlaylistItemsLoaded, and null when the first playlist item has
     * no path; its getWeight() is matched against chapter ids.
     */
    public SongItem2 currentAudio;

    // “上次听到”提示条及其按钮
    private View container;
    private TextView lastPlayedText;
    private View playAllButton;

    private ViewGroup playStateContainer;
    private ImageView playStateIcon;
    private TextView playStateText;

    /**
     * Created in initPresenter; release tolerates null, but the other paths expect it to exist.
     */
    private PlayStateContract.PlayStatePresenter presenter;
    private DetailLifecycleDelegate adapterDelegate = null;
    private DetailChapterListFragment chapterListFragment;

    // 当前播放状态：0为未播放本书，1为播放中，2、3为可继续播放
    private int playState = 0;

    /**
     * Delay before the presenter checks the play state: shortDelayMs normally, longDelayMs when a
     * metachanged broadcast came before the playstatechanged one.
     */
    private final long shortDelayMs = 200;
    private final long longDelayMs = 1000;

    /**
     * Set by a metachanged broadcast and consumed by the next playstatechanged one.
     */
    private boolean metaChangedPending = false;


    public PlayStateDelegate(
            DetailChapterListFragment chapterListFragment,
            DetailLifecycleDelegate delegate
    ) {
        this.chapterListFragment = chapterListFragment;
        this.adapterDelegate = delegate;
    }

    public void initPresenter() {
        this.presenter = new PlayStatePresenterImpl(this);
    }

    /**
     * Order matters: the views must be bound before the listeners are attached to them;
     * savedInstanceState is not used.
     */
    public void bindView(View view, Bundle savedInstanceState) {
        bindViews(view);
        bindListeners();
        registerReceiver();
    }

    /**
     * getCurrentPlayInfo never returns null, so this works before the album data is set, passing
     * the id of an empty AlbumPlayInfo.
     */
    public void playChapterList() {
        this.presenter.loadPlaylistItems(getCurrentPlayInfo().getAlbumId());
    }

    public void release() {
        if (presenter != null) {
            this.presenter.release();
        }
        unregisterReceiver();
    }


    private void bindViews(View view) {
        container = view.findViewById(R.id.gp4);
        lastPlayedText = view.findViewById(R.id.gp5);
        playAllButton = view.findViewById(R.id.gp6);
        playStateContainer = (ViewGroup) view.findViewById(R.id.fbb);
        playStateIcon = (ImageView) view.findViewById(R.id.fbc);
        playStateText = (TextView) view.findViewById(R.id.fbd);
    }

    private void bindListeners() {
        playAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click tracking is wrapped so that any failure in DataCollector cannot stop the
                // playback action after it.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                playAudio(currentAudio, false);
            }
        });

        playStateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                onPlayStateClick(v);
            }
        });
    }

    /**
     * 播放上次听到的音频：章节已在列表中时直接高亮，否则加载整本书后播放。
     *
     * @param audio   上次听到的音频
     * @param bButton 是否由播放状态按钮触发
     */
    private void playAudio(SongItem2 audio, boolean bButton) {
        // With no audio or no adapter there is nothing to resume, so the bar is hidden and no
        // statistic is sent.
        if (audio == null || chapterListFragment.getCurrentAdapter() == null) {
            container.setVisibility(View.GONE);
            return;
        }

        // The chapter is matched by getWeight() (its id). A non-negative index means it is already
        // in the loaded list, and it plays from there.
        int index = indexOfChapter(chapterListFragment.getCurrentAdapter(), audio.getWeight());
        if (0 <= index) {
            adapterDelegate.onPlayAtPosition(index);
            container.setVisibility(View.GONE);
        } else {
            // The chapter is not in the list: loading shows while the presenter fetches the book,
            // onAudioBooksLoaded plays it, and onLoadFinished hides the loading.
            chapterListFragment.showLoading();
            presenter.loadAudioBooks(audio, chapterListFragment.getSourcePath());
        }
        // Runs in both branches and redraws the list one second later.
        scheduleRefresh();

        // ivar1 carries the fragment's item count, and svar1 separates the button path (bButton
        // true) from the bar path.
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LBOOK_DETAIL_CONTINUE_PLAY)
                .setIvar1(String.valueOf(chapterListFragment.getItemCount()))
                .setSvar1(bButton ? "btn" : "bar")
        );
    }

    /**
     * 延迟，刷新状态
     */
    private void scheduleRefresh() {
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be gone when the delayed task runs, so isAlive is checked
                // first.
                if (chapterListFragment != null && chapterListFragment.isAlive()) {
                    chapterListFragment.notifyAdapterChanged();
                }
            }
        }, 1000);
    }

    /**
     * 获取项数据，没有时返回空对象
     */
    private AlbumPlayInfo getCurrentPlayInfo() {
        // The fallback is a new object on each call and is not stored on the fragment.
        if (chapterListFragment.getData2() == null) {
            return new AlbumPlayInfo();
        }
        return chapterListFragment.getData2();
    }

    // Presenter回调实现

    @Override
    public void onLoadFinished() {
        chapterListFragment.hideLoading();
    }

    @Override
    public int getCurrentAlbumId() {
        return chapterListFragment.getItemCount();
    }

    private void onPlayStateClick(View v) {
        // Acts on the last state stored by onPlayStateChecked, so a click matches what the button
        // shows; values outside 0 to 3 do nothing.
        switch (playState) {
            case 1:
                // Checked again because the service may have stopped since the last state check.
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause(75);
                }
                scheduleRefresh();
                break;
            case 2:
                // State 2 replays through playAudio, which may load the book; state 3 only resumes
                // the service.
                playAudio(currentAudio, true);
                break;
            case 3:
                PlaybackServiceUtil.resumePlay(7);
                scheduleRefresh();
                break;
            case 0:
                // Nothing from this book is playing, so the adapter delegate plays all chapters
                // and the album id is reported.
                adapterDelegate.onPlayAllClick(v);

                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.LBOOK_DETAIL_PLAY_ALL)
                        .setIvar1(String.valueOf(this.getCurrentPlayInfo().getAlbumId())));
                break;
        }
    }

    @Override
    public void onPlayStateChecked(int state) {
        // Repeated states are ignored, so a first report of 0 leaves the initial icon and text
        // untouched.
        if (state == playState) {
            return;
        }
        playState = state;
        switch (state) {
            case 1:
                playStateIcon.setImageResource(R.drawable.fjq);
                playStateText.setText("暂停播放");
                break;
            case 2:
            case 3:
                playStateIcon.setImageResource(R.drawable.fjt);
                playStateText.setText("继续播放");
                break;
            case 0:
                playStateIcon.setImageResource(R.drawable.fjt);
                playStateText.setText("全部播放");
                break;
        }
        // Once playing, highlighting is cleared and switched off for good, and the bar is hidden.
        if (playState == 1) {
            clearHighlight();
            PlayerUtils.hideViews(container);
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only these two actions reach the receiver until release unregisters it.
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
        BroadcastHelper.registerReceiver(playStateReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        BroadcastHelper.unregisterReceiver(playStateReceiver);
    }

    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.isDebug) {
                DebugLog.logDebug("LBookPlayStateDelegate", "onReceive:" + action);
            }
            if ("com.zaltatro.android.music.metachanged".equals(action)) {
                metaChangedPending = true;
            } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                // Example: metachanged followed by playstatechanged waits 1000 ms before checking,
                // while a lone playstatechanged waits 200 ms; the flag resets after each request.
                presenter.checkPlayStateDelayed(currentAudio, metaChangedPending ? longDelayMs : shortDelayMs);
                metaChangedPending = false;
            }
        }
    };

    /**
     * Starts true; clearHighlight sets it false and nothing in this class sets it back, so
     * refreshHighlight then does nothing.
     */
    private boolean highlightEnabled = true;

    public void refreshHighlight() {
        // Needs highlighting still on, at least one loaded chapter, and an audio to match.
        if (highlightEnabled && hasChapters() && currentAudio != null) {
            ChapterListAdapter manager = chapterListFragment.getCurrentAdapter();
            List<KGLongAudio> list = manager.getAllAudios();
            for (KGLongAudio audio : list) {
                // Chapters whose id equals currentAudio.getWeight() are marked playing, and all
                // others are cleared.
                if (currentAudio.getWeight() == audio.getId()) {
                    audio.setPlaying(true);
                } else {
                    audio.setPlaying(false);
                }
            }
            // One notify after the loop redraws every changed row at once.
            manager.notifyDataSetChanged();
        }
    }

    /** Where the chapter with this id sits in the adapter's list, -1 when it is not there. */
    private static int indexOfChapter(ChapterListAdapter adapter, long chapterId) {
        List<KGLongAudio> list = adapter.getAllAudios();
        for (int i = 0; i < list.size(); i++) {
            KGLongAudio chapter = list.get(i);
            // Null entries are skipped, and when ids repeat the first match wins.
            if (chapter != null && chapter.getId() == chapterId) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasChapters() {
        ChapterListAdapter manager = chapterListFragment.getCurrentAdapter();
        // A null adapter counts as empty, which guards the list loops in refreshHighlight and
        // clearHighlight.
        return manager != null && manager.getDataCount() > 0;
    }

    /**
     * 取消已高亮项，之后不再自动高亮
     */
    public void clearHighlight() {
        // The flag is set before the empty check, so highlighting stays off even when no chapters
        // are loaded yet.
        highlightEnabled = false;
        if (!hasChapters()) {
            return;
        }
        ChapterListAdapter manager = chapterListFragment.getCurrentAdapter();
        List<KGLongAudio> list = manager.getAllAudios();
        for (KGLongAudio audio : list) {
            audio.setPlaying(false);
        }
        manager.notifyDataSetChanged();
    }

    @Override
    public void onAudioBooksLoaded(List<KGLongAudio> songs, SongItem2 audio) {
        // The adapter is notified before either branch runs.
        chapterListFragment.notifyAdapterChanged();
        if (CollectionUtils.isNotEmpty(songs)) {
            AudioBookUtils.playAudioBooks(chapterListFragment, songs, audio);
        } else {
            // A null or empty result shows a toast and hides the bar instead of playing.
            ToastUtils.showToast(chapterListFragment.getContext(), "继续播放异常，请检查。");
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlaylistItemsLoaded(List<SongItem2> songs) {
        // Only the first item counts, and only if its path is non-empty; that path is also the
        // text shown in the bar.
        if (CollectionUtils.isNotEmpty(songs) && !TextUtils.isEmpty(songs.get(0).getPath())) {
            SongItem2 song = songs.get(0);
            currentAudio = song;
        } else {
            currentAudio = null;
        }
        // The bar stays hidden when there is nothing to resume, or when PlayStateUtil.tryPlayIndex
        // reports true for the fragment's item count.
        if (currentAudio == null || PlayStateUtil.tryPlayIndex(chapterListFragment.getItemCount())) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            lastPlayedText.setText("上次听到：" + currentAudio.getPath());
        }
        refreshHighlight();

        // The state check is requested with the short delay even when currentAudio is null.
        presenter.checkPlayStateDelayed(currentAudio, shortDelayMs);
    }
}
