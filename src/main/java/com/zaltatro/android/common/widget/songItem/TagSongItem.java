/*
 * Builds a song list row entirely in code and binds one SongGroup to it. The constructor calls
 * initViews once, which creates the whole view tree and keeps every child that later changes in a
 * field. Callers set the ringtone, accompany and edit modes and the selected position, then call
 * setData. setData casts to SongGroup and runs bindData, which shows or hides tags and buttons and
 * reserves right padding on the song name for the visible tags. bindTexts then fills the texts and
 * may rewrite highlight colors stored in the song objects. updateSkin re-applies skin colors to
 * the children and to a SongItemSkinParent parent.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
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
import com.zaltatro.android.netmusic.search.widget.SearchSongItemLiveStatusLy;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.skinpro.widget.SkinMoreVersionTagIconBtn;
import com.zaltatro.common.skinpro.widget.SongItemTagIconBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.scan.ScanStateHelper;

import java.util.ArrayList;

/**
 * The row is horizontal: a 4dp indicator strip, a fixed 43dp left column that holds either the
 * play icon or the checkbox, then a RelativeLayout with the text column and the operation buttons.
 * As SkinAware, it receives skin changes through updateSkin.
 */
public class TagSongItem extends LinearLayout implements SkinAware {
    private SkinCustomCheckbox checkBox;
    private ImageView tagIconView;
    private TextView songNameView;
    private TextView singerNameView;
    private TextView topicView;
    private SkinBasicTransBtn ringtoneMenuBtn;// 铃声编辑显示点
    private SkinBasicTransBtn accompanyBtn;// 伴奏显示点
    private SkinBasicTransBtn musicCloudIconView;// 云的标志
    private SkinBasicTransBtn cacheIconView;//缓存的标志
    private SongItemToggleBtn toggleMenuBtn;
    private ImageView indicator;
    private ImageView musicfeesChargeView;
    private ImageView localIconView;
    private FrameLayout mvIconView;
    private SkinMoreVersionTagIconBtn moreIconView;
    private ImageView vipIcon;
    private SongItemTagIconBtn originalTagBtn;   //原唱icon
    private ImageView premiumIcon;
    private ImageView extraTagIcon;
    private ImageView newIconView;
    private Context context;
    private SearchSongItemLiveStatusLy searchSongItemLiveStatusLy;
    private TextView searchSongItemLiveStatusToast;//正在直播中浮层
    private RelativeLayout dragView;
    private SkinBasicTransIconBtn dragIcon;
    private LinearLayout infoLayout;
    private SongItemImageView insetPlayIcon;
    private SkinBasicTransBtn mvPlayBtn;

    /**
     * The mode flags and audioSelectedPos are read only by bindData, so a change takes effect on
     * the next setData call.
     */
    private boolean ringtoneMode;// 铃声编辑模式
    private boolean accompanyMode;            //伴奏模式
    private boolean editMode = false;
    private boolean canUseNetService = true;

    /**
     * Tag widths are in pixels. A value of zero means not yet known, and bindData fills it on
     * first use. Once nonzero, a width is reused on every later bind unless a setter replaces it.
     * dualIconWidth is shared by the VIP and premium icons: their 24.5dp width plus the 4dp left
     * margin gives 28.5dp.
     */
    private int dualIconWidth;
    private int moreVersionTagWidth;
    private int mvTagWidth;
    private int newTagWidth;
    private int gotoTagWidth;
    private int feeTagWidth;
    private int longTagWidth;
    /**
     * In edit mode this position is the key passed to EnvManager.isEditItemSelected, and it is
     * also stored as the checkbox tag.
     */
    private int audioSelectedPos = 0;
    /**
     * Passes null attributes so that both constructors build the same tree through initViews.
     */
    public TagSongItem(Context context) {
        this(context, null);
    }

