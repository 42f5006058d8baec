package com.zaltatro.android.app.floattask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.HostMessageDispatcher;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.common.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating window of the mini apps that left the screen: its list closes the task that the user picks. */
@RunWith(RobolectricTestRunner.class)
public class TaskFloatManagerTest {

    private static final String KMA = "com.zaltatro.android.app.miniapp.main.process.activity.KMAActivity";

    @Test
    public void closingATaskThatJustEndedKeepsThePlayingOne() throws Exception {
        AppLaunch.start();
        // one mini app plays in the background, a second is paused, a third is on screen
        report(1, "app-a", 2, 1);
        report(2, "app-b", 2, 0);
        report(3, "app-c", 1, 0);
        ShadowWindowManagerImpl windows = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        DartSide.await(() -> window(windows, TaskIconView.class) != null);
        tap(window(windows, TaskIconView.class));
        TaskListView list = (TaskListView) window(windows, TaskListView.class);
        assertNotNull(list);
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.float_task_list_view);
        assertEquals(2, rows.getChildCount());

        // the paused app ends, and the user closes its row at once
        report(2, "app-b", 3, 0);
        rowOf(rows, "app-b").findViewById(R.id.float_task_item_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, rows.getChildCount());
        assertEquals("app-a", ((TaskFloatWindow.TaskWindowItem) rows.getChildAt(0).getTag()).taskId);
        assertEquals("app-a", TaskFloatManager.getInstance().getPlayingTaskId());
    }

    /** The mini app of the n-th activity tells the host its task's state, as its process does. */
    private static void report(int n, String id, int state, int playStatus) {
        Bundle data = new Bundle();
        data.putInt("key_task_float_state", state);
        data.putString("key_task_float_act_name", KMA + n);
        data.putString("key_task_float_name", "Mini app " + n);
        data.putString("key_task_id", id);
        data.putInt("key_task_play_status", playStatus);
        HostMessageDispatcher.getInstance().dispatchFromKma(KMA + n, 60001, data);
    }

    /** The window whose views hold one of the given class, or null. */
    private static View window(ShadowWindowManagerImpl windows, Class<? extends View> type) {
        for (View root : windows.getViews()) {
            if (type.isInstance(root) || (root instanceof ViewGroup && holds((ViewGroup) root, type))) {
                return root;
            }
        }
        return null;
    }

    private static boolean holds(ViewGroup group, Class<? extends View> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static View rowOf(ViewGroup rows, String taskId) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (taskId.equals(((TaskFloatWindow.TaskWindowItem) rows.getChildAt(i).getTag()).taskId)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + taskId);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
