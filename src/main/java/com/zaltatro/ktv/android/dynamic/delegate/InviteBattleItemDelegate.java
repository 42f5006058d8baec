/*
 * Binds one feed row that shows an invitation to a King PK battle and routes taps on it to the
 * invite page. bindView fills the header with the event player's avatar, nickname, fee icon,
 * optional contact nickname and time line. It then shows the invite record's share title and
 * description and loads a fixed banner image. Taps on the avatar or name go to an
 * OpusClickListener, while the info block and the whole-info layout share one position listener
 * whose ids onItemClick handles. bindView and onItemClick both reject events through
 * isInvalidEvent, which requires extra data holding an invite record.
 */
package com.zaltatro.ktv.android.dynamic.delegate;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.dto.sing.event.InvitePKRecord;
import com.zaltatro.dto.sing.event.PkRecordDetailInfo;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.common.SysWidgetOveride.EmojiSafeTextView;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.EventAdapter;
import com.zaltatro.ktv.android.common.adapter.ItemHolder;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.android.common.helper.PlayerFeeIconHelper;
import com.zaltatro.ktv.framework.common.sign.TimeFormatter;
import com.zaltatro.ktv.level.PlayerInfoView;

public class InviteBattleItemDelegate extends BaseDynamicDelegate {

    /**
     * Optional binder for the level view, set through setLevelBinder; while it is null, bindView
     * does not touch the level view.
     */
    private com.zaltatro.ktv.level.RoomUserStatusDelegate levelBinder;

    public void setLevelBinder(com.zaltatro.ktv.level.RoomUserStatusDelegate levelBinder) {
        this.levelBinder = levelBinder;
    }

    public InviteBattleItemDelegate(KtvBaseFragment fragment, EventAdapter adapter, int itemType) {
        super(fragment, adapter, itemType);
    }

    @Override
    public View inflateItemView(LayoutInflater inflater, EventInfo eventInfo) {
        return inflater.inflate(R.layout.ktvcom_dynamic_invite_battle_item, null);
    }

    @Override
    public int[] getViewIds() {
        return new int[] { R.id.ktv_dynamic_line, R.id.ktv_vip_player_icon, R.id.ktv_player_level,
                           R.id.ktv_dynamic_create_time, R.id.ktv_dynamic_head_img_layout, R.id.ktv_dynamic_user_name_area,
                           R.id.ktv_dynamic_user_name, R.id.ktv_dynamic_contacts_name, R.id.ktv_dynamic_song_description,
                           R.id.ktv_dynamic_invite_info, R.id.ktv_share_title, R.id.ktv_share_content,
                           R.id.ktv_dynamic_contacts_mobile, R.id.ktv_zone_dynamic_contacts_nick, R.id.ktv_dynamic_parent_user_img, R.id.ktv_dynamic_whole_info_layout};
    }

    @Override
    public void bindView(ItemHolder itemHolder, EventInfo eventInfo, final int position) {
        // The event player is required too, because its id and nickname feed the header and click
        // listener; when either check fails, nothing in the row is rebound.
        if (isInvalidEvent(eventInfo) || eventInfo.getEventPlayer() == null)
            return;

        View lineVew = itemHolder.getView(R.id.ktv_dynamic_line);

        View headImgLayout = itemHolder.getView(R.id.ktv_dynamic_head_img_layout);
        View namelayout = itemHolder.getView(R.id.ktv_dynamic_user_name_area);
        TextView userNameView = (TextView) itemHolder.getView(R.id.ktv_dynamic_user_name);
        TextView createTimeView = (TextView) itemHolder.getView(R.id.ktv_dynamic_create_time);
        EmojiSafeTextView songDescView = (EmojiSafeTextView) itemHolder.getView(R.id.ktv_dynamic_song_description);
        ImageView vipView = (ImageView) itemHolder.getView(R.id.ktv_vip_player_icon);

        PlayerBase player = eventInfo.getEventPlayer();
        PlayerInfoView headerViewHelper = new PlayerInfoView(fragment, headImgLayout);
        headerViewHelper.setAvatarSize(DisplayUtil.dip2px(context, 45.0f));
        headerViewHelper.bind(player, false);

        // The PK record is optional for this row type and serves only as a fallback time source
        // below, so it may be null.
        PkRecordDetailInfo pkRecordDetailInfo = eventInfo.getExtra().getPkRecord();

        // 描述

        songDescView.setText("");
        // This row type never shows a song description, so the view is cleared and hidden on every
        // bind.
        songDescView.setVisibility(View.GONE);

        // The avatar area and the name area share one listener that carries the publisher's id and
        // the row position.
        OpusClickListener playerClickListener = new OpusClickListener(this, player.getPlayerId(), position);
        headImgLayout.setOnClickListener(playerClickListener);
        namelayout.setOnClickListener(playerClickListener);

        String createTime = "";
        // The event's own time wins when positive; otherwise the PK record's create time is used,
        // and with no PK record the time text stays empty.
        if (eventInfo.getEventTime() > 0) {
            createTime = TimeFormatter.formatTimeAgoOrDate(eventInfo.getEventTime(), false);
        } else if (pkRecordDetailInfo != null) {
            createTime = TimeFormatter.formatTimeAgoOrDate(pkRecordDetailInfo.getCreateTime(), false);
        }

        // With a positive opus count, the formatted count string comes first and the time text is
        // appended right after it; with a count of zero only the time shows.
        if (eventInfo.getOpusCount() > 0) {
            createTimeView.setText(context.getString(R.string.ktv_opus_publish_count_spot,
                    CommonUtil.formatCountInt(eventInfo.getOpusCount()))
                    + createTime);
        } else {
            createTimeView.setText(createTime);
        }

        userNameView.setText(player.getNickname());
        userNameView.requestLayout();
        PlayerFeeIconHelper playerFeeIconHelper = new PlayerFeeIconHelper(fragment, userNameView, vipView);
        playerFeeIconHelper.updateIcon(player);

        TextView contactsNameView = (TextView) itemHolder.getView(R.id.ktv_dynamic_contacts_name);
        View zoneContactsNickView = itemHolder.getView(R.id.ktv_zone_dynamic_contacts_nick);
        // Both contact views are hidden first and shown again only for a non-empty phone contact
        // nickname, so a holder bound earlier to another item does not keep that item's contact.
        contactsNameView.setVisibility(View.GONE);
        zoneContactsNickView.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(eventInfo.getPhoneContactNickname())) {
            contactsNameView.setVisibility(View.VISIBLE);
            zoneContactsNickView.setVisibility(View.VISIBLE);
            contactsNameView.setText(eventInfo.getPhoneContactNickname());
        }

