/*
 * Builds a song list row entirely in code: a left column with an insert-play icon (or a lazily
 * added checkbox), a two-line info column with the title and a row of marks plus singer names, a
 * right group of MV, favourite and menu buttons, a SongInfoLayout for sort-related extras, and a
 * bottom divider. The setters only store flags, so edit mode, sort mode, position, divider and the
 * related options must be set before bindMusic, which reads them all and rewrites visibility,
 * colors, tags and layout rules for one LocalMusic. setCurIsPlaying and updateSkin later recolor
 * the texts from the color types that bindMusic or setCurIsPlaying last stored.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.widget.FavImageView;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.mymusic.localmusic.LocalMusicController;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.MusicQualityUtils;
import com.zaltatro.framework.service.ipc.remote.cache.SongIdCache;

/**
 * As a SkinAware view, the row re-resolves its colors in updateSkin instead of keeping fixed color
 * ints, so every colored child is reached from that method.
 */
public class LocalSongItem extends LinearLayout implements SkinAware {
    private Context context;
    /**
     * Row height, 60dp converted to pixels; it is used for the left column, the info column, the
     * right button group, the menu button, the drag handle and the SongInfoLayout, so all of them
     * share one height.
     */
    private int itemHeight;
    /**
     * Width of the left column (45dp in pixels), shared by the insert-play icon and the checkbox
     * container stacked inside it.
     */
    private int itemWidth;
    private RelativeLayout contentLayout;// 右侧内容布局
    private RelativeLayout playIconLayout;// 播放icon布局
    private SongItemImageView insetPlayIcon;// 播放icon
    private RelativeLayout titleLayout;
    private TextView songNameView;// 歌曲名
    private LinearLayout infoLayout;// 歌曲一级信息
    private LinearLayout rightLayout;// 右侧容器
    private RelativeLayout dragView;// 拖动
    /** 列表第二行：标记图标和歌手名 */
    private LinearLayout iconRowLayout;
    private DisplaySingerView singerNameView;// 歌手名
    private SongItemCacheFlagView localIconView;// 本地图标
    private KGImageView newMarkView;// 新歌标记View
    private SongItemCacheFlagView cloudIconView;// 是否已上传云盘标志位
    private KGImageView qualityMarkView;// 无损高音质标记View
    /**
     * Copied from the bound song on each bindMusic; it decides disabled colors, clickability, the
     * checkbox's not-checkable state and which cloud icon is used.
     */
    private boolean playable = true;// 当前音乐是否可播放
    private FavImageView favView;// 喜欢按钮
    private SongItemToggleBtn toggleMenuBtn;// 菜单按钮
    private SkinCustomCheckbox checkBox;// 编辑模式下checkbox
    /**
     * Read only inside bindMusic, so changing it has no visible effect until the row is bound
     * again.
     */
    private boolean editMode;// 当前item是否处于编辑模式
    private SkinBasicTransBtn mvIconView;
    // 相关排序
    private SongInfoLayout songInfoLayout;
    /**
     * The SkinColorType last applied to the title and singer text. Both types stay null until the
     * first bindMusic or setCurIsPlaying, and updateSkin skips recoloring while they are null.
     */
    private SkinColorType textColorPrimary;
    private SkinColorType textColorSecondary;
    private boolean dragEnabled = true;
    /**
     * Stored so that a later bindMusic picks headline colors for a playable song that is currently
     * playing.
     */
    private boolean curIsPlaying;
    private View dividerView;
    private boolean showDivider;
    private boolean hasCorrectNameBtn;
    /**
     * Both are compared with literal numbers in bindMusic: sortType 6 enables dragging, 2 shows
     * the play count, 13 and 14 show BPM; listType 4 allows the new-song mark and listType 35
     * suppresses the edit button.
     */
    private int sortType, listType;
    private SkinBasicTransIconBtn dragIconView;
    /**
     * Adapter position of the bound row. bindMusic writes it as a tag on the menu button, the
     * insert-play icon and the checkbox, and also uses it to look up selection, so it must be set
     * before bindMusic.
     */
    private int audioSelectedPos = 0;
    /**
     * Despite the name, bindMusic applies it in both modes: when false the whole left column (play
     * icon and checkbox) is hidden and the 15dp leadingSpace is shown in its place.
     */
    private boolean showCheckBoxInEditMode = true;
    /**
     * Consulted only when sortType is 2 and the row is in edit mode; outside edit mode the play
     * count is forced visible for that sort.
     */
    private boolean playCountViewVisible = true;

    /**
     * Fixed 15dp spacer that replaces the left column when showCheckBoxInEditMode is false, so the
     * text does not touch the edge.
     */
    private View leadingSpace;

    public LocalSongItem(Context context) {
        this(context, null);
    }

