/*
 * Binds ringtone rows in a list. getView inflates a row or reuses a recycled one, caches its child
 * views in a ViewHolder, then fills in text, the cover image, tag icons, a playing animation and
 * skin colours from the item at that position. Skin colours and colour filters are read once into
 * fields and reused for every row until onSkinChanged reloads them. Tapping a row's click area
 * calls showMoreDialog, which stores selectedPosition and edits the shared moreMenu;
 * onMoreMenuItemClick then acts on that stored position. The SIM-card flag decides whether
 * ringtones of type 1 to 3 show the ringback icon or the hot/new tags.
 */
package com.zaltatro.android.app.tabting.recommend.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.adapter.ClickableRingtoneAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.config.RingRightMenu;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsSkinActivity;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.module.ringtone.RingtoneHelper;
import com.zaltatro.common.module.ringtone.model.ImageRingtone;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.listenCountImage;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.SkinBasicAlphaImageView;
import com.zaltatro.framework.service.ringtone.KGRingtonePlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 铃声适配器
 */
public class RingtoneAdapter extends ClickableRingtoneAdapter implements AdapterView.OnItemClickListener {

    public static final String TAG = RingtoneAdapter.class.getName();
    private Menu menu;
    protected Context context;
    /**
     * Built once for the adapter and shared by every more-options dialog. toggleDeleteMenuItem
     * adds or removes the delete entry on it before each dialog opens, so its content matches the
     * last row opened.
     */
    private Menu moreMenu;
    private DelegateFragment fragment;
    private String title;

    private boolean showHotTag = false, showRbtIcon = true, showLatestTag = true, showPlayingIcon = false;
    private int pageIndex = 0;
    private boolean isSelected = false;
    private String menuAlign = "left";
    private String emptyText = "";
    /**
     * Row whose more-options dialog was opened last. It stays -1 until showMoreDialog runs, and
     * applyRingtoneSelection skips its animation while it is negative.
     */
    private int selectedPosition = -1;
    private float itemMargin;
    private int cornerRadius;
    private int textSize;
    private ListMoreDialog.ListMoreAdapter moreDialogMenu;
    /**
     * True unless the SIM type read from listenCountImage is "nonecard". It is read at
     * construction and by refreshHasSimCard, not on every bind.
     */
    boolean hasSimCard;
    /**
     * These colours and filters are cached by refreshSkinColors so that getView does not query the
     * skin manager for each row.
     */
    int commonWidgetColor;
    int basicWidgetColor;
    int primaryTextColor;
    int headlineTextColor;
    ColorFilter commonWidgetFilter;
    ColorFilter basicWidgetFilter;
    int secondaryTextColor;
    int boldLineColor;

    @Override
    public ImageRingtone getItem(int position) {
        return getRingtone(position);
    }

    /**
     * The fragment's activity is cast to AbsSkinActivity for the superclass, so the fragment must
     * be attached to such an activity. context is assigned before initDimensions and
     * refreshSkinColors run because the dimension helpers read it.
     */
    public RingtoneAdapter(DelegateFragment fragment, View.OnClickListener adapterlistener, Menu menu, String title) {
        super((AbsSkinActivity) fragment.getActivity(), adapterlistener);
        this.menu = menu;
        this.context = fragment.getActivity();
        this.moreMenu = RingRightMenu.buildRightMenu(context);
        this.fragment = fragment;
        this.title = title;
        itemMargin = context.getResources().getDimension(R.dimen.ajk);
        initDimensions();
        refreshSkinColors();
        hasSimCard = !listenCountImage.getSimCardType().equals("nonecard");
    }
    
    /**
     * 重新读取是否插有SIM卡.
     */
    public void refreshHasSimCard(){
    	hasSimCard = !listenCountImage.getSimCardType().equals("nonecard");
    }

    private void refreshSkinColors() {
        primaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        secondaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        headlineTextColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        commonWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        basicWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        boldLineColor = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
        basicWidgetFilter = SkinManager2.getColorFilter(basicWidgetColor);
        commonWidgetFilter = SkinManager2.getColorFilter(commonWidgetColor);
    }

