package com.zaltatro.android.skin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.download.ThemeDownloader;

/**
 * The skin centre; the skin page that holds it tells where it was opened from (setFromId).
 */
public class SkinMainFragment extends DelegateFragment {

    private int fromId;

    /** Where the page was opened from, as the skin page that holds it gives it. */
    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    private ThemeDownloader themeDownloader;

    /** The downloader the skin page shares with this page's themes. */
    public void setThemeDownloader(ThemeDownloader themeDownloader) {
        this.themeDownloader = themeDownloader;
    }

    /** Brings the page back to its top (a tap on the skin page's title). */
    public void scrollToTop() {
        View view = getView();
        if (view != null) {
            view.scrollTo(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.screens_skin);
    }
}
