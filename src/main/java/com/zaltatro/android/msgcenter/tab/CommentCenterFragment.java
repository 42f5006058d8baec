package com.zaltatro.android.msgcenter.tab;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgcenter.MessageCenterFragment;
import com.zaltatro.android.msgcenter.adapter.CommentAdapter;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.msgcenter.presenter.CommentCenterPresenter;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment messages of the message center (the "comments" kind, or the "msg_tag" it is
 * opened with): the comments on the user's songs, lists and posts, newest first, a page at a
 * time as the list is scrolled to its end, with the new ones that arrive put on top
 * (CommentCenterPresenter). A reply sent from here reports back with a toast.
 */
public class CommentCenterFragment extends DelegateFragment {

    private static final int PAGE_SIZE = 30;

    /** The kind of message shown. */
    public String msgTag = "comments";

    private final ArrayList<MsgCommentEntity> comments = new ArrayList<MsgCommentEntity>();
    private CommentCenterPresenter presenter;
    private CommentAdapter adapter;
    private TextView emptyView;
    private boolean hasMore;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.kg_message_center_review);
        String tag = getArguments() == null ? null : getArguments().getString(MessageCenterFragment.KEY_MSG_TAG);
        if (!TextUtils.isEmpty(tag)) {
            msgTag = tag;
        }
        View root = getView();
        emptyView = (TextView) root.findViewById(R.id.screen_page_empty);
        emptyView.setText(R.string.screens_message_empty);
        ListView listView = (ListView) root.findViewById(R.id.screen_page_list);
        adapter = new CommentAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        presenter = new CommentCenterPresenter(this);
        // The presenter asks the message store for pages of this many (a full page means more).
        presenter.setType(PAGE_SIZE);
        presenter.register();
        loading = true;
        presenter.loadComments(-1);
    }

    /** The next page, the messages before the last one shown. */
    private void loadMore() {
        if (loading || !hasMore || comments.isEmpty()) {
            return;
        }
        loading = true;
        presenter.loadComments(comments.get(comments.size() - 1).msgid);
    }

    /** A page came (null or empty: there are no more). */
    public void addComments(ArrayList<MsgCommentEntity> list) {
        loading = false;
        hasMore = list != null && !list.isEmpty();
        if (hasMore) {
            comments.addAll(list);
        }
        refresh();
    }

    /** Comments that arrived while the page shows: put on top. */
    public void onNewComments(ArrayList<MsgCommentEntity> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        comments.addAll(0, list);
        refresh();
    }

    /** The comments shown, as a copy that another thread may read. */
    public List<MsgCommentEntity> getComments() {
        return new ArrayList<MsgCommentEntity>(comments);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void onReplySuccess() {
        showToast(R.string.social_reply_sent);
    }

    /** toast: the server's message is for the user; else the plain failure text shows. */
    public void onReplyFailed(String message, boolean toast) {
        if (toast && !TextUtils.isEmpty(message)) {
            showToast(message);
        } else {
            showToast(R.string.social_reply_failed);
        }
    }

    private void refresh() {
        if (adapter == null || getView() == null) {
            return;
        }
        adapter.setItems(comments);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.unregister();
        }
        super.onDestroy();
    }
}
