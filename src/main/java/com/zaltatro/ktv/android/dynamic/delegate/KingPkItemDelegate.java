/*
 * Binds a feed row for a King PK result shared by a player: a header with avatar, name, time and
 * description, then a two-sided score card and a play button for the shared recording. When the
 * publisher sits in the record's second slot, the two players are swapped so the publisher is
 * drawn on the left. onItemClick repeats the same mapping through isPublisherInSecondSlot, so an
 * image tap opens the player shown in that image. Playback goes through pkSession and songPlayer,
 * which arrive asynchronously from a module observed in the constructor; until both exist,
 * ensurePkReady blocks playback with a toast. playingFeedId decides which row's play button is
 * checked, and syncFeedId or resetSelection update it and redraw the list.
 */
package com.zaltatro.ktv.android.dynamic.delegate;

import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.dto.sing.event.PkRecordDetailInfo;
import com.zaltatro.dto.sing.event.PlayerPkRecordInfo;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.glide.CircleTransformation;
import com.zaltatro.ktv.android.common.SysWidgetOveride.EmojiSafeTextView;
import com.zaltatro.ktv.android.common.SysWidgetOveride.SafeBgCheckBox;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.activity.ThrottleClickListener;
import com.zaltatro.ktv.android.common.adapter.EventAdapter;
import com.zaltatro.ktv.android.common.adapter.ItemHolder;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.android.common.helper.PlayerFeeIconHelper;
import com.zaltatro.ktv.android.common.widget.BloodView;
import com.zaltatro.ktv.android.common.widget.RoundBgLinearLayout;
import com.zaltatro.ktv.android.zone.adapter.DynamicDescHelper;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.sign.ConfigFlagChecker;
import com.zaltatro.ktv.framework.common.sign.TimeFormatter;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.level.PlayerInfoView;
import com.zaltatro.ktv.statistics.EventTracker;

import rx.functions.Action1;

/**
 * Each instance is handed to createSongReleaseListener once the module arrives.
 */
