/*
 * Binds a ranked list of ringtones to rows for a list view, highlights the row that is playing,
 * and opens a per-row options dialog that sets, trims or downloads a ringtone. The constructor
 * caches skin colors, a color filter pair and a SIM check. getView then reads those cached values
 * on every bind, so refresh must run after a theme change. A row's position travels through view
 * tags from getView to the click listeners. From there it goes to showMoreMenu, which stores it in
 * selectedPosition for onMenuItemSelected and refreshSortedList.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.ringtone;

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
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.audiobook.asset.download.widget.ManropeBoldFontTextView;
import com.zaltatro.android.common.adapter.ClickableRingtoneAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.config.RingRightMenu;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsSkinActivity;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.module.ringtone.RingtoneHelper;
import com.zaltatro.common.module.ringtone.model.ImageRingtone;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.listenCountImage;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.SkinBasicAlphaImageView;
import com.zaltatro.framework.service.ringtone.KGRingtonePlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rows come from mDatas in the parent adapter; every lookup here goes through getRingtone, so an
 * out-of-range position gives null instead of throwing.
 */
public class RingtoneRankAdapter extends ClickableRingtoneAdapter implements AdapterView.OnItemClickListener {

    public static final String TAG = RingtoneRankAdapter.class.getName();

    /**
     * Skin colors and filters are cached here by applySkinColors and read on every bind, so they
     * only change when the constructor or refresh runs.
     */
    ColorFilter basicWidgetFilter;
    int basicWidgetColor;
    ColorFilter commonWidgetFilter;
    int commonWidgetColor;
    int secondaryTextColor;
    int primaryTextColor;
    int headlineTextColor;
    int boldLineColor;

    private Menu menu;
    protected Context context;
    private String title;

    private Menu optionsMenu;
    private boolean loaded = false;
    private boolean hasCover = true;
    private boolean useDefaultIcon = true;
    private DelegateFragment fragment;
    private boolean showTopBadge = false;
    private int cornerRadius;
    private int spacing;
    private ListMoreDialog.ListMoreAdapter moreDialogMenu;

    private float itemHeight;
    private int sourceType = 0;
    private boolean pendingRefresh = false;
    private String menuSide = "left";
    private String defaultLabel = "铃声";

    /**
     * The host activity must be an AbsSkinActivity and must be attached, since the super call
     * casts it and the fields below read resources from it. The options menu is built once here
     * and reused, edited in place, for every dialog shown.
     */
    public RingtoneRankAdapter(DelegateFragment fragment, View.OnClickListener delBtnClickLis, Menu menu,
                               String title) {
        super((AbsSkinActivity) fragment.getActivity(), delBtnClickLis);

        this.menu = menu;
        this.context = fragment.getActivity();

        this.optionsMenu = RingRightMenu.buildRightMenu(context);
        this.fragment = fragment;
        this.title = title;
        this.itemHeight = context.getResources().getDimension(R.dimen.ajk);
        loadDimensions();
        applySkinColors();
        hasSimCard = !listenCountImage.getSimCardType().equals("nonecard");
    }

    /**
     * The two color filters are derived from the widget colors just read, so the colors must be
     * fetched before the filters are made.
     */
    private void applySkinColors() {
        primaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        secondaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        headlineTextColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        commonWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        basicWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        boldLineColor = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
        basicWidgetFilter = SkinManager2.getColorFilter(basicWidgetColor);
        commonWidgetFilter = SkinManager2.getColorFilter(commonWidgetColor);
    }

    /**
     * Converts the corner radius (6dp) and spacing (7.5dp) to pixels for the current screen
     * density.
     */
    public void loadDimensions() {
        cornerRadius = DisplayUtils.dpToPx(context, 6.0f);
        spacing = DisplayUtil.dp2px(context, 7.5f);
    }

    /**
     * Returns null for any position outside 0..size-1, for example -1 or size, so callers such as
     * getView and showMoreMenu must check for null.
     */
    public ImageRingtone getRingtone(int position) {
        if (position < 0 || position >= mDatas.size())
            return null;
        return mDatas.get(position);
    }

    @Override
    public ImageRingtone getItem(int position) {
        return getRingtone(position);
    }

    /**
     * Colors are re-read before the redraw because getView only reads the cached fields, so a
     * redraw alone would keep the old theme.
     */
    public void refresh() {
        applySkinColors();
        notifyDataSetChanged();
    }

