/*
 * Button state shown with the 暂停朗读 label, style 2 and the c31 icon; it is the only state here with
 * that style and icon. Controls are enabled and the title is hidden. A click calls stopReading on
 * the fragment and reports a read-aloud trace tagged 暂停朗读.
 */
package com.zaltatro.android.netmusic.webreader.state;

import android.view.View;

import com.zaltatro.android.netmusic.webreader.WebReaderFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class PauseListenState extends ReaderButtonState {

    public PauseListenState(WebReaderFragment fragment) {
        super(fragment);

        KGCommonButton btnPlay = fragment.getPlayButton();
        btnPlay.setText("暂停朗读");
        btnPlay.setStyle(2);
        btnPlay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c31, 0, 0, 0);
        btnPlay.setEnabled(true);
        fragment.getPersonButton().setEnabled(true);
        fragment.initFloatInput().setEnabled(true);
        fragment.getTitleView().setVisibility(View.GONE);
    }

    @Override
    public void onClick() {
        // stopReading runs before the trace is built, so an exception thrown there also skips the
        // report.
        fragment.stopReading();
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WEB_READER_READ_ALOUD)
                .setCustom("kw", fragment.getPageHost())
                .setAbsSvar3(fragment.getPageUrl())
                .setSvar1("暂停朗读"));
    }


}
