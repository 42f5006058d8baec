package com.zaltatro.android.audioidentify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audioidentify.history.AudioIdentifyHistoryMusicFragment;
import com.zaltatro.android.audioidentify.history.AudioIdentifyHistoryRecordFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.fragment.BaseSwipeTabFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * The recognition history that the song recognition page opens: two tabs, the songs that were
 * recognised and the recordings that were saved.
 */
public class AudioIdentifyHistoryFragment extends BaseSwipeTabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_identify_history_fragment, container, false);
    }

    @Override
    public void initTitleBar() {
        getTitleDelegate().setTitle(R.string.audio_identify_history);
    }

    @Override
    public SwipeDelegate.PageAdapter buildSwipeDelegate() {
        SwipeDelegate.PageAdapter adapter = new SwipeDelegate.PageAdapter();
        addTab(adapter, AudioIdentifyHistoryMusicFragment.class, getString(R.string.audio_identify_history_tab_songs), "history_music");
        addTab(adapter, AudioIdentifyHistoryRecordFragment.class, getString(R.string.audio_identify_history_tab_records), "history_record");
        return adapter;
    }

    private void addTab(SwipeDelegate.PageAdapter adapter, Class<? extends AbsFrameworkFragment> cls, String title, String tag) {
        AbsFrameworkFragment page = findOrCreateFragment(cls, tag);
        if (page != null) {
            adapter.addPage(page, title, tag);
        }
    }
}