    public void initDimensions() {
        // The values are converted for the current screen density. For example, 6 dp becomes 12 px
        // at density 2.0.
        cornerRadius = DisplayUtils.dip2px(context, 6.0f);
        textSize = DisplayUtil.sp2px(context, 7.5f);
    }

    
    public ImageRingtone getRingtone(int position){
        // Out-of-range positions, including -1, return null instead of throwing. getItem, the
        // click handlers and showMoreDialog all rely on this and check for null.
        if(position >= 0 && position < mDatas.size()){
            return mDatas.get(position);
        }else{
            return null;
        }
    }

    public void onSkinChanged() {
        refreshSkinColors();
        notifyDataSetChanged();
    }

    /**
     * Holds the child views of one inflated row. It is stored as the row's tag so a recycled row
     * skips findViewById.
     */
    protected class ViewHolder {
        // 条目外层布局，用于调整上边距
        RelativeLayout itemLayout;
        View clickArea;

        // 显示标题
        TextView titleText;
        TextView durationText;
        TextView playCountText;
        KGImageView moreIcon;
        KGCornerImageView coverImage;
        KGCornerImageView coverSmallImage;
        KGCornerImageView playButtonImage;
        ImageView playingIcon;
        ImageView rankIcon;
        KGImageView hotIcon;
        KGImageView latestIcon;
        KGImageView rbtIcon;
        KGImageView rbtTag;
        // 条目背景布局
        RelativeLayout rootBackground;
        TextView songNameText;
        // 歌曲名
        View songNameLayout;
        /** vip tag **/
        SkinBasicAlphaImageView vipTag;

    }

    /**
     * playTag is the row's playing icon view. It is hidden first in every branch, so the playing
     * icon and the "latest" tag share one view.
     */
    public void setupRbtIcons(Ringtone item, ImageView playTag, ViewHolder holder) {
        if (!hasSimCard) {
            playTag.setVisibility(View.GONE);
            holder.rbtIcon.setVisibility(View.GONE);
            holder.rbtTag.setVisibility(View.GONE);
            setupTagIcons(item, playTag, holder);
        } else {
            // A SIM card is present but the type is not 1, 2 or 3, so the row falls back to the
            // hot/new tags, the same as when there is no SIM card.
            if (item.getType() != 1
                    && item.getType() != 2
                    && item.getType() != 3) {
                playTag.setVisibility(View.GONE);
                holder.rbtTag.setVisibility(View.GONE);
                holder.rbtIcon.setVisibility(View.GONE);
                setupTagIcons(item, playTag, holder);
            } else {
                playTag.setVisibility(View.GONE);
                // Ringback rows always show the ringback icon and never show the hot/new tags.
                holder.rbtIcon.setVisibility(View.VISIBLE);
                holder.rbtTag.setVisibility(View.VISIBLE);
                holder.rbtIcon.setImageResource(com.zaltatro.common.R.drawable.ring_adapter_item_rbt);
            }

        }
    }

    /**
     * rankIcon carries the rotating animation. coverSmallImage is shown only while the item's play
     * state is 2.
     */
    public void updatePlayingIndicator(Ringtone item, ImageView rankIcon, ImageView coverSmallImage) {
        // 播放状态 2 表示正在播放
        if (item.getPlayState() == 2) {
            coverSmallImage.setVisibility(View.VISIBLE);

            setPlayingAnimation(rankIcon, true);
        } else {
            coverSmallImage.setVisibility(View.GONE);
            setPlayingAnimation(rankIcon, false);
        }
    }