    /**
     * Sizes are computed before initViews because every layout param built there depends on
     * itemHeight and itemWidth.
     */
    public LocalSongItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        itemHeight = DisplayUtils.dpToPx(60f);
        itemWidth = DisplayUtils.dpToPx(45f);
        // Start time for the debug log below, which reports how long the programmatic view
        // construction took.
        long start = System.currentTimeMillis();

        initViews(context);

        if (DebugLog.isDebug) {
            DebugLog.log("SongItem", "create SongItem dynamic"
                    + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Only stores the flag; it takes effect on the next bindMusic, and only for sortType 2 in edit
     * mode.
     */
    public void setPlayCountEnabled(boolean enable) {
        playCountViewVisible = enable;
    }

    /**
     * 设置是否进入编辑模式
     */
    public void setEditMode(boolean editMode) {
        // No view changes here; the checkbox, drag handle and right buttons are switched by the
        // next bindMusic.
        this.editMode = editMode;
    }

    public void setHasCorrectNameBtn(boolean hasCorrectNameBtn) {
        this.hasCorrectNameBtn = hasCorrectNameBtn;
    }

    /**
     * 设置排序方式
     * 
     * @param sortType 排序方式
     * @param dragEnabled 是否可拖动
     */
    public void setSortMode(int listType, int sortType, boolean dragEnabled) {
        this.sortType = sortType;
        this.listType = listType;
        this.dragEnabled = dragEnabled;
        if (songInfoLayout != null)
            songInfoLayout.setSortType(sortType);
    }

    public void setShowCheckBoxInEditMode(boolean showCheckBoxInEditMode) {
        this.showCheckBoxInEditMode = showCheckBoxInEditMode;
    }

    /**
     * Must precede bindMusic, which copies this value into view tags and uses it for the non-VIP
     * selection lookup.
     */
    public void setAudioSelectedPos(int audioSelectedPos) {
        this.audioSelectedPos = audioSelectedPos;
    }

    /**
     * Children are added in a fixed order that the layout relies on: the left column, then the
     * spacer, then contentLayout, which fills the rest of the width. Inside contentLayout, the
     * info column, the right buttons, the SongInfoLayout and the divider are positioned relative
     * to one another by view ids.
     */
    private void initViews(final Context context) {
        // 创建播放按钮
        setOrientation(HORIZONTAL);
        playIconLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams playIconLayoutParams = new LinearLayout.LayoutParams(
                itemWidth, itemHeight);
        addView(playIconLayout, playIconLayoutParams);

        // Starts GONE; bindMusic swaps it with playIconLayout according to showCheckBoxInEditMode.
        leadingSpace = new Space(context);
        leadingSpace.setVisibility(View.GONE);
        LinearLayout.LayoutParams leadingSpaceParams = new LinearLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 15), LayoutParams.MATCH_PARENT);
        addView(leadingSpace, leadingSpaceParams);

        // 开始播放按钮
        insetPlayIcon = new SongItemImageView(context);
        insetPlayIcon.setBackgroundColor(Color.TRANSPARENT);
        insetPlayIcon.setClickable(true);
        insetPlayIcon.setFocusable(false);
        insetPlayIcon.setFocusableInTouchMode(false);
        insetPlayIcon.setChangeAlpha(true);
        insetPlayIcon.setScaleType(ScaleType.CENTER);
        insetPlayIcon
                .setImageResource(R.drawable.kg_x_ting_main_add_icon_default);
        insetPlayIcon.setContentDescription(context
                .getString(R.string.accessibility_insert_play));
        // The 15dp side padding sits inside the 45dp column width, leaving about 15dp for the
        // centered icon.
        insetPlayIcon.setPadding(DisplayUtils.dpToPx(15), 0, DisplayUtils.dpToPx(15), 0);

        RelativeLayout.LayoutParams insetPlayIconParams = new RelativeLayout.LayoutParams(
                itemWidth, LayoutParams.MATCH_PARENT);
        insetPlayIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        playIconLayout.addView(insetPlayIcon, insetPlayIconParams);

        // MATCH_PARENT width in a horizontal LinearLayout gives contentLayout whatever remains
        // after the 45dp column or the 15dp spacer.
        contentLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams contentLayoutRsParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentLayout, contentLayoutRsParams);

        // 创建歌曲信息容器
        infoLayout = new LinearLayout(context);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        infoLayout.setOrientation(LinearLayout.VERTICAL);

