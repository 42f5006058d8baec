/*
 * Enabled read-aloud button state with the 朗读 label, style 1 and the c32 icon. The play, person
 * and float-input controls are enabled and the title is hidden. A click starts playback of the
 * page content through playPageContent and reports a read-aloud trace.
 */
package com.zaltatro.android.netmusic.webreader.state;

import android.view.View;

import com.zaltatro.android.netmusic.webreader.WebReaderFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class ListenPlayState extends ReaderButtonState {

    public ListenPlayState(WebReaderFragment fragment) {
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
        // Playback starts before the trace is reported. The report tags the click with 有声朗读
        // instead of the button's label, together with the page host (kw) and the URL.
        fragment.playPageContent();
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WEB_READER_READ_ALOUD)
                .setCustom("kw", fragment.getPageHost())
                .setAbsSvar3(fragment.getPageUrl())
                .setSvar1("有声朗读"));
    }

}
