package com.zaltatro.android.app.eq.fragment.virsurround;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.eq.entity.SoundScene;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.ipc.peripheral.connect.SupportService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The virtual-surround page, opened over a page: it fetches the scene packs it lacks, shows the
 * page's counters, and the sounds of the scene the user picks, then switches off, reach the
 * playback service's effect.
 */
@RunWith(RobolectricTestRunner.class)
public class ViperVirSurroundFragmentTest {

    public static class Page extends DelegateFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("remix.http.base");
    }

    private static String pack(String first, String second) {
        return "{\"limit\":5,\"params\":[0.5],\"sounds\":["
                + "{\"id\":\"" + first + "\",\"title\":\"" + first + "\",\"file\":\"" + first
                + "\",\"url\":\"http://127.0.0.1/sound/" + first + "\",\"selected\":true,\"params\":[1,0,0,1]},"
                + "{\"id\":\"" + second + "\",\"title\":\"" + second + "\",\"file\":\"" + second + "\",\"selected\":true}]}";
    }

    private static Set<String> effectSounds() {
        return PlayerManager.instance.getPlaybackAdapter().getVirSurroundSounds();
    }

    /** Starts the playback service and the server, and opens the page from a page of the app. */
    private View open(Map<String, String> answers, List<String> requests) throws Exception {
        int processType = KGCommonApplication.processType;
        KGCommonApplication.processType = 0; // the support process, where the playback service lives
        Robolectric.buildService(SupportService.class).create();
        KGCommonApplication.processType = processType;

        answers.put("/v1/vir_surround_scenes", "{\"status\":1,\"data\":[{\"code\":\"A8\",\"comment\":12,\"share\":3}]}");
        answers.put("/v1/vir_surround_scene", pack("wave", "gull"));
        answers.put("/sound/wave", "vis");
        answers.put("/sound/owl", "vis");
        server = DartSide.serve(answers, requests);

        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        Page page = new Page();
        manager.beginTransaction().add(android.R.id.content, page).commitNow();
        page.startFragment(ViperVirSurroundFragment.class, null);
        manager.executePendingTransactions();
        return manager.findFragmentById(android.R.id.content).getView();
    }

    @Test
    public void picksASceneAndSwitchesOffOneOfItsSounds() throws Exception {
        Map<String, String> answers = new HashMap<>();
        List<String> requests = new ArrayList<>();
        View root = open(answers, requests);

        // the current scene (the sea) is fetched, and the page's counters shown
        DartSide.await(() -> "12".equals(((TextView) root.findViewById(R.id.ijk)).getText().toString()));
        assertEquals("3", ((TextView) root.findViewById(R.id.mz0)).getText().toString());
        DartSide.await(() -> new File(SoundScene.getDirectory("sea"), "scene.json").isFile());
        assertTrue(new File(SoundScene.getFilePath("sea", "wave", "vis")).isFile());

        // the user picks the night sky: its pack is fetched and its sounds play
        answers.put("/v1/vir_surround_scene", pack("owl", "cricket"));
        root.findViewById(R.id.mym).performClick();
        String owl = SoundScene.getFilePath("night_sky", "owl", "vis");
        String cricket = SoundScene.getFilePath("night_sky", "cricket", "vis");
        DartSide.await(() -> effectSounds().contains(owl) && effectSounds().contains(cricket));
        assertEquals(2, effectSounds().size());
        assertTrue(root.findViewById(R.id.mym).isActivated());
        assertTrue(requests.toString().contains("/v1/vir_surround_scene?id=night_sky"));

        // a tap on its first sound switches it off
        View scene = root.findViewById(R.id.myj);
        long now = SystemClock.uptimeMillis();
        scene.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        scene.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 10, 0));
        assertFalse(effectSounds().contains(owl));
        assertTrue(effectSounds().contains(cricket));
    }

    @Test
    public void aSceneWhosePackIsMissingIsNotPicked() throws Exception {
        Map<String, String> answers = new HashMap<>();
        List<String> requests = new ArrayList<>();
        View root = open(answers, requests);
        DartSide.await(() -> new File(SoundScene.getDirectory("sea"), "scene.json").isFile()
                && root.findViewById(R.id.mys).isActivated());

        answers.remove("/v1/vir_surround_scene");
        root.findViewById(R.id.myp).performClick();
        DartSide.await(() -> requests.toString().contains("/v1/vir_surround_scene?id=windrainv2")
                && root.findViewById(R.id.myq).getVisibility() == View.GONE);
        assertFalse(root.findViewById(R.id.myp).isActivated());
        assertTrue(root.findViewById(R.id.mys).isActivated());
    }
}
