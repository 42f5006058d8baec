package com.zaltatro.segue.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.common.R;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.opus.SOpusStatus;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.segue.entity.SegmentEntity;
import com.zaltatro.segue.lead.SegueLyricDelegate;
import com.zaltatro.segue.lead.SegueRecordDelegate;
import com.zaltatro.segue.lead.SegueTrackDelegate;

/**
 * 接唱页: joins a relay (segue) that another user led. SegueLauncher opens it with the lead's opus
 * (its base info) and the relay's state (the song, the passage the lead sang as SegmentEntity JSON,
 * and the lead's recording). The page has the lead page's layout; the song is downloaded as on
 * the lead page, the lyric area shows the lead's passage and plays the lead's recording along, and
 * the recorder works in follow mode.
 */
public class FollowSegueFragment extends SegueBaseFragment {
    private OpusBaseInfo opusBaseInfo;
    private SOpusStatus opusStatus;
    private SegueTrackDelegate lyricDelegate;
    private TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_segue_main_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            opusBaseInfo = args.getParcelable(KtvIntent.OPUS_BASE_INFO);
            opusStatus = args.getParcelable(KtvIntent.OPUS_STATUS);
        }
        // The lyric area exists before the base builds the recorder, which reads it through
        // getDownloadState.
        lyricDelegate = new SegueTrackDelegate(this);
        super.onViewCreated(view, savedInstanceState);
        lyricDelegate.onViewCreated(view);
        addDelegate(lyricDelegate);
        titleText = (TextView) view.findViewById(R.id.ktv_common_title_text);
        onRecordStateChanged("");
        if (opusStatus == null) {
            return;
        }
        lyricDelegate.setSegmentRange(parseSegment(opusStatus.getLeadFollowSegmentInfo()));
        lyricDelegate.setTrackUrl(opusStatus.getVocalOpusUrl());
        SongInfo song = new SongInfo();
        song.setHashKey(opusStatus.getSongHash());
        song.setSingerName(opusStatus.getSingerName());
        song.setSongName(opusBaseInfo != null ? opusBaseInfo.getOpusName() : "");
        segueHelper.download(song);
    }

    /** The passage's times from the relay's segment JSON; null when it has none or doesn't parse. */
    static java.util.List<Integer> parseSegment(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            SegmentEntity entity = new Gson().fromJson(json, SegmentEntity.class);
            return entity == null ? null : entity.getSegment();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void initController(View view) {
        controller = new SegueRecordDelegate(this, true);
        controller.onViewCreated(view);
        controller.pauseRecording();
        addDelegate(controller);
    }

    @Override
    public SegueLyricDelegate getDownloadState() {
        return lyricDelegate;
    }

    /**
     * The recording started over or was merged: the title shows status when it has one, else the
     * lead's opus name.
     */
    public void onRecordStateChanged(String status) {
        if (titleText == null) {
            return;
        }
        if (!TextUtils.isEmpty(status)) {
            titleText.setText(status);
        } else if (opusBaseInfo != null && !TextUtils.isEmpty(opusBaseInfo.getOpusName())) {
            titleText.setText(opusBaseInfo.getOpusName());
        } else {
            titleText.setText("接唱");
        }
    }
}
