package com.zaltatro.android.netmusic.search;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * The header row over the song results that names the keyword they came for. showKeyword shows
 * it once the first page came; cancel drops a pending show when the page goes, reset hides it
 * for a new search.
 */
public class SearchResultHeaderHelper {

    private final TextView headerView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String keyword;

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            headerView.setText(keyword);
            headerView.setVisibility(View.VISIBLE);
        }
    };

    public SearchResultHeaderHelper(TextView headerView) {
        this.headerView = headerView;
    }

    public void showKeyword(String keyword) {
        if (headerView == null || TextUtils.isEmpty(keyword)) {
            return;
        }
        this.keyword = keyword;
        handler.removeCallbacks(showTask);
        handler.post(showTask);
    }

    public void cancel() {
        handler.removeCallbacks(showTask);
    }

    public void reset() {
        cancel();
        keyword = null;
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }
}
