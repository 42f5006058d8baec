/*
 * Button state that looks the same as ListenPlayState: 朗读 label, style 1, c32 icon, controls
 * enabled and title hidden. Its click pauses reading on the fragment instead of starting it.
 */
package com.zaltatro.android.netmusic.webreader.state;

import android.view.View;

import com.zaltatro.android.netmusic.webreader.WebReaderFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class ListenVoiceState extends ReaderButtonState {

    public ListenVoiceState(WebReaderFragment fragment) {
        super(fragment);

        KGCommonButton btnPlay = fragment.getPlayButton();
        btnPlay.setText("朗读");
        btnPlay.setStyle(1);
        btnPlay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c32, 0, 0, 0);
        btnPlay.setEnabled(true);
        fragment.getPersonButton().setEnabled(true);
        fragment.initFloatInput().setEnabled(true);
        fragment.getTitleView().setVisibility(View.GONE);
    }

    @Override
    public void onClick() {
        // The visible button is the same as in ListenPlayState, so only the state object that
        // receives the click decides between playing and pausing. The trace sent after pausing
        // uses the same 有声朗读 tag.
        fragment.pauseReading();
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WEB_READER_READ_ALOUD)
                .setCustom("kw", fragment.getPageHost())
                .setAbsSvar3(fragment.getPageUrl())
                .setSvar1("有声朗读"));
    }

}
