/*
 * Renders a friend's ranked-opus row: avatar, nickname with fee icon, trimmed rank text, opus
 * name, time line and a rank icon chosen from rtype 1 to 3. The nickname and the info layout share
 * one PositionClickListener, so taps come back through onItemClick once the online check passes.
 * Tapping the nickname opens the player's user zone; any other tap logs tracking events and opens
 * PlayOpusFragment via the module factory, passing opus id, name, owner and hash in a Bundle.
 * Medal binding depends on the optional eventBinder.
 */
package com.zaltatro.ktv.android.dynamic.delegate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.ImageViewCompat;
import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.glide.CircleTransformation;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.EventAdapter;
import com.zaltatro.ktv.android.common.adapter.ItemHolder;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.android.common.helper.PlayerFeeIconHelper;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.ktv.framework.common.sign.TimeFormatter;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.level.PlayerInfoView;
import com.zaltatro.ktv.level.RoomUserStatusDelegate;

import rx.functions.Action1;

/**
 * @Description: 好友排行榜展示
 */
public class FriendRankDelegate extends BaseDynamicDelegate {

    /**
     * Optional medal binder supplied through setEventBinder; while null, the level view is left
     * untouched.
     */
    private RoomUserStatusDelegate eventBinder;

    public FriendRankDelegate(KtvBaseFragment fragment, EventAdapter adapter, int itemType) {
        super(fragment, adapter, itemType);
    }

