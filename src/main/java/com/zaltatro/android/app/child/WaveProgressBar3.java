/*
 * A circular loading view that fills a circle with two layered, horizontally scrolling waves whose
 * level follows progress, with an optional percent label. Each onDraw clips to a circle, paints a
 * radial background, draws both waves, draws the text and then tries to start a Scroller pass.
 * computeScroll copies the scroller's x into scrollOffset and invalidates, so drawing and
 * scrolling keep each other going. setVisible shows or hides the view and starts or ends a
 * LoadingApmHelper measurement.
 */
package com.zaltatro.android.app.child;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.loading.LoadingApmHelper;

public class WaveProgressBar3
  extends View
  implements LoadingApmHelper.LoadingView
{
  /**
   * Progress in percent. It scales the wave level and the scroll duration and is printed rounded.
   */
  public float progress = 0.0F;
  /**
   * 0 means derive from the view width on the next draw; setWaveLength and setWaveHeight can
   * preset it.
   */
  private int waveLength = 0;
  private int waveHeight = 0;
  /**
   * Horizontal wave shift in pixels, from 0 toward waveLength, taken from the scroller.
   */
  private float scrollOffset = 0.0F;
  /**
   * Pixels the wave baseline has risen from the bottom edge.
   */
  private int progressOffset = 0;
  /**
   * Upper bound in ms for one scroll pass; see getScrollDuration.
   */
  private int scrollDuration = 2500;
  private Paint waveFillPaint;
  private Paint outlinePaint;
  private Paint circlePaint;
  private Paint textPaint;
  private Path clipPath;
  private Path wavePath;
  private ValueAnimator animator;
  private Scroller scroller;
  private Context context;
  private int waveLightColor1 = Color.parseColor("#67dfff");
  private int waveDarkColor1 = Color.parseColor("#0090ff");
  private int waveLightAlphaColor1 = Color.parseColor("#9967dfff");
  private int waveDarkAlphaColor1 = Color.parseColor("#990090ff");
  private int waveLightColor2 = Color.parseColor("#6667dfff");
  private int waveDarkColor2 = Color.parseColor("#660090ff");
  private int progressColor = Color.GREEN;
  private int backgroundColor = Color.GRAY;
  private int outlineColor = Color.parseColor("#64c4ff");
  private int textColor = Color.GRAY;
  private float outlineWidth = 1.0F;
  private float textSize = 40.0F;
  private boolean textFollowWave = false;
  private boolean textStopAtCenter = true;
  /**
   * Latched once the following text reaches the center; nothing in this class clears it.
   */
  private boolean textReached = false;
  private boolean textVisible = true;
  private LoadingApmHelper loadingHelper;
  private long startTime;
  
  public WaveProgressBar3(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.context = paramContext;
    readAttributes(paramContext, paramAttributeSet);
    initPaints();
  }
  
  public WaveProgressBar3(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    this.context = paramContext;
    readAttributes(paramContext, paramAttributeSet);
    initPaints();
  }
  
  /**
   * Multiplies by scaledDensity, so the user's font scale is included. Adding 0.5 rounds to
   * nearest: 40 at scaledDensity 3 gives 120.
   */
  private static int dpToPx(Context paramContext, float paramFloat)
  {
    float f = paramContext.getResources().getDisplayMetrics().scaledDensity;
    return (int)(f * paramFloat + 0.5F);
  }
  
  /**
   * Must run after readAttributes, because it copies the attribute-derived colors, stroke width
   * and text size into the paints.
   */
  private void initPaints()
  {
    this.wavePath = new Path();
    this.clipPath = new Path();
    this.waveFillPaint = new Paint();
    this.waveFillPaint.setColor(this.progressColor);
    this.waveFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    this.waveFillPaint.setAntiAlias(true);
    this.outlinePaint = new Paint();
    this.outlinePaint.setColor(this.outlineColor);
    this.outlinePaint.setStyle(Paint.Style.STROKE);
    this.outlinePaint.setStrokeWidth(this.outlineWidth);
    this.outlinePaint.setAntiAlias(true);
    this.circlePaint = new Paint();
    this.circlePaint.setColor(this.backgroundColor);
    this.circlePaint.setStyle(Paint.Style.FILL);
    this.circlePaint.setAntiAlias(true);
    this.textPaint = new Paint();
    this.textPaint.setColor(this.textColor);
    this.textPaint.setTextSize(this.textSize);
    this.textPaint.setTextAlign(Paint.Align.CENTER);
    this.textPaint.setAntiAlias(true);
  }
  
  /**
   * Reads styleable indices 0 to 5, with the field values as fallbacks. The default text size is
   * first scaled from 40, then replaced by index 4 when it is set; getDimension returns pixels.
   */
  private void readAttributes(Context paramContext, AttributeSet paramAttributeSet)
  {
    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, ResourceIds.Styleable.dO);
    this.progressColor = localTypedArray.getColor(0, this.progressColor);
    this.backgroundColor = localTypedArray.getColor(1, this.backgroundColor);
    this.outlineColor = localTypedArray.getColor(2, this.outlineColor);
    this.textColor = localTypedArray.getColor(3, this.textColor);
    this.outlineWidth = localTypedArray.getDimension(5, this.outlineWidth);
    this.textSize = dpToPx(paramContext, this.textSize);
    this.textSize = localTypedArray.getDimension(4, this.textSize);
    localTypedArray.recycle();
  }
  
  protected void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
    clipToCircle(paramCanvas);
    drawCircleBackground(paramCanvas);
    drawWaves(paramCanvas);
    if (this.textVisible) {
      drawPercentText(paramCanvas);
    }
    // Runs on every frame. A new pass starts only once the previous one has finished, which keeps
    // the scroll loop going.
    startScrolling();
  }
  
  private void clipToCircle(Canvas paramCanvas)
  {
    this.clipPath.reset();
    // The radius is width/2, so in a non-square view the circle is sized by width and centered on
    // the height.
    this.clipPath.addCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, Path.Direction.CW);
    paramCanvas.clipPath(this.clipPath);
  }
  
  private void drawCircleBackground(Canvas paramCanvas)
  {
    int[] arrayOfInt = { Color.parseColor("#FFEDFBFF"), Color.parseColor("#FFCEEDFF"), Color.parseColor("#FFB9E6FF") };
    float[] arrayOfFloat = { 0.0F, 0.7F, 0.9F };
    // Rebuilt on each draw from the current size, so a resize needs no extra handling.
    RadialGradient localRadialGradient = new RadialGradient(getWidth() / 2, getHeight() / 2, getWidth() / 2, arrayOfInt, arrayOfFloat, Shader.TileMode.CLAMP);
    this.circlePaint.setShader(localRadialGradient);
    paramCanvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, this.circlePaint);
  }
  
  private void drawWaves(Canvas paramCanvas)
  {
    // Example: width 300 gives waveLength 500 and waveHeight 41.
    if (this.waveLength == 0) {
      this.waveLength = (getWidth() * 5 / 3);
    }
    if (this.waveHeight == 0) {
      this.waveHeight = (this.waveLength / 12);
    }
    if (this.animator == null) {
      // Recomputed from progress while animator is null. With height 300, waveHeight 41 and
      // progress 50, this gives round(0.5 × 341) = 171 px of rise.
      this.progressOffset = Math.round(this.progress / 100.0F * (getHeight() + this.waveHeight));
    }
    this.wavePath.reset();
    // Starts one wavelength left of the view, shifted by scrollOffset. The shape repeats every
    // waveLength, so when a pass ends and the offset goes back to 0, the wave looks continuous.
    this.wavePath.moveTo(-this.waveLength + this.scrollOffset, getHeight() + this.waveHeight / 2 - this.progressOffset);
    // Each pass adds one period, a trough then a crest of half a wavelength each. With width 300
    // and waveLength 500 it runs for i=0 and i=500, covering -500 to 500 plus the offset.
    for (int i = 0; i < getWidth() + this.waveLength; i += this.waveLength)
    {
      this.wavePath.rQuadTo(this.waveLength / 4, this.waveHeight, this.waveLength / 2, 0.0F);
      this.wavePath.rQuadTo(this.waveLength / 4, -this.waveHeight, this.waveLength / 2, 0.0F);
    }
    // Closes the shape along the bottom corners so the whole area under the surface is filled.
    this.wavePath.lineTo(getWidth(), getHeight());
    this.wavePath.lineTo(0.0F, getHeight());
    this.wavePath.close();
    // A vertical gradient from y=100 to y=waveLength, clamped beyond both ends.
    this.waveFillPaint.setShader(new LinearGradient(100.0F, 100.0F, 100.0F, this.waveLength, new int[] { this.waveLightColor1, this.waveDarkColor1 }, null, Shader.TileMode.CLAMP));
    paramCanvas.drawPath(this.wavePath, this.waveFillPaint);
    this.wavePath.reset();
    // After reset, the style and anti-aliasing from initPaints are applied again for the second
    // wave.
    this.waveFillPaint.reset();
    this.waveFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    this.waveFillPaint.setAntiAlias(true);
    // The second wave is shifted a quarter wavelength left, so its crests fall between the first
    // wave's.
    this.wavePath.moveTo(-this.waveLength + this.scrollOffset - this.waveLength / 4, getHeight() + this.waveHeight / 2 - this.progressOffset);
    for (int j = 0; j < getWidth() + this.waveLength; j += this.waveLength)
    {
      this.wavePath.rQuadTo(this.waveLength / 4, this.waveHeight, this.waveLength / 2, 0.0F);
      this.wavePath.rQuadTo(this.waveLength / 4, -this.waveHeight, this.waveLength / 2, 0.0F);
    }
    this.wavePath.lineTo(getWidth(), getHeight());
    this.wavePath.lineTo(0.0F, getHeight());
    this.wavePath.close();
    this.waveFillPaint.setShader(new LinearGradient(100.0F, 100.0F, 100.0F, this.waveLength, new int[] { this.waveLightColor2, this.waveDarkColor2 }, null, Shader.TileMode.CLAMP));
    paramCanvas.drawPath(this.wavePath, this.waveFillPaint);
  }
  
  private void drawPercentText(Canvas paramCanvas)
  {
    Paint.FontMetricsInt localFontMetricsInt = this.textPaint.getFontMetricsInt();
    // Baseline that centers the text vertically. With height 300, top -40 and bottom 10: (300 − 10
    // − 40) / 2 + 40 = 165.
    int i = (getMeasuredHeight() - localFontMetricsInt.bottom + localFontMetricsInt.top) / 2 - localFontMetricsInt.top;
    int j;
    if ((this.textFollowWave) && (!this.textReached))
    {
      // In follow mode the baseline sits on the wave surface at the center, corrected by the local
      // wave shape.
      j = getHeight() + this.waveHeight / 2 - this.progressOffset - getTextYPos();
      // Latches when the surface has risen above the centered baseline and the text is within 3 px
      // of it; after that the text stays centered.
      if ((this.textStopAtCenter) && (getHeight() + this.waveHeight / 2 - this.progressOffset < i) && (Math.abs(j - i) < 3)) {
        this.textReached = true;
      }
      paramCanvas.drawText(Math.round(this.progress) + "%", getWidth() / 2, j, this.textPaint);
    }
    else
    {
      paramCanvas.drawText(Math.round(this.progress) + "%", getWidth() / 2, i, this.textPaint);
    }
  }
  
  // Vertical offset of the wave surface at the horizontal center, so the text can follow the wave.
  private int getTextYPos()
  {
    float f1;
    int k;
    int m;
    float f2;
    // The three branches turn the center's position within the current period into f1, measured in
    // half-wavelengths.
    if (this.scrollOffset - getWidth() / 2 % this.waveLength > this.waveLength / 2)
    {
      f1 = (getWidth() / 2 % this.waveLength + this.waveLength - this.scrollOffset) * 1.0F;
      k = this.waveLength / 2;
      f1 /= k;
    }
    else if (getWidth() / 2 % this.waveLength - this.scrollOffset > this.waveLength / 2)
    {
      f1 = -((getWidth() / 2 % this.waveLength - this.scrollOffset - this.waveLength / 2) * 1.0F);
      k = this.waveLength / 2;
      f1 /= k;
    }
    else
    {
      f1 = (getWidth() / 2 % this.waveLength - this.scrollOffset) * 1.0F;
      k = this.waveLength / 2;
      f1 /= k;
    }
    // 2f(1−f) matches the quadratic half-wave, which peaks at half its control height: f1=0.5
    // gives 0.5 × −41, truncated to −20 px.
    if (f1 > 0.0F) {
      f2 = 2.0F * f1 * (1.0F - f1);
      m = -this.waveHeight;
    } else {
      f2 = 2.0F * (f1 + 1.0F) * (1.0F - (f1 + 1.0F));
      m = this.waveHeight;
    }
    return (int)(f2 * m);
  }
  
  private void startScrolling()
  {
    initScroller();
  }
  
  /**
   * Duration grows with progress: 50% of 2500 gives 1250 ms, 20% gives 500 and is raised to 1000,
   * and anything above 100% is capped at 2500.
   */
  private int getScrollDuration()
  {
    int i = Math.round(this.progress / 100.0F * this.scrollDuration);
    if (i > this.scrollDuration) {
      i = this.scrollDuration;
    } else if (i < 1000) {
      i = 1000;
    }
    return i;
  }
  
  /**
   * The first call creates the scroller and starts the first pass after 400 ms; later calls try to
   * start a pass at once.
   */
  private void initScroller()
  {
    if (this.scroller == null)
    {
      this.scroller = new Scroller(this.context, new LinearInterpolator());
      postDelayed(new Runnable()
      {
        public void run()
        {
          WaveProgressBar3.this.startScrollAnimation();
        }
      }, 400L);
    }
    else
    {
      startScrollAnimation();
    }
  }
  
  private void startScrollAnimation()
  {
    if ((this.scroller != null) && (this.scroller.isFinished()))
    {
      // Scrolls x from 0 to waveLength, one wave period, over the progress-based duration.
      this.scroller.startScroll(0, 0, this.waveLength, 0, getScrollDuration());
      postInvalidate();
    }
  }
  
  /**
   * Updates the offset only while a pass is running. The final step lands where isFinished is
   * already true, so it is skipped; the next pass then restarts from 0.
   */
  public void computeScroll()
  {
    if ((this.scroller != null) && (this.scroller.computeScrollOffset()) && (!this.scroller.isFinished()))
    {
      this.scrollOffset = this.scroller.getCurrX();
      postInvalidate();
    }
    super.computeScroll();
  }
  
  /**
   * Does not invalidate, so the new level appears on the next frame drawn by the scroll loop.
   */
  public void setProgress(int paramInt)
  {
    this.progress = paramInt;
  }
  
  /**
   * Takes effect only while it is nonzero; 0 makes the next draw derive it from the width again.
   */
  public void setWaveLength(int paramInt)
  {
    this.waveLength = paramInt;
  }
  
  public void setWaveHeight(int paramInt)
  {
    this.waveHeight = paramInt;
  }
  
  public void setTextVisible(boolean paramBoolean)
  {
    this.textVisible = paramBoolean;
  }
  
  public int getPageId()
  {
    return PageIdHelper.getPageId(this);
  }
  
  public long getTimestamp()
  {
    return PageIdHelper.getTimestamp(this);
  }
  
  public void setVisible(boolean paramBoolean)
  {
    // 0 and 8 are View.VISIBLE and View.GONE.
    setVisibility(paramBoolean ? 0 : 8);
    if (paramBoolean)
    {
      if (DebugLog.enabled) {
        DebugLog.log("WaveProgressBar", "setVisible() true: loading 开始");
      }
      this.loadingHelper = new LoadingApmHelper(this);
      this.startTime = SystemClock.elapsedRealtime();
    }
    else if (this.loadingHelper != null)
    {
      this.loadingHelper.onLoadingEnd();
      this.loadingHelper = null;
      if (DebugLog.enabled) {
        DebugLog.log("WaveProgressBar", "setVisible() false: loading 显示时长 " + (SystemClock.elapsedRealtime() - this.startTime));
      }
      this.startTime = 0L;
    }
  }
  
  /**
   * Returns the same fixed code for every instance.
   */
  public int getType()
  {
    return 118;
  }
}
