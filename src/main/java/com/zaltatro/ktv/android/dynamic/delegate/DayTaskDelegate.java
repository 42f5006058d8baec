/*
 * Renders the daily task row in the feed: the whole row is hidden when the event lacks extra data
 * or an event player, otherwise avatar, nickname, time line, flower count and an optional medal
 * view are filled in. The delegate is itself the click listener for the row container and the task
 * center button, and handleItemClick sends both to the task center after a login check and a
 * tracking event. Medal binding runs only after setEventBinder has supplied a non-null
 * RoomUserStatusDelegate.
 */
package com.zaltatro.ktv.android.dynamic.delegate;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinTextWithDrawable;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.glide.CircleTransformation;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.EventAdapter;
import com.zaltatro.ktv.android.common.adapter.ItemHolder;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.framework.common.sign.TimeFormatter;
import com.zaltatro.ktv.level.PlayerInfoView;
import com.zaltatro.ktv.level.RoomUserStatusDelegate;
import com.zaltatro.ktv.statistics.EventTracker;

/**
 * @Description: 日常任务展示类
 */
public class DayTaskDelegate extends BaseDynamicDelegate implements View.OnClickListener {

    /**
     * Optional medal binder; stays null unless setEventBinder is called, and bindView then skips
     * the level view.
     */
    private RoomUserStatusDelegate eventBinder;

    public DayTaskDelegate(KtvBaseFragment fragment, EventAdapter ktvDynamicFragmentAdapter, int itemType) {
        super(fragment, ktvDynamicFragmentAdapter, itemType);
    }

    /**
     * Rows bound here send their clicks to onClick below, not through PositionClickListener, so
     * there is nothing to dispatch.
     */
    @Override
    protected void onItemClick(View view, int position) {
    }

    @Override
    public View createItemView(LayoutInflater inflater, EventInfo eventInfo) {
        // Inflated without a parent, so layout params of the root come from whatever container
        // later adds it.
        return inflater.inflate(R.layout.ktvcom_dynamic_day_task_item, null);
    }

    @Override
    public int[] getViewIds() {
        // Each id listed is one that bindView looks up with holder.getView.
        return new int[]{
                R.id.ktv_dynamic_whole_info_layout,
                R.id.ktv_dynamic_head_img_layout,
                R.id.ktv_dynamic_user_name,
                R.id.ktv_dynamic_create_time,
                R.id.ktv_event_player_head_img,
                R.id.ktv_day_task_flower_num,
                R.id.ktv_go_task_center,
                R.id.ktv_dynamic_line,
                R.id.ktv_player_level
        };
    }

    @Override
    public void bindView(ItemHolder holder, EventInfo item, int position) {
        View layoutWhole = holder.getView(R.id.ktv_dynamic_whole_info_layout);
        // Rows missing extra data or a player are collapsed instead of showing partial content.
        if (item.getExtra() == null || item.getEventPlayer() == null) {
            if (layoutWhole != null){
                layoutWhole.setVisibility(View.GONE);
            }
            return;
        }
        // Restores visibility, so a row view previously collapsed by the branch above shows again
        // when bound with complete data.
        layoutWhole.setVisibility(View.VISIBLE);
        holder.getView(R.id.ktv_dynamic_line).setVisibility(View.GONE);
        View layoutHead = holder.getView(R.id.ktv_dynamic_head_img_layout);
        // A fresh PlayerInfoView is built on every bind; the 32dp avatar size is converted to
        // pixels for the current screen density.
        PlayerInfoView playerLevelBinder = new PlayerInfoView(fragment,layoutHead);
        playerLevelBinder.setAvatarSize(DisplayUtil.dip2px(context, 32));
        playerLevelBinder.bind(item.getEventPlayer(),true);
        layoutWhole.setOnClickListener(this);
        TextView tvTime = (TextView) holder.getView(R.id.ktv_dynamic_create_time);
        String timeStr = "";
        // An event time of zero or less leaves the time text empty.
        if (item.getEventTime() > 0) {
            timeStr = TimeFormatter.formatTimeAgoOrDate(item.getEventTime(), false);
        }
        //发布作品数
        if (item.getOpusCount() > 0) {
            // The formatted count prefix is followed directly by the time text; with no opuses and
            // no event time the view ends up with an empty string.
            tvTime.setText(context.getString(R.string.ktv_opus_publish_count_spot,
                    CommonUtil.formatCountInt(item.getOpusCount())) + timeStr);
        } else {
            tvTime.setText(timeStr);
        }
        ((TextView) holder.getView(R.id.ktv_day_task_flower_num)).setText(context.getString(R.string.ktv_day_task_flower_num,
                item.getExtra().getFlowerNum()));
        ((TextView) holder.getView(R.id.ktv_dynamic_user_name)).setText(item.getEventPlayer().getNickname());
        // Both the button and the row container use this delegate as listener, and handleItemClick
        // treats them the same.
        SkinTextWithDrawable button = (SkinTextWithDrawable) holder.getView(R.id.ktv_go_task_center);
        button.setSkinColorType(SkinColorType.SECONDARY_TEXT);
        button.setOnClickListener(this);
        ImageView eventPlayerImg = (ImageView) holder.getView(R.id.ktv_event_player_head_img);
        // Loads the avatar cropped to a circle, showing the default singer image until loading
        // completes.
        Glide.with(context).load(ImageUrlUtil.formatHeadUrl(item.getEventPlayer().getHeadImg()))
                .placeholder(R.drawable.icon_singer_image_default)
                .bitmapTransform(new BitmapTransformation[]{new CircleTransformation(context)})
                .into(eventPlayerImg);
        TextView textView = (TextView) holder.getView(R.id.ktv_player_level);
        // The level view is hidden before bindMedalView receives it, so it stays hidden unless
        // that call shows it.
        if (textView != null&&eventBinder!=null){
            textView.setVisibility(View.GONE);
            eventBinder.bindMedalView(textView,item);
        }
    }

    @Override
    public void onClick(View view) {
        // A tracking failure is swallowed so navigation still happens.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        handleItemClick(view);
    }


    /**
     * Any other view id is ignored; when ensureLogin returns false neither the tracking event nor
     * navigation happens.
     */
    public void handleItemClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ktv_dynamic_whole_info_layout || viewId == R.id.ktv_go_task_center) {
            if (!DisplayUtils.ensureLogin(context)) {
                return;
            }
            EventTracker.onEventWithValue(fragment.getContext(), "ktv_mission_center_show","4");
            FragmentStartHelper.startFragment3("TaskCenterFragment", null);
        }
    }

    public void setEventBinder(RoomUserStatusDelegate eventBinder) {
        this.eventBinder = eventBinder;
    }
}
