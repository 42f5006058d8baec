/*
 * Shows a one-time overlay that dims the player and cuts a ripple-marked hole near its
 * bottom-right corner, and stops showing it once the user has finished with it. initView builds
 * two GuideView2 children, reads two persisted flags and calls checkAndShowGuide. When both flags
 * are set, checkAndShowGuide removes the overlay; otherwise it tests playback and theme conditions
 * through ThreadUtils and shows or hides it. Touches go to the GuideCallback or straight to
 * dismissGuide, which persists the flags and posts ModeGuideEvent. Image placement needs the
 * laid-out size, so image updates are skipped while getHeight is zero.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.data.PlayerMoreClickEvent;
import com.zaltatro.android.app.player.event.PlayStateEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.BaseEventBusEvent;
import de.greenrobot.event.EventBus;

public class PlayerModeGuideView
  extends BaseMvpFrameLayout
  implements MvpView
{
  /**
   * Hole-and-ripple guide; it is the only child with a callback and a nonzero radius, and it is
   * visible at start.
   */
  private GuideView2 bottomGuide;
  /**
   * Full-size child with no callback, so any touch on it goes straight to dismissGuide. It is
   * hidden in initView.
   */
  private GuideView2 fullScreenGuide;
  private boolean guideOneShown;
  /**
   * Persisted as key_player_mode_guide_shown. Together with guideOneShown it makes
   * checkAndShowGuide remove the overlay.
   */
  private boolean guideShown;
  
  public PlayerModeGuideView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public PlayerModeGuideView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  /**
   * A single pixel of semi-transparent black, which onDraw stretches over the whole child to dim
   * everything behind the guide.
   */
  private Bitmap createMaskBitmap()
  {
    Bitmap localBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(localBitmap);
    Paint localPaint = new Paint(1);
    localPaint.setColor(Color.parseColor("#BF000000"));
    localCanvas.drawRect(new RectF(0.0F, 0.0F, 1, 1), localPaint);
    return localBitmap;
  }
  
  @Override
  protected View createContentView(Context paramContext)
  {
    return this;
  }
  
  @Override
  protected BasePresenter createPresenter()
  {
    return newPresenter();
  }
  
  @Override
  protected void initView(View paramView)
  {
    this.fullScreenGuide = new GuideView2(getContext());
    // MATCH_PARENT in both directions with Gravity.BOTTOM; the bottom guide below uses
    // WRAP_CONTENT height instead.
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-1, -1);
    localLayoutParams.gravity = 80;
    addView(this.fullScreenGuide, localLayoutParams);
    this.bottomGuide = new GuideView2(getContext());
    this.bottomGuide.setRippleEnabled(true);
    localLayoutParams = new FrameLayout.LayoutParams(-1, -2);
    localLayoutParams.gravity = 80;
    addView(this.bottomGuide, localLayoutParams);
    this.guideShown = SettingPreferences.getInstance().readBoolean("key_player_mode_guide_shown", false);
    this.guideOneShown = SettingPreferences.getInstance().readBoolean("key_player_mode_guide_shown_one", false);
    this.fullScreenGuide.setVisibility(View.GONE);
    this.bottomGuide.setVisibility(View.VISIBLE);
    this.bottomGuide.setGuideCallback(new GuideCallback()
    {
      // Dismisses before posting PlayerMoreClickEvent 5. ModeGuidePresenter also handles that
      // event by calling dismissGuide, but by then this view is GONE, so that second call returns
      // at once.
      public void onGuideConfirmed()
      {
        PlayerModeGuideView.this.dismissGuide();
        PlayerSettings.useDarkTheme = true;
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.CLICK_PLAYER_MODE_GUIDE));
        PlayerEventBus.post(new PlayerMoreClickEvent((short)5));
      }
      
      public void onGuideDismissed()
      {
        PlayerModeGuideView.this.dismissGuide();
      }
    });
    checkAndShowGuide();
  }
  
  @Override
  protected void initData() {}
  
  public void setBottomPadding1(int paramInt)
  {
    this.fullScreenGuide.setBitmapInsetY(paramInt);
    updateFullGuideImage();
  }
  
  public void setChildTranslationY(float paramFloat)
  {
    GuideView2 localGuideView2 = this.fullScreenGuide;
    int i = (int)paramFloat;
    localGuideView2.setOffsetY(i);
    this.bottomGuide.setOffsetY(i);
  }
  
  public void updateBottomGuide(int paramInt1, int paramInt2)
  {
    // The first argument is the Y inset and the second the X inset, the reverse of the usual x, y
    // order.
    this.bottomGuide.setBitmapInsetY(paramInt1);
    this.bottomGuide.setBitmapInsetX(paramInt2);
    updateBottomGuideImage();
  }
  
  private void updateBottomGuideImage()
  {
    // Before layout the size is zero. Returning here leaves the bitmap unchanged until a later
    // refreshGuideImages, such as the one posted by checkAndShowGuide.
    if (getHeight() == 0) {
      return;
    }
    Drawable localDrawable = ContextCompat.getDrawable(getContext(), R.drawable.player_mode_guide_bottom);
    Bitmap localBitmap = BitmapUtils.resize(((BitmapDrawable)localDrawable).getBitmap(), localDrawable.getIntrinsicWidth(), localDrawable.getIntrinsicHeight());
    // Placed so the hole centre computed in onDraw lands at (W - insetX, H - insetY + offsetY):
    // with x = W - bw - r and y = H - bh + r, the bitmap size and radius cancel out. Example: W
    // 1080, H 1920, insetX 60, insetY 90 and offset 0 put the hole at (1020, 1830).
    this.bottomGuide.setBitmapPosition(getWidth() - localBitmap.getWidth() - this.bottomGuide.getRadius(), getHeight() - localBitmap.getHeight() + this.bottomGuide.getRadius());
    this.bottomGuide.setBitmap(localBitmap);
  }
  
  private void updateFullGuideImage()
  {
    if (getHeight() == 0) {
      return;
    }
    Drawable localDrawable = ContextCompat.getDrawable(getContext(), R.drawable.player_mode_guide_full);
    Bitmap localBitmap = BitmapUtils.resize(((BitmapDrawable)localDrawable).getBitmap(), localDrawable.getIntrinsicWidth(), localDrawable.getIntrinsicHeight());
    // Left edge 8dp in from the side, bottom edge 2dp below the view's bottom, before insets and
    // offset are applied.
    this.fullScreenGuide.setBitmapPosition(DisplayUtils.dipToPx(8.0F), getHeight() - localBitmap.getHeight() + DisplayUtils.dipToPx(2.0F));
    this.fullScreenGuide.setBitmap(localBitmap);
  }
  
  public void refreshGuideImages()
  {
    updateFullGuideImage();
    updateBottomGuideImage();
  }
  
  public void checkAndShowGuide()
  {
    if ((this.guideShown) && (this.guideOneShown))
    {
      removeGuide();
      return;
    }
    // The show check is passed to ThreadUtils.execute with a 500 ms delay argument instead of
    // running inline.
    ThreadUtils.execute(new Runnable()
    {
      public void run()
      {
        final boolean bool;
        // Same conditions as shouldShowGuide except the persisted flag: no special or external
        // playback, not the Run or DRIVE style, blur level 2, a non-empty queue, not long audio,
        // and not short-video mode with SV support. Keep the two lists in step.
        if ((!PlaybackServiceUtil.isSpecialPlaying()) && (!PlaybackServiceUtil.isExternalPlaying()) && (PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.Run) && (PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.DRIVE) && (PlayerSettings.blurLevel == 2) && (PlaybackServiceUtil.getQueueSize() != 0) && (!PlayerSettings.isLongAudio()) && ((!PreferenceManager2.getInstance().isShortVideoEnabled()) || (!ContributeBtnManager.isSupportSvMode()))) {
          bool = true;
        } else {
          bool = false;
        }
        if (bool)
        {
          PlayerModeGuideView.this.setVisibility(View.VISIBLE);
          // post defers the refresh to the view's message queue so layout can supply a height; if
          // getHeight is still zero, both update methods do nothing.
          PlayerModeGuideView.this.post(new Runnable()
          {
            public void run()
            {
              PlayerModeGuideView.this.refreshGuideImages();
            }
          });
          return;
        }
        PlayerModeGuideView.this.setVisibility(View.GONE);
      }
    }, 500L);
  }
  
  public void removeGuide()
  {
    // Prefers letting the current PlayerFragment remove the guide; otherwise it detaches itself
    // from a ViewGroup parent. If neither applies, it stays in place.
    if ((PlayerSettings.getFragment() instanceof PlayerFragment)) {
      ((PlayerFragment)PlayerSettings.getFragment()).removeModeGuide();
    } else if ((getParent() instanceof ViewGroup)) {
      ((ViewGroup)getParent()).removeView(this);
    }
  }
  
  protected ModeGuidePresenter newPresenter()
  {
    return new ModeGuidePresenter(this);
  }
  
  public void setGuideView1TranslationY(float paramFloat)
  {
    this.fullScreenGuide.setOffsetY((int)paramFloat);
  }
  
  public void setGuideView2TranslationY(float paramFloat)
  {
    this.bottomGuide.setOffsetY((int)paramFloat);
  }
  
  public void dismissGuide()
  {
    // Visibility 8 is GONE, meaning the overlay is already dismissed, so repeated calls are
    // no-ops.
    if (getVisibility() == 8) {
      return;
    }
    if (this.fullScreenGuide.getVisibility() == 0)
    {
      ThreadUtils.execute(new Runnable()
      {
        public void run()
        {
          SettingPreferences.getInstance().writeBoolean("key_player_mode_guide_shown_one", true);
        }
      });
      this.guideOneShown = true;
      this.fullScreenGuide.setVisibility(View.GONE);
      this.bottomGuide.setVisibility(View.VISIBLE);
      return;
    }
    // Final step: both in-memory flags are set, the overlay is hidden and both bitmaps are
    // released, then the preferences are written and ModeGuideEvent 1 goes out on the default
    // EventBus, not PlayerEventBus.
    if (this.bottomGuide.getVisibility() == 0)
    {
      this.guideOneShown = true;
      this.guideShown = true;
      this.bottomGuide.setVisibility(View.GONE);
      setVisibility(View.GONE);
      this.fullScreenGuide.setBitmap(null);
      this.bottomGuide.setBitmap(null);
      ThreadUtils.execute(new Runnable()
      {
        public void run()
        {
          SettingPreferences.getInstance().writeBoolean("key_player_mode_guide_shown_one", true);
          SettingPreferences.getInstance().writeBoolean("key_player_mode_guide_shown", true);
          EventBus.getDefault().post(new PlayerModeGuideView.ModeGuideEvent((short)1));
        }
      });
    }
  }
  
  /** Whether the guide overlay is on screen now (dismissGuide hides it once both steps are done). */
  public boolean isShowing()
  {
    return getVisibility() == View.VISIBLE;
  }
  
  public boolean shouldShowGuide()
  {
    // Unlike checkAndShowGuide, this reads key_player_mode_guide_shown fresh from preferences,
    // ignores the _one flag and changes no visibility.
    return (!SettingPreferences.getInstance().readBoolean("key_player_mode_guide_shown", false)) && (!PlaybackServiceUtil.isSpecialPlaying()) && (!PlaybackServiceUtil.isExternalPlaying()) && (PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.Run) && (PlayerSettings.getCurrentStyle() != PlayStateHolder.BackgroundStyle.DRIVE) && (PlayerSettings.blurLevel == 2) && (PlaybackServiceUtil.getQueueSize() != 0) && (!PlayerSettings.isLongAudio()) && ((!PreferenceManager2.getInstance().isShortVideoEnabled()) || (!ContributeBtnManager.isSupportSvMode()));
  }
  
  private class GuideView2
    extends View
  {
    private Bitmap bitmap;
    private int bitmapInsetX;
    private int bitmapInsetY;
    private int bitmapX;
    private int bitmapY;
    private PlayerModeGuideView.GuideCallback callback;
    private int radius = 0;
    PlayerRippleView rippleView;
    private boolean rippleEnabled;
    /**
     * Square touch target around the hole, recomputed on every draw. It stays empty until the
     * first draw, and stays empty when the radius is 0, so touches then count as dismissals.
     */
    private Rect touchRect = new Rect();
    /**
     * Custom vertical offset applied in onDraw, separate from View.setTranslationY. It moves the
     * image, the hole and the touch square together.
     */
    private int translationY;
    
    public GuideView2(Context paramContext)
    {
      super(paramContext);
    }
    
    public int getRadius()
    {
      return this.radius;
    }
    
    public void setBitmapInsetX(int paramInt)
    {
      this.bitmapInsetX = paramInt;
    }
    
    public void setBitmapInsetY(int paramInt)
    {
      this.bitmapInsetY = paramInt;
    }
    
    public void setBitmapPosition(int paramInt1, int paramInt2)
    {
      this.bitmapX = paramInt1;
      this.bitmapY = paramInt2;
    }
    
    public void setGuideCallback(PlayerModeGuideView.GuideCallback paramGuideCallback)
    {
      this.callback = paramGuideCallback;
    }
    
    public void setOffsetY(int paramInt)
    {
      this.translationY = paramInt;
      invalidate();
    }
    
    public void setBitmap(Bitmap paramBitmap)
    {
      this.bitmap = paramBitmap;
      invalidate();
    }
    
    public void setRippleEnabled(boolean paramBoolean)
    {
      this.rippleEnabled = paramBoolean;
      // The radius comes from a dimension resource and is also passed, after 0, to initRipple.
      this.radius = getContext().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.player_guide_blank_radius);
      int blankRadius = this.radius;
      this.rippleView = new PlayerRippleView(getContext());
      this.rippleView.initRipple(0, blankRadius);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent)
    {
      // Action 0 is ACTION_DOWN. Every event is consumed by returning true, so touches do not
      // reach views under a visible overlay.
      if (paramMotionEvent.getAction() == 0) {
        // Because touchRect is never reassigned, the branch depends on callback. The bottom guide
        // confirms when the touch falls inside the hole square and dismisses otherwise, while the
        // callback-less guide goes straight to dismissGuide.
        if ((this.callback != null) && (this.touchRect != null))
        {
          float f1 = paramMotionEvent.getX();
          float f2 = paramMotionEvent.getY();
          if (this.touchRect.contains((int)f1, (int)f2)) {
            this.callback.onGuideConfirmed();
          } else {
            this.callback.onGuideDismissed();
          }
        }
        else
        {
          PlayerModeGuideView.this.dismissGuide();
        }
      }
      return true;
    }
    
    @Override
    protected void onDraw(Canvas paramCanvas)
    {
      super.onDraw(paramCanvas);
      if (this.bitmap == null) {
        return;
      }
      Paint localPaint = new Paint();
      // Draws into an offscreen layer (flag 31 is ALL_SAVE_FLAG), so the Porter-Duff modes below
      // combine only with the mask, not with content under the view.
      int j = paramCanvas.saveLayer(0.0F, 0.0F, getWidth(), getHeight(), localPaint, 31);
      Object localObject = new Rect(0, 0, getWidth(), getHeight());
      paramCanvas.drawBitmap(PlayerModeGuideView.this.createMaskBitmap(), null, (Rect)localObject, localPaint);
      // SRC_IN keeps drawn pixels only where the mask exists and scales them by the mask's alpha,
      // so the guide image replaces the dim area within its bounds.
      localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      paramCanvas.drawBitmap(this.bitmap, this.bitmapX - this.bitmapInsetX, this.bitmapY + this.translationY - this.bitmapInsetY, localPaint);
      // m sits one radius right of the bitmap's right edge and i one radius above its bottom edge.
      // Example: left 100, width 200, radius 20 gives m = 320; top 500, height 100 gives i = 580,
      // so touchRect becomes (300, 560, 340, 600).
      int m = this.bitmapX - this.bitmapInsetX + this.bitmap.getWidth() + this.radius;
      int i = this.bitmapY + this.translationY - this.bitmapInsetY + this.bitmap.getHeight();
      int k = this.radius;
      i -= k;
      localObject = this.touchRect;
      if (localObject != null) {
        ((Rect)localObject).set(m - k, i - k, m + k, i + k);
      }
      if (this.rippleEnabled)
      {
        // Colour 0 is fully transparent, and under SRC_IN it clears the layer inside the circle,
        // cutting a see-through hole in the mask.
        localPaint.setColor(0);
        paramCanvas.drawCircle(m, i, this.radius, localPaint);
      }
      localPaint.setXfermode(null);
      paramCanvas.restoreToCount(j);
      // The ripple is drawn after the layer is restored, so it sits on top of the hole instead of
      // being masked.
      if (this.rippleEnabled)
      {
        localObject = this.rippleView;
        if (localObject != null)
        {
          ((PlayerRippleView)localObject).setCenter(m, i);
          this.rippleView.drawRipples(paramCanvas);
        }
        // keep redrawing so the ripple animates
        ThreadUtils.execute(new Runnable()
        {
          public void run()
          {
            PlayerModeGuideView.GuideView2.this.invalidate();
          }
        }, 35L);
      }
    }
  }
  
  public static class ModeGuideEvent
    extends BaseEventBusEvent
  {
    public ModeGuideEvent(short paramShort)
    {
      super(paramShort);
    }
  }
  
  public static class ModeGuidePresenter
    extends BasePresenter<PlayerModeGuideView>
  {
    public ModeGuidePresenter(PlayerModeGuideView paramPlayerModeGuideView)
    {
      super(paramPlayerModeGuideView);
    }
    
    /**
     * Any play-state change re-runs checkAndShowGuide, which can show or hide the overlay as
     * playback conditions change.
     */
    public void onEventMainThread(PlayStateEvent paramPlayStateEvent)
    {
      if (getView() != null) {
        getView().checkAndShowGuide();
      }
    }
    
    public void onEventMainThread(PlayerMoreClickEvent paramPlayerMoreClickEvent)
    {
      if ((paramPlayerMoreClickEvent.type == 5) && (getView() != null)) {
        getView().dismissGuide();
      }
    }
    
    public void onEventMainThread(PlayerPresenter.PlayerEvent paramPlayerEvent)
    {
      if (getView() == null) {
        return;
      }
      short s = paramPlayerEvent.getWhat();
      // Only PlayerEvent what 1 or 11 re-runs the check; all other codes are ignored.
      if ((s == 1) || (s == 11)) {
        getView().checkAndShowGuide();
      }
    }
  }
  
  /**
   * Implemented only by the bottom guide's callback in initView: a touch inside the hole confirms,
   * and any other touch dismisses.
   */
  private static abstract interface GuideCallback
  {
    public abstract void onGuideConfirmed();
    
    public abstract void onGuideDismissed();
  }
}
