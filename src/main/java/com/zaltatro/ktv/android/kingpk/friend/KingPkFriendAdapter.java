/*
 * Binds each KingPkRankDetail friend row: an online dot, a star count and honor level, the avatar,
 * a battle button and a praise button whose look follows the user status flags. Battle and praise
 * clicks go through onClick to onItemViewClick, which reads the PlayerBase stored in the clicked
 * view's tag. The constructor subscribes to the default EventBus, and onEventMainThread turns a
 * PraiseEvent into a local update of the matching row. unregisterEvents is the only place that
 * unsubscribes. refreshColorFilters rebuilds the cached skin tints and redraws.
 */
package com.zaltatro.ktv.android.kingpk.friend;

import android.content.Context;
import android.graphics.ColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.dto.sing.kingpk.KingPkRankDetail;
import com.zaltatro.dto.sing.kingpk.KingPkUserStatus;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.ItemHolder;
import com.zaltatro.ktv.android.common.adapter.KtvBaseAdapter;
import com.zaltatro.ktv.android.common.widget.seekbar.KtvRatingBar;
import com.zaltatro.ktv.android.kingpk.level.LevelUtils;
import com.zaltatro.ktv.android.kingpk.event.PraiseEvent;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.ktv.stats.util.KtvLoginChecker;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.level.KingPkBattleJumpToRoom;
import com.zaltatro.ktv.level.PlayerAvatarHelper;
import com.zaltatro.ktv.level.RoomUserStatusDelegate;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Title：好友列表
 */

public class KingPkFriendAdapter extends KtvBaseAdapter<KingPkRankDetail> implements View.OnClickListener {

    /**
     * Handed to each PlayerAvatarHelper created in renderData.
     */
    private AbsFrameworkFragment fragment;
    /**
     * Built once from the fragment in the constructor and used to open a battle for the tagged
     * player.
     */
    private KingPkBattleJumpToRoom pkHelper;

    /**
     * Cached tints from the current skin, reused for every praise icon; refreshColorFilters
     * replaces them.
     */
    private ColorFilter secondaryTextFilter;
    private ColorFilter commonWidgetFilter;

    /**
     * One listener shared by all rows; an avatar click only records a tracking event here.
     */
    private PlayerAvatarHelper.OnPlayerClickListener friendListListener = new PlayerAvatarHelper.OnPlayerClickListener() {

        @Override
        public void onPlayerClick(PlayerBase player) {
            EventTracker.trackEvent(mContext, "ktv_singerpk_friendlist_info_click", "1");
        }

    };

