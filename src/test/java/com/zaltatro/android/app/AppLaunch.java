package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.service.KGMessageService;
import com.zaltatro.framework.service.ipc.peripheral.ServiceRouter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the README's start does: a user who signed in before (a user id in the stored session), the
 * manifest's launcher activity with its splash, then the main screen that the splash opens.
 */
public final class AppLaunch {
    /** The launcher activity of the last start. */
    public static Activity splash;
    /** The main screen of the last start, which the next start ends as Android ends a task's activity. */
    private static ActivityController<MediaActivity> mainScreen;
    /** The app whose link to the support process the last start made. */
    private static Application linked;

    private AppLaunch() {
    }

    public static MediaActivity start() throws Exception {
        if (mainScreen != null) {
            if (mainScreen.get().getApplication() == RuntimeEnvironment.getApplication()) {
                mainScreen.pause().stop().destroy();
            } else {
                // an earlier test's screen, whose host has gone: it leaves the event bus with its pages
                leaveBus(mainScreen.get(), mainScreen.get().getSupportFragmentManager());
            }
            mainScreen = null;
        }
        // Android binds the app's message service and hands its binder in; Robolectric creates no service on a bind
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), KGMessageService.class),
                Robolectric.buildService(KGMessageService.class).create().get().onBind(null));
        UserPrefs.setLoggedIn(true);
        UserPrefs.setUserId(10001);
        linkSupportProcess();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        splash = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drawFrame(splash);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(new ComponentName(splash, MediaActivity.class), next.getComponent());
        mainScreen = Robolectric.buildActivity(MediaActivity.class, next).setup();
        MediaActivity main = mainScreen.get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Android's part of the binds that the app's own start made, once per app: it starts the support process's service
     * that the app's router names and hands the service's binder to the app's connections. Robolectric creates no
     * service on a bind, and answers it with no binder when the main looper runs: that answer goes first. The app runs
     * on in the support process's role, as PlaybackServiceTest sets it: all runs in one JVM, and the service's calls
     * run in that role.
     */
    public static void linkSupportProcess() {
        Application app = RuntimeEnvironment.getApplication();
        if (linked == app) {
            return;
        }
        linked = app;
        List<ServiceConnection> binds = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
        shadowOf(Looper.getMainLooper()).idle();
        if (binds.isEmpty()) {
            return;
        }
        Class<? extends Service> service = ServiceRouter.getServiceClass();
        KGCommonApplication.processType = 0; // the support process's type
        IBinder binder = Robolectric.buildService(service).create().get().onBind(null);
        for (ServiceConnection connection : binds) {
            connection.onServiceConnected(new ComponentName(app, service), binder);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android hands the main screen of the last start a new intent (a shortcut or a notification opened it again). */
    public static void newIntent(Intent intent) {
        mainScreen.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void leaveBus(Object subscriber, FragmentManager pages) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
        for (Fragment page : pages == null ? Collections.<Fragment>emptyList() : pages.getFragments()) {
            if (page != null) {
                leaveBus(page, page.getChildFragmentManager());
            }
        }
    }

    /** Robolectric lays views out but draws no frame: the start draws one, as the screen would. */
    private static void drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }
}
