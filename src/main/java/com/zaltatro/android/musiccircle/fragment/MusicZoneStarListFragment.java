package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.adapter2.MusicZoneStarAdapter;
import com.zaltatro.android.musiccircle.bean.MusicZoneStarResultEntity;
import com.zaltatro.android.musiccircle.dynamic.MusicZoneStarPresenter;
import com.zaltatro.android.remix.R;

/**
 * The list of recommended stars ("推荐达人") of the music circle, page by page, each with a follow
 * button. Arguments: "title_str" (the page title) and "type_key" (which list: 1 the video talents,
 * any other value the comment stars).
 */
public class MusicZoneStarListFragment extends DelegateFragment {

    private ListView listView;
    private TextView countView;
    private TextView emptyView;
    private View progressView;
    private MusicZoneStarAdapter adapter;
    private MusicZoneStarPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_zone_star_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        Bundle args = getArguments();
        String title = args == null ? null : args.getString("title_str");
        getTitleDelegate().setTitle(TextUtils.isEmpty(title) ? "推荐达人" : title);

        View root = getView();
        listView = (ListView) root.findViewById(R.id.music_zone_star_list);
        countView = (TextView) root.findViewById(R.id.music_zone_star_count);
        emptyView = (TextView) root.findViewById(R.id.music_zone_star_empty);
        progressView = root.findViewById(R.id.music_zone_star_progress);
        adapter = new MusicZoneStarAdapter(getActivity());
        listView.setAdapter(adapter);
        // The presenter marks loading true while more pages exist; reaching the end asks for the next.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (presenter != null && presenter.getLoading() && total > 0 && first + visible >= total) {
                    presenter.setLoading(false);
                    showProgress();
                    presenter.loadCurrentPage();
                }
            }
        });

        presenter = new MusicZoneStarPresenter(this, args == null ? 0 : args.getInt("type_key"));
        showProgress();
        presenter.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    private void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /** Called on the loading thread when a page has been fetched. */
    public void onDataLoaded() {
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /** Shows how many stars there are; with none the list shows its empty state. */
    public void showStarCount(int count) {
        if (countView == null) {
            return;
        }
        countView.setVisibility(View.VISIBLE);
        countView.setText("共" + count + "位达人");
        if (adapter == null || adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /** Adds a page of stars; the first page replaces what is shown. */
    public void showStars(MusicZoneStarResultEntity entity, CommentFollowManager followManager) {
        if (adapter == null || entity == null) {
            return;
        }
        adapter.setCommentListener(followManager);
        if (entity.currentPage <= 1) {
            adapter.setData(entity.starList);
        } else {
            adapter.addData(entity.starList);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        if (entity.starCount > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText("共" + entity.starCount + "位达人");
        }
    }

    public void showEmptyState() {
        if (emptyView != null && (adapter == null || adapter.getCount() == 0)) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /** A follow state changed somewhere: the rows are bound again. */
    public void updateFollowState(boolean followed) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
