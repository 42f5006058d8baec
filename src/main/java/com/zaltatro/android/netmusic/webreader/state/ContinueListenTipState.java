/*
 * Continue-reading button state that also shows a tip. The constructor applies the same label,
 * style, icon and enabled controls as ContinueListenState, then makes the title view visible with
 * the given tips text. A click goes through the fragment's onVoiceButtonClick and reports a
 * read-aloud trace tagged 继续朗读.
 */
package com.zaltatro.android.netmusic.webreader.state;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.netmusic.webreader.WebReaderFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class ContinueListenTipState extends ReaderButtonState {

    public ContinueListenTipState(WebReaderFragment fragment, String tips) {
        super(fragment);

        KGCommonButton btnPlay = fragment.getPlayButton();
        btnPlay.setText("继续朗读");
        btnPlay.setStyle(1);
        btnPlay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c32, 0, 0, 0);
        btnPlay.setEnabled(true);
        fragment.getPersonButton().setEnabled(true);
        fragment.initFloatInput().setEnabled(true);
        // This is the only state here that shows the title rather than hiding it, and it shows
        // whatever tips string it was given.
        TextView title = fragment.getTitleView();
        title.setVisibility(View.VISIBLE);
        title.setText(tips);
    }

    @Override
    public void onClick() {
        fragment.onVoiceButtonClick();
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.WEB_READER_READ_ALOUD)
                .setCustom("kw", fragment.getPageHost())
                .setAbsSvar3(fragment.getPageUrl())
                .setSvar1("继续朗读"));
    }

}