    public KingPkFriendAdapter(Context context, KtvBaseFragment fragment) {
        super(context);
        this.fragment = fragment;
        pkHelper = new KingPkBattleJumpToRoom(fragment);

        secondaryTextFilter = SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        commonWidgetFilter = SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));

        // The isRegistered check keeps the adapter from attempting a second registration on the
        // default bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int[] getFindViewByIDs(int viewType) {
        // Each id that renderData fetches through holder.getView is in this list; ktv_head_img and
        // ktv_auth_icon are not read directly here, but the holder is passed to
        // PlayerAvatarHelper.
        int[] res = new int[]{
                R.id.ktv_kingpk_user_name,
                R.id.ktv_kingpk_grade,
                R.id.ktv_head_img,
                R.id.ktv_auth_icon,
                R.id.ktv_kingpk_level,
                R.id.ktv_player_level_ll,
                R.id.ktv_kingpk_battle,
                R.id.ktv_kingpk_battle_text,
                R.id.ktv_kingpk_like,
                R.id.ktv_kingpk_like_text,
                R.id.ktv_kingpk_like_image,
                R.id.ktv_kingpk_item_line,
                R.id.ktv_is_online,
        };
        return res;
    }

    @Override
    public View getLayout(LayoutInflater inflater, int viewType) {
        return inflater.inflate(R.layout.ktv_kingpk_friend_item, null);
    }

    @Override
    public void renderData(int position, View convertView, ItemHolder holder) {
        final KingPkRankDetail item = getItemT(position);
        // Rows without a player or a user status are not bound at all.
        if (item == null || item.getPlayerBase() == null || item.getUserStatus() == null) {
            return;
        }

        final TextView userName = (TextView) holder.getView(R.id.ktv_kingpk_user_name);
        final KtvRatingBar ratingBar = (KtvRatingBar) holder.getView(R.id.ktv_kingpk_grade);
        final TextView textView = (TextView) holder.getView(R.id.ktv_kingpk_level);
        final View levelInfoBg = holder.getView(R.id.ktv_player_level_ll);
        final View lineView = holder.getView(R.id.ktv_kingpk_item_line);
        final View mIvOnline = holder.getView(R.id.ktv_is_online);

        KingPkUserStatus mPkUserSatus = item.getUserStatus();
        // Only getIsOnline equal to 1 shows the dot; INVISIBLE keeps its space so the row layout
        // does not shift.
        if (mPkUserSatus != null) {
            if (mPkUserSatus.getIsOnline() == 1) {
                //显示圆点
                mIvOnline.setVisibility(View.VISIBLE);
            } else {
                mIvOnline.setVisibility(View.INVISIBLE);
            }
        }

        levelInfoBg.setVisibility(View.VISIBLE);

        // Without level info the star count is cleared, while setLevelName still
        // runs with null.
        if (item.getLevelInfo() != null) {
            ratingBar.setStarTotalCount(LevelUtils.getStarCount(item.getLevelInfo().getLevel()));
        } else {
            ratingBar.setStarTotalCount(0);
        }
        RoomUserStatusDelegate.bindHonorLevel(textView, item.getLevelInfo());

        // A new helper is made on every bind and pointed at this holder's views, with the avatar
        // sized to 40dp converted to pixels.
        PlayerAvatarHelper avatarHelper = new PlayerAvatarHelper(fragment, holder);
        PlayerBase player = item.getPlayerBase();
        userName.setText(player.getNickname());
        avatarHelper.setAvatarSize(DisplayUtils.dip2px(mContext, 40.0F));
        avatarHelper.setPlayer(player, true);
        avatarHelper.setOnPlayerClickListener(friendListListener);

        View mBattle = holder.getView(R.id.ktv_kingpk_battle);
        mBattle.setOnClickListener(this);
        // The tag lets the single shared click handler know which friend the button belongs to.
        mBattle.setTag(item.getPlayerBase());

        View mLike = holder.getView(R.id.ktv_kingpk_like);

        // showPraise 1 shows the like control with the formatted count. If hasPraise is 1, the
        // pressed icon gets the widget tint and both listener and tag are cleared, so the row
        // cannot be praised again. Otherwise the plain icon gets the secondary tint and becomes
        // clickable.
        if (item.getUserStatus().getShowPraise() == 1) {
            mLike.setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.ktv_kingpk_like_text)).setText(CommonUtil.formatCountLong(item.getUserStatus().getPraiseNum()));
            ImageView image = (ImageView) holder.getView(R.id.ktv_kingpk_like_image);
            if (item.getUserStatus().getHasPraise() == 1) {
                image.setImageResource(R.drawable.ktvcom_kingpk_battle_like_press);
                image.setColorFilter(commonWidgetFilter);
                mLike.setOnClickListener(null);
                // Clearing the tag also matters because onItemViewClick acts only when the tag is
                // a PlayerBase.
                mLike.setTag(null);
            } else {
                image.setImageResource(R.drawable.ktvcom_kingpk_battle_like);
                image.setColorFilter(secondaryTextFilter);
                mLike.setOnClickListener(this);
                mLike.setTag(item.getPlayerBase());
            }
        } else {
            mLike.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A failure in click collection is swallowed so the click itself is still handled.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
        }
        onItemViewClick(v);
    }

    /**
     * 点击item中控件后的事件处理
     */
    public void onItemViewClick(View v) {
        // While the login checker reports blocked, neither battle nor praise is started.
        if (KtvLoginChecker.isBlocked()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ktv_kingpk_battle) {
            if (v.getTag() instanceof PlayerBase) {
                PlayerBase player = (PlayerBase) v.getTag();
                if (pkHelper != null) {
                    EventTracker.trackEvent(mContext, "ktv_singerpk_friendlist_pk_click", "1");
                    // The tracking event is sent before the battle is opened with the tagged
                    // player's id.
                    pkHelper.openKingPkBattle(v, player.getPlayerId());
                }
            }
        } else if (id == R.id.ktv_kingpk_like) {
            if (v.getTag() instanceof PlayerBase) {
                PlayerBase player = (PlayerBase) v.getTag();
                if (pkHelper != null) {
                    // Sending the praise does not change the row here; the row changes only when
                    // onEventMainThread later receives a PraiseEvent.
                    KingPkBattleJumpToRoom.praiseFriend(mContext, player.getPlayerId(), "1");
                }
            }
        }
    }

    /**
     * The EventBus method name onEventMainThread delivers events on the main thread, which this
     * method needs because it edits adapter data and calls notifyDataSetChanged. Only events with
     * a positive playerId and praised equal to 1 act. Example: PraiseEvent(42, 1) finds the first
     * row whose player id is 42, sets hasPraise to 1, raises praiseNum from 7 to 8, refreshes the
     * list and stops.
     */
    public void onEventMainThread(PraiseEvent event) {
        if (event == null) {
            return;
        }
        if (event.playerId > 0 && event.praised == 1) {
            List<KingPkRankDetail> items = getItems();
            for (int i = 0; i < items.size(); i++) {
                KingPkRankDetail item = items.get(i);
                if (item == null || item.getPlayerBase() == null) {
                    continue;
                }
                if (item.getPlayerBase().getPlayerId() == event.playerId && item.getUserStatus() != null) {
                    item.getUserStatus().setHasPraise(1);
                    item.getUserStatus().setPraiseNum(item.getUserStatus().getPraiseNum() + 1);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Call after a skin change so the praise icons pick up the new colors on the redraw.
     */
    public void refreshColorFilters() {
        secondaryTextFilter = SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        commonWidgetFilter = SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        notifyDataSetChanged();
    }

    /**
     * Until this is called the adapter stays subscribed and keeps receiving PraiseEvent.
     */
    public void unregisterEvents() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
