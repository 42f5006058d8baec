/*
 * Prepares and shows a full-window overlay view that plays the one-shot splash animation over an
 * activity. preloadRes decodes the cover and background images ahead of time. showOneShot builds a
 * OneShotAnimView, schedules it to be added to the window after a short delay, and schedules its
 * removal after 10 seconds if it is still attached. startAnimate cancels that pending work, adds
 * the view if the delay has not yet passed, and then either reports a skip or starts the
 * animation. All of this runs on one background HandlerThread and shares state through fields, so
 * showOneShot has to run before startAnimate, updateTargetView and removeViewDelayed, which all
 * read animView.
 */
package com.zaltatro.android.splash.oneshot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.boot.splash.BootSplashManager;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.oneshot.anim.OneShotAnimView;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.android.splash.SplashManager2;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.systembar.SystemBarHelper;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class OneShotController {
	/**
	 * Base delay before the overlay appears; the constructor lowers it to 450 on Android P and
	 * above. The view is added after showDelayMs * coverRatio, e.g. 700 * 0.5 = 350 ms, or 225 ms
	 * on P+.
	 */
	public static long showDelayMs = 700;

	private static volatile OneShotController instance;
	private boolean clicked = false;
	private Handler handler;
	private HandlerThread handlerThread;

	public static boolean hasInstance() {
		return instance != null;
	}

	/**
	 * This writes the static delay, so the change is visible to getShowDelay callers as soon as
	 * the singleton exists.
	 */
	private OneShotController() {
		if (DisplayUtils.getSdkInt() >= Build.VERSION_CODES.P) {
			showDelayMs = 450;
		}
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Creates and starts the thread lazily. Because the instance initializer calls this before the
	 * constructor body runs, handler is always bound to this thread's looper.
	 */
	public Looper getThreadLooper() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread("OneShotController", Process.THREAD_PRIORITY_DISPLAY);
			handlerThread.start();
		}
		return handlerThread.getLooper();
	}
	{
		handler = new SafeHandler(getThreadLooper());
	}

	/**
	 * Double-checked locking: the volatile field makes a fully constructed instance visible to
	 * threads that skip the synchronized block.
	 */
	public static OneShotController getInstance() {
		if (instance == null) {
			synchronized (OneShotController.class) {
				if (instance == null) {
					instance = new OneShotController();
				}
			}
		}
		return instance;
	}

	private OneShotAnimView animView;
	private OneShotAdEntity adEntity = null;
	private Bitmap coverBitmap = null;
	private Bitmap targetBitmap = null;
	private Bitmap backgroundBitmap = null;

	private WindowManager windowManager;
	private int[] decorLocation = new int[2];
	/**
	 * Slots 0 and 1 hold the overlay's on-screen x and y. Slot 2 is a flag that is set to 1 once
	 * the post-layout location has been read, so adjustToWindow can skip a second read.
	 */
	private int[] viewLocation = new int[3];
	private float coverRatio = 0.5f;

	public Bitmap getBackgroundBitmap() {
		return backgroundBitmap;
	}

	public void preloadResAsync(final int splashType, final String res1,
			final String res2) {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				preloadRes(splashType, res1, res2);
			}
		});
	}

	public void preloadRes(int splashType, String res1, String res2) {
		// Type 5 reads res1 from splashDir and every other type reads it from splashSlashDir; res2
		// always comes from splashSlashDir.
		File res1File =new LocalFile(splashType==5?StoragePaths.splashDir:StoragePaths.splashSlashDir, SplashUtils.getOrEmpty(res1));
		File res2File = new LocalFile(StoragePaths.splashSlashDir , SplashUtils.getOrEmpty(res2));
		if (res1File.exists()) {
			BufferedInputStream bInput = null;
			try {
				bInput = new BufferedInputStream(new FileInputStream(res1File));
				// decodeStream returns null for data it cannot decode, which leaves coverBitmap
				// null and the view gets no cover image.
				coverBitmap = BitmapFactory.decodeStream(bInput);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (bInput != null) {
					try {
						bInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			DebugLog.e("OneShotController", "preLoadRes res1File not exists!");
		}
		if(res2File.exists()){
			BufferedInputStream bInput = null;
			try {
				bInput = new BufferedInputStream(new FileInputStream(res2File));
				backgroundBitmap = BitmapFactory.decodeStream(bInput);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (bInput != null) {
					try {
						bInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (backgroundBitmap != null) {
				// With a radius of 0 this is a plain ARGB_8888 copy. If the background fails to
				// decode, targetBitmap keeps whatever value it had before.
				targetBitmap = OneShotUtils.roundCorners(backgroundBitmap, 0);
			}
		}else {
			DebugLog.e("OneShotController", "preLoadRes res2File not exists!");
		}
	}

	public void showOneShot(final Activity activity) {
		if (activity == null) {
			DebugLog.e("OneShotController", "Activity null,addView2Decor fail");
			return;
		}
		if (activity.isFinishing()) {
			DebugLog.e("OneShotController",
					"Activity isFinishing,addView2Decor fail");
			return;
		}
		activity.getWindow().getDecorView().getLocationOnScreen(decorLocation);
		windowManager = activity.getWindowManager();
		animView = new OneShotAnimView(activity, getAdPosition());
		animView.setCoverRes(coverBitmap);
		// Resetting the flag keeps a click from an earlier show from turning the next animation
		// into a skip.
		clicked = false;
		// Kept in a field so startAnimate can run it at once if the delay has not elapsed.
		// startAnimate also clears the handler, so the delayed post cannot add the view a second
		// time.
		pendingAddView = new Runnable() {
			@Override
			public void run() {
				animView.setWindowManager(windowManager);
				// Full-size application window: -1 is MATCH_PARENT for both sizes and -2 is
				// PixelFormat.TRANSPARENT. The flags value 0 is replaced just below.
				WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(-1, -1, WindowManager.LayoutParams.TYPE_APPLICATION, 0, -2);
				if (DisplayUtils.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
					SystemBarHelper.getInstance().prepareSystemBar();
					localLayoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
				} else {
					localLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
				}
				windowManager.addView(animView, localLayoutParams);
				// Posted so the location is read after the view has been laid out. If the window
				// does not start at y = 0, for example below the status bar, the cover is moved to
				// the top.
				animView.post(new Runnable() {
					@Override
					public void run() {
						animView.getLocationOnScreen(viewLocation);
						viewLocation[2] = 1;
						if (!isAtTopOfScreen(viewLocation)) {
							animView.moveCoverToTop();
						}
						DebugLog.i("OneShotController", String.format(
								Locale.CHINA, "OneShotView1 :%d--->x坐标,%d--->y坐标",
								viewLocation[0],viewLocation[1]));
					}
				});
				animView.setCoverWraperClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							DataCollector.getInstance().trackClick(v);
						} catch (Throwable ignored) {
						}
						// startAnimate reads this flag to choose the skip path instead of the
						// animation.
						clicked = true;
						// Splash click state changes only when the boot splash is showable for the
						// current MediaActivity.
						if (BootSplashManager.getInstance().isShowable(MediaActivity.instance.get())) {
							SplashManager2.getInstance().setClicked(true);
							BootSplashManager.getInstance().setSplashVisible(false);
						}
						DebugLog.i("OneShotController", "traceSplashClick onClick");
					}
				});
				if (DebugLog.isDebug()) {
				animView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							DataCollector.getInstance().trackClick(v);
						} catch (Throwable ignored) {
						}
						DebugLog.i("OneShotController", "oneShotAnimView onClick");
					}
				});
				}
				
			}
		};
		getHandler().postDelayed(pendingAddView, (int)(showDelayMs*coverRatio));
		// Fallback cleanup: if the overlay is still attached after 10 s, it is removed.
		// startAnimate's removeCallbacksAndMessages also cancels this task.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (windowManager == null) {
					DebugLog.e("OneShotController",
							"remove Error because windowManager null");
					return;
				}
				if (animView.getParent() != null) {
					windowManager.removeViewImmediate(animView);
					if (DebugLog.isDebug()) {
						ToastUtils.show(activity, "oneShot 底图异常移除");
					} else {
						DebugLog.e("OneShotController", "oneShot 底图异常移除");
					}
				}
			}
		}, 10000);
	}
	/**
	 * Returns the first matching placement in the order checked; a null entity or no match gives
	 * "unknow".
	 */
	private String getAdPosition() {
		if(adEntity==null){
			return "unknow";
		}
		if(adEntity.isSongListHead()){
			return "song_list_head";
		}
		if(adEntity.isRadioBanner()){
			return "radio_banner";
		}
		if(adEntity.isLiveTabReco()){
			return "live_tab_reco";
		}
		if(adEntity.isHomeWidgets()){
			return "home_widgets";
		}
		return "unknow";
	}
	

	public static long getShowDelay() {
			return showDelayMs;
	}

	/**
	 * Posted to the handler thread so it runs after any creation work already queued there;
	 * animView must already exist.
	 */
	public void updateTargetView(final Context context) {
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				animView.setTargetRes(targetBitmap);
			}

		}, 0);
	}

	public void startAnimate(final Rect rect, final ImageView splashContainer,
			final OneShotCallback callback) {
		// Drops every queued message: the delayed add, the 10 s removal and any pending target
		// update.
		getHandler().removeCallbacksAndMessages(null);
		// Taking the runnable and clearing the field means this path can add the view at most
		// once.
		final Runnable addView = pendingAddView;
		pendingAddView = null;
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				DebugLog.i("OneShotController", "start animate");
				if (addView != null && animView != null && animView.getParent() == null) {
					addView.run();
				}
				// Blocks the handler thread, pausing 10 ms per check, until the view is attached
				// to a window.
				while (animView == null || animView.getParent() == null) {
					synchronized (animLock) {
						try {
							animLock.wait(10);
							Log.e("OneShotController", "oneShotAnimView wait!");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// The cover was tapped before the animation began, so the skip callback is
				// delivered on the main thread and no animation runs.
				if (clicked) {
					new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onSplashSkipped(windowManager, animView);
							}
						}
					});
					return;
				}
				animView.setVisibility(View.VISIBLE);
				animView.startAnimation(adjustToWindow(rect), splashContainer,
						callback);

				// 动画开始后不再响应封面点击
				animView.setCoverWraperClickListener(null);
			}

			// Converts the rectangle into the overlay's coordinates and changes the passed Rect in
			// place. For example, with the view at y = 72, top 300 and bottom 500 become 228 and
			// 428; a view at y = 0 leaves it unchanged.
			private Rect adjustToWindow(Rect rect) {
				if (viewLocation[2] != 1) {
					animView.getLocationOnScreen(viewLocation);
					DebugLog.i("OneShotController", String.format(Locale.CHINA,
							"OneShotView2 :%d--->x坐标,%d--->y坐标",viewLocation[0], viewLocation[1]));
				}
				if (isAtTopOfScreen(viewLocation)) {
					return rect;
				} else {
					rect.top -= viewLocation[1];
					rect.bottom -= viewLocation[1];
					return rect;
				}
			}
		});
	}

	private final Object animLock = new Object();
	private Runnable pendingAddView;

	/**
	 * Removal runs on the handler thread after the delay and does nothing if the view is already
	 * detached.
	 */
	public void removeViewDelayed(long delay) {
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (windowManager == null) {
					DebugLog.e("OneShotController",
							"remove Error because windowManager null");
					return;
				}
				if (animView.getParent() != null) {
					windowManager.removeViewImmediate(animView);
				} 
			}
		}, delay);
	}

	/**
	 * Only the y coordinate is checked; an array shorter than 2 counts as not at the top.
	 */
	public static boolean isAtTopOfScreen(int[] location) {
		return location.length >= 2 && location[1] == 0;
	}

	public OneShotAdEntity getAdEntity() {
		return adEntity;
	}

	public void clearAdEntity() {
		
		if(adEntity!=null){
		adEntity = null;
		DebugLog.i("OneShotController", "clear success");
		}else {
			DebugLog.i("OneShotController", "clear fail.beacuse oneShotAdEntity is null yet");
		}
	}
	
	public void setAdEntity(int type,String x, SplashAd.OneShotAd oneShotAd) {
			// The show count is clamped right after creation, so callers of getAdEntity only see a
			// sequence from 1 to 6.
			adEntity = OneShotAdEntity.create(type, x, oneShotAd);
			clampShowCount(adEntity);
	}

	/**
	 * Clamps the sequence to 1..6 in place, e.g. 0 becomes 1 and 9 becomes 6.
	 */
	private void clampShowCount(OneShotAdEntity adEntity2) {
			if (adEntity2.sequence < 1) {
				adEntity2.sequence = 1;
			}
			if (adEntity2.sequence > 6) {
				adEntity2.sequence = 6;
			}
	}

	/**
	 * onSplashSkipped is called by this class on the main thread when the cover was clicked before
	 * the animation started.
	 */
	public interface OneShotCallback {
		void onSplashSkipped(WindowManager wm, View view);

		void onAnimFinished(WindowManager wm, View view);
	}
}
