package com.zaltatro.android.app.player.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.android.app.common.comment.entity.CommentResponse;
import com.zaltatro.android.app.common.comment.entity.CommentUser;
import com.zaltatro.android.app.player.comment.request.PlayerCommentRequest;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The users who liked a comment: the comment (comment_cid) of the commented object
 * (request_children_id) under the module code cmt_code_generator, the liked count
 * (supporter_count) in the title; the names load a page at a time as the list reaches its end.
 */
public class SongCommentSupporterFragment extends DelegateFragment {

    private static final int PAGE_SIZE = 20;

    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> namesAdapter;
    private int page = 1;
    private boolean hasNext = true;
    private Subscription loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.screen_page_title, container, false);
        ListView list = new ListView(inflater.getContext());
        namesAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names);
        list.setAdapter(namesAdapter);
        list.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total) {
                    loadPage();
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        int count = getArguments() == null ? 0 : getArguments().getInt("supporter_count");
        getTitleDelegate().setTitle(getString(R.string.social_comment_supporters, count));
        loadPage();
    }

    private void loadPage() {
        Bundle args = getArguments();
        if (args == null || !hasNext || (loading != null && !loading.isUnsubscribed())) {
            return;
        }
        final String code = args.getString("cmt_code_generator");
        final String childrenId = args.getString("request_children_id");
        final String commentId = args.getString("comment_cid");
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(commentId)) {
            return;
        }
        final int requested = page;
        loading = Observable.just(requested).subscribeOn(Schedulers.io())
                .map(new Func1<Integer, CommentResponse>() {
                    @Override
                    public CommentResponse call(Integer p) {
                        return new PlayerCommentRequest(code).requestLikes(childrenId, commentId, p, PAGE_SIZE);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResponse>() {
                    @Override
                    public void call(CommentResponse response) {
                        if (!isAlive() || response == null || response.status != 1) {
                            hasNext = false;
                            return;
                        }
                        if (response.supporters != null) {
                            for (CommentUser user : response.supporters) {
                                names.add(user.userName);
                            }
                        }
                        hasNext = response.hasNextPage();
                        page = requested + 1;
                        namesAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hasNext = false;
                    }
                });
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.unsubscribe();
        }
        super.onDestroyView();
    }
}
