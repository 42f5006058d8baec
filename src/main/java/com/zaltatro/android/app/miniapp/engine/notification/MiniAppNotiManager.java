/*
 * Shows one ongoing notification per mini-app player process, identified by pid, with previous,
 * play/pause, next, exit and open controls. updateNotification batches refresh requests through
 * DelayedTaskQueue; the batched task reads the player's current track and builds a RemoteViews
 * layout. Each button sends a local broadcast carrying the pid, which commandReceiver passes on to
 * that pid's MiniAppPlayerManager. A missing cover is downloaded in the background and cached by
 * track hash in avatarPaths, and then a second refresh is queued. currentKey and currentPid are
 * shared between the UI path and the download thread to mark the download that will trigger that
 * refresh.
 */
package com.zaltatro.android.app.miniapp.engine.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zaltatro.android.app.miniapp.engine.player.KmaRepresentative;
import com.zaltatro.android.app.miniapp.engine.player.MiniAppPlayerManager;
import com.zaltatro.android.app.miniapp.engine.player.PlaybackStub;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notification manager for mini-app playback
 */
public class MiniAppNotiManager {

    /**
     * Application context, so the singleton keeps no Activity alive; it is used for system
     * services, PendingIntents and Glide.
     */
    private Context context = KGCommonApplication.getContext();

    private DelayedTaskQueue taskQueue = new DelayedTaskQueue();
    /**
     * Maps a track hash to a downloaded cover file path; the shown code only adds entries, so a
     * cover is fetched at most once per hash once it succeeds.
     */
    private Map<String, String> avatarPaths = new ConcurrentHashMap<>();

    /**
     * Marks the cover download whose completion should refresh the notification; volatile because
     * the background download thread reads and clears it.
     */
    private volatile String currentKey;
    private volatile int currentPid;

    /**
     * Runs once for the singleton, so the command receiver is registered exactly once for the
     * process lifetime.
     */
    private MiniAppNotiManager() {
        registerCommandReceiver();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        static MiniAppNotiManager INSTANCE = new MiniAppNotiManager();
    }

    public static MiniAppNotiManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // broadcast commands
    private static final String COMMAND_PLAY_PAUSE = "MiniAppNotiManager_COMMAND_PLAY_PAUSE";
    /**
     * Each action also gives a distinct PendingIntent for the same pid, because intent matching
     * compares actions but not extras.
     */
    private static final String COMMAND_PREV = "MiniAppNotiManager_COMMAND_PREV";
    private static final String COMMAND_NEXT = "MiniAppNotiManager_COMMAND_NEXT";
    private static final String COMMAND_OPEN = "MiniAppNotiManager_COMMAND_OPEN";
    private static final String COMMAND_EXIT = "MiniAppNotiManager_COMMAND_EXIT";

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Asks the remote representative of the pid for an activity class name; returns null when
     * there is no representative or the binder call fails.
     */
    private String getClassName(int pid) {
        KmaRepresentative representative = PlaybackStub.getRepresentative(pid);
        String className = null;
        if (representative != null) {
            try {
                className = representative.getName();
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }
        return className;
    }

    private void registerCommandReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(COMMAND_PLAY_PAUSE);
        filter.addAction(COMMAND_PREV);
        filter.addAction(COMMAND_NEXT);
        filter.addAction(COMMAND_OPEN);
        filter.addAction(COMMAND_EXIT);
        BroadcastHelper.registerReceiver(commandReceiver, filter);
    }

    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without the extra falls back to pid 0; an unknown pid yields no player,
            // and the command is dropped.
            int pid = intent.getIntExtra("EXTRA_REMOTE_PID", 0);
            MiniAppPlayerManager playerManager = PlaybackStub.getPlayer(pid);
            if (action == null || playerManager == null) {
                return;
            }
            if (TextUtils.equals(action, COMMAND_PLAY_PAUSE)) {
                playerManager.togglePlayPause();
            } else if (TextUtils.equals(action, COMMAND_PREV)) {
                playerManager.previous();
            } else if (TextUtils.equals(action, COMMAND_NEXT)) {
                playerManager.next();
            } else if (TextUtils.equals(action, COMMAND_OPEN)) {
                String className = getClassName(pid);
                if (!TextUtils.isEmpty(className)) {
                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver context is not an
                    // Activity.
                    context.startActivity(new Intent().setClassName(context, className).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else if (TextUtils.equals(action, COMMAND_EXIT)) {
                // The class name may be null here if the representative is gone; the exit
                // broadcast is sent anyway.
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.miniapp.exit")
                        .putExtra("isDestroy", true)
                        .putExtra("className", getClassName(pid)));
            }
        }
    };

