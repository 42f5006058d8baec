/*
 * Shows the comment button on the player page with the current song's comment count, using an MVP
 * pair: the view renders a count and the nested presenter decides which count to show. The
 * presenter reads counts from a shared cache keyed by song hash. On a cache miss it walks the
 * queue from the current position, collecting up to ten songs, fetches the uncached counts in one
 * background request and caches the results. Refreshes happen in onShow and on player events 11
 * and 12; event 20 resets the count to 0, and a CommentCountEvent updates the count when it is for
 * the current song.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.comment.event.CommentCountEvent;
import com.zaltatro.android.app.player.comment.request.CommentCountApi;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerUiEvent;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.mymusic.localmusic.CommentCountCache;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpRelativeLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.kpi.ReportScheduler;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;

/**
 * 播放页评论显示View
 */
public class PlayerCommentButtonView extends BaseMvpRelativeLayout implements MvpView {

    private PlayerImageButton commentButton;
    private TextView commentCountText;

    /**
     * The count last pushed by the presenter; 0 until one arrives.
     */
    private int commentCount = 0;

    public PlayerCommentButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerCommentButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(getContext()).inflate(R.layout.c6e, this);
    }

    @Override
    protected void initViews(View view) {
        commentButton = (PlayerImageButton) findViewById(R.id.lg0);
        commentCountText = (TextView) findViewById(R.id.ctl);

        // A config value of 0 hides and detaches the view; the default of 1 keeps it.
        if (ConfigManager.getInstance().getInt(AppConstants.PLAYER_COMMENT_SWITCH, 1) == 0) {
            //如果不是可以评论的，需要从父view中移除
            setVisibility(View.GONE);
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }

        setOnClickListener(new View.OnClickListener() {
            // Reports the click and posts UI event 98 on the player bus.
            public void onCommentClick(View v) {
                ReportScheduler.report("点击评论");
                PlayerEventBus.post(new PlayerUiEvent((short) 98));
            }

            @Override
            public void onClick(View v) {
                // Analytics failures are swallowed so the click still reaches onCommentClick.
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                onCommentClick(v);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return createPresenter2();
    }

    protected CommentButtonPresenter createPresenter2() {
        return new CommentButtonPresenter(this);
    }

    /** Comments are on unless the config switch turned them off, which hid this view in initViews. */
    public boolean isCommentEnabled() {
        return getVisibility() == View.VISIBLE;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        initParams();
    }

    private void initParams() {
        // While the button itself is hidden, neither the icon nor the text is touched.
        if (commentButton.getVisibility() == View.VISIBLE) {
            //commentCount>0说明有评论
            if (Build.VERSION.SDK_INT >= 16) {
                // Turns accessibility back on for the button on every call, because the
                // positive-count branch below turns it off.
                commentButton.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            if (commentCount > 0) {
                commentButton.setImageResource(com.zaltatro.common.R.drawable.svg_kg_playpage_btn_comment_count);
                commentButton.setShouldClip(true);
                commentCountText.setVisibility(View.VISIBLE);
                commentCountText.setText(StringUtils.formatCount(commentCount));
                if (!TextUtils.isEmpty(commentCountText.getText())) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        // The whole view now carries the spoken description, so the button is
                        // dropped from accessibility to avoid announcing it twice.
                        commentButton.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    }
                    // Reads as the comment label followed by the formatted count and "条".
                    setContentDescription(getContext().getString(R.string.cl8) + " " + commentCountText.getText().toString() + "条");
                }
            } else {
                //没有评论
                commentButton.setImageResource(com.zaltatro.common.R.drawable.svg_kg_playpage_btn_comment);
                // INVISIBLE rather than GONE, so the text keeps its space in the layout.
                commentCountText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static class CommentButtonPresenter extends BasePresenter<PlayerCommentButtonView> {

        public CommentButtonPresenter(PlayerCommentButtonView view) {
            super(view);
        }

        /**
         * 加载队列中后续歌曲评论数
         */
        private void loadQueueComments() {
            KGMusicWrapper[] kgMusicWrappers = PlaybackServiceUtil.getQueueWrapper();
            int playPos = PlaybackServiceUtil.getPlayPos();
            // A negative position, a missing queue or an empty queue means there is nothing to
            // fetch.
            if (playPos < 0 || kgMusicWrappers == null || kgMusicWrappers.length < 1) {
                return;
            }
            // Collects the hashes as one comma-separated string for a single request.
            String hashList = "";
            int index = playPos;
            int count = 0;
            // Walks forward from playPos and wraps to 0 after the last index, stopping once 10
            // non-null songs are counted. Example: with a queue of 20 and playPos 15, it visits 15
            // to 19 and then 0 to 4.
            while (index < kgMusicWrappers.length && count < 10) {
                KGMusicWrapper wrapper = kgMusicWrappers[index];
                if (wrapper == null) {
                    // Null entries do not count toward the 10. They still wrap at the end, and
                    // stepping back onto playPos ends the walk.
                    if (index == kgMusicWrappers.length - 1) {
                        index = -1;
                    }
                    index++;
                    if (index == playPos) {
                        break;
                    }
                    continue;
                } else {
                    count++;
                }

                //评论数未缓存且hash不为空时加入请求列表
                if (!CommentCountCache.getInstance().contains(wrapper.getHashValue()) && !TextUtils.isEmpty(wrapper.getHashValue())) {
                    if (TextUtils.isEmpty(hashList)) {
                        hashList = wrapper.getHashValue();
                    } else {
                        hashList += "," + wrapper.getHashValue();
                    }
                }

                //走到最后一首，需要走到播放位置再返回
                if (index == kgMusicWrappers.length - 1) {
                    index = -1;
                }
                index++;
            }
            if (!TextUtils.isEmpty(hashList)) {
                // Runs the request on the calling thread; refreshCommentCount reaches this through
                // runInBackground.
                final ArrayList<CommentEntity> commentList = new CommentCountApi().request(hashList);
                // Cache writes and view updates are moved to the main thread.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (commentList != null && commentList.size() > 0) {
                            for (CommentEntity entity : commentList) {
                                CommentCountCache.getInstance().put(entity.hash, (int) entity.count);
                            }
                            String hash = PlaybackServiceUtil.getCurrentHashvalue();
                            // Updates only if the song current at this moment came back in the
                            // response; it may differ from the song that started the request.
                            if (CommentCountCache.getInstance().contains(hash)) {
                                int commentCount = CommentCountCache.getInstance().getCount(hash);
                                getView().setCommentCount(commentCount);
                            }
                        } else {
                            // A null or empty response shows 0.
                            getView().setCommentCount(0);
                        }
                    }
                });
            }
        }

        /**
         * 刷新评论数
         */
        private void refreshCommentCount() {
            String hash = PlaybackServiceUtil.getCurrentHashvalue();
            if (TextUtils.isEmpty(hash)) {
                // Without a hash for the current song the count shows 0.
                getView().setCommentCount(0);
                return;
            }

            if (CommentCountCache.getInstance().contains(hash)) {
                int commentCount = CommentCountCache.getInstance().getCount(hash);
                getView().setCommentCount(commentCount);
            } else if (getView().isCommentEnabled()) {
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        loadQueueComments();
                    }
                });
            }
        }

        @Override
        public void onShow() {
            super.onShow();
            refreshCommentCount();
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null) {
                return;
            }
            short what = event.getWhat();
            switch (what) {
                // Player events 11 and 12 re-run the cache lookup and, on a miss, the fetch.
                case 11:
                case 12:
                    refreshCommentCount();
                    break;
                case 20:
                    // Event 20 clears the displayed count.
                    getView().setCommentCount(0);
                    break;
            }
        }


        public void onEventMainThread(CommentCountEvent event) {
            String hash = event.getHash();
            if (!TextUtils.isEmpty(hash)) {
                int result = CommentCountCache.getInstance().getCount(hash);
                // Counts for songs other than the current one stay in the cache but are not shown.
                if (hash.equals(PlaybackServiceUtil.getCurrentHashvalue())) {
                    getView().setCommentCount(result);
                }
            }
        }
    }

}
