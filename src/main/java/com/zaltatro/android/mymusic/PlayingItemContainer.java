/*
 * Expandable song row: collapsed, it shows an ordinary song item view; expanded, it lazily
 * inflates a taller playing layout with action buttons, the song name, a cover image and optional
 * live, cloud-upload and recommendation extras. init must run first, since it builds the wrapper,
 * the content view and the song item, and showPlayingItem must run before bindItem or the other
 * methods that touch playing views, because those views are only looked up in inflatePlayingItem.
 * showPlayingItem and hidePlayingItem animate the content height between collapsedHeight and
 * expandedHeight and cross-fade the two layers, tracked by displayState. bindItem turns a
 * PlayingItemInfo into a LocalItemInfo tag and wires the buttons to host-supplied listeners. Name
 * and singer clicks go through handleContentClick to a dialog, a search page or a singer detail
 * page, and updateSkin re-tints whichever views exist.
 */
package com.zaltatro.android.mymusic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.toppop.TopPopReporter;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.common.uikit.PlayingText.PlayingTextListeners;
import com.zaltatro.android.common.uikit.PlayingText.PlayingViewTextView;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.common.widget.songItem.LocalSongItem;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.localmusic.entity.LocalItemInfo;
import com.zaltatro.android.mymusic.localmusic.fanxing.FanxingLiveEntry;
import com.zaltatro.android.mymusic.playing.PlayingItemHelper;
import com.zaltatro.android.mymusic.playing.PlayingItemInfo;
import com.zaltatro.android.mymusic.playing.PlayingItemUtil;
import com.zaltatro.android.mymusic.playing.PlayingItemView;
import com.zaltatro.android.mymusic.playing.PlayingViewDimens;
import com.zaltatro.android.mymusic.widget.SingerListDialog;
import com.zaltatro.android.netmusic.MusicReportParams;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.skinpro.drawable.SkinBackground;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.SkinBasicAlphaTransBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.MusicListUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.fanxing.diversion.FxDiversionFilterHelper;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;
import com.zaltatro.framework.common.utils.MusicQualityUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The setPlayingCover overrides come from PlayingItemView and updateSkin from SkinAware, so code
 * holding either interface can drive this row without knowing the class.
 */
public class PlayingItemContainer extends FrameLayout implements PlayingItemView, SkinAware {
   /**
    * Filled once in the static block; actionButtons is indexed in the same order, and every per-id
    * lookup in this class (ku, ky, btn_fav, btn_share, btn_mv) scans this array to find the
    * matching slot.
    */
   public static int[] buttonIds;
   /**
    * Null until inflatePlayingItem runs; slot i holds the view found for buttonIds[i], or null if
    * findViewById finds no view with that id.
    */
   public View[] actionButtons;
   private SongItemToggleBtn toggleMenuButton;
   private TextView commentCountView;
   private PlayingViewTextView songNameView;
   public CircleImageView fxAnchorAvatar;
   public ImageView fxBackground;
   public View fxView;
   private FrameLayout wrapperLayout;
   private FrameLayout contentLayout;
   private ImageView recOneRecIcon;
   private ImageView cloudUploadIcon;
   private TextView cloudUploadText;
   private View cloudUploadView;
   private KGCornerImageView singerAvatar;
   private View singerRow;
   private View contentView;
   private Context context;
   private RelativeLayout songItemLayout;
   /**
    * Pixel heights of the content view when expanded and collapsed; init sets them from 70.5dp and
    * 60dp, and the show and hide animators interpolate between them.
    */
   private int expandedHeight;
   private int collapsedHeight;
   /**
    * Both animators are reused across calls; each show or hide clears the old listeners before
    * adding fresh ones, so callbacks never pile up.
    */
   private ValueAnimator showAnimator;
   private ValueAnimator hideAnimator;
   private final int animDuration;
   private DelegateFragment fragment;
   public View songItem;
   /**
    * 0 means collapsed (song item layer visible), 1 means expanded (playing layer visible); it is
    * changed before any animation starts, so a repeated call during an animation returns early
    * instead of restarting it.
    */
   private int displayState;
   private boolean isFromLocal;
   /**
    * True when the last setPosition call got a different position than before; show and hide then
    * use a 0 ms duration, so a row bound to a new position jumps to its final state instead of
    * animating.
    */
   private boolean positionChanged;
   /**
    * When true, or on a small screen, show and hide skip the animators and apply the final
    * heights, alphas and visibilities at once.
    */
   private boolean closeAnimation;
   private int position;
   private int playingIndex;
   private boolean isOneRecOne;
   private boolean hasFavBtn;
   /**
    * True only after setPlayingCover(Bitmap) or a successful Glide load; handleContentClick sends
    * single-singer clicks to the search page instead of the singer page while it is false.
    */
   private boolean imgLoaded;
   /**
    * Derived from fxPlayingFrom in setFxPlayingFrom; setFxView shows the live entry only when this
    * is true and fxPlayingFrom is non-empty.
    */
   private boolean fxEnabled;
   private String biSource;
   private SkinBackground separatorDrawable;
   private String fxPlayingFrom;
   private View playingItemView;
   /**
    * Read when the playing view is inflated and on each bindItemInfo; since the playing view's
    * click listener is attached only at inflation, this must be set before the first
    * showPlayingItem to take effect there.
    */
   private boolean handlePlayingClick;
   private boolean needSetBackground;
   /**
    * Becomes true at the end of init; updateSkin re-applies the background only after that point.
    */
   private boolean initialized;
   private OnClickListener rightMenuClickListener;
   private OnClickListener iconClickListener;
   private OnClickListener singerClickListener;
   private PlayingTextListeners.NameClickListener nameClickListener;
   private PlayingTextListeners.ContentClickListener contentClickListener;

