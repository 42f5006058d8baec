package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.additionalui.playingbar.BottomTabView;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.view.RemixPlayerPageFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.TabAnimationView;
import com.zaltatro.framework.service.LocalAudio;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The walk from the start on a phone of 360 by 740 dp, by touch: the main screen's tabs, the playing bar once a Flutter
 * page plays songs, the player page that its cover opens, its comment panel, and back. Each control on the way has a size, lies on the
 * screen and takes a touch at its place; each screen is written as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachControlOnTheWayFromTheStartIsOnTheScreenAndTakesItsTouch() throws Exception {
        MediaActivity main = AppLaunch.start();
        MainFragmentContainer tabs = (MainFragmentContainer) FragmentLauncher.getCurrentFragment();
        List<View> tabViews = new ArrayList<>();
        findTabs(main.getWindow().getDecorView(), false, tabViews);
        assertEquals(3, tabViews.size());
        for (int tab = tabViews.size() - 1; tab >= 0; tab--) {
            tap(main, tabViews.get(tab), true);
            assertEquals(tab, tabs.getCurrentTabIndex());
        }
        writePng(main, "walk-main");

        // the home page (Dart) plays two songs: the playing bar shows them over the tabs
        playTwoSongs();
        frames(main);
        View bar = main.findViewById(R.id.comm_playing_bar);
        for (View tab : tabViews) {
            reach(main, tab);
        }
        reach(main, bar.findViewById(R.id.bjg));
        reach(main, bar.findViewById(R.id.ctq).findViewById(R.id.cu8));
        View song = currentPage(main, bar.findViewById(R.id.it4));
        reach(main, song.findViewById(R.id.lpk));
        reach(main, song.findViewById(R.id.cu8));
        writePng(main, "walk-playing");

        // the cover opens the player page
        tap(main, bar.findViewById(R.id.bjg), true);
        assertTrue(FragmentLauncher.getCurrentFragment() instanceof RemixPlayerPageFragment);
        View player = FragmentLauncher.getCurrentFragment().getView();
        for (int id : new int[] {R.id.f6e, R.id.lmq, com.zaltatro.common.R.id.remix_player_like, R.id.lmu, R.id.lmw}) {
            reach(main, player.findViewById(id));
        }
        // the song's page in the player's pager: its controls take a touch in the page (the pager's drags aside)
        View page = currentPage(main, player.findViewById(R.id.lmr));
        for (int id : new int[] {R.id.lma, R.id.lmb, R.id.lmc}) {
            tap(main, page, page.findViewById(id), false);
        }
        writePng(main, "walk-player");
        // its comment button opens the comment panel over the page, whose close button closes it
        tap(main, player.findViewById(R.id.lmu), true);
        View comments = player.findViewById(R.id.eyl);
        reach(main, comments.findViewById(R.id.remix_comment_play));
        writePng(main, "walk-comments");
        tap(main, comments.findViewById(R.id.remix_comment_close), true);
        assertFalse(comments.isShown());
        tap(main, player.findViewById(R.id.f5z), true);
        assertTrue(FragmentLauncher.getCurrentFragment() instanceof MainFragmentContainer);
    }

    private void playTwoSongs() throws Exception {
        ArrayList<Object> songs = new ArrayList<>();
        for (String name : new String[] {"first", "second"}) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("musicName", name);
            map.put("singerName", "singer");
            map.put("mixId", String.valueOf(name.hashCode() & 0xffff));
            map.put("musicpath", LocalAudio.wav(tmp.newFile(name + ".wav"), 60000));
            songs.add(map);
        }
        Map<String, Object> args = new HashMap<>();
        args.put("songs", songs);
        args.put("index", 0);
        args.put("special_global_id", "collection_3_10001_1_0");
        assertEquals(true, DartSide.call("MusicPlayer_setData", args).get());
        DartSide.await(PlaybackServiceUtil::isPlaying);
    }

    /** A second of the screen's frames: Robolectric draws none, and pagers scroll as frames are drawn. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(frame));
        }
    }

    /** The page of a pager that lies in its view, once the pager has settled there (10 s of frames at most). */
    private static View currentPage(Activity activity, ViewPager pager) {
        for (int second = 0; second < 10; second++) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    return pager.getChildAt(i);
                }
            }
            frames(activity);
        }
        throw new AssertionError("no page in view");
    }

    /** The control has a size, lies on the screen, and a touch at its middle reaches it (DOWN, then CANCEL). */
    private static void reach(Activity activity, View control) throws Exception {
        tap(activity, activity.getWindow().getDecorView(), control, false);
    }

    private static void tap(Activity activity, View control, boolean up) throws Exception {
        tap(activity, activity.getWindow().getDecorView(), control, up);
    }

    /**
     * A finger at the control's middle, given to the screen or to a view that holds the control: it goes down and up
     * (a tap), or down and is cancelled.
     */
    private static void tap(Activity activity, View root, View control, boolean up) throws Exception {
        String name = control.getId() > 0 ? control.getResources().getResourceEntryName(control.getId())
                : control.getClass().getSimpleName();
        View screen = activity.getWindow().getDecorView();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        assertTrue(name + " shows", control.isShown());
        assertTrue(name + " has a size", control.getWidth() > 0 && control.getHeight() > 0);
        assertTrue(name + " lies on the screen", new Rect(0, 0, screen.getWidth(), screen.getHeight()).contains(
                new Rect(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight())));
        int[] origin = new int[2];
        root.getLocationInWindow(origin);
        float x = at[0] - origin[0] + control.getWidth() / 2f;
        float y = at[1] - origin[1] + control.getHeight() / 2f;
        // the touch reaches the control when it or a view inside it gets the finger going down
        List<View> parts = new ArrayList<>();
        collect(control, parts);
        List<View.OnTouchListener> own = new ArrayList<>();
        boolean[] reached = {false};
        for (View part : parts) {
            View.OnTouchListener listener = touchListenerOf(part);
            own.add(listener);
            part.setOnTouchListener((v, event) -> {
                reached[0] |= event.getAction() == MotionEvent.ACTION_DOWN;
                return listener != null && listener.onTouch(v, event);
            });
        }
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < parts.size(); i++) {
            parts.get(i).setOnTouchListener(own.get(i));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50,
                up ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, x, y, 0));
        if (root == screen) {
            frames(activity);
        }
        assertTrue(name + " takes a touch at its place", reached[0]);
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private static View.OnTouchListener touchListenerOf(View view) throws Exception {
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(view);
        if (listeners == null) {
            return null;
        }
        Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
        touch.setAccessible(true);
        return (View.OnTouchListener) touch.get(listeners);
    }

    private static void findTabs(View view, boolean inBar, List<View> tabs) {
        if (inBar && view instanceof TabAnimationView) {
            tabs.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findTabs(((ViewGroup) view).getChildAt(i), inBar || view instanceof BottomTabView, tabs);
            }
        }
    }

    private static void writePng(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