public class KingPkItemDelegate extends BaseDynamicDelegate
        implements com.zaltatro.ktv.android.song.listener.SongTag {

    /**
     * Session that receives the play, prepare and finish calls; it is null until the module
     * callback runs, and every use is guarded by a null check or by ensurePkReady.
     */
    private com.zaltatro.ktv.android.song.listener.SongStateListener pkSession;
    /**
     * Created together with pkSession; release cancels it if present, and ensurePkReady also
     * requires it.
     */
    private com.zaltatro.ktv.android.song.listener.SongReleaseListener songPlayer;
    /**
     * Feed id whose play button binds as checked. It is filled from pkSession.getElapsedMillis
     * while the session is in state 2, and set to 0 by resetSelection.
     */
    private long playingFeedId;
    private com.zaltatro.ktv.level.RoomUserStatusDelegate levelBinder;
    /**
     * Source of the skin colors used to tint the score card background.
     */
    private final com.zaltatro.common.skinpro.manager.SkinManager2 skinResources = com.zaltatro.common.skinpro.manager.SkinManager2.getInstance();

    public void setLevelBinder(com.zaltatro.ktv.level.RoomUserStatusDelegate roomUserStatusDelegate) {
        this.levelBinder = roomUserStatusDelegate;
    }

    public KingPkItemDelegate(KtvBaseFragment fragment, EventAdapter adapter, int itemType) {
        super(fragment, adapter, itemType);
        // Each instance observes the module separately. On success, the emitted object is cast to
        // KtvDialogFactory and both listeners are built; errors go to EmptyCallback, which leaves
        // the listeners null.
        KtvModuleManager
                .observeModule("DynamicKingPkItemDelegate#init")
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        initSession((com.zaltatro.ktv.level.KtvDialogFactory) o);
                    }

                    public void initSession(com.zaltatro.ktv.level.KtvDialogFactory dialogFactory) {
                        // The listeners need the fragment's activity; if the fragment is null,
                        // they are never created and playback stays blocked.
                        if (fragment != null) {
                            pkSession = dialogFactory.createSongStateListener(fragment.getActivity());
                            songPlayer = dialogFactory.createSongReleaseListener(fragment.getActivity(), KingPkItemDelegate.this);

                            // If the session is already in state 2 when the module arrives, its
                            // current value is taken at once so the matching row binds as checked.
                            if (isInPkMode() && pkSession != null) {
                                playingFeedId = pkSession.getElapsedMillis();
                            }
                        }
                    }
                }, new EmptyCallback());
    }

    @Override
    public View inflateItemView(LayoutInflater inflater, EventInfo eventInfo) {
        return inflater.inflate(R.layout.ktv_dynamic_kingpk_item_layout, null);
    }

    @Override
    public int[] getViewIds() {
        return new int[]{R.id.ktv_dynamic_line, R.id.ktv_dynamic_whole_info_layout, R.id.ktv_dynamic_head_img_layout, R.id.ktv_head_img, R.id.ktv_auth_icon,
                R.id.ktv_dynamic_user_name_area, R.id.ktv_dynamic_user_name, R.id.ktv_dynamic_create_time, R.id.ktv_dynamic_song_description, R.id.ktv_vip_player_icon,
                R.id.ktv_follow_btn, R.id.ktv_dynamic_header_info, R.id.ktv_pk_record_item_layout, R.id.ktv_pk_record_img_left,
                R.id.ktv_pk_record_img_right, R.id.ktv_pk_record_name_left, R.id.ktv_pk_record_name_right, R.id.ktv_pk_record_score_left,
                R.id.ktv_pk_record_score_right, R.id.ktv_pk_record_blood, R.id.ktv_pk_record_state, R.id.ktv_pk_left_img,
                R.id.ktv_pk_right_img, R.id.ktv_pk_record_icon_left, R.id.ktv_pk_record_icon_right, R.id.ktv_player_level, R.id.ktv_dynamic_play_btn,
                R.id.ktv_pk_msg, R.id.ktv_to_pk};
    }

    @Override
    public void bindView(ItemHolder itemHolder, EventInfo eventInfo, final int position) {
        if (isInvalidEvent(eventInfo) || eventInfo.getEventPlayer() == null)
            return;

        View lineVew = itemHolder.getView(R.id.ktv_dynamic_line);

        if (position == 0) {
            lineVew.setVisibility(View.GONE);
        } else {
            lineVew.setVisibility(View.GONE);
        }

        View wholeInfoView = itemHolder.getView(R.id.ktv_dynamic_whole_info_layout);
        View headImgLayout = itemHolder.getView(R.id.ktv_dynamic_head_img_layout);
        View namelayout = itemHolder.getView(R.id.ktv_dynamic_user_name_area);
        TextView userNameView = (TextView) itemHolder.getView(R.id.ktv_dynamic_user_name);
        TextView createTimeView = (TextView) itemHolder.getView(R.id.ktv_dynamic_create_time);
        TextView followView = (TextView) itemHolder.getView(R.id.ktv_follow_btn);
        EmojiSafeTextView songDescView = (EmojiSafeTextView) itemHolder.getView(R.id.ktv_dynamic_song_description);
        ImageView vipView = (ImageView) itemHolder.getView(R.id.ktv_vip_player_icon);

        RoundBgLinearLayout pkBgLayout = (RoundBgLinearLayout) itemHolder.getView(R.id.ktv_pk_record_item_layout);
        ImageView leftImg = (ImageView) itemHolder.getView(R.id.ktv_pk_record_img_left);
        ImageView rightImg = (ImageView) itemHolder.getView(R.id.ktv_pk_record_img_right);

        TextView leftNameView = (TextView) itemHolder.getView(R.id.ktv_pk_record_name_left);
        TextView rightNameView = (TextView) itemHolder.getView(R.id.ktv_pk_record_name_right);

        TextView leftScoreView = (TextView) itemHolder.getView(R.id.ktv_pk_record_score_left);
        TextView rightScoreView = (TextView) itemHolder.getView(R.id.ktv_pk_record_score_right);

        ImageView pkStateView = (ImageView) itemHolder.getView(R.id.ktv_pk_record_state);

        BloodView bloodTxt = (BloodView) itemHolder.getView(R.id.ktv_pk_record_blood);

        ImageView leftIcon = (ImageView) itemHolder.getView(R.id.ktv_pk_record_icon_left);
        ImageView rightIcon = (ImageView) itemHolder.getView(R.id.ktv_pk_record_icon_right);

        TextView levelView = (TextView) itemHolder.getView(R.id.ktv_player_level);

        PlayerBase player = eventInfo.getEventPlayer();
        PlayerInfoView headerViewHelper = new PlayerInfoView(fragment, headImgLayout);
        headerViewHelper.setAvatarSize(DisplayUtil.dip2px(context, 45.0f));
        headerViewHelper.bind(player, false);
        // Cannot be null here because isInvalidEvent requires a PK record.
        PkRecordDetailInfo pkRecordDetailInfo = eventInfo.getExtra().getPkRecord();

        // 描述
        SpannableString spannableString = DynamicDescHelper.getDescSpan(context,
                songDescView, pkRecordDetailInfo.getShareDesc());

        // An empty description span hides the view so it takes no space; otherwise the span built
        // by DynamicDescHelper is shown.
        if ("".equals(spannableString.toString())) {
            songDescView.setVisibility(View.GONE);
        } else {
            songDescView.setVisibility(View.VISIBLE);
            songDescView.setText(spannableString);
        }

        OpusClickListener playerClickListener = new OpusClickListener(this, player.getPlayerId(), position);
        headImgLayout.setOnClickListener(playerClickListener);
        namelayout.setOnClickListener(playerClickListener);


        String createTime = "";
        // Falls back to the PK record's create time when the event has no positive time; the
        // record is never null at this point.
        if (eventInfo.getEventTime() > 0) {
            createTime = TimeFormatter.formatTimeAgoOrDate(eventInfo.getEventTime(), false);
        } else {
            createTime = TimeFormatter.formatTimeAgoOrDate(pkRecordDetailInfo.getCreateTime(), false);
        }

        // The formatted opus count comes first with the time appended, or the time alone when the
        // count is zero.
        if (eventInfo.getOpusCount() > 0) {
            createTimeView.setText(context.getString(R.string.ktv_opus_publish_count_spot,
                    CommonUtil.formatCountInt(eventInfo.getOpusCount()))
                    + createTime);
        } else {
            createTimeView.setText(createTime);
        }

        followView.setVisibility(View.GONE);

        userNameView.setText(player.getNickname());
        userNameView.requestLayout();
        PlayerFeeIconHelper playerFeeIconHelper = new PlayerFeeIconHelper(fragment, userNameView, vipView);
        playerFeeIconHelper.updateIcon(player);

        // The header above is bound even when the record has fewer than two players; in that case
        // everything below is skipped, so the score card keeps its previous contents.
        if (isInvalidPkRecord(pkRecordDetailInfo)) {
            return;
        }

        // Only the first two players are used; any further entries are ignored.
        PlayerPkRecordInfo left = pkRecordDetailInfo.getPlayers().get(0);
        PlayerPkRecordInfo right = pkRecordDetailInfo.getPlayers().get(1);

        long playerId = eventInfo.getEventPlayer().getPlayerId();

        // Example: with players [id 5, id 9] and publisher 9, the swap draws 9 on the left; with
        // publisher 5, or a null second slot, nothing changes.
        if (right != null && right.getPlayerId() == playerId) //左边显示动态发布者
        {
            PlayerPkRecordInfo temp = right;
            right = left;
            left = temp;
        }

        // A null entry in either slot stops binding before any card view is touched; a null right
        // slot also means the swap above did not run.
        if (left == null || right == null)
            return;

        if (levelView != null && levelBinder != null) {
            levelView.setVisibility(View.GONE);
            levelBinder.bindMedalView(levelView, eventInfo);
        }

        // The card tint depends on a config flag: 8% alpha of the secondary text color when the
        // flag is set, otherwise 50% alpha of the bold line color.
        if (ConfigFlagChecker.isConfigFlag1005()) {
            pkBgLayout.setColor(SkinColorUtils.getAlphaColor(skinResources.getColor(SkinColorType.SECONDARY_TEXT), 0.08f), 0);
        } else {
            pkBgLayout.setColor(SkinColorUtils.getAlphaColor(skinResources.getColor(SkinColorType.BOLD_LINE), 0.5f), 0);
        }
        // Both avatars load through the head-image URL helper, are cropped to circles, and show
        // the default singer image while loading.
        com.bumptech.glide.Glide.with(context).load(ImageUrlUtil.getHeadImageUrl(left.getHeadImg()))
                .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(context)})
                .placeholder(R.drawable.icon_singer_image_default)
                .into(leftImg);

        com.bumptech.glide.Glide.with(context).load(ImageUrlUtil.getHeadImageUrl(right.getHeadImg()))
                .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(context)})
                .placeholder(R.drawable.icon_singer_image_default)
                .into(rightImg);

        leftNameView.setText(left.getNickname());
        rightNameView.setText(right.getNickname());
        int leftScore = left.getTotalScore();
        int rightScore = right.getTotalScore();
        leftScoreView.setText(String.valueOf(leftScore));
        rightScoreView.setText(String.valueOf(rightScore));
        // The bar shows the left side's share of the combined score, using float division: scores
        // of 300 and 100 give 300/400 = 0.75. When both scores are 0 the division is skipped and
        // the bar keeps its last percentage.
        int totalScore = leftScore + rightScore;
        if (totalScore > 0) {
            bloodTxt.setPercentage(leftScore * 1f / totalScore);
        }

        // The icon goes to whichever side has state 1, with the left side checked first; when
        // neither side has state 1, both icons hide.
        if (left.getState() == 1) {
            leftIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.GONE);
        } else if (right.getState() == 1) {
            leftIcon.setVisibility(View.GONE);
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            leftIcon.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);

        }

        // The result image follows only the left player's state; a state outside 0, 1, -1 and -2
        // leaves the previous image in place.
        if (left.getState() == 0) {//平局
            pkStateView.setImageResource(R.drawable.ktv_kingpk_img_homepage_tie);
        } else if (left.getState() == 1) {//胜
            pkStateView.setImageResource(R.drawable.ktv_kingpk_img_homepage_win);
        } else if (left.getState() == -1 || left.getState() == -2) {//败
            pkStateView.setImageResource(R.drawable.ktv_kingpk_img_homepage_fail);
        }

        // One listener covers the card and both avatars; onItemClick tells them apart by view id.
        PositionClickListener clickListener = new PositionClickListener(this, position);
        wholeInfoView.setOnClickListener(clickListener);
        leftImg.setOnClickListener(clickListener);
        rightImg.setOnClickListener(clickListener);

        TextView pkDescView = (TextView) itemHolder.getView(R.id.ktv_pk_msg);
        TextView topbattleButton = (TextView) itemHolder.getView(R.id.ktv_to_pk);
        // Rules can only be added to RelativeLayout params; with any other params type, the
        // button's position is left as it is.
        RelativeLayout.LayoutParams layoutParams = (topbattleButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) ? (RelativeLayout.LayoutParams) topbattleButton.getLayoutParams() : null;
        final SafeBgCheckBox playButton = (SafeBgCheckBox) itemHolder.getView(R.id.ktv_dynamic_play_btn);
        final String opusHash = pkRecordDetailInfo.getOpusHash();
        // With no recording hash there is nothing to play, so the play button hides and a fixed
        // invitation text is shown.
        if (StringUtils.isEmpty(opusHash)) {
            playButton.setVisibility(View.GONE);
            pkDescView.setText("来和我PK一下吧，看看谁才是真正的歌神！");

            if (layoutParams != null) {
                layoutParams.addRule(RelativeLayout.BELOW, R.id.ktv_pk_msg);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        } else {
            playButton.setVisibility(View.VISIBLE);

            // The checked state comes only from playingFeedId, so a redraw through
            // notifyDataChanged moves the check to the row now marked as playing.
            if (playingFeedId == eventInfo.getFeedId()) {
                playButton.setChecked(true);
            } else {
                playButton.setChecked(false);
            }

            // Taps reach onThrottledClick through a listener built with a 1000 ms interval.
            playButton.setOnClickListener(new ThrottleClickListener(1000L) {
                @Override
                protected void onThrottledClick(View v) {
                    // Without a network, the button is unchecked again and nothing plays.
                    if (!NetworkUtils.isNetworkAvailable(context) || !UserPrefs.isNetworkReady()) {
                        playButton.setChecked(false);
                        return;
                    }

                    // True means a listener is still missing; the toast has been shown and the tap
                    // does nothing more.
                    if (ensurePkReady(true)) return;

                    // A tap on the row already marked as playing calls onPrepare. Any other row
                    // logs a tracking event and passes its feed id and opus hash to onProgress,
                    // along with the constants 2 and 0L.
                    if (playingFeedId == eventInfo.getFeedId()) {
                        pkSession.onPrepare();
                    } else {
                        EventTracker.onEvent(context, "Ktv_singerpk_share_record_play");
                        pkSession.onProgress(
                                2,
                                eventInfo.getFeedId(),
                                opusHash,
                                0L);
                    }
                }
            });

            // The text is built from the singer name, the song name in title marks, and the
            // record's score.
            pkDescView.setText(pkRecordDetailInfo.getSingerName()
                    + "《" + pkRecordDetailInfo.getSongName() + "》" + "，这首歌我唱了" + pkRecordDetailInfo.getScore() + "分，来和我PK一下吧！ ");

            if (layoutParams != null) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.ktv_pk_msg);
            }
        }
    }

    /**
     * Returns true when playback cannot proceed because pkSession or songPlayer is still missing,
     * and adds a loading toast when verbose; callers stop on true.
     */
    boolean ensurePkReady(boolean verbose) {
        if (pkSession == null || songPlayer == null) {
            if (verbose) {
                ToastUtils.show(context, context.getString(R.string.ktv_dex_loading_tips));
            }
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        // After the base cleanup, any song player is cancelled.
        super.release();

        if (songPlayer != null) {
            songPlayer.onCancel();
        }
    }

    /**
     * Clears the marked feed, redraws the list so the previously playing row binds unchecked, then
     * tells the session to finish; does nothing before the session exists.
     */
    public void resetSelection() {
        if (pkSession != null) {
            playingFeedId = 0;
            notifyDataChanged();
            pkSession.onFinish();
        }
    }

    /**
     * While the session is in state 2, pulls its current value and redraws the list so the checked
     * button follows it.
     */
    public void syncFeedId() {
        if (isInPkMode() && pkSession != null) {
            playingFeedId = pkSession.getElapsedMillis();
            notifyDataChanged();
        }
    }

    /**
     * Image ids map to list slots the same way bindView draws them, with the publisher on the left.
     * The whole-info layout opens the King PK main page.
     */
    @Override
    protected void onItemClick(View v, int position) {
        EventInfo eventInfo = itemSource.getItemT(position);

        if (isInvalidEvent(eventInfo))
            return;

        // Not null, because isInvalidEvent passed; each image case below checks the player list on
        // its own before indexing it.
        PkRecordDetailInfo pkRecordDetailInfo = eventInfo.getExtra().getPkRecord();

        switch (v.getId()) {
            case R.id.ktv_pk_record_img_left: {
                if (isInvalidPkRecord(pkRecordDetailInfo)) {
                    return;
                }

                // Mirrors the swap in bindView: when the publisher sits in slot 1, the left image
                // maps to index 1, otherwise to index 0.
                PlayerPkRecordInfo playerPkRecordInfo = pkRecordDetailInfo.getPlayers().get(isPublisherInSecondSlot(eventInfo, pkRecordDetailInfo) ? 1 : 0);

                if (playerPkRecordInfo == null) {
                    return;
                }

                FragmentStartHelper.startUserZone(playerPkRecordInfo.getPlayerId());
                break;
            }
            case R.id.ktv_pk_record_img_right: {
                if (isInvalidPkRecord(pkRecordDetailInfo)) {
                    return;
                }

                // The right image takes the opposite index from the left, so it opens the player
                // drawn on the right.
                PlayerPkRecordInfo playerPkRecordInfo = pkRecordDetailInfo.getPlayers().get(isPublisherInSecondSlot(eventInfo, pkRecordDetailInfo) ? 0 : 1);

                if (playerPkRecordInfo == null) {
                    return;
                }
                FragmentStartHelper.startUserZone(playerPkRecordInfo.getPlayerId());
                break;
            }
            case R.id.ktv_dynamic_whole_info_layout: {
                // Logs an entrance event with the value "2" before the page opens.
                EventTracker.onEventWithValue(context, "ktv_singerpk_entrance_click", "2");
                FragmentStartHelper.startKingPkMainFragment2(context);
                break;
            }
        }
    }

    /**
     * True only when slot 1 holds a non-null player whose id equals the event player's id; callers
     * must first make sure the list has at least two entries.
     */
    private boolean isPublisherInSecondSlot(EventInfo eventInfo, PkRecordDetailInfo pkRecordDetailInfo) {
        PlayerPkRecordInfo second = pkRecordDetailInfo.getPlayers().get(1);
        return second != null && eventInfo.getEventPlayer() != null
                && second.getPlayerId() == eventInfo.getEventPlayer().getPlayerId();
    }

    /**
     * True when the event, its extra data or its PK record is missing; both bindView and
     * onItemClick return early on true.
     */
    private boolean isInvalidEvent(EventInfo info) {
        return info == null
                || info.getExtra() == null
                || info.getExtra().getPkRecord() == null;
    }

    /**
     * True for a null record or a player list with fewer than two entries; binding and image
     * clicks both depend on two slots existing.
     */
    private boolean isInvalidPkRecord(PkRecordDetailInfo pkRecordDetailInfo) {
        return pkRecordDetailInfo == null
                || CollectionUtils.isEmpty(pkRecordDetailInfo.getPlayers())
                || pkRecordDetailInfo.getPlayers().size() < 2;
    }

    /**
     * Redraws every row so that the play buttons rebind against the current playingFeedId.
     */
    private void notifyDataChanged() {
        if (itemSource != null) {
            itemSource.notifyDataSetChanged();
        }
    }

    /**
     * Only a non-null session in state 2 counts; the constructor callback and syncFeedId use this
     * to decide whether to read the session's value.
     */
    private boolean isInPkMode() {
        return pkSession != null && pkSession.getState() == 2;
    }

}