    @Override
    protected void onItemClick(View view, int position) {
        // The position is the one captured at bind time; a missing item, event player or opus ends
        // the click before any tracking is logged.
        EventInfo item = itemSource.getItemT(position);
        if (item == null || item.getEventPlayer() == null) {
            return;
        }
        OpusBaseInfo opus = item.getOpusBaseInfo();
        if (opus == null) {
            return;
        }
        //通讯录统计
        if (item.getPhoneContactSource() == 6) {
            // Only contact-sourced entries with source value 6 log this event.
            EventTracker.onEvent(context, "ktv_contactworks_listen");
        }

        //点击进入作品详情页
        if (opus.getRtype() != 0 && opus.getType() == 1) {
            // Logged only when rtype is non-zero and the opus type is 1.
            EventTracker.onEvent(context, "ktv_newworks_trendsbar");
        }

        //合唱点击
        if (opus.getOpusType() == 3) {
            // Opus type 3 is the chorus case per the comment above, tracked with value "5".
            EventTracker.onEventWithValue(context, "ktv_click_chorus_avplay","5");
        }
        int viewId = view.getId();
        // The nickname opens the player's zone; every other tapped view falls through to opus
        // playback.
        if (viewId == R.id.ktv_dynamic_rank_user_name) {
            FragmentStartHelper.startUserZone(item.getEventPlayer().getPlayerId());
        } else {
            final Bundle bundle = new Bundle();
            long opusId = opus.getOpusId();
            PlayerBase eventPlayer = item.getEventPlayer();
            // For type 2 the parent opus id is passed instead of the opus's own; e.g. type 2,
            // opusId 10, parent 7 puts 7 under the key.
            bundle.putLong("PLAY_OPUS_ID_KEY",
                    opus.getType() == 2 ? opus.getOpusParentId() : opusId
            );
            bundle.putString("PLAY_OPUS_NAME_KEY",
                    opus.getOpusName()
            );
            // The early return above already excluded a null event player, so the owner id is put
            // on every pass through here.
            if (eventPlayer != null) {
                bundle.putLong("PLAY_OWNER_ID_KEY",
                        eventPlayer.getPlayerId());
            }
            // The hash key is put only for a non-empty hash, so the receiver may find it absent.
            if (!TextUtils.isEmpty(opus.getOpusHash())) {
                bundle.putString("PLAY_OPUS_HASH_KEY",
                        opus.getOpusHash());
            }
            // The fragment starts only once the module factory is emitted; the captured final
            // bundle is what gets passed, and errors go to EmptyCallback.
            KtvModuleManager.observeModule("DynamicRankItemDelegate")
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onFactoryReady((KtvDialogFactory) o);
                        }

                        public void onFactoryReady(KtvDialogFactory factory) {
                            factory.getKtvTarget().startFragment("PlayOpusFragment", bundle);
                        }
                    }, new EmptyCallback());
        }

    }

    @Override
    public View createItemView(LayoutInflater inflater, EventInfo eventInfo) {
        // Inflated without a parent, so layout params of the root come from whatever container
        // later adds it.
        return inflater.inflate(R.layout.ktv_friend_dynamic_rank_layout, null);
    }

    @Override
    public int[] getViewIds() {
        return new int[]{
                R.id.ktv_dynamic_rank_info_layout,
                R.id.ktv_dynamic_head_img_rank,
                R.id.ktv_head_img,
                R.id.ktv_auth_icon,
                R.id.ktv_dynamic_rank_user_name,
                R.id.ktv_rank_icon,
                R.id.ktv_dynamic_rank_info,
                R.id.ktv_rank_opus_name,
                R.id.ktv_vip_player_icon,
                R.id.ktv_dynamic_line,
                R.id.ktv_event_player_head_img,
                R.id.ktv_dynamic_create_time,
                R.id.ktv_player_level
        };
    }

    @Override
    public void bindView(ItemHolder holder, EventInfo item, int position) {
        // Without an item or opus the method returns before any view is read or changed.
        if (item == null || item.getOpusBaseInfo() == null) {
            return;
        }
        OpusBaseInfo opusBaseInfo = item.getOpusBaseInfo();
        TextView userNickName = (TextView) holder.getView(R.id.ktv_dynamic_rank_user_name);
        TextView rankInfo = (TextView) holder.getView(R.id.ktv_dynamic_rank_info);
        PlayerBase player = item.getEventPlayer();
        View headView = holder.getView(R.id.ktv_dynamic_head_img_rank);
        ImageViewCompat icon = (ImageViewCompat) holder.getView(R.id.ktv_rank_icon);
        TextView opusName = (TextView) holder.getView(R.id.ktv_rank_opus_name);
        ImageView eventPlayerImg = (ImageView) holder.getView(R.id.ktv_event_player_head_img);
        TextView tvTime = (TextView) holder.getView(R.id.ktv_dynamic_create_time);
        // The divider line is hidden for every bound row.
        holder.getView(R.id.ktv_dynamic_line).setVisibility(View.GONE);
        String timeStr = "";
        // Falls back to the opus creation time when the event time is zero or less, so the time
        // text is always formatted from one of the two.
        if (item.getEventTime() > 0) {
            timeStr = TimeFormatter.formatTimeAgoOrDate(item.getEventTime(), false);
        } else {
            timeStr = TimeFormatter.formatTimeAgoOrDate(opusBaseInfo.getCreateTime(), false);
        }
        //发布作品数
        int opusCount = item.getOpusCount();
        // E.g. a count of 3 gives the formatted count prefix immediately followed by the time
        // text; a count of 0 or less shows the time alone.
        if (opusCount > 0) {
            tvTime.setText(context.getString(R.string.ktv_opus_publish_count_spot,
                    CommonUtil.formatCountInt(opusCount)) + timeStr);
        } else {
            tvTime.setText(timeStr);
        }
        opusName.setText(opusBaseInfo.getOpusName());
        ImageView vipImgView = (ImageView) holder.getView(R.id.ktv_vip_player_icon);
        // The helper gets the nickname and VIP icon views and is called even when the player is
        // null.
        new PlayerFeeIconHelper(fragment, userNickName, vipImgView).updateIcon(player);

        // Avatar size of 44dp, converted to pixels for the screen density.
        PlayerInfoView playerLevelBinder = new PlayerInfoView(fragment, headView);
        playerLevelBinder.setAvatarSize(DisplayUtil.dip2px(context, 44));
        playerLevelBinder.bind(player, true);


        // Glide.with(fragment) ties the load to the fragment's lifecycle; with no player the
        // default singer image is set directly.
        if (player != null) {
            Glide.with(fragment).load(ImageUrlUtil.formatHeadUrl(player.getHeadImg()))
                    .placeholder(R.drawable.icon_singer_image_default)
                    .bitmapTransform(new BitmapTransformation[]{new CircleTransformation(context)})
                    .into(eventPlayerImg);
        } else {
            eventPlayerImg.setImageResource(R.drawable.icon_singer_image_default);
        }
        String rankContent = opusBaseInfo.getRankContent();
        // Drops the first three characters when the text is longer than three; e.g. "abcdef"
        // becomes "def", while null or up to three characters are shown unchanged.
        if (rankContent != null && rankContent.length() > 3) {
            rankContent = (String) rankContent.subSequence(3, rankContent.length());
        }
        userNickName.setText(player != null ? player.getNickname() : "");
        rankInfo.setText(rankContent);

        // Only rtype 1, 2 and 3 set an icon; any other value leaves the image the view already
        // had.
        if (opusBaseInfo.getRtype() == 1) {
            icon.setImageResource(R.drawable.ktv_zone_honor_first);
        } else if (opusBaseInfo.getRtype() == 2) {
            icon.setImageResource(R.drawable.ktv_zone_honor_second);
        } else if (opusBaseInfo.getRtype() == 3) {
            icon.setImageResource(R.drawable.ktv_zone_honor_third);
        }
        // Layout is requested again after the texts change so the views are re-measured for their
        // new content.
        opusName.requestLayout();
        userNickName.requestLayout();

        // One listener serves both views; onItemClick tells them apart by view id.
        PositionClickListener positionClickListener = new PositionClickListener(this, position);
        userNickName.setOnClickListener(positionClickListener);
        holder.getView(R.id.ktv_dynamic_rank_info_layout).setOnClickListener(positionClickListener);
        TextView textView = (TextView) holder.getView(R.id.ktv_player_level);
        // The level view is hidden first and is shown only if bindMedalView does so.
        if (textView != null&&eventBinder!=null){
            textView.setVisibility(View.GONE);
            eventBinder.bindMedalView(textView,item);
        }
    }

    public void setEventBinder(RoomUserStatusDelegate eventBinder) {
        this.eventBinder = eventBinder;
    }
}
