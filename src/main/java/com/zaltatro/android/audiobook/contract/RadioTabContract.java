/*
 * The radio tab presenter hands out its load state, says whether the radio is selected, and
 * handles refresh and release. The view shows or updates a RadioTabMainEntity and retries through
 * RetryView.
 */
package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.entity.RadioTabMainEntity;

public class RadioTabContract {

    public interface RadioTabPresenter {
        ProgramLoadState getRadioEntity();

        boolean isRadioSelected();

        void release();

        void onRadioRefresh();
    }

    public interface RadioTabView extends ViewContract.RetryView {
        void showRadioTab(RadioTabMainEntity radioTabMainEntity);

        void updateRadioTab(RadioTabMainEntity radioTabMainEntity);
    }
}
