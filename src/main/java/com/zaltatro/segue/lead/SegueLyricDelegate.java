/*
 * Runs the lyric panel of a segue recording screen: it registers a KtvSegueLyricView with the
 * shared LyricManager and turns playback progress into the lyric time that the manager renders.
 * setSegmentRange fills the timing fields that updateProgress and toSegmentJson read later, so it
 * should run first. isPlaying gates progress updates and showTip clears it, while the three show
 * methods switch which of the tip, loading and lyric views is visible. Before recording,
 * checkSongStatus asks the server about the song and then either drops the local file or goes on
 * to the record-audio permission request with the next step.
 */
package com.zaltatro.segue.lead;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.common.R;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.dto.sing.song.newsongs.RespSongStatus;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.lyric3.config.StartOffsetMode;
import com.zaltatro.framework.service.ktv.KtvServiceProxy;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.delegate.KtvDelegate;
import com.zaltatro.ktv.android.common.download.KtvDownloadInfo;
import com.zaltatro.ktv.android.common.widget.KtvThreePointView;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.song.SongStatusProtocol;
import com.zaltatro.ktv.android.record.helper.LyricTimeHelper;
import com.zaltatro.ktv.framework.common.sign.SongInfoHelper;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.segue.entity.SegmentEntity;
import com.zaltatro.segue.entity.SegueRecommendSong;
import com.zaltatro.segue.model.SegueInfo;
import com.zaltatro.segue.helper.DownloadSongHelper;
import com.zaltatro.segue.widget.KtvSegueLyricView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SegueLyricDelegate
extends KtvDelegate {
    private Gson gson;
    /**
     * Added to the lead-in in updateProgress, for both the countdown and the time the lyric is
     * held at.
     */
    public int endOffset;
    public boolean isPlaying = false;
    /**
     * The first four values accepted by setSegmentRange, as a subList view of the caller's list.
     * It stays null until a valid list arrives, and toSegmentJson serializes it as it is.
     */
    private List<Integer> segments;
    public int unusedNumber = 0;
    public int gapStartTime;
    public String unusedText1 = null;
    public int startTime;
    public String unusedText2 = null;
    public String unusedText3 = null;
    public int gapEndTime;
    public KtvDownloadInfo downloadInfo;
    protected SongInfo songInfo;
    /**
     * startTime capped at 500: for example 1200 gives 500 and 300 stays 300. updateProgress uses
     * it as the lead-in unless the fixed-delay flag is set.
     */
    public int clampedStartTime;
    public boolean unusedFlag = false;
    public int endTime;
    private TextView tipView;
    /**
     * A shared singleton; the view that initLyricView registers here is what setCurrentTime and
     * refresh in updateProgress actually redraw.
     */
    protected LyricManager lyricController = LyricManager.getInstance();
    private View loadingView;
    private View lyricLayout;
    protected KtvSegueLyricView lyricView;
    private KtvThreePointView threePointView;
    /**
     * Added to raw progress in updateProgress and passed to LyricTimeHelper.findRowIndex, so both
     * time lookups shift by the same amount.
     */
    public int playOffset = 0;
    private boolean fixedDelay;

    public SegueLyricDelegate(KtvBaseFragment ktvBaseFragment) {
        super(ktvBaseFragment);
    }

    @Override
    public void initView(View layoutView) {
        super.initView(layoutView);
        this.tipView = (TextView)layoutView.findViewById(R.id.ktv_segue_tip);
        this.loadingView = layoutView.findViewById(R.id.ktv_segue_loading);
        this.lyricLayout = layoutView.findViewById(R.id.ktv_lyric_layout);
        this.threePointView = (KtvThreePointView)layoutView.findViewById(R.id.ktv_three_point_view);
        this.threePointView.config(Color.parseColor("#66000000"), SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        this.initLyricView(layoutView);
    }

    protected void initLyricView(View root) {
        this.lyricView = (KtvSegueLyricView)root.findViewById(R.id.ktv_lyric_view);
        this.lyricView.setCellMargin(DisplayUtils.dip2px(this.context, 20.0f));
        this.lyricView.setStartOffsetMode(StartOffsetMode.FIRST);
        this.lyricView.setCellRowMargin(8.0f);
        this.lyricView.setTextSize(DisplayUtils.dip2px(this.context, 17.0f));
        this.lyricView.setPlayFrontColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        this.lyricView.setPlayCellBig(false);
        this.lyricView.setLanguage(LyricTextType.Origin);
        this.lyricView.setNotPlayColor(Color.parseColor("#66000000"));
        this.lyricView.setFadeMode(false);
        this.lyricView.setCanSlide(true);
        this.lyricView.setDefaultMsg("");
        // Registration must come after the view is configured; without it, updateProgress moves
        // the manager's time but this view never redraws.
        this.lyricController.addLyricView(this.lyricView);
    }

    public void setSegmentRange(List<Integer> segments) {
        // A list shorter than 4, or one whose fourth value is 0, is ignored and earlier values
        // stay. Otherwise the end is forced past the start, the gap start to at least 0, and the
        // gap end past the gap start. For example [3000, 2000, -5, -1] gives start 3000, end 3001,
        // gap start 0 and gap end 1.
        if (segments != null && segments.size() >= 4 && segments.get(3) != 0) {
            this.segments = segments.subList(0, 4);
            this.startTime = segments.get(0);
            this.clampedStartTime = this.startTime > 500 ? 500 : this.startTime;
            this.endTime = segments.get(1);
            if (this.endTime <= this.startTime) {
                this.endTime = this.startTime + 1;
            }
            this.gapStartTime = segments.get(2);
            if (this.gapStartTime < 0) {
                this.gapStartTime = 0;
            }
            this.gapEndTime = segments.get(3);
            if (this.gapEndTime <= this.gapStartTime) {
                this.gapEndTime = this.gapStartTime + 1;
            }
        }
    }

    /**
     * Always returns a new object; a null songInfo gives one with no song set rather than null.
     */
    public SegueRecommendSong toRecommendSong(SongInfo songInfo) {
        SegueRecommendSong recommendSong = new SegueRecommendSong();
        if (songInfo == null) {
            return recommendSong;
        }
        recommendSong.setSongInfo(songInfo);
        return recommendSong;
    }

    /**
     * The Gson instance is made on first use and reused. Any serialization exception yields an
     * empty string instead of throwing.
     */
    public String toSegmentJson(boolean hasAcc) {
        if (this.gson == null) {
            this.gson = new Gson();
        }
        SegmentEntity segmentEntity = new SegmentEntity();
        segmentEntity.setSegment(this.segments);
        segmentEntity.setWithAcc(hasAcc);
        try {
            return this.gson.toJson(segmentEntity);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    public void requestRecordPermission(Runnable grantedRunnable) {
        // The same runnable is passed in both callback positions of
        // PermissionHandler.requestPermission.
        PermissionHandler.requestPermission(this.context, "android.permission.RECORD_AUDIO", "\u542f\u52a8\u5f55\u97f3\u5931\u8d25\uff0c\u8bf7\u5728\u7cfb\u7edf\u7684\u6743\u9650\u7ba1\u7406\u5f00\u542f\u5f55\u97f3\u6743\u9650", grantedRunnable, grantedRunnable);
    }

    public void updateProgress(long progress, int status) {
        // Nothing moves while isPlaying is false, which showTip sets.
        if (!this.isPlaying) {
            return;
        }
        // The lead-in is 500 when the fixed-delay flag is set, otherwise clampedStartTime. Example
        // with lead-in 500, endOffset 0 and playOffset 0: progress 200 with status 1 gives
        // countdown 2700 and holds the lyric at 500. Progress 2000 gives countdown 4500 and time
        // 2000.
        int delayTime = this.shouldUseFixedDelay() ? 500 : this.clampedStartTime;
        long adjustedProgress = progress + (long)this.playOffset;
        // countdown shown by the three-point view, starting 3 s before the lyric start
        long endTimeOffset = adjustedProgress - (long)(delayTime + this.endOffset) + 3000L;
        // The countdown is shown only for status 1 and a non-negative value; -1 is sent otherwise.
        if (endTimeOffset >= 0L && status == 1) {
            this.threePointView.refresh(endTimeOffset);
        } else {
            this.threePointView.refresh(-1L);
        }
        // Checked in order. Status 1 before the lead-in holds at the lead-in, and negative
        // progress pins to 0. Any other status before startTime holds at startTime; everything
        // else uses the adjusted progress.
        if (adjustedProgress < (long)(delayTime + this.endOffset) && status == 1) {
            this.lyricController.setCurrentTime((long)(delayTime + this.endOffset));
        } else if (adjustedProgress < 0L) {
            this.lyricController.setCurrentTime(0L);
        } else if (status != 1 && adjustedProgress < (long)this.startTime) {
            this.lyricController.setCurrentTime((long)this.startTime);
        } else {
            this.lyricController.setCurrentTime(adjustedProgress);
        }
        this.lyricController.refresh();
    }

    public String getLyricText(int currentTime) {
        LyricData lyricData = this.lyricController.getLyricData();
        StringBuilder sb = new StringBuilder();
        // The row is found with playOffset applied, and its words are joined with no separator.
        int row = LyricTimeHelper.findRowIndex(lyricData, currentTime, null, null, this.playOffset);
        String[] lineText = lyricData.getWords()[row];
        for (String str : lineText) {
            sb.append(str);
        }
        return sb.toString();
    }

    public String getLyricTextRange(int startTime, int endTime) {
        LyricData lyricData = this.lyricController.getLyricData();
        StringBuilder sb = new StringBuilder();
        // Both times are turned into rows and the rows are joined with a newline between them and
        // none at the end. If the end row comes before the start row, the result is empty.
        int rowStart = LyricTimeHelper.findRowIndex(lyricData, startTime, null, null, this.playOffset);
        int rowEnd = LyricTimeHelper.findRowIndex(lyricData, endTime, null, null, this.playOffset);
        String[][] lineTextArray = lyricData.getWords();
        while (rowStart <= rowEnd) {
            String[] lineText = lineTextArray[rowStart];
            for (String str : lineText) {
                sb.append(str);
            }
            if (rowStart != rowEnd) {
                sb.append("\n");
            }
            ++rowStart;
        }
        return sb.toString();
    }

    protected void showTip(String tipText) {
        // When the delegate is not alive, or after onDestroy has nulled loadingView, each show
        // method does nothing. Calls that arrive after teardown are therefore dropped.
        if (!this.alive || this.loadingView == null) {
            return;
        }
        this.isPlaying = false;
        this.tipView.setText(tipText);
        this.tipView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.INVISIBLE);
        this.lyricLayout.setVisibility(View.INVISIBLE);
    }

    protected void showLoading() {
        if (!this.alive || this.loadingView == null) {
            return;
        }
        this.tipView.setVisibility(View.INVISIBLE);
        this.lyricLayout.setVisibility(View.INVISIBLE);
        this.loadingView.setVisibility(View.VISIBLE);
    }

    protected void showLyric() {
        if (!this.alive || this.loadingView == null) {
            return;
        }
        this.tipView.setVisibility(View.INVISIBLE);
        this.lyricLayout.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling loadingView is what turns the show methods into no-ops after destroy.
        this.loadingView = null;
    }

    /**
     * The flag that updateProgressFlag sets, false until then. Subclasses can override it to make
     * updateProgress use a fixed 500 lead-in.
     */
    public boolean shouldUseFixedDelay() {
        return fixedDelay;
    }

    /** Whether updateProgress holds the lyric at a fixed 500 lead-in (the recording's own part) or at the clamped start. */
    public void updateProgressFlag(boolean fixedDelay) {
        this.fixedDelay = fixedDelay;
    }

    public void setNeedRender(boolean needRender) {
        if (this.lyricView != null) {
            this.lyricView.setNeedRender(needRender);
        }
    }

    public void setCanSlide(boolean canSlide) {
        if (this.lyricView != null) {
            this.lyricView.setCanSlide(canSlide);
        }
    }

    public LyricData getLyricData() {
        if (this.lyricController != null) {
            return this.lyricController.getLyricData();
        }
        return null;
    }

    public void setTipText(String text) {
        if (this.tipView != null) {
            this.tipView.setText(text);
        }
    }

    public String getTipText() {
        // A fixed fallback string is returned when there is no tip view or its text is empty.
        if (this.tipView != null && !TextUtils.isEmpty(this.tipView.getText())) {
            return this.tipView.getText().toString();
        }
        return "\u6b4c\u8bcd\u672a\u52a0\u8f7d";
    }

    public SongInfo getSongInfo() {
        return this.songInfo;
    }

    public boolean hasRecordPrivilege() {
        if (this.songInfo == null) {
            return false;
        }
        // Both the best-hash privilege and an original version are required; a null song fails
        // both.
        return this.songInfo.hasBestHashPrivilege() && this.hasOriginalVersion();
    }

    private boolean hasOriginalVersion() {
        if (this.songInfo == null) {
            return false;
        }
        // Song ids at or above 1000000000 never count as having an original. Below that, a record
        // position of 2 or more, or the song's own hasOriginal flag, is enough.
        if (this.songInfo.getSongId() >= 1000000000L) {
            return false;
        }
        boolean hasOriginal = KtvServiceProxy.getRecordPosition() >= 2;
        if (this.songInfo.hasOriginal()) {
            hasOriginal = true;
        }
        return hasOriginal;
    }

    public void setSongInfo(SongInfo songInfo) {
        this.songInfo = songInfo;
    }

    public void checkSongStatus(final SongInfo songInfo, final Runnable nextStep) {
        // Either argument being null makes this a no-op, and nextStep is never reached.
        if (songInfo == null || nextStep == null) {
            return;
        }
        SongStatusProtocol songApi = new SongStatusProtocol(this.context);
        songApi.request(songInfo.getHashKey(), songInfo.getSongId(), songInfo.getBitRate(), new SongStatusProtocol.Callback(){

            @Override
            public void onSuccess(Object object) {
                this.handleSongStatus((RespSongStatus)object);
            }

            public void handleSongStatus(RespSongStatus song) {
                // A response that arrives after the delegate is no longer alive, or a null
                // response, stops here without reaching nextStep.
                if (!SegueLyricDelegate.this.alive) return;
                if (song == null) {
                    return;
                }
                // Status 0 deletes the local file that DownloadSongHelper finds and posts a
                // SegueInfo with the song id. It then returns without the permission request. Any
                // other status is copied into songInfo before the request.
                if (0 == song.getStatus()) {
                    FileUtils2.deleteFile(DownloadSongHelper.findLocalFile(songInfo, true));
                    EventBus.getDefault().post(new SegueInfo(true, false, songInfo.getSongId(), "", ""));
                    return;
                }
                SongInfoHelper.applySongStatus(song, songInfo);
                SegueLyricDelegate.this.requestRecordPermission(nextStep);
            }

            @Override
            public void onFail(int errorCode, String msg, ProtocolError error) {
                // A failed status request still goes on to requestRecordPermission with nextStep,
                // so a network error does not stop the flow.
                SegueLyricDelegate.this.requestRecordPermission(nextStep);
            }
        });
    }

}
