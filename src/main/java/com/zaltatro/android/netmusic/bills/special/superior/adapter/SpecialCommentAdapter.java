/*
 * List adapter that supplies a two-row comment section: a row at position 0 inflated from a plain
 * layout, and a row at position 1 whose view a SpecialCommentDelegate creates and fills.
 * requestComment asks the delegate to load once, and the CommentCallback records the outcome in
 * state and notifies. Before a result or an empty answer arrives, and after an error, getCount is
 * 0, so the section is hidden. Lifecycle and skin calls reach the delegate only after its view
 * exists. Notifications pass through an optional NotifyGuard that can divert them to a parent
 * adapter.
 */
package com.zaltatro.android.netmusic.bills.special.superior.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.bills.special.superior.action.SpecialHelper;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialCommentDelegate;
import com.zaltatro.android.netmusic.bills.special.superior.ui.BaseSpecialDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SpecialCommentAdapter extends BaseAdapter implements SkinAware {
    private final int stateIdle = 0;
    private final int stateCommentLoaded = 1;
    private final int stateEmpty = 2;

    private DelegateFragment fragment;
    private SpecialCommentDelegate commentDelegate;
    private Context context;

    private final int viewTypeMore = 0;
    private final int viewTypeComment = 1;
    private final int viewTypeEmpty = 2;
    /**
     * Starts at 0, which equals stateIdle, so getCount is 0 until the callback reports.
     */
    private int state;
    private CommentResult comment;
    /**
     * Limits requestComment to one load; only reloadComment clears it.
     */
    private boolean commentRequested;
    private boolean loaded;
    private NotifyGuard notifyGuard;
    private final int stateUnset = -1;
    private boolean enabled = true;
    private SpecialCommentDelegate.SpecialCommentInfo commentParams;
    private ListView listView;
    private View commentView;
    private View moreView;
    private LayoutInflater inflater;

    public SpecialCommentAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        context = fragment.getContext();
        commentDelegate = new SpecialCommentDelegate();
        commentDelegate.setHostFragment(fragment);
        commentDelegate.setCallback(new CommentCallback());
        inflater = LayoutInflater.from(fragment.getContext());
        // Read once at construction and exposed through isEnabled().
        enabled = SpecialHelper.isMusicZoneEnabled();
    }

    public void setNotifyGuard(NotifyGuard notifyGuard) {
        this.notifyGuard = notifyGuard;
    }

    /**
     * Delegate callbacks update state and then notify, and that notification goes through
     * notifyDataSetChanged and its guard.
     */
    public class CommentCallback implements SpecialCommentDelegate.SpecialCommentCallback {

        @Override
        public void onSuccess(CommentResult result) {
            comment = result;
            state = stateCommentLoaded;
            loaded = true;
            notifyDataSetChanged();
        }

        @Override
        public void onEmpty() {
            loaded = true;
            state = stateEmpty;
            notifyDataSetChanged();
        }

        @Override
        public void onError() {
            // stateUnset hides both rows, and the previous comment result is kept.
            // commentRequested stays true, so a later requestComment does nothing until
            // reloadComment runs.
            state = stateUnset;
            notifyDataSetChanged();
        }
    }

    private View createMoreView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is returned as is, so the click listener is only attached when the view
        // is first inflated.
        if (convertView != null) {
            return convertView;
        }
        View moreItemView = LayoutInflater.from(context).inflate(R.layout.bb7, parent, false);
        // 空监听，仅拦截点击
        moreItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return moreItemView;
    }


    @Override
    public void updateSkin() {
        if (commentDelegate != null && commentDelegate.isViewCreated()) {
            commentDelegate.applySkin();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the more row, and every other position is the comment row.
        if (position == 0) {
            return viewTypeMore;
        }
        return viewTypeComment;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the two values getItemViewType returns. MergeAdapter offsets them
        // behind the header and body types.
        return 2;
    }

    @Override
    public int getCount() {
        if (hasData()) {
            // Both the loaded and empty states show two rows, so the empty message still appears
            // in the comment row.
            return 2;
        }
        return 0;
    }

    private boolean hasData() {
        return state == stateEmpty || state == stateCommentLoaded;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The last views returned for each type are remembered, so getCommentView and getMoreView
        // can hand them to the host.
        int type = getItemViewType(position);
        switch (type) {
            case viewTypeEmpty:
                break;
            case viewTypeComment:
                convertView = bindCommentView(position, convertView, parent);
                commentView = convertView;
                break;
            case viewTypeMore:
                convertView = createMoreView(position, convertView, parent);
                moreView = convertView;
                break;
        }
        return convertView;
    }

    public View getMoreView() {
        return moreView;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private View bindCommentView(int position, View convertView, ViewGroup parent) {
        // The delegate is attached and its content view created only when there is no view to
        // reuse. After that, every bind reapplies the current state.
        if (convertView == null) {
            commentDelegate.onAttach(fragment.getActivity());
            convertView = commentDelegate.createContentView(inflater, parent);
        }
        applyCommentState();
        return convertView;
    }

    private void applyCommentState() {
        if (commentDelegate == null) {
            return;
        }
        // Loaded data goes to the delegate with 1 as the second argument. The empty state shows
        // the delegate's empty view, and any other state shows its failure view.
        if (state == stateCommentLoaded) {
            commentDelegate.onTagDataLoaded(comment, 1);
        } else if (state == stateEmpty) {
            commentDelegate.showEmptyView();
        } else {
            commentDelegate.showFailureView();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // When the guard returns true, BaseAdapter's notification is skipped. MergeAdapter's guard
        // notifies the merged adapter instead.
        boolean stop = notifyGuard != null && notifyGuard.shouldSkipNotify();
        if (!stop) {
            super.notifyDataSetChanged();
        }
    }

    public interface NotifyGuard {
        boolean shouldSkipNotify();
    }

    public void refreshCommentParams() {
        // Only a BaseSpecialDetailFragment host supplies comment parameters; with any other host the
        // delegate is not updated. Cover and name are filled only when the playlist is non-null.
        if (fragment != null && fragment instanceof BaseSpecialDetailFragment) {
            BaseSpecialDetailFragment listFragment = (BaseSpecialDetailFragment) fragment;
            // A new info object is built on each call, so fields left unset, such as cover and
            // name with a null playlist, do not carry over from earlier calls.
            commentParams = new SpecialCommentDelegate.SpecialCommentInfo();
            commentParams.childrenId = listFragment.getTitle();

            Playlist playlist = listFragment.getPlaylist();
            if (playlist != null) {
                commentParams.coverUrl = playlist.getIconUrl();
                commentParams.childrenName = playlist.getListName();
            }
            commentParams.childrenType = listFragment.getCount2();
            commentParams.sourcePath = listFragment.getSourcePath();
            commentDelegate.setSpecialInfo(commentParams);
        }
    }

    public void destroyComment() {
        // Skipped when the delegate never created its view, so there is nothing to tear down
        // before the first bind.
        if (commentDelegate != null && commentDelegate.isViewCreated()) {
            commentDelegate.onDestroyView();
        }
    }

    public void setListView(ListView listView2) {
        this.listView = listView2;
    }

    public View getCommentView() {
        return commentView;
    }

    public void saveScrollPosition(int firstVisibleItem, int visibleItemCount, int scrollState) {
        if (commentDelegate != null) {
            // 0 is the idle scroll state of AbsListView, so bounds are passed to the delegate only
            // once scrolling stops.
            if (scrollState == 0) {
                commentDelegate.updateListBounds(firstVisibleItem, visibleItemCount);
            }
        }
    }

    public void requestComment() {
        if (!commentRequested) {
            commentRequested = true;
            commentDelegate.loadSuperiorComments();
        }
    }

    /**
     * Has no effect before the delegate view exists. In that case commentRequested keeps its value
     * and no new load starts.
     */
    public void reloadComment() {
        if (commentDelegate != null && commentDelegate.isViewCreated()) {
            commentRequested = false;
            requestComment();
        }
    }

    public void clear() {
    }

    /**
     * Each lifecycle forwarder below reaches the delegate only after its view has been created by
     * bindCommentView.
     */
    public void notifyFragmentResumed() {
        if (commentDelegate != null && commentDelegate.isViewCreated()) {
            commentDelegate.onFragmentResume();
        }
    }

    public void notifyFragmentPaused() {
        if (commentDelegate != null && commentDelegate.isViewCreated()) {
            commentDelegate.onFragmentPause();
        }
    }

    public void notifyResumed() {
        if (commentDelegate != null && commentDelegate.isViewCreated()) {
            commentDelegate.onResume();
        }
    }

    public void notifyPaused() {
        if (commentDelegate != null && commentDelegate.isViewCreated()) {
            commentDelegate.onPause();
        }
    }
}