    /**
     * update notification, null cover image will be downloaded
     */
    public void updateNotification(final int pid) {
        // Requests for the same pid within 300 ms collapse into one showNotification call.
        taskQueue.postDelayed(pid, 300, new Runnable() {
            @Override
            public void run() {
                showNotification(pid);
            }
        });
    }

    private void showNotification(int pid) {
        // Clears the download marker before building, so loadCover inside buildRemoteViews
        // re-marks it only if the cover is still missing; a download that finishes for the cleared
        // marker then just fills the cache.
        setCurrent(null, 0);

        RemoteViews remoteViews = buildRemoteViews(pid);
        // No player or no current item leaves any notification already shown untouched; it is not
        // cancelled here.
        if (remoteViews == null) {
            if (DebugLog.debug) {
                DebugLog.d("MiniAppNotiManager", "do not update " + toNotificationId(pid));
            }
            return;
        }

        Intent intent = new Intent(COMMAND_OPEN);
        intent.putExtra("EXTRA_REMOTE_PID", pid);

        // Same request code as the buttons, but the different action keeps this PendingIntent
        // separate; FLAG_UPDATE_CURRENT refreshes its pid extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int sdkInt = DisplayUtils.getSdkInt();
        // Picks one of two small icons depending on whether the device runs Lollipop or later.
        final int iconId = sdkInt >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.bbt : R.drawable.bbs;

        // Ongoing, so the user cannot swipe it away; only cancelNotification removes it.
        Notification notification = new NotificationCompat.Builder(context, "kg_play")
                .setSmallIcon(iconId)
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setContentIntent(pendingIntent)
                .build();

        // Any failure to post is logged and swallowed, so it never escapes the queued task.
        try {
            //pid 填充高位作为通知 id
            getNotificationManager().notify(toNotificationId(pid), notification);
            if (DebugLog.debug) {
                DebugLog.d("MiniAppNotiManager", "update " + toNotificationId(pid));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (DebugLog.debug) {
                DebugLog.e("MiniAppNotiManager", "update err:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Runs immediately and does not touch taskQueue, so an update already queued for this pid
     * still posts after this call.
     */
    public void cancelNotification(int pid) {
        try {
            getNotificationManager().cancel(toNotificationId(pid));
            if (DebugLog.debug) {
                DebugLog.d("MiniAppNotiManager", "remove " + toNotificationId(pid));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (DebugLog.debug) {
                DebugLog.e("MiniAppNotiManager", "remove err:" + Log.getStackTraceString(e));
            }
        }
    }

    private RemoteViews buildRemoteViews(int pid) {
        MiniAppPlayerManager playerManager = PlaybackStub.getPlayer(pid);
        // playerManager is non-null past the wrapper check, because a null player forces a null
        // wrapper.
        final KGMusicWrapper wrapper = playerManager == null ? null : playerManager.getCurrentItem();

        if (wrapper == null)
            return null;

        final String name = PlayerManager.getArtistName(null, wrapper);
        final String artist = PlayerManager.getTrackName(null, wrapper);

        boolean isPlaying = playerManager.isPlaying();

        RemoteViews remoteViews = new RemoteViews(KGCommonApplication.getAppPackageName(), R.layout.civ);

        Intent prevIntent = new Intent(COMMAND_PREV);
        Intent nextIntent = new Intent(COMMAND_NEXT);
        Intent playIntent = new Intent(COMMAND_PLAY_PAUSE);
        Intent exitIntent = new Intent(COMMAND_EXIT);

        attachPid(pid, prevIntent, nextIntent, playIntent, exitIntent);

        // All four share request code pid and differ only by action, so each stays a separate
        // PendingIntent carrying the pid.
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, pid, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, pid, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, pid, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent exitPendingIntent = PendingIntent.getBroadcast(context, pid, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.m7w, prevPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.dr9, nextPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.dr_, playPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.m7x, exitPendingIntent);
        // The play/pause button image reflects the state read once above, not later changes; a
        // state change needs another updateNotification.
        if (isPlaying) {
            remoteViews.setImageViewResource(R.id.dr_, R.drawable.b9_);
        } else {
            remoteViews.setImageViewResource(R.id.dr_, R.drawable.b9a);
        }

        /** album avatar */
        String avatarHash = wrapper.getHash();
        // ConcurrentHashMap rejects null keys, so a track without a hash skips the cache lookup.
        String avatarPath = avatarHash == null ? null : avatarPaths.get(avatarHash);
        int avatarSize = DisplayUtils.getAvatarSize(context);

        Bitmap bitmap = null;
        // With a cached file the cover is decoded at avatar size; otherwise a download starts and
        // this build falls back to the default image.
        if (FileUtils2.fileExists(avatarPath)) {
            bitmap = BitmapUtil.decodeFile(avatarPath, avatarSize, avatarSize);
        } else {
            loadCover(pid, wrapper);
        }

        // Also covers a cached file that failed to decode; view c0i is hidden whenever the default
        // image is used.
        if (bitmap == null) {
            bitmap = BitmapUtil.scale(BitmapUtil.decodeResource(com.zaltatro.common.R.drawable.remix_share_default_bg), avatarSize, avatarSize);
            remoteViews.setViewVisibility(R.id.c0i, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.c0i, View.VISIBLE);
        }

        bitmap = BitmapUtil.cropBitmap(bitmap, avatarSize, avatarSize);
        remoteViews.setImageViewBitmap(R.id.dqr, bitmap);

        remoteViews.setTextViewText(R.id.dqz, name);
        remoteViews.setTextViewText(R.id.dr5, artist);

        // Hides view dqz when the text set on dr5 equals string resource bqd.
        if (context.getResources().getString(R.string.bqd).equals(artist)) {
            remoteViews.setViewVisibility(R.id.dqz, View.GONE);
        }

        return remoteViews;
    }

    /**
     * Null intents in the varargs are skipped, and so is a null array.
     */
    private void attachPid(int pid, Intent... intents) {
        if (intents == null) {
            return;
        }
        for (Intent intent : intents) {
            if (intent != null) {
                intent.putExtra("EXTRA_REMOTE_PID", pid);
            }
        }
    }

    private void loadCover(final int pid, final KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        final String key = wrapper.getHash();
        // Skips a second download for the same track and pid while one is still marked.
        if (TextUtils.equals(key, currentKey) && pid == currentPid) {
            return;
        }

        setCurrent(key, pid);
        final long startTime = System.currentTimeMillis();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    // Blocking get() is why this runs on BackgroundExecutor; Integer.MIN_VALUE for
                    // both sizes is Glide's original-size value.
                    File file = Glide
                            .with(context)
                            .load(wrapper.getCoverUrl())
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    path = file.getAbsolutePath();
                    DebugLog.d("MiniAppNotiManager", "downloadAvatar cost: " + (System.currentTimeMillis() - startTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On failure path stays null, nothing is cached, and a later build will try again.
                if (!TextUtils.isEmpty(path)) {
                    //have got
                    avatarPaths.put(key, path);
                    // Refreshes only if no other build has since cleared or replaced the marker,
                    // and uses currentPid, which then matches this download's pid.
                    if (TextUtils.equals(key, currentKey)) {
                        updateNotification(currentPid);
                        setCurrent(null, 0);
                    }
                }
            }
        });
    }

    private void setCurrent(String key, int pid) {
        this.currentKey = key;
        this.currentPid = pid;
    }

    /**
     * Sets bit 30 so the ids form their own range; for example pid 1234 gives 1073741824 | 1234 =
     * 1073743058.
     */
    private int toNotificationId(int pid) {
        return 0x40000000 | pid;
    }

    /**
     * 批量指令执行辅助类
     * <p>
     * 根据每个指令指定的延迟时间，对“相同”的指令进行复用，
     * 能够屏蔽在指令未发生前发出的无效请求，帮助实现批量指令执行
     */
    private static class DelayedTaskQueue {
        /**
         * Keyed by pid; a new post replaces the earlier task, so only the latest one runs.
         */
        private Map<Integer, Runnable> pendingRunnables = new ConcurrentHashMap<>();

        private InstructionHandler handler = new InstructionHandler() {
            @Override
            public void handleInstruction(Instruction instruction) {
                int action = instruction.what;
                // instruction.what carries the pid; the task is removed before it runs, so a post
                // made during run schedules a fresh instruction.
                Runnable task = pendingRunnables.remove(action);
                if (task != null) {
                    task.run();
                }
            }
        };

        /**
         * Example with delay 300: posts at 0, 100 and 200 ms send one instruction at 0 ms, which
         * at 300 ms runs the task from 200 ms; later posts never extend the delay.
         */
        public void postDelayed(int pid, long delay, Runnable task) {
            pendingRunnables.put(pid, task);
            if (!handler.hasInstructions(pid)) {
                handler.sendEmptyInstructionDelayed(pid, delay);
            }
        }
    }

}
