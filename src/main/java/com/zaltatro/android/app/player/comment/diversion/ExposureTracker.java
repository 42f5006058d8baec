/*
 * Binds the horizontal strip of other comments by the same user inside a comment list item,
 * animates its container open and closed, and handles its clicks. bind wires the row's buttons,
 * and the first time a RecyclerView is seen it creates its layout manager, adapter, item spacing
 * and scroll listener; on reuse it only swaps data. Scroll position is kept per entity on the
 * entity's attention bean, saved when scrolling settles and restored on every bind. Every adapter
 * created is kept so the broadcast receiver registered in the constructor can redraw them on five
 * app broadcasts; release unregisters it and drops them. Exposure is reported after scrolling
 * settles and 300 ms after each bind.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.CommentListAdapter;
import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.CommentAttenExposureTracker;
import com.zaltatro.android.app.player.comment.adapter.CommentAttentionAdapter;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentAdUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.localmusic.staticclass.StaticBroadcastReceiver;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.view.PopupArrowView;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;

public class ExposureTracker implements View.OnClickListener {
    /**
     * Filled only when bind creates a new adapter and emptied only by release.
     */
    private ArrayList<CommentAttentionAdapter> adapters = new ArrayList<>();
    private DelegateFragment fragment;

    private CommentListAdapter callback;
    private StaticBroadcastReceiver receiver;
    /**
     * Reacts to the five actions registered in registerReceiver by redrawing every kept adapter;
     * any other action is ignored.
     */
    private StaticBroadcastReceiver.Listener receiverCallback = new StaticBroadcastReceiver.Listener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.playstatechanged".equals(action)
                    || "android.intent.action.cloudmusic.success".equals(action)
                    || "com.zaltatro.android.add_net_fav_success".equals(action)
                    || "com.zaltatro.android.update_audio_list".equals(action)
                    || "com.zaltatro.android.update_fav_btn_state".equals(action)) {
                if (CollectionUtils.isNotEmpty(adapters)) {
                    for (CommentAttentionAdapter adapter : adapters) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Sizes in dp, converted to pixels with dip2px where used: strip height, left gap before the
     * first item and right gap after every item.
     */
    private final int expandedHeight = 238;
    protected CommentAttenExposureTracker commentSource;
    private final int firstItemLeftPadding = 55;
    private final int itemRightPadding = 15;
    private static final String TAG = ExposureTracker.class.getSimpleName();

    /**
     * The receiver is registered right away, so release is needed to unregister it.
     */
    public ExposureTracker(DelegateFragment fragment, CommentListAdapter callback) {
        this.fragment = fragment;
        this.callback = callback;
        registerReceiver();
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            BroadcastHelper.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void registerReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        if (receiver == null) {
            receiver = new StaticBroadcastReceiver(receiverCallback);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
            intentFilter.addAction("com.zaltatro.android.add_net_fav_success");
            intentFilter.addAction("android.intent.action.cloudmusic.success");
            intentFilter.addAction("com.zaltatro.android.update_fav_btn_state");
            intentFilter.addAction("com.zaltatro.android.update_audio_list");

            BroadcastHelper.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Once the container id is found, the other child views are assumed present, and
     * entity.attentionBean must be non-null because its list is read.
     */
    public void bind(CommentEntity entity, View item) {
        LinearLayout llAttentionContainer = (LinearLayout) ViewHolderUtils.findView(item, R.id.gy6);
        if (llAttentionContainer == null) {
            return;
        }

        llAttentionContainer.setOnClickListener(this);

        PopupArrowView arrowView = (PopupArrowView) ViewHolderUtils.findView(item, R.id.gy7);
        arrowView.setColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));

        TextView tvWatch = (TextView) ViewHolderUtils.findView(item, R.id.gy8);
        // Tagging each button with the entity lets handleClick recover which comment was tapped.
        tvWatch.setTag(entity);
        tvWatch.setOnClickListener(this);

        TextView tvWorks = (TextView) ViewHolderUtils.findView(item, R.id.gy9);
        tvWorks.setTag(entity);
        tvWorks.setOnClickListener(this);

        TextView tvUninterested = (TextView) ViewHolderUtils.findView(item, R.id.gy_);
        tvUninterested.setTag(entity);
        tvUninterested.setOnClickListener(this);

        KgDataRecylerView recyclerView = (KgDataRecylerView) ViewHolderUtils.findView(item, R.id.gpp);
        // The bean in the tag is where scroll position is saved and read, so each entity keeps its
        // own position when rows are recycled.
        recyclerView.setTag(entity.attentionBean);
        // A missing layout manager marks the first bind of this view, so all one-time setup
        // happens in this branch.
        if (recyclerView.getLayoutManager() == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            CommentAttentionAdapter attentionAdapter = new CommentAttentionAdapter(fragment);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Only the item at adapter position 0 gets the 55 dp left gap; every item gets
                    // 15 dp on its right.
                    int pos = parent.getChildAdapterPosition(view);
                    if (pos == 0) {
                        outRect.left = DisplayUtils.dip2px(firstItemLeftPadding);
                    }
                    outRect.right = DisplayUtils.dip2px(itemRightPadding);
                }
            });
            recyclerView.setAdapter(attentionAdapter);
            attentionAdapter.setData(entity.attentionBean.getList());
            attentionAdapter.setRankColor(SkinManager2.getInstance().getColor(SkinColorType.USER_RANK));
            attentionAdapter.setSourceName("TA的其他评论");
            adapters.add(attentionAdapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Acts once per settle: logs the swipe, saves the position, then reports which
                    // items are now visible.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        CommentAdUtil.reportEvent("TA的其他评论", "左右滑动", null);

                        saveScrollState(recyclerView);

                        getCommentSource()
                                .reportVisibleExposure(recyclerView);
                    }
                }
            });

            restoreScrollState(recyclerView);
        } else {
            // On reuse the existing adapter just receives the new entity's list, rank colour and
            // source name.
            if (recyclerView.getAdapter() instanceof CommentAttentionAdapter) {
                CommentAttentionAdapter attentionAdapter = (CommentAttentionAdapter) recyclerView.getAdapter();
                attentionAdapter.setData(entity.attentionBean.getList());
                attentionAdapter.setRankColor(SkinManager2.getInstance().getColor(SkinColorType.USER_RANK));
                attentionAdapter.setSourceName("TA的其他评论");

            }
            restoreScrollState(recyclerView);
        }
        animateShow(llAttentionContainer, entity);
        // Runs 300 ms later on the view's message queue, after this bind has returned.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCommentSource()
                        .reportVisibleExposure(recyclerView);
            }
        }, 300);
    }

    /**
     * Height animation over 200 ms: mode 0 grows from 0 to the target, mode 1 shrinks from the
     * target to 0, any other mode does nothing; e.g. with a 600 px target at time 0.25, mode 0
     * gives 150 px and mode 1 gives 450 px.
     */
    private class ExpandAnimation extends Animation {
        private View view;
        private int targetHeight;
        private ViewGroup.MarginLayoutParams layoutParams;
        private int mode;

        private ExpandAnimation(View view, int targetHeight, int mode) {
            this.setDuration(200L);
            this.view = view;
            this.targetHeight = targetHeight;
            // The cast requires the view's layout params to be MarginLayoutParams.
            this.layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            this.mode = mode;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Times past the end are ignored so the height never leaves the 0-to-target range.
            if (interpolatedTime > 1.0f) {
                return;
            }
            switch (mode) {
                case 0: {
                    if (view != null) {
                        layoutParams.height = (int) (targetHeight * interpolatedTime);
                        view.requestLayout();
                    }
                    break;
                }
                case 1: {
                    if (view != null) {
                        layoutParams.height = (int) (targetHeight * (1 - interpolatedTime));
                        view.requestLayout();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Records the leftmost attached child's decorated left edge and adapter position into the bean
     * from the tag; without a bean or attached child nothing is saved.
     */
    private void saveScrollState(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }

        CmtMidDiversionResult.AttentionBean attentionBean = null;
        if (recyclerView.getTag() instanceof CmtMidDiversionResult.AttentionBean) {
            attentionBean = (CmtMidDiversionResult.AttentionBean) recyclerView.getTag();
        }
        if (attentionBean == null) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // E.g. if the leftmost child is adapter position 3 at -40 px, the bean stores 3 and -40,
        // and restoreScrollState later calls scrollToPositionWithOffset(3, -40).
        View view = layoutManager.getChildAt(0);
        if (view != null) {
            attentionBean.lastOffset = layoutManager.getDecoratedLeft(view);
            attentionBean.lastPosition = layoutManager.getPosition(view);
        }
    }

    private void restoreScrollState(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }

        CmtMidDiversionResult.AttentionBean attentionBean = null;
        if (recyclerView.getTag() instanceof CmtMidDiversionResult.AttentionBean) {
            attentionBean = (CmtMidDiversionResult.AttentionBean) recyclerView.getTag();
        }
        if (attentionBean == null) {
            return;
        }

        if (recyclerView.getLayoutManager() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(attentionBean.lastPosition, attentionBean.lastOffset);
        }
    }

    /**
     * Acts only when the container is GONE; the entity flag is consumed so the grow animation
     * plays once, otherwise the full height is set at once.
     */
    public void animateShow(View view, CommentEntity entity) {
        if (view != null && view.getVisibility() == View.GONE) {
            if (entity.showAttentionBeanAnim) {
                entity.showAttentionBeanAnim = false;
                ExpandAnimation expandAnimation = new ExpandAnimation(view, DisplayUtils.dip2px(expandedHeight), 0);
                expandAnimation.setAnimationListener(
                        new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Height is zeroed before the view becomes visible so it does not
                                // show at full height before the animation grows it.
                                view.getLayoutParams().height = 0;
                                PlayerUtils.setViewsVisible(true, view);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                view.startAnimation(expandAnimation);
            } else {
                view.getLayoutParams().height = DisplayUtils.dip2px(expandedHeight);
                PlayerUtils.setViewsVisible(true, view);
            }
        }
    }

    /**
     * Counterpart of animateShow: acts only when the container is visible, and with the flag set
     * shrinks it and hides it when the animation ends, otherwise hides it at once.
     */
    public void animateHide(View item, CommentEntity entity) {

        LinearLayout llAttentionContainer = (LinearLayout) ViewHolderUtils.findView(item, R.id.gy6);
        if (PlayerUtils.isViewVisible(llAttentionContainer)) {
            if (entity.showAttentionBeanAnim) {
                entity.showAttentionBeanAnim = false;
                ExpandAnimation expandAnimation = new ExpandAnimation(llAttentionContainer, DisplayUtils.dip2px(expandedHeight), 1);
                expandAnimation.setAnimationListener(
                        new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                PlayerUtils.setViewsVisible(false, llAttentionContainer);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                llAttentionContainer.startAnimation(expandAnimation);
            } else {
                PlayerUtils.setViewsVisible(false, llAttentionContainer);
            }
        }
    }

    /**
     * Unregisters the receiver and drops the adapters so later broadcasts no longer redraw them.
     */
    public void release() {
        unregisterReceiver();

        if (CollectionUtils.isNotEmpty(adapters)) {
            adapters.clear();
        }
    }

    /**
     * Both the watch and works buttons open the user's comment page and differ only in the event
     * label; the uninterested button drops the entity's attention data.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.gy8:
            case R.id.gy9:
                if (v.getTag() instanceof CommentEntity) {
                    CommentEntity entity = (CommentEntity) v.getTag();

                    CommentAdUtil.reportEvent("TA的其他评论", R.id.gy8 == v.getId() ? "TA的其他评论" : "查看全部", null);

                    NavigationUtils.startUserCommentFragment(fragment, entity.userName, NumberParser2.parseLong(entity.userId));
                }
                break;
            case R.id.gy_: {
                CommentAdUtil.reportEvent("TA的其他评论", "不感兴趣", null);

                if (v.getTag() instanceof CommentEntity) {
                    CommentEntity entity = (CommentEntity) v.getTag();
                    // Clears the strip's data and sets the animation flag, then asks the list
                    // adapter to redraw.
                    entity.attentionBean = null;
                    entity.showAttentionBeanAnim = true;
                    if (callback != null) {
                        callback.notifyDataSetChanged();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Created on first use and shared by the scroll and delayed exposure reports.
     */
    private CommentAttenExposureTracker getCommentSource() {
        if (commentSource == null) {
            commentSource = new CommentAttenExposureTracker("音频", "TA的其他评论");
        }
        return commentSource;
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are swallowed so the click is still handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }
}
