/*
 * Shows a floating pendant on the home screen from pushed messages and, when the launching intent
 * says a one-shot ad is present, first plays that ad's widget after an overlay animation run by
 * OneShotController. install and uninstall post jobs to an InstructionHandler queue, which also
 * handles message parsing, recording through PendantRecorder and policy checks; view work goes
 * through a main-looper Handler. While a one-shot widget is loading or showing, matching messages
 * are recorded but not displayed. When the widget times out or its resources fail to load, the
 * last recorded pendant is queried and shown if PendantShowPolicy allows. The volatile uninstalled
 * flag stops late background and main-thread work after uninstallJob clears both queues.
 */
package com.zaltatro.android.app.pendant;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.advertise.AdvertiseHelper;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.adjump.AdUnifiedJumper;
import com.zaltatro.android.msgcenter.JumpEntity;
import com.zaltatro.android.msgcenter.MessageNavigator;
import com.zaltatro.android.splash.cache.SplashUpdator;
import com.zaltatro.android.splash.oneshot.OneShotController;
import com.zaltatro.android.splash.oneshot.anim.OneShotAnimView;
import com.zaltatro.android.splash.oneshot.anim.zoom.ZoomAnimation;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListener2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * uninstall() fulfils PendantUninstallable; install() must run first, because only installJob
 * registers the message listener.
 */
public class HomePendantManager implements PendantUninstallable, INoProguard {

    /**
     * A message is handled only when its tag equals this value, ignoring case.
     */
    private static final String MSG_TAG = "home_pendant";

    /**
     * Supplies the host context for both pendant views, and the activity whose intent flags a
     * one-shot and whose system bars are hidden after the zoom.
     */
    AbsFrameworkFragment fragment;
    /**
     * Container both views attach to; its measured size places the one-shot target rect, and its
     * post queue gates viewReady.
     */
    private ViewGroup space;
    /**
     * Ball view for ordinary pendants; ShowPendantTask attaches it on first use and reuses it for
     * later messages.
     */
    private PendantBallView pendantUI;
    /**
     * GIF widget for the one-shot ad, created by PendantAnimTask; it stays null until then, which
     * is why close handling checks it.
     */
    private GifPendantView shotPedantUI;
    private PendantShowPolicy logic;
    /**
     * Holds the latest PendantItem; each valid new message, each pendant close and each one-shot
     * close overwrites it through record().
     */
    private PendantRecorder recorder;
    /**
     * Queue for message, record and close tasks; uninstallJob empties it.
     */
    private InstructionHandler scheduler;
    /**
     * Main-looper handler for view work: starting resource loads, the animation, pendant display
     * and the dismiss timer.
     */
    Handler mainThreadExecutor;
    /**
     * Set only by installJob; null when the intent flag is missing or the ad has no showable
     * widget.
     */
    OneShotAdEntity oneShotAdEntity;
    /**
     * True from install until the one-shot widget is dismissed or closed, or its resources fail to
     * load; while true, new pendants are stored silently.
     */
    boolean inOneShotDuration = false;
    /**
     * Volatile because background loaders, main-thread tasks and the scheduler queue all read it.
     */
    private volatile boolean uninstalled = false;


    //控件位置
    private final float LOCATE_Y = 0.7f;
    private static final String TAG = "HomePendantManager";


    /**
     * Builds its collaborators eagerly but registers nothing, so no message arrives until
     * install's job runs.
     */
    public HomePendantManager(AbsFrameworkFragment fragment, ViewGroup space) {
        this.fragment = fragment;
        this.space = space;
        pendantUI = new PendantBallView(fragment.getHostContext());
        logic = new PendantShowPolicy();
        recorder = new PendantRecorder();
        scheduler = new InstructionHandler(getClass().getSimpleName());
        mainThreadExecutor = new Handler(Looper.getMainLooper());

        pendantUI.setListener(uiCallback);
    }


