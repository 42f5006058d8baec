/*
 * Builds, entirely in code, a reusable song-list row. The row is a horizontal LinearLayout holding
 * a playing indicator, a left slot for the insert-play icon, play button or edit checkbox, two
 * ranking ViewStubs, and a RelativeLayout with two text lines (song name above tag icons and
 * singer) plus a right-hand button strip. Callers set flags through setters (edit mode, sort type,
 * playlist parameters, add-to-playlist mode, MV button style) and then call bind with a view type,
 * which casts the item to the matching entity and passes it to a private bind method. A row is
 * rebound for different songs, so the bind methods set visibility, alpha, padding and
 * RelativeLayout rules on the views they use, while the setter flags, smallStyle and the lazily
 * created upload views carry over between binds. Colour types chosen by setCurIsPlaying and the
 * bind methods are reapplied by updateSkin when the skin changes, and clearListeners drops click
 * handlers and resets the right area before reuse.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.text.ArtistTextUtils;
import com.zaltatro.android.common.utils.ButtonStyleUtils;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.widget.FavImageView;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.localmusic.LocalMusicController;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.drawable.SkinBackground;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.skinpro.widget.SkinDrawableTextViewBtn;
import com.zaltatro.common.skinpro.widget.SkinStIconBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.MusicListUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.common.utils.MusicQualityUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.check.MusicFlagUtils;
import com.zaltatro.framework.scan.ScanStateHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.remote.cache.SongIdCache;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class SongItem extends LinearLayout implements SkinAware {
	/**
	 * 8dp in pixels; updateListenCount uses it as the right margin of the listen-count layouts:
	 * -8dp (or +8dp in edit mode) in the large style, -8dp (or -4dp in edit mode) in the small
	 * style.
	 */
	private int marginUnit = DisplayUtils.dip2px(KGCommonApplication.getContext(), 8.0f);
	private int viewType;
	/**
	 * Copied from LocalMusic.isPlayable in bindLocalMusic; false draws both names in the disabled
	 * colour, makes the menu and insert icon unclickable and marks the edit checkbox as not
	 * checkable.
	 */
	private boolean isPlayable = true;
	private ImageView indicatorView;
	private RelativeLayout dragView;
	/**
	 * One status slot in the bottom line shared by the downloaded, cloud and fail states;
	 * whichever of showLocalIcon, showCloudIcon, showFailIcon or hideLocalIcon runs last decides
	 * what it shows.
	 */
	private SongItemCacheFlagView localIconView;
	private TextView songNameView;
	private TextView languageTv;
	private ImageView songRecImage;
	private DisplaySingerView singerNameView;
	private RelativeLayout contentRoot;
	private LinearLayout songItemContent;
	private ImageView mvIconView;
	private SkinBasicTransBtn mvIconBtn;
	private FrameLayout mvIconLayout;
	private FavImageView favView;
	private FrameLayout listenCountLayout;//播放次数 外层布局
	private ImageView listenCountImage;//播放次数 图标
	private TextView listenCountText;//播放次数 文字

	private SongItemToggleBtn addPlayListBtn;//添加至歌单按钮

	/*
	小样式下的播放次数
	 */
	private RelativeLayout localListenLayout;
	private KGImageView localListenIcon;
	private TextView localListenText;

	private SongItemToggleBtn toggleMenuBtn;
	private SkinCustomCheckbox checkBox;
	private SkinBasicTransBtn downloadBtn;
	private SkinBasicTransIconBtn dragIcon;
	private LinearLayout tagContainer;

	/**
	 * 付费
	 */
	private ImageView musicFlagIcon;//音乐标识
	private ImageView limitedFreeIcon;//限免符号
	private ImageView musicfeesChargeView;
	/**
	 * Bottom-line copies of the fee, music-flag and limited-free tags; bindKgFile,
	 * bindMusicCloudFile and bindKgMusic drive these, while bindKgMusicContent and bindEditMusic
	 * drive the tagContainer versions above.
	 */
	private KGImageView bottomMusicFlagIcon;
	private KGImageView bottomMusicLimitedFreeIcon;
	private KGImageView bottomMusicfeesChargeView;
	private ImageView incomeTagView;//收益标识
	private ImageView newMarkView;//new标识
	/**
	 * Right button strip; its id right_layout_id is the LEFT_OF anchor of songItemContent and
	 * songInfoLayout, so moving it moves the text column's right edge.
	 */
	private RelativeLayout rightLayout;
	private FrameLayout downloadLayout;
	private FrameLayout songRecLayout;

	private SkinStIconBtn playView;

	private View spacerView;
	private SongInfoLayout songInfoLayout;
	private TextView uploadedHintTv;

	/**
	 * Read by every bind method, so it has to be set before bind; it switches rows between
	 * checkbox-and-drag and insert-icon-and-menu layouts.
	 */
	private boolean editMode = false;
	/**
	 * Only bindLocalMusic reads this; false hides the whole left icon container and shows the 15dp
	 * spacer in its place.
	 */
	private boolean showCheckBox = true;
	private boolean showDivider;
	/**
	 * Adapter position of the row, written into the tags of the menu button, insert icon, checkbox
	 * and local icon so shared click handlers can find the row, and used as the key for
	 * EnvManager.isEditItemSelected.
	 */
	private int audioSelectedPos = 0;
	private LinearLayout musicCloudUploadLayout;
	private SkinDrawableTextViewBtn uploadTv;
	private View dividerView;
	/**
	 * bindKgMusic sets recBackground as the row background only when this is true and
	 * MusicListUtils.isYiTuiYi holds for the song; otherwise the background is cleared.
	 */
	private boolean showOneRecBackground;
	private SkinBackground recBackground;

	private boolean hasSongInfo;
	private boolean hasBpm;
	private boolean hasCorrectNameBtn;
	/**
	 * 歌名、歌手名和推荐图标当前使用的颜色类型
	 */
	private SkinColorType primaryColorType, secondaryColorType, songRecColorType;
	/**
	 * Chooses which MV widget updateMvIconVisibility drives: true uses the mvIconLayout button in
	 * the right strip, false the small mvIconView tag in the bottom line.
	 */
	private boolean useMvIconBtn = false;
	private boolean useSmallMvIcon = false;
	/**
	 * Boxed so "never set" can be told apart from false; isCurIsPlaying maps null to false.
	 */
	private Boolean curIsPlaying;
	/**
	 * Colour snapshots read from the skin manager in initColors; they are refreshed only when
	 * initColors runs again from updateSkin.
	 */
	private int headlineTextColor;
	private int primaryTextColor;
	private int secondaryTextColor;
	private int disabledTextColor;
	private int commonWidgetColor;
	private int lineColor;
	private int basicAlphaWidgetColor;
	private int basicWidgetColor;

	/**
	 * When true, bindKgMusic shows the add-to-playlist button instead of the favourite button and
	 * turns the menu button into a delete button, and updateListenCount hides the listen count.
	 */
	private boolean addPlayListMode = false;
	private boolean addedToPlaylist = false;
	/**
	 * When non-null, bindKgMusic compares each song against this wrapper instead of asking the
	 * playback service for its current song.
	 */
	private KGMusicWrapper currentPlayingSong = null;
	/**
	 * Set true by applySmallStyle and never set back to false in this class; showLocalIcon and
	 * updateListenCount choose their small or large layouts from it.
	 */
	private boolean smallStyle = false;

	private int padding15;
	/**
	 * bindLocalMusic compares this with 4 to decide whether songs found in SongIdCache get the
	 * "new" name marks.
	 */
	private int listMode;
	/**
	 * bindLocalMusic reads 6 (drag handle in edit mode), 13 or 14 (BPM shown outside edit mode)
	 * and 2 (listen count shown outside edit mode).
	 */
	private int localMusicSortType = 0;

	private boolean fromSearch;//是否搜索结果
	/**
	 * Together with playlistType it feeds isDownloadBlocked and, for view types 5, 10 and 13,
	 * decides whether a song that needs buying is dimmed.
	 */
	private boolean sourceFlag;

	/**
	 * Right padding of the song name, recomputed by several bind methods as the sum of fixed
	 * widths of the icons they made visible.
	 */
	private int songNameRightPadding;
	private ImageView sqHqMarkView;

	/**
	 * Set by setMusicCloudFileCheckLocalIcon; bindMusicCloudFile shows the local icon only when
	 * this is true and the file is downloaded or cached.
	 */
	private boolean musicCloudLocalCheck;
	/**
	 * 是否允许拖动排序
	 */
	private boolean dragEnabled = true;
	/**
	 * 下载管理界面的文件信息
	 */
	private KGFile downloadFile = null;

	/**
	 * 列表条目是否需要展示歌曲额外的信息
	 */
	private boolean showExtraInfo;
	private boolean isFromPlaylist;

	/**
	 * 是否显示收益标识
	 */
	private boolean showIncomeTag;
	/**
	 * 所在列表
	 */
	private int playlistType;
	/**
	 * 所在歌单
	 */
	private Playlist playlist;

	private boolean needCurPlaying;

	/**
	 * Holds the insert-play icon, the play button and the checkbox container stacked in the same
	 * 45dp by 60dp cell; the bind methods switch which one is visible.
	 */
	private RelativeLayout leftIconContainer;
	private SongItemImageView insertPlayIcon;
	private Context context;

	/**
	 * Pixel sizes computed once in the constructor from the application context, so every row
	 * built on one device shares them.
	 */
	private int rightMargin18;
	private int itemHeight60;
	private int playIconWidth45;

	/**
	 * Loaded once per row through loadDrawable, which returns null if loading fails.
	 */
	private Drawable sqMarkDrawable;
	private Drawable hqMarkDrawable;
	private Drawable downloadSuccessDrawable;
	private Drawable cloudDrawable;
	private Drawable cacheDrawable;
	private Drawable failDrawable;

	public void setNeedCurPlaying(boolean needCurPlaying) {
		this.needCurPlaying = needCurPlaying;
	}

	public SongItem(Context context) {
		this(context, null);
	}

	/**
	 * initColors runs before initViews because initViews reads commonWidgetColor and lineColor;
	 * the elapsed build time is logged only in debug builds.
	 */
	public SongItem(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.context = paramContext;
		this.rightMargin18 = DisplayUtils.dip2px(KGCommonApplication.getContext(), 18.0f);
		this.padding15 = DisplayUtils.dip2px(KGCommonApplication.getContext(), 15.0f);
		this.itemHeight60 = DisplayUtils.dip2px(KGCommonApplication.getContext(), 60.0f);
		this.playIconWidth45 = DisplayUtils.dip2px(KGCommonApplication.getContext(), 45.0f);
		this.sqMarkDrawable = loadDrawable(R.drawable.kg_ic_audio_item_sq_mark);
		this.hqMarkDrawable = loadDrawable(R.drawable.kg_ic_audio_item_hq_mark);
		this.downloadSuccessDrawable = loadDrawable(R.drawable.kg_ico_download_success);
		this.cloudDrawable = loadDrawable(R.drawable.kg_ico_songitem_music_cloud);
		this.cacheDrawable = loadDrawable(R.drawable.kg_ico_songitem_cache_png);
		this.failDrawable = loadDrawable(R.drawable.kg_playlist_cloud_fail);
		initColors();
		long startTime = System.currentTimeMillis();
		initViews(paramContext);
		if (DebugLog.isDebug) {
			DebugLog.info("SongItem", "create SongItem dynamic" + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Reads eight colours from the SkinManager2 singleton and creates a new SkinBackground for
	 * recommended rows; updateSkin calls it again so later bind calls pick up the new skin.
	 */
	private void initColors() {
		this.headlineTextColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
		this.primaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
		this.secondaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
		this.disabledTextColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT);
		this.commonWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
		this.lineColor = SkinManager2.getInstance().getColor(SkinColorType.LINE);
		this.basicWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
		this.basicAlphaWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET);
		this.recBackground = new SkinBackground();
	}

	/**
	 * 设置推荐条目背景是否显示
	 *
	 * @param b 是否显示背景
	 */
	public void setCheckShowOneRecOneBackGroundColor(boolean b) {
		// Only bindKgMusic reads this flag, and only at its next call.
		this.showOneRecBackground = b;
	}

	public void setUseMvIconBtn(boolean useMvIconBtn) {
		this.useMvIconBtn = useMvIconBtn;
	}

	public void setShowSmallMv(boolean useMvIcon) {
		this.useSmallMvIcon = useMvIcon;
	}

	public void setAddPlayListMode(boolean b) {
		this.addPlayListMode = b;
	}

	public void setHasBpm(boolean hasBpm) {
		this.hasBpm = hasBpm;
	}

	public void setHasCorrectNameBtn(boolean hasCorrectNameBtn) {
		this.hasCorrectNameBtn = hasCorrectNameBtn;
	}

	public void setFromSearch(boolean fromSearch) {
		this.fromSearch = fromSearch;
	}

	public void setHasSongInfo(boolean hasSongInfo) {
		this.hasSongInfo = hasSongInfo;
	}

	/**
	 * Showing the hint colours it with the secondary text colour and moves the text column's right
	 * edge to the left of the hint, which is aligned to contentRoot's right side; hiding it points
	 * the column back at the right button strip. The LayoutParams are changed in place, so they
	 * take effect at the next layout pass.
	 */
	public void showUploadedHint(boolean show, String content) {
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.songItemContent.getLayoutParams();
		if (show) {
			uploadedHintTv.setText(content);
			uploadedHintTv.setVisibility(VISIBLE);
			uploadedHintTv.setTextColor(secondaryTextColor);
			contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
			contentParams.addRule(RelativeLayout.LEFT_OF, R.id.music_cloud_uploaded_hint);
		} else {
			uploadedHintTv.setVisibility(GONE);
			contentParams.addRule(RelativeLayout.LEFT_OF, R.id.right_layout_id);
		}
	}

	public TextView getUploadedHintTv() {
		return uploadedHintTv;
	}

	/**
	 * Builds the whole view tree once per row; later code finds views through fields and through
	 * the ids set here, which RelativeLayout rules use as anchors, so an id that is changed must
	 * be changed in every rule that names it.
	 */
	@SuppressWarnings("deprecation")
	private void initViews(Context context) {
		setOrientation(HORIZONTAL);

		// 4dp by 48dp bar shown only for the playing song; applySmallStyle sets its width to 0.
		indicatorView = new ImageView(context);
		indicatorView.setBackgroundColor(commonWidgetColor);
		LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(DisplayUtils
				.dip2px(context, 4),
				DisplayUtils.dip2px(context, 48));
		indicatorParams.gravity = Gravity.CENTER_VERTICAL;
		addView(indicatorView, indicatorParams);

		// The 45dp by 60dp cell keeps the left edge of the text column the same whichever of its
		// three children is shown.
		leftIconContainer = new RelativeLayout(context);
		LinearLayout.LayoutParams leftIconParams = new LinearLayout.LayoutParams(playIconWidth45, itemHeight60);
		addView(leftIconContainer, leftIconParams);
		//左侧的"+"按钮
		insertPlayIcon = new SongItemImageView(context);
		insertPlayIcon.setBackgroundColor(0x0000);
		insertPlayIcon.setClickable(true);
		insertPlayIcon.setFocusable(false);
		insertPlayIcon.setFocusableInTouchMode(false);
		insertPlayIcon.setScaleType(ImageView.ScaleType.CENTER); // 设置不缩放图片
		insertPlayIcon.setImageResource(R.drawable.kg_x_ting_main_add_icon_default);
		insertPlayIcon.setChangeAlpha(true);
		insertPlayIcon.setContentDescription(context.getString(R.string.accessibility_insert_play));
		insertPlayIcon.setPadding(padding15, 0, padding15, 0);
		RelativeLayout.LayoutParams insertPlayIconParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		insertPlayIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		leftIconContainer.addView(insertPlayIcon, insertPlayIconParams);
		//播放按钮，默认隐藏
		playView = new SkinStIconBtn(context);
		playView.setBackgroundColor(0x0000);
		playView.setClickable(true);
		playView.setFocusable(false);
		playView.setFocusableInTouchMode(false);
		playView.setVisibility(GONE);
		playView.setScaleType(ImageView.ScaleType.CENTER); // 设置不缩放图片
		RelativeLayout.LayoutParams playViewParams = new RelativeLayout.LayoutParams(playIconWidth45,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		playViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		leftIconContainer.addView(playView, playViewParams);
		//编辑模式时的checkbox容器
		RelativeLayout checkBoxContainer = new RelativeLayout(context);
		// The bind methods show and hide the checkbox through getCheckBox().getParent(), so the
		// checkbox must stay a direct child of this container.
		checkBoxContainer.setVisibility(View.GONE);
		RelativeLayout.LayoutParams checkBoxContainerParams = new RelativeLayout.LayoutParams(playIconWidth45,
				itemHeight60);
		leftIconContainer.addView(checkBoxContainer, checkBoxContainerParams);
		//编辑模式的的checkbox
		checkBox = new SkinCustomCheckbox(context);
		// The checkbox ignores clicks and focus; its checked state comes from the bind methods,
		// read from EnvManager or LocalMusicController.
		checkBox.setId(R.id.checkBox);
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		checkBox.setFocusableInTouchMode(false);
		checkBox.setGravity(Gravity.CENTER); // 居中显示CHECKBOX
		RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		checkBoxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		checkBoxContainer.addView(checkBox, checkBoxParams);

		// 15dp gap that bindLocalMusic shows instead of the left icon cell when showCheckBox is
		// false, so text does not touch the screen edge.
		spacerView = new Space(context);
		spacerView.setVisibility(GONE);
		LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(DisplayUtils
				.dip2px(context, 15), LinearLayout.LayoutParams.MATCH_PARENT);
		addView(spacerView, spacerParams);

		initRankPositionStub(); // 初始化排名位置

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; contentRoot takes the rest of the row after
		// the left cell and the ranking stub.
		contentRoot = new RelativeLayout(context);
		LinearLayout.LayoutParams contentRootParams = new LinearLayout.LayoutParams(-1, -2);
		addView(contentRoot, contentRootParams);
		//歌曲信息 歌名 、歌手
		songItemContent = new LinearLayout(context);
		songItemContent.setGravity(Gravity.CENTER_VERTICAL);
		songItemContent.setOrientation(VERTICAL);
		// alignWithParent lets the text column fall back to the parent's right edge when its
		// LEFT_OF anchor is GONE, for example when type 9 hides the right strip.
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, itemHeight60);
		localLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		localLayoutParams.alignWithParent = true;
		localLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_layout_id);
		localLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		contentRoot.addView(songItemContent, localLayoutParams);
		//上一行：推荐图标和歌名
		RelativeLayout topLayout = new RelativeLayout(context);
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		songItemContent.addView(topLayout, topLayoutParams);

		// Shares the songRecLayout frame with songRecImage; bindKgMusic shows the language text
		// for songs with a language tag and the image for songs where isYiTuiYi holds.
		languageTv = new TextView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		languageTv.setGravity(Gravity.CENTER_VERTICAL);
		languageTv.setIncludeFontPadding(false);
		languageTv.setEllipsize(TextUtils.TruncateAt.END);
		languageTv.setVisibility(View.GONE);

		songRecLayout = new FrameLayout(context);
		songRecImage = new ImageView(context);
		songRecColorType = SkinColorType.BASIC_WIDGET;
		songRecImage.setImageDrawable(MusicListUtils.getSkinIcon(songRecColorType));
		FrameLayout.LayoutParams songRecParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		songRecParams.gravity = Gravity.CENTER;
		songRecLayout.addView(songRecImage, songRecParams);
		songRecLayout.addView(languageTv, layoutParams);
		songRecLayout.setVisibility(View.GONE);
		songRecLayout.setId(R.id.song_rec);
		// Aligning top and bottom to song_name centres the icon on the name line; song_name is
		// added afterwards, which is fine because RelativeLayout resolves anchors when it
		// measures.
		RelativeLayout.LayoutParams songRecLayoutLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		songRecLayoutLayoutParams.setMargins(0, 0, DisplayUtils.dip2px(context, 4), 0);
		songRecLayoutLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		songRecLayoutLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.song_name);
		songRecLayoutLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.song_name);
		topLayout.addView(songRecLayout, songRecLayoutLayoutParams);
		//歌名单行显示，超出部分省略
		songNameView = new TextView(context);
		// The song name sits to the right of song_rec; the 20dp right padding set here is replaced
		// by each bind method's own padding.
		songNameView.setId(R.id.song_name);
		songNameView.setSingleLine(true);
		songNameView.setIncludeFontPadding(false);
		songNameView.setEllipsize(TextUtils.TruncateAt.END);
		songNameView.setPadding(0, 0, DisplayUtils.dip2px(context, 20), 0);
		songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.kg_secondary_text_size));
		songNameView.setGravity(Gravity.CENTER_VERTICAL);
		songNameView.setCompoundDrawablePadding(DisplayUtils.dip2px(context, 5));
		RelativeLayout.LayoutParams songNameLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		songNameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		songNameLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.song_rec);
		topLayout.addView(songNameView, songNameLayoutParams);
		//歌手名前面的icon标识
		tagContainer = new LinearLayout(context);
		tagContainer.setOrientation(LinearLayout.HORIZONTAL);
		tagContainer.setId(R.id.tag);
		newMarkView = new ImageView(context);
		newMarkView.setVisibility(View.GONE);
		newMarkView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		newMarkView.setImageResource(R.drawable.kg_ic_audio_item_new_mark);
		LinearLayout.LayoutParams add_mark_layoutParams = new LinearLayout.LayoutParams(DisplayUtils
				.dip2px(context, 20.5f), LinearLayout.LayoutParams.WRAP_CONTENT);
		add_mark_layoutParams.gravity = Gravity.CENTER_VERTICAL;
		add_mark_layoutParams.setMargins(0, 0, DisplayUtils.dip2px(context, 4), 0);
		tagContainer.addView(newMarkView, add_mark_layoutParams);

		musicfeesChargeView = new ImageView(context);
		musicfeesChargeView.setVisibility(View.GONE);
		musicfeesChargeView.setImageResource(R.drawable.charge_icon);
		LinearLayout.LayoutParams musicfeesChargeLayoutParams = new LinearLayout.LayoutParams(
				DisplayUtils.dip2px(context, 24.5f), LinearLayout.LayoutParams.WRAP_CONTENT);
		musicfeesChargeLayoutParams.setMargins(0, 0, DisplayUtils.dip2px(context, 4), 0);
		musicfeesChargeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		tagContainer.addView(musicfeesChargeView, musicfeesChargeLayoutParams);

		sqHqMarkView = new ImageView(context);
		sqHqMarkView.setVisibility(View.GONE); // 默认隐藏，不要影响布局
		LinearLayout.LayoutParams sqInfoParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 20.5f),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sqInfoParams.setMargins(0, 0, DisplayUtils.dip2px(context, 4), 0);
		sqInfoParams.gravity = Gravity.CENTER_VERTICAL;
		tagContainer.addView(sqHqMarkView, sqInfoParams);
		//音乐标识、限免标识
		musicFlagIcon = new ImageView(context);
		musicFlagIcon.setVisibility(View.GONE);
		musicFlagIcon.setImageResource(R.drawable.kg_audio_list_memberp_tag_new);
		LinearLayout.LayoutParams musicFlagLayoutParams = new LinearLayout.LayoutParams(
				DisplayUtils.dip2px(context, 24.5f), LinearLayout.LayoutParams.WRAP_CONTENT);
		musicFlagLayoutParams.setMargins(0, 0, DisplayUtils.dip2px(context, 4), 0);
		musicFlagLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		tagContainer.addView(musicFlagIcon, musicFlagLayoutParams);

		limitedFreeIcon = new ImageView(context);
		limitedFreeIcon.setVisibility(View.GONE);
		limitedFreeIcon.setImageResource(R.drawable.kg_limited_free_icon_new);
		LinearLayout.LayoutParams limitedFreeLayout = new LinearLayout.LayoutParams(
				DisplayUtils.dip2px(context, 24.5f), LinearLayout.LayoutParams.WRAP_CONTENT);
		limitedFreeLayout.setMargins(0, 0, DisplayUtils.dip2px(context, 4), 0);
		limitedFreeLayout.gravity = Gravity.CENTER_VERTICAL;
		tagContainer.addView(limitedFreeIcon, limitedFreeLayout);

		mvIconView = new ImageView(context);
		mvIconView.setVisibility(View.GONE); // 默认隐藏，不要影响布局
		mvIconView.setImageResource(R.drawable.kg_audio_list_mv_tag);
		LinearLayout.LayoutParams mvIconParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 20.5f),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mvIconParams.setMargins(0, 0, DisplayUtils.dip2px(context, 4), 0);
		mvIconParams.gravity = Gravity.CENTER_VERTICAL;
		tagContainer.addView(mvIconView, mvIconParams);
		//收益标示
		incomeTagView = new ImageView(context);
		incomeTagView.setVisibility(View.GONE); // 默认隐藏，不要影响布局
		incomeTagView.setImageResource(R.drawable.kg_audio_income_tag);
		LinearLayout.LayoutParams incomeTagParams = new LinearLayout.LayoutParams(DisplayUtils
				.dip2px(context, 23f), LinearLayout.LayoutParams.WRAP_CONTENT);
		incomeTagParams.setMargins(0, 0, DisplayUtils.dip2px(context, 5), 0);
		incomeTagParams.gravity = Gravity.CENTER_VERTICAL;
		tagContainer.addView(incomeTagView, incomeTagParams);

		//下一行：缓存图标、付费标识、品质标识、歌手名
		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setOrientation(HORIZONTAL);
		bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		bottomLayoutParams.topMargin = getResources()
				.getDimensionPixelSize(R.dimen.kg_common_second_view_top_margin);
		songItemContent.addView(bottomLayout, bottomLayoutParams);

		localIconView = new SongItemCacheFlagView(context);
		localIconView.setVisibility(View.GONE);
		localIconView.setBackgroundResource(R.drawable.kg_ico_download_success);
		LinearLayout.LayoutParams localIconViewLayoutParams = new LinearLayout.LayoutParams(
				DisplayUtils.dip2px(context, 12f), DisplayUtils.dip2px(context, 12f));
		localIconViewLayoutParams.setMargins(0, 0, DisplayUtils.dip2px(context, 5), 0);
		bottomLayout.addView(localIconView, localIconViewLayoutParams);

		bottomMusicfeesChargeView = new KGImageView(context);
		bottomMusicfeesChargeView.setVisibility(View.GONE);
		bottomMusicfeesChargeView.setImageResource(R.drawable.charge_icon);
		LinearLayout.LayoutParams bottomMusicfeesChargeLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomMusicfeesChargeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		bottomMusicfeesChargeLayoutParams.setMargins(0, 0, DisplayUtils.dip2px(context, 3), 0);
		bottomLayout.addView(bottomMusicfeesChargeView, bottomMusicfeesChargeLayoutParams);

		bottomMusicFlagIcon = new KGImageView(context);
		bottomMusicFlagIcon.setVisibility(View.GONE);
		bottomMusicFlagIcon.setImageResource(R.drawable.kg_audio_list_memberp_tag_new);
		LinearLayout.LayoutParams bottomMusicFlagLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomMusicFlagLayoutParams.setMargins(0, 0, DisplayUtils.dip2px(context, 3), 0);
		bottomMusicFlagLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		bottomLayout.addView(bottomMusicFlagIcon, bottomMusicFlagLayoutParams);

		bottomMusicLimitedFreeIcon = new KGImageView(context);
		bottomMusicLimitedFreeIcon.setVisibility(View.GONE);
		bottomMusicLimitedFreeIcon.setImageResource(R.drawable.kg_limited_free_icon);
		LinearLayout.LayoutParams bottomMusicLimitedFreeLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomMusicLimitedFreeLayoutParams.setMargins(0, 0, DisplayUtils.dip2px(context, 3), 0);
		bottomMusicLimitedFreeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		bottomLayout.addView(bottomMusicLimitedFreeIcon, bottomMusicLimitedFreeLayoutParams);

		// Quality mark driven by bindDownloadTask and bindMusicCloudFile; hidden otherwise.
		qualityView = new KGImageView(context);
		qualityView.setVisibility(View.GONE);
		LinearLayout.LayoutParams qualityParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		qualityParams.setMargins(0, 0, DisplayUtils.dip2px(context, 3), 0);
		bottomLayout.addView(qualityView, qualityParams);

		tagIconView = new ImageView(context);
		tagIconView.setVisibility(View.GONE);
		tagIconView.setImageResource(R.drawable.kg_ic_search_third_share);
		LinearLayout.LayoutParams tagIconViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tagIconViewParams.setMargins(0, 0, DisplayUtils.dip2px(context, 5), 0);
		bottomLayout.addView(tagIconView, tagIconViewParams);

		//歌手、音乐标识
		RelativeLayout tagLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams tagLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tagLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bottomLayout.addView(tagLayout, tagLayoutParams);

		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tagLayout.addView(tagContainer, labelParams);

		singerNameView = new DisplaySingerView(context);
		singerNameView.setId(R.id.singer_name);
		RelativeLayout.LayoutParams singerViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		singerViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		singerViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.tag);
		tagLayout.addView(singerNameView, singerViewParams);

		// 右侧按钮区布局容器
		rightLayout = new RelativeLayout(context);
		rightLayout.setId(R.id.right_layout_id);
		RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(-2, itemHeight60);
		rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentRoot.addView(rightLayout, rightLayoutParams);
		//MV BTN
		mvIconLayout = new FrameLayout(context);
		mvIconLayout.setId(R.id.audio_item_mv_icon);
		mvIconLayout.setVisibility(View.GONE);
		mvIconLayout.setAlpha(0.6f);
		mvIconBtn = new SkinBasicTransBtn(context);
		FrameLayout.LayoutParams mvIconBtnParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mvIconBtnParams.gravity = Gravity.CENTER;
		mvIconBtn.setLayoutParams(mvIconBtnParams);
		mvIconBtn.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		mvIconBtn.setImageDrawable(context.getResources()
				.getDrawable(R.drawable.kg_ic_localmusic_mv_small_new));
		mvIconBtn.updateSkin();
		mvIconLayout.addView(mvIconBtn);
		mvIconLayout.setPadding(0, 0, DisplayUtils.dp2px(2), 0);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				DisplayUtils.dip2px(context, 38f),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rightLayout.addView(mvIconLayout, relativeLayoutParams);

		//FAV BTN
		favView = new FavImageView(context);
		favView.setInterval(100L);
		favView.setClickableInterval(600L);
		favView.setId(R.id.btn_fav_icon);
		favView.setVisibility(View.GONE);
		favView.setSuportSkinChange(true);
		favView.setClickable(true);
		favView.setHasFavResourceId(R.drawable.svg_kg_common_btn_favor_new);
		favView.setNotFavResourceId(R.drawable.svg_kg_common_btn_unfavor60_new);
		favView.setNotFavDrawableColor(Color.WHITE);
		favView.setBackgroundColor(Color.TRANSPARENT);
		favView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		favView.setPadding(DisplayUtils.dip2px(KGCommonApplication.getContext(), 11), 0, DisplayUtils.dip2px(KGCommonApplication.getContext(), 10), 0);
		favView.applyResources();
		RelativeLayout.LayoutParams selectViewParams = new RelativeLayout.LayoutParams(
				DisplayUtils.dip2px(context, 38f),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		selectViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		selectViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.audio_item_mv_icon);
		rightLayout.addView(favView, selectViewParams);

		//ADD PLAYLIST BTN  添加歌单时使用
		addPlayListBtn = new SongItemToggleBtn(context);
		addPlayListBtn.setId(R.id.btn_add_play_list_icon);
		addPlayListBtn.setVisibility(View.GONE);
		if (addedToPlaylist) {
			addPlayListBtn.setImageResource(R.drawable.audio_list_label_item_addto_success);
		} else {
			addPlayListBtn.setImageResource(R.drawable.audio_list_label_item_addto);
		}
		addPlayListBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addPlayListBtn.setColorAlpha(0.65f);
		addPlayListBtn.setPadding(DisplayUtils.dip2px(KGCommonApplication.getContext(), 15), 0, DisplayUtils.dip2px(KGCommonApplication.getContext(), 15), 0);
		RelativeLayout.LayoutParams addPlayListParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addPlayListParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addPlayListParams.addRule(RelativeLayout.RIGHT_OF, R.id.audio_item_mv_icon);
		addPlayListParams.leftMargin = DisplayUtils.dip2px(KGCommonApplication.getContext(), 8);
		rightLayout.addView(addPlayListBtn, addPlayListParams);

		// Large-style listen count: a 38dp frame right of the favourite with the icon 15dp from
		// its top; the count text is a sibling in rightLayout aligned to the frame's bottom, left
		// and right edges, so it sits over the lower part of the frame.
		listenCountLayout = new FrameLayout(context);
		listenCountLayout.setId(R.id.tag_listen_count_icon);
		listenCountLayout.setVisibility(View.GONE);
		listenCountLayout.setAlpha(0.65f);

		listenCountLayout.setPadding(0, 0, DisplayUtils.dp2px(1), 0);
		RelativeLayout.LayoutParams listenCountLayoutParams = new RelativeLayout.LayoutParams(
				DisplayUtils.dip2px(context, 38f),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		listenCountLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		listenCountLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.btn_fav_icon);
		rightLayout.addView(listenCountLayout, listenCountLayoutParams);

		listenCountImage = new ImageView(context);
		Drawable drawable = context.getResources().getDrawable(R.drawable.song_item_listen_count);
		SkinManager2.getInstance();
		drawable.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET)));
		listenCountImage.setImageDrawable(drawable);
		listenCountImage.setVisibility(View.GONE);
		FrameLayout.LayoutParams listenCountImageParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		listenCountImageParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		listenCountImageParams.setMargins(0, DisplayUtils.dip2px(KGCommonApplication.getContext(), 15), 0, 0);
		listenCountLayout.addView(listenCountImage, listenCountImageParams);

		listenCountText = new TextView(context);
		listenCountText.setText("99999");
		listenCountText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
		listenCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(context, 10));
		listenCountText.setGravity(Gravity.CENTER);
		listenCountText.setVisibility(View.GONE);
		RelativeLayout.LayoutParams listenCountTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		listenCountTextParams.setMargins(0, 0, 0, DisplayUtils.dip2px(KGCommonApplication.getContext(), 11));
		listenCountTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tag_listen_count_icon);
		listenCountTextParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.tag_listen_count_icon);
		listenCountTextParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tag_listen_count_icon);
		rightLayout.addView(listenCountText, listenCountTextParams);

		//小样式下的播放次数
		localListenLayout = new RelativeLayout(this.context);
		localListenLayout.setId(R.id.btn_local_listen_count_layout_new);
		localListenLayout.setAlpha(0.6f);
		RelativeLayout.LayoutParams localListenLayoutParams = new RelativeLayout.LayoutParams(
				DisplayUtils.dip2px(context, 38f),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		localListenLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		localListenLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_fav_icon);
		localListenLayoutParams.leftMargin = DisplayUtils.dp2px(15);
		rightLayout.addView(localListenLayout, localListenLayoutParams);

		localListenIcon = new KGImageView(this.context);
		localListenIcon.setId(R.id.btn_local_listen_count_icon_view_new);
		localListenIcon.setImageResource(R.drawable.song_item_listen_count_new);
		localListenIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
		localListenIcon.setPadding(0, DisplayUtil.dipToPx(this.context, 6), 0, DisplayUtil.dipToPx(this.context, 6));
		RelativeLayout.LayoutParams localListenIconParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		localListenIconParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		localListenLayout.addView(localListenIcon, localListenIconParams);

		localListenText = new TextView(this.context);
		localListenText.setId(R.id.btn_local_listen_count_icon_new);
		localListenText.setSingleLine(true);
		localListenText.setIncludeFontPadding(false);
		localListenText.setEllipsize(TextUtils.TruncateAt.END);
		localListenText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
		localListenText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
		RelativeLayout.LayoutParams localListenParams = new RelativeLayout.LayoutParams(
				-2, -2);
		localListenParams.addRule(RelativeLayout.ALIGN_TOP, R.id.btn_local_listen_count_icon_view_new);
		localListenParams.addRule(RelativeLayout.RIGHT_OF, R.id.btn_local_listen_count_icon_view_new);
		// The -3dp left margin pulls the count text back over the icon's right edge, and the 1.5dp
		// top margin lines it up near the icon's top.
		localListenParams.leftMargin = -DisplayUtils.dp2px(3);
		localListenParams.topMargin = DisplayUtils.dp2px(1.5f);
		localListenLayout.addView(localListenText, localListenParams);
		localListenLayout.setVisibility(View.GONE);

		//DOWNLOAD
		downloadLayout = new FrameLayout(context);
		downloadLayout.setId(R.id.tag_download_icon);
		RelativeLayout.LayoutParams downloadLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				itemHeight60);
		downloadLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		downloadLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.btn_fav_icon);
		rightLayout.addView(downloadLayout, downloadLayoutParams);

		downloadBtn = new SkinBasicTransBtn(context);
		downloadBtn.setId(R.id.btn_local_rec_download);
		downloadBtn.setBackgroundColor(0x0000);
		downloadBtn.setVisibility(View.GONE);
		downloadBtn.setClickable(true);
		downloadBtn.setScaleType(ImageView.ScaleType.CENTER); // 设置不缩放图片
		downloadBtn.setFocusable(false);
		downloadBtn.setFocusableInTouchMode(false);

		downloadBtn.setPadding(DisplayUtils.dip2px(context, 15), 0, DisplayUtils.dip2px(context, 15), 0);

		downloadBtn.setImageResource(R.drawable.svg_kg_common_ic_download);

		// transAlpha is set directly on the skin button rather than through a setter.
		downloadBtn.transAlpha = 0.6f;

		LinearLayout.LayoutParams downloadBtnParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				itemHeight60);
		downloadLayout.addView(downloadBtn, downloadBtnParams);

		// The ranking right stub is added here so that it, like the menu button added next, sits
		// RIGHT_OF the large listen-count frame.
		initRankRightStub();
		//MORE MENU BTN
		toggleMenuBtn = new SongItemToggleBtn(context);
		toggleMenuBtn.setId(R.id.btn_toggle_menu);
		toggleMenuBtn.setBackgroundColor(0x00000000);
		toggleMenuBtn.setClickable(true);
		toggleMenuBtn.setScaleType(ImageView.ScaleType.CENTER); // 设置不缩放图片
		toggleMenuBtn.setFocusable(false);
		toggleMenuBtn.setFocusableInTouchMode(false);
		toggleMenuBtn.setPadding(padding15, 0, padding15, 0);
		toggleMenuBtn.setImageResource(R.drawable.kg_item_ic_btn_more_menu);
		toggleMenuBtn.setContentDescription(context.getString(R.string.accessibility_more_menu));

		RelativeLayout.LayoutParams toggleMenuBtnParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				itemHeight60);
		// Starting anchor only; updateListenCount re-anchors the menu button on every bind that
		// reaches it.
		toggleMenuBtnParams.addRule(RelativeLayout.RIGHT_OF, R.id.tag_listen_count_icon);
		rightLayout.addView(toggleMenuBtn, toggleMenuBtnParams);
		//编辑模式：拖拽
		dragView = new RelativeLayout(context);
		dragView.setId(R.id.drag_handle);
		dragView.setPadding(DisplayUtils.dip2px(context, 15), 0, DisplayUtils.dip2px(context, 15), 0);
		dragView.setVisibility(View.INVISIBLE);
		dragView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams dragViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				itemHeight60);
		dragViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		contentRoot.addView(dragView, dragViewParams);
		//下边的线
		dividerView = new View(context);
		dividerView.setBackgroundColor(lineColor);
		dividerView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams dividerViewParams = new RelativeLayout.LayoutParams(-1,
				DisplayUtils.dip2px(context, .5f));
		dividerViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentRoot.addView(dividerView, dividerViewParams);

		dragIcon = new SkinBasicTransIconBtn(context);
		dragIcon.setBackgroundColor(0x0000);
		dragIcon.setImageResource(R.drawable.drag_list_item_image);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		dragView.addView(dragIcon, params5);

		// Hint pinned to contentRoot's right at 50% alpha; showUploadedHint toggles it and moves
		// the text column.
		uploadedHintTv = new TextView(context);
		uploadedHintTv.setId(R.id.music_cloud_uploaded_hint);
		uploadedHintTv.setVisibility(GONE);
		uploadedHintTv.setAlpha(0.5f);
		uploadedHintTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(context, 12));
		uploadedHintTv.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams uploadedHintParams = new RelativeLayout.LayoutParams(
				-2, itemHeight60);
		uploadedHintParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		contentRoot.addView(uploadedHintTv, uploadedHintParams);

		//信息的布局容器，放纠错和BPM的外层布局
		songInfoLayout = new SongInfoLayout(context);
		songInfoLayout.setId(R.id.song_info_layout);
		songInfoLayout.setVisibility(View.GONE);
		songInfoLayout.setAnchorView(songItemContent);
		songInfoLayout.setRightMenuLayoutId(R.id.right_layout_id);
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, itemHeight60);
		params6.addRule(RelativeLayout.LEFT_OF, R.id.right_layout_id);
		params6.addRule(RelativeLayout.CENTER_VERTICAL);
		contentRoot.addView(songInfoLayout, params6);

	}

	/**
	 * 45dp stub placed between the spacer and contentRoot; its -15dp left margin makes it overlap
	 * the preceding cell by 15dp once inflated.
	 */
	private void initRankPositionStub() {
		rankPositionStub = new ViewStub(getContext());
		rankPositionStub.setLayoutResource(R.layout.comm_ranking_position_layout);
		LinearLayout.LayoutParams rankPositionParams = new LinearLayout.LayoutParams(
				DisplayUtils.dp2px(45),
				LinearLayout.LayoutParams.MATCH_PARENT);
		rankPositionParams.setMargins(DisplayUtils.dp2px(-15), 0, 0, 0);
		addView(rankPositionStub, rankPositionParams);
	}

	private void initRankRightStub() {
		rankRightStub = new ViewStub(getContext());
		rankRightStub.setLayoutResource(R.layout.comm_ranking_right_layout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				-2, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.tag_listen_count_icon);
		rightLayout.addView(rankRightStub, params);
	}

	/**
	 * ViewStub.inflate throws if called a second time, so this may run only once per row; until it
	 * runs the rank layouts and the buy button are null.
	 */
	public void inflateRankViews() {
		rankPositionLayout = (LinearLayout) rankPositionStub.inflate();
		rankRightLayout = (LinearLayout) rankRightStub.inflate();
		songBuyBtn = (KGCommonButton) rankRightLayout.findViewById(R.id.song_buy_btn);
		ButtonStyleUtils.expandTouchArea(songBuyBtn);
		applyBuyBtnBackground();
	}

	/**
	 * Builds a new background for every call, so updateSkin refreshes the buy button's colours as
	 * well.
	 */
	private void applyBuyBtnBackground() {
		buyBtnBackground = ButtonStyleUtils.createButtonBackground(getContext());
		ButtonStyleUtils.applyButtonStyle(songBuyBtn, buyBtnBackground);
	}

	public LinearLayout getRankPositionLayout() {
		return rankPositionLayout;
	}

	public LinearLayout getRankRightLayout() {
		return rankRightLayout;
	}

	/**
	 * Ranking views; the stubs exist from construction and the layouts only after
	 * inflateRankViews.
	 */
	private ViewStub rankPositionStub;
	private ViewStub rankRightStub;
	private LinearLayout rankPositionLayout;
	private LinearLayout rankRightLayout;
	private KGCommonButton songBuyBtn;
	private KGImageView qualityView;
	private StateListDrawable buyBtnBackground;


	public SkinCustomCheckbox getCheckBox() {
		return checkBox;
	}

	public RelativeLayout getLeftIconContainer() {
		return leftIconContainer;
	}

	public ImageView getInsetPlayIcon() {
		return insertPlayIcon;
	}

	public SongItemToggleBtn getToggleMenuBtn() {
		return toggleMenuBtn;
	}

	public FrameLayout getMvIcon() {
		return mvIconLayout;
	}

	public SkinBasicTransBtn getMvIconBtn() {
		return mvIconBtn;
	}

	public SongItemCacheFlagView getLocalIconView() {
		return localIconView;
	}

	public ImageView getMvIconView() {
		return mvIconView;
	}

	public ImageView getMusicFlagIconView() {
		return musicFlagIcon;
	}

	public ImageView getMusicLimitedFreeIconView() {
		return limitedFreeIcon;
	}

	/**
	 * Share tag in the bottom line, hidden at construction; no bind method here changes it.
	 */
	private ImageView tagIconView;

	public View getTagIconView() {
		return tagIconView;
	}

	public View getDragView() {
		return dragView;
	}

	public View getSongRecView() {
		return songRecLayout;
	}

	public ImageView getSongRecImage() {
		return songRecImage;
	}

	public TextView getSongNameView() {
		return songNameView;
	}

	public DisplaySingerView getSingerNameView() {
		return singerNameView;
	}

	public ImageView getMusicfeesChargeView() {
		return musicfeesChargeView;
	}

	public KGImageView getmBottomMusicLimitedFreeIconView() {
		return bottomMusicLimitedFreeIcon;
	}

	public KGImageView getmBottomMusicFlagIconView() {
		return bottomMusicFlagIcon;
	}

	public KGImageView getmBottomMusicfeesChargeView() {
		return bottomMusicfeesChargeView;
	}

	public TextView getTvLanguage() {
		return languageTv;
	}

	public ImageView getIndicator() {
		return indicatorView;
	}

	public ScaleAnimatorImageView getmFavView() {
		return favView;
	}

	public SongItemToggleBtn getmAddPlayListBtn() {
		return addPlayListBtn;
	}

	public SkinBasicTransBtn getDownloadBtn() {
		return downloadBtn;
	}

	public FrameLayout getDownloadLayout() {
		return downloadLayout;
	}

	public FrameLayout getmListenCountLayoutView() {
		return listenCountLayout;
	}

	public ImageView getmListenCountImageView() {
		return listenCountImage;
	}

	public TextView getmListenCountTextView() {
		return listenCountText;
	}

	public RelativeLayout getmRightLayout() {
		return rightLayout;
	}

	/**
	 * Returns false for a row on which setCurIsPlaying was never called.
	 */
	public boolean isCurIsPlaying() {
		if (this.curIsPlaying != null) {
			return curIsPlaying;
		} else {
			return false;
		}
	}

	/**
	 * Playing rows show the indicator and use the headline colour for both lines at full alpha;
	 * other rows hide the indicator and use primary and secondary text colours. The recommendation
	 * icon is recoloured only when its layout is visible at this moment, so bindKgMusic sets that
	 * layout's visibility first.
	 */
	public void setCurIsPlaying(boolean curIsPlaying) {
		this.curIsPlaying = curIsPlaying;
		if (curIsPlaying) {
			getIndicator().setVisibility(View.VISIBLE);
			primaryColorType = SkinColorType.HEADLINE_TEXT;
			secondaryColorType = SkinColorType.HEADLINE_TEXT;
			songNameView.setTextColor(headlineTextColor);
			singerNameView.setTextColor(headlineTextColor);
			songNameView.setAlpha(1f);
			singerNameView.setAlpha(1f);
			if (getSongRecView().getVisibility() == View.VISIBLE) {
				songRecColorType = primaryColorType;
				getSongRecImage().setImageDrawable(MusicListUtils.getSkinIcon(songRecColorType));
			}
		} else {
			getIndicator().setVisibility(View.INVISIBLE);
			primaryColorType = SkinColorType.PRIMARY_TEXT;
			secondaryColorType = SkinColorType.SECONDARY_TEXT;
			songNameView.setTextColor(primaryTextColor);
			singerNameView.setTextColor(secondaryTextColor);
			if (getSongRecView().getVisibility() == View.VISIBLE) {
				songRecColorType = SkinColorType.BASIC_WIDGET;
				getSongRecImage().setImageDrawable(MusicListUtils.getSkinIcon(songRecColorType));
			}
		}
	}

	/**
	 * Names are dimmed to 30% only when the song is local or a favourite and net services are off;
	 * for example isLocal true, isFavor false, canUseNetService false dims them, and any row with
	 * canUseNetService true stays at full alpha.
	 */
	public void updateNameAlpha(boolean isLocal, boolean isFavor, boolean canUseNetService) {
		if ((!isLocal && !isFavor) || canUseNetService) {
			getSongNameView().setAlpha(1f);
			getSingerNameView().setAlpha(1f);
		} else {
			getSongNameView().setAlpha(0.3f);
			getSingerNameView().setAlpha(0.3f);
		}
	}

	public void setListEditBtnVisible(boolean visible) {
		if (songInfoLayout != null) {
			songInfoLayout.setListEditBtnVisible(visible);
		}
	}

	public ImageView getListEditBtn() {
		if (songInfoLayout != null) {
			return songInfoLayout.getListEditBtn();
		}
		return null;
	}

	public ImageView getCorrectNameBtn() {
		if (songInfoLayout != null) {
			return songInfoLayout.getCorrectNameBtn();
		}
		return null;
	}

	/**
	 * The upload view is created on first use; showing it clears the strip's ALIGN_PARENT_RIGHT (0
	 * removes a rule) and places the strip LEFT_OF the upload button. Hiding restores
	 * ALIGN_PARENT_RIGHT.
	 */
	public void setMusicCloudUploadVisible(boolean visible, int iconDrawableId) {
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.songItemContent.getLayoutParams();
		if (visible) {
			createUploadView(iconDrawableId);
			musicCloudUploadLayout.setVisibility(VISIBLE);
			contentParams.addRule(RelativeLayout.LEFT_OF, R.id.right_layout_id);
			contentParams.setMargins(0, 0, 0, 0);

			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) getmRightLayout().getLayoutParams();
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params2.addRule(RelativeLayout.LEFT_OF, R.id.kg_musiccloud_upload_btn);
			getmRightLayout().setLayoutParams(params2);

		} else {
			if (musicCloudUploadLayout != null) {
				musicCloudUploadLayout.setVisibility(GONE);
				contentParams.addRule(RelativeLayout.LEFT_OF, R.id.right_layout_id);
				if (isInEditMode()) {
					contentParams.setMargins(0, 0, DisplayUtils.dip2px(context, 18), 0);
				} else {
					contentParams.setMargins(0, 0, 0, 0);
				}
			}
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) getmRightLayout().getLayoutParams();
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			getmRightLayout().setLayoutParams(params2);
		}

	}

	/**
	 * Fee tags of a playlist row: the SVIP tag wins over the buy tag, and the charge view is hidden
	 * when neither applies. A song in the music cloud shows the cloud icon.
	 */
	public void setFeeTags(boolean isSvip, boolean isFee, boolean isMusicCloud) {
		// Only one charge view exists, so the SVIP image and the buy image cannot show together.
		if (isSvip) {
			getMusicfeesChargeView().setImageResource(R.drawable.kg_audio_list_memberp_tag);
			getMusicfeesChargeView().setVisibility(View.VISIBLE);
		} else if (isFee) {
			getMusicfeesChargeView().setImageResource(R.drawable.charge_icon);
			getMusicfeesChargeView().setVisibility(View.VISIBLE);
		} else {
			getMusicfeesChargeView().setVisibility(View.GONE);
		}
		// A false isMusicCloud leaves the local icon as it was; callers that need it hidden must
		// call hideLocalIcon.
		if (isMusicCloud) {
			showCloudIcon();
		}
	}

	public SkinDrawableTextViewBtn getMusicCloudUploadTv() {
		return uploadTv;
	}

	public View getMusicCloudUploadBtn() {
		return musicCloudUploadLayout;
	}

	/**
	 * 不可使用网络服务时歌名半透
	 */
	public void setCanUseNetService(boolean canUseNetService) {
		// Both colour types are reset even when net services are available, so the next updateSkin
		// repaints the names in normal colours.
		primaryColorType = SkinColorType.PRIMARY_TEXT;
		secondaryColorType = SkinColorType.SECONDARY_TEXT;
		// The 30% fade goes into the text colour and the view alpha is set back to 1, so the
		// dimming is not applied twice (0.3 × 0.3 would leave 9%).
		if (!canUseNetService) {
			int color = SkinManager2.getInstance().getColor(primaryColorType);
			color = SkinColorUtils.withAlpha(color, 0.3f);
			songNameView.setTextColor(color);
			color = SkinManager2.getInstance().getColor(secondaryColorType);
			color = SkinColorUtils.withAlpha(color, 0.3f);
			singerNameView.setTextColor(color);
			getSongNameView().setAlpha(1f);
			getSingerNameView().setAlpha(1f);
		}
	}

	/**
	 * Shorthand for bind without a listen count.
	 */
	public void bind(Object itemData, int viewTpye) {
		bind(itemData, viewTpye, false);
	}

	/**
	 * Records viewType, casts itemData to the entity type for that view type (a mismatched object
	 * throws ClassCastException) and calls the matching bind method. showCount is passed only for
	 * types 1 and 7; any view type not listed only records viewType. Debug builds log the bind
	 * time for some types.
	 */
	public void bind(Object itemData, int viewTpye, boolean showCount) {
		long begin = System.currentTimeMillis();
		viewType = viewTpye;
		switch (viewTpye) {
			case 1: {
				bindLocalMusic((LocalMusic) itemData, false, showCount, viewTpye);
				if (DebugLog.isDebug) {
					DebugLog.info("localmusic songitem getview", "本地音乐列表getView时间:"
							+ (System.currentTimeMillis() - begin));
				}
				break;
			}
			case 2: {
				bindDownloadTask((DownloadTask) itemData);
				if (DebugLog.isDebug) {
					DebugLog.info("download songitem getview", "下载管理列表getView时间:"
							+ (System.currentTimeMillis() - begin));
				}
				break;
			}
			case 3:
			case 5:
			case 10:
			case 13:
				bindKgMusic((KGMusicForUI) itemData, viewTpye);
				if (DebugLog.isDebug) {
					DebugLog.info("cloud songitem getview", "歌单列表getView时间:"
							+ (System.currentTimeMillis() - begin));
				}
				break;
			case 4: {
				bindKgFile((KGFileForUI) itemData);
				if (DebugLog.isDebug) {
					DebugLog.info("history songitem getview", "最近播放列表getView时间:"
							+ (System.currentTimeMillis() - begin));
				}
				break;
			}
			case 6:
				bindMusicCloudFile((MusicCloudFile) itemData);
				break;
			case 7: {
				bindLocalMusic((LocalMusic) itemData, true, showCount, viewTpye);
				if (DebugLog.isDebug) {
					DebugLog.info("localmusic songitem getview", "本地音乐列表getView时间:"
							+ (System.currentTimeMillis() - begin));
				}
				break;
			}
			case 9:
				bindKgMusic((KGMusicForUI) itemData, viewTpye);
				break;
			case 11:
				bindKgMusic((KGMusicForUI) itemData, viewTpye);
				break;
			// Type 16 wraps the KGSong in a new KGMusicForUI through toKGMusic, so bindKgMusic
			// handles it like the playlist types with its own MV rules.
			case 16:
				KGMusicForUI music = new KGMusicForUI(((KGSong) itemData).toKGMusic());
				bindKgMusic(music, viewTpye);
				break;
		}
	}

	public SkinStIconBtn getPlayView() {
		return playView;
	}

	/**
	 * Takes effect at the next bind; the current layout is not changed here.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setShowCheckBoxInEditMode(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public void setShowDivider(boolean show) {
		this.showDivider = show;
	}

	/**
	 * Must be set before bind, because the bind methods copy it into view tags and look up edit
	 * selection with it.
	 */
	public void setAudioSelectedPos(int pos) {
		this.audioSelectedPos = pos;
	}

	/**
	 * Sets listMode, localMusicSortType and dragEnabled together; the parameter names don't match
	 * the fields they set, so go by the assignments.
	 */
	public void setListParams(int local_sort_list, int local_mort_type, boolean enabled) {
		this.localMusicSortType = local_mort_type;
		this.listMode = local_sort_list;
		this.dragEnabled = enabled;
	}

	/** Whether the row's drag handle may show (in the local list's sort mode). */
	public void setDragEnabled(boolean enabled) {
		// Read by bindLocalMusic together with localMusicSortType 6 only.
		this.dragEnabled = enabled;
	}

	public void setLocalMusicSortType(int sort_type) {
		this.localMusicSortType = sort_type;
	}

	/**
	 * Stored for bindDownloadTask's cloud and playing checks; it stays until replaced, so a reused
	 * row keeps the previous file unless this is called again.
	 */
	public void setDownloadMrgParam(KGFile file) {
		this.downloadFile = file;
	}

	/**
	 * This form leaves sourceFlag at its previous value; use the five-argument form when that flag
	 * must change.
	 */
	public void setPlaylistParams(boolean showExtra, boolean isFromPlaylist,
								  Playlist playlist, int playlistType) {
		this.showExtraInfo = showExtra;
		this.isFromPlaylist = isFromPlaylist;
		this.playlist = playlist;
		this.playlistType = playlistType;
	}

	public void setPlaylistParams(boolean showExtra, boolean isFromPlaylist,
								  Playlist playlist, int playlistType, boolean sourceFlag) {
		this.showExtraInfo = showExtra;
		this.isFromPlaylist = isFromPlaylist;
		this.playlist = playlist;
		this.playlistType = playlistType;
		this.sourceFlag = sourceFlag;
	}

	/**
	 * Returns null for a resource id of 0 or below, and also when loading throws any Exception or
	 * runs out of memory.
	 */
	private Drawable loadDrawable(int res) {
		if (res <= 0) {
			return null;
		}

		Drawable d = null;
		try {
			d = getResources().getDrawable(res);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}

		return d;
	}

	public LinearLayout getSongItemContent() {
		return this.songItemContent;
	}


	/**
	 * Name becomes "song - remark" when ArtistTextUtils accepts the remark, and the singer line
	 * becomes "singer - album" when an album name exists. The local icon is shown for a downloaded
	 * or cached song, the cloud icon for scan state 3, and hidden otherwise.
	 */
	public void bindSong(final KGSong local) {
		String artist = "";
		if (ArtistTextUtils.isValid(local.getRemark())) {
			artist = " - " + local.getRemark();
		}
		String ablum = "";
		if (!TextUtils.isEmpty(local.getAlbumName())) {
			ablum = " - " + local.getAlbumName();
		}
		getSongNameView().setText(local.getSongName() + artist);
		getSingerNameView().setText(local.getSingerName() + ablum);

		boolean isFee = MusicFeeUtils.isFeeSong(local.getFeeInfo()) && MusicFeeUtils
				.isNeedBuy(local.getFeeInfo());
		int status = ScanStateHelper.getScanState(local, 1002);
		if (DownloadStateUtils.isLocalPlayable(local.isDownloaded(), local.isCached())) {
			showLocalIcon(false, false);
		} else {
			if (status == 3) {
				showCloudIcon();
			} else {
				hideLocalIcon();
			}
		}

		// A song both fee-based and needing a purchase, with scan state 0, is dimmed to 30%; any
		// other combination is shown at full alpha.
		if (isFee && status == 0) { // 不在云盘且收费歌曲，置灰
			getSongNameView().setAlpha(0.3f);
			getSingerNameView().setAlpha(0.3f);
		} else {
			getSongNameView().setAlpha(1f);
			getSingerNameView().setAlpha(1f);
		}
		updateMvIconVisibility(false);
		getToggleMenuBtn().setVisibility(View.VISIBLE);
		getIndicator().setVisibility(View.GONE);
		primaryColorType = SkinColorType.PRIMARY_TEXT;
		secondaryColorType = SkinColorType.SECONDARY_TEXT;
		songNameView.setTextColor(primaryTextColor);
		singerNameView.setTextColor(secondaryTextColor);
		// Edit mode shows the checkbox cell, hides the menu and keeps 18dp free right of the text;
		// normal mode does the reverse with no margin.
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.songItemContent.getLayoutParams();
		//编辑模式
		if (editMode) {
			//显示CHECKBOX
			((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
			// 设置CHECKBOX的选中状态
			getCheckBox().setChecked(EnvManager.isEditItemSelected(this.audioSelectedPos));
			getCheckBox().setTag(this.audioSelectedPos);

			getToggleMenuBtn().setVisibility(View.GONE);
			contentParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
			this.songItemContent.setLayoutParams(contentParams);
		} else {
			//隐藏CHECKBOX
			((View) getCheckBox().getParent()).setVisibility(View.GONE);
			getToggleMenuBtn().setVisibility(View.VISIBLE);
			contentParams.setMargins(0, 0, 0, 0);
			this.songItemContent.setLayoutParams(contentParams);
		}
	}

	/**
	 * Same as bindKgMusicContent; kept as a separate entry point.
	 */
	public void bindMusicForUi(final KGMusicForUI kgmusic, int type) {
		bindKgMusicContent(kgmusic, type);
	}

	public void bindKgMusicContent(final KGMusicForUI kgmusic, int type) {
		String artist = "";
		if (ArtistTextUtils.isValid(kgmusic.getRemark())) {
			artist = " - " + kgmusic.getRemark();
		}
		String ablum = "";
		if (!TextUtils.isEmpty(kgmusic.getAlbumName())) {
			ablum = " - " + kgmusic.getAlbumName();
		}
		getSongNameView().setText(kgmusic.getSongName() + artist);
		getSingerNameView().setText(kgmusic.getSingerName() + ablum);
		boolean isFee = MusicFeeUtils.isFeeSong(kgmusic.getFeeInfo());
		boolean isNetFree = isFee && MusicFeeUtils.isNeedBuy(kgmusic.getFeeInfo());

		// The local icon is chosen from download state first, then scan state 3 for the cloud
		// icon.
		int status = ScanStateHelper.getScanState(kgmusic, 1002);
		if (this.isDownloadedMusic(kgmusic)) {
			showLocalIcon(false, false);
		} else if (status == 3) {
			showCloudIcon();
		} else {
			hideLocalIcon();
		}
		updateMvIconVisibility(false);
		getToggleMenuBtn().setVisibility(View.VISIBLE);
		// A playing song takes the playing colours and skips the dimming check; other songs that
		// need buying and have scan state 0 are dimmed.
		if (PlaybackServiceUtil.comparePlaySongAndInputSong(kgmusic)) {
			setCurIsPlaying(true);
		} else {
			setCurIsPlaying(false);
			if (isNetFree && status == 0) { // 不在云盘且收费歌曲，置灰
				getSongNameView().setAlpha(0.3f);
				getSingerNameView().setAlpha(0.3f);
			} else {
				getSongNameView().setAlpha(1f);
				getSingerNameView().setAlpha(1f);
			}
		}

		setCurIsPlaying(PlaybackServiceUtil.comparePlaySongAndInputSong(kgmusic));
		//音乐标识、限免标识
		if (MusicFlagUtils.hasMusicFlag(kgmusic.getFlagInfo())) {
			musicFlagIcon.setVisibility(View.VISIBLE);
		} else {
			musicFlagIcon.setVisibility(View.GONE);
		}
		if (MusicFlagUtils.isLimitedFree(kgmusic.getFlagInfo())) {
			limitedFreeIcon.setVisibility(View.VISIBLE);
			musicFlagIcon.setVisibility(View.GONE);
		} else {
			limitedFreeIcon.setVisibility(View.GONE);
		}
		// A limited-free song hides the music flag, so at most one of the two tags is visible and
		// the reserved padding is 0 or 29dp.
		songNameRightPadding = 0;
		boolean flag = getMusicFlagIconView() != null && getMusicFlagIconView().getVisibility() == View.VISIBLE;
		boolean flag2 = getMusicLimitedFreeIconView() != null && getMusicLimitedFreeIconView().getVisibility() == View.VISIBLE;
		if (flag) {
			songNameRightPadding += DisplayUtil.dipToPx(context, 29);
		}
		if (flag2) {
			songNameRightPadding += DisplayUtil.dipToPx(context, 29);
		}
		getSongNameView().setPadding(0, 0, songNameRightPadding, 0);
	}

	/**
	 * Binds a row for a dedicated edit list: checkbox shown from EnvManager selection at pos,
	 * menu, insert icon, MV icon, indicator and divider hidden, 18dp right margin on the text.
	 */
	public void bindEditMusic(final KGMusicForUI kgmusic, int pos) {
		primaryColorType = SkinColorType.PRIMARY_TEXT;
		secondaryColorType = SkinColorType.SECONDARY_TEXT;
		songNameView.setTextColor(primaryTextColor);
		singerNameView.setTextColor(secondaryTextColor);

		getSongNameView().setText(kgmusic.getSongName());
		getSingerNameView().setSingerInfo(kgmusic.getSingerName(), kgmusic.getSingerInfo());
		if (this.isDownloadedMusic(kgmusic)) {
			showLocalIcon(false, false);
		} else {
			hideLocalIcon();
		}
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.songItemContent.getLayoutParams();
		contentParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
		this.songItemContent.setLayoutParams(contentParams);
		((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
		getCheckBox().setChecked(EnvManager.isEditItemSelected(pos));
		getCheckBox().setTag(pos);
		getInsetPlayIcon().setVisibility(GONE);
		updateMvIconVisibility(false);
		getIndicator().setVisibility(View.INVISIBLE);
		getToggleMenuBtn().setVisibility(View.GONE);
		// SQ takes precedence over HQ, so a song with both hashes shows only the SQ mark.
		if (!TextUtils.isEmpty(kgmusic.getSqHash())) {
			sqHqMarkView.setImageResource(R.drawable.kg_ic_audio_item_sq_mark_new);
			sqHqMarkView.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(kgmusic.getHqHash())) {
			sqHqMarkView.setImageResource(R.drawable.kg_ic_audio_item_hq_mark_new);
			sqHqMarkView.setVisibility(View.VISIBLE);
		} else {
			sqHqMarkView.setVisibility(View.GONE);
		}
		//音乐标识、限免标识
		if (MusicFlagUtils.hasMusicFlag(kgmusic.getFlagInfo())) {
			musicFlagIcon.setVisibility(View.VISIBLE);
		} else {
			musicFlagIcon.setVisibility(View.GONE);
		}
		if (MusicFlagUtils.isLimitedFree(kgmusic.getFlagInfo())) {
			limitedFreeIcon.setVisibility(View.VISIBLE);
			musicFlagIcon.setVisibility(View.GONE);
		} else {
			limitedFreeIcon.setVisibility(View.GONE);
		}
		// Padding adds 25dp for the quality mark and 29dp for whichever flag tag is visible; for
		// example an SQ song with a music flag reserves 54dp, and one with neither tag reserves 0.
		int padding = 0;
		boolean isSq = sqHqMarkView != null && sqHqMarkView.getVisibility() == View.VISIBLE;
		boolean isMusicFlagIcon = getMusicFlagIconView() != null && getMusicFlagIconView().getVisibility() == View.VISIBLE;
		boolean isLimited = getMusicLimitedFreeIconView() != null && getMusicLimitedFreeIconView().getVisibility() == View.VISIBLE;

		if (isSq) {
			padding += DisplayUtil.dipToPx(context, 25);
		}
		if (isMusicFlagIcon) {
			padding += DisplayUtil.dipToPx(context, 29);
		}
		if (isLimited) {
			padding += DisplayUtil.dipToPx(context, 29);
		}
		songNameRightPadding = padding;
		getSongNameView().setPadding(0, 0, songNameRightPadding, 0);
		int addRight = 0;
		// The music-flag tag is switched to WRAP_CONTENT width, and the quality mark's right
		// margin shrinks from 4dp to 2dp when a music flag follows it.
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) sqHqMarkView.getLayoutParams();
		((LinearLayout.LayoutParams) musicFlagIcon.getLayoutParams()).width = LinearLayout.LayoutParams.WRAP_CONTENT;
		if (!isMusicFlagIcon) {
			addRight = DisplayUtil.dipToPx(context, 4);
		} else {
			addRight = DisplayUtil.dipToPx(context, 2);
		}
		if (params1 != null) {
			params1.rightMargin = addRight;
		}
		sqHqMarkView.setLayoutParams(params1);
		if (dividerView != null) {
			dividerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds a local-music row, used by view types 1 and 7 (isHistory, which reads checkbox state
	 * from LocalMusicController instead of EnvManager). It resets the right strip, sets texts,
	 * picks layout by edit mode and sort type, then sets name marks, MV icon, divider,
	 * correct-name and BPM controls and listen count.
	 */
	private void bindLocalMusic(final LocalMusic localMusic, boolean isHistory, boolean showCount, int type) {
		getToggleMenuBtn().setTag(this.audioSelectedPos);
		getInsetPlayIcon().setTag(R.id.audio_list_adapter_position, this.audioSelectedPos);

		getmFavView().setVisibility(editMode ? View.GONE : View.VISIBLE);
		getmAddPlayListBtn().setVisibility(View.GONE);
		toggleMenuBtn.setPadding(padding15, 0, padding15, 0);
		hideDownloadViews();
		getSingerNameView().setPadding(0, 0, 0, 0);
		hideLocalIcon();
		getSongNameView().setText(localMusic.getKGFile().getTrackName());
		getSingerNameView().setSingerInfo(localMusic.getKGFile().getSingerName(), localMusic.getSingerInfo());

		// Only the charge image is chosen here; its visibility is left as it was, and
		// resetRightArea hides it.
		FeeSongBean feeSong = FeeInfoFactory.buildFeeSongBean(localMusic);
		if (MusicFeeUtils.isVipSong(feeSong)) {
			//给收费标识 icon 赋值
			getMusicfeesChargeView().setImageResource(R.drawable.kg_audio_list_memberp_tag);
		} else {
			getMusicfeesChargeView().setImageResource(R.drawable.charge_icon);
		}

		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.songItemContent.getLayoutParams();
		this.isPlayable = localMusic.isPlayable();
		// In edit mode, a drag-enabled row in sort type 6 shows the drag handle and anchors the
		// text LEFT_OF it; otherwise the handle is GONE and an 18dp margin is kept.
		if (editMode) {
			if (dragEnabled && localMusicSortType == 6) {
				getDragView().setVisibility(View.VISIBLE);
				contentParams.setMargins(0, 0, 0, 0);
				contentParams.addRule(RelativeLayout.LEFT_OF, R.id.drag_handle);
				this.songItemContent.setLayoutParams(contentParams);
			} else {
				getDragView().setVisibility(View.GONE);
				contentParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
				this.songItemContent.setLayoutParams(contentParams);

			}

			getToggleMenuBtn().setVisibility(GONE);
			getInsetPlayIcon().setVisibility(GONE);
			((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
			if (isHistory) {
				getCheckBox().setChecked(LocalMusicController.getInstance().isSelected(localMusic));
			} else {
				getCheckBox().setChecked(EnvManager.isEditItemSelected(this.audioSelectedPos));
			}
			getCheckBox().setTag(this.audioSelectedPos);

			if (!this.isPlayable) {
				getCheckBox().setIsNotCheck(true);
			} else {
				getCheckBox().setIsNotCheck(false);
			}
		} else {
			contentParams.setMargins(0, 0, 0, 0);

			// Search rows keep whatever LEFT_OF rule their LayoutParams already carry.
			if (!fromSearch) {
				contentParams.addRule(RelativeLayout.LEFT_OF, R.id.right_layout_id);
			}

			this.songItemContent.setLayoutParams(contentParams);
			getDragView().setVisibility(View.INVISIBLE);
			getToggleMenuBtn().setVisibility(View.VISIBLE);
			getInsetPlayIcon().setVisibility(View.VISIBLE);
			((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);
		}

		// Unplayable songs use the disabled colour on both lines and ignore taps on the menu and
		// insert icon; this runs after the edit branch so it applies in both modes.
		if (!this.isPlayable) {
			getSongNameView().setTextColor(disabledTextColor);
			getSingerNameView().setTextColor(disabledTextColor);
			getToggleMenuBtn().setClickable(false);
			getInsetPlayIcon().setClickable(false);
		} else {
			getSongNameView().setTextColor(primaryTextColor);
			getSingerNameView().setTextColor(secondaryTextColor);
			getToggleMenuBtn().setClickable(true);
			getInsetPlayIcon().setClickable(true);
		}

		// For listMode 4 and a song id found in SongIdCache, the MV icon is hidden and the name
		// gets one "new" mark variant chosen from quality and from whether the song has an MV
		// outside edit mode. Each branch loads a fresh drawable through loadDrawable.
		if (listMode == 4 && SongIdCache.getInstance().contains(localMusic
				.getLocalId())) {
			updateMvIconVisibility(false);
			getSongNameView().setPadding(0, 0, 0, 0);
			if (TextUtils.isEmpty(localMusic.getMvHash()) || editMode) {
				if (MusicQualityUtils.isSuperQuality(localMusic)) {
					getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null,
							loadDrawable(R.drawable.kg_ic_audio_item_new_sq_mark), null);
				} else if (MusicQualityUtils.isHighQuality(localMusic)) {
					getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null,
							loadDrawable(R.drawable.kg_ic_audio_item_new_hq_mark), null);
				} else {
					getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null,
							loadDrawable(R.drawable.kg_ic_audio_item_new_mark), null);
				}
			} else {
				if (MusicQualityUtils.isSuperQuality(localMusic)) {
					getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null,
							loadDrawable(R.drawable.kg_ic_audio_item_sq_mv_new_mark), null);
				} else if (MusicQualityUtils.isHighQuality(localMusic)) {
					getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null,
							loadDrawable(R.drawable.kg_ic_audio_item_hq_mv_new_mark), null);
				} else {
					getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null,
							loadDrawable(R.drawable.kg_ic_audio_item_mv_new_mark), null);
				}
			}
		} else {
			// Other rows use the cached SQ and HQ marks, and reserve 25dp of name padding only
			// when the MV tag is shown outside edit mode.
			if (MusicQualityUtils.isSuperQuality(localMusic)) {
				getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null,
						sqMarkDrawable, null);
			} else if (MusicQualityUtils.isHighQuality(localMusic)) {
				getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null,
						hqMarkDrawable, null);
			} else {
				getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
			}

			if (!TextUtils.isEmpty(localMusic.getMvHash())) {
				if (editMode) {
					updateMvIconVisibility(false);
					getSongNameView().setPadding(0, 0, 0, 0);
				} else {
					getSongNameView().setPadding(0, 0, DisplayUtils.dip2px(getContext(), 25), 0);
					updateMvIconVisibility(true);
				}
			} else {
				updateMvIconVisibility(false);
				getSongNameView().setPadding(0, 0, 0, 0);
			}
		}

		if (showCheckBox) {
			leftIconContainer.setVisibility(View.VISIBLE);
			spacerView.setVisibility(View.GONE);
		} else {
			leftIconContainer.setVisibility(View.GONE);
			spacerView.setVisibility(View.VISIBLE);
		}
		if (showDivider) {
			this.dividerView.setVisibility(View.VISIBLE);
		} else {
			this.dividerView.setVisibility(View.GONE);
		}

		// The correct-name button appears only outside edit mode, when hasCorrectNameBtn is set
		// and LocalMusicHelper allows it for this song.
		if (editMode) {
			songInfoLayout.setCorrectNameVisible(false);
		} else {
			if (hasCorrectNameBtn) {
				if (LocalMusicHelper.canCorrectName(localMusic)) {
					songInfoLayout.setCorrectNameVisible(true);
				} else {
					songInfoLayout.setCorrectNameVisible(false);
				}
			} else {
				songInfoLayout.setCorrectNameVisible(false);
			}
		}

		// With song info enabled, BPM shows whenever hasBpm is set, and otherwise only outside
		// edit mode for sort types 13 and 14; the BPM value is written even when its control is
		// hidden.
		if (hasSongInfo) {
			if (hasBpm) {
				songInfoLayout.setBpmVisible(true);
			} else {
				if (!editMode && (localMusicSortType == 13 ||
						localMusicSortType == 14)) {
					songInfoLayout.setBpmVisible(true);
				} else {
					songInfoLayout.setBpmVisible(false);
				}
			}
			songInfoLayout.setVisibility(View.VISIBLE);
			int bpm = localMusic.getBpm();
			songInfoLayout.setBpmValue(bpm);
		} else {
			songInfoLayout.setVisibility(View.GONE);
		}

		// The listen count and its panel show only outside edit mode for sort type 2; passing
		// false for the last argument keeps the non-radio layout.
		updateListenCount(localMusic.getLocalPlayCount(), (!editMode) && (localMusicSortType == 2),
				(!editMode) && (localMusicSortType == 2), false
		);
	}

	/**
	 * Binds a download-manager row in the small style; it relies on setDownloadMrgParam having
	 * stored the matching KGFile, and without it the cloud icon is hidden and only the service
	 * lookup in the playing fallback is skipped.
	 */
	private void bindDownloadTask(final DownloadTask dlTask) {
		applySmallStyle();
		getInsetPlayIcon().setVisibility(View.VISIBLE);

		getmFavView().setVisibility(editMode ? View.GONE : View.VISIBLE);
		getmAddPlayListBtn().setVisibility(View.GONE);
		toggleMenuBtn.setPadding(padding15, 0, padding15, 0);
		hideDownloadViews();
		getSingerNameView().setPadding(0, 0, 0, 0);

		getToggleMenuBtn().setTag(this.audioSelectedPos);
		getInsetPlayIcon().setTag(this.audioSelectedPos);

		getSongNameView().setText(dlTask.getTempPath());
		getSingerNameView().setSingerInfo(dlTask.getSingerName(), dlTask.getSingerInfo());

		// The icon shows only for files the cloud manager holds; it counts as scanned when the
		// stored file path exists on disk.
		boolean isInCloud = downloadFile != null && MusicCloudManager.getInstance().containsCloudFile(this.downloadFile.getMixId(), this.downloadFile.getCloudFileId());

		if (isInCloud) {
			showLocalIcon(true, this.downloadFile != null && FileUtils2.exists(this.downloadFile.getFilePath()));
		} else {
			hideLocalIcon();
		}

		// getRetryCount is compared with the QualityLevel values to choose the SQ or HQ mark; any
		// other value hides the mark.
		if (dlTask.getRetryCount() == QualityLevel.QUALITY_SUPER.getValue()) {
			qualityView.setVisibility(View.VISIBLE);
			qualityView.setImageResource(R.drawable.kg_ic_audio_item_sq_mark_new);
		} else if (dlTask.getRetryCount() == QualityLevel.QUALITY_HIGHEST.getValue()) {
			qualityView.setVisibility(View.VISIBLE);
			qualityView.setImageResource(R.drawable.kg_ic_audio_item_hq_mark_new);
		} else {
			qualityView.setVisibility(View.GONE);
		}

		getToggleMenuBtn().setVisibility(editMode ? View.GONE : View.VISIBLE);
		getInsetPlayIcon().setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);

		// The playing check first matches the stored file with the playback service, then falls
		// back to hash, display name and mix id; without a stored file the row is not playing.
		if (PlaybackServiceUtil.comparePlaySongAndInputSong(this.downloadFile)) {
			setCurIsPlaying(true);
		} else {
			if (this.downloadFile == null || !PlaybackServiceUtil.isCurrentPlaying(this.downloadFile
					.getHash(), this.downloadFile.getDisplayName(), this.downloadFile.getMixId())) {
				setCurIsPlaying(false);
			} else {
				setCurIsPlaying(true);
			}
		}

		// Edit mode hides the MV tag and selects the checkbox by the task's unique key, not by
		// position.
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.songItemContent.getLayoutParams();
		if (editMode) {
			contentParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
			this.songItemContent.setLayoutParams(contentParams);
			updateMvIconVisibility(false);
			getSongNameView().setPadding(0, 0, 0, 0);
			getToggleMenuBtn().setVisibility(View.GONE);
			getInsetPlayIcon().setVisibility(GONE);
			((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
			getCheckBox().setChecked(EnvManager.isSelectedListContain(dlTask.getUniqueKey()));
			getCheckBox().setTag(this.audioSelectedPos);
		} else {
			contentParams.setMargins(0, 0, 0, 0);
			this.songItemContent.setLayoutParams(contentParams);
			if (!TextUtils.isEmpty(dlTask.getMvHash())) {
				updateMvIconVisibility(true);
				getSongNameView().setPadding(0, 0, DisplayUtil.dipToPx(context, 25), 0);
			} else {
				updateMvIconVisibility(false);
				getSongNameView().setPadding(0, 0, 0, 0);
			}
			getToggleMenuBtn().setVisibility(View.VISIBLE);
			getInsetPlayIcon().setVisibility(View.VISIBLE);
			((View) getCheckBox().getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * Binds a recently-played row in the small style; a null hash is turned into "" before the
	 * playing lookup.
	 */
	private void bindKgFile(final KGFileForUI local) {
		String displayName = local.getMusic().getHash();
		if (TextUtils.isEmpty(displayName)) {
			displayName = "";
		}
		applySmallStyle();
		setCurIsPlaying(PlaybackServiceUtil.isCurrentPlaying(displayName,
				local.getMusic().getDisplayName(), local.getMusic().getMixId()));
		boolean isFee = MusicFeeUtils.isChargeSong(local.getMusic().getFeeInfo());
		boolean isInCloud = local.isInCloud();
		boolean isHQ = local.isLocalCache();
		boolean isFavFlag = local.isFavorite();
		// Dimmed only when all four hold: not in the cloud, a charge song, not a favourite, and
		// not a local cache; any one of them restores full alpha.
		if (!isInCloud && isFee && !isFavFlag && !isHQ) {
			getSongNameView().setAlpha(0.3f);
			getSingerNameView().setAlpha(0.3f);
		} else {
			getSongNameView().setAlpha(1f);
			getSingerNameView().setAlpha(1f);
		}
		getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		FeeSongBean feeSong = FeeInfoFactory.buildFeeSongBean(local);
		if (MusicFeeUtils.isVipSong(feeSong)) {
			getmBottomMusicfeesChargeView().setImageResource(R.drawable.kg_audio_list_memberp_tag);
		} else {
			getmBottomMusicfeesChargeView().setImageResource(R.drawable.charge_icon);
		}

		getmFavView().setVisibility(editMode ? View.GONE : View.VISIBLE);
		getmAddPlayListBtn().setVisibility(View.GONE);
		hideDownloadViews();
		toggleMenuBtn.setPadding(padding15, 0, padding15, 0);
		if (local.getMusic() != null && !TextUtils.isEmpty(local.getMusic().getMvHash())) {
			if (editMode) {
				updateMvIconVisibility(false);
			} else {
				updateMvIconVisibility(true);
			}
		} else {
			updateMvIconVisibility(false);
		}
		//音乐标识、限免标识
		if (local.getMusic() != null && MusicFlagUtils.hasMusicFlag(local.getFlagInfo())) {
			getmBottomMusicFlagIconView().setVisibility(View.VISIBLE);
		} else {
			getmBottomMusicFlagIconView().setVisibility(View.GONE);
		}
		if (local.getMusic() != null && MusicFlagUtils.isLimitedFree(local.getFlagInfo())) {
			getmBottomMusicLimitedFreeIconView().setVisibility(View.VISIBLE);
			getmBottomMusicFlagIconView().setVisibility(View.GONE);
		} else {
			getmBottomMusicLimitedFreeIconView().setVisibility(View.GONE);
		}
		// Only the MV tag reserves name padding here, 25dp when visible, because the flag tags
		// used by this method sit in the bottom line.
		int padding = 0;
		boolean isMvVisible = getMvIconView() != null && getMvIconView().getVisibility() == View.VISIBLE;
		if (getMusicFlagIconView() != null) {
			getMusicFlagIconView().getVisibility();
		}
		if (getMusicLimitedFreeIconView() != null) {
			getMusicLimitedFreeIconView().getVisibility();
		}

		if (isMvVisible) {
			padding += DisplayUtil.dipToPx(context, 25);
		}
		songNameRightPadding = padding;
		getSongNameView().setPadding(0, 0, songNameRightPadding, 0);
		getSongNameView().setText(local.getMusic().getSongName());
		getSingerNameView().setSingerInfo(local.getMusic().getSingerName(), local.getMusic().getSingerInfo());

		getToggleMenuBtn().setTag(this.audioSelectedPos);
		getInsetPlayIcon().setTag(R.id.audio_list_adapter_position, this.audioSelectedPos);

		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.songItemContent.getLayoutParams();

		local.isInAbsoluteCloud();
		if (editMode) {
			getInsetPlayIcon().setVisibility(GONE);
			((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
			getCheckBox().setChecked(EnvManager.isEditItemSelected(this.audioSelectedPos));
			getCheckBox().setTag(this.audioSelectedPos);
			getToggleMenuBtn().setVisibility(View.GONE);
			contentParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
			this.songItemContent.setLayoutParams(contentParams);
		} else {
			getInsetPlayIcon().setVisibility(View.VISIBLE);
			((View) getCheckBox().getParent()).setVisibility(View.GONE);
			getToggleMenuBtn().setVisibility(View.VISIBLE);
			contentParams.setMargins(0, 0, 0, 0);
			this.songItemContent.setLayoutParams(contentParams);
		}
		// The local icon is decided last, from scan state and offline mode, after the edit branch.
		setKGMusicIcon(local);
		updateListenCount(local.getMixId(), true, true, false);
	}

	/**
	 * 将音乐项切换为小样式
	 */
	public void applySmallStyle() {
		// Can be called repeatedly with the same result; it sets fixed sizes, drawables and alphas
		// but never restores the large-style values.
		smallStyle = true;
		indicatorView.getLayoutParams().width = 0;
		songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.kg_primary_small_text_size));
		singerNameView.setTextSize(getResources().getDimension(R.dimen.kg_small_text_size));
		toggleMenuBtn.setImageResource(R.drawable.kg_item_ic_btn_more_menu_new);
		toggleMenuBtn.setPressAlpha(0.3f);
		toggleMenuBtn.setColorAlpha(0.6f);
		favView.setHasFavResourceId(R.drawable.svg_kg_common_btn_favor_new);
		favView.setNotFavResourceId(R.drawable.svg_kg_common_btn_unfavor60_new);
		favView.setmNotFavAlpha(0.6f);
		favView.setPadding(DisplayUtils.dip2px(KGCommonApplication.getContext(), 15), 0, DisplayUtils.dip2px(KGCommonApplication.getContext(), 15), 0);
		favView.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		favView.applyResources();
		((RelativeLayout.LayoutParams) mvIconLayout.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		mvIconLayout.setPadding(DisplayUtils.dip2px(KGCommonApplication.getContext(), 15), 0, DisplayUtils.dip2px(KGCommonApplication.getContext(), 15), 0);
	}

	public void setMusicCloudFileCheckLocalIcon(boolean b) {
		this.musicCloudLocalCheck = b;
	}

	private void bindMusicCloudFile(final MusicCloudFile cloudFile) {
		// Binds a music-cloud file in the small style; names are always at full alpha here, so fee
		// state changes only the charge image.
		applySmallStyle();
		getmFavView().setVisibility(editMode ? View.GONE : View.VISIBLE);
		getmAddPlayListBtn().setVisibility(View.GONE);
		toggleMenuBtn.setPadding(padding15, 0, padding15, 0);
		hideDownloadViews();
		getSingerNameView().setPadding(0, 0, 0, 0);

		//is Current playing song
		if (PlaybackServiceUtil.isPlayingCloudFile(cloudFile)) {
			// Logs the playing file only in debug builds.
			if (DebugLog.isDebug) {
				DebugLog.debug("MusicCloudUpload", "SongItem setCurIsPlaying fileId: " +
						cloudFile.getFileId() + " trackerName: " + cloudFile.getSongName());
			}
			setCurIsPlaying(true);
		} else {
			setCurIsPlaying(false);
		}
		//收费判断
		getSongNameView().setAlpha(1f);
		getSingerNameView().setAlpha(1f);
		FeeSongBean feeSong = FeeInfoFactory.buildFeeSongBean(cloudFile);
		if (MusicFeeUtils.isVipSong(feeSong)) {
			getmBottomMusicfeesChargeView().setImageResource(R.drawable.kg_audio_list_memberp_tag_new);
		} else {
			getmBottomMusicfeesChargeView().setImageResource(R.drawable.charge_icon);
		}
		//品质判断
		if (cloudFile.getSourceType() == QualityLevel.QUALITY_SUPER.getValue()) {
			// The source type is compared with the QualityLevel values to choose the SQ or HQ
			// mark; any other value hides the mark.
			qualityView.setVisibility(View.VISIBLE);
			qualityView.setImageResource(R.drawable.kg_ic_audio_item_sq_mark_new);
		} else if (cloudFile.getSourceType() == QualityLevel.QUALITY_HIGHEST.getValue()) {
			qualityView.setVisibility(View.VISIBLE);
			qualityView.setImageResource(R.drawable.kg_ic_audio_item_hq_mark_new);
		} else {
			qualityView.setVisibility(View.GONE);
		}
		//可播放标识
		if (musicCloudLocalCheck && DownloadStateUtils.isLocalPlayable(cloudFile.isDownloaded(), cloudFile.isCached())) {
			// Shown as a scanned, non-cloud local icon only when the check was enabled through
			// setMusicCloudFileCheckLocalIcon.
			showLocalIcon(false, true);
		} else {
			hideLocalIcon();
		}

		updateMvIconVisibility(false);
		getSongNameView().setPadding(0, 0, 0, 0);
		getSongNameView().setText(cloudFile.getSongName());
		getSingerNameView().setSingerInfo(cloudFile.getSingerName(), cloudFile.getSingerInfo());

		getToggleMenuBtn().setTag(this.audioSelectedPos);
		getInsetPlayIcon().setTag(R.id.audio_list_adapter_position, this.audioSelectedPos);

		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.songItemContent.getLayoutParams();
		if (editMode) {
			getInsetPlayIcon().setVisibility(GONE);
			((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
			getCheckBox().setChecked(EnvManager.isEditItemSelected(this.audioSelectedPos));
			getCheckBox().setTag(this.audioSelectedPos);
			getToggleMenuBtn().setVisibility(View.GONE);
			contentParams.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 18), 0);
			this.songItemContent.setLayoutParams(contentParams);
		} else {
			getInsetPlayIcon().setVisibility(View.VISIBLE);
			((View) getCheckBox().getParent()).setVisibility(View.GONE);
			getToggleMenuBtn().setVisibility(View.VISIBLE);
			contentParams.setMargins(0, 0, 0, 0);
			this.songItemContent.setLayoutParams(contentParams);
		}
	}

	private void bindKgMusic(final KGMusicForUI music, int type) {
		applySmallStyle();
		// Binds rows for types 3, 5, 9, 10, 11, 13 and 16 in the small style, where songs for
		// which MusicListUtils.isYiTuiYi holds get their own button order and background.
		boolean isYiTuiYi = false;
		// 推荐条目
		if (music.getRecSource() != null && MusicListUtils.isYiTuiYi(music.getRecSource())) {
			isYiTuiYi = true;
		}
		// isYiTuiYi rows put the MV cell at the strip's left and the small listen count right of
		// it; others put the MV cell left, the favourite right of it, and the large listen count
		// right of the add button or the favourite. Each rule is cleared with 0 before the
		// opposite one is added, since RelativeLayout throws on circular anchors.
		if (isYiTuiYi) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getmFavView()
					.getLayoutParams();
			params.addRule(RelativeLayout.RIGHT_OF, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) getMvIcon()
					.getLayoutParams();
			params2.addRule(RelativeLayout.RIGHT_OF, 0);
			params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) localListenLayout.getLayoutParams();
			params3.addRule(RelativeLayout.RIGHT_OF, getMvIcon().getId());
		} else {
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) getMvIcon()
					.getLayoutParams();
			params2.addRule(RelativeLayout.RIGHT_OF, 0);
			params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getmFavView()
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			params.addRule(RelativeLayout.RIGHT_OF, getMvIcon().getId());
			params.rightMargin = 0;
			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) getmListenCountLayoutView().getLayoutParams();
			if (addPlayListMode) {
				params3.addRule(RelativeLayout.RIGHT_OF, getmAddPlayListBtn().getId());
			} else {
				params3.addRule(RelativeLayout.RIGHT_OF, getmFavView().getId());
			}
		}

		// The favourite shows outside edit mode only for types 10 and 11 and isYiTuiYi rows;
		// add-to-playlist mode then replaces it with the add button, disabled once the song was
		// added.
		boolean disablePlayLevel = type == 11 || type == 10 || isYiTuiYi;
		getmFavView().setVisibility(disablePlayLevel && !editMode ? View.VISIBLE : View.GONE);
		if (addPlayListMode) {
			getmAddPlayListBtn().setVisibility(View.VISIBLE);
			if (addedToPlaylist) {//已添加
				getmAddPlayListBtn().setEnabled(false);
				getmAddPlayListBtn().setImageResource(R.drawable.audio_list_label_item_addto_success);
				getmAddPlayListBtn().refreshDrawableState();
			} else {//未添加
				getmAddPlayListBtn().setEnabled(true);
				getmAddPlayListBtn().setImageResource(R.drawable.audio_list_label_item_addto);
				getmAddPlayListBtn().refreshDrawableState();
			}
			getmFavView().setVisibility(View.GONE);
		} else {
			getmAddPlayListBtn().setVisibility(View.GONE);
		}
		toggleMenuBtn.setPadding(padding15, 0, padding15, 0);
		// In add-to-playlist mode the menu button becomes a delete button; otherwise it gets back
		// the small-style menu image and alphas.
		if (addPlayListMode) {
			toggleMenuBtn.setImageResource(R.drawable.audio_list_item_rightmenu_delete);
			toggleMenuBtn.setColorAlpha(0.65f);
			toggleMenuBtn.setContentDescription("删除");
		} else {
			toggleMenuBtn.setImageResource(R.drawable.kg_item_ic_btn_more_menu_new);
			toggleMenuBtn.setPressAlpha(0.3f);
			toggleMenuBtn.setColorAlpha(0.6f);
			toggleMenuBtn.setContentDescription(context.getString(R.string.accessibility_more_menu));
		}
		getSingerNameView().setPadding(0, 0, 0, 0);

		// Type 11 swaps the menu button for the download button.
		getDownloadBtn().setVisibility(type == 11 ? View.VISIBLE : View.GONE);
		getToggleMenuBtn().setVisibility(type == 11 ? View.GONE : View.VISIBLE);

		// The rec cell shows for a language tag or an isYiTuiYi row; inside it the text shows only
		// for a non-isYiTuiYi language tag, the image only for isYiTuiYi.
		languageTv.setVisibility(!isYiTuiYi && music.hasLanguageTag ? View.VISIBLE : View.GONE);
		songRecImage.setVisibility(isYiTuiYi ? View.VISIBLE : View.GONE);
		getSongRecView().setVisibility((music.hasLanguageTag || isYiTuiYi) ? View
				.VISIBLE : View.GONE);

		if (showOneRecBackground && isYiTuiYi) {
			setBackgroundDrawable(recBackground);
		} else {
			setBackgroundDrawable(null);
		}


		// Made visible first because the isYiTuiYi branch below may hide it, and a reused row
		// would otherwise keep it hidden.
		getMvIconBtn().setVisibility(View.VISIBLE);

		// Type 16 hides the MV icon; a song with an MV hash outside edit mode shows it. An
		// isYiTuiYi row using the MV button shows the MV cell with its button hidden and disabled,
		// keeping the cell's space; any other case hides it.
		boolean hasMv = false;
		if (type == 16) {
			hasMv = true;
			updateMvIconVisibility(false);
		} else {
			if (!TextUtils.isEmpty(music.getMvHash()) && !editMode) {
				hasMv = true;
				updateMvIconVisibility(true);
			} else if (useMvIconBtn && isYiTuiYi) {
				hasMv = false;
				updateMvIconVisibility(true);
				getMvIconBtn().setVisibility(View.GONE);
			} else {
				hasMv = true;
				updateMvIconVisibility(false);
			}
		}

		getMvIcon().setEnabled(hasMv);

		boolean isInCloud = MusicCloudManager.getInstance().isInCloud(music);
		boolean isCache = ScanStateHelper.getScanState(music, 0) == 1;
		// With currentPlayingSong set, the song is matched against that wrapper by hash, display
		// name and mix id; otherwise the playback service is asked directly.
		boolean isCurPlaying = (this.currentPlayingSong == null) ? PlaybackServiceUtil
				.isCurrentPlaying(music.getHash(), music.getDisplayName(), music.getMixId())
				: PlaybackServiceUtil.isSamePlaying(this.currentPlayingSong, true, music.getHash(), music.getDisplayName(), music.getMixId());
		boolean isFee;
		if (isCurPlaying) {
			setCurIsPlaying(true);
			isFee = MusicFeeUtils.isFeeSong(music.getFeeInfo()) && MusicFeeUtils.isNeedBuy(music.getFeeInfo());
			updateLocalIconState(isFee, isInCloud,
					music.getMixId() <= 0, isCache);
		} else {
			setCurIsPlaying(false);
			isFee = MusicFeeUtils.isFeeSong(music.getFeeInfo()) && MusicFeeUtils.isNeedBuy(music.getFeeInfo());
			boolean grayOut = isFee;
			// For types 5, 10 and 13 a song that needs buying is dimmed only when playlistType
			// isn't 1 and sourceFlag is false; for example playlistType 1 keeps it at full alpha.
			// Any dimmed candidate already in the cloud is also shown at full alpha.
			if (type == 5 || type == 10 || type == 13) {
				grayOut = MusicFeeUtils.isFeeSong(music.getFeeInfo()) && MusicFeeUtils.isNeedBuy(music.getFeeInfo())
						&& playlistType != 1 && !sourceFlag;
			}
			if (grayOut && !isInCloud) {
				getSongNameView().setAlpha(0.3f);
				getSingerNameView().setAlpha(0.3f);
			} else {
				getSongNameView().setAlpha(1f);
				getSingerNameView().setAlpha(1f);
			}
		}

		// Failed songs show the fail icon; rows where isDownloadBlocked holds show the downloaded
		// icon and are remembered so the final pass below keeps the icon shown.
		boolean blockedLocal;
		if (music.getFailType() > 0) {
			showFailIcon();
			blockedLocal = false;
		} else if (isDownloadBlocked()) {
			showLocalIcon(false, false);
			blockedLocal = true;
		} else {
			updateLocalIconState(isFee, isInCloud,
					music.getMixId() <= 0, isCache);
			blockedLocal = false;
		}

		getLocalIconView().setTag(audioSelectedPos);
		getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		// Without extra info the track name and singer are shown; with it, the song name and
		// "singer - album".
		if (!showExtraInfo) {
			getSongNameView().setText(music.getTrackName());
			getSingerNameView().setSingerInfo(music.getSingerName(), music.getSingerInfo());
		} else {
			getSongNameView().setText(music.getSongName());
			String albumName = "";
			if (!TextUtils.isEmpty(music.getAlbumName())) {
				albumName = " - " + music.getAlbumName();
			}
			getSingerNameView().setSingerInfo(music.getSingerName() + albumName, music.getSingerInfo());
		}

		getToggleMenuBtn().setTag(audioSelectedPos);
		// The drag handle shows in edit mode only for extra-info rows with whichSort 3; otherwise
		// it is GONE for whichSort 6 or type 10, so the text can use its width, and INVISIBLE
		// elsewhere.
		if (editMode && showExtraInfo && whichSort == 3) {
			getDragView().setVisibility(View.VISIBLE);
		} else {
			getDragView().setVisibility(
					(whichSort == 6 || type == 10) ? View.GONE : View.INVISIBLE);
		}
		getInsetPlayIcon().setTag(R.id.audio_list_adapter_position, audioSelectedPos);

		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) this.songItemContent.getLayoutParams();
		// Limited-free wins over the music flag, so at most one of the two bottom tags is visible.
		if (MusicFlagUtils.hasMusicFlag(music.getFlagInfo())) {
			getmBottomMusicFlagIconView().setVisibility(View.VISIBLE);
		} else {
			getmBottomMusicFlagIconView().setVisibility(View.GONE);
		}
		if (MusicFlagUtils.isLimitedFree(music.getFlagInfo())) {
			getmBottomMusicLimitedFreeIconView().setVisibility(View.VISIBLE);
			getmBottomMusicFlagIconView().setVisibility(View.GONE);
		} else {
			getmBottomMusicLimitedFreeIconView().setVisibility(View.GONE);
		}
		boolean showChargeIcon;
		// In edit mode the text ends at the right strip for extra-info rows with whichSort 6, and
		// at the drag handle otherwise.
		if (editMode) {
			if (!isInCloud) {
				MusicCloudManager.getInstance().isInCloud(music);
			}
			getInsetPlayIcon().setVisibility(GONE);
			if (showExtraInfo && whichSort == 6) {
				contentParams.addRule(RelativeLayout.LEFT_OF, R.id.right_layout_id);
			} else {
				contentParams.addRule(RelativeLayout.LEFT_OF, R.id.drag_handle);
			}
			this.songItemContent.setLayoutParams(contentParams);
			((View) getCheckBox().getParent()).setVisibility(View.VISIBLE);
			if (!showExtraInfo || isYiTuiYi) {
				getCheckBox().setChecked(EnvManager.isEditItemSelected(this.audioSelectedPos));
			} else {
				getCheckBox().setChecked(EnvManager.isSelectedListContain(music.getUniqueKey()));
			}
			getCheckBox().setTag(this.audioSelectedPos);

			// A non-free song in edit mode gets the charge tag (the member image for VIP songs)
			// and 29dp of name padding; a free song gets neither.
			FeeSongBean feeSong = FeeInfoFactory.buildFeeSongBean(music);
			if (MusicFeeUtils.isFreeSong(FeeInfoFactory.buildFeeSongBean(music))) {
				getSongNameView().setPadding(0, 0, 0, 0);
				showChargeIcon = false;
			} else {
				if (MusicFeeUtils.isVipSong(feeSong)) {
					getmBottomMusicfeesChargeView().setImageResource(R.drawable.kg_audio_list_memberp_tag_new);
				}
				getSongNameView().setPadding(0, 0, DisplayUtil.dipToPx(context, 29), 0);
				showChargeIcon = true;
			}
			getToggleMenuBtn().setVisibility(View.GONE);
			if (type != 11) {
				hideDownloadViews();
			}
		} else {
			// Outside edit mode the charge tag is never shown; type 11 hides the MV and music-flag
			// tags and sets the download icon from download, free and VIP state.
			getInsetPlayIcon().setVisibility(View.VISIBLE);
			((View) getCheckBox().getParent()).setVisibility(View.INVISIBLE);
			getToggleMenuBtn().setVisibility(type == 11 ? View.GONE : View.VISIBLE);
			if (type == 11) {
				getMvIconView().setVisibility(View.GONE);
				getmBottomMusicFlagIconView().setVisibility(View.GONE);
				boolean isFree = MusicFeeUtils.isFreeSong(FeeInfoFactory.buildFeeSongBean(music));
				boolean isVip = MusicFeeUtils.isVipSong(FeeInfoFactory.buildFeeSongBean(music));
				updateDownloadIcon(music.isDownloaded(), isFree, isVip);
			} else {
				hideDownloadViews();
			}
			contentParams.addRule(RelativeLayout.LEFT_OF, R.id.right_layout_id);

			this.songItemContent.setLayoutParams(contentParams);
			showChargeIcon = false;
		}

		// 状态恢复
		if (!blockedLocal) {
			if (music.getFailType() > 0) {
				this.showFailIcon();
			} else {
				this.updateLocalIconState(isFee, isInCloud,
						music.getMixId() <= 0, isCache);
			}
		} else if (music.getFailType() > 0) {
			this.showFailIcon();
		} else {
			this.showLocalIcon(isInCloud, true);
		}

		// A shown charge tag hides both flag tags so the bottom line holds one fee marker.
		if (showChargeIcon) {
			getmBottomMusicFlagIconView().setVisibility(View.GONE);
			getmBottomMusicLimitedFreeIconView().setVisibility(View.GONE);
		}
		getmBottomMusicfeesChargeView().setVisibility(showChargeIcon ? View.VISIBLE : View.GONE);
		if (showChargeIcon && MusicFeeUtils.isVipSong(FeeInfoFactory.buildFeeSongBean(music))) {
			getmBottomMusicfeesChargeView().setImageResource(R.drawable.kg_audio_list_memberp_tag_new);
		}

		// Type 9 hides the right strip and uses fixed resource colours and an 18-unit right margin
		// in place of skin colours; the checkbox stops following the skin and the local icon is
		// hidden.
		if (type == 9) {
			this.dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
			getmRightLayout().setVisibility(View.GONE);
			dividerView.setBackgroundColor(this.getResources().getColor(R.color.skin_line));
			getSongNameView().setTextColor(this.getResources().getColor(R.color.color_333333));
			contentParams = (RelativeLayout.LayoutParams) this.songItemContent
					.getLayoutParams();
			contentParams.setMargins(0, 0, (int) this.getResources().getDimension(
					R.dimen.textSpecialSize), 0);
			contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			this.songItemContent.setLayoutParams(contentParams);
			getSingerNameView().setTextColor(this.getResources().getColor(R.color.color_888888));
			getCheckBox().setCanSkinEnable(false);
			getCheckBox().updateSkin();
			hideLocalIcon();
		}

		// Padding is rebuilt from scratch: 25dp for a visible MV tag plus 29dp for the income tag,
		// so an MV song with an income tag reserves 54dp.
		boolean isMvVisible = getMvIconView() != null && getMvIconView().getVisibility() == View.VISIBLE;
		songNameRightPadding = 0;
		if (isMvVisible) {
			songNameRightPadding += DisplayUtil.dipToPx(context, 25);
		}

		if (DebugLog.isDebug) {
			DebugLog.debug("dev_income", "！for ：  " + !isFee);
		}
		// The income tag needs the showIncomeTag flag, an income tag for the song's mix id in
		// FavTagHelper, and a song that doesn't need buying.
		if (showIncomeTag && FavTagHelper.getInstance().hasIncomeTag(music.getMixId()) && !isFee) {
			if (DebugLog.isDebug) {
				DebugLog.debug("dev_income", "visible name: " + music.getDisplayName() + ", mixid:" + music.getMixId());
			}
			incomeTagView.setVisibility(View.VISIBLE);
			songNameRightPadding += DisplayUtil.dipToPx(context, 29);
		} else {
			if (DebugLog.isDebug) {
				DebugLog.debug("dev_income", "gone name: " + music.getDisplayName() + ", mixid:" + music.getMixId());
			}
			incomeTagView.setVisibility(View.GONE);
		}
		getSongNameView().setPadding(0, 0, songNameRightPadding, 0);

		// Types other than 5, 10 and 13 hide the listen count but still pass isYiTuiYi to place
		// the buttons; those three show it when whichSort is 6, with the count text hidden on
		// isYiTuiYi rows.
		if (type != 13 && type != 5 && type != 10) {
			updateListenCount(music.getPlayCount(), false, false, isYiTuiYi);
		} else {
			boolean showCount = whichSort == 6;
			updateListenCount(music.getPlayCount(), showCount, !isYiTuiYi, isYiTuiYi);
		}
	}

	/**
	 * isListenCountShow decides whether the count layout appears; its icon and text appear only
	 * when the panel flag is also true. Add-to-playlist mode suppresses both. isPrivateRadio (the
	 * isYiTuiYi flag) changes only button order.
	 */
	private void updateListenCount(final long localPlayCount, final boolean isListenCountShow,
								   final boolean isListenCountPanelShow, boolean isPrivateRadio) {
		boolean count = false;
		if (isListenCountShow && !addPlayListMode && isListenCountPanelShow) {
			count = true;
		}
		// In the small style the menu button anchors right of the MV cell when both MV views are
		// visible, otherwise the favourite for isYiTuiYi rows; right of the add button in add
		// mode; and otherwise right of the visible favourite, the listen count or the MV cell.
		if (this.smallStyle) {
			// 小样式下调整更多按钮的相对位置
			RelativeLayout.LayoutParams playCountParams = (RelativeLayout.LayoutParams) toggleMenuBtn
					.getLayoutParams();
			if (isPrivateRadio) {
				playCountParams.addRule(RelativeLayout.RIGHT_OF, (getMvIcon() != null && getMvIcon()
						.getVisibility() == View.VISIBLE && getMvIconView() != null && getMvIconView()
						.getVisibility() == View.VISIBLE)
						? getMvIcon().getId()
						: getmFavView().getId());
			} else if (addPlayListMode) {
				playCountParams.addRule(RelativeLayout.RIGHT_OF, getmAddPlayListBtn().getId());
			} else {
				playCountParams.addRule(RelativeLayout.RIGHT_OF, ((getmFavView() != null && getmFavView()
						.getVisibility() == View.VISIBLE)
						? getmFavView().getId() :
						((isListenCountShow && !addPlayListMode) ? localListenLayout.getId() : getMvIcon().getId())));
			}

			getmListenCountLayoutView().setVisibility(View.GONE);
			localListenLayout.setVisibility(isListenCountShow && !addPlayListMode ? View.VISIBLE
					: View.GONE);
			localListenIcon.setVisibility(count ? View.VISIBLE : View.GONE);
			localListenText.setVisibility(count ? View.VISIBLE : View.GONE);
			/*
			小样式下所有的icon宽度为wrap_content，在这里统一处理收藏、播放次数、MV按钮的相对位置
			 */
			RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) getmFavView().getLayoutParams();
			// Each rule is cleared with 0 before the reverse one is set, because RelativeLayout
			// throws when two views anchor on each other.
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) localListenLayout.getLayoutParams();
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) getMvIcon()
					.getLayoutParams();
			if (isListenCountShow && !addPlayListMode) {
				params1.addRule(RelativeLayout.LEFT_OF, 0);
				params1.addRule(RelativeLayout.RIGHT_OF, getMvIcon().getId());
				params2.addRule(RelativeLayout.RIGHT_OF, 0);
				params5.addRule(RelativeLayout.RIGHT_OF, localListenLayout.getId());
			} else {
				params1.addRule(RelativeLayout.RIGHT_OF, 0);
				params1.addRule(RelativeLayout.LEFT_OF, getmFavView().getId());
				if (!isPrivateRadio) {
					params2.addRule(RelativeLayout.RIGHT_OF, 0);
					params5.addRule(RelativeLayout.RIGHT_OF, getMvIcon().getId());
				} else {
					params5.addRule(RelativeLayout.RIGHT_OF, 0);
					params2.addRule(RelativeLayout.RIGHT_OF, getmFavView().getId());
				}
			}
			// isYiTuiYi rows end with the favourite right of the MV cell whatever the branch above
			// chose.
			if (isPrivateRadio) {
				params2.addRule(RelativeLayout.RIGHT_OF, 0);
				params5.addRule(RelativeLayout.RIGHT_OF, getMvIcon().getId());
			}
			// The small listen count gets a 15dp left margin and a right margin of -8dp (-4dp in
			// edit mode), pulling the next button closer.
			if (isListenCountShow) {
				int navIconMarginRight = editMode ? -marginUnit / 2 : -marginUnit;
				RelativeLayout.LayoutParams playLevelLayoutParams = (RelativeLayout.LayoutParams) localListenLayout.getLayoutParams();
				playLevelLayoutParams.setMargins(padding15, 0, navIconMarginRight, 0);
			}

			// Counts from 10000 are shown in 万 (ten-thousands) with one truncated decimal, the
			// thousands digit: 123456 gives 123 for the digit and 12 for the whole part, "12.3万";
			// 19999 gives "1.9万"; 9999 stays "9999".
			String playLevelSourceText = String.valueOf(localPlayCount);

			if (localPlayCount >= 10000) {
				String tempTextString = String.valueOf(localPlayCount / 1000);
				playLevelSourceText =
						String.valueOf(localPlayCount / 10000) + "." + tempTextString.substring(tempTextString.length() - 1) + "万";
			}
			localListenText.setText(playLevelSourceText);
		} else {
			// The large style always anchors the menu button right of the large listen-count frame
			// and gives that frame a right margin of -8dp (+8dp in edit mode).
			RelativeLayout.LayoutParams listEditBtnlayoutParams = (RelativeLayout.LayoutParams) toggleMenuBtn
					.getLayoutParams();
			listEditBtnlayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tag_listen_count_icon);
			getmListenCountLayoutView().setVisibility(isListenCountShow && !addPlayListMode ? View.VISIBLE : View.GONE);
			getmListenCountImageView().setVisibility(count ? View.VISIBLE : View.GONE);
			getmListenCountTextView().setVisibility(count ? View.VISIBLE : View.GONE);

			if (isListenCountShow) {
				int localPlayCountMarginRight = editMode ? marginUnit : (0 - marginUnit);
				RelativeLayout.LayoutParams playLevelLayoutParams = (RelativeLayout.LayoutParams) getmListenCountLayoutView().getLayoutParams();
				playLevelLayoutParams.setMargins(0, 0, localPlayCountMarginRight, 0);
			}

			String tempText = String.valueOf(localPlayCount);

			if (localPlayCount >= 10000) {
				String tempTextString = String.valueOf(localPlayCount / 1000);
				tempText = String.valueOf(localPlayCount / 10000) + "." + tempTextString.substring(tempTextString.length() - 1) + "万";
			}
			getmListenCountTextView().setText(tempText);
		}
	}

	/**
	 * True only when the song-info layout has a correct-name button and it is visible now, so it
	 * depends on bindLocalMusic having set that button first.
	 */
	private boolean isCorrectNameVisible() {
		View correctNameBtn = getCorrectNameBtn();
		return correctNameBtn != null && correctNameBtn.getVisibility() == View.VISIBLE;
	}

	/**
	 * 使用MV按钮时，有纠错按钮则隐藏MV按钮；否则显示歌名旁的MV标识
	 */
	private void updateMvIconVisibility(boolean visible) {
		// Exactly one of the two MV widgets can end up visible; the MV button image follows
		// useSmallMvIcon.
		if (useMvIconBtn) {
			if (isCorrectNameVisible()) {
				visible = false;
			}
			getMvIcon().setVisibility(visible ? View.VISIBLE : View.GONE);
			getMvIconView().setVisibility(View.GONE);
			if (useSmallMvIcon) {
				getMvIconBtn().setImageResource(R.drawable.kg_ic_localmusic_mv_small_new);
			} else {
				getMvIconBtn().setImageResource(R.drawable.kg_ic_localmusic_mv);
			}
		} else {
			getMvIconView().setVisibility(visible ? View.VISIBLE : View.GONE);
			getMvIcon().setVisibility(View.GONE);
		}
	}

	/**
	 * Re-reads the skin colours first, then pushes them to each skin-aware child and recolours the
	 * names from the stored colour types, so a playing row keeps its headline colour after a skin
	 * change.
	 */
	@Override
	public void updateSkin() {
		initColors();
		if (this.checkBox != null) {
			this.checkBox.updateSkin();
		}

		if (this.indicatorView != null) {
			this.indicatorView.setBackgroundColor(commonWidgetColor);
		}

		if (this.localIconView != null) {
			this.localIconView.updateSkin();
		}

		if (this.insertPlayIcon != null) {
			this.insertPlayIcon.updateSkin();
		}
		if (this.toggleMenuBtn != null) {
			this.toggleMenuBtn.updateSkin();
		}

		if (this.downloadBtn != null) {
			this.downloadBtn.updateSkin();
		}
		if (this.dragIcon != null) {
			this.dragIcon.updateSkin();
		}

		// Colours set directly elsewhere (setDisableState, the type 9 block, the disabled colour
		// in bindLocalMusic) are replaced here by the colour for the stored type.
		if (this.songNameView != null && primaryColorType != null) {
			int color = SkinManager2.getInstance().getColor(primaryColorType);
			this.songNameView.setTextColor(color);
		}

		if (this.singerNameView != null && secondaryColorType != null) {
			int color = SkinManager2.getInstance().getColor(secondaryColorType);
			this.singerNameView.setTextColor(color);
		}

		if (this.songRecImage != null && songRecColorType != null) {
			this.songRecImage.setImageDrawable(MusicListUtils.getSkinIcon(songRecColorType));
		}

		if (songInfoLayout != null) {
			songInfoLayout.updateSkin();
		}

		// The divider is recoloured only while showDivider is true; otherwise it keeps its old
		// colour.
		if (showDivider) {
			if (this.dividerView != null) {
				this.dividerView.setBackgroundColor(lineColor);
			}
		}

		if (this.favView != null) {
			this.favView.updateSkin();
		}
		if (this.addPlayListBtn != null) {
			this.addPlayListBtn.updateSkin();
		}
		// The listen-count icon is loaded again and tinted with the new widget colour because its
		// colour filter is fixed when set.
		if (this.getmListenCountTextView() != null) {
			Drawable playLevelDrawable = this.getResources().getDrawable(R.drawable.song_item_listen_count);
			SkinManager2.getInstance();
			playLevelDrawable.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET)));
			this.getmListenCountImageView().setImageDrawable(playLevelDrawable);
			this.getmListenCountTextView().setTextColor(SkinManager2
					.getInstance()
					.getColor(SkinColorType.SECONDARY_TEXT));
		}

		if (uploadTv != null) {
			uploadTv.updateSkin();
		}

		if (uploadedHintTv != null && uploadedHintTv.getVisibility() == View.VISIBLE) {
			uploadedHintTv.setTextColor(secondaryTextColor);
		}
		// The MV button is updated through the cell's first child, matching the order set in
		// initViews.
		if (this.mvIconLayout != null) {
			if (mvIconLayout.getChildAt(0) != null && mvIconLayout.getChildAt(0) instanceof SkinBasicTransBtn) {
				((SkinBasicTransBtn) mvIconLayout.getChildAt(0)).updateSkin();
			}
		}
		if (this.localListenIcon != null) {
			localListenIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
		}
		if (this.localListenText != null) {
			localListenText.setTextColor(SkinManager2.getInstance().getColor
					(SkinColorType.BASIC_WIDGET));
		}

		// Rebuilds the buy button background for the new skin; the button exists only after
		// inflateRankViews.
		applyBuyBtnBackground();
	}

	/**
	 * Call before rebinding a recycled row so handlers for the previous song are dropped; the drag
	 * handle loses its touch listener, and the upload button loses its click listener in
	 * resetRightArea.
	 */
	public void clearListeners() {
		resetRightArea();
		this.insertPlayIcon.setOnClickListener(null);
		this.toggleMenuBtn.setOnClickListener(null);
		this.mvIconLayout.setOnClickListener(null);
		this.dragView.setOnTouchListener(null);
		this.favView.setOnClickListener(null);
		this.downloadBtn.setOnClickListener(null);
		this.addPlayListBtn.setOnClickListener(null);
	}

	/**
	 * Hides the drag handle, charge tag, music flag, favourite and upload button, and pins the
	 * right strip back to the parent's right edge.
	 */
	private void resetRightArea() {
		dragView.setVisibility(View.INVISIBLE);
		getMusicfeesChargeView().setVisibility(View.GONE);
		if (musicCloudUploadLayout != null) {
			musicCloudUploadLayout.setVisibility(View.GONE);
			musicCloudUploadLayout.setOnClickListener(null);
		}
		musicFlagIcon.setVisibility(View.GONE);

		if (getmFavView() != null) {
			getmFavView().setVisibility(View.GONE);
		}
		if (getmRightLayout() != null) {
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) getmRightLayout().getLayoutParams();
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			getmRightLayout().setLayoutParams(params2);
		}
	}

	/**
	 * In the small style the icon is marked as processing and gets a cloud image (downloaded when
	 * scanned) with the common widget tint, or the downloaded image untinted, with a 3dp gap. The
	 * large style resets it to the downloaded image with a 5dp gap and ignores both arguments.
	 */
	private void showLocalIcon(boolean isInCloud, boolean isScanned) {
		LinearLayout.LayoutParams imgParam = (LinearLayout.LayoutParams) localIconView.getLayoutParams();
		if (smallStyle) {
			imgParam.rightMargin = DisplayUtils.dp2px(3);
			localIconView.markAsProcessing();
			if (isInCloud) {
				localIconView.setmCustomColorFilter(SkinColorType.COMMON_WIDGET);
				localIconView.setmCustomResId(isScanned ? R.drawable.kg_local_ic_music_cloud :
						R.drawable.kg_local_ic_music_cloud_undownload);
			} else {
				localIconView.setmCustomColorFilter(null);
				localIconView.setmCustomResId(R.drawable.kg_ico_download_success);
			}
		} else {
			imgParam.rightMargin = DisplayUtils.dp2px(5);
			getLocalIconView().resetToDownloaded();
			getLocalIconView().setImageDrawable(loadDrawable(R.drawable.kg_ico_download_success));
			getLocalIconView().setBackgroundDrawable(null);
		}
		getLocalIconView().setVisibility(View.VISIBLE);
	}

	/**
	 * Fee songs or songs where isServerDown is true (callers pass mixId <= 0) show the cloud icon
	 * when in the cloud, small-style as the unscanned variant. Free songs show it only in the
	 * small style. For example a free song with mixId 0 in the cloud, large style, gets
	 * showCloudIcon.
	 */
	private void updateLocalIconState(boolean isFee, boolean isInCloud, boolean isServerDown, boolean
			isScaned) {
		if (isFee || isServerDown) {
			if (isInCloud) {
				if (smallStyle) {
					showLocalIcon(true, false);
				} else {
					showCloudIcon();
				}
			} else {
				if (isScaned) {
					hideLocalIconForMusic();
				} else {
					hideLocalIcon();
				}
			}
		} else if (isInCloud && smallStyle) {
			showLocalIcon(true, false);
		} else {
			hideLocalIcon();
		}
	}

	/**
	 * Tints the cached cloud drawable with the basic widget colour each call, so a skin change is
	 * picked up at the next bind.
	 */
	private void showCloudIcon() {
		Drawable d = this.cloudDrawable;
		SkinManager2.getInstance();
		d.setColorFilter(SkinManager2.getColorFilter(this.basicWidgetColor));
		getLocalIconView().setImageDrawable(d);
		getLocalIconView().setVisibility(View.VISIBLE);
		getLocalIconView().setBackgroundDrawable(null);
	}

	private void hideLocalIconForMusic() {
		hideLocalIcon();
	}


	/**
	 * Scan state 2 shows the downloaded icon, 3 the cloud icon, and 1 or any other value hides it.
	 */
	private void setKGMusicIcon(final KGMusicForUI music) {
		int status = ScanStateHelper.getScanState(music, 0);
		switch (status) {
			case 1:
				hideLocalIconForMusic();
				break;
			case 2:
				showLocalIcon(false, false);
				break;
			case 3:
				showCloudIcon();
				break;
			default:
				hideLocalIcon();
				break;
		}
	}

	/**
	 * A local-cache file in offline mode is treated as state 1. State 1 offline shows the local
	 * icon; state 1 online, or any unlisted state, shows it only for files in the absolute cloud.
	 * States 2 and 3 always show it, scanned for 2 and unscanned for 3.
	 */
	private void setKGMusicIcon(final KGFileForUI music) {
		boolean isInAbsoluteCloud = music.isInAbsoluteCloud();
		int status = ScanStateHelper.getScanState(music, 0);
		if (music.isLocalCache() && DownloadStateUtils.isOfflineMode()) {
			status = 1;
		}
		switch (status) {
			case 1:
				if (DownloadStateUtils.isOfflineMode()) {
					showLocalIcon(isInAbsoluteCloud, false);
				} else {
					if (isInAbsoluteCloud) {
						showLocalIcon(isInAbsoluteCloud, false);
					} else {
						hideLocalIconForMusic();
					}
				}
				break;
			case 2:
				showLocalIcon(isInAbsoluteCloud, true);
				break;
			case 3:
				showLocalIcon(isInAbsoluteCloud, false);
				break;
			default:
				if (isInAbsoluteCloud) {
					showLocalIcon(isInAbsoluteCloud, false);
				} else {
					hideLocalIcon();
				}
				break;
		}
	}

	/**
	 * Tints the shared fail drawable with the secondary text colour at call time.
	 */
	private void showFailIcon() {
		Drawable d = this.failDrawable;
		SkinManager2.getInstance();
		d.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT)));
		getLocalIconView().setImageDrawable(d);
		getLocalIconView().setBackgroundDrawable(null);
		getLocalIconView().setVisibility(View.VISIBLE);
	}

	public void hideLocalIcon() {
		this.getLocalIconView().setVisibility(View.GONE);
	}

	/**
	 * Passes playlistType == 1 and sourceFlag as the two state flags to
	 * DownloadStateUtils.isLocalPlayable, so the result depends on the list, not on the song.
	 */
	private boolean isDownloadBlocked() {
		return DownloadStateUtils.isLocalPlayable(playlistType == 1, sourceFlag);
	}

	/**
	 * Downloaded or cached, as judged by DownloadStateUtils.isLocalPlayable.
	 */
	private boolean isDownloadedMusic(KGMusic music) {
		return DownloadStateUtils.isLocalPlayable(music.isDownloaded(), music.isCached());
	}

	/**
	 * Builds the upload button once and adds it to contentRoot at the right edge; iconDrawableId
	 * is used only on that first call, so later calls keep the first icon.
	 */
	private void createUploadView(int iconDrawableId) {
		if (uploadTv == null) {
			uploadTv = new SkinDrawableTextViewBtn(context);
			uploadTv.setmDrawableColorType(SkinColorType.BASIC_ALPHA_WIDGET);
			uploadTv.setId(R.id.kg_musiccloud_upload_tv);
			uploadTv.setSingleLine(true);
			uploadTv.setEllipsize(TextUtils.TruncateAt.END);
			uploadTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
			uploadTv.setTextColor(basicAlphaWidgetColor);
			uploadTv.setGravity(Gravity.CENTER);
			Drawable uploadIcon = context.getResources().getDrawable(iconDrawableId);
			uploadTv.setCompoundDrawablesWithIntrinsicBounds(null, uploadIcon
					.getConstantState().newDrawable(), null, null);
			uploadTv.setCompoundDrawablePadding(DisplayUtil.dipToPx(context, 1f));
			uploadTv.updateSkin();
			uploadTv.setContentDescription("上传");

			musicCloudUploadLayout = new LinearLayout(context);
			musicCloudUploadLayout.setGravity(Gravity.CENTER);
			musicCloudUploadLayout.setId(R.id.kg_musiccloud_upload_btn);
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			musicCloudUploadLayout.addView(uploadTv, tvParams);

			RelativeLayout.LayoutParams uploadParams = new RelativeLayout.LayoutParams(DisplayUtils
					.dp2px(45), itemHeight60);
			uploadParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			uploadParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			contentRoot.addView(musicCloudUploadLayout, uploadParams);
		}
	}

	/**
	 * whichSort 3 shows the drag handle in edit mode, and 6 turns on the listen count and drops
	 * the drag handle's space; it is read at the next bindKgMusic.
	 */
	public void setWhichSort(int whichSort) {
		this.whichSort = whichSort;
	}

	private int whichSort;

	public View getmDivider() {
		return this.dividerView;
	}

	/**
	 * Hides both the download cell and its button; only the type 11 path of bindKgMusic shows them
	 * again.
	 */
	public void hideDownloadViews() {
		downloadLayout.setVisibility(View.GONE);
		downloadBtn.setVisibility(View.GONE);
	}

	/**
	 * Downloaded wins over fee state. VIP songs use a narrower 8.5dp and 5dp padding for their
	 * wider icon; other paid and downloaded songs use 15dp and 11dp, free songs 15dp on both
	 * sides.
	 */
	private void updateDownloadIcon(boolean isDownloadedMusic, boolean isFree, boolean isVip) {
		if (isDownloadedMusic) {
			downloadBtn.setImageResource(R.drawable.svg_kg_common_ic_downloaded);
			downloadBtn.setPadding(DisplayUtils.dip2px(context, 15), 0, DisplayUtils.dip2px(context, 11), 0);
		} else if (!isFree) {
			if (isVip) {
				downloadBtn.setPadding(DisplayUtils.dip2px(context, 8.5f), 0, DisplayUtils.dip2px(context, 5), 0);
				downloadBtn.setImageResource(R.drawable.svg_kg_common_ic_download_vip);
			} else {
				downloadBtn.setPadding(DisplayUtils.dip2px(context, 15), 0, DisplayUtils.dip2px(context, 11), 0);
				downloadBtn.setImageResource(R.drawable.svg_kg_common_ic_download_fee);
			}
		} else {
			downloadBtn.setPadding(DisplayUtils.dip2px(context, 15), 0, DisplayUtils.dip2px(context, 15), 0);
			downloadBtn.setImageResource(R.drawable.svg_kg_common_ic_download);
		}
	}

	public KGMusicWrapper getCurrentPlayingSong() {
		return currentPlayingSong;
	}

	/**
	 * Only bindKgMusic reads this; set it before binding, and null returns to asking the playback
	 * service.
	 */
	public void setCurrentPlayingSong(KGMusicWrapper currentPlayingSong) {
		this.currentPlayingSong = currentPlayingSong;
	}

	/**
	 * Read only when bindKgMusic runs in add-to-playlist mode, which then disables the add button
	 * and shows the added image.
	 */
	public void setmAddPlayListBtnAdded(boolean b) {
		this.addedToPlaylist = b;
	}


	public void setShowIncomeTag(boolean show) {
		this.showIncomeTag = show;
	}

	public ImageView getNewAddView() {
		return newMarkView;
	}

	public ImageView getQualityView() {
		return qualityView;
	}

	/**
	 * A row that can't be played now (no network for a song with no copy on the device, a VIP song
	 * the user may not play, or another reason) shows its names in the disabled text colour; a
	 * playable one in the row's own colours.
	 */
	public void setDisableState(boolean networkUnavailable, boolean needVip, boolean otherUnavailable) {
		// The colours are set directly and the stored colour types are left as they were, so a
		// later updateSkin or setCurIsPlaying recolours the names.
		boolean disabled = networkUnavailable || needVip || otherUnavailable;
		getSongNameView().setTextColor(disabled ? disabledTextColor : primaryTextColor);
		getSingerNameView().setTextColor(disabled ? disabledTextColor : secondaryTextColor);
	}

	/**
	 * Shows the row's download flag: flag 1 (downloaded or cached) shows the local icon (the cloud
	 * one for a song in the cloud, downloaded when scanned), any other flag hides it. file, when
	 * given, is the downloaded file the flag stands for.
	 */
	public void updateDownloadFlag(boolean isInCloud, boolean isScanned, KGFile file, int flag) {
		// A null file keeps the file stored earlier, which bindDownloadTask still reads.
		if (file != null) {
			setDownloadMrgParam(file);
		}
		if (flag == 1) {
			showLocalIcon(isInCloud, isScanned);
		} else {
			hideLocalIcon();
		}
	}
}
