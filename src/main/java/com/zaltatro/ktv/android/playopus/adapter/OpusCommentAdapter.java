/*
 * Backs the comment list on a work's detail page. It shows comment rows, or, while the list is
 * empty, a single status row (loading, empty or error) drawn by one shared KtvEmptyView. The owner
 * supplies data through setComments or appendComments and steers the status row with refreshState,
 * setLoading and setError; flag changes show on the next redraw. Each comment row binds the
 * avatar, nickname, rich content cached by text, time, fee icons and a praise button. A praise tap
 * passes login and network checks, then flips the comment's praise state locally and sends it with
 * the id from setOpusId, undoing the change if the request fails.
 */
package com.zaltatro.ktv.android.playopus.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinSecondImageView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.opus.CommentData;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.common.SysWidgetOveride.EmojiSafeTextView;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.common.adapter.KtvBaseAdapter;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.common.helper.PlayerFeeIconHelper;
import com.zaltatro.ktv.android.common.user.LoginGuard;
import com.zaltatro.ktv.android.common.widget.KtvEmptyView;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.opus.OpusCommentAddProtocol;
import com.zaltatro.common.msgcenter.badge.MessageSpanBuilder;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.framework.common.sign.ConfigFlagChecker;
import com.zaltatro.ktv.framework.common.sign.TimeFormatter;
import com.zaltatro.ktv.level.PlayerInfoView;
import com.zaltatro.ktv.level.RoomUserStatusDelegate;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.ktv.util.click.KtvLoginChecker;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论adapter
 */
public class OpusCommentAdapter extends KtvBaseAdapter
{
    /**
     * The rows shown. getComments hands out this same list, so changes made from outside appear
     * only after notifyDataSetChanged.
     */
    private ArrayList<CommentData> comments = new ArrayList<CommentData>();
    private Context context;

    /**
     * Holds the looked-up child views of one inflated comment row. It is stored as the row's tag
     * so that recycled rows skip findViewById.
     */
    private static class CommentViewHolder {
        PlayerInfoView playerView;
        TextView nicknameText;
        EmojiSafeTextView contentText;
        TextView createTimeText;
        TextView praiseCountText;
        SkinSecondImageView praiseIcon;
        View praiseLayout;
        LinearLayout lastFillBlank;
        TextView kingPkLevelText;
        ImageView vipIcon;
    }

    /**
     * Rich content spans keyed by the final displayed text, reply prefix included. It keeps up to
     * 30 entries, each softly held, so memory pressure can drop a span while its key stays.
     */
    private LruCache<String, SoftReference<SpannableString>> textCache;
    private final int cacheSize = 30;

    /**
     * Row types from getItemViewType. Only TYPE_COMMENT rows are inflated; the other three all
     * reuse emptyView.
     */
    private final int TYPE_LOADING = 0;
    private final int TYPE_EMPTY = 1;
    private final int TYPE_ERROR = 2;
    private final int TYPE_COMMENT = 3;
    private KtvEmptyView emptyView;

    /**
     * Read together with error, and only when the list is empty. False gives the loading row; true
     * gives the error row if error is set, otherwise the empty row.
     */
    private boolean loading = false;
    private boolean error = false;

    /**
     * When true, an empty list reports zero rows, so no status row is drawn.
     */
    private boolean noData = false;
    private Button emptyButton;
    /**
     * A value of 2 hides the praise button on every row; see bindPraise.
     */
    private int mode = 0;
    /**
     * Must be above 0 for a praise tap to do anything.
     */
    private long opusId = 0;

    public static interface OnEmptyClickListener {
        public void onEmptyClick();
    }

    private OnEmptyClickListener emptyListener;

    private AbsFrameworkFragment fragment;

    public OpusCommentAdapter(AbsFrameworkFragment fragment) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        textCache = new LruCache<String, SoftReference<SpannableString>>(cacheSize);
        emptyView = new KtvEmptyView(context);
        emptyView.setClickable(false);
        emptyView.setFocusable(false);