   /**
    * Sets the defaults and builds the three reusable listeners once, so every bind just reattaches
    * them instead of allocating new ones.
    */
   public PlayingItemContainer(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.playingIndex = -1;
      this.showAnimator = new ValueAnimator();
      this.hideAnimator = new ValueAnimator();
      this.animDuration = 150;
      this.displayState = 0;
      this.positionChanged = false;
      this.position = -1;
      this.biSource = "";
      this.hasFavBtn = true;
      this.fxPlayingFrom = "";
      this.handlePlayingClick = true;
      this.needSetBackground = true;
      this.initialized = false;
      // Both callbacks read the LocalItemInfo that bindItemInfo stored as the song name view's
      // tag, so they only work after bindItem.
      this.nameClickListener = new PlayingTextListeners.NameClickListener() {
         @Override
         public void onNameClick(View itemView) {
            LocalItemInfo itemInfo = (LocalItemInfo)itemView.getTag();
            handleContentClick(itemInfo);
         }

         @Override
         public void onSearchClick(View itemView) {
            // Checks run in order: no network shows a toast; network present but EnvManager not
            // online shows the network error; only then does the search open.
            if (!DisplayUtils.isNetworkConnected(getContext())) {
               fragment.showToast(com.zaltatro.android.remix.R.string.c2a);
            } else if (!EnvManager.isOnline()) {
               DisplayUtils.showNetworkError(getContext());
            } else {
               LocalItemInfo itemInfo = (LocalItemInfo)itemView.getTag();
               BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.PLAYING_ITEM_SONG_SEARCH_CLICK).setSource(biSource + "/展开歌曲"));
               Bundle bundle = new Bundle();
               bundle.putString("search_key", itemInfo.getSearchKey());
               // Search source code 8 is used here, while handleContentClick's singer-name search
               // uses 9.
               bundle.putInt("search_key_source", 8);
               bundle.putBoolean("from_local_open_song_item", true);
               fragment.startFragment(SearchMainFragment.class, bundle);
            }
         }
      };
      // Tapping the song text toggles playback; it is attached in bindItemInfo only when
      // handlePlayingClick is true.
      this.contentClickListener = new PlayingTextListeners.ContentClickListener() {
         @Override
         public void onContentClick(View itemView) {
            togglePlayback();
         }
      };
      // Attached to the singer row in setPlayingSingerImgView, whose tag holds the LocalItemInfo
      // read here.
      this.singerClickListener = new OnClickListener() {
         public void handleClick(View v) {
            LocalItemInfo itemInfo = (LocalItemInfo)v.getTag();
            handleContentClick(itemInfo);
         }

         @Override
         public void onClick(View v) {
            // The analytics report is wrapped in a catch of Throwable, so a reporting failure
            // cannot stop the click from being handled.
            try {
               DataCollector.getInstance().reportClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
         }
      };
      this.context = context;
   }

   /**
    * init overwrites collapsedHeight with 60dp, so a value passed here only lasts if this is
    * called after init.
    */
   public void setNormalHeight(int collapsedHeight) {
      this.collapsedHeight = collapsedHeight;
   }

   /**
    * Builds the tree this → wrapperLayout → contentView (inflated list item) → contentLayout →
    * songItemLayout → songItem. isFromLocal must be right here, because addSongItem picks the song
    * item type from it and a later setIsFromLocal does not rebuild that view.
    */
   public void init(DelegateFragment fragment, boolean isFromLocal) {
      this.isFromLocal = isFromLocal;
      this.fragment = fragment;
      this.collapsedHeight = DisplayUtils.dpToPx(this.getContext(), 60.0F);
      this.expandedHeight = DisplayUtils.dpToPx(this.getContext(), 70.5F);
      this.wrapperLayout = new FrameLayout(this.context);
      this.addView(this.wrapperLayout);
      this.contentView = inflate(this.getContext(), com.zaltatro.common.R.layout.kg_audio_list_item_new, null);
      this.wrapperLayout.addView(this.contentView);
      this.contentLayout = (FrameLayout)this.contentView.findViewById(com.tencent.talvarix.R.id.content);
      this.addSongItem(this.context, this.contentLayout);
      this.initialized = true;
   }

   /**
    * Also recomputes fxEnabled from the same value, so the two never disagree; an empty value
    * keeps the live entry hidden in setFxView.
    */
   public void setFxPlayingFrom(String fxPlayingFrom) {
      this.fxPlayingFrom = fxPlayingFrom;
      this.fxEnabled = PlayingItemUtil.isPageEnabled(fxPlayingFrom);
   }

   /**
    * The icon is looked up and tinted only the first time true is passed; passing false hides it
    * only if it was already looked up. The flag also switches updateSeparator between a tinted
    * color and a SkinBackground drawable.
    */
   public void setIsOneRecOne(boolean isOneRecOne) {
      this.isOneRecOne = isOneRecOne;
      if (isOneRecOne) {
         this.ensureRecOneIcon();
         this.recOneRecIcon.setVisibility(View.VISIBLE);
      } else if (this.recOneRecIcon != null) {
         this.recOneRecIcon.setVisibility(View.GONE);
      }

   }

   public View getPlayingItem() {
      return this.playingItemView;
   }

   public void setBiSource(String source) {
      this.biSource = source;
   }

   public void setIsFromLocal(boolean isFromLocal) {
      this.isFromLocal = isFromLocal;
   }

   public void setRightMenuButtonClickListener(OnClickListener l) {
      this.rightMenuClickListener = l;
   }

   public void setHandlePlayingClick(boolean handlePlayingClick) {
      this.handlePlayingClick = handlePlayingClick;
   }

   public void setNeedSetBackground(boolean need) {
      this.needSetBackground = need;
   }

   /**
    * A song item supplied earlier through setSongItem is kept; otherwise a LocalSongItem is built
    * for local rows and a SongItem for others. Both layers use match-parent width and wrap-content
    * height (-1, -2).
    */
   private void addSongItem(Context context, ViewGroup contentView) {
      this.songItemLayout = new RelativeLayout(context);
      LayoutParams p1 = new LayoutParams(-1, -2);
      contentView.addView(this.songItemLayout, p1);
      if (this.songItem == null) {
         if (this.isFromLocal) {
            this.songItem = new LocalSongItem(context);
         } else {
            this.songItem = new SongItem(context);
         }
      }

      this.applySkinBackground();
      android.widget.RelativeLayout.LayoutParams p2 = new android.widget.RelativeLayout.LayoutParams(-1, -2);
      this.songItemLayout.addView(this.songItem, p2);
   }

   /**
    * Runs the list selector drawable through the skin manager and sets it as this row's
    * background, using setBackground on API 16 and above and setBackgroundDrawable below that; it
    * does nothing when needSetBackground is false.
    */
   private void applySkinBackground() {
      if (this.needSetBackground) {
         Drawable d = SkinManager2.getInstance().getSkinDrawable(this.getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.skin_list_selector));
         if (Build.VERSION.SDK_INT >= 16) {
            this.setBackground(d);
         } else {
            this.setBackgroundDrawable(d);
         }

      }
   }

   /**
    * Collapses the row back to the song item layer; it returns early if already collapsed.
    */
   public void hidePlayingItem() {
      if (this.displayState == 0) {
         return;
      }

      // The show animator's cancel callback sets songItemLayout to GONE, so the cancel must come
      // before songItemLayout is made visible below, or the song item would be hidden again.
      if (this.showAnimator.isRunning()) {
         this.showAnimator.cancel();
      }

      this.displayState = 0;
      this.songItemLayout.setVisibility(View.VISIBLE);
      if (!this.closeAnimation && !PlayingViewDimens.isSmallScreen()) {
         // Duration is 0 ms right after a position change, otherwise 150 ms.
         this.hideAnimator.setDuration(this.positionChanged ? 0L : 150L);
         this.hideAnimator.setIntValues(new int[]{this.expandedHeight, this.collapsedHeight});
         this.hideAnimator.removeAllUpdateListeners();
         this.hideAnimator.removeAllListeners();
         this.hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
               // For example, if dpToPx gives 141 px expanded and 120 px collapsed, at fraction
               // 0.5 the int evaluator yields 141 + 0.5 × (120 − 141) = 130.5, truncated to 130
               // px, while the song item fades in to alpha 0.5 and the playing view fades out to
               // 0.5.
               int currentValue = (Integer)valueAnimator.getAnimatedValue();
               float fraction = valueAnimator.getAnimatedFraction();
               contentView.getLayoutParams().height = currentValue;
               songItemLayout.setAlpha(1.0F * fraction);
               if (playingItemView != null) {
                  playingItemView.setAlpha(1.0F - 1.0F * fraction);
               }

               // Changing the layout params height in place does not trigger a new layout on its
               // own, so each frame asks for one.
               requestLayout();
            }
         });
         this.hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
               // End and cancel both leave the same final state: the playing view removed from
               // layout and the content height reset to -1 (match parent), so a cancelled hide
               // never leaves the row at an in-between height.
               if (playingItemView != null) {
                  playingItemView.setVisibility(View.GONE);
               }

               contentView.getLayoutParams().height = -1;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
               if (playingItemView != null) {
                  playingItemView.setVisibility(View.GONE);
               }

               contentView.getLayoutParams().height = -1;
            }
         });
         this.hideAnimator.start();
      } else {
         // Non-animated path: applies the same final state as the hide animator's end callback in
         // one step.
         this.contentView.getLayoutParams().height = -1;
         this.songItemLayout.setAlpha(1.0F);
         if (this.playingItemView != null) {
            this.playingItemView.setAlpha(0.0F);
         }

         this.requestLayout();
         if (this.playingItemView != null) {
            this.playingItemView.setVisibility(View.GONE);
         }
      }

   }

   /**
    * Inflation and the separator refresh run before the state check, so each call refreshes the
    * background even when the row is already expanded.
    */
   public void showPlayingItem() {
      this.inflatePlayingItem();
      this.updateSeparator();
      if (this.displayState == 1) {
         return;
      }

      // The hide animator's cancel callback sets the playing view to GONE, so it must be cancelled
      // before the playing view is made visible on the next line.
      if (this.hideAnimator.isRunning()) {
         this.hideAnimator.cancel();
      }

      this.displayState = 1;
      this.playingItemView.setVisibility(View.VISIBLE);
      if (!this.closeAnimation && !PlayingViewDimens.isSmallScreen()) {
         this.showAnimator.setDuration(this.positionChanged ? 0L : 150L);
         this.showAnimator.setIntValues(new int[]{this.collapsedHeight, this.expandedHeight});
         this.showAnimator.removeAllUpdateListeners();
         this.showAnimator.removeAllListeners();
         this.showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
               int currentValue = (Integer)valueAnimator.getAnimatedValue();
               float fraction = valueAnimator.getAnimatedFraction();
               // Unlike hide, the height stays at expandedHeight when the animation finishes, so
               // the expanded row keeps a fixed height.
               contentView.getLayoutParams().height = currentValue;
               songItemLayout.setAlpha(1.0F - 1.0F * fraction);
               playingItemView.setAlpha(1.0F * fraction);
               requestLayout();
            }
         });
         this.showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
               // The song item layer leaves layout only after its fade-out ends or is cancelled,
               // so it stays visible during the cross-fade.
               songItemLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
               songItemLayout.setVisibility(View.GONE);
            }
         });
         this.showAnimator.start();
      } else {
         // Non-animated path: sets the expanded height and final alphas directly and hides the
         // song item layer at once.
         this.contentView.getLayoutParams().height = this.expandedHeight;
         this.songItemLayout.setAlpha(0.0F);
         this.playingItemView.setAlpha(1.0F);
         this.requestLayout();
         this.songItemLayout.setVisibility(View.GONE);
      }

   }

   /**
    * Inflates the playing layout at most once and adds it to contentLayout at expandedHeight,
    * above songItemLayout. The findViewById lookups below search this whole row, so they must come
    * after addView, when the inflated views are in the tree.
    */
   private void inflatePlayingItem() {
      if (this.playingItemView != null) {
         return;
      }

      this.playingItemView = inflate(this.getContext(), com.zaltatro.common.R.layout.kg_audio_list_playing_item_layout, null);
      android.widget.FrameLayout.LayoutParams playingItemViewLayoutParams = new android.widget.FrameLayout.LayoutParams(-1, this.expandedHeight);
      this.contentLayout.addView(this.playingItemView, playingItemViewLayoutParams);
      if (this.handlePlayingClick) {
         this.playingItemView.setOnClickListener(new OnClickListener() {
            public void handleClick(View v) {
               togglePlayback();
            }

            @Override
            public void onClick(View v) {
               try {
                  DataCollector.getInstance().reportClick(v);
               } catch (Throwable e) {
               }
               handleClick(v);
            }
         });
      }

      this.toggleMenuButton = (SongItemToggleBtn)this.findViewById(com.zaltatro.common.R.id.btn_toggle_menu_playing);
      this.toggleMenuButton.setPressAlpha(0.3F);
      this.toggleMenuButton.setColorAlpha(0.6F);
      // Allocated in buttonIds order so actionButtons[i] always pairs with buttonIds[i].
      this.actionButtons = new View[buttonIds.length];

      for(int i = 0; i < buttonIds.length; ++i) {
         this.actionButtons[i] = this.findViewById(buttonIds[i]);
      }

      this.commentCountView = (TextView)this.findViewById(com.zaltatro.common.R.id.btn_comment_count);
      this.songNameView = (PlayingViewTextView)this.findViewById(com.zaltatro.common.R.id.tv_song);
      this.singerAvatar = (KGCornerImageView)this.findViewById(com.zaltatro.common.R.id.img_cover);
      this.singerRow = this.findViewById(com.zaltatro.common.R.id.rl_singer);
   }

   /**
    * The stub is inflated only while fxView is null, because a ViewStub can be inflated once. The
    * avatar and background are looked up again on each call, and the background tint is reapplied.
    */
   public void initFxView() {
      if (this.fxView == null) {
         ViewStub viewStub = (ViewStub)this.findViewById(com.zaltatro.common.R.id.btn_fx_viewstub);
         this.fxView = viewStub.inflate();
      }

      this.fxAnchorAvatar = (CircleImageView)this.findViewById(com.zaltatro.common.R.id.fx_anchor_avatar);
      this.fxBackground = (ImageView)this.findViewById(com.zaltatro.common.R.id.background);
      // SRC_ATOP paints the COMMON_WIDGET skin color only where the drawable already has pixels,
      // so the drawable keeps its shape.
      if (this.fxBackground.getDrawable() != null) {
         this.fxBackground.getDrawable().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), PorterDuff.Mode.SRC_ATOP);
      }

   }

   /**
    * Inflates the upload view on first use, then sets its text and a tag for the icon click
    * listener to read.
    */
   public void setCloudUploadInfo(String text, Object tag) {
      this.ensureCloudUploadView();
      this.cloudUploadText.setText(text);
      this.cloudUploadView.setTag(tag);
   }

   public void hideCloudUpload() {
      if (this.cloudUploadView != null) {
         this.cloudUploadView.setVisibility(View.GONE);
      }

   }

   private void ensureCloudUploadView() {
      if (this.cloudUploadView == null) {
         ViewStub viewStub = (ViewStub)this.findViewById(com.zaltatro.common.R.id.btn_music_cloud_upload_view_stub);
         this.cloudUploadView = viewStub.inflate();
         this.cloudUploadIcon = (ImageView)this.cloudUploadView.findViewById(com.zaltatro.common.R.id.music_cloud_upload_icon);
         this.cloudUploadText = (TextView)this.cloudUploadView.findViewById(com.zaltatro.common.R.id.music_cloud_upload_tv);
      }

      // The listener is reattached on every call and reads iconClickListener when clicked, so a
      // listener set after this call is still used.
      this.cloudUploadView.setOnClickListener(new OnClickListener() {
         public void handleClick(View v) {
            if (iconClickListener != null) {
               iconClickListener.onClick(v);
            }

         }

         @Override
         public void onClick(View v) {
            try {
               DataCollector.getInstance().reportClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
         }
      });
      this.applyCloudUploadSkin();
   }

   private void ensureRecOneIcon() {
      if (this.recOneRecIcon == null) {
         this.recOneRecIcon = (ImageView)this.findViewById(com.zaltatro.common.R.id.song_playing_rec_one_rec_iv);
         this.recOneRecIcon.setImageDrawable(MusicListUtils.getSkinIcon(SkinColorType.COMMON_WIDGET));
      }

   }

   /**
    * In normal mode the BOLD_LINE skin color is used with its alpha cut to four fifths, e.g. alpha
    * 255 becomes 255 × 4 / 5 = 204. In the isOneRecOne mode a single SkinBackground drawable is
    * created once and reused. Both branches do nothing to the view until the playing view exists.
    */
   public void updateSeparator() {
      if (!this.isOneRecOne) {
         int dividerColor = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
         dividerColor = Color.argb(Color.alpha(dividerColor) * 4 / 5, Color.red(dividerColor), Color.green(dividerColor), Color.blue(dividerColor));
         if (this.playingItemView != null) {
            this.playingItemView.setBackgroundColor(dividerColor);
         }
      } else {
         if (this.separatorDrawable == null) {
            this.separatorDrawable = new SkinBackground();
         }

         if (this.playingItemView != null) {
            this.playingItemView.setBackgroundDrawable(this.separatorDrawable);
         }
      }

   }

   public void setIconClickListener(OnClickListener listener) {
      this.iconClickListener = listener;
   }

   public void setCloseAnimation(boolean closeAnimation) {
      this.closeAnimation = closeAnimation;
   }

   /**
    * The first call after construction compares with -1, so setPosition(3) gives positionChanged
    * true; calling setPosition(3) again gives false and restores animated transitions.
    */
   public void setPosition(int position) {
      this.positionChanged = this.position != position;
      this.position = position;
   }

   public void setImgLoaded(boolean imgLoaded) {
      this.imgLoaded = imgLoaded;
   }

   /**
    * Needs the playing view inflated. It hides the count text and the first action button whose id
    * is ku.
    */
   public void hideCommentCount() {
      this.commentCountView.setVisibility(View.GONE);

      for(int i = 0; i < buttonIds.length; ++i) {
         if (buttonIds[i] == com.zaltatro.android.remix.R.id.ku) {
            this.actionButtons[i].setVisibility(View.GONE);
            break;
         }
      }

   }

   /**
    * Steps run in order: name, tags and click listeners, then the quality icon, then the singer
    * row tags, then the action buttons. The LocalItemInfo built here is the tag that the name and
    * singer click handlers read later.
    */
   public void bindItem(int playingPosition, PlayingItemInfo info, Object transferObj) {
      LocalItemInfo localInfo = new LocalItemInfo();
      localInfo.setHash(PlayingItemHelper.getHash(info));
      localInfo.setPath(PlayingItemHelper.getPath(info));
      localInfo.setDisplayName(PlayingItemHelper.getDisplayName(info));
      localInfo.setFileSize((int)PlayingItemHelper.getFileSize(info));
      localInfo.setArtistName(PlayingItemHelper.getAlbumName(info));
      this.bindItemInfo(playingPosition, info, localInfo);
      this.setSongQuality(transferObj);
      this.setPlayingSingerImgView(localInfo);
      this.bindButtons(playingPosition, info, transferObj);
   }

   /**
    * A resource image counts as not loaded, so singer clicks go to search until a real cover
    * arrives.
    */
   @Override
   public void setPlayingCover(int resId) {
      this.imgLoaded = false;
      if (this.singerAvatar != null) {
         this.singerAvatar.setImageResource(resId);
      }

   }

   @Override
   public void setPlayingCover(Bitmap bitmap) {
      this.imgLoaded = true;
      if (this.singerAvatar != null) {
         this.singerAvatar.setImageBitmap(bitmap);
      }

   }

   /**
    * The Glide target overrides onLoadStarted and onLoadFailed without calling super, so the
    * current image stays in place while loading and after a failure. imgLoaded changes only when
    * the load ends: true on success, false on failure.
    */
   public void setPlayingCover(String url) {
      if (this.singerAvatar != null) {
         com.bumptech.glide.Glide.with(this.fragment).load(url).placeholder(com.zaltatro.common.R.drawable.kg_localmusic_album_default_img).error(com.zaltatro.common.R.drawable.kg_localmusic_album_default_img).skipMemoryCache(false).crossFade(500).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(this.singerAvatar) {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
               imgLoaded = false;
            }

            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
               super.onResourceReady(resource, glideAnimation);
               imgLoaded = true;
               singerAvatar.setImageDrawable(resource);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
            }
         });
      }

   }

   /**
    * The menu listener is replaced only when one was supplied, so a row without one keeps whatever
    * listener it had. The button's tag carries the playing position.
    */
   private void bindItemInfo(int playingPosition, PlayingItemInfo info, LocalItemInfo localInfo) {
      if (this.rightMenuClickListener != null) {
         this.toggleMenuButton.setOnClickListener(this.rightMenuClickListener);
      }

      this.toggleMenuButton.setTag(playingPosition);
      this.toggleMenuButton.updateSkin();
      this.songNameView.setOnNameClickListener(this.nameClickListener);
      if (this.handlePlayingClick) {
         this.songNameView.setContentClickListener(this.contentClickListener);
      }

      this.setName(info);
      this.songNameView.updateSkin();
      this.songNameView.setTag(localInfo);
   }

   /**
    * Both views carry the same LocalItemInfo, which singerClickListener reads from the clicked
    * view.
    */
   private void setPlayingSingerImgView(LocalItemInfo itemInfo) {
      this.singerAvatar.setTag(itemInfo);
      this.singerRow.setTag(itemInfo);
      this.singerRow.setOnClickListener(this.singerClickListener);
   }

   /**
    * Picks the icon and right margin in priority order: an available song gets the downloaded
    * icon; a MusicCloudFile gets the plain download icon; otherwise a fee bean is built from
    * transferObj, or from info.item if that gives null, and free songs get the plain icon, VIP
    * songs the VIP icon and the rest the fee icon. downloadBtn must be an ImageView inside a
    * RelativeLayout because of the casts below.
    */
   private void applyDownloadIcon(View downloadBtn, PlayingItemInfo info, Object transferObj) {
      Drawable icon;
      int marginRight;
      if (PlayingItemHelper.isAvailable(info)) {
         icon = this.context.getResources().getDrawable(com.zaltatro.common.R.drawable.svg_kg_common_btn_downloaded_new);
         marginRight = PlayingViewDimens.getSize22(this.context);
      } else if (info.item instanceof MusicCloudFile) {
         icon = this.context.getResources().getDrawable(com.zaltatro.common.R.drawable.svg_kg_common_btn_download_new2);
         marginRight = PlayingViewDimens.getSize25(this.context);
      } else {
         FeeSongBean feeSongBean = FeeInfoFactory.buildFeeSongBean(transferObj);
         if (feeSongBean == null) {
            feeSongBean = FeeInfoFactory.buildFeeSongBean(info.item);
         }

         if (MusicFeeUtils.isFree(feeSongBean)) {
            icon = this.context.getResources().getDrawable(com.zaltatro.common.R.drawable.svg_kg_common_btn_download_new2);
            marginRight = PlayingViewDimens.getSize25(this.context);
         } else if (MusicFeeUtils.isVipSong(feeSongBean)) {
            marginRight = PlayingViewDimens.getSize14_5(this.context);
            icon = this.context.getResources().getDrawable(com.zaltatro.common.R.drawable.svg_kg_common_btn_download_vip_new);
         } else {
            marginRight = PlayingViewDimens.getSize22_5(this.context);
            icon = this.context.getResources().getDrawable(com.zaltatro.common.R.drawable.svg_kg_common_btn_download_fee_new);
         }
      }

      android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)downloadBtn.getLayoutParams();
      layoutParams.rightMargin = marginRight;
      downloadBtn.setLayoutParams(layoutParams);
      // Whichever icon was picked is tinted with the BASIC_ALPHA_WIDGET skin color.
      ColorFilter colorFilter = SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET));
      ImageView iconView = (ImageView)downloadBtn;
      iconView.setImageDrawable(icon);
      iconView.setColorFilter(colorFilter);
   }

   /**
    * Each button is tagged with transferObj when it is non-null, otherwise with info.item, plus
    * the playing position under the playing_position key, so iconClickListener can tell which song
    * and row were clicked. Buttons then get id-specific handling: ky takes the download icon,
    * btn_fav is set up as a throttled favorite toggle, ku also drives the comment count text, and
    * btn_mv is shown only when the item has a play URL.
    */
   private void bindButtons(int playingPosition, PlayingItemInfo info, Object transferObj) {
      for(int i = 0; i < buttonIds.length; ++i) {
         Object actionObj = info.item;
         if (transferObj == null) {
            this.actionButtons[i].setTag(actionObj);
         } else {
            this.actionButtons[i].setTag(transferObj);
         }

         this.actionButtons[i].setTag(com.zaltatro.common.R.id.playing_position, playingPosition);
         String hash = PlayingItemHelper.getHash(info);
         long timestamp = PlayingItemHelper.getLength(info);
         String name = PlayingItemHelper.getDisplayName(info);
         if (buttonIds[i] == com.zaltatro.android.remix.R.id.ky) {
            this.applyDownloadIcon(this.actionButtons[i], info, transferObj);
            this.actionButtons[i].setOnClickListener(this.iconClickListener);
         } else if (buttonIds[i] == com.zaltatro.common.R.id.btn_fav) {
            ScaleAnimatorImageView favIcon = (ScaleAnimatorImageView)this.actionButtons[i];
            favIcon.setClickListener(this.iconClickListener);
            // Clicks on the favorite icon are ignored for 600 ms after each accepted one, and it
            // toggles its own favorite state on click; its starting state comes from FavTagHelper
            // through hasFavorite.
            favIcon.setInterval(100L);
            favIcon.setClickableInterval(600L);
            favIcon.setAutoChangeFavState(true);
            favIcon.setmNotFavAlpha(0.6F);
            if (this.hasFavorite(timestamp, hash, name)) {
               favIcon.setHasFav(true);
            } else {
               favIcon.setHasFav(false);
            }
         } else {
            this.actionButtons[i].setOnClickListener(this.iconClickListener);
         }

         this.setFxView(info);
         if (buttonIds[i] == com.zaltatro.android.remix.R.id.ku) {
            this.commentCountView.setTag(transferObj);
            this.commentCountView.setOnClickListener(this.iconClickListener);
            // The count text uses the BASIC_WIDGET color at 60% alpha.
            int alpha = SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), 0.6F);
            this.commentCountView.setTextColor(alpha);
            this.actionButtons[i].setOnClickListener(this.iconClickListener);
         }

         if (buttonIds[i] == com.zaltatro.common.R.id.btn_mv) {
            String playUrl = PlayingItemHelper.getPlayUrl(info);
            if (!TextUtils.isEmpty(playUrl)) {
               this.actionButtons[i].setVisibility(View.VISIBLE);
            } else {
               this.actionButtons[i].setVisibility(View.GONE);
            }
         }

         if (this.actionButtons[i] instanceof SkinAware) {
            ((SkinAware)this.actionButtons[i]).updateSkin();
         }
      }

      // For local rows the song item is cast to LocalSongItem without a type check, so a view
      // passed through setSongItem must be a LocalSongItem when isFromLocal is true. Other rows
      // are wired only if the view is a SongItem.
      if (this.isFromLocal) {
         ((LocalSongItem)this.songItem).getMvIconView().setOnClickListener(this.iconClickListener);
      } else if (this.songItem instanceof SongItem) {
         ((SongItem)this.songItem).getMvIconView().setOnClickListener(this.iconClickListener);
      }

   }

   /**
    * A local row matches the live entry when its LocalMusic timestamp equals FanxingLiveEntry's
    * timestamp, so info.item must be a LocalMusic there; other rows match on the track hash. A
    * match also needs a valid query result.
    */
   private void setFxView(PlayingItemInfo info) {
      boolean showFx = false;
      if (this.isFromLocal) {
         LocalMusic musicInfo = (LocalMusic)info.item;
         if (FanxingLiveEntry.getTimestamp() == musicInfo.getTimestamp() && FanxingLiveEntry.getQueryResult() != null && FanxingLiveEntry.getQueryResult().getValidOneResult() != null) {
            showFx = true;
         }
      } else if (TextUtils.equals(PlayingItemHelper.getHash(info), FanxingLiveEntry.getTrackHash()) && FanxingLiveEntry.getQueryResult() != null && FanxingLiveEntry.getQueryResult().getValidOneResult() != null) {
         showFx = true;
      }

      // Any missing condition (no match, empty fxPlayingFrom or a disabled page) restores the name
      // padding and hides the live view.
      if (!showFx || TextUtils.isEmpty(this.fxPlayingFrom) || !this.fxEnabled) {
         this.resetFxView();
         return;
      }

      this.initFxView();
      if (FanxingLiveEntry.getQueryResult() != null) {
         final FanxingValidResult validResult = FanxingLiveEntry.getQueryResult().getValidOneResult();
         if (validResult != null) {
            // Removing the 15dp right padding that resetFxView sets lets the song name reach the
            // live view.
            this.songNameView.setPadding(0, 0, 0, 0);
            this.fxView.setVisibility(View.VISIBLE);
            // Local rows pass live clicks to the host's iconClickListener; other rows open the
            // live room here.
            if (this.isFromLocal) {
               this.fxView.setOnClickListener(this.iconClickListener);
            } else {
               this.fxView.setOnClickListener(new OnClickListener() {
                  public void handleClick(View v) {
                     openLiveRoom();
                  }

                  @Override
                  public void onClick(View v) {
                     try {
                        DataCollector.getInstance().reportClick(v);
                     } catch (Throwable e) {
                     }
                     handleClick(v);
                  }
               });
            }

            com.bumptech.glide.Glide.with(this.fragment).load(validResult.imageUrl).placeholder(com.zaltatro.common.R.drawable.fanxing_live_entry_head_icon).into(this.fxAnchorAvatar);
         } else {
            this.resetFxView();
         }
      } else {
         this.resetFxView();
      }

   }

   private void resetFxView() {
      this.songNameView.setPadding(0, 0, DisplayUtil.dpToPx(this.context, 15.0F), 0);
      if (this.fxView != null) {
         this.fxView.setVisibility(View.GONE);
      }

   }

   /**
    * Skips the lookup when there is nothing to match on: an empty hash, a timestamp of 0 or below,
    * and an empty name together give false without calling FavTagHelper.
    */
   private boolean hasFavorite(long timestamp, String hash, String name) {
      if (!TextUtils.isEmpty(hash) || timestamp > 0L || !TextUtils.isEmpty(name)) {
         return FavTagHelper.getInstance().isFavorite(timestamp, hash, name);
      } else {
         return false;
      }
   }

   /**
    * A LocalMusic uses MusicQualityUtils; a DownloadTask compares getRetryCount with the
    * QualityLevel values. Super quality gets one icon, highest or high quality another, and -1 is
    * passed otherwise. Any other transferObj, including null, leaves the icon unchanged.
    */
   private void setSongQuality(Object transferObj) {
      if (transferObj instanceof LocalMusic) {
         LocalMusic localMusic = (LocalMusic)transferObj;
         if (MusicQualityUtils.isSuperQuality(localMusic)) {
            this.songNameView.setQualityIcon(this.getContext().getResources(), com.zaltatro.android.remix.R.drawable.ehq);
         } else if (MusicQualityUtils.isHighQuality(localMusic)) {
            this.songNameView.setQualityIcon(this.getContext().getResources(), com.zaltatro.android.remix.R.drawable.eh9);
         } else {
            this.songNameView.setQualityIcon(this.getContext().getResources(), -1);
         }
      } else if (transferObj instanceof DownloadTask) {
         DownloadTask task = (DownloadTask)transferObj;
         if (task.getRetryCount() == QualityLevel.QUALITY_SUPER.getValue()) {
            this.songNameView.setQualityIcon(this.getContext().getResources(), com.zaltatro.android.remix.R.drawable.ehq);
         } else if (task.getRetryCount() == QualityLevel.QUALITY_HIGHEST.getValue()) {
            this.songNameView.setQualityIcon(this.getContext().getResources(), com.zaltatro.android.remix.R.drawable.eh9);
         } else {
            this.songNameView.setQualityIcon(this.getContext().getResources(), -1);
         }
      }

   }

   /**
    * The artist text shown comes from PlayingItemHelper.getAlbumName, the same value bindItem
    * stores as the artist name.
    */
   private void setName(PlayingItemInfo info) {
      String artistName = PlayingItemHelper.getAlbumName(info);
      String displayName = PlayingItemHelper.getDisplayName(info);
      this.songNameView.setSongText(artistName, displayName);
   }

   /**
    * After the connectivity checks, opens the singer page unless the current fragment is already
    * the singer detail page for this artist name. A known author id opens it directly; otherwise
    * the id is resolved first. Nothing happens when fragment is null.
    */
   private void openSingerDetail(LocalItemInfo localItemInfo) {
      final String artistName = localItemInfo.getArtistName();
      final String hash = localItemInfo.getHash();
      long authorId = localItemInfo.getAuthorId();
      final String displayName = localItemInfo.getDisplayName();
      if (DebugLog.enabled) {
         DebugLog.log("abc local hash:" + hash + "|artistName:" + artistName + "|displayName:" + displayName + "|authorId:" + authorId);
      }

      // An offline EnvManager with a live connection shows the network error; no connection at all
      // shows the string message instead.
      if (!EnvManager.isOnline() && DisplayUtils.isNetworkConnected(this.getContext())) {
         DisplayUtils.showNetworkError(this.getContext());
      } else if (!DisplayUtils.isNetworkConnected(this.getContext())) {
         KGCommonApplication.showMsg(this.getContext().getString(com.zaltatro.android.remix.R.string.c2a));
      } else if ((this.fragment == null || this.fragment.getIdentifier() == null || artistName == null || !this.fragment.getIdentifier().equals(artistName) || !(this.fragment instanceof SingerDetailFragment)) && this.fragment != null) {
         // Nothing is opened when the current page already shows this singer
         if (authorId > 0L) {
            this.startSingerDetail(artistName, authorId);
         } else {
            // The resolver runs on the io scheduler and its result is delivered on the main
            // thread, where the fragment is started. The result is cast to Integer, and
            // startSingerDetail adds the id only when it is above 0.
            rx.Observable.just("").subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
               @Override
               public Object call(Object o) {
                  return AvatarIdResolver.resolveSingerId(hash, 0L, displayName);
               }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
               @Override
               public void call(Object o) {
                  startSingerDetail(artistName, ((Integer)o).intValue());
               }
            });
         }
      }

   }

   /**
    * The singer id is added only when positive, so a failed resolution still opens the page by
    * name alone. The current fragment's arguments are written before the new page starts, so they
    * must be non-null.
    */
   private void startSingerDetail(String singerName, long avatarId) {
      Bundle bt = new Bundle();
      bt.putString("singer_search", singerName);
      bt.putParcelable("singer_info", null);
      if (avatarId > 0L) {
         bt.putLong("singer_id_search", avatarId);
      }

      this.fragment.getArguments().putString("key_custom_identifier", "歌曲列表/歌曲信息/歌手");
      this.fragment.startFragment(SingerDetailFragment.class, bt);
   }

   /**
    * Has an effect only before init, because addSongItem builds a new item only when this field is
    * still null.
    */
   public void setSongItem(View item) {
      this.songItem = item;
   }

   /**
    * Finds the slot holding id ku and returns if it is absent. A count of 0 or below hides the
    * count text and shows the plain comment icon; a positive count shows the
    * StringUtils.formatCount text beside the has-count icon. Needs the playing view inflated, and
    * the button must be a SkinBasicAlphaTransBtn.
    */
   public void setCommentCount(long countComment) {
      int index = -1;

      for(int i = 0; i < buttonIds.length; ++i) {
         if (buttonIds[i] == com.zaltatro.android.remix.R.id.ku) {
            index = i;
            break;
         }
      }

      if (index < 0) {
         return;
      }

      if (countComment <= 0L) {
         this.commentCountView.setVisibility(View.GONE);
         ((SkinBasicAlphaTransBtn)this.actionButtons[index]).setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_comment_new);
         this.actionButtons[index].setVisibility(View.VISIBLE);
      } else {
         this.commentCountView.setText(StringUtils.formatCount(countComment));
         this.commentCountView.setVisibility(View.VISIBLE);
         ((SkinBasicAlphaTransBtn)this.actionButtons[index]).setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_btn_comment_has_count_new);
         this.actionButtons[index].setVisibility(View.VISIBLE);
      }

      ((SkinBasicAlphaTransBtn)this.actionButtons[index]).updateSkin();
   }

   public KGImageView getSingerAvatarView() {
      return this.singerAvatar;
   }

   /**
    * Needs the playing view inflated. Hiding the favorite button moves the share button's left
    * margin to 15dp; showing it sets the margin back to 0.
    */
   public void setHasFavBtn(boolean hasFavBtn) {
      this.hasFavBtn = hasFavBtn;

      for(int i = 0; i < buttonIds.length; ++i) {
         if (buttonIds[i] == com.zaltatro.common.R.id.btn_fav) {
            this.actionButtons[i].setVisibility(hasFavBtn ? View.VISIBLE : View.GONE);
         }

         if (buttonIds[i] == com.zaltatro.common.R.id.btn_share) {
            android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)this.actionButtons[i].getLayoutParams();
            if (hasFavBtn) {
               lp.leftMargin = DisplayUtil.dpToPx(this.context, 0.0F);
            } else {
               lp.leftMargin = DisplayUtil.dpToPx(this.context, 15.0F);
            }

            this.actionButtons[i].setLayoutParams(lp);
         }
      }

   }

   public SongItemToggleBtn getToggleMenu() {
      return this.toggleMenuButton;
   }

   /**
    * Every step checks for null or uses an init flag, so this can run before init or before the
    * playing view is inflated and tints only the views that exist.
    */
   @Override
   public void updateSkin() {
      if (this.commentCountView != null) {
         int alpha = SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET);
         this.commentCountView.setTextColor(alpha);
      }

      if (this.songNameView != null) {
         this.songNameView.updateSkin();
      }

      if (this.songItem != null) {
         if (this.songItem instanceof LocalSongItem) {
            ((LocalSongItem)this.songItem).updateSkin();
         } else if (this.songItem instanceof SongItem) {
            ((SongItem)this.songItem).updateSkin();
         }
      }

      if (this.recOneRecIcon != null) {
         this.recOneRecIcon.setImageDrawable(MusicListUtils.getSkinIcon(SkinColorType.COMMON_WIDGET));
      }

      if (this.actionButtons != null) {
         for(int i = 0; i < this.actionButtons.length; ++i) {
            if (this.actionButtons[i] != null && this.actionButtons[i] instanceof SkinAware) {
               ((SkinAware)this.actionButtons[i]).updateSkin();
            }
         }
      }

      this.applyCloudUploadSkin();
      if (this.initialized) {
         this.applySkinBackground();
      }

   }

   /**
    * Does nothing until the upload view has been inflated. The text and icon both get the
    * BASIC_ALPHA_WIDGET color, and the icon image is set again before the filter applies to it.
    */
   private void applyCloudUploadSkin() {
      if (this.cloudUploadView != null) {
         int alpha = SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET);
         this.cloudUploadText.setTextColor(alpha);
         ColorFilter colorFilter = SkinManager2.getColorFilter(alpha);
         this.cloudUploadIcon.setColorFilter(colorFilter);
         this.cloudUploadIcon.setImageResource(com.zaltatro.common.R.drawable.kg_music_cloud_upload_btn_new);
      }

   }

   /**
    * Toggles based on the playback service's current state, so repeated taps alternate between
    * pause and play.
    */
   private void togglePlayback() {
      if (PlaybackServiceUtil.isPlaying()) {
         PlaybackServiceUtil.pause();
      } else {
         PlaybackServiceUtil.play();
      }

   }

   /**
    * Runs the same connectivity checks as the other click handlers, then needs a valid live
    * result. The Source built from fxPlayingFrom carries "track-artist" as p1 and the current hash
    * as p2.
    */
   private void openLiveRoom() {
      if (!DisplayUtils.isNetworkConnected(this.context)) {
         this.fragment.showToast(com.zaltatro.android.remix.R.string.c2a);
      } else if (!EnvManager.isOnline()) {
         DisplayUtils.showNetworkError(this.context);
      } else if (FanxingLiveEntry.getQueryResult() != null && FanxingLiveEntry.getQueryResult().getValidOneResult() != null) {
         final FanxingValidResult validResult = FanxingLiveEntry.getQueryResult().getValidOneResult();
         // Only results whose type passes isTypeThree report the current playback before entry,
         // and only they get playback details on the room builder.
         if (MusicReportParams.isTypeThree(validResult.type)) {
            FxDiversionFilterHelper.reportPlayback(validResult.userId, PlaybackServiceUtil.getDisplayName(), validResult.songName, PlaybackServiceUtil.getCurrentHashvalue(), validResult.roomType);
         }

         final Source source = PlayingItemUtil.toSource(this.fxPlayingFrom);
         source.setP1(PlaybackServiceUtil.getTrackName() + "-" + PlaybackServiceUtil.getCurrentArtistName());
         source.setP2(PlaybackServiceUtil.getCurrentHashvalue());
         // When filter returns true it has taken over, and the callback opens the room later; this
         // path returns without the TopPopReporter click. A false result falls through to reset
         // the helper and enter directly.
         if (FxDiversionFilterHelper.filter(this.context, validResult.roomId, source, new FxDiversionFilterHelper.OnFilterCallback() {
            @Override
            public void onFilter() {
               if (validResult != null) {
                  Bundle bundle = new Bundle();
                  bundle.putBoolean("flag_new_instance", true);
                  bundle.putString("source", "fx_click_ting_local_music_live_bubble");
                  fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
                  String playbackId = PlaybackServiceUtil.getDisplayName();
                  String currentHashvalue = PlaybackServiceUtil.getCurrentHashvalue();
                  // clientType 1 selects the PC room type; any other value selects MOBILE.
                  LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain().setRoomId(validResult.roomId).setKugouId(validResult.kugouId).setSource(source).setLiveRoomType(validResult.clientType == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE).setOfficialChannel(validResult.isOfficialChannel());
                  if (MusicReportParams.isTypeThree(validResult.type)) {
                     builder.setPlayback(validResult.userId, playbackId, validResult.songName, currentHashvalue);
                  }

                  builder.enter(context);
               }
            }
         })) {
            return;
         }

         FxDiversionFilterHelper.reset();
         Bundle bundle = new Bundle();
         bundle.putBoolean("flag_new_instance", true);
         bundle.putString("source", "fx_click_ting_local_music_live_bubble");
         this.fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
         String playbackId = PlaybackServiceUtil.getDisplayName();
         String currentHashvalue = PlaybackServiceUtil.getCurrentHashvalue();
         // Same entry steps as in the filter callback: open the live fragment from recent pages,
         // then enter the room with the chosen room type and official-channel flag.
         LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain().setRoomId(validResult.roomId).setKugouId(validResult.kugouId).setSource(source).setLiveRoomType(validResult.clientType == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE).setOfficialChannel(validResult.isOfficialChannel());
         if (MusicReportParams.isTypeThree(validResult.type)) {
            builder.setPlayback(validResult.userId, playbackId, validResult.songName, currentHashvalue);
         }

         builder.enter(this.context);
         // Only the direct entry path reports this click.
         TopPopReporter.reportClick(FanxingLiveEntry.getQueryResult());
      }

   }

   /**
    * After the connectivity checks it picks a target: an artist name containing "、" opens a dialog
    * with one checked entry per name, so "A、B" gives A and B. Otherwise an unloaded cover opens a
    * search for the artist name (source 9), and a loaded cover opens the singer page.
    * getArtistName must be non-null.
    */
   private void handleContentClick(LocalItemInfo itemInfo) {
      if (!DisplayUtils.isNetworkConnected(this.getContext())) {
         this.fragment.showToast(com.zaltatro.android.remix.R.string.c2a);
      } else if (!EnvManager.isOnline()) {
         DisplayUtils.showNetworkError(this.getContext());
      } else {
         if (itemInfo.getArtistName().contains("、") || !this.imgLoaded) {
            if (itemInfo.getArtistName().contains("、")) {
               BackgroundServiceUtil.trace(new EasyTraceTask(this.getContext(), EasyTraceEvent.PLAYING_ITEM_SINGER_CLICK).setSource(this.biSource + "/展开歌曲").setSvar1("多歌手弹窗"));
               ArrayList<MvUserEntity> singerList = new ArrayList<>();

               for (String singer : itemInfo.getArtistName().split("、")) {
                  MvUserEntity entity = new MvUserEntity();
                  entity.setChecked(true);
                  entity.setName(singer);
                  singerList.add(entity);
               }

               (new SingerListDialog(this.fragment, singerList)).show();
            } else {
               BackgroundServiceUtil.trace(new EasyTraceTask(this.getContext(), EasyTraceEvent.PLAYING_ITEM_SINGER_CLICK).setSource(this.biSource + "/展开歌曲").setSvar1("搜索页"));
               Bundle bundle = new Bundle();
               bundle.putBoolean("from_local_open_song_item", true);
               bundle.putString("search_key", itemInfo.getArtistName());
               bundle.putInt("search_key_source", 9);
               this.fragment.startFragment(SearchMainFragment.class, bundle);
            }
         } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(this.getContext(), EasyTraceEvent.PLAYING_ITEM_SINGER_CLICK).setSource(this.biSource + "/展开歌曲").setSvar1("歌手页"));
            this.openSingerDetail(itemInfo);
         }

      }
   }

   static {
      // Fixes the button order; inflatePlayingItem fills actionButtons in this same order, and
      // every per-id loop relies on that pairing.
      buttonIds = new int[]{com.zaltatro.common.R.id.btn_fav, com.zaltatro.common.R.id.btn_share, com.zaltatro.android.remix.R.id.ky, com.zaltatro.android.remix.R.id.ku, com.zaltatro.common.R.id.btn_mv};
   }
}