        // alignWithParent makes the LEFT_OF rule fall back to the parent's right edge while the
        // referenced SongInfoLayout is GONE, so the info column still stretches across the row.
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, itemHeight);
        infoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        infoLayoutParams.alignWithParent = true;
        infoLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.song_info_layout);
        contentLayout.addView(infoLayout, infoLayoutParams);

        // 创建第一行布局容器
        titleLayout = new RelativeLayout(context);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoLayout.addView(titleLayout, titleParams);

        // 列表第一行歌名
        songNameView = new TextView(context);
        songNameView.setId(R.id.song_name);
        songNameView.setSingleLine(true);
        songNameView.setEllipsize(TruncateAt.END); // 默认省略尾部的文字
        // The 20dp right padding keeps blank room at the title's end, where the placeholder and
        // the right-foot container are aligned through ALIGN_RIGHT on the song_name id.
        songNameView.setPadding(0, 0, DisplayUtils.dipToPx(context, 20), 0);
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.kg_primary_small_text_size));
        songNameView.setGravity(Gravity.CENTER_VERTICAL);// 垂直居中
        songNameView.setIncludeFontPadding(false);
        songNameView.setCompoundDrawablePadding(DisplayUtils.dipToPx(context, 5));
        RelativeLayout.LayoutParams songNameParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        songNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.addView(songNameView, songNameParams);

        // 创建第二行容器
        iconRowLayout = new LinearLayout(context);
        iconRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        iconRowLayout.setGravity(Gravity.CENTER_VERTICAL);// 垂直居中
        LinearLayout.LayoutParams iconRowLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The gap between the title line and the marks-and-singer line comes from a shared
        // dimension resource, not a fixed dp value.
        iconRowLayoutParams.topMargin = getResources().getDimensionPixelSize(
                R.dimen.kg_common_second_view_top_margin);
        infoLayout.addView(iconRowLayout, iconRowLayoutParams);

        // 添加占位项
        LinearLayout placeholder = new LinearLayout(context);
        placeholder.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams placeholderParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        placeholderParams.addRule(RelativeLayout.CENTER_VERTICAL);
        placeholderParams.addRule(RelativeLayout.ALIGN_RIGHT,
                R.id.song_name);
        titleLayout.addView(placeholder, placeholderParams);
        // 歌曲右侧按钮容器
        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        // This id is the anchor for the LEFT_OF rules of infoLayout and songInfoLayout and is also
        // handed to songInfoLayout through setRightMenuLayoutId.
        rightLayout.setId(R.id.right_layout_id);
        RelativeLayout.LayoutParams rightLayoutRsParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, itemHeight);
        // Pinned to the right edge and vertically centered; CENTER_IN_PARENT only adds the
        // vertical centering here because the horizontal position is already fixed by the right
        // edge.
        rightLayoutRsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLayoutRsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.addView(rightLayout, rightLayoutRsParams);

        // 添加MV按钮
        LinearLayout.LayoutParams mvIconLayoutRsParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mvIconLayoutRsParams.gravity = Gravity.CENTER_VERTICAL;
        // Hidden at creation; bindMusic shows it only when the song has an MV id and no other
        // trailing element takes the space.
        mvIconView = new SkinBasicTransBtn(this.context);
        mvIconView.setDefAlpha(0.6f);
        mvIconView.setId(R.id.kg_video_id);
        mvIconView.setVisibility(View.GONE);
        mvIconView.setImageResource(R.drawable.kg_ic_localmusic_mv_small_new);
        mvIconView.setScaleType(ScaleType.CENTER_INSIDE);
        mvIconView.setPadding(
                DisplayUtils.dipToPx(KGCommonApplication.getContext(), 15), 0,
                DisplayUtils.dipToPx(KGCommonApplication.getContext(), 15), 0);
        rightLayout.addView(mvIconView, mvIconLayoutRsParams);

        // 添加收藏按钮
        LinearLayout.LayoutParams favIconRsParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, DisplayUtils.dipToPx(context, 36.0f));
        favIconRsParams.gravity = Gravity.CENTER_VERTICAL;
        favView = new FavImageView(context);
        favView.setInterval(100L);
        favView.setClickableInterval(600L);
        favView.setId(R.id.btn_fav_icon);
        // Resources for the favourite and not-favourite states are configured before refreshState,
        // so the first drawn icon matches the current state.
        favView.setVisibility(View.VISIBLE);
        favView.setSuportSkinChange(true);
        favView.setClickable(true);
        favView.setHasFavResourceId(R.drawable.svg_kg_common_btn_favor_new);
        favView.setNotFavResourceId(R.drawable.svg_kg_common_btn_unfavor60_new);
        favView.setNotFavDrawableColor(Color.WHITE);
        favView.setBackgroundColor(Color.TRANSPARENT);
        favView.setmNotFavAlpha(0.6f);
        favView.setScaleType(ScaleType.FIT_CENTER);
        favView.setPadding(
                DisplayUtils.dipToPx(KGCommonApplication.getContext(), 15), 0,
                DisplayUtils.dipToPx(KGCommonApplication.getContext(), 15), 0);
        favView.refreshState();
        rightLayout.addView(favView, favIconRsParams);

        // 添加下拉菜单
        toggleMenuBtn = new SongItemToggleBtn(context);
        toggleMenuBtn.setId(R.id.btn_toggle_menu);
        toggleMenuBtn.setBackgroundColor(Color.TRANSPARENT);
        toggleMenuBtn.setClickable(true);
        toggleMenuBtn.setScaleType(ScaleType.CENTER);
        toggleMenuBtn.setFocusable(false);
        toggleMenuBtn.setFocusableInTouchMode(false);
        toggleMenuBtn.setPadding(DisplayUtils.dipToPx(context, 15), 0,
                DisplayUtils.dipToPx(context, 15), 0);
        toggleMenuBtn.setImageResource(R.drawable.kg_item_ic_btn_more_menu_new);
        toggleMenuBtn.setPressAlpha(0.3f);
        toggleMenuBtn.setColorAlpha(0.6f);
        toggleMenuBtn.setContentDescription(context
                .getString(R.string.accessibility_more_menu));
        // The menu button spans the full row height, which gives the whole right end a tall touch
        // area.
        LinearLayout.LayoutParams menuLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, itemHeight);
        rightLayout.addView(toggleMenuBtn, menuLayoutParams);
        // 添加localIconView
        localIconView = new SongItemCacheFlagView(context);
        localIconView.setVisibility(View.GONE);
        LinearLayout.LayoutParams localIconViewParams = new LinearLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 12), DisplayUtils.dipToPx(context, 12));
        localIconViewParams.setMargins(0, 0, DisplayUtils.dipToPx(context, 5), 0);
        iconRowLayout.addView(localIconView, localIconViewParams);
        newMarkView = new KGImageView(context);
        newMarkView.setVisibility(View.GONE);
        newMarkView.setImageResource(R.drawable.kg_ic_audio_item_new_mark_new);
        LinearLayout.LayoutParams newMarkViewParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        newMarkViewParams.setMargins(0, 0, DisplayUtils.dipToPx(context, 4), 0);
        iconRowLayout.addView(newMarkView, newMarkViewParams);

        // 添加cloudIconView
        cloudIconView = new SongItemCacheFlagView(context);
        cloudIconView.setVisibility(View.GONE);
        cloudIconView.setBackgroundResource(R.drawable.kg_local_ic_music_cloud);
        cloudIconView.setColorFilter(SkinManager2.getInstance().getColor(
                SkinColorType.COMMON_WIDGET));
        LinearLayout.LayoutParams cloudIconViewParams = new LinearLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 12), DisplayUtils.dipToPx(context, 12));
        cloudIconViewParams.setMargins(0, 0, DisplayUtils.dipToPx(context, 3), 0);
        iconRowLayout.addView(cloudIconView, cloudIconViewParams);
        // 添加qualityMarkView
        qualityMarkView = new KGImageView(context);
        qualityMarkView.setVisibility(View.GONE);

        LinearLayout.LayoutParams qualityMarkViewParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        qualityMarkViewParams.setMargins(0, 0, DisplayUtils.dipToPx(context, 3), 0);
        iconRowLayout.addView(qualityMarkView, qualityMarkViewParams);

        // 列表第二行歌手名
        singerNameView = new DisplaySingerView(context);
        singerNameView.setId(R.id.singer_name);
        singerNameView.setTextSize(getResources()
                .getDimension(R.dimen.kg_small_text_size));
        LinearLayout.LayoutParams singerNameParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        iconRowLayout.addView(singerNameView, singerNameParams);

        // 歌名右侧的容器
        LinearLayout rfootLayout = new LinearLayout(context);
        rfootLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams rfootLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rfootLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rfootLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT,
                R.id.song_name);
        titleLayout.addView(rfootLayout, rfootLayoutParams);
        // The SongInfoLayout sits between the info column and the right buttons. It is GONE until
        // it shows something, and bindMusic rewrites its LEFT_OF and ALIGN_PARENT_RIGHT rules for
        // each sort type and mode.
        songInfoLayout = new SongInfoLayout(context);
        songInfoLayout.setId(R.id.song_info_layout);
        songInfoLayout.setVisibility(GONE);
        songInfoLayout.setAnchorView(infoLayout);
        songInfoLayout.setRightMenuLayoutId(R.id.right_layout_id);
        RelativeLayout.LayoutParams songInfoLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, itemHeight);
        songInfoLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_layout_id);
        songInfoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        contentLayout.addView(songInfoLayout, songInfoLayoutParams);

        // A 0.5dp line pinned to the bottom of contentLayout, so it starts after the left column.
        // It stays hidden unless showDivider is set before bindMusic.
        dividerView = new View(context);
        dividerView.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
        dividerView.setVisibility(GONE);
        RelativeLayout.LayoutParams dividerViewLayoutRsParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 0.5f));
        dividerViewLayoutRsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.addView(dividerView, dividerViewLayoutRsParams);

    }

    /**
     * Delegates without a null check, unlike the two getters below; songInfoLayout is assigned in
     * the constructor path.
     */
    public void setListEditBtnVisible(boolean visible){
        songInfoLayout.setListEditBtnVisible(visible);
    }
    public ImageView getListEditBtn(){
        return songInfoLayout != null ? songInfoLayout.getListEditBtn() : null;
    }
    public ImageView getCorrectNameBtn(){
        return songInfoLayout != null ? songInfoLayout.getCorrectNameBtn() : null;
    }
    public void setShowDivider(boolean show) {
        showDivider = show;
    }

    /**
     * Applies in order: position tags and text; the edit-mode layout (checkbox and drag handle, or
     * right buttons and play icon); playability colors and clickability; the new, quality and
     * cloud marks; the left-column choice; the SongInfoLayout content and rules; the MV button;
     * and the divider. showVIP only decides where the checkbox's checked state comes from.
     */
    public void bindMusic(LocalMusic audio, boolean showVIP) {
        // The tags let shared click listeners recover which row was tapped; the play icon uses a
        // keyed tag because its plain tag may be used elsewhere.
        getToggleMenuBtn().setTag(audioSelectedPos);
        getInsetPlayIcon().setTag(R.id.audio_list_adapter_position,
                audioSelectedPos);

        // 设置名称和第二行信息
        getSongNameView().setText(audio.getSongName());
        getSingerNameView().setSingers(audio.getSingerName(), audio.getSingerInfo());

        playable = audio.isPlayable();
        // These are infoLayout's own params, mutated in place; the drag branch re-applies them
        // with setLayoutParams so the new rule is laid out.
        RelativeLayout.LayoutParams rfootLayoutParams = (RelativeLayout.LayoutParams) infoLayout
                .getLayoutParams();
        if (editMode) {
            // 排序方式6时显示拖动图标
            if (dragEnabled && sortType == 6) {
                addDragView();
                getDragView().setVisibility(View.VISIBLE);
                // 将相关信息的布局进行修改
                rfootLayoutParams.addRule(RelativeLayout.LEFT_OF,
                        R.id.drag_handle);
                rfootLayoutParams.rightMargin = 0;
                infoLayout.setLayoutParams(rfootLayoutParams);
            } else {
                if (getDragView() != null)
                    getDragView().setVisibility(View.GONE);
                rfootLayoutParams.rightMargin = DisplayUtils.dipToPx(context, 18);
                infoLayout.setLayoutParams(rfootLayoutParams);
            }

            // The checkbox lives in playIconLayout on top of the play icon, so the play icon and
            // the right buttons are hidden while editing to leave only the checkbox and text.
            addCheckBox();
            ((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
            getmRightLayout().setVisibility(View.GONE);
            getInsetPlayIcon().setVisibility(View.GONE);
            // With showVIP, selection is looked up per song in LocalMusicController; otherwise it
            // is looked up by audioSelectedPos in EnvManager.
            if (showVIP) {
                getCheckBox().setChecked(
                        LocalMusicController.getInstance().isSelected(audio));
            } else {
                getCheckBox().setChecked(
                        EnvManager.isEditItemSelected(audioSelectedPos));
            }
            getCheckBox().setTag(audioSelectedPos);
            // An unplayable song gets a checkbox marked as not checkable; the flag is reset for
            // playable songs because the row view is reused.
            if (!playable) {
                getCheckBox().setIsNotCheck(true);
            } else {
                getCheckBox().setIsNotCheck(false);
            }
        } else {
            // Leaving edit mode hides the checkbox container and drag handle if they were ever
            // created, and re-anchors infoLayout to the left of the right buttons.
            if (getCheckBox() != null)
                ((View) getCheckBox().getParent()).setVisibility(View.GONE);
            if (getDragView() != null)
                getDragView().setVisibility(View.GONE);
            rfootLayoutParams.rightMargin = 0;
            rfootLayoutParams.addRule(RelativeLayout.LEFT_OF,
                    R.id.right_layout_id);

            getmRightLayout().setVisibility(View.VISIBLE);
            getInsetPlayIcon().setVisibility(View.VISIBLE);
        }

        // Example: unplayable gives PRIMARY_DISABLE_TEXT on both lines and disables the favourite,
        // menu and play buttons; playable and playing gives HEADLINE_TEXT on both; playable and
        // idle gives PRIMARY_TEXT and SECONDARY_TEXT. The chosen types are stored so updateSkin
        // can reapply them.
        if (!playable) {
            textColorPrimary = SkinColorType.PRIMARY_DISABLE_TEXT;
            textColorSecondary = SkinColorType.PRIMARY_DISABLE_TEXT;
            getmFavView().setClickable(false);
            getToggleMenuBtn().setClickable(false);
            getInsetPlayIcon().setClickable(false);
        } else {
            if (!curIsPlaying) {
                textColorPrimary = SkinColorType.PRIMARY_TEXT;
                textColorSecondary = SkinColorType.SECONDARY_TEXT;
            } else {
                textColorPrimary = SkinColorType.HEADLINE_TEXT;
                textColorSecondary = SkinColorType.HEADLINE_TEXT;
            }
            getmFavView().setClickable(true);
            getToggleMenuBtn().setClickable(true);
            getInsetPlayIcon().setClickable(true);
        }
        getSongNameView().setTextColor(SkinManager2.getInstance().getColor(textColorPrimary));
        getSingerNameView().setTextColor(SkinManager2.getInstance().getColor(textColorSecondary));
        // 列表类型4时显示新歌标记
        if (listType == 4
                && SongIdCache.getInstance().contains(audio.getSongId())) {
            newMarkView.setVisibility(View.VISIBLE);
        } else {
            newMarkView.setVisibility(View.GONE);
        }
        // Lossless is tested first, so a song for which both checks pass shows the lossless mark
        // rather than the high-quality one.
        if (MusicQualityUtils.isLossless(audio)) {
            // 无损音质
            qualityMarkView.setVisibility(View.VISIBLE);
            qualityMarkView.setImageResource(R.drawable.kg_ic_audio_item_sq_mark_new);
        } else if (MusicQualityUtils.isHighQuality(audio)) {
            // 高音质
            qualityMarkView.setVisibility(View.VISIBLE);
            qualityMarkView.setImageResource(R.drawable.kg_ic_audio_item_hq_mark_new);
        } else {
            qualityMarkView.setVisibility(View.GONE);
        }
        // The cloud flag is shown only for songs that MusicCloudManager reports as in the cloud,
        // with a different image for unplayable ones.
        cloudIconView.markAsProcessing();
        if (MusicCloudManager.getInstance().isInCloud((KGMusic) audio)) {
            cloudIconView.setVisibility(View.VISIBLE);
            cloudIconView.setmCustomColorFilter(SkinColorType.COMMON_WIDGET);
            cloudIconView
                    .setmCustomResId(playable ? R.drawable.kg_local_ic_music_cloud
                            : R.drawable.kg_local_ic_music_cloud_undownload);
        } else {
            cloudIconView.setVisibility(View.GONE);
        }

        // Decides between the left column and the spacer on every bind, whatever the edit mode.
        if (showCheckBoxInEditMode) {
            playIconLayout.setVisibility(VISIBLE);
            leadingSpace.setVisibility(View.GONE);
        } else {
            playIconLayout.setVisibility(GONE);
            leadingSpace.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams songInfoLayoutParams = (RelativeLayout.LayoutParams) songInfoLayout
                .getLayoutParams();
        songInfoLayout.setLayoutParams(songInfoLayoutParams);
        // The SongInfoLayout receives the edit mode, an item type and its edit button before the
        // sort-specific visibility and margins are set below.
        songInfoLayout.setEditMode(editMode);
        songInfoLayout.setItemType(14);
        songInfoLayout.createListEditButton();
        // Set to true whenever the SongInfoLayout shows play count, BPM, the edit button or the
        // correct-name button; any of these keeps the MV button hidden.
        boolean showSortResult = false;
        // 排序方式2时显示播放次数
        if (sortType == 2) {
            if (editMode) {
                songInfoLayout.setPlayCountViewVisible(playCountViewVisible);
            } else {
                songInfoLayout.setPlayCountViewVisible(true);
            }
            showSortResult = true;
        } else {
            songInfoLayout.setPlayCountViewVisible(false);
        }
        songInfoLayout.setPlayCount(audio.getPlayCount());
        // For sortType 2 the SongInfoLayout drops its LEFT_OF anchor (rule value 0) and pins to
        // the parent's right edge. It takes the custom right margin outside edit mode, and in edit
        // mode that margin moves to the 50dp edit button's left side instead.
        if (sortType == 2) {
            songInfoLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            songInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            songInfoLayoutParams.rightMargin = (editMode ? 0
                    : songInfoLayout.getCustomRightMargin());
            if (songInfoLayout.getmListenCountView() != null) {
                ((FrameLayout.LayoutParams) songInfoLayout
                        .getmListenCountView().getLayoutParams()).rightMargin = 0;
            }
            if (songInfoLayout.getListEditBtn() != null) {
                ((LinearLayout.LayoutParams) songInfoLayout.getListEditBtn().getLayoutParams()).width = DisplayUtils.dpToPx(50f);
                ((LinearLayout.LayoutParams) songInfoLayout.getListEditBtn().getLayoutParams()).leftMargin = editMode ? songInfoLayout.getCustomRightMargin() : 0;
            }

        } else {
            // For every other sort the edit button keeps its 50dp width with no left margin and
            // 18dp/15dp padding; the listen-count margin and the layout's right margin are reset
            // so values from a sortType 2 bind do not carry over.
            if (songInfoLayout.getListEditBtn() != null) {
                ((LinearLayout.LayoutParams) songInfoLayout.getListEditBtn().getLayoutParams()).width = DisplayUtils.dpToPx(50f);
                ((LinearLayout.LayoutParams) songInfoLayout.getListEditBtn().getLayoutParams()).leftMargin = 0;
                songInfoLayout.getListEditBtn().setPadding(DisplayUtils.dipToPx(context, 18),0, DisplayUtils.dipToPx(context,15),0);
            }
            if (songInfoLayout.getmListenCountView() != null) {
                ((FrameLayout.LayoutParams) songInfoLayout.getmListenCountView().getLayoutParams()).rightMargin = 0;
            }
            songInfoLayoutParams.rightMargin = 0;
            // Outside edit mode the layout sits left of the right buttons. In edit mode those
            // buttons are GONE, so it is also pinned to the parent's right edge.
            if (!editMode) {
                songInfoLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_layout_id);
                songInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            } else {
                songInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
        }

        // 排序方式13、14时显示BPM
        if (sortType == 13
                || sortType == 14) {
            songInfoLayout.setBpmVisible(true);
            showSortResult = true;
        } else {
            songInfoLayout.setBpmVisible(false);
        }
        songInfoLayout.setBpmValue(audio.getBpm());

        // In edit mode the edit button is shown unless sortType is 6, where the drag handle takes
        // the right end, or listType is 35. The correct-name button is never shown while editing.
        if (editMode) {
            if (sortType != 6 && listType != 35) {
                songInfoLayout.setListEditBtnVisible(true);
                showSortResult = true;
            } else {
                songInfoLayout.setListEditBtnVisible(false);
            }
            songInfoLayout.setCorrectNameVisible(false);
        } else {
            songInfoLayout.setListEditBtnVisible(false);
            // Outside edit mode the correct-name button needs both the row option
            // hasCorrectNameBtn and LocalMusicHelper.canCorrectName for this song.
            if (hasCorrectNameBtn) {
                if (LocalMusicHelper.canCorrectName(audio)) {
                    songInfoLayout.setCorrectNameVisible(true);
                    showSortResult = true;
                } else {
                    songInfoLayout.setCorrectNameVisible(false);
                }
            } else {
                songInfoLayout.setCorrectNameVisible(false);
            }
        }
        // Reset to GONE first so a reused row never keeps an old MV button. The tag carries the
        // bound song for the click handler. Example: a non-edit row with sortType 2 has
        // showSortResult true, so a song with an MV id still shows no MV button.
        mvIconView.setVisibility(View.GONE);
        mvIconView.setTag(audio);
        boolean showMvBtn = !editMode && !showSortResult && !TextUtils.isEmpty(audio.getMvId());
        if (showMvBtn) {
            mvIconView.setVisibility(View.VISIBLE);
        }
        // The divider follows showDivider on every bind, so rows reused from another list position
        // get the right state.
        if (showDivider) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the FavImageView under its ScaleAnimatorImageView type.
     */
    public ScaleAnimatorImageView getmFavView() {
        return favView;
    }

    public LinearLayout getmRightLayout() {
        return rightLayout;
    }

    /**
     * Recolors immediately without a rebind and stores the types for updateSkin. It does not check
     * playable, so calling it on a disabled row replaces the disabled colors until the next
     * bindMusic. Alpha is reset to 1 only in the playing branch.
     */
    public void setCurIsPlaying(boolean curIsPlaying) {
        this.curIsPlaying = curIsPlaying;
        if (curIsPlaying) {
            textColorPrimary = SkinColorType.HEADLINE_TEXT;
            textColorSecondary = SkinColorType.HEADLINE_TEXT;
            songNameView.setTextColor(SkinManager2.getInstance()
                    .getColor(textColorPrimary));
            singerNameView.setTextColor(SkinManager2.getInstance()
                    .getColor(textColorSecondary));
            songNameView.setAlpha(1f);
            singerNameView.setAlpha(1f);
        } else {
            textColorPrimary = SkinColorType.PRIMARY_TEXT;
            textColorSecondary = SkinColorType.SECONDARY_TEXT;
            songNameView.setTextColor(SkinManager2.getInstance()
                    .getColor(textColorPrimary));
            singerNameView.setTextColor(SkinManager2.getInstance()
                    .getColor(textColorSecondary));
        }
    }

    public boolean isCurIsPlaying() {
        return curIsPlaying;
    }

    /**
     * 添加CheckBox
     */
    private void addCheckBox() {
        // Built lazily on the first edit-mode bind and kept afterwards; the early return makes
        // repeat calls no-ops.
        if (checkBox != null) {
            return;
        }

        RelativeLayout cb_layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams cb_layoutParams = new RelativeLayout.LayoutParams(
                itemWidth, itemHeight);
        // The container has the same 45x60 size as the left column, so the checkbox centers where
        // the play icon sits.
        playIconLayout.addView(cb_layout, cb_layoutParams);

        checkBox = new SkinCustomCheckbox(context);
        checkBox.setId(R.id.checkBox);
        // The checkbox is neither clickable nor focusable, so taps are not consumed by it and its
        // state comes from bindMusic.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        RelativeLayout.LayoutParams cbParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cb_layout.addView(checkBox, cbParams);
    }

    /**
     * 添加拖动图标
     */
    private void addDragView() {
        // Created on the first bind that needs dragging and reused afterwards; bindMusic then
        // toggles its visibility.
        if (dragView != null)
            return;
        dragView = new RelativeLayout(context);
        dragView.setId(R.id.drag_handle);
        dragView.setPadding(DisplayUtils.dipToPx(context, 18), 0,
                DisplayUtils.dipToPx(context, 18), 0);
        // Starts INVISIBLE so it has a size but is not drawn; bindMusic sets it VISIBLE right
        // after creating it.
        dragView.setVisibility(View.INVISIBLE);
        dragView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, itemHeight);
        // Pinned to the right edge of contentLayout, the same spot the right buttons use, which is
        // why bindMusic hides those buttons in edit mode.
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayout.addView(dragView, arrowParams);

        dragIconView = new SkinBasicTransIconBtn(context);
        dragIconView.setBackgroundColor(Color.TRANSPARENT);
        dragIconView.setImageResource(R.drawable.drag_list_item_image);
        dragIconView.setAlpha(0.5f);
        dragIconView.updateSkin();
        RelativeLayout.LayoutParams dragParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dragView.addView(dragIconView, dragParams);
    }

    /**
     * @return the songNameView
     */
    public TextView getSongNameView() {
        return songNameView;
    }

    /**
     * @return the singerNameView
     */
    public DisplaySingerView getSingerNameView() {
        return singerNameView;
    }

    public SongItemToggleBtn getToggleMenuBtn() {
        return toggleMenuBtn;
    }

    public SongItemImageView getInsetPlayIcon() {
        return insetPlayIcon;
    }

    /**
     * Null until the first edit-mode bindMusic, so callers have to check for null.
     */
    public SkinCustomCheckbox getCheckBox() {
        return checkBox;
    }

    public ImageView getMvIconView() {
        return mvIconView;
    }

    /**
     * Null until a bind with edit mode, dragging enabled and sortType 6.
     */
    public RelativeLayout getDragView() {
        return dragView;
    }

    public SongItemCacheFlagView getLocalIconView() {
        return localIconView;
    }

    /**
     * Every child is null-checked because the checkbox and drag icon exist only after certain
     * binds. Texts are recolored from the stored types instead of a fresh choice, so a disabled or
     * playing row keeps its look after a skin change. The divider is recolored only while
     * showDivider is set.
     */
    @Override
    public void updateSkin() {
        if (checkBox != null) {
            checkBox.updateSkin();
        }
        if (localIconView != null) {
            localIconView.updateSkin();
        }
        if (insetPlayIcon != null) {
            insetPlayIcon.updateSkin();
        }
        if (favView != null) {
            favView.updateSkin();
        }
        if (toggleMenuBtn != null) {
            toggleMenuBtn.updateSkin();
        }
        if (dragIconView != null) {
            dragIconView.updateSkin();
        }
        if (songNameView != null && textColorPrimary != null) {
            songNameView.setTextColor(SkinManager2.getInstance().getColor(
                    textColorPrimary));
        }
        if (singerNameView != null && textColorSecondary != null) {
            singerNameView.setTextColor(SkinManager2.getInstance().getColor(
                    textColorSecondary));
        }
        if(songInfoLayout != null) {
            songInfoLayout.updateSkin();
        }
        if (showDivider && dividerView != null) {
            dividerView.setBackgroundColor(SkinManager2.getInstance().getColor(
                    SkinColorType.LINE));
        }
        if (mvIconView != null) {
            mvIconView.updateSkin();
        }
        if (cloudIconView != null) {
            cloudIconView.updateSkin();
        }
    }

}
