package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zaltatro.android.app.lockscreen.LockScreenActivity;
import com.zaltatro.android.appwidget.KugouAppWidgetProvider1;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.third.api.IKGMusicApi;
import com.zaltatro.android.third.api.KGMusicApiService;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.privacy.PrivacyManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.peripheral.connect.SupportService;
import com.zaltatro.framework.service.notification.NotificationController;
import com.zaltatro.framework.service.LocalAudio;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What Android and other apps start, with two local songs playing in the support process's
 * playback service: the home-screen widget, the playback notification, a media button, the lock
 * screen and the music API that another app binds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EntryPointsTest.WidgetService.class)
public class EntryPointsTest {

    /** Android's widget service: an update of a provider's views reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetService extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SupportService> support;

    /** A mono 8 kHz WAV of 3 s of silence, whose length Robolectric's MediaPlayer is told. */
    private KGMusicWrapper song(String name) throws IOException {
        File f = new File(LocalAudio.wav(tmp.newFile(name + ".wav"), 3000));
        KGMusic music = new KGMusic();
        music.setDisplayName(name);
        music.setFilePath(f.getPath());
        return new KGMusicWrapper(music, "test");
    }

    private static void await(BooleanSupplier condition) {
        DartSide.await(condition);
    }

    private static String current() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        return wrapper == null ? null : wrapper.getDisplayName();
    }

    /** The support process's playback service, as PlaybackServiceTest starts it, playing two songs. */
    @Before
    public void playTwoSongs() throws IOException {
        KGCommonApplication.processType = 0;
        support = Robolectric.buildService(SupportService.class).create();
        PlaybackServiceUtil.setPlayMode(PlayMode.REPEAT_ALL.getValue());
        PlaybackServiceUtil.playAll(app, new KGMusicWrapper[] {song("Singer - First"), song("Singer - Second")},
                0, 0L, false, null);
        await(() -> PlaybackServiceUtil.isPlaying() && "Singer - First".equals(current()));
    }

    @After
    public void stopPlayback() {
        PlaybackServiceUtil.pause();
        PlaybackServiceUtil.clearQueue();
        await(() -> !PlaybackServiceUtil.isPlaying() && PlaybackServiceUtil.getQueueSize() == 0);
        await(LocalAudio.playerThreadsDrained());
    }

    /** Android's part of a tap on a button whose pending intent starts a service: it starts it. */
    private void tap(PendingIntent button) {
        assertNotNull(button);
        assertTrue(shadowOf(button).isService());
        startSupportService(shadowOf(button).getSavedIntent());
    }

    private void startSupportService(Intent intent) {
        assertEquals(SupportService.class.getName(), intent.getComponent().getClassName());
        support.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void theWidgetShowsTheSongAndItsNextButtonSkips() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(KugouAppWidgetProvider1.class, R.layout.dg);
        // Android delivers the update to the widget's provider (Robolectric would hand a
        // broadcast to every provider of the manifest)
        new KugouAppWidgetProvider1().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, KugouAppWidgetProvider1.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        View view = widgets.getViewFor(id);
        await(() -> "Singer - First".equals(((TextView) view.findViewById(R.id.dn)).getText().toString()));

        // the launcher's tap: Android starts the service that the button's pending intent names
        view.findViewById(R.id.di).performClick();
        startSupportService(shadowOf(app).getNextStartedService());
        await(() -> "Singer - Second".equals(current()) && PlaybackServiceUtil.isPlaying());
        await(() -> "Singer - Second".equals(((TextView) widgets.getViewFor(id).findViewById(R.id.dn)).getText().toString()));
    }

    private Notification playbackNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(NotificationController.NOTIFICATION_ID);
        return n != null ? n : shadowOf(support.get()).getLastForegroundNotification();
    }

    @Test
    public void theNotificationShowsTheSongAndItsPauseButtonPauses() {
        await(() -> playbackNotification() != null);
        Notification n = playbackNotification();
        assertEquals("First", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        tap(n.actions[1].actionIntent);
        await(() -> !PlaybackServiceUtil.isPlaying());
    }

    @Test
    public void aMediaButtonNextSkipsAndAKeyWithNoCommandDoesNothing() {
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName());
        app.sendBroadcast(new Intent(key).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        shadowOf(Looper.getMainLooper()).idle();
        startSupportService(shadowOf(app).getNextStartedService());
        assertEquals("Singer - First", current());

        app.sendBroadcast(new Intent(key).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        shadowOf(Looper.getMainLooper()).idle();
        startSupportService(shadowOf(app).getNextStartedService());
        await(() -> "Singer - Second".equals(current()) && PlaybackServiceUtil.isPlaying());
    }

    @Test
    public void theLockScreenShowsTheSongAndItsControlsReachTheService() {
        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class).setup();
        LockScreenActivity activity = lock.get();
        assertEquals("Singer - First", ((TextView) activity.findViewById(R.id.lock_screen_song)).getText().toString());
        activity.findViewById(R.id.lock_screen_next).performClick();
        await(() -> "Singer - Second".equals(current()));
        await(() -> "Singer - Second".equals(((TextView) activity.findViewById(R.id.lock_screen_song)).getText().toString()));
        activity.findViewById(R.id.lock_screen_play).performClick();
        await(() -> !PlaybackServiceUtil.isPlaying());
        lock.pause().stop().destroy();
    }

    @Test
    public void anotherAppReadsTheSongAndPausesThroughTheMusicApi() throws Exception {
        ServiceController<KGMusicApiService> service = Robolectric.buildService(KGMusicApiService.class).create();
        IKGMusicApi api = IKGMusicApi.Stub.asInterface(service.get().onBind(new Intent()));
        assertEquals(6, api.callApi("getCurrentSong", new Bundle()).getInt("code"));
        PrivacyManager.getInstance().setNewInstallPrevAgree(false);
        Bundle song = api.callApi("getCurrentSong", new Bundle());
        assertEquals(0, song.getInt("code"));
        assertTrue(song.getString("data"), song.getString("data").contains("\"First\""));
        assertEquals(0, api.callApi("pauseMusic", new Bundle()).getInt("code"));
        await(() -> !PlaybackServiceUtil.isPlaying());
        service.destroy();
    }
}
