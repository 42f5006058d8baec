/*
 * Runs the lead-singing page of the segue feature. onViewCreated builds the views and creates a
 * LeadingSingDelegate (presenter) that loads the recommended songs, and it starts a download when
 * a song arrives in the arguments. EventBus handlers then feed download progress, song status and
 * record events into the shared presenter and the lazily created DownloadDialog. Clicks reach
 * handleClick through onClick, and onNewBundle takes back the segment range that the part picker
 * chose. dismissDialog either shows the download dialog or switches the layout to recording and
 * starts the controller, and getSettingsBundle packs the presenter's state into the recording
 * parameters.
 */
package com.zaltatro.segue.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.download.KtvDownloadInfo;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.ktv.android.protocol.util.TimeUtil;
import com.zaltatro.ktv.android.record.event.RecordEvent;
import com.zaltatro.ktv.android.record.helper.LyricTimeHelper;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.segue.SegueRequest;
import com.zaltatro.segue.dialog.DownloadDialog;
import com.zaltatro.segue.entity.SegueRecommendSong;
import com.zaltatro.segue.helper.DownloadSongHelper;
import com.zaltatro.segue.lead.LeadingSingDelegate;
import com.zaltatro.segue.lead.SegueLyricDelegate;
import com.zaltatro.segue.model.SegueInfo;
import com.zaltatro.segue.model.SegueUpdateEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.functions.Action1;

/**
 * The fragment is the click listener for the search bar, the change-segment button and the back
 * button, and handleClick tells them apart by view id.
 */
