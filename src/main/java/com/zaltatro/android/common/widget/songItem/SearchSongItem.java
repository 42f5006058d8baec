/*
 * Builds a search-result song row entirely in code: a fixed left column holding an insert-play
 * icon or an edit-mode checkbox, a middle column with the song name, a publish label, a strip of
 * tag icons, the singer line, a topic line, a no-source notice and a more-versions strip, and a
 * right-aligned action strip with ringtone, accompany, MV and overflow buttons plus a drag handle.
 * The constructor builds the whole tree once, and the row is then reused by binding new data.
 * Callers set the mode flags (ringtone, accompany, edit, selected position) and then call setData
 * or bindData with a SongGroup, which route through bindSongItem to show or hide each child and
 * fill the texts. The flags are read only while binding, so they take effect on the next bind
 * call. updateSkin reapplies skin colors and also runs during a bind when highlight colors are
 * rewritten or the group is selected.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.netmusic.bills.singer.main.widget.KGTransLinearLayout;
import com.zaltatro.android.netmusic.search.widget.SearchSongItemLiveStatusLy;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.netmusic.label.SongModeUtils;
import com.zaltatro.framework.scan.ScanStateHelper;

import java.util.ArrayList;

/**
 * Horizontal row that implements SkinAware, so a skin change reaches it through updateSkin. Every
 * child is created in initViews and kept in a field, so binding only changes visibility, images
 * and texts and never adds or removes views.
 */
public class SearchSongItem extends LinearLayout implements SkinAware {

    /**
     * Kept for the dp-to-pixel conversions in initViews and in the bind helpers, which run long
     * after the constructor.
     */
    private Context context;

    /**
     * Placed at the right edge of the middle column, on top of the action strip. It starts
     * INVISIBLE rather than GONE, so it keeps its width, and in edit mode infoLayout is anchored
     * to its left.
     */
    private RelativeLayout dragHandleLayout;
    private SkinBasicTransIconBtn dragBtn;

    /**
     * When true and the row is not in edit mode, the ringtone button is shown and the MV icon is
     * hidden on the next bind.
     */
    private boolean ringtoneMode;
    /**
     * Shows the accompany button only when the bound song's accompany flag is also 1. Like
     * ringtoneMode, it hides the MV icon.
     */
    private boolean accompanyMode;//伴奏入口

    private SkinBasicTransBtn ringtoneMenuBtn;
    private SkinBasicTransBtn accompanyBtn;

    /**
     * Vertical column of all the text rows. Each bind moves its LEFT_OF anchor between the drag
     * handle (edit mode) and the action strip (normal mode).
     */
    private LinearLayout infoLayout;
    private TextView songNameView;
    private TextView singerNameView;
    private TextView topicView;
    /**
     * Shown when the song's original flag is 1. It is tinted with the COMMON_WIDGET skin color.
     */
    private ImageView originalIcon;
    private ImageView sqMarkIcon;
    private ImageView newIconView;
    /**
     * Shown only in edit mode. Its image is chosen from the song's fee state at bind time.
     */
    private ImageView musicfeesChargeView;
    private ImageView tagIconView;
    private ImageView moreArrowIcon;
    private LinearLayout topicLayout;
    /**
     * Strip of more-version text and arrow below the song texts, shown when the group carries
     * extra version songs.
     */
    private LinearLayout moreVersionLayout;
    /**
     * Frame around the MV button, returned by getMvIconView, so its visibility and alpha apply to
     * the whole touch area.
     */
    private FrameLayout mvMenuLayout;
    /**
     * Starts GONE. This class never changes its visibility; it is exposed through
     * getSearchSongItemLiveStatusLy.
     */
    private SearchSongItemLiveStatusLy liveStatusView;

    /**
     * Not clickable itself. Its checked state is set only by binding from EnvManager, and its tag
     * carries audioSelectedPos.
     */
    private SkinCustomCheckbox checkBox;

    private TextView moreVersionView;
    private SongItemImageView playIcon;
    private SongItemToggleBtn toggleMenuBtn;
    private SkinBasicTransBtn mvBtn;
    private ImageView limitedFreeIcon;
    private ImageView memberTagView;


    /**
     * Small arrow at the end of the no-source notice, tinted with the SECONDARY_TEXT skin color
     * when the notice is built.
     */
    private ImageView forbiddenArrow;

    /**
     * Compared against the song's forbidden type: 1 selects the MV text, 2 selects the
     * related-video text, and 3 to 5 fall through to the other-versions text.
     */
    private static final int FORBIDDEN_STAGE_ONE = 1;   //无音源Mv类型
    private static final int FORBIDDEN_STAGE_TWO = 2;  //无音源相关视频类型

    /**
     * Defaults to true and is changed only through setCanUseNetService.
     */
    private boolean canUseNetService = true;
    private boolean editMode = false;
    /**
     * Row position used as the key for EnvManager.isEditItemSelected and stored as the checkbox
     * tag in edit mode. It must be set before the bind call.
     */
    private int audioSelectedPos = 0;

    /**
     * Last group bound to this row. updateSkin reads its song to refresh the SQ mark.
     */
    private SongGroup itemData;  //当前数据对象
    private TextView forbiddenSongInfo;    //无音源信息
    private LinearLayout forbiddenSongInfoLayout;
    private TextView noSourceView;   //无音源信息

    private LinearLayout tagIconLayout;
    /**
     * This and the following three widths are supplied by callers through the matching setters and
     * kept per row.
     */
    private int newTagWidth;//new标签宽度
    private int moreVersionTagWidth;//更多版本标签宽度
    private int mvTagWidth;//mv标签宽度
    private int feeTagWidth;//收费标签宽度

    /**
     * Public so callers can reach it directly. Its visibility is decided only on animated binds,
     * and its measured width widens the song name's right padding.
     */
    public PublishTextView publishTextView;//发行时间

    /**
     * Delegates to the two-argument constructor with null attributes, so both paths build the same
     * tree.
     */
    public SearchSongItem(Context context) {
        this(context, null);
    }

    /**
     * Builds the full view tree immediately, so a row is usable as soon as it is constructed. In
     * debug builds, the build time in milliseconds is logged.
     */
    public SearchSongItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The timestamp is taken just before initViews, so the logged figure covers only the view
        // construction.
        long _t = System.currentTimeMillis();

        initViews(context);