    /**
     * 设置动画
     */
    public void setPlayingAnimation(final ImageView playingIcon, boolean toPlay) {

        if (toPlay) {
            // Visibility serves as the "already animating" flag. Rebinding the same playing row on
            // every getView therefore does not restart the animation from its first frame.
            if (playingIcon.getVisibility() == View.VISIBLE)// 动画已经显示，无需处理
                return;
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.a5);
            // Fill-after keeps the last animated transform once the animation ends instead of
            // snapping back.
            anim.setFillAfter(true);
            anim.setFillEnabled(true);
            anim.setInterpolator(new LinearInterpolator());
            playingIcon.startAnimation(anim);
            playingIcon.setVisibility(View.VISIBLE);

        } else {
            // The animation is cleared as well as hidden so that the next call with toPlay true
            // starts it fresh; that call only proceeds once the icon is not visible.
            playingIcon.clearAnimation();
            playingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * hotOrNew 0 hides every tag, 1 shows the "hottest" image in rbtIcon, and 2 shows the "latest"
     * image in playTag. Any other value changes nothing, and the views stay hidden because both
     * callers hide them first.
     */
    private void setupTagIcons(Ringtone item, ImageView playTag, ViewHolder holder) {
        if (item.getHotOrNew() == 0) {
            playTag.setVisibility(View.GONE);
            holder.rbtIcon.setVisibility(View.GONE);
            holder.rbtTag.setVisibility(View.GONE);
        } else if (item.getHotOrNew() == 1) {
            playTag.setVisibility(View.GONE);
            holder.rbtIcon.setVisibility(View.VISIBLE);
            holder.rbtIcon.setImageResource(com.zaltatro.common.R.drawable.ring_adapter_item_hottest);
            holder.rbtTag.setVisibility(View.VISIBLE);
        } else if (item.getHotOrNew() == 2) {
            playTag.setVisibility(View.VISIBLE);
            playTag.setImageResource(com.zaltatro.common.R.drawable.ring_adapter_item_latest);
            holder.rbtIcon.setVisibility(View.GONE);
            holder.rbtTag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // item is null when the position is out of range. Binding below then skips the text and
        // icons but still sets the highlight colours.
        final ImageRingtone item = getRingtone(position);
        String cover = "";
        if (item != null && item.getRingImg() != null) {
            cover = item.getRingImg().getHeadUrl();
        }

        // A new row is inflated only when there is no recycled view. Otherwise its holder is taken
        // from the view's tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.bmi, null);
            holder = new ViewHolder();
            holder.rootBackground = (RelativeLayout) convertView.findViewById(R.id.dal);

            holder.coverImage = (KGCornerImageView) convertView.findViewById(R.id.d0m);
            holder.coverSmallImage = (KGCornerImageView) convertView.findViewById(R.id.k1u);
            holder.playButtonImage = (KGCornerImageView) convertView.findViewById(R.id.k1v);
            holder.rankIcon = (ImageView) convertView.findViewById(R.id.avl);
            holder.titleText = (TextView) convertView.findViewById(R.id.dn3);
            holder.songNameText = (TextView) convertView.findViewById(R.id.djh);
            holder.playCountText = (TextView) convertView.findViewById(R.id.d_b);
            holder.durationText = (TextView) convertView.findViewById(R.id.d_c);
            holder.playingIcon = (ImageView) convertView.findViewById(R.id.k1x);
            holder.hotIcon = (KGImageView) convertView.findViewById(R.id.k21);
            holder.latestIcon = (KGImageView) convertView.findViewById(R.id.k1z);
            holder.moreIcon = (KGImageView) convertView.findViewById(R.id.k20);
            holder.rbtTag = (KGImageView) convertView.findViewById(R.id.k1y);
            holder.rbtIcon = (KGImageView) convertView.findViewById(R.id.k1w);

            holder.clickArea = convertView.findViewById(R.id.k0k);
            holder.vipTag = (SkinBasicAlphaImageView) convertView.findViewById(R.id.nn);
            // This listener is attached once per inflated view, so it must not capture the item.
            // It reads the current position from the R.id.cjc tag, which is refreshed on every
            // bind.
            holder.clickArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A failure in click tracking is swallowed so the click itself is still
                    // handled.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable th) {
                    }
                    handleClick(v);
                }

                public void handleClick(View v) {
                    Object obj = v.getTag(R.id.cjc);

                    // The tag is checked to be a non-negative Integer before use. A row bound with
                    // a null item never gets this tag set, so a click there does nothing.
                    if (obj != null && obj instanceof Integer) {
                        Integer viewPosition = (Integer) obj;
                        if (viewPosition > -1) {
                            ImageRingtone cur = getRingtone(viewPosition);
                            String svar1 = "";
                            if (cur != null) {
                                // Only items whose recommend flag is 1 send a non-empty svar1 with
                                // the more-click event.
                                svar1 = cur.getIs_kg_recommend() == 1 ? "猜你喜欢歌曲" : "";
                                StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(),
                                        EasyTraceKeys.RINGTONE_MORE_CLICK).setSvar1(svar1);
                                StatisticsReporter.report(event);
                            }

                            showMoreDialog(viewPosition);
                        }

                    }
                }
            });
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.fd);
            holder.songNameLayout = convertView.findViewById(com.zaltatro.common.R.id.song_name_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This listener is replaced on every bind and captures the final item of this bind. The
        // null check uses the position tag, but the name and image URLs come from the captured
        // item.
        holder.playButtonImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {
                }
                handleClick(v);
            }
            
            public void handleClick(View v) {
                if (v != null) {
                    // The position is read from the R.id.fp tag set during binding and passed to
                    // getRingtone, which returns null for out-of-range positions.
                    Integer position = (Integer) v.getTag(R.id.fp);
                    ImageRingtone ringtone = getRingtone(position);
                    String bannerUrl = "";
                    if (ringtone != null && ringtone.getRingImg() != null) {
                        bannerUrl = item.getRingImg().getBigUrl();
                        // If the big image URL is empty or the literal text "null", the small
                        // image URL is used instead.
                        if (TextUtils.isEmpty(bannerUrl) || bannerUrl.equals("null")) {
                            bannerUrl = item.getRingImg().getSmallUrl();
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("name", item.getName());
                    bundle.putString("bannerUrl", bannerUrl);
                    bundle.putString("pageFrom", "RingtoneTab");
                    NavigationUtils.startRingtoneTopicFragment(fragment, bundle);
                }
            }
        });
        holder.titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        // 正在播放的铃声高亮显示
        if ((KGRingtonePlaybackServiceUtil.isRingtoneEqualsDataSource(item) && KGRingtonePlaybackServiceUtil
                .isPlayingRingtone()) || item != null && item.getPlayState() == 2) {
            holder.songNameText.setTextColor(headlineTextColor);
            holder.titleText.setTextColor(headlineTextColor);
            holder.playCountText.setTextColor(headlineTextColor);
            holder.durationText.setTextColor(headlineTextColor);
            holder.titleText.getPaint().setFakeBoldText(true);
            holder.songNameText.getPaint().setFakeBoldText(true);
            holder.playCountText.getPaint().setFakeBoldText(true);
            holder.durationText.getPaint().setFakeBoldText(true);
            holder.hotIcon.setColorFilter(commonWidgetFilter);
            holder.latestIcon.setColorFilter(commonWidgetFilter);
            holder.moreIcon.setColorFilter(commonWidgetFilter);
            holder.rootBackground.setBackgroundColor(boldLineColor);
        } else {
            // Every colour, bold flag and filter is reset here because a recycled row may still
            // carry the highlighted style from an earlier item.
            holder.songNameText.setTextColor(secondaryTextColor);
            holder.playCountText.setTextColor(secondaryTextColor);
            holder.durationText.setTextColor(secondaryTextColor);
            holder.titleText.setTextColor(primaryTextColor);
            holder.titleText.getPaint().setFakeBoldText(false);
            holder.songNameText.getPaint().setFakeBoldText(false);
            holder.playCountText.getPaint().setFakeBoldText(false);
            holder.durationText.getPaint().setFakeBoldText(false);
            holder.hotIcon.setColorFilter(basicWidgetFilter);
            holder.latestIcon.setColorFilter(basicWidgetFilter);
            holder.moreIcon.setColorFilter(basicWidgetFilter);
            holder.rootBackground.setBackgroundColor(context.getResources().getColor(R.color.a44));
        }

        if (item != null) {
            holder.titleText.requestLayout();
            holder.clickArea.setVisibility(View.VISIBLE);
            // Glide loads the cover asynchronously and shows the default singer image until it
            // arrives. An empty cover URL shows that image directly.
            if (!TextUtils.isEmpty(cover)) {
                com.bumptech.glide.Glide.with(context).load(cover).placeholder(com.zaltatro.common.R.drawable.ring_other_singer).into(holder.coverImage);
            } else {
                holder.coverImage.setImageResource(com.zaltatro.common.R.drawable.ring_other_singer);
            }
            // Position tags are rewritten on each bind so that listeners on recycled views resolve
            // the row currently shown.
            holder.coverImage.setTag(R.id.fp, Integer.valueOf(position));
            holder.playButtonImage.setTag(R.id.fp, Integer.valueOf(position));
            String itemTitle = item.getName();
            holder.titleText.setText(itemTitle);
            holder.songNameText.setText(item.getName());
            holder.playCountText.setText(item.getDuration()+"");
            holder.durationText.setText(formatPlayCount(item.getPlayTimes()));
            // The tag icons are set before the playing indicator, and each touches a different set
            // of views.
            setupRbtIcons(item, holder.playingIcon, holder);
            updatePlayingIndicator(item, holder.rankIcon, holder.coverSmallImage);
            
            holder.clickArea.setTag(R.id.cjc, Integer.valueOf(position));
        }
        convertView.setTag(1879048191, item.getId());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams();
        // The first row takes a different top margin from the rest. Because every bind sets the
        // margin, a recycled view moved to or from position 0 gets the correct spacing.
        if (position == 0) {
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(
                    com.zaltatro.common.R.dimen.kg_x_main_discovery_tab_container_padding_bottom);
        } else {
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(
                    com.zaltatro.common.R.dimen.kg_x_rec_newsong_item_margin_bottom);
        }
        // The modified params are set back so the layout picks up the new top margin.
        holder.itemLayout.setLayoutParams(layoutParams);
        return convertView;
    }
    
    /** 换算播放次数单位. */
    public static String formatPlayCount(long duration) {
        // The sign is dropped, so -500 returns "500". Values under 10000 are returned as plain
        // digits; for example, 9999 returns "9999".
        long num = Math.abs(duration);
        boolean tenThousand = num >= 10000;

        if (tenThousand) {
            BigDecimal result = new BigDecimal(num);
            // Counts of 10000 or more are divided by 10000 and rounded half-up to a whole number.
            // For example, 123456 gives 12.3456, which becomes "12", and 15000 gives 1.5, which
            // becomes "2".
            result = result.divide(new BigDecimal(10000), 0, RoundingMode.HALF_UP);
            // The result is capped at 9999. For example, 99995000 divides to 9999.5, rounds to
            // 10000 and is then limited to "9999".
            result = result.compareTo(BigDecimal.valueOf(9999)) > 0 ? BigDecimal.valueOf(9999) : result;
            return result.toPlainString() + "";
        } else {
            return String.valueOf(num);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
    }

    /**
     * Runs the chosen more-menu action on the row stored in selectedPosition by showMoreDialog,
     * not on the view that was tapped.
     */
    private void onMoreMenuItemClick(MenuItem item, View itemView) {
        Ringtone ringtone = getRingtone(selectedPosition);
        String svar1;
        // Both branches produce an empty string, so every event below reports an empty svar1.
        if (ringtone.getIs_kg_recommend() == 1) {
            svar1 = "";
        } else {
            svar1 = "";
        }
        // The delete action reports its event without svar1 and removes the ringback ring for this
        // ringtone.
        if (item.getItemId() == R.id.d8f) {
            StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.RINGTONE_MENU_DELETE);
            StatisticsReporter.report(event);
            RingtoneHelper.deleteColorRing(context, ringtone);
        } else if (item.getItemId() == R.id.d8b) {
            StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.RINGTONE_SET_CALL).setSvar1(svar1);
            StatisticsReporter.report(event);
            // The three flags pick one system slot each: call, SMS or alarm, matching the event
            // reported just before.
            RingtoneHelper.setAsSystemRingtone(context, ringtone, true, false, false);
        } else if (item.getItemId() == R.id.d8g) {
            StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.RINGTONE_SET_SMS).setSvar1(svar1);
            StatisticsReporter.report(event);
            RingtoneHelper.setAsSystemRingtone(context, ringtone, false, true, false);
        } else if (item.getItemId() == R.id.d8a) {
            StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.RINGTONE_SET_ALARM).setSvar1(svar1);
            StatisticsReporter.report(event);
            RingtoneHelper.setAsSystemRingtone(context, ringtone, false, false, true);
        } else if (item.getItemId() == R.id.d8c) {
            // With no network, a toast is shown and nothing is downloaded or reported.
            if (!DisplayUtils.isNetworkAvailable()) {
                ToastUtils.show(context, "未找到可用的网络连接");
                return;
            }
            RingtoneHelper.download(context, ringtone);
        } else if (item.getItemId() == R.id.d8e) {
            StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.RINGTONE_SHARE).setSvar1(svar1);
            StatisticsReporter.report(event);
            RingtoneHelper.share(context, ringtone);
        }
    }

    
    /**
     * Opens the options dialog for one row. An empty shared menu or an out-of-range position
     * returns before any state changes.
     */
    public void showMoreDialog(int position) {
    	try{
	        if (moreMenu == null || moreMenu.size() < 1) {
	            return;
	        }
	        
	        Ringtone ringtone = getRingtone(position);
            if(ringtone == null){
                return;
            }
	        // 判断并设置删除项
	        if (listenCountImage.getSimCardType().equals("nonecard")) {
	            toggleDeleteMenuItem(false, moreMenu);
	        } else {
	            if (ringtone.getType() != 1
	                    && ringtone.getType() != 2
	                    && ringtone.getType() != 3) {
	                toggleDeleteMenuItem(false, moreMenu);
	            } else {
	                toggleDeleteMenuItem(true, moreMenu);
	            }
	        }
	
	        // selectedPosition is stored before the dialog is shown because the menu callback
	        // reads the ringtone through this field.
	        selectedPosition = position;
	        menuAlign = "right";
	
	        // 此处为动态创建菜单项
	        String moreDialogTitle = ringtone.getName();
	        String moreDialogSubTitle = ringtone.getName();
	        // A new adapter is built for each opening, and its callback forwards every item click
	        // to onMoreMenuItemClick.
	        moreDialogMenu = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
	
	            @Override
	            public void onItemClick3(MenuItem item, View itemView) {
	                onMoreMenuItemClick(item, itemView);
	
	            }
	
	        });
	
	        moreDialogMenu.setMenu(moreMenu);
	        ListMoreDialog lmd = new ListMoreDialog(fragment.getActivity(), moreDialogMenu);
	        lmd.setTitleText(moreDialogTitle);
	        lmd.setSubTitleText(moreDialogSubTitle);
	        lmd.show();
	        // Dismissing the dialog drops the adapter reference. selectedPosition keeps the last
	        // row for applyRingtoneSelection.
	        lmd.setOnDismissListener(new DialogInterface.OnDismissListener() {
	
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	                moreDialogMenu = null;
	
	            }
	
	        });
    	}catch(Exception e){
    		// Any exception while building or showing the dialog is printed and swallowed, so a
    		// tap never crashes the list.
    		e.printStackTrace();
    	}
    }

    /**
     * 删除是否显示控制
     */
    public static void toggleDeleteMenuItem(boolean status, Menu menu) {
        // The existing delete entry is always removed first, so repeated calls with true leave
        // exactly one delete entry rather than adding duplicates.
        if (status) {
            if (menu.findItem(R.id.d8f) != null) {
                menu.removeItem(R.id.d8f);
            }
            menu.add(0, R.id.d8f, 0, R.string.ccm).setIcon(R.drawable.fep);
        } else {
            if (menu.findItem(R.id.d8f) != null) {
                menu.removeItem(R.id.d8f);
            }
        }
    }

    @Override
    public void onCallback(AnimationHelper.AnimationCallback cb) {
        // The animation callback reapplies the selection without asking it to set the select
        // position.
        applyRingtoneSelection(cb, false);
    }

    public void applyRingtoneSelection(AnimationHelper.AnimationCallback cb, boolean setSelectPosition) {
        // The row animation runs only after a more-options dialog has set selectedPosition. The
        // list is refreshed either way.
        if (selectedPosition >= 0) {
            AnimationHelper.animateItem(-1, selectedPosition, fragment.getListDelegate().getListView(), false,
                    setSelectPosition, cb);
        }
        notifyDataSetChanged();
    }

}