        View wholeInfoView = itemHolder.getView(R.id.ktv_dynamic_invite_info);
        // One position listener serves both the invite info block and, at the end of bindView, the
        // whole-info layout; onItemClick treats both ids the same way.
        PositionClickListener clickListener = new PositionClickListener(this, position);
        wholeInfoView.setOnClickListener(clickListener);
        TextView levelView = (TextView) itemHolder.getView(R.id.ktv_player_level);
        // The level view is hidden before the binder receives it; when the view or the binder is
        // missing, its visibility is not touched.
        if (levelView != null && levelBinder != null) {
            levelView.setVisibility(View.GONE);
            levelBinder.bindMedalView(levelView, eventInfo);
        }
        TextView shareTitleView = (TextView) itemHolder.getView(R.id.ktv_share_title);
        TextView shareContentView = (TextView) itemHolder.getView(R.id.ktv_share_content);
        shareTitleView.setVisibility(View.GONE);
        shareContentView.setVisibility(View.GONE);
        // Cannot be null here because isInvalidEvent already rejected events without an invite
        // record; the title and description are each shown only when non-empty.
        InvitePKRecord invitePKRecord = eventInfo.getExtra().getInvitePKRecord();
        if (!StringUtils.isEmpty(invitePKRecord.getShareTitle())) {
            shareTitleView.setVisibility(View.VISIBLE);
            shareTitleView.setText(invitePKRecord.getShareTitle());
        }
        if (!StringUtils.isEmpty(invitePKRecord.getShareDesc())) {
            shareContentView.setVisibility(View.VISIBLE);
            shareContentView.setText(invitePKRecord.getShareDesc());
        }
        ImageView parentUserImg = (ImageView) itemHolder.getView(R.id.ktv_dynamic_parent_user_img);
        // The banner loads from a fixed address passed through ImageUrlUtil, with the same default
        // drawable shown while loading and on error.
        com.bumptech.glide.Glide.with(context).load(ImageUrlUtil.getImageUrl("http://images.example/v2/sing_img/e4d0ce5e4216f8665260c56b22afacd8.png"))
                .placeholder(R.drawable.ktvcom_kingpk_entrance_default)
                .error(R.drawable.ktvcom_kingpk_entrance_default)
                .into(parentUserImg);

        // The local variable is reused for the outer layout so that a tap anywhere on the row, not
        // just on the info block, opens the invite.
        wholeInfoView = itemHolder.getView(R.id.ktv_dynamic_whole_info_layout);
        wholeInfoView.setOnClickListener(clickListener);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    protected void onItemClick(View v, int position) {
        // The item is looked up again by position rather than captured at bind time, so the click
        // acts on whatever the source holds at that index now.
        EventInfo eventInfo = itemSource.getItemT(position);
        if (isInvalidEvent(eventInfo)) {
            return;
        }
        switch (v.getId()) {
            case R.id.ktv_dynamic_invite_info:
            case R.id.ktv_dynamic_whole_info_layout: {
                InvitePKRecord invitePKRecord = eventInfo.getExtra().getInvitePKRecord();
                PlayerBase playerBase = eventInfo.getEventPlayer();
                // The player is checked here because isInvalidEvent does not cover it; the invite
                // id and the player's id are passed to the invite page along with a constant
                // argument.
                if (invitePKRecord != null && playerBase != null) {
                    FragmentStartHelper.startKingPkInvite(context, invitePKRecord.getInvitePkId(), playerBase.getPlayerId(), 3);
                }
                break;
            }
        }
    }

    /**
     * True when the event, its extra data or its invite PK record is missing; bindView and
     * onItemClick both return early on true.
     */
    private boolean isInvalidEvent(EventInfo info) {
        return info == null
                || info.getExtra() == null
                || info.getExtra().getInvitePKRecord() == null;
    }

}
