/*
 * Restyles each row of the shared song list for a singer's detail page after the parent adapter
 * has built it. getView lets the superclass inflate or recycle the row. bindSongHolder then gives
 * the row a fixed height and shows the song's publish time. When the config switch is on and the
 * list is not in edit mode, it also shows a stub-inflated tag that opens the singer page.
 * updateFeeTag adds a publisher strip, but only for the song that is playing. The arrow icon and
 * the outlined tag background are rebuilt in updateSkin and shared by every row, so skin changes
 * reach rows only through updateSkin and the rebind it triggers.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.adapter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailSongFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.util.SingerColors;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.netmusic.bills.songlist.SongListAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class SingerSongAdapter extends SongListAdapter implements SkinAware {

    /**
     * Kept with its concrete type so that getFragmentContext and the click trace can use the
     * singer detail fragment without casting getFragment().
     */
    private SingerDetailSongFragment fragment8;

    /**
     * Transparent, rounded, hairline-bordered drawable set as the background of every row's tag
     * text; updateSkin replaces it with a new instance rather than changing it.
     */
    private GradientDrawable strokeBackground;
    private GradientDrawable pillBackground;

    /**
     * Arrow shown in the playing song's publisher strip, tinted with the headline text color on
     * each skin update.
     */
    private Drawable publishIcon;

    public SingerSongAdapter(SingerDetailSongFragment fragment, boolean isEdit, View.OnClickListener listener,
                             CommentListCallback commentListCallback, Menu menuListItemMenu,
                             Menu menuImageMore, short showLetterType) {
        super(fragment, isEdit, listener, commentListCallback, menuListItemMenu, menuImageMore, showLetterType);
        this.fragment8 = fragment;
        // Assigned after super() returns, so it overrides whatever the superclass constructor set
        // before any row is bound.
        this.musicCloudLocalCheck = false;
        // Builds the shared drawables before the first bind, because bindSongHolder and
        // updateFeeTag use them without null checks.
        updateSkin();
    }

    /** The position (header rows left out) of the list's footer row, which follows the songs. */
    public int getFooterPosition() {
        // Equals the song count: with 20 songs the last song sits at 19 and the footer at 20.
        return getCount();
    }

    @Override
    public void updateSkin() {
        // 初始化发布标签图标相关
        publishIcon = getFragment().getResources().getDrawable(R.drawable.f29).mutate();
        SkinManager2.getInstance();
        // mutate() above gives this drawable its own state, so the color filter tints only this
        // copy and not other drawables loaded from the same resource.
        publishIcon.setColorFilter(
                SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)));

        // 描边背景
        strokeBackground = new GradientDrawable();
        strokeBackground.setColor(0x00000000); // 透明填充
        // The 15dp corners and the half-dip stroke, at 30% of the secondary text color, give an
        // outlined capsule with a see-through middle.
        strokeBackground.setCornerRadius(DisplayUtils.dpToPx(15f));
        strokeBackground.setStroke(DisplayUtil.dipToPx(getFragmentContext(), 0.5f),
                SkinManager2.getInstance().getColorWithAlpha(SkinColorType.SECONDARY_TEXT, 0.3f)); // 边框色


        // 胶囊实心背景
        pillBackground = new GradientDrawable();
        pillBackground.setCornerRadius(DisplayUtils.dpToPx(27f));
        pillBackground.setColor(SkinManager2.getInstance().getMixedColor(SkinColorType.LINE, 0.4f));
        pillBackground.invalidateSelf();
        // Rebinds the visible rows so they pick up the new drawable instances; until then, rows
        // bound earlier still hold the old ones.
        notifyDataSetChanged();
    }

    /**
     * 获取歌手详情页的Context
     */
    private Context getFragmentContext() {
        return fragment8.getContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or recycles the row and does the standard binding; this adapter
        // only restyles on top of it.
        View view = super.getView(position, convertView, parent);

        // A null view, or a row whose tag is not this ViewHolder, is returned untouched.
        if (view != null && view.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) view.getTag();
            bindSongHolder(holder, getSongAt(position));
        }
        return view;
    }

    /**
     * 设置歌曲信息
     */
    private void bindSongHolder(ViewHolder holder, KGSong song) {
        // 歌曲item尺寸和间距
        ViewUtils.setViewSize(holder.contentView, -1, DisplayUtil.dip2px(getFragment().getContext(), 70f));
        // 16 is Gravity.CENTER_VERTICAL, so the content is centred vertically within the fixed
        // 70dp height.
        ViewUtils.setGravity(holder.contentView, 16);
        // 自适应布局
        ViewUtils.setLinearLayoutParams(holder.subtitleText, -2, -2, 1);
        // The subtitle and its parent both wrap their content, so the date tag sizes to its text
        // instead of stretching.
        ViewUtils.setViewSize((View) holder.subtitleText.getParent(), -2, -2);
        // Rows show the time through SingerColors.normalizeDate, while the playing song's strip
        // formats the same value with DateUtils2.formatDate.
        holder.subtitleText.setText(SingerColors.normalizeDate(song.getPublishTime()));
        holder.titleText.setTextSize(15f);
        holder.subtitleText.setTextSize(10f);
        holder.subtitleText.setGravity(Gravity.CENTER);
        ViewUtils.setViewSize(holder.subtitleText, -2, DisplayUtil.dip2px(getFragmentContext(), 15f));

        holder.coverMask.setVisibility(View.GONE);

        // 底部对齐
        ViewUtils.setGravity(holder.rowContainer, Gravity.BOTTOM);

        if (isPublishFeatureEnabled()) { // 判断歌手详情的“发布”配置信息
            // 占位标签初始化
            if (holder.placeholderView == null) {
                // Inflated once per holder, because a ViewStub leaves the hierarchy after
                // inflate(); recycled rows reuse placeholderView instead of looking the stub up
                // again.
                ViewStub stub = (ViewStub) holder.itemView.findViewById(R.id.ipy);
                holder.placeholderView = stub.inflate();
                holder.subtitleView = (TextView) holder.placeholderView.findViewById(R.id.lbg);
                holder.subtitleView.setVisibility(View.VISIBLE);

                Context context = getFragment().getContext();
                int padding = DisplayUtil.dip2px(context, 5f);
                ViewUtils.setViewSize(holder.placeholderView, -2, -2);
                // 5dp at the sides and 7.5dp on top; this 7.5dp replaces the top padding that
                // rowContainer drops while the tag is visible, so the row's vertical offset stays
                // the same.
                holder.placeholderView.setPadding(padding,
                        DisplayUtil.dip2px(getFragmentContext(), 7.5f), padding, 0);
            }

            // 胶囊描边
            holder.subtitleView.setBackgroundDrawable(strokeBackground);

            // 胶囊点击事件
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Data collection failures are swallowed so that the navigation below
                        // still runs.
                        DataCollector.getInstance().collect(v);
                    } catch (Throwable throwable) {
                        // 采集异常，跳过
                    }
                    // 歌手信息
                    long singerId = 0;
                    // A singer id of 0 and an empty name are passed on when the host fragment is
                    // not a SingerDetailSongFragment.
                    String singerName = "";
                    if (getFragment() instanceof SingerDetailSongFragment) {
                        singerId = ((SingerDetailSongFragment) getFragment()).getSingerId();
                        singerName = ((SingerDetailSongFragment) getFragment()).getSingerName();
                    }

                    // 跳转并上报点击
                    SingerPageNavigator.openSingerActivity(getFragment(), singerId, singerName, song);
                    // The trace is built from fragment8 rather than getFragment() and carries the
                    // clicked song's mix id.
                    StatisticsReporter.onEvent(SingerColors.buildSingerTrace(EasyTraceKeys.CLICK_SINGER_SONG_ENTRY,
                            fragment8, song.getMixId()));
                }
            };
            // A new listener is set on every bind so that the captured song matches the row's
            // current position after recycling.
            holder.placeholderView.setOnClickListener(onClickListener);
            // Edit mode hides the tag even when the feature switch is on.
            if (isEditMode()) {
                holder.placeholderView.setVisibility(View.GONE);
            } else {
                holder.placeholderView.setVisibility(View.VISIBLE);
            }
        } else if (holder.placeholderView != null) {
            // A tag inflated while the switch was on stays in the recycled row, so it must be
            // hidden here; holders that never inflated one need nothing.
            holder.placeholderView.setVisibility(View.GONE);
        }

        // 占位标签可见时去掉顶部内边距
        if (holder.placeholderView != null && holder.placeholderView.getVisibility() == View.VISIBLE) {
            holder.rowContainer.setPadding(0, 0, 0, 0);
        } else {
            // Without a visible tag, the container supplies the 7.5dp top gap itself.
            holder.rowContainer.setPadding(0, DisplayUtil.dip2px(getFragmentContext(), 7.5f), 0, 0);
        }

        // 发布标签
        updateFeeTag(holder, song);
    }

    /**
     * Read on every bind, so a changed switch takes effect the next time a row is bound.
     */
    private boolean isPublishFeatureEnabled() {
        return ConfigManager.getInstance().getAsBoolean(AppConstants.SINGER_PUBLISH_ENTRY_SWITCH);
    }

    /**
     * 设置发布标签
     */
    private void updateFeeTag(ViewHolder holder, KGSong song) {
        // Hidden first, so a recycled row that showed the strip for an earlier playing song loses
        // it unless this song passes the checks below.
        if (holder.rankView != null) {
            holder.rankView.setVisibility(View.GONE); // 默认隐藏
        }

        // 判断当前条目是否正在播放
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(song) && !isEditMode()) {
            // 发布信息不为空时显示
            if (!StringUtils.isEmpty(song.getPublishTime()) && !StringUtils.isEmpty(song.getPublisherName())) {
                // 初始化发布标签视图
                if (holder.rankView == null) {
                    // Inflated lazily and only on a playing row; the child views are looked up in
                    // the inflated view because the stub is gone after inflate().
                    ViewStub stub = (ViewStub) holder.itemView.findViewById(R.id.lbc);
                    View view = stub.inflate();
                    holder.rankView = view;
                    holder.durationView = (TextView) view.findViewById(com.zaltatro.common.R.id.song_playing_publish_name);
                    holder.countView = (TextView) view.findViewById(com.zaltatro.common.R.id.song_playing_publish_time);
                    holder.arrowIcon = (ImageView) view.findViewById(com.zaltatro.common.R.id.song_playing_publish);
                    ViewUtils.setViewSize(holder.arrowIcon, DisplayUtil.dip2px(getFragment().getContext(), 3f),
                            DisplayUtil.dip2px(getFragment().getContext(), 5.5f));
                }

                // The shared publishIcon is assigned on every bind, so a rebind after a skin
                // change swaps in the newly tinted icon.
                holder.arrowIcon.setImageDrawable(publishIcon);
                holder.rankView.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
                // Reached only when both the publish time and the publisher name are non-empty;
                // otherwise the strip stays hidden from the first step.
                holder.durationView.setText("发布者：" + song.getPublisherName());
                holder.countView.setText("发行时间：" + DateUtils2.formatDate(song.getPublishTime()));
                // 设置标签点击事件
                holder.rankView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().collect(v);
                        } catch (Throwable throwable) {
                            // 采集异常，跳过
                        }
                        SingerPageNavigator.openSelfPublishPage(getFragment()); // 跳转到自发布页
                        // 上报埋点
                        StatisticsReporter.onEvent(new EasyTraceTask(EasyTraceKeys.CLICK_PUBLISH_SONG)
                                .setFo(getFragment().getSourcePath())
                                .setSvar1("我要发歌")
                                .setSvar2(String.valueOf(getFragment().getThisPage()))
                                .setAbsSvar3(getFragment().getPagePath()));
                    }
                });
                holder.rankView.setVisibility(View.VISIBLE); // 显示标签
            }
            // 更新文字颜色
            holder.titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            // The recolouring and the hidden playing icon apply to the playing row even when
            // missing publish info keeps the strip hidden; rows that are not playing, and every
            // row in edit mode, are not touched by this block.
            holder.subtitleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            // 隐藏正在播放图标
            holder.playingIcon.setVisibility(View.INVISIBLE);
        }
    }
}