    /**
     * Rows are recycled, so each bind resets every visual property in both the playing and idle
     * branches. Otherwise a row reused from a playing item would keep its bold text and highlight.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageRingtone song = getRingtone(position);
        String coverUrl = "";
        if (song != null && song.getRingImg() != null) {
            coverUrl = song.getRingImg().getHeadUrl();
        }
        ViewHolder holder;
        // The view lookups and the menu-area listener are set up only when a row is first
        // inflated. Data that differs per row is passed through tags set later in this method.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.c_b, null);
            holder = new ViewHolder();
            holder.background = (RelativeLayout) convertView
                    .findViewById(R.id.dal);// item的背景布局
            holder.badgeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.lmy);
            holder.playingLayout = (RelativeLayout) convertView
                    .findViewById(R.id.lmz);// 当前正在播放的音乐的背景布局
            holder.rankNumber = (ManropeBoldFontTextView) convertView.findViewById(R.id.ln0);// 歌曲排名
            holder.coverImage = (KGCornerImageView) convertView.findViewById(R.id.d0m);// 封面
            holder.liveIcon = (KGCornerImageView) convertView.findViewById(R.id.k1u);

            holder.moreButton = (KGCornerImageView) convertView.findViewById(R.id.k1v);
            holder.equalizerIcon = (ImageView) convertView.findViewById(R.id.avl);
            holder.titleText = (TextView) convertView.findViewById(R.id.dn3);// 歌曲名
            holder.subtitleText = (TextView) convertView.findViewById(R.id.djh);// 歌手
            holder.durationText = (TextView) convertView.findViewById(R.id.d_b);// 铃声播放时长
            holder.countText = (TextView) convertView.findViewById(R.id.d_c);// 播放次数
            holder.rbtIcon = (ImageView) convertView.findViewById(R.id.k1x);// 图标 彩铃
            holder.iconOne = (KGImageView) convertView.findViewById(R.id.k21);// 图标 第一个
            holder.iconTwo = (KGImageView) convertView.findViewById(R.id.k1z);// 图标 第二个
            holder.iconThree = (KGImageView) convertView.findViewById(R.id.k20);// 图标 第三个

            holder.menuArea = convertView.findViewById(R.id.k0k);// 小三点的父布局
            holder.alphaImage = (SkinBasicAlphaImageView) convertView.findViewById(R.id.nn);
            // This listener is created once per inflated row and is not replaced on reuse. It
            // reads the current position from the R.id.cjc tag at click time, so it stays correct
            // after the row is rebound.
            holder.menuArea.setOnClickListener(new View.OnClickListener() {

                // Ignores a missing or non-Integer tag and any negative position, so an unbound
                // row opens no menu.
                public void onTagClick(View view) {
                    Object obj = view.getTag(R.id.cjc);
                    if (obj == null || !(obj instanceof Integer))
                        return;

                    Integer pos = (Integer) obj;
                    if (pos > -1) {
                        showMoreMenu(pos);
                    }
                }

                @Override
                public void onClick(View v) {
                    // The tracking call is wrapped so that any failure in DataCollector still lets
                    // the click open the menu.
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable t) {

                    }
                    onTagClick(v);
                }
            });
            holder.marginLayout = (RelativeLayout) convertView.findViewById(R.id.fd);
            holder.songNameLayout = convertView.findViewById(com.zaltatro.common.R.id.song_name_layout);
            // The holder is stored on the row so that later binds of this recycled view can skip
            // the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Ranks are one-based: position 0 shows "1".
        holder.rankNumber.setText(position + 1 + "");

        // The first three ranks get fixed ARGB text colors, and every later rank uses the skin's
        // secondary text color. The default branch is needed so a recycled top-three row does not
        // keep its color.
        switch (position) {
            case 0:
                holder.rankNumber.setTextColor(0xffe80000);
                break;
            case 1:
                holder.rankNumber.setTextColor(0xffff7200);
                break;
            case 2:
                holder.rankNumber.setTextColor(0xffffae00);
                break;
            default:
                holder.rankNumber.setTextColor(secondaryTextColor);
                break;
        }

        // A new listener is attached on every bind. It takes the position from the R.id.fp tag,
        // which is set further down only when the row has a ringtone.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {

            // Builds a bundle with the singer name, a banner URL and the page source, then opens
            // the ringtone topic page for that bundle. The banner URL stays empty when the
            // looked-up row has no image.
            public void openTopic(View v) {
                if (v != null) {
                    Integer pos = (Integer) v.getTag(R.id.fp);
                    ImageRingtone ringtone = getRingtone(pos);
                    String bannerUrl = "";
                    if (ringtone != null &&  ringtone.getRingImg() != null) {
                        bannerUrl = song.getRingImg().getBigUrl();
                        // Falls back to the small image when the big URL is empty or is the
                        // literal text "null".
                        if (TextUtils.isEmpty(bannerUrl) || bannerUrl.equals("null")) {
                            bannerUrl = song.getRingImg().getSmallUrl();
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("name", song.getSingerName());
                    bundle.putString("bannerUrl", bannerUrl);
                    bundle.putString("pageFrom", "RingtoneTab");
                    NavigationUtils.startRingtoneTopicFragment(fragment, bundle);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable t) {

                }
                openTopic(v);
            }
        });

        holder.titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        // A row counts as playing when the playback service is playing this exact ringtone, or
        // when the item's own play state is 2. The same test is repeated below for the margins.
        boolean isPlaying = KGRingtonePlaybackServiceUtil.isRingtoneEqualsDataSource(song)
                && KGRingtonePlaybackServiceUtil.isPlayingRingtone();
        // The playing branch shows the cover and the playing background in place of the rank
        // number, and turns text bold in the headline color. It does not touch liveIcon, which
        // updateBadge sets later from the play state.
        if (isPlaying || (song != null && song.getPlayState() == 2)) {
            holder.rankNumber.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.playingLayout.setVisibility(View.VISIBLE);
            holder.subtitleText.setTextColor(headlineTextColor);
            holder.titleText.setTextColor(headlineTextColor);
            holder.durationText.setTextColor(headlineTextColor);
            holder.countText.setTextColor(headlineTextColor);
            holder.titleText.getPaint().setFakeBoldText(true);
            holder.subtitleText.getPaint().setFakeBoldText(true);
            holder.durationText.getPaint().setFakeBoldText(true);
            holder.countText.getPaint().setFakeBoldText(true);
            holder.iconOne.setColorFilter(commonWidgetFilter);
            holder.iconTwo.setColorFilter(commonWidgetFilter);
            holder.iconThree.setColorFilter(commonWidgetFilter);
            holder.background.setBackgroundColor(boldLineColor);
        } else {
            holder.rankNumber.setVisibility(View.VISIBLE);
            holder.playingLayout.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.INVISIBLE);
            holder.liveIcon.setVisibility(View.INVISIBLE);
            // Stops and hides the equalizer animation. Because this branch hides it first, a later
            // updateBadge call will restart the animation if needed, since setBlinkAnimation skips
            // views that are already visible.
            setBlinkAnimation(holder.equalizerIcon, false);
            holder.subtitleText.setTextColor(secondaryTextColor);
            holder.durationText.setTextColor(secondaryTextColor);
            holder.countText.setTextColor(secondaryTextColor);
            holder.titleText.setTextColor(primaryTextColor);
            holder.titleText.getPaint().setFakeBoldText(false);
            holder.subtitleText.getPaint().setFakeBoldText(false);
            holder.durationText.getPaint().setFakeBoldText(false);
            holder.countText.getPaint().setFakeBoldText(false);
            holder.iconOne.setColorFilter(basicWidgetFilter);
            holder.iconTwo.setColorFilter(basicWidgetFilter);
            holder.iconThree.setColorFilter(basicWidgetFilter);
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.a44));
        }
        // When the ringtone is null, the row keeps its reset colors but its text, cover and tags
        // are not rewritten.
        if (song != null) {
            holder.titleText.requestLayout();
            holder.menuArea.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(coverUrl)) {
                com.bumptech.glide.Glide.with(context).load(coverUrl).placeholder(com.zaltatro.common.R.drawable.ring_other_singer).into(holder.coverImage);
            } else {
                holder.coverImage.setImageResource(com.zaltatro.common.R.drawable.ring_other_singer);
            }
            // The position is written into the tags that the click listeners read, which links a
            // recycled view to its current item.
            holder.coverImage.setTag(R.id.fp, position);
            holder.moreButton.setTag(R.id.fp, position);


            String title = song.getName();
            holder.titleText.setText(title);
            holder.subtitleText.setText(song.getSingerName());
            holder.durationText.setText(song.getDuration() + "秒");
            holder.countText.setText(formatPlayCount(song.getPlayTimes()));
            updateRbtIcon(song, holder.rbtIcon);
            updateBadge(song, holder.equalizerIcon, holder.liveIcon);
            // The position is stored under a different tag key from the R.id.fp one used by the
            // cover and more button. The menu-area listener reads only this key.
            holder.menuArea.setTag(R.id.cjc, position);
        }

        // Stores the ringtone id, or null for an empty slot, on the row view under a fixed integer
        // key.
        convertView.setTag(1879048191, song != null ? song.getId() : null);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.marginLayout.getLayoutParams();
        // Playing rows get 9dp top and bottom margins against 5dp for idle rows, which makes the
        // playing row taller. The params object is changed in place and then set back so that the
        // layout updates.
        if (isPlaying || (song != null && song.getPlayState() == 2)) {
            layoutParams.topMargin = DisplayUtil.dp2px(context, 9.0f);
            layoutParams.bottomMargin = DisplayUtil.dp2px(context, 9.0f);
        } else {
            layoutParams.topMargin = DisplayUtil.dp2px(context, 5.0f);
            layoutParams.bottomMargin = DisplayUtil.dp2px(context, 5.0f);
        }
        holder.marginLayout.setLayoutParams(layoutParams);
        return convertView;
    }

    /**
     * Set once in the constructor from the SIM type and used by updateRbtIcon; showMoreMenu reads
     * the SIM type again on its own.
     */
    boolean hasSimCard ;
    /**
     * 更新RBT图标的状态
     */
    public void updateRbtIcon(Ringtone ringtone, ImageView imageView) {
        // Without a SIM, or for any type other than 1, 2 or 3, the same ImageView is first hidden
        // and then given to updateHotLatestIcon. That method may show it again with the hot or
        // latest drawable, so one view serves both icons.
        if (!hasSimCard) {
            imageView.setVisibility(View.GONE);
            updateHotLatestIcon(ringtone, imageView);
        } else {
            // Types 1, 2 and 3 show the RBT drawable and skip the hot/latest check.
            if (ringtone.getType() == 1 || ringtone.getType() == 2 || ringtone.getType() == 3) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(com.zaltatro.common.R.drawable.ring_adapter_item_rbt);
            } else {
                imageView.setVisibility(View.GONE);
                updateHotLatestIcon(ringtone, imageView);
            }
        }
    }

    /**
     * 根据标签类型显示最热或最新图标
     */
    private void updateHotLatestIcon(Ringtone localRingtone, ImageView imageIcon) {

        // Values 0, 1 and 2 give hidden, hottest and latest. Any other value leaves the view as
        // updateRbtIcon left it, which is hidden.
        if (localRingtone.getHotOrNew() == 0) {
            imageIcon.setVisibility(View.GONE);
        } else if (localRingtone.getHotOrNew() == 1) {
            imageIcon.setVisibility(View.VISIBLE);
            imageIcon.setImageResource(com.zaltatro.common.R.drawable.ring_adapter_item_hottest);
        } else if (localRingtone.getHotOrNew() == 2) {
            imageIcon.setVisibility(View.VISIBLE);
            imageIcon.setImageResource(com.zaltatro.common.R.drawable.ring_adapter_item_latest);
        }
    }

    /**
     * 更新角标的状态
     */
    public void updateBadge(Ringtone listenRingtone, ImageView badge, ImageView liveIcon) {
        // Play state 2 shows the live icon and starts the equalizer animation. Any other state
        // hides both, which also resets a recycled row.
        if (listenRingtone.getPlayState() == 2) {
            liveIcon.setVisibility(View.VISIBLE);
            setBlinkAnimation(badge, true);
        } else {
            liveIcon.setVisibility(View.GONE);
            setBlinkAnimation(badge, false);
        }

    }

    /**
     * 显示或隐藏正在播放的动画图标
     */
    public void setBlinkAnimation(final ImageView mBlinkImg, boolean isShow) {

        // Hiding clears the animation before setting GONE, so no animation keeps running on a
        // recycled view.
        if (!isShow) {
            mBlinkImg.clearAnimation();
            mBlinkImg.setVisibility(View.GONE);
            return;
        } else {

            // A view that is already visible is assumed to be animating, so it returns early. This
            // stops each rebind from restarting the animation from its first frame.
            if (mBlinkImg.getVisibility() == View.VISIBLE) {
                return;
            }

            // The loaded animation keeps its last frame (fill after) and runs at a constant speed.
            Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.a5);
            showAnim.setFillAfter(true);
            showAnim.setFillEnabled(true);
            showAnim.setInterpolator(new LinearInterpolator());
            mBlinkImg.startAnimation(showAnim);
            mBlinkImg.setVisibility(View.VISIBLE);
            return;
        }

    }

    /**
     * 格式化播放数量
     */
    public static String formatPlayCount(long playCount) {
        String formatNumer = "";
        // The absolute value is used, so a negative count is shown without its sign.
        BigDecimal b = new BigDecimal(Math.abs(playCount));
        if (Math.abs(playCount) >= 10000) {
            // The division keeps the scale of the dividend, which is 0, so the result is a whole
            // number rounded half up. For example 123456 gives 12.3456, which becomes 12, shown as
            // "12万"; 15000 gives 1.5, which becomes 2, shown as "2万". Values under 10000 are
            // printed as they are, so 9999 gives "9999".
            b = b.divide(new BigDecimal(10000), RoundingMode.HALF_UP);
            // The number is capped at 9999 before the suffix is added, so very large counts all
            // show as "9999万".
            b = (b.compareTo(BigDecimal.valueOf(9999)) > 0) ? BigDecimal
                    .valueOf(9999) : b;
            formatNumer = b.toPlainString() + "万";
        } else {
            formatNumer = String.valueOf(Math.abs(playCount));
        }
        return formatNumer;
    }

    /**
     * Caches the row's views so that recycled rows skip the findViewById calls; one holder is
     * stored as the tag of each inflated row.
     */
    protected class ViewHolder {
        RelativeLayout background;
        RelativeLayout badgeLayout;
        RelativeLayout playingLayout;
        ManropeBoldFontTextView rankNumber;// 歌曲排名
        KGCornerImageView coverImage;// 封面
        TextView titleText;// 歌曲名
        TextView subtitleText;// 歌手
        TextView durationText;// 铃声播放时长
        TextView countText;// 播放次数
        ImageView rbtIcon;// 图标 彩铃
        KGImageView iconOne;// 图标 第一个
        KGImageView iconTwo;// 图标 第二个
        KGImageView iconThree;// 图标 第三个
        KGCornerImageView liveIcon;
        KGCornerImageView moreButton;
        ImageView equalizerIcon;
        View menuArea;// 小三点的父布局
        SkinBasicAlphaImageView alphaImage;
        RelativeLayout marginLayout;
        View songNameLayout;
    }

    /**
     * Holds the row whose options dialog was last opened. It starts at -1, which makes
     * refreshSortedList skip the item animation, and it is never reset after a dialog closes.
     */
    private int selectedPosition = -1;

    /**
     * Clicks on the row itself do nothing here; actions start from the menu area and the more
     * button.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Handles an item chosen in the options dialog. Each branch reports the chosen action with a
     * fixed label and then calls RingtoneHelper for the ringtone saved in selectedPosition.
     */
    private void onMenuItemSelected(MenuItem item, View moreView) {

        // The ringtone is looked up again by the saved position, so it is null if the list has
        // shrunk below that position since the dialog opened.
        ImageRingtone imageRingtone = getRingtone(selectedPosition);

        if (item.getItemId() == R.id.d8f) {
            StatisticsReporter.report(new EasyTraceTask(
                    EasyTraceKeys.RINGTONE_MENU_ITEM_CLICK).setFt("设为彩铃"));
            RingtoneHelper.setAsColorRing(context, imageRingtone);
        } else if (item.getItemId() == R.id.d8b) {
            StatisticsReporter.report(new EasyTraceTask(
                    EasyTraceKeys.RINGTONE_MENU_ITEM_CLICK).setFt("设为来电"));
            RingtoneHelper.setAsSystemRingtone(context, imageRingtone, true, false, false);
        } else if (item.getItemId() == R.id.d8g) {
            StatisticsReporter.report(new EasyTraceTask(
                    EasyTraceKeys.RINGTONE_MENU_ITEM_CLICK).setFt("设为通知"));
            RingtoneHelper.setAsSystemRingtone(context, imageRingtone, false, true, false);
        } else if (item.getItemId() == R.id.d8a) {
            StatisticsReporter.report(new EasyTraceTask(
                    EasyTraceKeys.RINGTONE_MENU_ITEM_CLICK).setFt("设为闹钟"));
            RingtoneHelper.setAsSystemRingtone(context, imageRingtone, false, false, true);
        } else if (item.getItemId() == R.id.d8c) {
              // Trimming needs a network connection. Without one, a toast is shown and neither the
              // report nor the cutter call happens.
              if (!DisplayUtils.isNetworkAvailable()) {
                  ToastUtils.show(context, "未找到可用的网络连接");
                  return;
              }

            // The report records whether a separate ringtone app package is installed, which
            // decides between the two labels.
            boolean b = DisplayUtils.isInstalled(KGApplication.getContext(), "com.zaltatro.android.ringtone");
            String state = b ? "拉起独立铃声" : "进入导量页";
            StatisticsReporter.report(new EasyTraceTask(
                    EasyTraceKeys.RINGTONE_MENU_ITEM_CLICK).setFt("裁剪铃声").setSvar1(state));
            RingtoneHelper.openRingtoneCutter(context, imageRingtone);
        } else if (item.getItemId() == R.id.d8e) {
            StatisticsReporter.report(new EasyTraceTask(
                    EasyTraceKeys.RINGTONE_MENU_ITEM_CLICK).setFt("下载"));
            RingtoneHelper.download(context, imageRingtone);
        }
        
    }

    /**
     * Opens the options dialog for one row. Any exception thrown while building or showing it is
     * caught and printed, so a failure shows no dialog instead of crashing.
     */
    public void showMoreMenu(int position) {
        try {
           // Does nothing when the options menu has no items.
           if (optionsMenu == null || optionsMenu.size() < 1) {
                return;
            }

            Ringtone ringtone = getRingtone(position);
            if (ringtone == null)
                return;
            // This local reads the SIM state again each time the dialog opens, hiding the field
            // set in the constructor.
            boolean hasSimCard = !listenCountImage.getSimCardType().equals(
                    "nonecard");
            // The set-as-color-ring item is shown only with a SIM and a type of 1, 2 or 3, which
            // matches when updateRbtIcon shows the RBT icon.
            if (!hasSimCard) {
                updateSetRingtoneItem(false, optionsMenu);
            } else if (ringtone.getType() == 1
                    || ringtone.getType() == 2 || ringtone.getType() == 3) {
                updateSetRingtoneItem(true, optionsMenu);
            } else {
                updateSetRingtoneItem(false, optionsMenu);
            }

            StatisticsReporter.report(
                    new EasyTraceTask(EasyTraceKeys.
                            RINGTONE_MORE_MENU_SHOW));

            // The position must be saved before the dialog opens, because onMenuItemSelected and
            // refreshSortedList read it later.
            selectedPosition = position;
            menuSide = "right";
            String ringtoneName = ringtone.getName();
            String singerName = ringtone.getSingerName();

            // The dialog adapter sends item clicks to onMenuItemSelected. The adapter is kept in a
            // field until the dialog is dismissed.
            moreDialogMenu = new ListMoreDialog.ListMoreAdapter(
                    new ListMoreDialog.MenuItemClickListener() {
                        @Override
                        public void onItemClick3(MenuItem item, View moreView) {
                            onMenuItemSelected(item, moreView);
                        }
                    });


            // The menu passed in is the shared options menu, already edited above for this
            // ringtone.
            moreDialogMenu.setMenu(optionsMenu);
            ListMoreDialog dialog = new ListMoreDialog(fragment.getActivity(), moreDialogMenu);
            dialog.setTitleText(ringtoneName);
            dialog.setSubTitleText(singerName);
            dialog.show();
            // The dismiss listener is attached after show(); on dismiss it clears the adapter
            // field.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    moreDialogMenu = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edits the given menu in place. With true, any existing set-as-color-ring item is removed
     * before it is added again, so repeated calls keep a single copy. With false, the item is only
     * removed.
     */
    public static void updateSetRingtoneItem(boolean bool, Menu menu) {
        if (bool) {
            if (menu.findItem(R.id.d8f) != null) {
                menu.removeItem(R.id.d8f);
            }
            // Adds the item back with group 0 and order 0, together with its title and icon.
            menu.add(0, R.id.d8f, 0, R.string.ccm).setIcon(R.drawable.fep);
        } else if (menu.findItem(R.id.d8f) != null) {
            menu.removeItem(R.id.d8f);
        }
    }

    /**
     * Forwards the parent's animation callback with isEdited set to false.
     */
    @Override
    public void onCallback(AnimationHelper.AnimationCallback mAnimationCallback) {
        refreshSortedList(mAnimationCallback, false);
    }

    /**
     * When a row has been selected, AnimationHelper animates that row in the list delegate's view
     * with the given callback. The adapter then redraws in every case.
     */
    public void refreshSortedList(AnimationHelper.AnimationCallback mAnimationCallback, boolean isEdited) {
        if (selectedPosition >= 0) {
            AnimationHelper.animateItem(-1, this.selectedPosition, fragment.getListDelegate().getListView(), false, isEdited,
                    mAnimationCallback);
        }
        notifyDataSetChanged();
    }
}