        // The empty view gets a visible 评论 button only when config flag 1005 is off. Its taps go
        // to emptyListener when one is set.
        if (!ConfigFlagChecker.isConfigFlag1005()) {
            emptyButton = emptyView.getEmptyButton();
            emptyButton.setText("评论");
            emptyButton.setVisibility(View.VISIBLE);
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Click tracking is wrapped so that any throwable from it can't stop the
                    // listener's own work; the avatar and praise listeners below do the same.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    if (emptyListener != null)
                        emptyListener.onEmptyClick();
                }
            });
        }
    }

    public KtvEmptyView getEmptyView() {
        return emptyView;
    }

    /**
     * Resets to the status row. With no network both flags become true, which getItemViewType
     * turns into the error row; with a network both become false, which gives the loading row. The
     * list is emptied either way.
     */
    public void refreshState() {
        if (!DisplayUtil.hasNetwork(context)) {
            setLoading(true);
            setError(true);
        } else {
            setLoading(false);
            setError(false);
        }
        comments.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list still reports one row, unless noData is set, so the status view has a
        // slot. For example, 0 comments gives 1 and 7 comments gives 7.
        if (comments.size() == 0)
        {
            return noData ? 0 : 1;
        } else
        return comments.size();
    }

    public Object getItem(int position) {
        // Returns null for the status row and for out-of-range positions; getView checks for null
        // before binding.
        if (comments.size() > 0 && position < comments.size())
            return comments.get(position);
        else
            return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Example traces: an empty list with loading=true and error=false gives TYPE_EMPTY, and
        // loading=false gives TYPE_LOADING whatever error is.
        if (comments.size() == 0) {
            if (isLoading()){
                return isError() ? TYPE_ERROR : TYPE_EMPTY;
            }
            return TYPE_LOADING;
        }
        return TYPE_COMMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view;
        // The shared status view is reset on every call, before either branch, so it never keeps a
        // state left from an earlier row.
        if (emptyView != null) emptyView.hideAllView();
        if (viewType == TYPE_COMMENT) {
            CommentViewHolder holder;
            view = convertView;
            // A recycled view may be the shared empty view, which has no CommentViewHolder tag, so
            // the tag type is checked before reuse.
            if (view == null || view.getTag() == null || !(view.getTag() instanceof CommentViewHolder)) {
                holder = new CommentViewHolder();
                view = View.inflate(context, R.layout.ktv_playopus_comment_item, null);

                holder.playerView = new PlayerInfoView(fragment, view);
                holder.playerView.setAvatarSize(DisplayUtil.dip2px(context, 40.0f));

                holder.nicknameText = (TextView) view.findViewById(R.id.ktv_nickname);
                holder.contentText = (EmojiSafeTextView) view.findViewById(R.id.ktv_content_text);
                holder.createTimeText = (TextView) view.findViewById(R.id.ktv_create_time);
                holder.praiseCountText = (TextView) view.findViewById(R.id.ktv_txt_praise_count);
                holder.praiseLayout = view.findViewById(R.id.ktv_btn_comment_praise);
                holder.praiseIcon = (SkinSecondImageView) view.findViewById(R.id.ktv_img_praise);
                holder.praiseIcon.setSkinColorType(SkinColorType.SECONDARY_TEXT);
                holder.lastFillBlank = (LinearLayout) view.findViewById(R.id.ktv_playopus_comment_last_fill_blank);
                holder.vipIcon = (ImageView) view.findViewById(R.id.ktv_vip_player_icon);
                holder.kingPkLevelText = (TextView) view.findViewById(R.id.ktv_kingpk_level);
                view.setTag(holder);
            } else {
                holder = (CommentViewHolder) view.getTag();
            }

            final CommentData comment = (CommentData) getItem(position);
            if (comment != null) {
                final PlayerBase playerBase = new PlayerBase();
                playerBase.setPlayerId(comment.getPlayerId());
                playerBase.setHeadImg(comment.getPlayerHeadimg());
                playerBase.setNickname(comment.getPlayerNick());
                playerBase.setHonorAuthInfolist(comment.getHonorAuthInfolist());
                holder.playerView.bind(playerBase, false);
                if (holder.playerView.getAvatarView() != null) {
                    // A fresh listener is set on each bind, so a tap opens the zone of the comment
                    // now in this row. Any open dialog from setDialog is dismissed first.
                    holder.playerView.getAvatarView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().trackClick(v);
                            } catch (Throwable e) {
                            }
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();

                            FragmentStartHelper.startUserZone(playerBase.getPlayerId());
                        }
                    });
                }
                holder.nicknameText.setText(comment.getPlayerNick());
                String content = comment.getContent();
                // Null or blank content becomes a single space before any reply prefix is added.
                if (CommonUtil.isNullOrEmptyText(content)) {
                    content = " ";
                }
                // A reply to a known player (id above 0 and a non-empty nickname) is shown as
                // 对<nickname>说:<content>, and that full string is what gets cached.
                if(comment.getReplyPlayerBase() != null && comment.getReplyPlayerBase().getPlayerId() > 0 && !TextUtils.isEmpty(comment.getReplyPlayerBase().getNickname())) {
                    content = "对" + comment.getReplyPlayerBase().getNickname() + "说:" + content;
                }
                // A cache hit needs both the entry and its soft referent. If the span was
                // collected, it is rebuilt and stored again.
                if (textCache.get(content) != null && textCache.get(content).get() != null) {
                    SpannableString string = textCache.get(content).get();
                    holder.contentText.setText(string);
                } else {
                    SpannableString string = MessageSpanBuilder.build(context, holder.contentText, content);
                    holder.contentText.setText(string);
                    textCache.put(content, new SoftReference<SpannableString>(string));
                }

                // The colour is reset first because a recycled row may still carry the judge
                // colour set just below.
                holder.nicknameText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                //评委信息
                if (comment.getJudgeLevelId() > 0 && !CommonUtil.isNullOrEmptyText(comment.getJudgeLevelName())) {
                    holder.nicknameText.setText(comment.getJudgeLevelName() + "评委：" + comment.getPlayerNick());
                    holder.nicknameText.setTextColor(Color.parseColor("#ffb800"));
                }
                holder.createTimeText.setText(TimeFormatter.formatTimeAgo(comment.getTime()));


                //明星图标处理
                playerBase.setVipType(comment.getVipType());
                // The fee fields go onto the same PlayerBase after bind, for the icon helper,
                // which works on the nickname view set above.
                playerBase.setYearType(comment.getYearType());
                playerBase.setMusicpackType(comment.getMusicpackType());
                new PlayerFeeIconHelper(fragment, holder.nicknameText, holder.vipIcon).updateIcon(playerBase);

                bindPraise(holder, comment);
                if (kingPkHandler != null) {
                    kingPkHandler.bindMedalView(holder.kingPkLevelText, comment);
                }
            }

            // 最后一行填充空白
            if (footerVisible && getCount() > 5 && position == getCount() - 1) {
                holder.lastFillBlank.setVisibility(View.VISIBLE);
            } else {
                holder.lastFillBlank.setVisibility(View.GONE);
            }
        } else {
            // Every non-comment type reuses the one emptyView; getCount gives an empty list a
            // single row, so only one status row ever shows.
            view = emptyView;
            if (viewType == TYPE_EMPTY) {
                emptyView.setEmptyDrawable(R.drawable.ktv_empty_to_be_the_first_icon);
                emptyView.setEmptyMessage("还没有人评论,来坐第一个沙发吧");
                emptyView.showEmpty();
            } else if (viewType == TYPE_ERROR) {
                emptyView.setErrorMessage("获取评论列表失败！");
                emptyView.showError();
            } else {
                if (viewType == TYPE_LOADING) {
                    emptyView.showLoading();
                }
                else {
                    emptyView.hideAllView();
                }
            }
        }
        return view;
    }

    //点赞
    private void onPraiseClick(final View view, final CommentData data) {
        DebugLog.debug("PlayOpusAdapter", "mOpusId:" + opusId);

        // The checks run in order: a repeat tap within 800 ms, a missing opus id, no account login
        // (login starts and the tap is dropped), no network (a toast), and no KTV login (login
        // starts and the praise is retried from its callback). doPraise runs at once only when all
        // of them pass.
        if (KtvLoginChecker.isFastClick(800)) {
            return;
        }
        if (opusId <= 0) {
            return;
        }
        if (!GlobalUser2.isLoggedIn()) {
            LoginGuard.login(context, "PlayOpusAdapter.praiseEventHandler", null);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
            ToastUtils.showMessage(fragment.getActivity(), "没有网络，请稍后重试");
            return;
        }

        if (!GlobalUser2.isKtvLoggedIn()) {
            LoginGuard.login(context, "PlayOpusAdapter.praiseEventHandler2", new Runnable() {
                @Override
                public void run() {
                    doPraise(view, data);
                }
            });
            return;
        }

        doPraise(view, data);
    }

    private void doPraise(final View view, final CommentData data) {
        DebugLog.debug("PlayOpusAdapter", "onPraise:" + opusId);

        final SkinSecondImageView button = (SkinSecondImageView) view.findViewById(R.id.ktv_img_praise);
        if (button != null) {
            // A tap while the praise animation is still running is ignored, so quick taps can't
            // stack toggles.
            if (button.getAnimation() != null && !button.getAnimation().hasEnded()) {
                DebugLog.debug("PlayOpusAdapter", "Animation is running:" + opusId);
                return;
            }
            final TextView textview = (TextView) view.findViewById(R.id.ktv_txt_praise_count);

            final int currentStatus = data.getStatus();
            final int status;
            // Status 0 means not praised. Any other value counts as praised and flips to 0.
            if (currentStatus == 0) {
                status = 1;
            } else {
                status = 0;
            }

            int newValue;
            final int curValue = data.getNiceCount();
            // Example: status 0 with 12 likes shows 13 and animates, while status 1 with 12 likes
            // shows 11. A praised comment with 0 likes would give -1, which is clamped to 0 below.
            if (currentStatus == 0) {
                newValue = curValue + 1;
                showPraised(button);
                playPraiseAnimation(button);
            } else {
                newValue = curValue - 1;
                showUnpraised(button);
            }

            if (newValue < 0) {
                newValue = 0;
            }

            if (textview != null) textview.setText(CommonUtil.formatCountInt(newValue));
            // Local data and the UI change before the request is sent, and a failed request
            // restores them.
            data.setStatus(status);
            data.setNiceCount(newValue);
            // The event value is 1 for a praise and 2 for a withdrawal.
            EventTracker.onEvent(fragment.getActivity(), "ktv_click_comment_like", (status == 1 ? 1 : 2) + "");

            //send
            OpusCommentAddProtocol protocol = new OpusCommentAddProtocol(context);
            // The request carries the new status, along with the comment's id, content and author.
            protocol.addComment(opusId, data.getCommentId(), data.getContent(), data.getPlayerId(), GlobalUser2.getKugouUserId(), status, opusHash,new OpusCommentAddProtocol.OpusCommentAddCallback() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                }

                @Override
                public void onFail(int errCode, String errMsg, ProtocolError protocolError) {
                    // The rollback runs only if the comment still holds the status this request
                    // set, so a newer tap's state is left alone. The whole list is redrawn because
                    // the tapped row may have been recycled by then.
                    if (data.getStatus() == status) {
                        data.setStatus(currentStatus);
                        data.setNiceCount(curValue);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }


    private void bindPraise(CommentViewHolder holder, final CommentData data) {
        // Mode 2 hides the button. Otherwise the count, icon state and click handler are rebound
        // for this comment on every bind, since rows are recycled.
        if (mode == 2) {
            holder.praiseLayout.setVisibility(View.GONE);
        } else {
            holder.praiseLayout.setVisibility(View.VISIBLE);
            holder.praiseCountText.setText(CommonUtil.formatCountInt(data.getNiceCount()));
            if (data.getStatus() == 1) {
                showPraised(holder.praiseIcon);
            } else {
                showUnpraised(holder.praiseIcon);
            }

            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onPraiseClick(v, data);
                }
            });
        }
    }

    private void showPraised(SkinSecondImageView button) {
        button.setImageResource(R.drawable.ktv_dynamic_btn_praised_icon_hm);
        button.setSkinColorType(SkinColorType.COMMON_WIDGET);
    }

    private void showUnpraised(SkinSecondImageView button) {
        button.setImageResource(R.drawable.ktv_dynamic_btn_no_praise_icon_hm);
        button.setSkinColorType(SkinColorType.SECONDARY_TEXT);
    }

    /**
     * Fill-after is off, so the icon returns to rest when the animation ends. doPraise checks this
     * same animation to block taps until it has ended.
     */
    private void playPraiseAnimation(View button) {
        if (context == null || button == null) {
            return;
        }

        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.ktv_praise_animation);
        animation.setFillAfter(false);
        button.startAnimation(animation);
    }

    /**
     * When false, the last-row filler in getView is never shown.
     */
    private boolean footerVisible = true;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
    }

    /**
     * This dialog is dismissed before an avatar tap opens a user zone.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    private Dialog dialog;

    /**
     * Replaces the list. Null or empty input leaves it empty, which brings back the status row.
     */
    public void setComments(List<CommentData> comments) {
        this.comments.clear();
        if (comments != null && comments.size() > 0) {
            this.comments.addAll(comments);
        }

        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOpusId(long opusId){
        this.opusId = opusId;
    }

    /**
     * Adds to the end. Null or empty input changes nothing but still triggers a redraw.
     */
    public void appendComments(List<CommentData> comments) {
        if (comments != null && comments.size() > 0)
            this.comments.addAll(comments);

        notifyDataSetChanged();
    }

    public ArrayList<CommentData> getComments() {
        return this.comments;
    }

    /**
     * 房间用户状态处理类，不为空时显示相关样式
     */
    private RoomUserStatusDelegate kingPkHandler;

    /**
     * Sent along with each praise request.
     */
    private String opusHash;

}
