/*
 * Plays configured frame-sequence animations as image views inside a full-size FrameLayout that is
 * added to a parent view group. start validates the config, builds one BitmapFrameLoader per item
 * directory and loads them all; when the pending-load counter reaches zero, loop and single items
 * start playing and combo items are queued on a main-looper Handler, spaced by each item's offset.
 * addPlayCount raises loop counts for single items and queues more combo plays. Views are sized
 * and placed from the parent's measured size, optional listen rects and random offsets, and each
 * view is removed when it ends. Any load or render error, or a call to stop, releases everything
 * once; enabled is set to true only in the constructor, so an instance plays one session.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.allinone.base.animationrender.core.interact.core.BitmapFrameLoader;
import com.zaltatro.fanxing.allinone.base.animationrender.core.interact.core.FrameInfo2;
import com.zaltatro.fanxing.allinone.base.animationrender.core.interact.core.InteractImageView;
import com.zaltatro.fanxing.allinone.base.animationrender.core.interact.core.NoOpListener;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.bean.InteractAnimationItem;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.bean.InteractConfigModel;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.bean.InteractPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FrameInteractRenderer implements InteractController {
    //容器，主要用于尺寸、位置计算
    private ViewGroup parent;
    //承载所有动画View的容器
    private FrameLayout container;
    private Context context;
    //总的播放次数
    private int totalCount;
    //帧序列是否已全部加载完成
    private volatile boolean cancelled;
    //是否停止
    private volatile boolean stopped;
    //是否有效
    private volatile boolean enabled;
    //是否开始
    private volatile boolean started;
    //动画配置
    private volatile InteractConfigModel config;
    //回调
    private InteractListener listener;
    private Handler handler;
    /**
     * Shared by pickSequence for random order and by applyOffset for position jitter.
     */
    private Random random = new Random();
    //存储View的引用
    private final Map<String, List<InteractImageView>> viewsByKey;

    //存储坐标
    private Map<String, Point> positionsByKey;
    //存储加载的bitmap集合
    private Map<String, List<BitmapFrameLoader>> sequencesByKey;
    //存储要连击播放的次数
    private Map<String, AtomicInteger> comboCounts;
    //存储下次播放时间
    private Map<String, Long> nextPlayTimes;
    //需要持续监听的动画项
    private List<ListenItem> listenItems;
    //监测位置的矩形
    private Map<String, Rect> listenRects;

    /**
     * 是否已释放
     */
    private AtomicBoolean released;

    /**
     * Caches the result of hasComboItem; null means it has not been computed yet. release resets
     * it to null.
     */
    private Boolean hasComboCache;
    /**
     * 待加载的帧序列数量
     */
    private AtomicInteger pendingCount;

    /**
     * Adds the container to the parent at once. The handler uses the main looper, so delayed combo
     * plays always run on the UI thread.
     */
    public FrameInteractRenderer(ViewGroup parent) {
        this.attachContainer(parent);
        this.enabled = true;
        this.handler = new InteractHandler(Looper.getMainLooper());
        this.viewsByKey = new HashMap<>();
        this.positionsByKey = new HashMap<>();
        this.sequencesByKey = new HashMap<>();
        this.comboCounts = new HashMap<>();
        this.nextPlayTimes = new HashMap<>();
        this.listenItems = new ArrayList<>();
        this.listenRects = new HashMap<>();
        this.released = new AtomicBoolean(false);
        this.pendingCount = new AtomicInteger(0);
    }

    private void attachContainer(ViewGroup parent) {
        this.context = parent.getContext();
        this.parent = parent;
        this.container = new FrameLayout(parent.getContext());
        // MATCH_PARENT lets child view positions from computeX and computeY, which use the
        // parent's measured size, line up with the parent.
        parent.addView(container, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void start(InteractConfigModel model, int count) {
        // started stays true until release, so a second start on a running instance does nothing.
        if (!this.enabled || this.started) {
            return;
        }
        this.startPlaying(model, count);
    }

    /**
     * The order matters. loadConfig must build the loaders first. addPlayCount runs while
     * cancelled is still false, so it only stores totalCount and combo counts, without touching
     * views or scheduling. playAllSequences then starts the loads, and finish uses those stored
     * counts later.
     */
    private void startPlaying(InteractConfigModel model, int count) {
        try {
            this.started = true;
            this.loadConfig(model);
            this.addPlayCount(count);
            this.playAllSequences();
        } catch (InteractException e) {
            this.fail(e);
        }
    }

    /**
     * 加载动画配置
     **/
    private void loadConfig(InteractConfigModel model) throws InteractException {
        // A missing model, dirPath or item list fails the whole start through fail with error code
        // 1.
        if (model == null || TextUtils.isEmpty(model.dirPath) || model.items == null
                || model.items.isEmpty()) {
            throw new InteractException(1,
                    new IllegalArgumentException("interact argument error on setUpConfig"));
        }
        this.config = model;
        Iterator<InteractAnimationItem> iterator = this.config.items.iterator();
        while (iterator.hasNext()) {
            InteractAnimationItem item = iterator.next();
            if (item == null) {
                continue;
            }
            // Items with no path or no dirPath are removed from the model's own list, so later
            // loops over config.items never see them. Null entries are kept and skipped by each
            // loop that checks for them.
            if (item.path == null || TextUtils.isEmpty(item.dirPath)) {
                iterator.remove();
                continue;
            }
            registerListenItem(item);
            if (item.multiResDir == null || item.multiResDir.isEmpty()) {
                this.addSequence(item, item.dirPath);
                continue;
            }
            // One loader is built per child directory. For example, dirPath "a" with multiResDir
            // ["x","y"] gives loaders for "a/x" and "a/y" under the same key, and pickSequence
            // later chooses among them.
            for (String childDir : item.multiResDir) {
                this.addSequence(item, item.dirPath + File.separator + childDir);
            }
        }
    }

    private void registerListenItem(InteractAnimationItem item) {
        if (item == null) {
            return;
        }
        boolean canListen = false;
        // An item is tracked when its own sizeListen is set with alwaysListen, or when any of its
        // points has a listen name with alwaysListen.
        if (!TextUtils.isEmpty(item.sizeListen) && item.alwaysListen) {
            canListen = true;
        }
        if (item.path != null && item.path.points != null && !item.path.points.isEmpty()) {
            for (InteractPoint point : item.path.points) {
                if (point == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(point.listen) && point.alwaysListen) {
                    canListen = true;
                }
            }
        }
        if (canListen) {
            ListenItem listenItem = new ListenItem(item);
            this.listenItems.add(listenItem);
        }
    }

    /**
     * Builds the frame info for one directory from the item. The width field is parent width times
     * item.width, and the frameCount field is parent height times item.height. Either one is then
     * replaced from the other by widthScaleByHeight or heightScaleByWidth when that scale is
     * positive. For example, with a parent 1000 wide and 800 tall, width 0.5 and height 0.5 give
     * 500 and 400; a widthScaleByHeight of 2 then makes the width 800.
     */
    private void addSequence(InteractAnimationItem item, String path) {
        FrameInfo2 info = new FrameInfo2();
        info.height = item.imageFileMaxLength;
        info.name = path;
        info.startFrame = item.fps;
        info.fps = item.frames;
        info.width = (int) (this.parent.getWidth() * item.width);
        info.frameCount = (int) (this.parent.getHeight() * item.height);
        info.width =
                item.widthScaleByHeight > 0f ? (int) (info.frameCount * item.widthScaleByHeight)
                        : info.width;
        info.frameCount =
                item.heightScaleByWidth > 0f ? (int) (info.width * item.heightScaleByWidth)
                        : info.frameCount;
        // Loaders are grouped by item key, so several directories of one item share one list.
        List<BitmapFrameLoader> sequences = this.sequencesByKey.get(item.key);
        if (sequences == null) {
            sequences = new ArrayList<>();
            this.sequencesByKey.put(item.key, sequences);
        }
        sequences.add(new BitmapFrameLoader(info));
    }

    private void playAllSequences() {
        for (String key : this.sequencesByKey.keySet()) {
            List<BitmapFrameLoader> sequences = this.sequencesByKey.get(key);
            if (sequences == null || sequences.isEmpty()) {
                continue;
            }
            for (final BitmapFrameLoader loader : sequences) {
                // Each load is counted before it starts. onSequenceDone finishes only after the
                // matching onLoaded calls bring the counter back to zero.
                pendingCount.incrementAndGet();
                loader.loadFrames(new BitmapFrameLoader.LoadCallback() {
                    @Override
                    public void onLoaded() {
                        pendingCount.decrementAndGet();

                        // A load that finishes after stop or fail recycles its own frames and does
                        // not start playback.
                        if (isInactive()) {
                            cancelSequence(loader);
                            return;
                        }
                        onSequenceDone();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Any single failed load fails the whole renderer with code 1, and release
                        // recycles the other loaders.
                        fail(new InteractException(1, throwable));
                    }
                });
            }
        }
    }

    /**
     * Runs after each load. It calls finish only on the load that brings the pending count to zero
     * while the renderer is still active.
     */
    private void onSequenceDone() {
        if (isInactive() || !isAllDone()) {
            return;
        }
        this.finish();
    }

    private boolean isCancelled() {
        return this.cancelled;
    }

    private boolean isAllDone() {
        return pendingCount.get() <= 0;
    }

    /**
     * Marks loading complete before anything else, because startLoopItems, scheduleAll and every
     * scheduling guard check isCancelled. It then tells the listener that playback starts, starts
     * loop and single items, and queues combo items.
     */
    private void finish() {
        this.cancelled = true;
        if (this.listener != null) {
            this.listener.onStart();
        }

        this.startLoopItems();

        this.scheduleAll();
    }

    @Override
    public void stop() {
        if (isInactive()) {
            return;
        }
        // Clearing enabled first makes load callbacks and handler messages that are already queued
        // return early. After that the listener gets onFinishing and then onFinish.
        this.enabled = false;
        this.notifyStop();
        this.notifyFinished();
    }

    /**
     * totalCount accumulates every count passed in. For example, start with 2 followed by
     * addPlayCount(3) gives 5, and each running single view has its loops set to 5.
     */
    public void addPlayCount(int more) {
        if (isInactive() || more <= 0) {
            return;
        }
        this.totalCount += more;
        this.updateLoops(this.totalCount);
        this.addComboCount(more);
    }

    /**
     * Combo counts are kept only when the config has a combo item. Each combo item gets the whole
     * amount added to it.
     */
    private void addComboCount(int more) {
        if (isInactive() || !this.hasItems() || !this.hasComboItem()) {
            return;
        }
        for (InteractAnimationItem item : this.config.items) {
            if (item == null) {
                continue;
            }
            if (!"combo".equalsIgnoreCase(item.type)) {
                continue;
            }
            AtomicInteger count = this.comboCounts.get(item.key);
            if (count == null) {
                count = new AtomicInteger(0);
                this.comboCounts.put(item.key, count);
            }
            int oldCount = count.getAndAdd(more);
            // A new play is queued only when the count was at zero. A positive old count means a
            // chain of plays is already running, and playComboItem reschedules itself until the
            // count drains. For example, count 0 plus 3 queues one play, and that play leads on to
            // the next two.
            if (this.isCancelled() && oldCount <= 0) {
                this.scheduleDelayedPlay(item);
            }
        }
    }

    private void scheduleAll() {
        if (isInactive() || !isCancelled() || !this.hasItems()) {
            return;
        }
        // Items without a positive combo count are skipped inside scheduleDelayedPlay, so only
        // combo items with pending plays are queued here.
        for (InteractAnimationItem item : this.config.items) {
            this.scheduleDelayedPlay(item);
        }
    }

    private void scheduleDelayedPlay(InteractAnimationItem item) {
        if (isInactive() || !isCancelled()) {
            return;
        }
        AtomicInteger count = this.comboCounts.get(item.key);
        if (count == null || count.get() <= 0) {
            return;
        }
        long delay = this.nextDelay(item);

        // Message code 1 with the item as obj is what InteractHandler turns back into
        // playComboItem.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = item;

        this.handler.sendMessageDelayed(message, delay);
    }

    /**
     * Plays one instance of a combo item per message, with a loop count of 1.
     */
    private void playComboItem(InteractAnimationItem item) {
        if (isInactive() || !isCancelled()) {
            return;
        }
        AtomicInteger count = this.comboCounts.get(item.key);
        if (count == null || count.get() <= 0) {
            return;
        }
        ComboCallback callback = new ComboCallback(item.key);
        this.playSequence(item, 1, callback);
        // With mergePlay, a single play uses up all pending plays. Otherwise each play takes off
        // one, and the next play is queued only while some remain.
        if (item.mergePlay) {
            count.set(0);
        } else if (count.decrementAndGet() > 0) {
            this.scheduleDelayedPlay(item);
        }
    }

    private void startLoopItems() {
        if (isInactive() || !isCancelled() || !this.hasItems()) {
            return;
        }
        for (InteractAnimationItem item : this.config.items) {
            // Loop items repeat without end (loop count -1). Single items get the current
            // totalCount as their loop count.
            if (!"loop".equalsIgnoreCase(item.type) && !"single".equalsIgnoreCase(item.type)) {
                continue;
            }
            this.startLoopItem(item);
        }
    }

    private void startLoopItem(InteractAnimationItem item) {
        int loopCount = "loop".equalsIgnoreCase(item.type) ? -1 : this.totalCount;
        LoopCallback callback = new LoopCallback(item.key);
        this.playSequence(item, loopCount, callback);
    }

    /**
     * Each call creates a new view, so combo plays can overlap on screen.
     */
    private void playSequence(InteractAnimationItem item, int loopCount, RenderCallback callback) {
        List<BitmapFrameLoader> sequences = this.sequencesByKey.get(item.key);
        BitmapFrameLoader loader = this.pickSequence(sequences, item);
        if (loader == null) {
            return;
        }
        final InteractImageView view = new InteractImageView(context);
        // A loader that failed earlier is reported through the callback, which calls fail with
        // code 1, so no view is added.
        if (loader.getLoadError() != null) {
            callback.onError(new InteractException(1, loader.getLoadError()));
            return;
        }
        view.setVideoEntity(loader);
        view.setLoops(loopCount);
        view.setClearsAfterStop(true);
        view.setRepeatStartFrame(item.repeatStartFrame);
        view.setCallback(callback);
        // The callback needs the view before playback starts, so onEnd can remove that exact view.
        callback.setView(view);
        // Layout comes before recordView, because recordView starts playback. The loader size is
        // updated inside layoutView before the view is added.
        this.layoutView(view, item);
        this.recordView(view, item);
    }

    /**
     * Sizes the view the same way as addSequence, but from the parent's measured size. A rect
     * registered under sizeListen replaces the base size; the aspect scales are then applied
     * again, followed by sizeListenScale when it is positive. For example, a 200x100 rect with
     * sizeListenScale 1.5 and no aspect scales gives a 300x150 view.
     */
    private void layoutView(final InteractImageView view, InteractAnimationItem item) {
        final int sw = parent.getMeasuredWidth();
        final int sh = parent.getMeasuredHeight();
        int w = (int) (item.width * sw);
        int h = (int) (item.height * sh);
        w = item.widthScaleByHeight > 0f ? (int) (h * item.widthScaleByHeight) : w;
        h = item.heightScaleByWidth > 0f ? (int) (w * item.heightScaleByWidth) : h;
        if (!TextUtils.isEmpty(item.sizeListen)) {
            Rect rect = this.listenRects.get(item.sizeListen);
            if (rect != null) {
                w = rect.right - rect.left;
                h = rect.bottom - rect.top;
                w = item.widthScaleByHeight > 0f ? (int) (h * item.widthScaleByHeight) : w;
                h = item.heightScaleByWidth > 0f ? (int) (w * item.heightScaleByWidth) : h;
                w = item.sizeListenScale <= 0f ? w : (int) (w * item.sizeListenScale);
                h = item.sizeListenScale <= 0f ? h : (int) (h * item.sizeListenScale);
            }
        }
        // The loaders of this key are resized to the view's final size before the view is
        // attached.
        this.updateSize(item.key, w, h);
        this.container.addView(view, w, h);
        if (item.path == null || item.path.points == null || item.path.points.isEmpty()) {
            return;
        }

        // A point path uses only the first point for a fixed position.
        if ("point".equalsIgnoreCase(item.path.type)) {
            InteractPoint point = item.path.points.get(0);
            int x = this.computeX(item, point, w);
            int y = this.computeY(item, point, h);
            view.setX(x);
            view.setY(y);
        } else if ("linear".equalsIgnoreCase(item.path.type)) {
            int fromX = 0, fromY = 0, toX = 0, toY = 0;
            for (InteractPoint point : item.path.points) {
                if ("start".equalsIgnoreCase(point.key)) {
                    fromX = this.computeX(item, point, w);
                    fromY = this.computeY(item, point, h);
                } else if ("end".equalsIgnoreCase(point.key)) {
                    toX = this.computeX(item, point, w);
                    toY = this.computeY(item, point, h);
                }
            }
            ObjectAnimator animatorX =
                    ObjectAnimator.ofFloat(view, "translationX", fromX, toX).setDuration(
                            item.path.duration);
            ObjectAnimator animatorY =
                    ObjectAnimator.ofFloat(view, "translationY", fromY, toY).setDuration(
                            item.path.duration);
            AnimatorSet set = new AnimatorSet();
            set.play(animatorX).with(animatorY);
            set.start();
        }
    }

    private void updateSize(String itemKey, int w, int h) {
        List<BitmapFrameLoader> loaders = this.sequencesByKey.get(itemKey);
        if (loaders == null || loaders.isEmpty()) {
            return;
        }
        for (BitmapFrameLoader loader : loaders) {
            loader.setSize(w, h);
        }
    }

    /**
     * Returns the left edge for a view w wide. By default it centres the view on point.x as a
     * fraction of the parent width: a parent 1000 wide, point.x 0.5 and w 200 give 400. A listen
     * rect centres the view on the rect instead; both branches reduce to left + (rectWidth - w) /
     * 2, so left 100, width 300 and w 200 give 150. Otherwise a stored position centres the view
     * on its x. The result then gets a random shift. Before layout, when the measured width is 0,
     * it returns 0.
     */
    private int computeX(InteractAnimationItem item, InteractPoint point, int w) {
        int sw = this.parent.getMeasuredWidth();
        if (sw == 0) {
            return 0;
        }
        float x = sw * point.x - w / 2;
        if (!TextUtils.isEmpty(point.listen) && this.listenRects.get(point.listen) != null) {
            Rect rect = this.listenRects.get(point.listen);
            if (rect != null) {
                int widthL = rect.right - rect.left;
                int leftL = rect.left;
                if (w > widthL) {
                    x = leftL - Math.abs(w - widthL) / 2;
                } else {
                    x = leftL + Math.abs(w - widthL) / 2;
                }
            }

        } else {
            if (this.positionsByKey.get(makeKey(item.key, point.key)) != null) {
                Point point1 = this.positionsByKey.get(makeKey(item.key, point.key));
                if (point1 != null) {
                    x = point1.x - w / 2;
                }
            }
        }
        return this.applyOffset((int) x, (int) (point.offsetMaxX * sw));
    }

    /**
     * The vertical version of computeX. It returns the top edge from point.y, a listen rect's top
     * and height, or a stored position's y, and then applies a random shift limited by offsetMaxY
     * times the parent height.
     */
    private int computeY(InteractAnimationItem item, InteractPoint point, int h) {
        int sh = this.parent.getMeasuredHeight();
        if (sh == 0) {
            return 0;
        }
        float y = sh * point.y - h / 2;
        if (!TextUtils.isEmpty(point.listen) && this.listenRects.get(point.listen) != null) {
            Rect rect = this.listenRects.get(point.listen);
            if (rect != null) {
                int heightL = rect.bottom - rect.top;
                int topL = rect.top;
                if (h > heightL) {
                    y = topL - Math.abs(h - heightL) / 2;
                } else {
                    y = topL + Math.abs(h - heightL) / 2;
                }
            }

        } else {
            if (this.positionsByKey.get(makeKey(item.key, point.key)) != null) {
                Point point1 = this.positionsByKey.get(makeKey(item.key, point.key));
                if (point1 != null) {
                    y = point1.y - h / 2;
                }
            }
        }
        return this.applyOffset((int) y, (int) (point.offsetMaxY * sh));
    }

    /**
     * Shifts p by a random amount from 0 to offset - 1, with a random sign, so the result stays
     * strictly within offset of p. A zero or negative offset leaves p unchanged and never reaches
     * nextInt.
     */
    private int applyOffset(int p, int offset) {
        if (offset <= 0) {
            return p;
        }
        int direction = this.random.nextInt(offset);
        if (this.random.nextInt(2) == 1) {
            p += direction;
        } else {
            p -= direction;
        }
        return p;
    }

    private void recordView(InteractImageView view, InteractAnimationItem item) {
        if (view == null || item == null) {
            return;
        }
        // Playback starts here. The view is then tracked by key so updateLoops, clearViews and
        // removeView can reach it.
        view.play();
        List<InteractImageView> list = this.viewsByKey.get(item.key);
        if (list == null) {
            list = new ArrayList<>();
            this.viewsByKey.put(item.key, list);
        }
        list.add(view);
    }

    /**
     * Returns null only when the key has no loaders. A single loader is always used. With several,
     * playOrder "random" (case-sensitive) picks any of them; otherwise the first is used.
     */
    private BitmapFrameLoader pickSequence(List<BitmapFrameLoader> sequences,
            InteractAnimationItem item) {
        if (sequences == null) {
            return null;
        }
        if (sequences.size() == 1) {
            return sequences.get(0);
        }
        if ("random".equals(item.playOrder)) {
            return sequences.get(this.random.nextInt(sequences.size()));
        }
        return sequences.get(0);
    }

    /**
     * Spaces plays of one item at least offset seconds apart. With offset 0.5, the first call
     * returns delay 0 and sets the next time to now + 500 ms. A call 100 ms later returns 400 and
     * moves the next time to now + 1000 ms. A call after the next time has passed starts over with
     * delay 0.
     */
    private long nextDelay(InteractAnimationItem item) {
        Long target = this.nextPlayTimes.get(item.key);
        long now = SystemClock.elapsedRealtime();
        long sub = (long) (item.offset * 1000f);
        long delay = 0;
        if (target == null || target == 0 || now > target) {
            target = now + sub;
        } else if (now < target) {
            delay = target - now;
            target = target + sub;
        }
        this.nextPlayTimes.put(item.key, target);
        return delay;
    }

    /**
     * The parameter is the new total, not an increment. Single views are set to that total and
     * loop views are set to -1.
     */
    private void updateLoops(int more) {
        if (isInactive() || !this.hasItems() || !isCancelled()) {
            return;
        }
        for (InteractAnimationItem item : this.config.items) {
            if (item == null) {
                continue;
            }
            if (!"single".equalsIgnoreCase(item.type) && !"loop".equalsIgnoreCase(item.type)) {
                continue;
            }
            synchronized (this.viewsByKey) {
                List<InteractImageView> views = this.viewsByKey.get(item.key);
                if (views == null || views.isEmpty()) {
                    continue;
                }
                for (InteractImageView view : views) {
                    view.setLoops("single".equalsIgnoreCase(item.type) ? more : -1);
                }
            }

        }
    }

    @Override
    public void setMuted(boolean muted) {
        if (this.parent == null) {
            return;
        }
        // Hides or shows the whole parent, not just this renderer's container.
        this.parent.setVisibility(muted ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setListener(InteractListener listener) {
        this.listener = listener;
    }

    private String makeKey(String itemKey, String pointKey) {
        return itemKey + "_" + pointKey;
    }

    /**
     * The first answer is cached, and only release resets it, so a config change during a session
     * is not picked up.
     */
    private boolean hasComboItem() {
        if (this.hasComboCache != null) {
            return this.hasComboCache;
        }
        if (!this.hasItems()) {
            return false;
        }
        for (InteractAnimationItem item : this.config.items) {
            if (item == null) {
                continue;
            }
            if ("combo".equalsIgnoreCase(item.type)) {
                return this.hasComboCache = true;
            }
        }
        return this.hasComboCache = false;
    }

    /**
     * enabled is cleared before release so that callbacks still in flight see the renderer as
     * inactive.
     */
    private void fail(InteractException error) {
        this.enabled = false;
        // release() clears the listener, so keep a reference for the notification
        InteractListener listener = this.listener;
        this.release();
        if (listener != null) {
            listener.onError(error);
        }
    }

    private void notifyStop() {
        if (this.stopped) {
            return;
        }
        // Clearing cancelled makes every scheduling guard return early from now on, even before
        // release runs.
        this.cancelled = false;
        this.stopped = true;
        if (this.listener != null) {
            this.listener.onFinishing();
        }
    }

    private void notifyFinished() {
        // release() clears the listener, so keep a reference for the notification
        InteractListener listener = this.listener;
        this.release();
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * The AtomicBoolean makes this run at most once per instance, even when fail and stop both
     * reach it. Queued handler messages are removed, so no combo play fires after release.
     */
    private void release() {
        if (released.getAndSet(true)) {
            return;
        }

        this.clearViews();
        this.cancelSequences();

        this.config = null;
        this.hasComboCache = null;
        this.listener = null;
        this.enabled = false;
        this.stopped = false;
        this.started = false;
        this.cancelled = false;
        this.handler.removeCallbacksAndMessages(null);
        this.positionsByKey.clear();
        this.listenRects.clear();
        this.listenItems.clear();
        this.sequencesByKey.clear();
        this.comboCounts.clear();
        this.nextPlayTimes.clear();
    }

    private void cancelSequences() {
        for (List<BitmapFrameLoader> list : this.sequencesByKey.values()) {
            if (list == null || list.isEmpty()) {
                continue;
            }
            for (BitmapFrameLoader loader : list) {
                this.cancelSequence(loader);
            }
        }
    }

    /**
     * Recycling frees the loader's bitmaps. Views still using the loader are stopped first in
     * release.
     */
    private void cancelSequence(BitmapFrameLoader loader) {
        if (loader == null) {
            return;
        }
        loader.recycle();
    }

    private void clearViews() {
        if (this.viewsByKey == null || this.viewsByKey.isEmpty()) {
            return;
        }
        synchronized (this.viewsByKey) {
            for (List<InteractImageView> views : this.viewsByKey.values()) {
                if (views == null || views.isEmpty()) {
                    continue;
                }
                for (InteractImageView view : views) {
                    view.stop();
                }
            }
            this.viewsByKey.clear();
        }
    }

    private boolean hasItems() {
        return this.config != null && this.config.items != null && !this.config.items.isEmpty();
    }

    /**
     * True before start, after stop or fail, or once notifyStop has set stopped.
     */
    private boolean isInactive() {
        return !this.started || !this.enabled || this.stopped;
    }

    /**
     * Called when a view ends. It drops the view from its key list and from the container.
     */
    private void removeView(String key, InteractImageView view) {
        synchronized (this.viewsByKey) {
            List<InteractImageView> list = this.viewsByKey.get(key);
            if (list != null && !list.isEmpty()) {
                list.remove(view);
            }
        }
        synchronized (container) {
            container.removeView(view);
        }

    }

    /**
     * Holds an item that registerListenItem accepted.
     */
    private class ListenItem {
        private InteractAnimationItem item;

        public ListenItem(InteractAnimationItem item) {
            this.item = item;
        }
    }

    private class InteractHandler extends Handler {
        public InteractHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that are still queued after stop or fail are dropped here.
            if (isInactive()) {
                return;
            }
            if (msg.what == 1) {
                playComboItem((InteractAnimationItem) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    private class LoopCallback extends RenderCallback {
        LoopCallback(String key) {
            super(key);
        }
    }

    private class ComboCallback extends RenderCallback {
        ComboCallback(String key) {
            super(key);
        }
    }

    /**
     * Shared by loop and combo views. When a view ends, only that view is removed; a render error
     * fails the whole renderer.
     */
    private class RenderCallback extends NoOpListener {
        String key;

        InteractImageView view;

        RenderCallback(String key) {
            this.key = key;
        }

        public void setView(InteractImageView view) {
            this.view = view;
        }

        @Override
        public void onEnd() {
            removeView(key, view);
        }

        @Override
        public void onError(Throwable ex) {
            // Errors that are already InteractException keep their code; all other errors are
            // wrapped with code 2.
            InteractException error =
                    ex instanceof InteractException ? (InteractException) ex : new InteractException(
                            2, ex);
            fail(error);
        }
    }
}