        if (DebugLog.isDebug) {

            DebugLog.log("SongItem", "create SongItem dynamic"
                    + (System.currentTimeMillis() - _t));
        }
    }

    /**
     * Creates the three zones in order: a 46dp left column, a middle column filling the rest, and,
     * inside the middle, the right-aligned action strip and drag handle. The nested braces only
     * scope locals; the order of addView calls fixes the left-to-right order inside each
     * LinearLayout.
     */
    private void initViews(Context context) {
        // 10dp top and bottom padding sets the row's vertical breathing space around all the
        // columns.
        setPadding(0, DisplayUtils.dip2px(this.context , 10), 0, DisplayUtils.dip2px(this.context,10));
        setOrientation(HORIZONTAL);
        {
            // 左区域
            RelativeLayout leftLayout = new RelativeLayout(context);
            LayoutParams lp = new LayoutParams(DisplayUtils.dip2px(context,
                    4), DisplayUtils.dip2px(context,60));
            lp.gravity = Gravity.CENTER_VERTICAL;

            // The left column is fixed at 46dp wide and full row height, so the middle column's
            // MATCH_PARENT width gets whatever remains.
            LayoutParams leftLayoutLp = new LayoutParams(DisplayUtils.dip2px(context,
                    46), FrameLayout.LayoutParams.MATCH_PARENT);
            addView(leftLayout, leftLayoutLp);
            {
                // 播放按钮
                playIcon = new SongItemImageView(context);
                // Transparent, clickable, and kept out of focus, so key focus stays on the list
                // row while taps still reach the icon.
                playIcon.setBackgroundColor(Color.TRANSPARENT);
                playIcon.setClickable(true);
                playIcon.setFocusable(false);
                playIcon.setFocusableInTouchMode(false);
                playIcon.setScaleType(ScaleType.CENTER);
                playIcon.setContentDescription(context.getString(R.string.accessibility_insert_play));
                playIcon.setImageResource(R.drawable.kg_x_ting_main_add_icon_default);
                // 15 dp of padding on each side widens the icon's touch area beyond the image
                // itself. The height is fixed at 40dp by svlp.
                playIcon.setPadding(DisplayUtil.dip2px(this.context , 15), 0, DisplayUtil.dip2pxScaled(this.context , 15), 0);
                RelativeLayout.LayoutParams svlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        DisplayUtils.dip2px(context,40));
                leftLayout.addView(playIcon, svlp);

                // 选中框
                RelativeLayout checkBoxLy = new RelativeLayout(context);
                // Container for the checkbox with 15 scaled dp of side padding. Starting GONE
                // keeps it out of layout until the first bind. Bind sets it VISIBLE in edit mode
                // and INVISIBLE otherwise. Since neither this container nor playIcon has a
                // position rule, both sit at the column's top-left and overlap.
                checkBoxLy.setPadding(DisplayUtil.dip2pxScaled(this.context, 15), 0, DisplayUtil.dip2pxScaled(this.context, 15), 0);
                checkBoxLy.setVisibility(View.GONE);
                RelativeLayout.LayoutParams cblp = new RelativeLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        DisplayUtils.dip2px(context, 40));
                leftLayout.addView(checkBoxLy, cblp);

                {
                    checkBox = new SkinCustomCheckbox(context);
                    // The fixed id lets code holding the row find the checkbox by id as well as
                    // through getCheckBox.
                    checkBox.setId(R.id.checkBox);
                    checkBox.setClickable(false);
                    checkBox.setFocusable(false);
                    checkBox.setFocusableInTouchMode(false);
                    RelativeLayout.LayoutParams lpcb = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    // Centered in its padded container, so it lines up with where the play icon
                    // sits.
                    lpcb.addRule(RelativeLayout.CENTER_IN_PARENT);
                    checkBoxLy.addView(checkBox, lpcb);
                }
            }
            {
                // 信息和按钮容器
                RelativeLayout midLayout = new RelativeLayout(context);
                // Fills the remaining width and the full height. It is a RelativeLayout so
                // infoLayout can be anchored to whichever right-side view the current mode needs.
                LayoutParams mllp = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                addView(midLayout, mllp);

                {
                    infoLayout = new LinearLayout(context);
                    infoLayout.setOrientation(VERTICAL);

                    RelativeLayout.LayoutParams titleLayoutLp = new RelativeLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    // Centered vertically and kept left of the action strip. RelativeLayout
                    // resolves the ly_more_search id at layout time, so the strip being added
                    // later is fine. With alignWithParent, a GONE anchor makes the edge fall back
                    // to the parent.
                    titleLayoutLp
                    .addRule(RelativeLayout.CENTER_VERTICAL);
                    titleLayoutLp.alignWithParent = true;
                    titleLayoutLp.addRule(RelativeLayout.LEFT_OF, R.id.ly_more_search);
                    midLayout.addView(infoLayout, titleLayoutLp);

                    {
                        // A RelativeLayout rather than a LinearLayout, so the publish label can be
                        // laid over the song name's right edge instead of pushing it.
                        RelativeLayout songNameLayout = new RelativeLayout(context);
                        songNameLayout.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams sllp = new LinearLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);

                        infoLayout.addView(songNameLayout, sllp);
                        {

                            songNameView = new TextView(context);
                            songNameView.setId(R.id.song_name);
                            songNameView.setSingleLine(true);
                            songNameView.setEllipsize(TruncateAt.END);

                            // Initial 20dp right padding. Every bind replaces it with the publish
                            // label width plus 8 scaled dp, or with 0 when the label is hidden.
                            songNameView.setPadding(0, 0, DisplayUtils.dip2px(context, 20), 0);
                            // The size is given in raw pixels from a scaled dp value, so the
                            // conversion helper alone decides the final size.
                            songNameView.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    DisplayUtil.dip2pxScaled(this.context , 14));
                            songNameView.setGravity(Gravity.CENTER_VERTICAL);
                            songNameView.setCompoundDrawablePadding(
                                    DisplayUtils.dip2px(context, 5));
                            songNameView.setIncludeFontPadding(false);
                            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);

                            lp2.addRule(RelativeLayout.CENTER_VERTICAL);
                            songNameLayout.addView(songNameView, lp2);
                        }

                        {// 发行相关
                            // Aligned to the right, top and bottom of song_name, so the publish
                            // label sits inside the right padding that bind reserves on the song
                            // name.
                            LinearLayout jobPictureWrapper = new LinearLayout(context);
                            jobPictureWrapper.setOrientation(HORIZONTAL);
                            jobPictureWrapper.setGravity(Gravity.CENTER_VERTICAL);
                            RelativeLayout.LayoutParams jwlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            jwlp.addRule(RelativeLayout.ALIGN_RIGHT,R.id.song_name);
                            jwlp.addRule(RelativeLayout.ALIGN_TOP,R.id.song_name);
                            jwlp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.song_name);
                            jwlp.addRule(RelativeLayout.CENTER_VERTICAL);
                            songNameLayout.addView(jobPictureWrapper,
                                    jwlp);

                            publishTextView = new PublishTextView(getContext());
                            LinearLayout.LayoutParams publishlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    DisplayUtil.dip2pxScaled(context, 12));
                                publishlp.setMargins(DisplayUtil.dip2pxScaled(context,3), DisplayUtils.dip2px(context, 0.5f),0,0);
                                publishlp.gravity = Gravity.CENTER_VERTICAL;

                            jobPictureWrapper.addView(publishTextView,publishlp);
                        }
                    }
                    {
                        // Second text row: the tag icon strip first, then the singer text, then
                        // the live status view, with 5 scaled dp above it.
                        LinearLayout singerLayout = new LinearLayout(context);
                        singerLayout.setOrientation(HORIZONTAL);
                        singerLayout.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams sllp = new LinearLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        sllp.topMargin = DisplayUtil.dip2pxScaled(this.context , 5);
                        infoLayout.addView(singerLayout, sllp);

                        {
                            // 标签容器
                            tagIconLayout = new LinearLayout(context);
                            // Horizontal strip whose child order fixes the on-screen tag order:
                            // third-party, charge, original, SQ, member, limited free, then new.
                            // Each icon has a 3dp right gap, and each starts GONE until bind
                            // decides otherwise.
                            tagIconLayout.setOrientation(HORIZONTAL);
                            LinearLayout.LayoutParams tagLayoutLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            singerLayout.addView(tagIconLayout, tagLayoutLp);

                            //第三方标签
                            tagIconView = new ImageView(context);
                            // Shown only when the song's source tag equals "sc".
                            tagIconView.setVisibility(View.GONE);
                            tagIconView.setImageResource(R.drawable.kg_ic_search_third_share);
                            LinearLayout.LayoutParams tagIconLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            tagIconLp.setMargins(0,0,DisplayUtils.dip2px(context, 3),0);
                            tagIconLp.gravity = Gravity.CENTER_VERTICAL;
                            tagIconLayout.addView(tagIconView, tagIconLp);
                            //付费标签
                            musicfeesChargeView = new ImageView(context);
                            // Starts with a default image. Edit-mode binds swap it for the member
                            // or charge image.
                            musicfeesChargeView.setVisibility(View.GONE);
                            musicfeesChargeView
                                    .setImageResource(R.drawable.kg_song_tag_charge_new);
                            LinearLayout.LayoutParams chargeIconLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            chargeIconLp.setMargins(0,0,DisplayUtils.dip2px(context, 3),0);
                            chargeIconLp.gravity = Gravity.CENTER_VERTICAL;
                            tagIconLayout.addView(musicfeesChargeView, chargeIconLp);
                            // 原唱icon
                            originalIcon = new ImageView(context);
                            originalIcon.setVisibility(View.GONE);
                            originalIcon
                                    .setImageResource(R.drawable.kg_audio_list_original_search_white);
                            // The tint is taken once from the current skin here. updateSkin
                            // reapplies it after a skin change.
                            originalIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
                            LinearLayout.LayoutParams moreVersionIconLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            moreVersionIconLp.setMargins(0,0,DisplayUtils.dip2px(context, 3),0);
                            moreVersionIconLp.gravity = Gravity.CENTER_VERTICAL;
                            tagIconLayout.addView(originalIcon, moreVersionIconLp);

                            //sq标记icon
                            sqMarkIcon=new ImageView(context);
                            // No image is set here. Bind and updateSkin assign the SQ image only
                            // when the song has non-empty SQ info.
                            sqMarkIcon.setVisibility(View.GONE);
                            LinearLayout.LayoutParams sqMarkLy = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            sqMarkLy.setMargins(0, 0, DisplayUtils.dip2px(context, 3), 0);
                            sqMarkLy.gravity = Gravity.CENTER_VERTICAL;
                            tagIconLayout.addView(sqMarkIcon, sqMarkLy);


                            //付费标签
                            memberTagView = new ImageView(context);
                            // Shown for songs whose fee flags mark an advance music pack, outside
                            // edit mode. The limited-free icon takes precedence when the exclusive
                            // flag is also set.
                            memberTagView.setImageResource(R.drawable.kg_audio_list_memberp_tag);
                            memberTagView.setVisibility(View.GONE);
                            LinearLayout.LayoutParams memberLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            memberLp.setMargins(0, 0, DisplayUtils.dip2px(context, 3), 0);
                            memberLp.gravity = Gravity.CENTER_VERTICAL;
                            tagIconLayout.addView(memberTagView, memberLp);

                            // Shown when the song's exclusive fee flag is set, outside edit mode.
                            limitedFreeIcon = new ImageView(context);
                            limitedFreeIcon.setVisibility(View.GONE);
                            limitedFreeIcon.setImageResource(R.drawable.kg_limited_free_icon);
                            LinearLayout.LayoutParams freeIconLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            freeIconLp.setMargins(0, 0, DisplayUtils.dip2px(context, 3), 0);
                            freeIconLp.gravity = Gravity.CENTER_VERTICAL;
                            tagIconLayout.addView(limitedFreeIcon, freeIconLp);

                            //新歌标记icon
                            newIconView = new ImageView(context);
                            // Shown when the song's new flag is exactly 1.
                            newIconView.setVisibility(View.GONE);
                            newIconView.setImageResource(R.drawable.kg_ic_audio_item_search_new_mark);
                            LinearLayout.LayoutParams newIconIp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            newIconIp.setMargins(0, 0, DisplayUtils.dip2px(context, 3), 0);
                            newIconIp.gravity = Gravity.CENTER_VERTICAL;
                            tagIconLayout.addView(newIconView, newIconIp);
                        }


                        // Holds the singer line. Depending on the bind path, it gets a plain
                        // singer name, an HTML-highlighted singer, or an "artist - album/topic"
                        // string.
                        singerNameView = new TextView(context);
                        singerNameView.setId(R.id.singer_name);
                        singerNameView.setSingleLine(true);
                        singerNameView.setEllipsize(TruncateAt.END);

                        singerNameView.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                DisplayUtils.dip2px(context, 11));
                        singerNameView.setGravity(Gravity.CENTER_VERTICAL);
                        singerNameView.setIncludeFontPadding(false);
                        singerNameView
                                .setCompoundDrawablePadding(DisplayUtils.dip2px(context, 5));
                        // Weight 1 lets the singer text take leftover width in its row, so it
                        // ellipsizes at the end before the live status view.
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT,1);

                        singerLayout.addView(singerNameView, lp2);

                        //直播状态
                        liveStatusView = new SearchSongItemLiveStatusLy(context);
                        // Given a fixed id so code holding the row can find the live status view
                        // by id.
                        liveStatusView.setId(R.id.ly_singer_live);
                        liveStatusView.setVisibility(View.GONE);
                        LinearLayout.LayoutParams slvp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        slvp.setMargins(DisplayUtils.dip2px(context, 2),0,DisplayUtils.dip2px(context,3),0);
                        slvp.gravity = Gravity.CENTER_VERTICAL;
                        singerLayout.addView(liveStatusView,slvp);


                    }

                    {
                        // Third text row, 3 scaled dp below the singer row, holding only the topic
                        // text.
                        topicLayout = new LinearLayout(getContext());
                        topicLayout.setOrientation(LinearLayout.HORIZONTAL);
                        topicLayout.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams topicLayoutLp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        topicLayoutLp.topMargin = DisplayUtil.dip2pxScaled(this.context, 3);
                        infoLayout.addView(topicLayout, topicLayoutLp);

                        topicView = new TextView(context);
                        topicView.setId(R.id.top_id);
                        topicView.setSingleLine(true);
                        // Starts GONE. Binds only set its text and never change its visibility, so
                        // showing it is left to whoever uses getTopicView.
                        topicView.setVisibility(View.GONE);
                        topicView.setEllipsize(TruncateAt.END);

                        topicView.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                DisplayUtils.dip2px(context, 11));
                        topicView.setGravity(Gravity.CENTER_VERTICAL);
                        topicView.setIncludeFontPadding(false);
                        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT,1);

                        topicLayout.addView(topicView, lp3);
                    }
                    //无音源容器
                    {
                        // Notice row for songs without a playable source. It is shown only on
                        // animated binds of unplayable fee songs whose forbidden type is 1 to 5,
                        // and hidden on every other text path.
                        forbiddenSongInfoLayout = new LinearLayout(context);
                        forbiddenSongInfoLayout.setId(R.id.forbidden_song_info);
                        forbiddenSongInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
                        forbiddenSongInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
                        forbiddenSongInfoLayout.setVisibility(View.GONE);
                        LinearLayout.LayoutParams forbiddenSongInfoLayoutLp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        forbiddenSongInfoLayoutLp.topMargin = DisplayUtil.dip2pxScaled(this.context, 3);
                        infoLayout.addView(forbiddenSongInfoLayout, forbiddenSongInfoLayoutLp);

                        noSourceView = new TextView(context);
                        // Fixed 25 by 10 dp badge. Its text, size, colors and outlined background
                        // are all applied at bind time.
                        LinearLayout.LayoutParams noSourceLp = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 25), DisplayUtils.dip2px(context, 10));
                        noSourceLp.gravity = Gravity.CENTER_VERTICAL;
                        forbiddenSongInfoLayout.addView(noSourceView, noSourceLp);

                        forbiddenSongInfo = new TextView(this.context);
                        LinearLayout.LayoutParams forbiddenSongInfoLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        // 5 scaled dp gap between the badge and the explanation text.
                        forbiddenSongInfoLp.leftMargin = DisplayUtil.dip2pxScaled(this.context, 5);
                        forbiddenSongInfoLp.gravity = Gravity.CENTER_VERTICAL;
                        forbiddenSongInfoLayout.addView(forbiddenSongInfo, forbiddenSongInfoLp);

                        forbiddenArrow = new ImageView(context);
                        // Fixed 6 by 6 dp arrow with a 2dp gap, centered vertically after the
                        // explanation text.
                        LinearLayout.LayoutParams forbiddenArrowLp = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 6), DisplayUtils.dip2px(context, 6));
                        forbiddenArrowLp.setMargins(DisplayUtils.dip2px(context, 2), 0,0,0);
                        forbiddenArrowLp.gravity = Gravity.CENTER_VERTICAL;
                        forbiddenSongInfoLayout.addView(forbiddenArrow, forbiddenArrowLp);
                    }
                    // 更多版本
                    {
                        // Shown when the group has at least one more-version song and isVisible is
                        // false. The 5dp vertical padding is part of the strip.
                        moreVersionLayout = new KGTransLinearLayout(context);
                        moreVersionLayout.setOrientation(LinearLayout.HORIZONTAL);
                        moreVersionLayout.setVisibility(View.GONE);
                        LinearLayout.LayoutParams moreVersionLayoutLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        moreVersionLayout.setPadding(0, DisplayUtils.dip2px(getContext(), 5), 0, DisplayUtils.dip2px(getContext(), 5));
                        infoLayout.addView(moreVersionLayout, moreVersionLayoutLp);

                        moreVersionView = new TextView(context);
                        moreVersionView.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                DisplayUtils.dip2px(context,11));
                        // The color and 0.6 alpha here match the arrow below. updateSkin recolors
                        // both together.
                        moreVersionView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
                        moreVersionView.setText("更多版本");
                        moreVersionView.setGravity(Gravity.CENTER_VERTICAL);
                        moreVersionView.setAlpha(0.6f);
                        LinearLayout.LayoutParams morelp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        morelp.gravity= Gravity.CENTER_VERTICAL;
                        moreVersionLayout.addView(moreVersionView, morelp);

                        moreArrowIcon = new ImageView(context);
                        moreArrowIcon
                                .setImageResource(R.drawable.kg_localmusic_group_item_arrow_down);
                        moreArrowIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
                        moreArrowIcon.setAlpha(0.6f);
                        LinearLayout.LayoutParams moreArrowLp = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 9), DisplayUtils.dip2px(getContext(), 5));
                        moreArrowLp.setMargins(DisplayUtils.dip2px(context, 5),0,0,0);
                        moreArrowLp.gravity=Gravity.CENTER_VERTICAL;
                        moreVersionLayout.addView(moreArrowIcon, moreArrowLp);
                    }


                }
                {
                    // Right-aligned action strip. Its id is the anchor infoLayout uses outside
                    // edit mode. Children appear left to right as ringtone, accompany, MV frame,
                    // overflow.
                    LinearLayout moreSearch = new LinearLayout(getContext());
                    moreSearch.setId(R.id.ly_more_search);
                    moreSearch.setOrientation(LinearLayout.HORIZONTAL);
                    moreSearch.setGravity(Gravity.CENTER_VERTICAL);
                    RelativeLayout.LayoutParams moreSearchLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    moreSearchLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    moreSearchLp.addRule(RelativeLayout.CENTER_VERTICAL);
                    midLayout.addView(moreSearch, moreSearchLp);

                    // 铃声按钮
                    ringtoneMenuBtn = new SkinBasicTransBtn(context);
                    // Each button gets a fixed id so callers can recognize it in click handling or
                    // lookups.
                    ringtoneMenuBtn.setId(R.id.btn_ringtone_menu);
                    ringtoneMenuBtn.setBackgroundColor(Color.TRANSPARENT);
                    ringtoneMenuBtn.setClickable(true);
                    ringtoneMenuBtn.setScaleType(ScaleType.CENTER);
                    ringtoneMenuBtn.setFocusable(false);
                    ringtoneMenuBtn.updateSkin();
                    ringtoneMenuBtn.setFocusableInTouchMode(false);
                    ringtoneMenuBtn.setImageResource(R.drawable.kg_item_ic_btn_ringtone_menu);
                    // Default alpha of 0.6 for the ringtone icon. updateSkin later sets the
                    // drawable alpha to 122 of 255.
                    ringtoneMenuBtn.setDefAlpha(0.60f);
                    ringtoneMenuBtn.setContentDescription("剪辑铃声");
                    // 8 scaled dp on the left and 15 on the right keep spacing consistent with the
                    // accompany and MV entries.
                    ringtoneMenuBtn.setPadding(DisplayUtil.dip2pxScaled(this.context , 8), 0,
                            DisplayUtil.dip2pxScaled(this.context , 15), 0);
                    LinearLayout.LayoutParams ryrlp = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT);
                    moreSearch.addView(ringtoneMenuBtn, ryrlp);

                    // 伴奏按钮
                    accompanyBtn = new SkinBasicTransBtn(context);
                    accompanyBtn.setId(R.id.btn_accompany_menu);
                    accompanyBtn.setBackgroundColor(Color.TRANSPARENT);
                    accompanyBtn.setClickable(true);
                    // CENTER_INSIDE scales the accompany icon down if needed, while the other
                    // buttons use CENTER.
                    accompanyBtn.setScaleType(ScaleType.CENTER_INSIDE);
                    accompanyBtn.setFocusable(false);
                    accompanyBtn.updateSkin();
                    accompanyBtn.setFocusableInTouchMode(false);
                    accompanyBtn.setImageResource(R.drawable.svg_kg_common_ic_menu_ktv_small);
                    accompanyBtn.setDefAlpha(0.60f);
                    accompanyBtn.setContentDescription("伴奏");
                    // Hidden until a non-edit bind finds accompanyMode on and the song's accompany
                    // flag equal to 1.
                    accompanyBtn.setVisibility(View.GONE);
                    accompanyBtn.setPadding(DisplayUtil.dip2pxScaled(this.context , 8), 0,
                            DisplayUtil.dip2pxScaled(this.context , 15), 0);
                    LinearLayout.LayoutParams aclp = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT);
                    moreSearch.addView(accompanyBtn, aclp);

                    // mv按钮
                    {
                        // Starts hidden, with 0.6 alpha applied to the whole frame. The 15 by 15
                        // scaled dp button sits centered inside the frame's padding, giving a
                        // larger touch area than the icon.
                        mvMenuLayout = new FrameLayout(context);
                        mvMenuLayout.setVisibility(View.GONE);
                        mvMenuLayout.setAlpha(0.6f);
                        mvMenuLayout.setId(R.id.btn_mv_menu);
                        mvMenuLayout.setPadding(DisplayUtil.dip2pxScaled(this.context, 8), 0, DisplayUtil.dip2pxScaled(this.context, 15), 0);
                        mvBtn = new SkinBasicTransBtn(context);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dip2pxScaled(getContext(), 15), DisplayUtil.dip2pxScaled(getContext(), 15));
                        params.gravity = Gravity.CENTER;
                        mvBtn.setLayoutParams(params);
                        mvBtn.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        mvBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.kg_ic_search_music_mv));
                        mvBtn.updateSkin();
                        mvBtn.setContentDescription("播放MV");
                        mvMenuLayout.addView(mvBtn);
                        LinearLayout.LayoutParams pram = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        moreSearch.addView(mvMenuLayout, pram);

                    }

                    // 3个点按钮
                    toggleMenuBtn = new SongItemToggleBtn(context);
                    // The overflow menu button, exposed through getToggleMenuBtn. Bind shows it
                    // outside edit mode and hides it in edit mode.
                    toggleMenuBtn.setId(R.id.btn_toggle_menu);
                    toggleMenuBtn.setBackgroundColor(Color.TRANSPARENT);
                    toggleMenuBtn.setClickable(true);
                    toggleMenuBtn.setScaleType(ScaleType.CENTER);
                    toggleMenuBtn.setFocusable(false);
                    toggleMenuBtn.setFocusableInTouchMode(false);
                    // 15dp left and 18dp right padding give the overflow button the widest touch
                    // area in the strip.
                    toggleMenuBtn.setPadding(DisplayUtils.dip2px(context, 15), 0,
                            DisplayUtils.dip2px(context, 18), 0);

                    toggleMenuBtn.setColorAlpha(0.6f); //默认透明度
                    toggleMenuBtn.setPressAlpha(0.3f);  //按下透明度

                    // Set after the alphas so the vertical three-dot image is drawn with them.
                    toggleMenuBtn.setImageResource(R.drawable.kg_item_ic_btn_more_menu_vertical);
                    toggleMenuBtn.setContentDescription(context.getString(R.string.accessibility_more_menu));
                    LinearLayout.LayoutParams tmblp = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT);
                    moreSearch.addView(toggleMenuBtn, tmblp);

                }

                // 拖动图标
                dragHandleLayout = new RelativeLayout(context);
                // The drag_handle id is the anchor infoLayout uses in edit mode. The layout is
                // also right-aligned and full height, so it overlaps the action strip.
                dragHandleLayout.setId(R.id.drag_handle);
                dragHandleLayout.setPadding(DisplayUtils.dip2px(context, 18), 0, DisplayUtils.dip2px(context, 18),
                        0);
                // INVISIBLE keeps the handle's padded width in layout, so an edit-mode infoLayout
                // stops short of it even while it is not drawn.
                dragHandleLayout.setVisibility(View.INVISIBLE);
                dragHandleLayout.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams dhrlp = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                dhrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                midLayout.addView(dragHandleLayout, dhrlp);

                {
                    // The drag icon is centered by the handle's gravity and recolored by
                    // updateSkin.
                    dragBtn = new SkinBasicTransIconBtn(context);
                    dragBtn.setBackgroundColor(Color.TRANSPARENT);
                    dragBtn.setImageResource(R.drawable.drag_list_item_image);

                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    dragHandleLayout.addView(dragBtn, rlp);
                }
            }
        }
    }

    /**
     * Returns the checkbox itself. Its parent container is the view whose visibility bind toggles.
     */
    public SkinCustomCheckbox getCheckBox() {
        return checkBox;
    }
    /**
     * Returns the left play icon that bind shows outside edit mode and hides in edit mode.
     */
    public ImageView getInsetPlayIcon(){
        return playIcon;
    }
    //更多按钮
    public SongItemToggleBtn getToggleMenuBtn() {
        return toggleMenuBtn;
    }
    public LinearLayout getTopicLayout(){
        return topicLayout;
    }

    public TextView getTopicView(){
        return topicView;
    }

    /**
     * Returned as a plain View, so callers can only change generic view properties such as
     * visibility.
     */
    public View getTagIconView(){
        return tagIconView;
    }
    /**
     * Returns the whole more-versions strip, not just its text, so a click or visibility change
     * covers text and arrow.
     */
    public LinearLayout getMoreIconViewLy() {
        return moreVersionLayout;
    }

    public ImageView getNewIconView() {
        return newIconView;
    }
    // 拖动手柄
    public View getDragView(){ return dragHandleLayout; }

    public TextView getSongNameView() {return songNameView; }

    public TextView getSingerNameView() {
        return singerNameView;
    }

    public ImageView getMusicfeesChargeView() {
        return musicfeesChargeView;
    }
    /**
     * Returns the padded frame rather than the MV button inside it.
     */
    public FrameLayout getMvIconView() {
        return mvMenuLayout;
    }

    public SearchSongItemLiveStatusLy getSearchSongItemLiveStatusLy(){
        return liveStatusView;
    }

    /**
     * Casts data to SongGroup, so any other type throws ClassCastException. It binds with isAnim
     * false: publish visibility is left as it was, and an unplayable fee song takes the plain
     * artist/album text path instead of the no-source notice.
     */
    public void setData(Object data) {
        long _t = System.currentTimeMillis();
        // Same bind as bindData with isAnim fixed to false.
        bindSongItem(((SongGroup) data), false);
        if (DebugLog.isDebug) {

            DebugLog.log("search songitem getview",
                    "搜索页getView时间:"
                            + (System.currentTimeMillis() - _t));

        }

    }

    /**
     * Same as setData, but passes isAnim through. With true, publish visibility is recomputed and
     * unplayable fee songs get the no-source notice.
     */
    public void bindData(Object data, boolean isAnim) {
        long _t = System.currentTimeMillis();
        bindSongItem(((SongGroup) data), isAnim);
        if (DebugLog.isDebug) {

            DebugLog.log("search songitem getview",
                    "搜索页getView时间:"
                            + (System.currentTimeMillis() - _t));

        }
    }

    /**
     * Read only inside bindSongItem, so a change shows after the next bind.
     */
    public void setRingtoneMode(boolean ringtoneMode) {
        this.ringtoneMode = ringtoneMode;
    }

    /**
     * Read only inside bindSongItem, together with the song's accompany flag.
     */
    public void setAccompanyMode(boolean accompanyMode) {
        this.accompanyMode = accompanyMode;
    }

    /**
     * Switches the next bind between the checkbox layout and the normal play/menu layout.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Must be set before binding in edit mode, since bind reads it for the checked state and the
     * checkbox tag.
     */
    public void setAudioSelectedPos(int audioSelectedPos) {
        this.audioSelectedPos = audioSelectedPos;
    }

    /**
     * Applies one group to the reused row. The steps are: store the group, decide the
     * more-versions and new tags, run the edit or normal branch for buttons and anchoring, decide
     * the fee tags, SQ and original marks, size the song name padding from the publish label, then
     * fill the texts. The group and its main song must be non-null, because the song is
     * dereferenced without checks.
     */
    private void bindSongItem(SongGroup data, boolean isAnim) {
        itemData = data;
        final KGSong kgsong = data.getSong();
        ArrayList<KGSong> moreVersionSongs = data.getSongs();

        // The existing params object is changed in place and set back. addRule on LEFT_OF replaces
        // the previous anchor, so switching modes never leaves two LEFT_OF rules.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
        // Holds the group's isVisible result. When true, the more-versions strip stays hidden
        // whatever the version count.
        boolean isMalaySong = data.isVisible();
        SongItemToggleBtn menuBtn = getToggleMenuBtn();
        // Shown up front; the edit branch below hides it again.
        menuBtn.setVisibility(View.VISIBLE);

        // A null version list counts as 0. For example, 3 extra versions with isMalaySong false
        // show the strip, while 0 versions or isMalaySong true hide it.
        int count = 0;
        if (moreVersionSongs != null) {
            count = moreVersionSongs.size();
        }

        //是否是更多版本标签
        getMoreIconViewLy().setVisibility(count > 0 && !isMalaySong ? View.VISIBLE : View.GONE);

        //是否是new标签
        getNewIconView().setVisibility(kgsong.getNewFlag() == 1 ? View.VISIBLE : View.GONE);

        // Edit mode hides ringtone, accompany, play, overflow and MV, anchors the text left of the
        // drag handle, and shows the checkbox with its selection state from EnvManager.
        if (editMode) {
            getRingtoneMenuBtn().setVisibility(View.GONE);
            getAccompanyBtn().setVisibility(View.GONE);
            // The drag handle is INVISIBLE but still measured, so the text column ends before the
            // handle's padded width.
            lp.addRule(RelativeLayout.LEFT_OF, R.id.drag_handle);
            infoLayout.setLayoutParams(lp);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            getCheckBox().setChecked(EnvManager.isEditItemSelected(audioSelectedPos));
            getCheckBox().setTag(Integer.valueOf(audioSelectedPos));
            // The fee decision runs only in edit mode. A free song hides the charge icon;
            // otherwise VIP songs get the member image and all others the charge image, and the
            // icon is shown.
            FeeSongBean feeSongBean = FeeInfoFactory
                    .buildFeeSongBean(kgsong);
            if (com.zaltatro.framework.musicfees.MusicFeeUtils.isFreeSong(FeeInfoFactory.buildFeeSongBean(kgsong))) {
                getMusicfeesChargeView().setVisibility(View.GONE);
            } else {
                if (com.zaltatro.framework.musicfees.MusicFeeUtils.isVipSong(feeSongBean)) {
                    getMusicfeesChargeView().setImageResource(R.drawable.kg_audio_list_memberp_tag);
                } else {
                    getMusicfeesChargeView().setImageResource(R.drawable.kg_audio_list_charge_icon);
                }
                getMusicfeesChargeView().setVisibility(View.VISIBLE);
            }
            // These edit-mode hides are undone by the normal branch on the next non-edit bind, so
            // recycled rows switch cleanly.
            getInsetPlayIcon().setVisibility(View.GONE);
            getToggleMenuBtn().setVisibility(View.GONE);
            getCheckBox().setVisibility(View.VISIBLE);
            getCheckBox().setChecked(EnvManager.isEditItemSelected(audioSelectedPos));
            getCheckBox().setTag(audioSelectedPos);
            getMvIconView().setVisibility(View.GONE);

        } else {
            // Normal mode shows play and overflow, then decides ringtone, accompany and MV from
            // the mode flags and the song.
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            getRingtoneMenuBtn().setVisibility(
                    (ringtoneMode) ? View.VISIBLE : View.GONE);
            // Both conditions are needed. For example, accompanyMode true with accompany flag 0
            // leaves the button GONE.
            getAccompanyBtn().setVisibility(
                    (accompanyMode && kgsong.getAccompanyFlag() == 1) ? View.VISIBLE : View.GONE);

            //判断是否为mv
            if (!ringtoneMode && !accompanyMode) {
                // The MV frame shows only when neither ringtone nor accompany mode is on and the
                // song has a non-empty MV hash. Either mode hides it regardless of the hash.
                getMvIconView().setVisibility(!TextUtils.isEmpty(kgsong.getMvHash()) ? View.VISIBLE : View.GONE);
            } else {
                getMvIconView().setVisibility(View.GONE);
            }

            ((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);
            // The charge icon is an edit-mode tag only. The checkbox container on the line above
            // is INVISIBLE, not GONE, so it still occupies its place in the left column.
            getMusicfeesChargeView().setVisibility(View.GONE);
            // Re-anchors the text column to the action strip, undoing any edit-mode anchor from an
            // earlier bind of this recycled row.
            lp.addRule(RelativeLayout.LEFT_OF, R.id.ly_more_search);
            infoLayout.setLayoutParams(lp);
        }
        // The member tag shows for advance music pack fee flags outside edit mode, and is hidden
        // otherwise.
        if (MusicFeeUtils.isAdvanceMusicPack(kgsong.getFeeFlags())) {
            if (editMode) {
                memberTagView.setVisibility(View.GONE);
            } else {
                memberTagView.setVisibility(View.VISIBLE);
            }


        } else {
            memberTagView.setVisibility(View.GONE);
        }
        // The exclusive flag wins over the member tag. For example, with both flags set outside
        // edit mode, only the limited-free icon is visible; in edit mode neither shows.
        if (MusicFeeUtils.isExclusiveFlagSet(kgsong.getFeeFlags())) {
            if (editMode) {
                limitedFreeIcon.setVisibility(View.GONE);
            } else {
                limitedFreeIcon.setVisibility(View.VISIBLE);
                memberTagView.setVisibility(View.GONE);
            }
        } else {
            limitedFreeIcon.setVisibility(View.GONE);
        }
        // The SQ mark and its image follow whether the song has SQ info. updateSkin repeats this
        // check for the stored group.
        if(!TextUtils.isEmpty(kgsong.getSqInfo())){
            sqMarkIcon.setVisibility(View.VISIBLE);
            sqMarkIcon.setImageResource(R.drawable.kg_ic_audio_item_search_sq_mark);
        }else{
            sqMarkIcon.setVisibility(View.GONE);
        }

        originalIcon.setVisibility(kgsong.getOriginalFlag() == 1 ? View.VISIBLE : View.GONE);

        //发行时间显示
        updatePublishVisibility(kgsong, isAnim);
        // Reserves room for the publish label inside the song name's right padding. For example, a
        // label 60px wide on a device where 8 scaled dp is 24px gives 84px; a hidden label gives
        // 0. This reads the visibility just set, so it must come after updatePublishVisibility. On
        // non-animated binds, it uses whatever visibility an earlier bind left.
        int initPadding = 0;
        if (publishTextView.getVisibility() == View.VISIBLE) {
            initPadding += publishTextView.getSelfWidth()+0;
            initPadding += DisplayUtil.dip2pxScaled(context, 8);
        }
        getSongNameView().setPadding(0, 0, initPadding, 0);


        // Texts are filled after the tag decisions. Their path may call updateSkin and rewrite the
        // song's stored highlight strings.
        updateSongTexts(data, kgsong, moreVersionSongs, isAnim);

        // A selected group triggers a skin refresh so all skinned children pick up the current
        // colors.
        if (data.isSelected()) {
            updateSkin();
        }
        // Null-safe comparison: a missing source tag hides the third-party icon.
        String isKuiBao = kgsong.getSourceTag();
        tagIconView.setVisibility(isKuiBao != null && isKuiBao.equals("sc") ? View.VISIBLE : View.GONE);


    }

    /**
     * Changes visibility only on animated binds. The label shows when both publish time and
     * publish description are non-empty, and hides when either is empty. A null label or isAnim
     * false leaves it untouched.
     */
    private void updatePublishVisibility(KGSong kgsong, boolean isAnim) {
        if (publishTextView != null && isAnim) {
            if (!StringUtils.isEmpty(kgsong.getPublishTime()) && !StringUtils.isEmpty(kgsong.getPublishDesc())) {
                publishTextView.setVisibility(View.VISIBLE);
            } else {
                publishTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses among three text paths. An unplayable fee song with scan state 0 gets either the
     * no-source notice (animated binds) or a plain artist/album line (non-animated). Every other
     * song gets HTML-highlighted name, singer and topic, recolored to the current skin when
     * needed.
     */
    private void updateSongTexts(SongGroup data, KGSong kgsong, ArrayList<KGSong> moreVersionSongs, boolean isAnim) {
        String orgin = kgsong.getDisplayName();
        // Only a scan state of 0 lets the unplayable-fee branch run; any other value sends the
        // song to the highlighted path.
        int scanState = ScanStateHelper.getScanState(kgsong, 1000);

        // isFeeNotPlayable holds the isFeeSong result for the privilege value. The branch also
        // needs isPlayable to be false.
        boolean isFeeNotPlayable = com.zaltatro.framework.musicfees.MusicFeeUtils.isFeeSong(kgsong.getPrivilege());
        if(isFeeNotPlayable && !com.zaltatro.framework.musicfees.MusicFeeUtils.isPlayable(kgsong.getPrivilege()) && scanState == 0){
            if (isAnim) {
                //是否是无音源歌曲
                if (kgsong.getForbiddenType() > 0 && kgsong.getForbiddenType() <= 5) {//展示无音源信息
                    // Forbidden types 1 to 5 inclusive show the notice. Within that range, a song
                    // SongModeUtils still reports as playable keeps skinned highlight text, and
                    // others get plain names.
                    if (SongModeUtils.isPlayable(kgsong)) {
                        setSkinnedTexts(kgsong);
                    } else {
                        setNormalTexts(kgsong);
                    }
                    forbiddenSongInfoLayout.setVisibility(View.VISIBLE);
                    // The badge is restyled on every such bind, so it always uses the current
                    // skin. It gets 0.3 alpha, 6.5dp text, and a transparent rectangle with a
                    // 0.5dp BASIC_WIDGET outline and 2dp corners.
                    noSourceView.setAlpha(0.3f);
                    noSourceView.setText("无音源");
                    noSourceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(context,6.5f));
                    noSourceView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                    noSourceView.setGravity(Gravity.CENTER);
                    noSourceView.setIncludeFontPadding(false);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setStroke(DisplayUtils.dip2px(context, 0.5f),SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));//描边和颜色
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    drawable.setColor(Color.TRANSPARENT);//内部背景颜色
                    drawable.setCornerRadius(DisplayUtils.dip2px(context,2));//设置四个角的弧度
                    noSourceView.setBackgroundDrawable(drawable);

                    // 11dp explanation text in SECONDARY_TEXT, with the arrow tinted the same so
                    // both read as one link.
                    forbiddenSongInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(context,11));
                    forbiddenSongInfo.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                    forbiddenSongInfo.setIncludeFontPadding(false);
                    forbiddenSongInfo.setGravity(Gravity.CENTER_VERTICAL);
                    forbiddenArrow.setImageResource(R.drawable.ic_search_forbidden_info_arrow);
                    forbiddenArrow.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

                    // Type 1 gives the MV text, type 2 the related-video text, and types 3 to 5
                    // the other-versions text.
                    if(kgsong.getForbiddenType() == FORBIDDEN_STAGE_ONE){
                        forbiddenSongInfo.setText("官方MV可播放");
                    }else if(kgsong.getForbiddenType() == FORBIDDEN_STAGE_TWO){
                        forbiddenSongInfo.setText("相关视频可播");
                    }else{
                        forbiddenSongInfo.setText("其他版本歌曲可播放");
                    }
                } else {
                    // A forbidden type of 0, negative, or above 5 gets plain names with no notice.
                    setNormalTexts(kgsong);
                    forbiddenSongInfoLayout.setVisibility(View.GONE);
                }
            }else{
                // Non-animated path for unplayable fee songs: the notice is hidden and the singer
                // line is built by hand. For example, artist A with album B gives "A -《B》". An
                // empty album with topic T gives "A - T", and both empty give just "A". The song
                // name uses the display name, without HTML.
                forbiddenSongInfoLayout.setVisibility(View.GONE);
                StringBuilder builder = new StringBuilder();
                builder.append(kgsong.getArtistName());
                if (!TextUtils.isEmpty(kgsong.getAlbumName())) {
                    builder.append(" -《");
                    builder.append(kgsong.getAlbumName());
                    builder.append("》");
                } else if (!TextUtils.isEmpty(kgsong.getTopic())) {
                    builder.append(" - ");
                    builder.append(kgsong.getTopic());
                }
                getSongNameView().setText(orgin);
                getSingerNameView().setText(builder.toString());
                getTopicView().setText(kgsong.getTopic());
            }
        } else {
            // Main path for every other song: the stored highlight strings are HTML with colors
            // written as decimal ints.
            forbiddenSongInfoLayout.setVisibility(View.GONE);

            // Current skin colors for highlights and for gray text, compared against the colors
            // last written into this song's HTML.
            int _linkColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
            int _ogColor = kgsong.getLinkColor();
            // toString is called directly on each highlight field, so all three must be non-null
            // on this path.
            String name = kgsong.getHighlightName().toString();
            String singer = kgsong.getHighlightSinger().toString();
            String topic = kgsong.getHighlightTopic().toString();

            int _grayLinkColor = SkinManager2.getInstance()
                    .getColor(SkinColorType.SECONDARY_TEXT);
            int _grayogColor = kgsong.getGrayLinkColor();

            // Rewrites only when the skin's headline color differs from the one stored on the
            // song. Each occurrence of the old color's decimal string becomes the new one. For
            // example, a stored -16777216 with a current skin color of -1 turns every "-16777216"
            // into "-1". The pattern is only digits and a leading minus, so replaceAll treats it
            // literally. The gray color is rewritten only in the name.
            if (_ogColor != _linkColor) {
                // The skin refresh runs once per rewrite, before the texts are set.
                updateSkin();
                name = name.replaceAll(String.valueOf(_ogColor),
                        String.valueOf(_linkColor)).replaceAll(
                        String.valueOf(_grayogColor),
                        String.valueOf(_grayLinkColor));
                singer = singer.replaceAll(String.valueOf(_ogColor),
                        String.valueOf(_linkColor));
                topic = topic.replaceAll(String.valueOf(_ogColor),
                        String.valueOf(_linkColor));
                // Writing the new colors and strings back to the song means the next bind finds
                // matching colors and skips the rewrite.
                kgsong.setLinkColor(_linkColor);
                kgsong.setGrayLinkColor(_grayLinkColor);
                kgsong.setHighlightName(name);
                kgsong.setHighlightSinger(singer);
                kgsong.setHighlightTopic(topic);
                // More-version songs are recolored in the same pass. Each uses its own stored link
                // color as the value to replace, while the gray replacement uses the main song's
                // old gray color. Empty strings are skipped, but every item still gets the new
                // colors stored.
                if (moreVersionSongs != null) {
                    for (int i = 0; i < moreVersionSongs.size(); i++) {
                        String itemname = moreVersionSongs.get(i).getHighlightName().toString();
                        String itemsinger = moreVersionSongs.get(i).getHighlightSinger().toString();
                        String itemtopic = moreVersionSongs.get(i).getHighlightTopic().toString();
                        int itemlogo = moreVersionSongs.get(i).getLinkColor();
                        if (!TextUtils.isEmpty(itemname)) {
                            itemname = itemname.replaceAll(
                                    String.valueOf(itemlogo),
                                    String.valueOf(_linkColor)).replaceAll(
                                    String.valueOf(_grayogColor),
                                    String.valueOf(_grayLinkColor));
                            moreVersionSongs.get(i).setHighlightName(itemname);
                        }
                        if (!TextUtils.isEmpty(itemsinger)) {
                            itemsinger = itemsinger.replaceAll(
                                    String.valueOf(itemlogo),
                                    String.valueOf(_linkColor));
                            moreVersionSongs.get(i).setHighlightSinger(itemsinger);
                        }
                        if (!TextUtils.isEmpty(itemtopic)) {
                            itemtopic = itemtopic.replaceAll(
                                    String.valueOf(itemlogo),
                                    String.valueOf(_linkColor));
                            moreVersionSongs.get(i).setHighlightTopic(itemtopic);
                        }

                        moreVersionSongs.get(i).setLinkColor(_linkColor);
                        moreVersionSongs.get(i).setGrayLinkColor(_grayLinkColor);
                    }
                }
            }
            // Html.fromHtml turns the highlight markup into styled text for all three views.
            getSongNameView().setText(Html.fromHtml(name));

            getSingerNameView().setText(Html.fromHtml(singer));
            getTopicView().setText(Html.fromHtml(topic));
        }
    }

    /**
     * 正常音源样式
     */
    private void setNormalTexts(KGSong kgsong) {
        // Plain song name, singer name and topic with no highlight markup, used for songs shown
        // without their highlighted search match.
        getSongNameView().setText(kgsong.getSongName());

        getSingerNameView().setText(kgsong.getSingerName());
        getTopicView().setText(kgsong.getTopic());
    }

    /**
     * 按当前皮肤颜色更新高亮文本
     */
    private void setSkinnedTexts(KGSong kgsong) {
        // Same color rewrite as the main path, but unconditional and limited to the main song: no
        // more-version songs and no updateSkin call. When the stored and current colors already
        // match, each replacement swaps a value for itself and the text is unchanged.
        int _linkColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        int _ogColor = kgsong.getLinkColor();
        String name = kgsong.getHighlightName().toString();
        String singer = kgsong.getHighlightSinger().toString();
        String topic = kgsong.getHighlightTopic().toString();
        int _grayLinkColor = SkinManager2.getInstance()
                .getColor(SkinColorType.SECONDARY_TEXT);
        int _grayogColor = kgsong.getGrayLinkColor();
        name = name.replaceAll(String.valueOf(_ogColor),
                String.valueOf(_linkColor)).replaceAll(
                String.valueOf(_grayogColor),
                String.valueOf(_grayLinkColor));
        singer = singer.replaceAll(String.valueOf(_ogColor),
                String.valueOf(_linkColor));
        topic = topic.replaceAll(String.valueOf(_ogColor),
                String.valueOf(_linkColor));
        // Stores the colors just applied, so the main path's comparison on a later bind sees them
        // as current.
        kgsong.setLinkColor(_linkColor);
        kgsong.setGrayLinkColor(_grayLinkColor);
        kgsong.setHighlightName(name);
        kgsong.setHighlightSinger(singer);
        kgsong.setHighlightTopic(topic);
        getSongNameView().setText(Html.fromHtml(name));

        getSingerNameView().setText(Html.fromHtml(singer));
        getTopicView().setText(Html.fromHtml(topic));
    }


    /**
     * Stored on the row; defaults to true until a caller changes it.
     */
    public void setCanUseNetService(boolean canUseNetService) {
        this.canUseNetService = canUseNetService;
    }

    /**
     * Reapplies the current skin to each child that has one, null-checking every field first. It
     * also refreshes the parent when that parent is SkinAware. Binding calls it for selected
     * groups and after a highlight recolor.
     */
    @Override
    public void updateSkin() {
        if (checkBox != null) {
            checkBox.updateSkin();
        }
        if (ringtoneMenuBtn != null) {
            ringtoneMenuBtn.updateSkin();
            // After the skin update resets the image, the drawable alpha is forced to 122 of 255,
            // about 48 percent, for the ringtone and accompany icons.
            ringtoneMenuBtn.getDrawable().setAlpha(122);
        }
        if (accompanyBtn != null) {
            accompanyBtn.updateSkin();
            accompanyBtn.getDrawable().setAlpha(122);
        }
        if(moreVersionView != null){
            // One BASIC_WIDGET color is applied to both the more-versions text and its arrow so
            // they stay matched.
            int color = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
            moreVersionView.setTextColor(color);
            moreArrowIcon.setColorFilter(color);
        }
        if(playIcon != null){
            playIcon.updateSkin();
        }
        if(toggleMenuBtn != null){
            toggleMenuBtn.updateSkin();
        }
        if(dragBtn != null){
            dragBtn.updateSkin();
        }
        if(mvBtn != null){
            mvBtn.updateSkin();
        }
        // The refresh passes up one level, so a SkinAware container holding this row is refreshed
        // along with it.
        if(getParent() != null && getParent() instanceof SkinAware){
            ((SkinAware)getParent()).updateSkin();
        }
        if(originalIcon != null){
            // Retints the original mark, since the tint from initViews or an earlier call holds
            // the old skin's color.
            originalIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        }
        // Redecides the SQ mark from the last bound song. It does nothing before the first bind or
        // when the song is null.
        if(itemData != null&&itemData.getSong()!=null&& sqMarkIcon!=null){
            if(!TextUtils.isEmpty(itemData.getSong().getSqInfo())){
                sqMarkIcon.setVisibility(View.VISIBLE);
                sqMarkIcon.setImageResource(R.drawable.kg_ic_audio_item_search_sq_mark);
            }else{
                sqMarkIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns the ringtone button, whose visibility bind sets from ringtoneMode.
     */
    public SkinBasicTransBtn getRingtoneMenuBtn() {
        return ringtoneMenuBtn;
    }

    /**
     * Returns the accompany button, whose visibility bind sets from accompanyMode and the song's
     * accompany flag.
     */
    public SkinBasicTransBtn getAccompanyBtn() {
        return accompanyBtn;
    }



    /**
     * Stores the width on this row; the value is kept per row and not shared between rows.
     */
    public void setNewTagWidth(int newTagWidth) {
        this.newTagWidth = newTagWidth;
    }

    public void setMoreVersionTagWidth(int moreVersionTagWidth) {
        this.moreVersionTagWidth = moreVersionTagWidth;
    }

    public void setMvTagWidth(int mvTagWidth) {
        this.mvTagWidth = mvTagWidth;
    }

    public void setFeeTagWidth(int feeTagWidth) {
        this.feeTagWidth = feeTagWidth;
    }

    /**
     * Returns the whole no-source notice row: badge, explanation text and arrow.
     */
    public LinearLayout getForbiddenSongInfoLayout() {
        return forbiddenSongInfoLayout;
    }

    public TextView getForbiddenSongInfo(){
        return forbiddenSongInfo;
    }

    /**
     * Returns the strip holding all tag icons in their fixed order.
     */
    public LinearLayout getTagIconLayout() {
        return tagIconLayout;
    }
}
