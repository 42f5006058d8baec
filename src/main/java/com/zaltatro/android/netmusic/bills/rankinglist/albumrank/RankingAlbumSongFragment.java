package com.zaltatro.android.netmusic.bills.rankinglist.albumrank;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.report.PageLoadReporter;
import com.zaltatro.android.remix.R;

/**
 * The album ranking page: the albums of the ranking that the caller names (rank_id; a web page
 * hands its name rank_name instead) in rank order, loaded by AlbumRankPresenter, with their count
 * and the ranking's update time.
 */
public class RankingAlbumSongFragment extends DelegateFragment {
    private final PageLoadReporter pageLoadReporter = new PageLoadReporter("album_rank");
    private AlbumRankPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ranking_album_song_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        enableListDelegate(new DelegateFactory.DelegateMenuListener() {
        });
        initDelegates();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String name = args.getString("rank_name");
        getTitleDelegate().setTitle(TextUtils.isEmpty(name) ? "专辑榜" : name);
        presenter = new AlbumRankPresenter(new AlbumRankAdapter(getContext()), this, args.getInt("rank_id"),
                getSourcePath(), view);
        presenter.attachToList((ListView) view.findViewById(android.R.id.list), getLayoutInflater());
        presenter.load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.release();
        }
    }

    public PageLoadReporter getPageLoadReporter() {
        return pageLoadReporter;
    }

    /** The ranking of the type finished loading: the page has that one ranking only. */
    public void onTabLoaded(int rankType) {
    }

    /** The list that shows the albums now. */
    public void bindListView(ListView listView) {
        getListDelegate().setListView(listView);
    }

    /** The albums came: the title bar tells when the ranking was updated. */
    public void onDataLoaded() {
        if (presenter != null && getTitleDelegate() != null) {
            getTitleDelegate().setSubtitle(presenter.getUpdateTimeText());
        }
    }
}