    public TagSongItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The start time is used only to log how long initViews took, and only when
        // DebugLog.enabled is set.
        long time = System.currentTimeMillis();
        initViews(context);
        if (DebugLog.enabled)
            DebugLog.log("SongItem", "create SongItem dynamic" + (System.currentTimeMillis() - time));

    }

    /**
     * 动态创建视图数
     *
     * @param context
     */
    private void initViews(Context context) {
        // The indicator color is read once here; updateSkin reads COMMON_WIDGET again on each skin
        // change.
        int commonColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        getResources().getDimension(R.dimen.kg_search_more_version_vertical_padding);
        setOrientation(LinearLayout.HORIZONTAL);

        indicator = new ImageView(context);
        indicator.setBackgroundColor(commonColor);
        // The indicator is a 4dp by 48dp strip, centered vertically in the row.
        LayoutParams indicatorParams = new LayoutParams(DisplayUtils.dipToPx(context, 4), DisplayUtils.dipToPx(context, 48));
        indicatorParams.gravity = Gravity.CENTER_VERTICAL;
        addView(indicator, indicatorParams);

        RelativeLayout leftParent = new RelativeLayout(context);
        // The left column is 43dp wide and matches the parent height. The play icon and the
        // checkbox zone overlap inside it, and bindData shows one or the other depending on edit
        // mode.
        addView(leftParent, new LayoutParams(DisplayUtils.dipToPx(context, 43), -1));

        insetPlayIcon = new SongItemImageView(context);
        insetPlayIcon.setBackgroundColor(Color.TRANSPARENT);
        // The icon is clickable but not focusable, so it takes taps without taking focus away from
        // the row.
        insetPlayIcon.setClickable(true);
        insetPlayIcon.setFocusable(false);
        insetPlayIcon.setFocusableInTouchMode(false);
        insetPlayIcon.setScaleType(ScaleType.CENTER);
        insetPlayIcon.setContentDescription(context.getString(com.zaltatro.android.remix.R.string.inset_play_description));
        insetPlayIcon.setImageResource(com.zaltatro.android.remix.R.drawable.ic_inset_play);
        RelativeLayout.LayoutParams insetPlayParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 42), -1);
        insetPlayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        leftParent.addView(insetPlayIcon, insetPlayParams);


        // The checkbox zone starts GONE. bindData reaches it through checkBox.getParent() and
        // makes it VISIBLE in edit mode and INVISIBLE otherwise. Its 15dp width plus 14dp and 13dp
        // margins comes to 42dp, which fits the 43dp column.
        RelativeLayout check_box_zone = new RelativeLayout(context);
        check_box_zone.setVisibility(View.GONE);
        RelativeLayout.LayoutParams checkBoxZoneParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 15), -1);
        checkBoxZoneParams.setMargins(DisplayUtils.dipToPx(context, 14), 0, DisplayUtils.dipToPx(context, 13), 0);
        leftParent.addView(check_box_zone, checkBoxZoneParams);

        checkBox = new SkinCustomCheckbox(context);
        checkBox.setId(com.zaltatro.android.remix.R.id.check_box);
        // The checkbox does not take clicks itself. Its checked state is set only by bindData from
        // EnvManager.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        checkBoxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        check_box_zone.addView(checkBox, checkBoxParams);

        RelativeLayout rightLayout = new RelativeLayout(context);
        // Given MATCH_PARENT after the fixed-width siblings, this layout takes the width left over
        // in the horizontal row.
        LayoutParams rightLayoutParams = new LayoutParams(-1, -1);
        addView(rightLayout, rightLayoutParams);

        // The live-status overlay is 26dp tall and sits at the bottom, 60dp from the left. It
        // starts GONE and is changed only by callers through its getter.
        searchSongItemLiveStatusToast = new TextView(context);
        searchSongItemLiveStatusToast.setId(R.id.ly_singer_live_toast);
        searchSongItemLiveStatusToast.setBackgroundResource(R.drawable.bg_singer_live_toast);
        // The size is passed in pixels after a dip conversion, so the 12dp text does not follow
        // the user's font scale setting.
        searchSongItemLiveStatusToast.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dipToPx(context, 12));
        searchSongItemLiveStatusToast.setGravity(Gravity.CENTER);
        searchSongItemLiveStatusToast.setTextColor(Color.WHITE);
        searchSongItemLiveStatusToast.setSingleLine(true);
        searchSongItemLiveStatusToast.setEllipsize(TextUtils.TruncateAt.END);
        searchSongItemLiveStatusToast.setVisibility(View.GONE);
        RelativeLayout.LayoutParams toastLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dipToPx(context, 26));
        toastLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toastLayoutParams.leftMargin = DisplayUtil.dipToPx(context, 60);
        toastLayoutParams.bottomMargin = DisplayUtil.dipToPx(context, 5);
        rightLayout.addView(searchSongItemLiveStatusToast, toastLayoutParams);


        infoLayout = new LinearLayout(context);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        // The text column sits LEFT_OF the operation buttons. bindData changes this anchor to the
        // drag view in edit mode. With alignWithParent, RelativeLayout aligns to the parent edge
        // if the anchor is GONE. The anchor id is set further down, which works because
        // RelativeLayout resolves rules at layout time, not at addView.
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        infoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        infoLayoutParams.alignWithParent=true;
        infoLayoutParams.addRule(RelativeLayout.LEFT_OF, com.zaltatro.android.remix.R.id.item_operation_layout);
        rightLayout.addView(infoLayout, infoLayoutParams);

        // A RelativeLayout lets the song name and the tag icon row overlap on one line.
        RelativeLayout songNameLayout = new RelativeLayout(context);
        songNameLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams songNameLayoutParams = new LayoutParams(-1, -2);
        infoLayout.addView(songNameLayout, songNameLayoutParams);

        songNameView = new TextView(context);
        songNameView.setId(com.zaltatro.android.remix.R.id.song_name);
        songNameView.setSingleLine(true);
        songNameView.setEllipsize(TextUtils.TruncateAt.END);
        // This 20dp right padding lasts only until bindData replaces it with a padding computed
        // from the visible tags.
        songNameView.setPadding(0,0,DisplayUtils.dipToPx(context, 20),0);
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(com.zaltatro.android.remix.R.dimen.song_name_text_size));
        songNameView.setGravity(Gravity.CENTER_VERTICAL);
        songNameView.setCompoundDrawablePadding(DisplayUtils.dipToPx(context, 5));
        RelativeLayout.LayoutParams songNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        songNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        songNameLayout.addView(songNameView, songNameParams);


        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setOrientation(LinearLayout.HORIZONTAL);
        // ALIGN_RIGHT on song_name puts the icon row's right edge at the song name's right edge.
        // The icons therefore fall inside the right padding that bindData reserves, and the name
        // ellipsizes before reaching them.
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT,com.zaltatro.android.remix.R.id.song_name);
        songNameLayout.addView(iconLayout, iconLayoutParams);

        moreIconParent = new FrameLayout(context);
        LayoutParams moreIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moreIconParams.gravity = Gravity.CENTER_VERTICAL;
        // The 5dp left padding here matches the 5dp that bindData adds for each tag.
        moreIconParent.setPadding(DisplayUtil.dipToPx(getContext(), 5), 0, 0, 0);
        iconLayout.addView(moreIconParent, moreIconParams);
        moreIconView = new SkinMoreVersionTagIconBtn(context);
        moreIconView.setId(R.id.more_tag_icon);
        // moreIconView gets its wrapping frame through setTouchDelegateParent. That frame is the
        // only child of iconLayout that is not a plain tag view.
        moreIconView.setTouchDelegateParent(moreIconParent);
        moreIconView.setPadding(DisplayUtil.dipToPx(context, 3.5f),
                DisplayUtil.dipToPx(context, 2), DisplayUtil.dipToPx(context, 3.5f), DisplayUtil.dipToPx(context, 2));
        moreIconView.setVisibility(View.GONE);
        FrameLayout.LayoutParams moreIconViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        moreIconViewParams.gravity = Gravity.CENTER_VERTICAL;
        moreIconParent.addView(moreIconView, moreIconViewParams);

        musicfeesChargeView = new ImageView(context);
        musicfeesChargeView.setVisibility(View.GONE);
        // The fee icon starts with the fee-charge drawable so that its intrinsic size is known
        // before any bind. The original tag params and bindData's fee and long widths both read
        // this drawable.
        musicfeesChargeView.setImageResource(com.zaltatro.android.remix.R.drawable.ic_fee_charge);
        LayoutParams feeTagParms = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        feeTagParms.setMargins(DisplayUtils.dipToPx(context, 5), 0, 0, 0);
        feeTagParms.gravity = Gravity.CENTER_VERTICAL;
        iconLayout.addView(musicfeesChargeView, feeTagParms);


        originalTagBtn=new SongItemTagIconBtn(context);
        // The original tag is visible at creation, and each bind sets it from the song's original
        // flag.
        originalTagBtn.setVisibility(View.VISIBLE);
        originalTagBtn.setTagStyle(DisplayUtil.dipToPx(getContext(), 9), "原唱",
                0, SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT),
                DisplayUtil.dipToPx(getContext(), 0.5f),
                DisplayUtil.dipToPx(getContext(), 2f), true, SkinColorType.HEADLINE_TEXT);
        // The original tag gets the fee drawable's intrinsic size, so it occupies the same box as
        // the fee tag. bindData reserves the same width for it as longTagWidth.
        LayoutParams longTagParms = new LayoutParams(musicfeesChargeView.getDrawable().getIntrinsicWidth(), musicfeesChargeView.getDrawable().getIntrinsicHeight());
        longTagParms.setMargins(DisplayUtils.dipToPx(context, 5), 0, 0, 0);
        longTagParms.gravity = Gravity.CENTER_VERTICAL;
        iconLayout.addView(originalTagBtn, longTagParms);


        extraTagIcon = new ImageView(context);
        extraTagIcon.setVisibility(View.GONE);
        LayoutParams extraTagIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        extraTagIconParams.setMargins(DisplayUtils.dipToPx(context, 5), 0, 0, 0);
        extraTagIconParams.gravity = Gravity.CENTER_VERTICAL;
        iconLayout.addView(extraTagIcon, extraTagIconParams);

        vipIcon = new ImageView(context);
        vipIcon.setVisibility(View.GONE);
        vipIcon.setImageResource(com.zaltatro.android.remix.R.drawable.ic_vip_tag);
        // 24.5dp wide with a 4dp margin, which is where bindData's 28.5dp dualIconWidth comes
        // from.
        LayoutParams vipIconParams = new LayoutParams(DisplayUtils.dipToPx(context, 24.5f), LayoutParams.WRAP_CONTENT);
        vipIconParams.setMargins(DisplayUtils.dipToPx(context, 4), 0, 0, 0);
        vipIconParams.gravity = Gravity.CENTER_VERTICAL;
        iconLayout.addView(vipIcon, vipIconParams);

        premiumIcon = new ImageView(context);
        premiumIcon.setVisibility(View.GONE);
        premiumIcon.setImageResource(com.zaltatro.android.remix.R.drawable.ic_exclusive_tag);
        // The premium icon uses the same 24.5dp plus 4dp geometry as the VIP icon, so both share
        // dualIconWidth.
        LayoutParams vipParams = new LayoutParams(DisplayUtils.dipToPx(context, 24.5f), LayoutParams.WRAP_CONTENT);
        vipParams.setMargins(DisplayUtils.dipToPx(context, 4), 0, 0, 0);
        vipParams.gravity = Gravity.CENTER_VERTICAL;
        iconLayout.addView(premiumIcon, vipParams);

        newIconView = new ImageView(context);
        newIconView.setVisibility(View.GONE);
        newIconView.setImageResource(com.zaltatro.android.remix.R.drawable.ic_new_tag);
        LayoutParams newIconViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        newIconViewParams.setMargins(DisplayUtils.dipToPx(context, 5), 0, 0, 0);
        newIconViewParams.gravity = Gravity.CENTER_VERTICAL;
        iconLayout.addView(newIconView, newIconViewParams);

        // The second line holds small status icons and then the singer name, 3dp below the song
        // name line.
        LinearLayout singerLayout = new LinearLayout(context);
        singerLayout.setOrientation(LinearLayout.HORIZONTAL);
        singerLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams singerLayoutParams = new LayoutParams(-1, -2);
        singerLayoutParams.topMargin = DisplayUtil.dipToPx(context, 3);
        infoLayout.addView(singerLayout, singerLayoutParams);

        localIconView = new ImageView(context);
        localIconView.setVisibility(View.GONE);
        localIconView.setBackgroundResource(com.zaltatro.android.remix.R.drawable.ic_local_tag);
        LayoutParams localIconViewParams = new LayoutParams(DisplayUtils.dipToPx(context, 12), DisplayUtils.dipToPx(context, 12));
        localIconViewParams.setMargins(0, 0, DisplayUtils.dipToPx(context, 5), 0);
        singerLayout.addView(localIconView, localIconViewParams);

        cacheIconView = new SkinBasicTransBtn(context);
        cacheIconView.setVisibility(View.GONE);
        cacheIconView.setCanAlpha(false);
        // The cache icon is tinted once here with the BASIC_WIDGET color. Later skin changes go
        // through cacheIconView.updateSkin.
        ColorFilter greenControlColorFilter = SkinManager2.getInstance().getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        Drawable drawable = getResources().getDrawable(com.zaltatro.android.remix.R.drawable.ic_cache_tag);
        drawable.setColorFilter(greenControlColorFilter);
        cacheIconView.setImageDrawable(drawable);
        LayoutParams cacheIconViewParams = new LayoutParams(DisplayUtil.dipToPx(getContext(), 12), DisplayUtil.dipToPx(getContext(), 12));
        cacheIconViewParams.setMargins(0, 0, DisplayUtils.dipToPx(context, 5), 0);
        singerLayout.addView(cacheIconView, cacheIconViewParams);

        musicCloudIconView = new SkinBasicTransBtn(context);
        musicCloudIconView.setVisibility(View.GONE);
        musicCloudIconView.setCanAlpha(false);
        musicCloudIconView.setImageResource(com.zaltatro.android.remix.R.drawable.ic_music_cloud_tag);
        musicCloudIconView.updateSkin();
        LayoutParams musicCloudIconViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        musicCloudIconViewParams.setMargins(0, 0, DisplayUtils.dipToPx(context, 5), 0);
        singerLayout.addView(musicCloudIconView, musicCloudIconViewParams);

        tagIconView = new ImageView(context);
        tagIconView.setVisibility(View.GONE);
        // bindData shows this icon only when the song's source tag equals "sc".
        tagIconView.setImageResource(com.zaltatro.android.remix.R.drawable.ic_song_tag);
        LayoutParams tagIconViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagIconViewParams.setMargins(0, 0, DisplayUtils.dipToPx(context, 5), 0);
        singerLayout.addView(tagIconView, tagIconViewParams);


        searchSongItemLiveStatusLy = new SearchSongItemLiveStatusLy(context);
        searchSongItemLiveStatusLy.setId(com.zaltatro.android.remix.R.id.live_status);
        // The live-status view starts GONE and is changed only by callers through its getter.
        searchSongItemLiveStatusLy.setVisibility(View.GONE);
        LayoutParams liveIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        liveIconParams.setMargins(0, 0, DisplayUtils.dipToPx(context, 4), 0);
        singerLayout.addView(searchSongItemLiveStatusLy, liveIconParams);


        singerNameView = new TextView(context);
        singerNameView.setId(com.zaltatro.android.remix.R.id.singer_name);
        singerNameView.setSingleLine(true);
        singerNameView.setEllipsize(TextUtils.TruncateAt.END);
        singerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.kg_dis_super_small_text_size));
        singerNameView.setGravity(Gravity.CENTER_VERTICAL);
        singerNameView.setCompoundDrawablePadding(DisplayUtils.dipToPx(context, 5));
        // The singer name takes the rest of the line, so the icons before it keep their natural
        // width.
        LayoutParams singerNameParams = new LayoutParams(-1, -2);
        singerLayout.addView(singerNameView, singerNameParams);


        topicView = new TextView(context);
        topicView.setId(com.zaltatro.android.remix.R.id.topic);
        topicView.setSingleLine(true);
        // The topic line starts GONE, but bindTexts still sets its text on every bind.
        topicView.setVisibility(View.GONE);
        topicView.setEllipsize(TextUtils.TruncateAt.END);
        topicView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.kg_dis_super_small_text_size));
        topicView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams topicViewParams = new LayoutParams(-1, -2);
        topicViewParams.topMargin = DisplayUtil.dipToPx(context, 3);
        infoLayout.addView(topicView, topicViewParams);


        LinearLayout rightParent = new LinearLayout(getContext());
        // This id is the anchor that the text column's LEFT_OF rule points to outside edit mode.
        rightParent.setId(com.zaltatro.android.remix.R.id.item_operation_layout);
        rightParent.setOrientation(HORIZONTAL);
        rightParent.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams itemOperationParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        itemOperationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        itemOperationParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightLayout.addView(rightParent, itemOperationParams);

        ringtoneMenuBtn = new SkinBasicTransBtn(context);
        ringtoneMenuBtn.setId(com.zaltatro.android.remix.R.id.ringtone_btn);
        ringtoneMenuBtn.setBackgroundColor(Color.TRANSPARENT);
        ringtoneMenuBtn.setClickable(true);
        ringtoneMenuBtn.setScaleType(ScaleType.CENTER);
        ringtoneMenuBtn.setFocusable(false);
        ringtoneMenuBtn.updateSkin();
        ringtoneMenuBtn.setFocusableInTouchMode(false);
        ringtoneMenuBtn.setImageResource(com.zaltatro.android.remix.R.drawable.ic_ringtone_edit);
        // The alpha of 122 out of 255 draws the icon at about 48% opacity. updateSkin sets it
        // again after each skin update of this button.
        ringtoneMenuBtn.getDrawable().setAlpha(122);
        ringtoneMenuBtn.setContentDescription("剪辑铃声");
        LinearLayout.LayoutParams ringtoneParams = new LinearLayout.LayoutParams(
                DisplayUtil.dipToPx(getContext(), 30),
                DisplayUtil.dipToPx(getContext(), 30));
        rightParent.addView(ringtoneMenuBtn, ringtoneParams);

        accompanyBtn = new SkinBasicTransBtn(context);
        accompanyBtn.setId(com.zaltatro.android.remix.R.id.accompany_btn);
        accompanyBtn.setBackgroundColor(Color.TRANSPARENT);
        accompanyBtn.setClickable(true);
        accompanyBtn.setScaleType(ScaleType.CENTER_INSIDE);
        accompanyBtn.setFocusable(false);
        accompanyBtn.updateSkin();
        accompanyBtn.setFocusableInTouchMode(false);
        accompanyBtn.setImageResource(com.zaltatro.android.remix.R.drawable.ic_accompany);
        accompanyBtn.getDrawable().setAlpha(122);
        accompanyBtn.setContentDescription("伴奏");
        // The accompany button starts GONE. bindData shows it only when accompany mode is on and
        // the song's accompany flag is 1.
        accompanyBtn.setVisibility(View.GONE);
        LinearLayout.LayoutParams accompanyParams = new LinearLayout.LayoutParams(
                DisplayUtil.dipToPx(getContext(), 30),
                DisplayUtil.dipToPx(getContext(), 30));
        rightParent.addView(accompanyBtn, accompanyParams);


        mvIconView = new FrameLayout(context);
        mvIconView.setVisibility(View.GONE);
        // The 0.6 alpha on the frame also dims the 18dp play button centered inside it. The frame
        // is 30dp wide and as tall as list_item_height.
        mvIconView.setAlpha(0.6f);
        mvIconView.setId(com.zaltatro.android.remix.R.id.mv_icon);
        mvPlayBtn = new SkinBasicTransBtn(context);
        FrameLayout.LayoutParams mvPlayBtnParams = new FrameLayout.LayoutParams(DisplayUtils.dipToPx(context, 18), DisplayUtils.dipToPx(context, 18));
        mvPlayBtnParams.gravity = Gravity.CENTER;
        mvPlayBtn.setLayoutParams(mvPlayBtnParams);
        mvPlayBtn.setBackgroundColor(context.getResources().getColor(com.zaltatro.android.remix.R.color.mv_btn_background));
        mvPlayBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.kg_ic_localmusic_mv_small));
        mvPlayBtn.updateSkin();
        mvPlayBtn.setContentDescription("播放MV");
        mvIconView.addView(mvPlayBtn);
        LinearLayout.LayoutParams mvParams = new LinearLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 30),
                DisplayUtils.getDimensionPixelSize(context, R.dimen.list_item_height));
        mvParams.setMargins(DisplayUtils.dipToPx(context, 4), 0, 0, 0);
        rightParent.addView(mvIconView, mvParams);// 放在其余右侧按钮之后，三个点之前


        toggleMenuBtn = new SongItemToggleBtn(context);
        toggleMenuBtn.setId(com.zaltatro.android.remix.R.id.toggle_menu);
        toggleMenuBtn.setBackgroundColor(Color.TRANSPARENT);
        toggleMenuBtn.setClickable(true);
        toggleMenuBtn.setScaleType(ScaleType.CENTER);
        toggleMenuBtn.setFocusable(false);
        toggleMenuBtn.setFocusableInTouchMode(false);
        // The toggle button is as tall as the row and has 15dp padding on the left and 18dp on the
        // right.
        toggleMenuBtn.setPadding(DisplayUtils.dipToPx(context, 15), 0, DisplayUtils.dipToPx(context, 18), 0);
        toggleMenuBtn.setImageResource(com.zaltatro.android.remix.R.drawable.ic_toggle_menu);
        toggleMenuBtn.setContentDescription(context.getString(com.zaltatro.android.remix.R.string.toggle_menu_description));
        LinearLayout.LayoutParams toggleMenuParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParent.addView(toggleMenuBtn, toggleMenuParams);


        dragView = new RelativeLayout(context);
        dragView.setId(com.zaltatro.android.remix.R.id.drag_view);
        dragView.setPadding(DisplayUtils.dipToPx(context, 18), 0, DisplayUtils.dipToPx(context, 18), 0);
        // The drag view is INVISIBLE rather than GONE, so it still has a measured width. The text
        // column can then lay out LEFT_OF it in edit mode. It overlaps the operation buttons,
        // since both align to the parent's right.
        dragView.setVisibility(View.INVISIBLE);
        dragView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams dragViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dragViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLayout.addView(dragView, dragViewParams);
        dragIcon = new SkinBasicTransIconBtn(context);
        dragIcon.setBackgroundColor(Color.TRANSPARENT);
        dragIcon.setImageResource(com.zaltatro.android.remix.R.drawable.ic_drag);
        RelativeLayout.LayoutParams dragIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dragView.addView(dragIcon, dragIconParams);

    }


    /**
     * These getters hand out the child views so callers can attach listeners or change state.
     * bindData itself also goes through them.
     */
    public SkinCustomCheckbox getCheckBox() {
        return checkBox;
    }

    public ImageView getInsetPlayIcon() {
        return insetPlayIcon;
    }

    public SongItemToggleBtn getToggleMenuBtn() {
        return toggleMenuBtn;
    }

    public TextView getTopicView() {
        return topicView;
    }

    public ImageView getLocalIconView() {
        return localIconView;
    }

    public ImageView getCacheIconView() {
        return cacheIconView;
    }

    public ImageView getMusicCloudIconView() {
        return musicCloudIconView;
    }

    public View getTagIconView() {
        return tagIconView;
    }

    public SkinMoreVersionTagIconBtn getMoreIconView() {
        return moreIconView;
    }

    public ImageView getNewIconView() {
        return newIconView;
    }


    public View getDragView() {
        return dragView;
    }

    public TextView getSongNameView() {
        return songNameView;
    }

    public TextView getSingerNameView() {
        return singerNameView;
    }

    public ImageView getMusicfeesChargeView() {
        return musicfeesChargeView;
    }

    public ImageView getIndicator() {
        return indicator;
    }

    public FrameLayout getMvIconView() {
        return mvIconView;
    }

    public SearchSongItemLiveStatusLy getSearchSongItemLiveStatusLy() {
        return searchSongItemLiveStatusLy;
    }

    public TextView getSearchSongItemLiveStatusToast() {
        return searchSongItemLiveStatusToast;
    }


    /**
     * Casts to SongGroup, so any other type throws ClassCastException. playlistType is always
     * false here, so bindTexts uses the non-playlist texts. The elapsed time is logged only when
     * DebugLog.enabled is set.
     */
    public void setData(Object object) {
        long time = System.currentTimeMillis();
        bindData((SongGroup) object, false);
        if (DebugLog.enabled)
            DebugLog.log("search songitem getview", "搜索页getView时间:" + (System.currentTimeMillis() - time));
    }

    /**
     * The setters below only store values; the next setData call applies them.
     */
    public void setRingtoneMode(boolean mode) {
        ringtoneMode = mode;
    }

    public void setAccompanyMode(boolean mode) {
        accompanyMode = mode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setAudioSelectedPos(int pos){
        this.audioSelectedPos=pos;
    }

    /**
     * Order matters here. All visibilities are set first, then the name padding is computed from
     * those visibilities, then the texts are bound. The head song (getSong) drives every tag,
     * while the sub-list only decides the more-versions tag and gets its highlight colors updated
     * in bindTexts.
     */
    private void bindData(SongGroup song, boolean playlistType) {
        KGSong group = song.getSong();
        ArrayList<KGSong> arrayList = song.getSongs();

        // This is the live LayoutParams object. addRule(LEFT_OF, ...) replaces the earlier LEFT_OF
        // anchor, so each bind switches cleanly between drag_view and item_operation_layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
        getToggleMenuBtn().setVisibility(View.VISIBLE);

        //更多版本相关
        boolean isShowMoreVersion = song.isExpanded();
        // A null sub-list counts as size 0, which hides the more-versions tag and leaves out its
        // width.
        int groupSize = arrayList != null ? arrayList.size() : 0;

        // Any non-empty sub-list shows the tag. setOpenVersion receives the group's expanded
        // state.
        if (groupSize > 0) {
            getMoreIconView().setVisibility(View.VISIBLE);
            getMoreIconView().setOpenVersion(isShowMoreVersion);
            getMoreIconView().setMoreAudioText("更多版本");
        } else {
            getMoreIconView().setVisibility(View.GONE);
        }

        //全新标识
        getNewIconView().setVisibility(group.getNewFlag() == 1 ? View.VISIBLE : View.GONE);

        //编辑模式
        if (editMode) {

            // Edit mode hides the ringtone and accompany buttons and anchors the text column
            // LEFT_OF the drag view instead of the operation buttons.
            getRingtoneMenuBtn().setVisibility(View.GONE);
            getAccompanyBtn().setVisibility(View.GONE);
            params.addRule(RelativeLayout.LEFT_OF, com.zaltatro.android.remix.R.id.drag_view);
            infoLayout.setLayoutParams(params);
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            // The checkbox state comes from EnvManager for audioSelectedPos. The position is
            // stored as the tag so that click handling elsewhere can read it back.
            getCheckBox().setChecked(EnvManager.isEditItemSelected(audioSelectedPos));
            getCheckBox().setTag(audioSelectedPos);

            //付费配置
            FeeSongBean feeSongBean = FeeInfoFactory.buildFeeSongBean(group);
            // Free songs hide the fee tag. Otherwise a VIP-only song shows the VIP drawable and
            // any other paid song shows the fee-charge drawable. feeTagWidth is cached at its
            // first use, so it keeps the width of whichever drawable was shown at that bind.
            if (MusicFeeUtils.isFree(FeeInfoFactory.buildFeeSongBean(group))) {
                getMusicfeesChargeView().setVisibility(View.GONE);
            } else {
                if (MusicFeeUtils.isVipOnly(feeSongBean))
                    getMusicfeesChargeView().setImageResource(com.zaltatro.android.remix.R.drawable.ic_vip_tag);
                else {
                    getMusicfeesChargeView().setImageResource(com.zaltatro.android.remix.R.drawable.ic_fee_charge);
                }
                getMusicfeesChargeView().setVisibility(View.VISIBLE);
            }

            // In edit mode the play icon, the toggle menu and the MV button all give way to the
            // checkbox.
            getInsetPlayIcon().setVisibility(View.GONE);
            getToggleMenuBtn().setVisibility(View.GONE);
            getCheckBox().setVisibility(View.VISIBLE);
            getCheckBox().setChecked(EnvManager.isEditItemSelected(audioSelectedPos));
            getCheckBox().setTag(audioSelectedPos);
            getMvIconView().setVisibility(View.GONE);

            //非编辑模式
        } else {
            // Outside edit mode the play icon and toggle menu return. The ringtone button follows
            // ringtoneMode, and the accompany button needs both accompanyMode and an accompany
            // flag of 1.
            getInsetPlayIcon().setVisibility(View.VISIBLE);
            getToggleMenuBtn().setVisibility(View.VISIBLE);
            getRingtoneMenuBtn().setVisibility(ringtoneMode ? View.VISIBLE : View.GONE);
            getAccompanyBtn().setVisibility(accompanyMode && group.getAccompanyFlag() == 1 ? View.VISIBLE : View.GONE);

            // In ringtone or accompany mode the MV button stays hidden. Otherwise it shows only
            // when the song has a non-empty MV hash.
            if (ringtoneMode || accompanyMode) {
                //铃声模式 或者 伴奏模式
                getMvIconView().setVisibility(View.GONE);
            } else {
                getMvIconView().setVisibility(!TextUtils.isEmpty(group.getMvHash()) ? View.VISIBLE : View.GONE);
            }

            ((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);
            // The fee tag is shown only in edit mode, so it is hidden here. Its visibility is what
            // the padding step reads next.
            getMusicfeesChargeView().setVisibility(View.GONE);
            params.addRule(RelativeLayout.LEFT_OF, com.zaltatro.android.remix.R.id.item_operation_layout);
            infoLayout.setLayoutParams(params);
        }

        // The music-pack VIP icon shows only outside edit mode.
        if (com.zaltatro.framework.musicfees.check.MusicFeeUtils.isAdvanceMusicPack(group.getFeeFlags())) {
            if (editMode) {
                vipIcon.setVisibility(GONE);
            } else {
                vipIcon.setVisibility(VISIBLE);
            }
        } else {
            vipIcon.setVisibility(GONE);
        }

        // 独家标识显示时隐藏VIP标识
        if (com.zaltatro.framework.musicfees.check.MusicFeeUtils.isExclusiveFlagSet(group.getFeeFlags())) {
            // This block runs after the VIP block on purpose: outside edit mode it hides the VIP
            // icon that the earlier block may have just shown. For example, with both flags set,
            // only the premium icon stays visible.
            if (editMode) {
                premiumIcon.setVisibility(GONE);
            } else {
                premiumIcon.setVisibility(VISIBLE);
                vipIcon.setVisibility(GONE);
            }
        } else
            premiumIcon.setVisibility(View.GONE);

        // The primary tag takes priority over the secondary one. With neither, the icon is hidden
        // and setImageResource(0) clears its drawable.
        if (!TextUtils.isEmpty(group.getPrimaryTagInfo())) {
            extraTagIcon.setVisibility(View.VISIBLE);
            extraTagIcon.setImageResource(com.zaltatro.android.remix.R.drawable.ic_primary_tag);
        } else if (!TextUtils.isEmpty(group.getSecondaryTagInfo())){
            extraTagIcon.setVisibility(View.VISIBLE);
            extraTagIcon.setImageResource(com.zaltatro.android.remix.R.drawable.ic_secondary_tag);
        } else {
            extraTagIcon.setVisibility(View.GONE);
            extraTagIcon.setImageResource(0);
        }

        //原唱
        originalTagBtn.setVisibility(group.getOriginalFlag() == 1 ? VISIBLE : GONE);

        //动态调整歌名的padding
        boolean containMoreVersion = groupSize > 0;
        // These flags read the visibilities set above, so they must stay after the edit-mode and
        // fee-flag blocks. containExtra repeats the string test from the extra-tag block instead
        // of reading the view.
        boolean containMusicFee = musicfeesChargeView.getVisibility() == View.VISIBLE;
        boolean containNew = newIconView.getVisibility() == View.VISIBLE;
        boolean containExtra = !(TextUtils.isEmpty(group.getPrimaryTagInfo()) && TextUtils.isEmpty(group.getSecondaryTagInfo()));
        boolean containLong = group.getOriginalFlag() == 1;
        boolean containVip = vipIcon.getVisibility() == View.VISIBLE;
        boolean containPremium = premiumIcon.getVisibility() == View.VISIBLE;

        // 各标签宽度在首次用到时取默认值
        int padding = 0;
        // Each shown tag adds its width plus a 5dp gap, while VIP and premium add 28.5dp with the
        // margin included. For example, a song with more versions and a VIP icon outside edit mode
        // gets 46 + 5 + 28.5 = 79.5dp of right padding.
        if (containMoreVersion) {
            if (moreVersionTagWidth == 0) {
                moreVersionTagWidth = DisplayUtil.dipToPx(this.context, 46);
            }
            padding = padding + moreVersionTagWidth + DisplayUtil.dipToPx(this.context, 5);
        }
        if (containMusicFee) {
            if (feeTagWidth == 0) {
                // The fee width is taken from the drawable currently on the fee view the first
                // time it is needed.
                feeTagWidth = musicfeesChargeView.getDrawable().getIntrinsicWidth();
            }
            padding = padding + feeTagWidth + DisplayUtil.dipToPx(this.context, 5);
        }
        if (containNew) {
            if (newTagWidth == 0) {
                newTagWidth = newIconView.getDrawable().getIntrinsicWidth();
            }
            padding = padding + newTagWidth + DisplayUtil.dipToPx(this.context, 5);
        }
        if (containExtra) {
            if (gotoTagWidth == 0) {
                // The extra-tag width is cached from whichever of the primary or secondary
                // drawables is set at its first use.
                gotoTagWidth = extraTagIcon.getDrawable().getIntrinsicWidth();
            }
            padding = padding + gotoTagWidth + DisplayUtil.dipToPx(this.context, 5);
        }
        if (containLong) {
            if (longTagWidth == 0) {
                // The long width is read from the fee view's drawable. It matches the box the
                // original tag was given at construction only while that view still holds the
                // drawable it had when the box was sized.
                longTagWidth = musicfeesChargeView.getDrawable().getIntrinsicWidth();
            }
            padding = padding + longTagWidth + DisplayUtil.dipToPx(this.context, 5);
        }
        if (containVip) {
            if (dualIconWidth == 0) {
                // No extra 5dp is added, because the 28.5dp already includes the icon's 4dp
                // margin.
                dualIconWidth = DisplayUtil.dipToPx(this.context, 28.5f);
            }
            padding += dualIconWidth;
        }
        if (containPremium) {
            if (dualIconWidth == 0) {
                dualIconWidth = DisplayUtil.dipToPx(this.context, 28.5f);
            }
            padding += dualIconWidth;
        }
        // Only the right padding is set. The icon row, aligned to the name's right edge, draws
        // over this reserved strip.
        getSongNameView().setPadding(0, 0, padding, 0);


        // The texts are bound after the tags, and playlistType is passed through unchanged.
        bindTexts(group, arrayList, playlistType);
        // A selected group triggers a full skin refresh of this row and its SongItemSkinParent
        // parent.
        if (song.isSelected()) {
            updateSkin();
        }
        String localType = group.getSourceTag();
        // Null-safe: the tag icon shows only when the source tag equals "sc".
        tagIconView.setVisibility((localType!=null && localType.equals("sc") ? View.VISIBLE : View.GONE));

    }


    /**
     * 绑定普通文字数据歌名和歌手
     *
     * @param song
     * @param arrayList
     * @param playlistType
     */
    private void bindTexts(KGSong song, ArrayList<KGSong> arrayList, boolean playlistType) {
        // There are two paths. A paid, non-playable song with scan state 0 gets plain text. Every
        // other song gets HTML highlight strings, with stale color values rewritten to the current
        // skin colors first.
        String mediaName = song.getSongName();

        int scanState = ScanStateHelper.getScanState(song, 1000);
        if (MusicFeeUtils.isFeeSong(song.getPrivilege())
                && !MusicFeeUtils.isPlayable(song.getPrivilege()) && scanState == 0)
        {
            // Playlist rows use the playlist-specific song and singer names. Other rows append the
            // album in 《》, or the topic if there is no album.
            if(playlistType){
                getSongNameView().setText(song.getPlaylistSongName());
                getSingerNameView().setText(song.getPlaylistSingerName());
                getTopicView().setText(song.getTopic());
            }else{
                StringBuilder singerNameSb = new StringBuilder();
                singerNameSb.append(song.getSingerName());
                if(!TextUtils.isEmpty(song.getAlbumName())){
                    // For example, singer "A" with album "B" becomes "A -《B》". With no album but
                    // topic "T", it becomes "A - T".
                    singerNameSb.append(" -" + "《").append(song.getAlbumName()).append("》");
                }else if(!TextUtils.isEmpty(song.getTopic())){
                    singerNameSb.append(" - ").append(song.getTopic());
                }
                getSongNameView().setText(mediaName);
                getSingerNameView().setText(singerNameSb.toString());
                getTopicView().setText(song.getTopic());
            }
        } else {
            // The highlight strings contain color values written as decimal ints. If the color
            // stored on the song differs from the current HEADLINE_TEXT color, every occurrence is
            // swapped and the result is written back to the song. The next bind then finds
            // matching colors and skips this work.
            final int primaryColorLevel1 = SkinManager2.getInstance().getColor(
                    SkinColorType.HEADLINE_TEXT);
            final int localColor = song.getHighlightColor();

            String songName = song.getHighlightSongName().toString();
            String singerName = song.getHighlightSingerName().toString();
            String topic = song.getHighlightTopic().toString();
            final int secondaryColorLevel1 = SkinManager2.getInstance().getColor(
                    SkinColorType.SECONDARY_TEXT);
            final int localColor2 = song.getSecondaryHighlightColor();

            if (localColor != primaryColorLevel1) {
                updateSkin();
                // String.valueOf of an int yields only digits and an optional leading minus,
                // neither of which is special in a regex here, so replaceAll acts as a plain text
                // swap. For example, "-16777216" becomes "-1". Only the song name also swaps the
                // secondary color.
                songName = songName.replaceAll(String.valueOf(localColor), String.valueOf(primaryColorLevel1))
                        .replaceAll(String.valueOf(localColor2), String.valueOf(secondaryColorLevel1));
                singerName = singerName.replaceAll(String.valueOf(localColor), String.valueOf(primaryColorLevel1));
                topic = topic.replaceAll(String.valueOf(localColor), String.valueOf(primaryColorLevel1));
                song.setHighlightColor(primaryColorLevel1);
                song.setSecondaryHighlightColor(secondaryColorLevel1);
                song.setHighlightSongName(songName);
                song.setHighlightSingerName(singerName);
                song.setHighlightTopic(topic);

                // Each sub-list song swaps its own primary color but uses the head song's
                // secondary color. Empty strings are skipped, yet every item's stored colors are
                // updated.
                if(arrayList!=null){
                    for (int i = 0;i < arrayList.size(); i++){
                        String arraySongName = arrayList.get(i).getHighlightSongName().toString();
                        String arraySingerName = arrayList.get(i).getHighlightSingerName().toString();
                        String arrayTopic = arrayList.get(i).getHighlightTopic().toString();

                        int localColor1 = arrayList.get(i).getHighlightColor();

                        if (!TextUtils.isEmpty(arraySongName)) {
                            arraySongName = arraySongName.replaceAll(String.valueOf(localColor1), String.valueOf(primaryColorLevel1))
                                    .replaceAll(String.valueOf(localColor2), String.valueOf(secondaryColorLevel1));
                            arrayList.get(i).setHighlightSongName(arraySongName);
                        }
                        if (!TextUtils.isEmpty(arraySingerName)) {
                            arraySingerName = arraySingerName.replaceAll(String.valueOf(localColor1), String.valueOf(primaryColorLevel1));
                            arrayList.get(i).setHighlightSingerName(arraySingerName);
                        }
                        if(!TextUtils.isEmpty(arrayTopic)){
                            arrayTopic = arrayTopic.replaceAll(String.valueOf(localColor1), String.valueOf(primaryColorLevel1));
                            arrayList.get(i).setHighlightTopic(arrayTopic);
                        }

                        arrayList.get(i).setHighlightColor(primaryColorLevel1);
                        arrayList.get(i).setSecondaryHighlightColor(secondaryColorLevel1);
                    }
                }
            }

            // Html.fromHtml turns the stored markup into styled spans for display.
            getSongNameView().setText(Html.fromHtml(songName));
            getSingerNameView().setText(Html.fromHtml(singerName));
            getTopicView().setText(Html.fromHtml(topic));
        }
    }

    public void setCanUseNetService(boolean canUseNetService) {
        this.canUseNetService = canUseNetService;
    }

    @Override
    public void updateSkin() {
        // Each child is checked for null before its skin is refreshed.
        if (checkBox != null) {
            checkBox.updateSkin();
        }
        if (indicator != null) {
            // The indicator color is read from the skin manager again on each call, instead of
            // reusing the value from construction.
            int commonColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            indicator.setBackgroundColor(commonColor);
        }

        if (ringtoneMenuBtn != null) {
            ringtoneMenuBtn.updateSkin();
            // The 122 alpha is applied again right after each button's skin update, keeping these
            // icons at about 48% opacity.
            ringtoneMenuBtn.getDrawable().setAlpha(122);
        }
        if (accompanyBtn != null) {
            accompanyBtn.updateSkin();
            accompanyBtn.getDrawable().setAlpha(122);
        }
        if (insetPlayIcon != null) {
            insetPlayIcon.updateSkin();
        }

        if (toggleMenuBtn != null) {
            toggleMenuBtn.updateSkin();
        }

        if (dragIcon != null) {
            dragIcon.updateSkin();
        }

        if (moreIconView != null) {
            moreIconView.updateSkin();
        }

        if (musicCloudIconView != null) {
            musicCloudIconView.updateSkin();
        }

        if (cacheIconView != null) {
            cacheIconView.updateSkin();
        }

        if (mvPlayBtn != null) {
            mvPlayBtn.updateSkin();
        }

        // The skin refresh is forwarded to the parent only when that parent is a
        // SongItemSkinParent.
        if (getParent() != null && getParent() instanceof SongItemSkinParent) {
            ((SongItemSkinParent) getParent()).updateSkin();
        }

        if (originalTagBtn != null) {
            originalTagBtn.updateSkin();
        }

    }

    public SkinBasicTransBtn getRingtoneMenuBtn() {
        return ringtoneMenuBtn;
    }

    public SkinBasicTransBtn getAccompanyBtn() {
        return accompanyBtn;
    }


    /**
     * Assigned in initViews as the frame that wraps moreIconView.
     */
    private FrameLayout moreIconParent;

    /**
     * These setters preset cached tag widths. A nonzero value stops bindData from reading the
     * drawable, and zero makes it measure again at the next bind.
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
}
