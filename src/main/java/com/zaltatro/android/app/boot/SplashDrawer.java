/*
 * Renders a splash screen onto a translucent SurfaceView that sits above other views, doing all
 * drawing on its own HandlerThread. There are three modes, each drawn by one self-rescheduling
 * runnable: a still bitmap or drawable, an animated Movie, or a transparent overlay over content
 * beneath (skip label, volume icon, beta badge, bottom logo or text). Each setter picks a mode by
 * clearing the other sources and cancelling the other runnables, then posts its runnable if the
 * surface exists; otherwise surfaceCreated posts it later. A CountDownTimer, started on the first
 * frame that has a positive duration, updates countDownRemaining. That value keeps the movie loop
 * alive and triggers one delayed redraw that reveals the skip label. release quits the thread and
 * ends all drawing.
 */
package com.zaltatro.android.app.boot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

/**
 * 接管Surface绘制Movie
 *
 */
public class SplashDrawer extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Also used as the name of the drawing HandlerThread.
	 */
	private static final String TAG = SplashDrawer.class.getSimpleName();

	/**
	 * The visibility flags are read on every frame. Their setters never repost anything, so a
	 * change shows only on the next scheduled draw.
	 */
	private boolean commissionLogoVisible = false;
	private boolean commissionVolumeVisible = false;
	private boolean bitmapFrameVisible = true;
	private boolean betaVisible;
	private boolean skipVisible;
	private boolean bottomVisible;
	private boolean videoMode = false;

	/**
	 * Becomes true after the configured skip delay. From then on each frame draws the skip label.
	 */
	private boolean skipReady = false;

	// surface是否创建
	private volatile boolean surfaceReady = false;
	// 视频已经绘制完成，但是surface还未销毁，此时倒计时器还在运作
	private volatile boolean movieFinished = false;
	/**
	 * Uptime of the first movie frame. A value of 0 means not started yet; resetMovie sets it back
	 * to 0.
	 */
	private long movieStartTime;
	/**
	 * Position in milliseconds passed to Movie.setTime for the next frame.
	 */
	private int movieTime;
	private Movie movie;
	private Bitmap bitmap;
	private Drawable drawable;

	/**
	 * Makes sure the movie loop posts the delayed skipReady flip only once, not on every 30 ms
	 * frame.
	 */
	private boolean skipTimerStarted = false;

	// 帧绘制工作线程，与主线程分离。
	protected HandlerThread workThread;
	/**
	 * Every runnable is posted through this handler, so frames are serialised on workThread.
	 */
	private DelayedHandler workHandler;

	// 倒计时相关
	private boolean countDownEnabled = false;
	/**
	 * Countdown length in milliseconds. A value of -1 or 0 means no countdown, so the skip-label
	 * reschedule never fires.
	 */
	private long duration = -1;
	/**
	 * Stays -1 until startCountDown runs, then holds the milliseconds left, and is 0 once the
	 * timer finishes.
	 */
	private volatile long countDownRemaining = -1;
	private CountDownTimer countDownTimer;

	private Runnable videoOverlayRunnable;
	private Runnable movieRunnable;
	private Runnable bitmapRunnable;
	/**
	 * Caller-supplied rectangles in view coordinates. Beyond placing the volume icon and skip
	 * label, they serve as the partial-redraw regions for lockCanvas.
	 */
	private Rect volumeRect;
	private Rect skipRect;

	private Bitmap betaBitmap;
	private Bitmap bottomLogo;
	private Bitmap bottomSingleLogo;
	private Bitmap bottomSlogan;

	private Paint bitmapPaint;

	private Matrix bitmapMatrix;

	private int screenWidth;

	private final int skipPaddingX = 30;
	private final int skipPaddingY = 20;

	private Paint defaultPaint = new Paint();
	private Paint skipTextPaint = new Paint();
	private Paint skipBackgroundPaint = new Paint();
	private String skipText = "跳过";

	/**
	 * Skip-label geometry cached by drawSkipText on its first call. Later changes to skipRect are
	 * not picked up.
	 */
	private float cornerRadiusX;
	private float cornerRadiusY;
	private RectF skipRoundRect;
	private float skipRadius;
	private float skipTextWidth;
	private float skipTextX;
	private float skipTextY;
	private boolean pendingFlag = false;
	private boolean skipInitialized = false;
	/**
	 * ARGB black at alpha 0x4C (76/255, about 30%) when normal and 0x99 (153/255, 60%) when
	 * pressed.
	 */
	private final int normalSkipColor = 0x4C000000;
	private final int pressedSkipColor = 0x99000000;
	private int skipColor = normalSkipColor;
	/**
	 * Set by disableDrawing. Every runnable checks it before rescheduling itself.
	 */
	private boolean stopped = false;

	private SkipButton skipButton = null;
	private VolumePack volumePack = null;

	/**
	 * The handler and runnables are built before the callback is registered, so surfaceCreated
	 * always finds workHandler ready. Z-order on top plus a TRANSLUCENT format lets cleared pixels
	 * show whatever lies beneath the view.
	 */
	public SplashDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
		this.getHolder().addCallback(this);
		setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	public VolumePack getCommissioVolumePack() {
		return volumePack;
	}

	public SplashDrawer(Context context) {
		this(context, null);
	}

	private void initialize() {
		// Creating the handler starts workThread through getWorkLooper.
		workHandler = new DelayedHandler(getWorkLooper());

		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);

		screenWidth = DisplayUtils.getScreenWidth(getContext());
		// Skip delay in seconds from config, defaulting to 1. Negative values become 0, so the
		// label would appear on the next run.
		int countDownSeconds = ConfigManager.getInstance().getInt(AppConstants.SPLASH_SKIP_DELAY_SECONDS, 1);
		if (countDownSeconds < 0) {
			countDownSeconds = 0;
		} else if (duration > 0 && countDownSeconds > (int) duration) {
			countDownSeconds = 1;
		}
		// Captured once here, so config changes after construction do not affect the delay.
		final int finalCountDownSeconds = countDownSeconds;
		// Overlay frame: clears the locked area to transparent and draws only the enabled
		// decorations. Its first run after the countdown starts schedules exactly one more run,
		// which draws the skip label.
		videoOverlayRunnable = new Runnable() {

			private long totalCost;
			Rect dirtyRect;

			@Override
			public void run() {

				if (surfaceReady) {
					long s = System.currentTimeMillis();
					SurfaceHolder holder = getHolder();
					// The dirty box runs from the volume rect's left, top and bottom edges to the
					// skip rect's right edge. It is built once, so both rects must be set before
					// the first frame that needs it.
					if (commissionVolumeVisible && skipRect != null && volumeRect != null) {

						if (dirtyRect == null) {
							dirtyRect = new Rect(volumeRect.left, volumeRect.top, skipRect.right, volumeRect.bottom);
						}
					}
					Canvas canvas;
					// checkBuffer is false for the first three frames across all modes, so those
					// lock the whole surface. After that only dirtyRect is redrawn, or skipRect if
					// there is no dirtyRect.
					if (checkBuffer()) {
						if (DebugLog.DEBUG) {
							DebugLog.logInfo("mVideoOverLayRunnable", "enlargeDirtyRect:" + dirtyRect + " mSkipRect:"
									+ skipRect);
						}
						canvas = holder.lockCanvas(dirtyRect == null ? skipRect : dirtyRect);
					} else {
						DebugLog.logInfo("mVideoOverLayRunnable", "notFullBuffer");
						canvas = holder.lockCanvas();
					}
					if (canvas == null) {
						return;
					}
					// CLEAR wipes the locked region to fully transparent. Without it, old label
					// pixels would stay over the content beneath.
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					long e = System.currentTimeMillis();
					if (SplashDrawer.this.betaVisible) {
						drawBeta(canvas);
					}
					if (SplashDrawer.this.skipVisible) {
						if (skipReady) {
							drawSkipText(canvas);
						}
						// startCountDown does nothing once a timer exists, so calling it on every
						// frame creates only one timer.
						if (duration > 0) {
							startCountDown();
						}
					}

					if (SplashDrawer.this.bottomVisible) {
						drawBottom(canvas);
					}

					if (SplashDrawer.this.commissionLogoVisible) {
						drawSkipButton(canvas);
					}

					if (SplashDrawer.this.commissionVolumeVisible) {
						drawCommissionVolume(canvas);
					}
					long end = System.currentTimeMillis();
					// surfaceReady is checked again because the surface may have been destroyed on
					// the UI thread while this frame was drawing.
					if (DisplayUtils.needCatchUnlockError()) {
						try {
							if (surfaceReady) {
								holder.unlockCanvasAndPost(canvas);
							}
						} catch (IllegalArgumentException ie) {
							DebugLog.logThrowable(ie);
						}
					} else {
						if (surfaceReady) {
							holder.unlockCanvasAndPost(canvas);
						}
					}
					totalCost = System.currentTimeMillis() - s;
					if (DebugLog.DEBUG) {
						DebugLog.logError("drawcost", (end - e) + "");
						DebugLog.logError("totalcost", totalCost + "");
					}
				}
				// One-shot reschedule: countDownRemaining turns positive only after startCountDown
				// ran, which needs skipVisible and a positive duration. With a configured delay of
				// 3, the label appears in a frame posted 3000 ms later. On that run skipReady is
				// already true, so nothing more is posted.
				if (!stopped && countDownRemaining > 0 && !skipReady) {
					workHandler.removeCallbacks(videoOverlayRunnable);
					skipReady = true;
					workHandler.postRunnableDelayed(videoOverlayRunnable, finalCountDownSeconds * 1000L);
				}
			}

		};

		// Movie frame loop that redraws about every 30 ms while the movie plays or the countdown
		// runs.
		movieRunnable = new Runnable() {
			private long costTime;
			private SurfaceHolder holder;

			@Override
			public void run() {

				try {
					if (surfaceReady && movie != null) {

						long s = System.currentTimeMillis();
						holder = getHolder();
						Canvas canvas = holder.lockCanvas();
						if (canvas != null) {
							long e = System.currentTimeMillis();
							drawMovie(canvas);
							if (SplashDrawer.this.skipVisible) {
								if (skipReady) {
									drawSkipText(canvas);
								}
								if (duration > 0) {
									startCountDown();
								}
								// Unlike the other modes, the loop already redraws continuously,
								// so it only needs to flip skipReady. The next frame then draws
								// the label.
								if (!skipTimerStarted) {
									skipTimerStarted = true;
									workHandler.postRunnableDelayed(new Runnable() {
										@Override
										public void run() {
											skipReady = true;
										}
									}, finalCountDownSeconds * 1000L);
								}

							}
							if (SplashDrawer.this.bottomVisible) {
								drawBottom(canvas);
							}
							long end = System.currentTimeMillis();
							if (surfaceReady) {
								holder.unlockCanvasAndPost(canvas);
							}
							costTime = System.currentTimeMillis() - s;
							if (DebugLog.DEBUG) {
								DebugLog.logError("drawcost", (end - e) + "");
								DebugLog.logError("totalcost", costTime + "");
							}
						}

					}

					// Advances the clock after drawing, so the next frame shows the new time. This
					// may call onMovieFinished, which can quit the thread.
					updateMovieTime();


				} catch (NullPointerException e) {
					DebugLog.logThrowable(e);
				} catch (IllegalStateException e){
					DebugLog.logThrowable(e);
				}
				// Once the movie ends, frames keep drawing the final image (movieTime equals the
				// duration) until the countdown reaches 0. The delay subtracts the last frame
				// cost: a 12 ms frame gives an 18 ms wait, and 40 ms gives 0. costTime keeps its
				// old value when lockCanvas returns null.
				if (!stopped && (!movieFinished || countDownRemaining > 0)) {
					// 避免重复消息
					workHandler.removeCallbacks(movieRunnable);
					workHandler.postRunnableDelayed(movieRunnable, Math.max(30 - costTime, 0));
				}

			}
		};

		// Still-image frame. It draws once, then once more after the skip delay so the label
		// appears. It does not loop.
		bitmapRunnable = new Runnable() {

			private long totalCost;

			@Override
			public void run() {
				totalCost = 0;
				try {
					if (surfaceReady) {
						// Returning here also skips the skip-label reschedule below, so no source
						// means no second frame.
						if (drawable == null && bitmap == null) {
							return;
						}
						long s = System.currentTimeMillis();
						SurfaceHolder holder = getHolder();
						Canvas canvas;
						if (checkBuffer()) {
							// After the first three full frames, only the skip label region is
							// redrawn, because only it changes.
							canvas = holder.lockCanvas(skipRect);
						} else {
							canvas = holder.lockCanvas();
						}
						if (canvas == null) {
							return;
						}
						long e = System.currentTimeMillis();
						if (SplashDrawer.this.bitmapFrameVisible) {
							drawBitmap(canvas);

						}

						if (SplashDrawer.this.betaVisible) {
							drawBeta(canvas);
						}

						if (SplashDrawer.this.skipVisible) {
							if (skipReady) {
								drawSkipText(canvas);
							}
							if (duration > 0) {
								startCountDown();
							}
						}
						if (SplashDrawer.this.commissionLogoVisible) {
							drawSkipButton(canvas);
						}

						if (SplashDrawer.this.bottomVisible) {
							drawBottom(canvas);
						}

						long end = System.currentTimeMillis();
						if (surfaceReady) {
							holder.unlockCanvasAndPost(canvas);
						}
						totalCost = System.currentTimeMillis() - s;
						if (DebugLog.DEBUG) {
							DebugLog.logError("drawcost", (end - e) + "");
							DebugLog.logError("totalcost", totalCost + "");
						}
					}
					if (!stopped && countDownRemaining > 0 && !skipReady) {
						workHandler.removeCallbacks(bitmapRunnable);
						skipReady = true;
						workHandler.postRunnableDelayed(bitmapRunnable, finalCountDownSeconds * 1000L);
					}

				} catch (Exception e) {
					DebugLog.logThrowable(e);
				}
			}
		};
	}

	private final int missLimit = 3;

	private int missCount = 0;

	/**
	 * missCount only ever goes up, stopping at missLimit. It is never reset, so a mode switch
	 * after three frames uses partial locks at once.
	 */
	private boolean checkBuffer() {
		if (isMissLimitReached()) {
			return true;
		} else {
			missCount++;
			return false;
		}
	}

	/**
	 * 前3次绘制锁定整个画布，之后只锁定脏区域
	 */
	private boolean isMissLimitReached() {
		// Example: after three calls to checkBuffer, missCount is 3 and this returns true for
		// good.
		return missCount >= missLimit;

	}

	/**
	 * 返回渲染线程looper，启动之前产生
	 */
	public Looper getWorkLooper() {
		// Lazy creation runs only once. HandlerThread.getLooper blocks until the started thread
		// has prepared its looper.
		if (workThread == null) {
			workThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_DISPLAY);
			workThread.start();
		}
		return workThread.getLooper();
	}

	private void updateMovieTime() {
		if (movie == null) {
			return;
		}
		// Example: with a 2000 ms movie started at uptime 10000, uptime 11500 gives movieTime
		// 1500, and uptime 12100 passes the duration, so it clamps to 2000 and finishes.
		long now = SystemClock.uptimeMillis();
		if (movieStartTime == 0) {
			movieStartTime = now;
		}
		int duration = movie.duration();
		// Movie reports 0 for unknown or single-frame content. That content is treated as lasting
		// one second.
		if (duration == 0) {
			duration = 1000;
		}
		if (now - movieStartTime > duration) {
			movieTime = duration;
			onMovieFinished();
		} else {
			movieTime = (int) ((now - movieStartTime) % duration);
		}
	}

	/**
	 * 绘制Movie
	 *
	 * @param canvas
	 */
	private void drawMovie(Canvas canvas) {
		if (canvas == null || movie == null) {
			return;
		}
		if (DebugLog.DEBUG) {
			DebugLog.logError("splash-boot", "drawing movie surface");
		}

		// Each axis scales on its own to fill the view, so aspect ratio is not kept. Example: a
		// 540x960 movie in a 1080x1920 view scales by 2 on both axes.
		float xScale = this.getMeasuredWidth() * 1.0f / movie.width();
		float yScale = this.getMeasuredHeight() * 1.0f / movie.height();
		movie.setTime(movieTime);

		canvas.save();
		canvas.scale(xScale, yScale);
		movie.draw(canvas, 0f, 0f);
		canvas.restore();

	}

	private void drawBitmap(Canvas canvas) {
		if (canvas == null || (bitmap == null && drawable == null)) {
			return;
		}
		if (DebugLog.DEBUG) {
			DebugLog.logError("splash-boot", "drawing bitmap surface");
		}
		canvas.save();
		// When both sources are set, the drawable wins, stretched to the measured size.
		if (drawable != null) {
			drawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
			drawable.draw(canvas);
		} else if (bitmap != null) {
			canvas.drawBitmap(bitmap, getBitmapMatrix(canvas, bitmap), bitmapPaint);
		}
		canvas.restore();
	}

	private Matrix getBitmapMatrix(Canvas canvas, Bitmap bitmap) {
		// Scale is computed from the first bitmap and view size only. Later bitmaps or layout
		// changes reuse this matrix.
		if (bitmapMatrix == null) {
			bitmapMatrix = new Matrix();
			float xScale = this.getMeasuredWidth() * 1.0f / bitmap.getWidth();
			float yScale = this.getMeasuredHeight() * 1.0f / bitmap.getHeight();
			bitmapMatrix.postScale(xScale, yScale);
		}
		return bitmapMatrix;
	}

	private void drawBeta(Canvas canvas) {

		Bitmap bitmap = getBetaBitmap();
		// Centred horizontally, with the top edge at 65% of the view height.
		float x = (this.getMeasuredWidth() - bitmap.getWidth()) * 0.5f;
		float y = this.getMeasuredHeight() * 0.65f;

		canvas.save();
		canvas.drawBitmap(bitmap, x, y, bitmapPaint);
		canvas.restore();
	}

	private Bitmap getBetaBitmap() {
		if (betaBitmap == null) {
			betaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dji);
		}
		return betaBitmap;
	}

	public void setSkipColorPressed() {
		skipColor = pressedSkipColor;
	}

	public void setSkipColorNormal() {
		skipColor = normalSkipColor;
	}

	public void setCommissionVolumeOn(boolean on) {
		// Kept so a VolumePack created later by drawCommissionVolume starts in this state.
		commissionVolumeOn = on;
		if (volumePack != null) {
			volumePack.setVolumeOn(on);
		}
	}

	private boolean commissionVolumeOn = false;


	private void drawCommissionVolume(Canvas canvas) {
		if (volumeRect == null) {
			return;
		}
		// A volume rect as wide as the screen is treated as unusable, and nothing is drawn.
		if (volumeRect.width() == screenWidth) {
			if (DebugLog.DEBUG) {
				DebugLog.logError("drawCommissionVolume", "mSkipRect.width() enlarger to ScreenWith,not reasonAble~ not use");
			}
			return;
		}

		// The pack is positioned once, with the icon centred in volumeRect and the radius set to
		// half the rect width using integer division (61 px gives 30).
		if (volumePack == null) {
			volumePack = new VolumePack(getContext());
			float x = volumeRect.centerX() - volumePack.getBitmap().getWidth() / 2;
			float y = volumeRect.centerY() - volumePack.getBitmap().getHeight() / 2;
			float rads = (volumeRect.right - volumeRect.left) / 2;
			volumePack.setPosition(x, y, rads);
			volumePack.setVolumeOn(commissionVolumeOn);
		}

		canvas.save();
		canvas.drawCircle(volumeRect.centerX(), volumeRect.centerY(), volumePack.getRadius(),
				volumePack.getCirclePaint());
		canvas.drawBitmap(volumePack.getIconBitmap(), volumePack.getIconX(), volumePack.getIconY(),
				volumePack.getIconPaint());
		canvas.restore();

	}

	private void drawSkipButton(Canvas canvas) {
		if (skipRect == null) {
			return;
		}
		// Layout is fixed on the first draw. The icon sits 11 dp from the view's left edge
		// whatever skipRect.left is, and the text starts 3 dp right of the icon.
		if (skipButton == null) {
			skipButton = new SkipButton(getContext());
			float bitmapX = DisplayUtils.dipToPx(getContext(), 11);
			float bitmapY = skipRect.centerY() - skipButton.getBitmap().getHeight() / 2;
			float skipTextX = bitmapX + skipButton.getBitmap().getWidth() + DisplayUtils.dipToPx(getContext(), 3);
			float skipTextY = skipRect.centerY()
					- ((skipButton.getTextPaint().ascent() + skipButton.getTextPaint().descent()) / 2);
			skipButton.setPosition(bitmapX, bitmapY, skipTextX, skipTextY);
		}

		canvas.save();
		canvas.drawBitmap(skipButton.getBitmap(), skipButton.getBitmapX(), skipButton.getBitmapY(), bitmapPaint);
		canvas.drawText(skipButton.getText(), skipButton.getTextX(), skipButton.getTextY(), skipButton.getTextPaint());
		canvas.restore();
	}

	private void drawSkipText(Canvas canvas) {
		if (skipRect == null) {
			return;
		}

		if (!skipInitialized) {
			skipInitialized = true;
			cornerRadiusX = DisplayUtils.dipToPx(getContext(), 12);
			cornerRadiusY = DisplayUtils.dipToPx(getContext(), 12);
			skipBackgroundPaint.setAntiAlias(true);
			skipTextPaint.setTextSize(DisplayUtils.dipToPx(getContext(), 12));
			skipTextPaint.setColor(Color.WHITE);
			skipTextPaint.setAntiAlias(true);
			skipTextWidth = skipTextPaint.measureText(skipText);
			skipTextX = skipRect.centerX() - skipTextWidth / 2;
			// Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
			// vertically. Example: ascent -28 and descent 8 move the baseline 10 px below the
			// centre.
			skipTextY = skipRect.centerY() - (skipTextPaint.ascent() + skipTextPaint.descent()) / 2;
			skipRadius = (skipRect.right - skipRect.left) / 2;
			skipRoundRect = new RectF(skipRect);
		}
		// Applied on every draw, so setSkipColorPressed or setSkipColorNormal shows up on the next
		// frame that draws the label.
		skipBackgroundPaint.setColor(skipColor);
		canvas.save();
		canvas.drawRoundRect(skipRoundRect, cornerRadiusX, cornerRadiusY, skipBackgroundPaint);
		canvas.drawText(skipText, skipTextX, skipTextY, skipTextPaint);
		canvas.restore();

	}

	private void drawBottom(Canvas canvas) {
		// Video mode draws one logo image; otherwise a centred text line is drawn.
		if (videoMode) {
			drawVideoModeLogo(canvas);
		} else {
			drawBottomText(canvas);
		}
	}

	private void drawVideoModeLogo(Canvas canvas) {
		canvas.save();

		Bitmap singleLogo = getBottomSingleLogo();
		int marginBottom = getMarginBottomForVideoMode();
		int sloganBitmapHeight = singleLogo.getHeight();
		float logoX = (this.getMeasuredWidth() - singleLogo.getWidth()) * 0.5f;
		// The logo's bottom edge sits marginBottom pixels above the view's bottom edge.
		float logoY = this.getMeasuredHeight() - sloganBitmapHeight - marginBottom;
		canvas.drawBitmap(singleLogo, logoX, logoY, bitmapPaint);
		canvas.restore();

	}

	private Bitmap getBottomSingleLogo() {
		if (bottomSingleLogo == null) {
			bottomSingleLogo = BitmapFactory.decodeResource(getResources(), R.drawable.dc4);
		}
		return bottomSingleLogo;
	}

	/**
	 * 视频播放过程中底部logo移动段距离
	 */
	private int getMarginBottomForVideoMode() {
		// Margins are raw pixels chosen by screen height: 1920 gives 50, 1280 gives 30, 800 gives
		// 20, and smaller screens give 14.
		int screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
		if (screenHeight >= 1500) {
			return 50;
		}
		if (screenHeight >= 1000) {
			return 30;
		}
		if (screenHeight >= 600) {
			return 20;
		}
		return 14;
	}

	private void drawBottomText(Canvas canvas) {

		canvas.save();
		// These settings change the shared bitmapPaint and stay in effect for every later bitmap
		// draw that uses it.
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setTextSize(getResources().getDimension(R.dimen.auz));
		bitmapPaint.setColor(getContext().getResources().getColor(R.color.a1k));

		int mBottomLayerHeight = (int) getResources().getDimension(
				com.zaltatro.common.R.dimen.kg_splash_bottom_layer_height);
		int mBottomLayerY = getMeasuredHeight() - mBottomLayerHeight;
		Paint.FontMetrics fontMetrics = bitmapPaint.getFontMetrics();
		// Example: a 100 px layer, a 40 px line box, 36 px from ascent to descent and 2 dp equal
		// to 6 px give a baseline 60 px below the layer top.
		float baseline = mBottomLayerY + (mBottomLayerHeight - (fontMetrics.bottom - fontMetrics.top)) / 2
				+ (fontMetrics.descent - fontMetrics.ascent) - DisplayUtils.dipToPx(getContext(), 2);// 减去控制下移
		String text = "纯粹的电音主场";
		// Seven is the length of the literal, so the whole string is measured and drawn, centred
		// horizontally.
		float measureText = bitmapPaint.measureText(text, 0, 7);
		canvas.drawText(text, 0, 7, (getMeasuredWidth() - measureText) / 2, baseline, bitmapPaint);

		canvas.restore();

	}

	private Bitmap getBottomLogo() {
		// Decodes once, scales to 115x30 dp, and keeps only the scaled copy; the decoded source is
		// recycled in finally.
		if (bottomLogo == null) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeResource(getResources(), com.zaltatro.common.R.drawable.splash_bottom_logo_icon);

				int newWidth = DisplayUtils.dp2px(115);
				int newHeight = DisplayUtils.dp2px(30);

				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				bottomLogo = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			} finally {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
		return bottomLogo;
	}

	private Bitmap getBottomSlogan() {
		// Same pattern as getBottomLogo, scaled to 95x15 dp.
		if (bottomSlogan == null) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bbr);

				int newWidth = DisplayUtils.dp2px(95);
				int newHeight = DisplayUtils.dp2px(15);

				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				bottomSlogan = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			} finally {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
		return bottomSlogan;
	}

	/**
	 * 外部主动调用开始绘制
	 *
	 * @param bitmap
	 * @param duration 可以通过duration== -1 或 0 来取消跳过按钮
	 *
	 */
	public void setBitmap(Bitmap bitmap, long duration) {
		// A duration of 0 or less means startCountDown never creates a timer, so the skip label
		// never shows.
		this.bitmap = bitmap;
		this.duration = duration;
		restartDrawing();
	}

	private void startCountDown() {
		// Only the first call with a positive duration creates a timer. countDownTimer is never
		// cleared, so an instance counts down at most once. Ticks every 5 ms.
		if (duration > 0 && countDownTimer == null) {
			if (DebugLog.DEBUG) {
				DebugLog.logVerbose(TAG, "countDown:" + duration);
			}
			countDownRemaining = duration;
			countDownTimer = new CountDownTimer(duration, 5) {

				@Override
				public void onTick(long millisUntilFinished) {
					countDownRemaining = millisUntilFinished;
				}

				@Override
				public void onFinish() {
					countDownRemaining = 0;
					if (DebugLog.DEBUG) {
						DebugLog.logInfo(TAG, "CountDownTimer onFinish");
					}
				}
			};
			countDownTimer.start();
		}
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		restartDrawing();
	}

	/**
	 * Stops the movie and overlay loops for a still image. It leaves skipReady and the timer as
	 * they are, so a restart shows the label at once if it was shown before.
	 */
	private void restartDrawing() {
		movie = null;
		workHandler.removeCallbacks(movieRunnable);
		workHandler.removeCallbacks(videoOverlayRunnable);

		// 未创建成功
		if (surfaceReady) {
			workHandler.postRunnable(bitmapRunnable);

		}
	}

	/**
	 * 当设置duration 时，就开启倒计时，
	 *
	 * @param duration 倒计时
	 */
	public void setCountDownMode(boolean enable, long duration) {
		// Clearing every image source makes surfaceCreated pick the overlay branch when the
		// surface appears later.
		this.countDownEnabled = enable;
		this.duration = duration;
		this.drawable = null;
		this.bitmap = null;
		this.movie = null;
		workHandler.removeCallbacks(bitmapRunnable);
		workHandler.removeCallbacks(movieRunnable);

		// 未创建成功
		if (surfaceReady) {
			workHandler.postRunnable(videoOverlayRunnable);
		}

	}

	public void setMovie(Movie movie, long duration) {
		// In debug builds movie must be non-null, since its duration is read here.
		if (DebugLog.isDebug()) {
			DebugLog.logDebug(TAG, "pushMovie:" + movie.duration());
		}
		this.drawable = null;
		this.bitmap = null;
		this.duration = duration;
		workHandler.removeCallbacks(bitmapRunnable);
		workHandler.removeCallbacks(videoOverlayRunnable);

		this.movie = movie;
		// Resetting makes playback time start from the first frame actually drawn, not from this
		// call.
		resetMovie();

		// 未创建成功
		if (surfaceReady) {
			workHandler.postRunnable(movieRunnable);
		}

	}

	public void setCommissionLogoVisible(boolean commissionLogoVisible) {
		this.commissionLogoVisible = commissionLogoVisible;
	}

	public void setCommissionVolumeVisible(boolean commissionVolumeVisible) {
		this.commissionVolumeVisible = commissionVolumeVisible;
	}

	public void setBetaVisible(boolean betaVisible) {
		this.betaVisible = betaVisible;
	}

	public void setSkipVisible(boolean skipVisible) {
		this.skipVisible = skipVisible;
	}

	public void setBitmapFrameVisible(boolean enable) {
		this.bitmapFrameVisible = enable;
	}

	public void setBottomVisible(boolean bottomVisible) {
		this.bottomVisible = bottomVisible;
	}

	public void setVideoMode(boolean videoMode) {
		this.videoMode = videoMode;
	}

	public void setVolumeRect(Rect rect) {
		this.volumeRect = rect;

	}

	public void setSkipRect(Rect rect) {
		this.skipRect = rect;

	}

	private void resetMovie() {
		movieStartTime = 0;
		movieFinished = false;
		movieTime = 0;

	}

	private void onMovieFinished() {
		// Sets movieFinished, which lets the movie loop stop once the countdown is over.
		if (!movieFinished) {
			movieFinished = true;
		}
		// Once no countdown is left, quits the work thread, so nothing posted to workHandler
		// afterwards runs.
		if (countDownRemaining <= 0) {
			release();
		}
	}

	public void release() {
		// videoOverlayRunnable is not removed here; quitting the thread stops it as well. Sources
		// are cleared so a later surfaceCreated posts nothing.
		workHandler.removeCallbacks(movieRunnable);
		workHandler.removeCallbacks(bitmapRunnable);
		if (workThread != null && workThread.isAlive()) {
			workThread.quit();
		}
		drawable = null;
		bitmap = null;
		movie = null;
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Surface now usable. Only one mode is started, checked in this order: drawable or bitmap
	 * first, then movie, then the countdown overlay.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (DebugLog.isDebug()) {
			DebugLog.logDebug("splash-boot", "surfaceCreated");
		}
		surfaceReady = true;
		if (drawable != null || bitmap != null) {
			workHandler.postRunnable(bitmapRunnable);

		} else if (movie != null) {
			workHandler.postRunnable(movieRunnable);

		} else if (countDownEnabled) {
			workHandler.postRunnable(videoOverlayRunnable);
		}
	}

	/**
	 * Reposts the overlay without resetting skipReady or the timer.
	 */
	public void restartCountDown() {
		if (countDownEnabled) {
			workHandler.postRunnable(videoOverlayRunnable);
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (DebugLog.isDebug()) {
			DebugLog.logDebug(TAG, "surfaceChanged");
		}
	}

	/**
	 * The flag is cleared first so a frame drawing on the work thread skips unlockCanvasAndPost.
	 * Pending frames are dropped, and surfaceCreated later restarts the current mode.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.surfaceReady = false;
		if (DebugLog.DEBUG) {
			DebugLog.logDebug(TAG, "surfaceDestroyed");
		}
		workHandler.removeCallbacks(bitmapRunnable);
		workHandler.removeCallbacks(movieRunnable);
		workHandler.removeCallbacks(videoOverlayRunnable);
	}

	/**
	 * Only stops rescheduling. A frame already queued or drawing still runs.
	 */
	public void disableDrawing() {
		this.stopped = true;
	}

	public static abstract class StateListener {

		public abstract void onShow();

		public abstract void onHide();


	}

	/**
	 * Thin wrappers that post onto the work looper given at construction.
	 */
	private class DelayedHandler extends SafeHandler {

		DelayedHandler(Looper looper) {
			super(looper);
		}

		public void postRunnable(Runnable runnable) {
			post(runnable);
		}

		public void postRunnableDelayed(Runnable runnable, long delayMillis) {
			postDelayed(runnable, delayMillis);
		}

	}

}
