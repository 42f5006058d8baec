package com.zaltatro.ktv.android.dynamic.delegate;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.EventAdapter;
import com.zaltatro.ktv.android.common.adapter.ItemHolder;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;
import com.zaltatro.ktv.android.song.helper.SongHelper;
import com.zaltatro.ktv.framework.common.sign.TimeFormatter;
import com.zaltatro.ktv.level.PlayerInfoView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The opus row of a feed (an opus posted, forwarded, praised or commented on): who posted it and
 * when, the opus's name and description, and its praise, comment, gift, share and "more" buttons
 * (a DynamicOpusActionUnit per row). The row opens the opus's page; the header opens the poster's
 * zone.
 */
public class OpusFeedDelegate extends ListHeaderDelegate {

    /** The feed's list type (hot 5, friends 1 or 7, nearby 6), which the action units report. */
    private final int listType;
    private final Map<ItemHolder, DynamicOpusActionUnit> actionUnits = new WeakHashMap<>();
    private SongHelper songHelper;

    public OpusFeedDelegate(KtvBaseFragment fragment, EventAdapter adapter, int itemType,
                            KtvPullToRefreshListView pullToRefreshListView, int listType) {
        super(fragment, adapter, itemType, pullToRefreshListView);
        this.listType = listType;
    }

    public void setSongHelper(SongHelper songHelper) {
        this.songHelper = songHelper;
        for (DynamicOpusActionUnit unit : actionUnits.values()) {
            unit.setSongHelper(songHelper);
        }
    }

    @Override
    public View inflateItemView(LayoutInflater inflater, EventInfo eventInfo) {
        return inflater.inflate(R.layout.ktv_dynamic_opus_feed_item, null);
    }

    @Override
    public int[] getViewIds() {
        return new int[]{R.id.ktv_dynamic_whole_info_layout, R.id.ktv_dynamic_head_img_layout,
                R.id.ktv_dynamic_user_name, R.id.ktv_dynamic_create_time, R.id.ktv_dynamic_opus_name,
                R.id.ktv_dynamic_song_description, R.id.ktv_dynamic_praise_layout, R.id.ktv_dynamic_praise_num,
                R.id.ktv_dynamic_btn_praise_layout, R.id.ktv_dynamic_btn_comment_layout, R.id.ktv_dynamic_btn_comment,
                R.id.ktv_dynamic_btn_gift_layout, R.id.ktv_dynamic_btn_gift, R.id.ktv_dynamic_btn_share_layout,
                R.id.ktv_dynamic_btn_share, R.id.ktv_dynamic_opus_item_menu_more};
    }

    @Override
    public void bindView(ItemHolder holder, EventInfo eventInfo, int position) {
        if (eventInfo == null) {
            return;
        }
        View wholeInfoView = holder.getView(R.id.ktv_dynamic_whole_info_layout);
        View headImgLayout = holder.getView(R.id.ktv_dynamic_head_img_layout);
        TextView userNameView = (TextView) holder.getView(R.id.ktv_dynamic_user_name);
        TextView createTimeView = (TextView) holder.getView(R.id.ktv_dynamic_create_time);
        TextView opusNameView = (TextView) holder.getView(R.id.ktv_dynamic_opus_name);
        TextView descView = (TextView) holder.getView(R.id.ktv_dynamic_song_description);

        PlayerBase player = eventInfo.getEventPlayer();
        new PlayerInfoView(fragment, headImgLayout).bind(player, false);
        userNameView.setText(player != null && player.getNickname() != null ? player.getNickname() : "");
        createTimeView.setText(eventInfo.getEventTime() > 0
                ? TimeFormatter.formatTimeAgoOrDate(eventInfo.getEventTime(), false) : "");

        OpusBaseInfo opus = eventInfo.getOpusBaseInfo();
        opusNameView.setText(opus != null && opus.getOpusName() != null ? opus.getOpusName() : "");
        String desc = opus != null ? opus.getDescr() : null;
        descView.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        descView.setText(desc == null ? "" : desc);

        if (player != null) {
            headImgLayout.setOnClickListener(new OpusClickListener(this, player.getPlayerId(), position));
        } else {
            headImgLayout.setOnClickListener(null);
        }
        wholeInfoView.setOnClickListener(new PositionClickListener(this, position));

        DynamicOpusActionUnit unit = actionUnits.get(holder);
        if (unit == null) {
            unit = new DynamicOpusActionUnit(fragment, this);
            unit.setSongHelper(songHelper);
            actionUnits.put(holder, unit);
        }
        unit.bind(holder, position, eventInfo, listType);
    }

    /** The row opens its opus's page. */
    @Override
    protected void onItemClick(View view, int position) {
        EventInfo eventInfo = itemSource.getItemT(position);
        if (eventInfo == null || eventInfo.getOpusBaseInfo() == null) {
            return;
        }
        clickedPosition = position;
        openOpusDetail(eventInfo.getOpusBaseInfo().getOpusId(), position);
    }
}
