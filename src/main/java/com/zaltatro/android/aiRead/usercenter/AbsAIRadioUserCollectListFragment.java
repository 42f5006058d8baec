package com.zaltatro.android.aiRead.usercenter;

import android.view.View;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.AIOpusCollectionModel;

/**
 * The works the user collected.
 */
public abstract class AbsAIRadioUserCollectListFragment extends AbsAIOpusTabFragment {

    @Override
    protected rx.Observable<AIOpusCollectionModel> requestWorks(int page, int pageSize) {
        return AiReadApi.getCollectedOpusList(page, pageSize);
    }

    /** A work of the list was tapped: its radio opens. */
    public void onOpusClick(View view) {
        openWork(view);
    }

    @Override
    protected void onWorkClick(View view) {
        onOpusClick(view);
    }
}
