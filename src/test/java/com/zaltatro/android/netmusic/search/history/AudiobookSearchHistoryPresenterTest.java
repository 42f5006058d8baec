package com.zaltatro.android.netmusic.search.history;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zaltatro.android.audiobook.search.SearchHistoryUtil;
import com.zaltatro.framework.netmusic.SearchHistoryCache;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The audiobook search page's history, as its history view uses it. */
@RunWith(RobolectricTestRunner.class)
public class AudiobookSearchHistoryPresenterTest {
    @Test
    public void clearingTheAudiobookHistoryLeavesTheMusicHistoryAsItWas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchHistoryCache.historyList.clear();
        SearchHistoryCache.add("晴天");
        SearchHistoryUtil.add(activity, "三体");
        SearchHistoryView view = new SearchHistoryView(activity, null);
        AudiobookSearchHistoryPresenter presenter = new AudiobookSearchHistoryPresenter();
        view.setPresenter(presenter);

        // what the confirm dialog's positive button does
        presenter.clearHistory();

        assertEquals(0, SearchHistoryUtil.size(activity));
        assertEquals(Collections.singletonList("晴天"), SearchHistoryCache.historyList);
    }
}