    /**
     * Only queues installJob; registration and the one-shot check happen when that job runs.
     */
    public void install() {
        scheduler.post(installJob);
        if (DebugLog.DEBUG) {
            DebugLog.f(TAG, "install ts:" + System.currentTimeMillis());
        }
    }


    @Override
    public void uninstall() {
        // The flag flip and queue clearing happen inside uninstallJob, so callbacks can still
        // arrive until that job runs.
        scheduler.post(uninstallJob);
    }


    private Runnable installJob = new Runnable() {
        @Override
        public void run() {
            // Resets the flag so the manager can be installed again after an uninstall.
            uninstalled = false;
            MsgCenterManager.registerListener("TAG_ALL", msgCallback);

            oneShotAdEntity = handleOneShotIfNeed();
            // With a one-shot the stored pendant is not queried here; that query waits until the
            // one-shot period ends.
            if (haveOneShot()) {
                inOneShotDuration = true;
            } else {
                scheduleQueryLocalPendantMessage();
            }
        }
    };


    private boolean haveOneShot() {
        return oneShotAdEntity != null;
    }


    /**
     * Builds a type-5 message with a fixed id and JSON body and sends it down the normal display
     * path, where it is parsed, recorded and shown if the policy allows.
     */
    private void showDemoWidget() {
        MsgEntity msgEntity = new MsgEntity();
        msgEntity.msgid = 11111;
        msgEntity.addtime = 1581667070;
        msgEntity.msgtype = 5;

        JSONObject jsonObject = new JSONObject();
        try {
            // 60 * 60 * 24 * 30 evaluates to 2,592,000.
            jsonObject.put("expire", 60 * 60 * 24 * 30);
            jsonObject.put("pre_icon", "http://cdn.example/126592ef23922e4526213df5583a0d15.gif");
            jsonObject.put("icon", "http://cdn.example/38a419e0f13210d28ffea221f5138b59.gif");
            jsonObject.put("jump", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msgEntity.message = jsonObject.toString();

        notifyHomePendantMessageArrived(msgEntity);
    }


    /**
     * Both conditions must hold: the activity intent carries the one-shot flag and the
     * controller's entity has a showable widget. Resource loading starts before the entity is
     * returned and stored.
     */
    private OneShotAdEntity handleOneShotIfNeed() {
        Intent intent = fragment.getActivity().getIntent();
        if (!intent.getBooleanExtra("extra_key_have_oneshot", false)) {
            return null;
        }
        OneShotAdEntity item = OneShotController.getInstance().getAdEntity();
        if (item == null || !item.isShowableWidget()) {
            return null;
        }

        // entranceGif is decoded as a still bitmap for the zoom; repeatGif is loaded as the
        // animated drawable for the widget.
        startAsynLoadRes(item.widget.entranceGif, item.widget.repeatGif);

        return item;
    }


    private void startAsynLoadRes(String imgPath, String gifPath) {
        // Posted rather than run inline, so the load task starts from the main thread.
        mainThreadExecutor.post(new AsyncLoadResTask(imgPath, gifPath));
    }


    /**
     * Joins three readiness signals (view, picture, GIF). Whichever arrives last triggers the
     * render, and the finished flag keeps render or error handling to at most one outcome.
     */
    private class AsyncLoadResTask implements Runnable {

        public String picPath;
        public String gifPath;

        public AsyncLoadResTask(String picPath, String gifPath) {
            this.picPath = picPath;
            this.gifPath = gifPath;
        }


        @Override
        public void run() {
            loadResources(picPath, gifPath);
        }

        /**
         * Written from the main thread and from two background threads; tryFinish reads them under
         * the task's lock.
         */
        private boolean viewReady = false;
        private boolean picReady = false;
        private boolean gifReady = false;
        private boolean finished = false;

        private Bitmap picBitmap;
        private GifDrawable gifDrawable;


        /**
         * Trace: the view becomes ready first, then the GIF, then the picture. The first two calls
         * return early, and the third posts the render and sets finished.
         */
        private synchronized void tryFinish() {
            if (finished) {
                return;
            }
            if (!viewReady) {
                return;
            }
            if (!picReady) {
                return;
            }
            if (!gifReady) {
                return;
            }

            postRender();

            finished = true;
        }


        /**
         * Any missing or undecodable resource removes the one-shot overlay at once. Its ready flag
         * stays false, so no render follows, and the one-shot period ends with the stored pendant
         * queried.
         */
        private synchronized void onLoadError() {
            if (DebugLog.DEBUG) {
                DebugLog.f(TAG, "triggerResError");
            }
            // Runs before the finished check, so a second failing load still requests removal of
            // the overlay.
            OneShotController.getInstance().removeViewDelayed(0);
            if (finished) {
                return;
            }
            finished = true;
            // Ends the one-shot period so later messages display at once, then falls back to the
            // stored pendant unless uninstall has happened.
            inOneShotDuration = false;
            if (!uninstalled) {
                scheduleQueryLocalPendantMessage();
            }
        }


        private void postRender() {
            // Hands the decoded bitmap and drawable to the main thread, where the views are built.
            mainThreadExecutor.post(new PendantAnimTask(picBitmap, gifDrawable));
        }


        /**
         * Starts three independent signals; the two loads run on BackgroundExecutor threads and
         * may finish in either order.
         */
        private void loadResources(String picUrl, String gifUrl) {
            //待当前消息处理完后再标记视图就绪
            space.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewReady = true;
                    tryFinish();
                }
            }, 0);

            if (DebugLog.DEBUG) {
                DebugLog.f(TAG, "asynLoadRes ts:" + System.currentTimeMillis());
            }

            File dir = new File(StoragePaths.splashSlashDir);
            // The file name comes from the URL through SplashUtils.getOrEmpty inside the splash
            // directory. Nothing is downloaded here, so a missing file makes decodeFile return
            // null and takes the error path.
            final File picFile = new File(dir, SplashUtils.getOrEmpty(picUrl));
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_8888 keeps the alpha channel at four bytes per pixel.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    try {
                        bitmap = BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
                    } catch (OutOfMemoryError e) {
                        DebugLog.e(e);
                    }

                    if (bitmap != null) {
                        picReady = true;
                        picBitmap = bitmap;
                        tryFinish();
                    } else {
                        onLoadError();
                    }

                    if (DebugLog.DEBUG) {
                        DebugLog.f(TAG, "asynLoadRes Pic done ts:" + System.currentTimeMillis());
                    }
                }
            });

            // The same directory is used, built from the path string rather than the File above.
            final File gifFile = new File(StoragePaths.splashSlashDir, SplashUtils.getOrEmpty(gifUrl));
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    GifDrawable gifDrawable = null;
                    try {
                        // The GifDrawable File constructor throws IOException for a missing or
                        // invalid file; the drawable then stays null and onLoadError runs.
                        gifDrawable = new GifDrawable(gifFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (gifDrawable != null) {
                        gifReady = true;
                        AsyncLoadResTask.this.gifDrawable = gifDrawable;
                        tryFinish();
                    } else {
                        onLoadError();
                    }

                    if (DebugLog.DEBUG) {
                        DebugLog.f(TAG, "asynLoadRes Gif done ts:" + System.currentTimeMillis());
                    }
                }
            });

        }
    }


    /**
     * Runs on the main thread once all resources are ready: it builds the widget, runs the overlay
     * animation toward the widget's rect, then zooms and hands over to the widget.
     */
    class PendantAnimTask implements Runnable {
        Bitmap bitmap;
        private GifDrawable gifDrawable;
        /**
         * Both are filled by readGifSize before use.
         */
        private int width = 0;
        private int height;


        public PendantAnimTask(Bitmap node, GifDrawable speech) {
            bitmap = node;
            gifDrawable = speech;

        }


        @Override
        public void run() {
            // Skips all view creation once uninstall has set the flag.
            if (uninstalled) {
                return;
            }

            // The size is read first because both the widget and the target rect depend on it.
            readGifSize();
            GifPendantView view = createPendantView();
            // Stored so shotUiCallback's close handler can reset it.
            shotPedantUI = view;

            if (DebugLog.DEBUG) {
                DebugLog.f(TAG, "startAnim ts:" + System.currentTimeMillis());
            }

            // Example: a 1080x1920 container, a 200x200 GIF and a 45 px margin give left
            // 1080-200-45=835, top 1920*0.7+45=1389, rect (835,1389,1035,1589).
            Rect loc = computeRect(space, width, height, DisplayUtils.dipToPx(15.0f));
            OneShotController.getInstance().startAnimate(loc, null, new OneShotController.OneShotCallback() {
                @Override
                public void onSplashSkipped(final WindowManager windowManager, final View v) {

                }


                @Override
                public void onAnimFinished(final WindowManager windowManager, final View v) {
                    // Any other view type skips the zoom and only asks for the overlay to be
                    // removed.
                    if (!(v instanceof OneShotAnimView)) {
                        OneShotController.getInstance().removeViewDelayed(0);
                        return;
                    }

                    // The zoom animates the still entrance bitmap on the overlay view.
                    ZoomAnimation.startZoomAnimation(windowManager, (OneShotAnimView) v, bitmap,
                            new ZoomAnimation.AnimEndCallback() {
                                @Override
                                public void onFinished() {
                                    if (DebugLog.DEBUG) {
                                        DebugLog.f(TAG, "doAfterDone:" + System.currentTimeMillis());
                                    }
                                    // The overlay is removed as soon as the widget draws its first
                                    // frame, so the widget takes over where the overlay was.
                                    view.showWhenReady(oneShotAdEntity, new GifFirstImageView.DrawCallback() {
                                        @Override
                                        public void onDraw() {
                                            if (DebugLog.DEBUG) {
                                                DebugLog.f(TAG, "FirstFaceListener:" + System.currentTimeMillis());
                                            }
                                            OneShotController.getInstance().removeViewDelayed(0L);
                                        }
                                    });

                                    //保底逻辑，定时两秒移除
                                    v.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (DebugLog.DEBUG) {
                                                DebugLog.f(TAG, "保底逻辑移除oneShot：" + System.currentTimeMillis());
                                            }
                                            OneShotController.getInstance().removeViewDelayed(0);
                                        }
                                    }, 2000L);

                                    // The dismiss timer starts after the zoom, not at install.
                                    scheduleDismiss(view);

                                    DisplayUtils.hideSystemBars(fragment.getActivity());
                                }
                            });

                }
            });

        }

        /**
         * Attaches at LOCATE_Y and wires shotUiCallback, so clicks, closes and exposes reach the
         * ad handlers rather than the pendant ones.
         */
        private GifPendantView createPendantView() {
            GifPendantView pendantView = new GifPendantView(fragment.getHostContext());
            pendantView.show(space, LOCATE_Y);
            pendantView.setImages(bitmap, gifDrawable);
            pendantView.setListener(shotUiCallback);
            return pendantView;
        }


        private void readGifSize() {
            // Index 0 is the width and index 1 is the height.
            int[] size = PendantSizeUtils.computeSize(gifDrawable);
            width = size[0];
            height = size[1];
        }


        /**
         * Right-aligns the rect with the margin and places its top one margin below the LOCATE_Y
         * line, using measured sizes, so space must have been measured.
         */
        private Rect computeRect(final ViewGroup root, int width, int height, int productBottomHeight) {
            int left = root.getMeasuredWidth() - width - productBottomHeight;
            int top = (int) (root.getMeasuredHeight() * LOCATE_Y + productBottomHeight);
            Rect rect = new Rect(left, top, left + width, top + height);
            return rect;
        }

    }


    /**
     * Keeps the timer in delayDismissTask so a user close can cancel it. When it fires, it hides
     * the widget, ends the one-shot period and shows the stored pendant.
     */
    private void scheduleDismiss(final GifPendantView pendantView) {
        delayDismissTask = new Runnable() {
            @Override
            public void run() {
                if (pendantView != null) {
                    pendantView.reset(true);
                }
                inOneShotDuration = false;
                scheduleQueryLocalPendantMessage();
            }
        };

        // widget.time is taken as seconds: 5 gives 5000 ms, while 0 or a negative value falls back
        // to 10000 ms.
        mainThreadExecutor.postDelayed(delayDismissTask,
                oneShotAdEntity.widget.time > 0 ? oneShotAdEntity.widget.time * 1000 : 10 * 1000);
    }


    /**
     * Holds only the latest timer; handleClose removes it.
     */
    Runnable delayDismissTask;


    private Runnable uninstallJob = new Runnable() {
        @Override
        public void run() {
            uninstalled = true;
            MsgCenterManager.unregisterListener("TAG_ALL", msgCallback);
            // A null token clears every pending task and instruction, including queued message and
            // close tasks.
            scheduler.removeCallbacksAndInstructions(null);
            // Drops queued main-thread work such as a pending PendantAnimTask, ShowPendantTask or
            // dismiss timer.
            mainThreadExecutor.removeCallbacksAndMessages(null);
        }
    };


    /**
     * Scans from the last entry backwards and handles only the first tagged message found, so in a
     * batch only the latest pendant counts. Every path returns 0.
     */
    private MsgListener2 msgCallback = new MsgListener2() {
        @Override
        public int onNewMsgs(MsgEntity[] arr, boolean distributed, int type) {
            if (arr == null || arr.length <= 0) {
                return 0;
            }

            for (int i = arr.length - 1; i >= 0; i--) {
                MsgEntity entity = arr[i];
                if (entity != null && MSG_TAG.equalsIgnoreCase(entity.tag)) {
                    DebugLog.d("pendant", "onNewMsgs >> msg = " + entity);
                    // During the one-shot period the message is recorded without display; the end
                    // of the period then shows it through QueryLocalTask.
                    if (haveOneShot() && inOneShotDuration) {
                        //静默通知，先存起来
                        notifyHomePendantMessageArrived(entity, false);
                    } else {
                        notifyHomePendantMessageArrived(entity);
                    }

                    return 0;
                }
            }

            return 0;
        }
    };


    private void notifyHomePendantMessageArrived(MsgEntity entity) {
        notifyHomePendantMessageArrived(entity, true);
    }

    private void notifyHomePendantMessageArrived(MsgEntity entity, boolean show) {
        // Only type 5 is handled; other types are dropped before anything is queued.
        if (entity.msgtype != 5) {
            return;
        }

        scheduler.post(new NotifyMessageTask(entity, show));

    }

    final void scheduleQueryLocalPendantMessage() {
        scheduler.post(new QueryLocalTask());
    }


    /**
     * The policy check runs on the caller's thread; only the view work goes to the main thread.
     */
    private void begToDisplay(PendantItem entity) {
        DebugLog.d("pendant", "begToDisplay");
        if (!logic.shouldShow(entity)) {
            return;
        }

        mainThreadExecutor.post(new ShowPendantTask(entity));
    }


    private class QueryLocalTask implements Runnable {

        @Override
        public void run() {
            // Nothing shows when no record exists or the last record is not valid.
            PendantItem pre = recorder.getLast();
            if (pre == null || !pre.isValid()) {
                return;
            }

            begToDisplay(pre);
        }
    }


    /**
     * Parses and records a message on the scheduler queue, then shows it when showNow is set.
     */
    private class NotifyMessageTask implements Runnable {

        private MsgEntity msgEntity;
        private boolean showNow;


        private NotifyMessageTask(MsgEntity entity, boolean show) {
            msgEntity = entity;
            showNow = show;
        }

        @Override
        public void run() {
            PendantItem newItem = PendantItem.fromMsgEntity(msgEntity);
            // Unparseable or invalid messages leave the record untouched.
            if (newItem == null || !newItem.isValid()) {
                return;
            }

            PendantItem pre = recorder.getLast();
            if (pre != null) {
                // Carries the previous close time and id forward, so a new message does not erase
                // the record of the last close.
                newItem.setPreClose(pre.getPreClose());
                newItem.setPreId(pre.getPreId());
            }
            recorder.record(newItem);

            // On the silent path the item is only recorded; QueryLocalTask displays it later.
            if (showNow) {
                begToDisplay(newItem);
            }
        }
    }


    private class ShowPendantTask implements Runnable {

        private PendantItem pendantEntity;


        ShowPendantTask(PendantItem entity) {
            pendantEntity = entity;
        }

        @Override
        public void run() {
            // Attaches the ball view once; later messages reuse it.
            if (!pendantUI.isAttached()) {
                pendantUI.show(space, LOCATE_Y);
            }

            pendantUI.showWhenReady(pendantEntity);
        }

    }


    /**
     * Handlers for the ordinary ball view; each tag is cast to PendantItem.
     */
    private PendantViewBase.Listener uiCallback = new PendantViewBase.Listener() {
        @Override
        public void onItemClick(View v, Object tag) {
            handleItemClick(v, (PendantItem) tag);
        }


        @Override
        public void onExpose(Object tag) {
            handleExpose((PendantItem) tag);
        }

        @Override
        public void onClose(Object tag) {
            handleClose((PendantItem) tag);
        }


        public void handleItemClick(View v, PendantItem entity) {
            // A click with no jump target still reports the click statistic.
            JumpEntity jump = PendantItem.toJumpEntity(entity);
            if (jump != null) {
                MessageNavigator.navigate(fragment, jump, 5);
            }

            //report
            StatisticsEvent event = logic.createStatistic(entity, EasyTraceEvent.HOME_PENDANT_CLICK);
            StatisticsReporter.report(event);
        }


        public void handleClose(PendantItem entity) {
            // The view is hidden at once on the main thread, while recording the close waits on
            // the scheduler queue.
            pendantUI.reset(true);

            scheduler.post(new RecordDisplayTask(entity));

            //report
            StatisticsEvent event = logic.createStatistic(entity, EasyTraceEvent.HOME_PENDANT_CLOSE);
            StatisticsReporter.report(event);
        }


        public void handleExpose(PendantItem entity) {
            DebugLog.d("pendant", "onExposed");

            //report
            StatisticsEvent event = logic.createStatistic(entity, EasyTraceEvent.HOME_PENDANT_EXPOSE);
            StatisticsReporter.report(event);
        }

    };


    /**
     * Handlers for the one-shot widget; each tag is cast to OneShotAdEntity and may be null.
     */
    private PendantViewBase.Listener shotUiCallback = new PendantViewBase.Listener() {
        @Override
        public void onItemClick(View v, Object tag) {
            handleItemClick(v, (OneShotAdEntity) tag);
        }


        @Override
        public void onExpose(Object tag) {
            handleExpose((OneShotAdEntity) tag);
        }

        @Override
        public void onClose(Object tag) {
            handleClose((OneShotAdEntity) tag);
        }

        public void handleItemClick(View v, OneShotAdEntity adEntity) {
            if (adEntity == null) {
                DebugLog.d("pendant", "click fail! because memo null");
                return;
            }

            // Ad-side statistics go out before the jump and the app's own event after it.
            AdUnionStatistics.reportAsync(new AdSysUnionEntity(adEntity.aid, "click", "shot_home_widgets"));
            AdUnifiedJumper.jumpFromShotHomeWidget(MediaActivity.instance.get(), v, adEntity);

            //用户使用记录 广告点击处理
            StatisticsEvent event = new StatisticsEvent(fragment.getHostContext(),
                    EasyTraceKeys.ONESHOT_WIDGET_CLICK).setSvar1(String.valueOf(adEntity.aid));
            StatisticsReporter.report(event);
        }


        // Hides the widget, records the close, cancels the dismiss timer so it cannot later reset
        // the widget and requery, reports the close, and ends the one-shot period.
        public void handleClose(OneShotAdEntity adEntity) {
            if (shotPedantUI != null) {
                shotPedantUI.reset(true);
            }
            scheduler.post(new OneShotCloseTask(adEntity));

            mainThreadExecutor.removeCallbacks(delayDismissTask);

            StatisticsEvent event = new StatisticsEvent(fragment.getHostContext(),
                    EasyTraceKeys.ONESHOT_WIDGET_CLOSE).setSvar1(adEntity == null ? "" : String.valueOf(adEntity.aid));
            StatisticsReporter.report(event);

            // Later messages now display at once; no stored pendant is queried from here.
            inOneShotDuration = false;
        }


        public void handleExpose(OneShotAdEntity adEntity) {
            if (adEntity == null) {
                DebugLog.d("pendant", "onExposed fail! because memo null");
                return;
            }

            AdUnionStatistics.reportAsync(new AdSysUnionEntity(adEntity.aid, "expose", "shot_home_widgets"));
            AdvertiseHelper.reportExpose(adEntity.extraData);
            //用户使用记录 服端下行广告曝光处理
            StatisticsEvent event = new StatisticsEvent(fragment.getHostContext(),
                    EasyTraceKeys.ONESHOT_WIDGET_EXPOSE).setSvar1(String.valueOf(adEntity.aid));
            StatisticsReporter.report(event);
        }

    };


    /**
     * Writes the close marks for a pendant: the current time and the closed message's id.
     */
    private class RecordDisplayTask implements Runnable {

        private PendantItem pendantEntity;


        RecordDisplayTask(PendantItem entity) {
            pendantEntity = entity;
        }


        @Override
        public void run() {
            PendantItem newItem = recorder.getLast();
            if (newItem == null) {
                newItem = PendantItem.newEmpty();
            }

            //复用这条消息，因为是一样的
            if (newItem.isSameId(pendantEntity)) {
                // reset() runs only when the last record is the closed item itself.
                newItem.reset();
            }
            newItem.setPreClose(System.currentTimeMillis());
            newItem.setPreId(pendantEntity.msgId);

            // Overwrites the previous record, so only the latest close is kept.
            recorder.record(newItem);
        }

    }


    /**
     * Records a one-shot close and then tries to mark the ad as shown through SplashUpdator.
     */
    private class OneShotCloseTask implements Runnable {

        private OneShotAdEntity adEntity;


        OneShotCloseTask(OneShotAdEntity ad) {
            adEntity = ad;
        }

        @Override
        public void run() {
            PendantItem newItem = recorder.getLast();
            if (newItem == null) {
                newItem = PendantItem.newEmpty();
            }

            newItem.setPreClose(System.currentTimeMillis());
            // -1 is stored in place of a message id for a one-shot close.
            newItem.setPreId(-1);
            recorder.record(newItem);

            //上传adId
            if (adEntity != null && adEntity.aid > 0) {
                // Trace: checks run at about 0, 10 and 20 seconds. After the third failed check it
                // still sleeps 10 s, so the task can take about 30 s, and later scheduler tasks
                // wait meanwhile.
                int retry = 3;
                while (retry > 0) {
                    if (EnvManager.isSplashUpdateSuccess()) {
                        //update id
                        SplashUpdator updator = new SplashUpdator();
                        boolean result = updator.markSplashShown(adEntity.aid);
                        DebugLog.f("HomePedantManager", "updateOneShotClose result:" + result);
                        break;
                    }

                    retry -= 1;
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
