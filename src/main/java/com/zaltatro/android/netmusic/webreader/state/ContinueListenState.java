/*
 * Read-aloud button state. Its constructor restyles the fragment's play button with the 继续朗读
 * label, style 1 and the c32 icon. It enables the play, person and float-input controls and hides
 * the title. A click resumes reading on the fragment and reports a read-aloud trace event.
 */
package com.zaltatro.android.netmusic.webreader.state;

import android.view.View;

import com.zaltatro.android.netmusic.webreader.WebReaderFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class ContinueListenState extends ReaderButtonState {

    public ContinueListenState(WebReaderFragment fragment) {
        super(fragment);

        // Every effect happens at construction, so creating this state changes the shared fragment
        // views at once.
        KGCommonButton btnPlay = fragment.getPlayButton();
        btnPlay.setText("继续朗读");
        btnPlay.setStyle(1);
        btnPlay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c32, 0, 0, 0);
        btnPlay.setEnabled(true);
        fragment.getPersonButton().setEnabled(true);
        fragment.initFloatInput().setEnabled(true);
        fragment.getTitleView().setVisibility(View.GONE);
    }

    @Override
    public void onClick() {
        // Reading resumes before the statistic is sent. The event carries the page host under the
        // custom key kw, the page URL and the button's label.
        fragment.resumeReading();
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WEB_READER_READ_ALOUD)
                .setCustom("kw", fragment.getPageHost())
                .setAbsSvar3(fragment.getPageUrl())
                .setSvar1("继续朗读"));
    }

}