@FragmentId(id = 731921569)
public class SegueMainFragment extends SegueBaseFragment implements View.OnClickListener {
    private View searchLayout;
    private TextView completeText;
    private MarqueeTextView titleText;
    private View leadLayout;
    private View changeSegment;
    /**
     * Created lazily, either on the first download-success event or when dismissDialog has to show
     * download progress, and reused after that; every use checks for null.
     */
    private DownloadDialog downloadDialog;
    private ImageView hintView;
    /**
     * Only assigned in onViewCreated, so each event handler and dismissDialog check it for null
     * before use.
     */
    private LeadingSingDelegate presenter;
    /**
     * Read from the "page_source" argument and 0 when that key is absent. 0 reports the first
     * label on page enter and any other value reports "h5"; 1 also makes onDestroyView post a
     * SegueRequest; the value is passed on in the settings bundle.
     */
    private int pageSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_segue_main_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDelegate() != null) {
            getDelegate().setSlideEnabled(false);
        }
        // Must run before the skin block below, which uses searchLayout and hintView.
        initViews(view);
        Bundle bundle = getArguments();
        // The presenter is created and given the view before addDelegate registers it, so its
        // recommend list starts loading at once.
        presenter = new LeadingSingDelegate(this);
        presenter.onViewCreated(view);
        //加载推荐歌曲
        presenter.loadRecommendList(view);
        addDelegate(presenter);
        // A song passed in is made the current song and its download starts here; progress events
        // for it only get through because its best hash now matches the current song.
        if (bundle != null && bundle.containsKey(KtvIntent.KEY_SONG_INFO)) {
            SongInfo info = bundle.getParcelable(KtvIntent.KEY_SONG_INFO);
            SegueRecommendSong recommendSong = presenter.toRecommendSong(info);
            presenter.setCurrentSong(recommendSong);
            segueHelper.download(info);
        }
        if (bundle != null) {
            pageSource = bundle.getInt("page_source");
        }
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.SEGUE_PAGE_ENTER);
        task.setSvar2(pageSource == 0 ? "私聊" : "h5");
        StatisticsReporter.report(task);

        // The default skin uses the stock search background and clears any tint. Other skins build
        // a rounded shape with a 27dp radius in the BOLD_LINE color and tint the hint icon with
        // PRIMARY_TEXT at 30% alpha, using SRC_IN.
        if (SkinUtils.isDefaultSkin()) {
            searchLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.kg_comm_top_search_bg));
            hintView.setColorFilter(null);
        } else {
            GradientDrawable oval = new GradientDrawable();//创建drawable
            oval.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            oval.setCornerRadius(DisplayUtils.dp2px(27.0F));
            searchLayout.setBackgroundDrawable(oval);
            hintView.setColorFilter(
                    SkinColorUtils.getAlphaColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.3F), PorterDuff.Mode.SRC_IN);
        }
    }

    private void initViews(View view) {
        // Added to the ignored views, and onDestroyView clears that list again.
        addIgnoredView(view.findViewById(R.id.ktv_recommend_layout));
        searchLayout = view.findViewById(R.id.ktv_search_layout);
        hintView = (ImageView) view.findViewById(R.id.hint);
        completeText = (TextView) view.findViewById(R.id.ktv_complete_tv);
        completeText.setText("下一步");
        titleText = (MarqueeTextView) view.findViewById(R.id.ktv_common_title_text);
        leadLayout = view.findViewById(R.id.ktv_lead_layout);

        GradientDrawable changBackground = new GradientDrawable();
        changBackground.setAlpha(25);
        changBackground.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        changBackground.setCornerRadius(DisplayUtil.dip2px(editMode, 15.0F));
        changeSegment = view.findViewById(R.id.ktv_change_segment);
        changeSegment.setVisibility(View.VISIBLE);

        changeSegment.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        view.findViewById(R.id.ktv_common_title_back).setOnClickListener(this);
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey(KtvIntent.KEY_SONG_INFO)) {
            SongInfo info = bundle.getParcelable(KtvIntent.KEY_SONG_INFO);
            SegueRecommendSong recommendSong = presenter.toRecommendSong(info);
            presenter.setCurrentSong(recommendSong);
            segueHelper.download(info);
        }
        // A missing "lyricId" compares as "0". The range is only applied when the id matches
        // presenter.unusedText3, so row positions counted against another lyric are never used.
        if (bundle.getString("lyricId", "0").equals(presenter.unusedText3)) {
            int startPosition = bundle.getInt("record_start_position", 0);
            int endPosition = bundle.getInt("record_end_position", 0);
            // Turns the start and end row positions into a row range over the presenter's current
            // lyric data.
            List<Integer> range = LyricTimeHelper.findRowRange(presenter.getLyricData(), startPosition, endPosition);
            presenter.setSegmentRange(range);
        }
    }

    /**
     * Switches the page into recording mode: hides search, the lead layout and the segment button,
     * and shows the title. Both recording paths in dismissDialog call it right before
     * controller.startRecordWithOffset, and cancelMerge undoes each of these changes.
     */
    private void initAudioKit2() {
        searchLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("领唱");
        leadLayout.setVisibility(View.GONE);
        presenter.setChangeVisible(false);
        presenter.setTitleMargin(false);
        changeSegment.setVisibility(View.GONE);
    }

    @Override
    public void cancelMerge() {
        // Restores everything initAudioKit2 hid and also turns the presenter's sliding and
        // rendering back on, so the page can pick a segment again.
        super.cancelMerge();
        searchLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        leadLayout.setVisibility(View.VISIBLE);
        changeSegment.setVisibility(View.VISIBLE);
        presenter.setChangeVisible(true);
        presenter.setTitleMargin(true);
        presenter.setCanSlide(true);
        presenter.setNeedRender(true);
    }

    @Override
    public void showMergeProgress() {

    }

    /**
     * 歌曲下载状态
     */
    public void onEventMainThread(final KtvDownloadInfo state) {
        // Progress can only be matched against a selected song, so events are dropped while no
        // song or song info is set.
        if (state == null || presenter == null || presenter.getCurrentSong() == null || presenter.getCurrentSong().getSongInfo() == null) {
            return;
        }
        String hash = state.getDownloadFile().getHash();
        // The hashes are compared ignoring case, and downloads of any other song are ignored.
        if (!CommonUtil.isSameIgnoreCase(presenter.getCurrentSong().getSongInfo().getBestHash(), hash)) {
            return;
        }
        if (!isAlive()) {
            return;
        }
        DownloadState downloadState = state.getDownloadFile().getState();
        switch (downloadState) {
            // A failure always shows a toast. The APM failure, with the error code and hash, is
            // only reported when segueHelper.handleConnectivity returns true for the current song.
            case FILE_DOWNLOAD_STATE_FAILED:
                ToastUtils.showText(editMode, "下载失败");
                boolean showDialog = segueHelper.handleConnectivity(presenter.getSongInfo());
                if (showDialog) {
                    ApmReporter2
                            .getInstance()
                            .putString(
                                    ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD,
                                    "para1",
                                    "error:" + state.getErrorCode() + " hash: " + state.getDownloadFile().getHash());
                    ApmReporter.reportFailure(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, "03", 3, true);
                }
                break;
            case FILE_DOWNLOAD_STATE_DOWNLOADING:
                final KGFileDownloadInfo info = state.getDownloadInfo();
                // The fileSize > 0 check prevents division by zero. Multiplying before dividing
                // keeps precision: 1,500,000 of 6,000,000 bytes gives 150,000,000 / 6,000,000 =
                // 25.
                if (info != null && info.getFileSize() > 0) {
                    long total = info.getFileSize();
                    final int percent = (int) (info.getDownloadedSize() * 100 / total);
                    // Progress is only pushed into a dialog that is already showing; this branch
                    // never creates or shows one.
                    editMode.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadDialog != null && downloadDialog.isShowing()) {
                                downloadDialog.updateProgress(percent);
                            }
                        }
                    });
                    if (DebugLog.enabled) {
                        DebugLog.log("FILE_DOWNLOAD_STATE_DOWNLOADING", info.getFileName() + percent + "%");
                    }
                }
                break;
            case FILE_DOWNLOAD_STATE_SUCCEEDED:
                // On success the dialog is created if needed and given the final state through
                // applyDownloadInfo.
                if (downloadDialog == null) {
                    downloadDialog = new DownloadDialog(editMode, this);
                }
                downloadDialog.applyDownloadInfo(state);
                break;
        }
    }

    public void onEventMainThread(SegueRequest event) {
        //模式为2时关闭页面
        if (event.mode == 2) {
            finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ignored view registered in initViews.
        clearIgnoredViews();
        // Only pages opened with page_source 1 post SegueRequest.create(true) when their view is
        // destroyed.
        if (pageSource == 1) {
            EventBus.getDefault().post(SegueRequest.create(true));
        }
    }

    public void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.ktv_search_layout) {//搜索跳转
            final Bundle bundle = new Bundle();
            // The search type and origin values are passed unchanged to SearchSongFragment. The
            // bundle is final because the subscriber below captures it.
            bundle.putInt("search_song_type", 6);
            bundle.putInt("flag_search_come_from", 20);
            // The module is obtained asynchronously; the emitted object is cast to
            // KtvDialogFactory and its target opens the search page. Errors go to EmptyCallback,
            // so a failed lookup does nothing.
            KtvModuleManager
                    .observeModule("SegueMainFragment:search")
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            openSearchFragment((KtvDialogFactory) o);
                        }

                        private void openSearchFragment(KtvDialogFactory factory) {
                            factory.getKtvTarget().startFragment("SearchSongFragment", bundle);
                        }
                    }, new EmptyCallback());
        } else if (id == R.id.ktv_common_title_back) {
            // When a controller exists in a non-zero mode, the exit dialog is shown instead of
            // closing; with no controller, or in mode 0, the page finishes at once.
            if (controller != null && controller.mode != 0) {
                controller.showExitDialog();
            } else {
                finish();
            }
        } else if (id == R.id.ktv_change_segment) {//选歌片段
            // The segment picker needs both playback and lyric data, so the click is ignored until
            // both are ready.
            if (!presenter.isPlaying || presenter.getLyricData() == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean(KtvIntent.KEY_FROM_SEGUE, true);
            // presenter.startTime and presenter.gapEndTime are turned into lyric row indices.
            // onNewBundle later turns them back into a range, but only if the returned lyricId
            // still equals unusedText3.
            int startIndex = LyricTimeHelper.findRowIndex(presenter.getLyricData(), presenter.startTime, null, null, 0L);
            int endIndex = LyricTimeHelper.findRowIndex(presenter.getLyricData(), presenter.gapEndTime, null, null, 0L);
            bundle.putInt("record_start_position", startIndex);
            bundle.putInt("record_end_position", endIndex);
            bundle.putParcelable("lyricData", presenter.getLyricData());
            bundle.putString("lyricId", presenter.unusedText3);
            if (presenter.getCurrentSong() != null) {
                bundle.putString("songName", presenter.getCurrentSong().getSongName());
            }
            startFragment(SeguePartFragment.class, bundle);
        }
    }

    /**
     * Handles the "next" action. It needs a live page and a selected song, and shows the
     * presenter's tip when nothing is playing. While playing, a local file found for the song
     * overwrites unusedText2, and that value decides the branch below.
     */
    @Override
    public void dismissDialog() {
        if (presenter == null || !isAlive()) {
            return;
        }
        if (presenter.getCurrentSong() == null || presenter.getCurrentSong().getSongInfo() == null) {
            ToastUtils.showText(editMode, "没有选择歌曲");
            return;
        }
        if (presenter.isPlaying) {
            String localPath = DownloadSongHelper.findLocalFile(presenter.getCurrentSong().getSongInfo(), true);
            if (!TextUtils.isEmpty(localPath)) {
                presenter.unusedText2 = localPath;
            }
            // No path with accompaniment on: the dialog is shown at 0% if it is hidden. Then a
            // retry dialog is shown when presenter.downloadInfo already belongs to this song's
            // hash, and a fresh download starts otherwise.
            if (TextUtils.isEmpty(presenter.unusedText2) && controller.accEnabled) {
                if (downloadDialog == null) {
                    downloadDialog = new DownloadDialog(editMode, this);
                }
                if (!downloadDialog.isShowing()) {
                    downloadDialog.updateProgress(0);
                    downloadDialog.show();
                }
                if (presenter.downloadInfo != null && CommonUtil
                        .isSameIgnoreCase(presenter.getCurrentSong().getSongInfo().getBestHash(),
                                presenter.downloadInfo.getDownloadFile().getHash())) {
                    downloadDialog.showRetryDialog();
                } else {
                    segueHelper.download(presenter.getSongInfo());
                }
            } else if (controller.accEnabled) {
                presenter.checkSongStatus(presenter.getSongInfo(), new Runnable() {
                    @Override
                    public void run() {
                        initAudioKit2();
                        controller.startRecordWithOffset(presenter.unusedText2, presenter.endOffset);
                    }
                });
            } else {
                // With accompaniment off, the path is not needed, so only the record permission is
                // requested before recording starts.
                presenter.requestRecordPermission(new Runnable() {
                    @Override
                    public void run() {
                        initAudioKit2();
                        controller.startRecordWithOffset(presenter.unusedText2, presenter.endOffset);
                    }
                });
            }

        } else {
            ToastUtils.showText(editMode, presenter.getTipText());
        }
    }

    public void onEventMainThread(SegueInfo event) {
        if (presenter == null || event == null) {
            return;
        }
        if (!isAlive()) {
            return;
        }
        if (presenter.getCurrentSong() == null) {
            return;
        }
        // Matches by comparing the current song id with event.errorCode. Stale events for another
        // song leave the presenter untouched.
        if (presenter.getCurrentSong().getSongId() != event.errorCode) {
            return;
        }
        presenter.unusedFlag = event.isSuccess;
        // This sets the same field that dismissDialog passes to startRecordWithOffset, so it can
        // replace a path found earlier.
        presenter.unusedText2 = event.errorMessage;
        // When the event is retryable with accompaniment on, the ktv_song_ban_out toast is shown
        // and any visible download dialog is closed.
        if (event.isRetryable && controller.accEnabled) {
            ToastUtils
                    .showResource(KGCommonApplication.getContext(), R.string.ktv_song_ban_out);
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        }
    }

    public void onEventMainThread(SegueUpdateEvent event) {
        if (!isAlive()) {
            return;
        }
        // Resets the dialog's progress to 0 whether or not it is showing, and does nothing if it
        // was never created.
        if (downloadDialog != null) {
            downloadDialog.updateProgress(0);
        }
    }

    @Override
    public SegueLyricDelegate getDownloadState() {
        // The presenter serves as the SegueLyricDelegate, so callers read its download and lyric
        // state directly.
        return presenter;
    }

    @Override
    public Bundle getSettingsBundle() {
        Bundle bundle = new Bundle();
        // Returns null when no song is selected, so callers must handle a missing bundle.
        if (presenter == null || presenter.getCurrentSong() == null || presenter.getCurrentSong().getSongInfo() == null) {
            return null;
        }
        final SongInfo songInfo = presenter.getSongInfo();
        bundle.putBoolean("hasUploaded", false);
        String currentTime = TimeUtil.getCurrentTime();
        // The file name is segueFilePath followed by the current time string, which gives each
        // call made at a different time its own file.
        bundle.putString("recordFile", KtvConstants.segueFilePath + currentTime);
        bundle.putInt("id", songInfo.getId());
        bundle.putLong("opusid", 0);
        bundle.putInt("page_source", pageSource);
        bundle.putInt(KtvIntent.KEY_SONG_ID, songInfo.getSongId());
        bundle.putString("songHash", songInfo.getBestHash());
        bundle.putString("songName", songInfo.getSongName());
        bundle.putString("songNameWithTag", songInfo.getSongNameWithTag());
        bundle.putParcelable("songInfo", songInfo);
        bundle.putInt("audioeffect", 2);
        bundle.putInt("audio_voice_change", 0);
        bundle.putInt("audio_record_volume", 0);
        bundle.putInt("audio_play_volume", 0);
        bundle.putFloat("audio_play_record_volume_rate", 1.0f);
        bundle.putFloat("audio_play_play_volume_rate", 1.0f);
        bundle.putString("lyricId", presenter.unusedText3);
        bundle.putInt("adjust", presenter.playOffset);
        // recordStart is endOffset + clampedStartTime and recordEnd is unusedNumber - 500;
        // preview_lyrics uses the same window. With endOffset 200, clampedStartTime 30000 and
        // unusedNumber 45000, the window is 30200 to 44500.
        bundle.putInt("recordStart", presenter.endOffset + presenter.clampedStartTime);
        bundle.putInt("recordEnd", presenter.unusedNumber - 500);
        bundle.putInt(KtvIntent.KEY_RECORD_TYPE, 13);
        bundle.putDouble("chorus_voice_ratio", 1.0);
        bundle.putInt("versionCode", DisplayUtil.getVersionCode(editMode));
        bundle.putString("singer_name", songInfo.getSingerName());
        // The segment JSON depends on whether accompaniment is on, the same flag that is stored
        // under "with_acc".
        bundle.putString("SEGUE_SEGMENT", presenter.toSegmentJson(controller.accEnabled));
        bundle.putString("SEGUE_FIRST_ROW_LYRIC", presenter.getLyricText(presenter.startTime));
        bundle.putString("preview_lyrics",
                presenter.getLyricTextRange(presenter.endOffset + presenter.clampedStartTime, presenter.unusedNumber - 500));
        bundle.putString("hashKey", songInfo.getHashKey());
        bundle.putBoolean("with_acc", controller.accEnabled);
        // Uses the fragment's own startTime field, not presenter.startTime, which only feeds the
        // first-row lyric above.
        bundle.putLong(KtvIntent.KEY_START_TIME, startTime);
        return bundle;
    }

    public void onEventMainThread(RecordEvent event) {
        if (!isAlive()) {
            return;
        }
        // Only events with code 308 are handled, and they are passed to updateEarbackColor; all
        // other record events are ignored.
        if (event.event == 308) {
            updateEarbackColor(event);
        }
    }

    @Override
    public void onClick(View v) {
        // Click collection is wrapped so that any Throwable from the collector is swallowed and
        // cannot stop handleClick from running.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {

        }
        handleClick(v);
    }
}
