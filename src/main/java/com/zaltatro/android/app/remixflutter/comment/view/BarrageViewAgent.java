/*
 * Drives one BarrageView from playback position. loadForMusic clears the list and fetches barrage
 * groups for a song on an IO thread, delivering results on the main thread, where they are kept
 * sorted by offset; addBarrageData appends locally created groups. The player then calls
 * onTimeChanged with each position: an exact offset match picks a random comment from that group,
 * binds it and shows it, and a hide is scheduled 1700 ms later. Taps and count changes go to the
 * BarrageCallback listener, and release stops pending work and hides the view.
 */
package com.zaltatro.android.app.remixflutter.comment.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import c.i;

import com.zaltatro.android.app.remixflutter.net.BarrageApi;
import com.zaltatro.android.app.remixflutter.data.MusicBarrageResultEntity;
import com.zaltatro.android.app.remixflutter.datacenter.statistics.ApmReporter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BarrageViewAgent {
    private BarrageView barrageView;
    /**
     * The comment last bound to the view; a tap passes it to onContentTapped, and it is null if
     * nothing has been shown yet.
     */
    private MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean currentContent;
    private boolean barrageEnabled = true;
    private long requestStartTime;
    private BarrageCallback listener;

    private List<MusicBarrageResultEntity.BarrageDataBean> barrageList = new ArrayList<>();
    private KGMusicWrapper musicWrapper;

    /**
     * Taken from the server total after a fetch, then incremented by each local addition.
     */
    private long barrageCount;

    /**
     * Each fetch takes the next number. A response is dropped unless its number is still the
     * latest, e.g. load song A (1), then B (2): A's late reply carries 1 and is ignored.
     */
    private int fetchGeneration = 0;

    private int counter = 0;

    public interface BarrageCallback {
        void onCountChanged(int count);

        void onContentTapped(MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean data);

        void onTapDisabled();
    }

    /**
     * Posted on the agent's handler so the view hides 1700 ms after a show or a tap release.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            barrageView.hideAnimation();
        }
    };
    private BarrageHandler handler;

    /**
     * Holds the view weakly, so queued messages do not keep it alive; only messages whose what is
     * 89 are acted on, by playing the show animation.
     */
    private static class BarrageHandler extends Handler {
        private final WeakReference<BarrageView> viewRef;

        public BarrageHandler(BarrageView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 89) {
                if (DebugLog.isDebug) DebugLog.debug("BarrageViewAgent", "handleMessage");
                if (viewRef.get() != null) {
                    if (DebugLog.isDebug) DebugLog.debug("BarrageViewAgent", "ref.get().showAnimation() ");
                    viewRef.get().showAnimation();
                }

            }

        }
    }

    private int pendingIndex = 0;
    private boolean finished = false;
    private long lastShownOffset = -2;

    /**
     * When true, a visible barrage does not block the next one, and a match is shown at once
     * without animation or a scheduled hide.
     */
    public boolean busy;

    /**
     * Starts at -1 so the first real position, even 0, is never taken as a repeat.
     */
    private long lastCheckTime = -1;

    public BarrageViewAgent(BarrageView view) {
        barrageView = view;
        handler = new BarrageHandler(barrageView);
        barrageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from click tracking are swallowed so the tap still reaches the listener.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (listener != null) {
                    if (!barrageEnabled) {
                        listener.onTapDisabled();
                    } else {
                        listener.onContentTapped(currentContent);
                    }
                }
            }
        });
    }

    /**
     * 本地触发
     */
    public void addBarrageData(MusicBarrageResultEntity.BarrageDataBean data) {
        // A fetch can leave the list null if the response data is null, so it is recreated before
        // adding.
        if (barrageList == null) barrageList = new ArrayList<>();
        barrageList.add(data);
        barrageCount++;
        if (DebugLog.isDebug) DebugLog.trace("lmf_barrage","addBarrageData : " + data.toString());

        if (listener != null) {
            // The reported count is capped, e.g. 1200 is reported as 1000, while 42 is reported as
            // 42.
            if (barrageCount > 999) {
                listener.onCountChanged(1000);
            } else {
                listener.onCountChanged((int) barrageCount);
            }
        }
        // The whole list is re-sorted after each add, so a local barrage takes its place in offset
        // order.
        sortByOffset(barrageList);
    }

    public void loadForMusic(KGMusicWrapper musicWrapper) {
        this.musicWrapper = musicWrapper;
        // The old song's barrages are dropped at once, so none show while the new fetch is
        // pending.
        barrageList = new ArrayList<>();
        fetchBarrages(musicWrapper.getMusicId());
    }

    private void fetchBarrages(long musicId) {
        requestStartTime = System.currentTimeMillis();
        final int generation = ++fetchGeneration;
        BarrageApi.pullBarrages(String.valueOf(musicId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        if (generation != fetchGeneration) return;
                        MusicBarrageResultEntity musicBarrageResultEntity = (MusicBarrageResultEntity) o;
                        long cost = System.currentTimeMillis() - requestStartTime;
                        int status = musicBarrageResultEntity.getStatus();
                        // Status 0 only reports the error code and leaves the list empty; a
                        // nonzero status with a nonzero errcode also resets the count to 0; a
                        // nonzero status with errcode 0 takes the data.
                        if (status == 0) {
                            int errorCode = musicBarrageResultEntity.getErrcode();
                            ApmReporter.reportSuccess(ApmReporter.codeServer, "E2", "01", "" + errorCode, cost);
                        } else if (musicBarrageResultEntity.getErrcode() != 0) {
                            int errorCode = musicBarrageResultEntity.getErrcode();
                            ApmReporter.reportSuccess(ApmReporter.codeServer, "E2", "01", "" + errorCode, cost);
                            if (listener != null) listener.onCountChanged(0);
                        } else {
                            barrageList = musicBarrageResultEntity.getData();
                            ApmReporter.reportCompleted(ApmReporter.codeServer, cost);
                            if (CollectionUtils.isNotEmpty(barrageList)) {
                                if (listener != null) {
                                    // The count comes from the server total rather than the list
                                    // size.
                                    barrageCount = musicBarrageResultEntity.getTotal();
                                    if (barrageCount > 999) {
                                        listener.onCountChanged(1000);
                                    } else {
                                        listener.onCountChanged((int) barrageCount);
                                    }
                                }
                                sortByOffset(barrageList);
                            } else {
                                if (listener != null) listener.onCountChanged(0);
                            }
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable throwable = (Throwable) o;
                        long cost = System.currentTimeMillis() - requestStartTime;
                        // Failures are reported under E1: throwables of type i supply their own
                        // code through do__2, and any other throwable is reported as 500.
                        if (throwable instanceof i) {
                            int errorCode = ((i) throwable).do__2();
                            ApmReporter.reportSuccess(ApmReporter.codeServer, "E1", "01", "" + errorCode, cost);
                        } else {
                            ApmReporter.reportSuccess(ApmReporter.codeServer, "E1", "01", "500", cost);
                        }
                    }
                });
    }

    private void sortByOffset(List<MusicBarrageResultEntity.BarrageDataBean> list) {
        Collections.sort(list, new Comparator<MusicBarrageResultEntity.BarrageDataBean>() {
            @Override
            public int compare(MusicBarrageResultEntity.BarrageDataBean o1, MusicBarrageResultEntity.BarrageDataBean o2) {
                // Ascending by offset, e.g. a group at 30 comes before one at 45.
                return o1.getOffset() - o2.getOffset();
            }
        });
    }

    private int randomIndex(int max) {
        Random random = new Random();
        // Returns 0 to max - 1; max must be positive, since nextInt throws for 0, so every group
        // needs at least one comment.
        int num = random.nextInt(max);
        return num;
    }

    private boolean isLastCheckTime(long time) {
        // Equivalent to an equality test: it is true only when the position is exactly the last
        // one checked.
        return Math.abs(time - lastCheckTime) == 0;
    }

    public void onTimeChanged(long position, boolean isTapUp) {
        if(!CollectionUtils.isNotEmpty(this.barrageList)) {
            return;
        }

        // A tap release does not pick new content; it only schedules the hide for a barrage
        // already on screen.
        if (isTapUp) {
            if (barrageView.getVisibility() == View.VISIBLE) {
                handler.postDelayed(hideRunnable, 1700);
                if (DebugLog.isDebug) DebugLog.debug("BarrageViewAgent","isTapUp == true :   mUIHandler.postDelayed(mHideRunnable,1700);");
            }
        } else {

            // Repeated calls with the same position are ignored, so one offset does not re-pick or
            // re-animate a barrage.
            if (isLastCheckTime(position)) return;

            lastCheckTime = position;

            if (!barrageEnabled) return;

            // Without busy, a barrage still on screen, including one in its 200 ms fade-out,
            // blocks the next one.
            if (!busy && barrageView.getVisibility() == View.VISIBLE) {
                //当前还在展示弹幕
                if (DebugLog.isDebug) DebugLog.debug("BarrageViewAgent","当前还在展示弹幕,不能展示下一条弹幕");
                return;
            }

            if (DebugLog.isDebug) DebugLog.debug("BarrageViewAgent","checkTime : " + position + "BarrageViewAgent : " + this);
            // Matching needs exact equality. Each non-matching group scanned before a match hides
            // the view at once, without animation. E.g. with busy set and offsets 10 and 20,
            // position 15 hides the view, while position 20 hides it at 10 and then shows the
            // match.
            for (MusicBarrageResultEntity.BarrageDataBean barrage : barrageList) {
                if (position == barrage.getOffset()) {
                    lastShownOffset = position;
                    // One comment is chosen at random from the matched group, so repeat visits to
                    // an offset can show different comments.
                    currentContent = barrage.getList().get(randomIndex(barrage.getList().size()));
                    barrageView.setBarrageContentData(currentContent);
                    if (!busy) {
                        showBarrage();
                    } else {
                        barrageView.setVisibility(View.VISIBLE);
                    }
                    return;
                } else {
                    if (barrageView.getVisibility() == View.VISIBLE) {
                        barrageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void showBarrage() {
        if (barrageView != null) {
            barrageView.showAnimation();
            // Earlier pending hides are removed first, so an older one cannot end a newer barrage
            // early.
            handler.removeCallbacks(hideRunnable);
            // The hide fires 1700 ms after the show starts, which leaves about 1.5 s on screen
            // after the 200 ms entry animation.
            handler.postDelayed(hideRunnable, 1700);
        }
    }

    public void setBarrageEnabled(boolean enabled) {
        barrageEnabled = enabled;
    }

    public void release() {
        if (handler != null) {
            // A null token removes every pending callback and message, both the hide runnable and
            // any queued show message.
            handler.removeCallbacksAndMessages(null);
        }
        if (barrageView != null) {
            barrageView.setVisibility(View.GONE);
            barrageView.setShow(false);
            // Also clears hides pending on the view's own handler.
            barrageView.cancelHide();
        }
    }

    public void setListener(BarrageCallback listener) {
        this.listener = listener;
    }
}
