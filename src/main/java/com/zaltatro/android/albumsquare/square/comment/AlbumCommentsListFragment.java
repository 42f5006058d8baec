/*
 * Shows and manages the album comment list inside AlbumCommentMainFragment, using the count, video
 * entity and source from the arguments written by startAlbumComment. It installs AlbumCommentView
 * as the input panel and AlbumCommentListAdapter as the adapter, and sends row taps and action
 * taps to replyToComment, which loads the target comment into the panel. Count updates, new
 * comments and deletions are published on the default EventBus as AlbumVideoEvent, the bare
 * CommentEntity and a CommentHolder. Resume and pause post AlbumPositionEvent tagged with the
 * source.
 */
package com.zaltatro.android.albumsquare.square.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.event.AlbumPositionEvent;
import com.zaltatro.android.albumsquare.square.event.AlbumVideoEvent;
import com.zaltatro.android.albumsquare.square.event.CommentHolder;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.app.common.comment.KtvOpusCommentPanel;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.adapter.CommentListAdapter;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

@FragmentId(id = 521391055)
public class AlbumCommentsListFragment extends CommentsListFragment {
    /**
     * Video entity passed in the arguments. updateTitle writes the latest comment count into it
     * and broadcasts it, so it can be null when no arguments were given.
     */
    private AlbumVideoEntity albumVideo;
    private TextView commentCountView;
    /**
     * Source code from album_comment_from. It defaults to 0 without arguments and is sent with
     * every AlbumPositionEvent.
     */
    private int sourceType;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a3l, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.yz).setVisibility(View.GONE);
        this.commentCountView = (TextView) findViewById(R.id.giz);
        // Without arguments the header starts at a count of 0 and albumVideo stays null.
        int commentCount = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            commentCount = bundle.getInt("album_comment_count", 0);
            this.albumVideo = (AlbumVideoEntity) bundle.getSerializable("album_comment_data");
            this.sourceType = bundle.getInt("album_comment_from");
        }
        String comment = String.format("", CountFormatter.format(commentCount));
        this.commentCountView.setText(comment);
    }

    @Override
    protected void setupHeader() {
        // Base setup runs first, so the loader settings below replace whatever it chose.
        super.setupHeader();
        this.commentLoader.setAtEnabled(false);
        this.commentLoader.setSubmitEnabled(false);
        this.commentLoader.setMentionEnabled(true);
        this.commentLoader.setTopicEnabled(false);
        this.commentLoader.setReplyMode(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader is created in initKeyboardDelegate and may not exist yet, hence the null
        // check.
        if (this.commentLoader != null) {
            this.commentLoader.onDestroyView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume also runs onFragmentResume, which posts AlbumPositionEvent(sourceType, true). It
        // therefore fires on both the system resume and the framework resume paths.
        setUserVisibleHint(true);
        onFragmentResume();
    }

    @Override
    protected void postCommentUpdate(CommentEntity comment, boolean refresh) {
        super.postCommentUpdate(comment, refresh);
        StatisticsReporter.onEvent(EasyTraceKeys.ALBUM_COMMENT_UPDATE);
    }

    @Override
    protected void initKeyboardDelegate() {
        // This replaces the base input panel with the album variant. The presenter is attached
        // only when one already exists, and the panel is configured before onBeforeLoad runs.
        this.commentLoader = new AlbumCommentView(getActivity(), (ViewGroup) this.contentRoot, this);
        if (this.commentPresenter != null) {
            this.commentPresenter.attachInput(this.commentLoader);
        }
        ((KtvOpusCommentPanel) this.commentLoader).setKeyboardEnabled(false);
        ((KtvOpusCommentPanel) this.commentLoader).onViewClick(this.indicatorView);
        ((KtvOpusCommentPanel) this.commentLoader).setTaskRunner(this.taskRunner);
        ((KtvOpusCommentPanel) this.commentLoader).requestPermission(this.downloadBtn);
        onBeforeLoad();
    }

    @Override
    protected CommentListAdapter createAdapter2() {
        // menuListener serves as the base list callback, while taps that AlbumCommentListAdapter
        // catches open a reply.
        AlbumCommentListAdapter adapter = new AlbumCommentListAdapter(this, this.listView, this.menuListener);
        adapter.setCommentClickListener(new AlbumCommentListAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(CommentEntity commentEntity) {
                AlbumCommentsListFragment.this.replyToComment(commentEntity);
            }
        });
        return adapter;
    }

    @Override
    public void setupAdapterListeners() {
        // Both listeners rely on the adapter already being built; before that, the method does
        // nothing.
        if (this.adapter == null) {
            return;
        }
        ((CommentListAdapter) this.adapter).setActionListener(new CommentListAdapter.ActionListener() {
            @Override
            public void onActionClick(CommentEntity entity, int position) {
                AlbumCommentsListFragment.this.replyToComment(entity);
            }
        });
        ((CommentListAdapter) this.adapter).setItemListener(new CommentListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(CommentEntity commentEntity) {
                // A web page opens only when the entity, its jump info and a non-empty url are all
                // present; otherwise the tap is ignored.
                if (commentEntity == null) {
                    return;
                }
                if (commentEntity.getJumpInfo() == null) {
                    return;
                }
                if (!TextUtils.isEmpty(commentEntity.getJumpInfo().getUrl())) {
                    CommentUtils.openWebPage(AlbumCommentsListFragment.this, commentEntity.getJumpInfo().getUrl());
                }
            }
        });
    }

    @Override
    protected void loadCommentData() {
    }

    private void replyToComment(CommentEntity commentEntity) {
        // When checkLogin returns true, the reply is abandoned at this point.
        if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_replying), "")) {
            return;
        }
        // A comment without an id cannot be replied to, so the user gets a toast and the panel is
        // left untouched.
        if (TextUtils.isEmpty(commentEntity.commentId)) {
            ToastUtils.show(getApplicationContext(), "该评论暂不支持此操作");
            return;
        }
        this.commentLoader.setCommentEntity(commentEntity);
        // The paste request runs 50 ms later, so onReplyClick below has already run by the time
        // onPasteRequested is called.
        new SafeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlbumCommentsListFragment.this.commentLoader.onPasteRequested();
            }
        }, 50L);
        onReplyClick();
    }

    @Override
    protected void onPrepareView() {
    }

    @Override
    public void showKtvOpusEntry() {
    }

    @Override
    protected void initFloatButton() {
    }

    /**
     * Returns an empty string when the video, its article id, or an empty id is found. For
     * example, an article id of null gives "".
     */
    public String getAlbumArticleId() {
        return (this.albumVideo == null || this.albumVideo.getArticleId() == null || TextUtils.isEmpty(this.albumVideo.getArticleId())) ? "" : this.albumVideo.getArticleId();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        EventBus.getDefault().post(new AlbumPositionEvent(this.sourceType, true));
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        EventBus.getDefault().post(new AlbumPositionEvent(this.sourceType, false));
    }

    @Override
    protected boolean isToneDisplayEnabled() {
        return false;
    }

    @Override
    public void updateTitle() {
        super.updateTitle();
        String comment = String.format("", "0");
        // Counts of zero or less keep the "0" text. For example, commentCount 0 skips formatCount,
        // while 12 goes through AlbumSquareUtil.formatCount.
        if (this.commentCount > 0) {
            comment = String.format("", AlbumSquareUtil.formatCount(this.commentCount));
        }
        if (this.commentCountView != null) {
            this.commentCountView.setText(comment);
        }
        if (this.albumVideo != null) {
            // Writing the count back and posting the entity lets EventBus subscribers refresh the
            // album's comment number.
            this.albumVideo.comment_num = this.commentCount;
            EventBus.getDefault().post(new AlbumVideoEvent(this.albumVideo));
        }
    }

    @Override
    protected void onCommentPosted(CommentEntity comment, int ret, String errMsgToDisplay) {
        super.onCommentPosted(comment, ret, errMsgToDisplay);
        // The new comment itself is posted, and deletions wrap the entity in a CommentHolder, so
        // subscribers can tell the two events apart by type.
        EventBus.getDefault().post(comment);
        if (DebugLog.isDebug) {
            DebugLog.logDebug("AlbumCommentsListFragment", "AlbumCommentsListFragment onCommentSuccess");
        }
        StatisticsReporter.submitTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.ALBUM_COMMENT_POSTED));
    }

    public void refreshList() {
        // Does nothing until initKeyboardDelegate has created the loader.
        if (this.commentLoader != null) {
            this.commentLoader.refresh();
        }
    }

    @Override
    protected void onCommentDeleted(CommentEntity comment) {
        super.onCommentDeleted(comment);
        CommentHolder holder = new CommentHolder();
        holder.setComment(comment);
        EventBus.getDefault().post(holder);
    }
}
