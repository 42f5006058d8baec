package com.zaltatro.android.app.remixflutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.idlefish.flutterboost.c_2;
import com.idlefish.flutterboost.e;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.flexowebview.AbsBaseFlexoWebFragment;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.app.remixflutter.FlutterConstants;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.gallery.albums.KGImagePickerAlbumActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.uiframe.FragmentViewBase;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.netmusic.discovery.video.EditVideoFragment;
import com.zaltatro.android.netmusic.discovery.video.EditVideoCoverFragment;
import com.zaltatro.android.netmusic.discovery.video.SelectVideoUploadFragment;
import android.media.MediaFormat;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import android.graphics.Bitmap;
import org.robolectric.shadows.util.DataSource;
import com.zaltatro.android.app.additionalui.playingbar.BottomTabView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Dart opens the app's pages: a web page, the main page's tabs, Flutter pages by route; and closes them. */
@RunWith(RobolectricTestRunner.class)
public class PageRoutesTest {
    private MediaActivity main;

    @Before
    public void start() throws Exception {
        main = AppLaunch.start();
    }

    @Test
    public void webPageShowsThePageTitleAndAnswersItsCommand() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/event", exchange -> {
            byte[] page = "<html><head><title>Summer Event</title></head><body>hi</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/event";
            Map<String, Object> args = new HashMap<>();
            args.put("url", url);
            DartSide.call("openWebPage", args);
            shadowOf(Looper.getMainLooper()).idle();
            KGFelxoWebFragment page = (KGFelxoWebFragment) FragmentLauncher.getTopFragment();
            android.webkit.WebView web = webView(page.getView()).getSystemWebView();
            ShadowWebView engine = shadowOf(web);
            // Robolectric's WebView fetches nothing: the test plays the engine, reads the page and tells its title.
            String loaded = engine.getLastLoadedUrl();
            // after the address, the page may already have told its script its status (a javascript: call)
            assertTrue(loaded, loaded.equals(url) || loaded.startsWith("javascript:KgWebMobileCall"));
            String html;
            try (InputStream in = new URL(url).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
            assertTrue(title.find());
            engine.getWebChromeClient().onReceivedTitle(web, title.group(1));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Summer Event", page.getTitleDelegate().getTitleView().getText().toString());
            // The page's script asks the app for the system info through its bridge.
            AbsBaseFlexoWebFragment.JavaWebExternal external =
                    (AbsBaseFlexoWebFragment.JavaWebExternal) engine.getJavascriptInterface("external");
            JSONObject info = new JSONObject(external.superCall(124, ""));
            assertEquals(Build.VERSION.SDK_INT, info.getInt("sdk_int"));
            assertEquals("android", info.getString("platform"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void switchToTabSelectsTheTabAndToastShowsItsText() {
        MainFragmentContainer container = (MainFragmentContainer) FragmentLauncher.getTopFragment();
        Map<String, Object> args = new HashMap<>();
        args.put("uniqueId", FlutterConstants.TabIdentifiers.MINE_TAB);
        DartSide.call("switchToTab", args);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, container.getCurrentTabIndex());
        assertEquals(FlutterConstants.TabIdentifiers.MINE_TAB,
                container.getCurrentFragment().getArguments().getString(FlutterContainerFragment.urlArgKey));

        args.clear();
        args.put("msg", "Saved to your list");
        DartSide.call("showKGToast", args).get();
        assertEquals("Saved to your list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachRouteOpensItsPageAndClosePageClosesIt() {
        AbsFrameworkFragment home = FragmentLauncher.getTopFragment();
        Map<String, e.b_2.a_2> routes = e.routes();
        assertFalse(routes.isEmpty());
        for (Map.Entry<String, e.b_2.a_2> route : routes.entrySet()) {
            Map<String, Object> params = new HashMap<>();
            params.put("id", 7);
            route.getValue().a(route.getKey(), params, 0, new HashMap<>());
            shadowOf(Looper.getMainLooper()).idle();
            FlutterContainerFragment page = (FlutterContainerFragment) FragmentLauncher.getTopFragment();
            String expected = e.b_2.break__2.equals(route.getKey()) ? FlutterConstants.TabIdentifiers.LOGIN : route.getKey();
            assertEquals(expected, page.getArguments().getString(FlutterContainerFragment.urlArgKey));
            assertTrue(page.getFlutterFragment().isAdded());

            Map<String, Object> close = new HashMap<>();
            close.put("uniqueId", page.getFlutterFragment().do__3().getUniqueId());
            assertEquals(true, DartSide.call("flutter_boost", "closePage", close).get());
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(route.getKey(), home, FragmentLauncher.getTopFragment());
        }
    }

    @Test
    public void pageCallsShowLoadingHideTheBarStopSlidingAndGoBackHome() {
        // The main page's Flutter tab hides the bottom tab bar: it slides down by its height.
        MainFragmentContainer container = (MainFragmentContainer) FragmentLauncher.getTopFragment();
        BottomTabView bar = (BottomTabView) find(main.getWindow().getDecorView(), BottomTabView.class);
        DartSide.call("hideBottomBar", pageArgs((FlutterContainerFragment) container.getCurrentFragment(), "isHide", true));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(bar.isPageResume());
        assertEquals(BottomTabView.barHeight, bar.getTranslationY(), 0.5f);

        Map.Entry<String, e.b_2.a_2> route = e.routes().entrySet().iterator().next();
        route.getValue().a(route.getKey(), new HashMap<>(), 0, new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        FlutterContainerFragment page = (FlutterContainerFragment) FragmentLauncher.getTopFragment();
        View loading = page.getView().findViewById(R.id.loading_view);
        DartSide.call("showLoading", pageArgs(page)).get();
        assertEquals(View.VISIBLE, loading.getVisibility());
        DartSide.call("hideLoading", pageArgs(page)).get();
        assertEquals(View.GONE, loading.getVisibility());
        FragmentViewBase frame = (FragmentViewBase) main.findViewById(page.getId());
        assertTrue(frame.isSlidingEnabled());
        DartSide.call("disableScrollNativeFlutterContainer", pageArgs(page, "disable", true)).get();
        assertFalse(frame.isSlidingEnabled());
        page.finish();
        shadowOf(Looper.getMainLooper()).idle();

        // On the main page's third tab, Dart's back press goes to its first tab.
        container.switchToTab(2);
        DartSide.call("homeBackPress", new HashMap<>()).get();
        assertEquals(0, container.getCurrentTabIndex());
    }

    @Test
    public void videoPickerAnswersTheVideoTheUserCutsAndCovers() throws Exception {
        // Android's part: the media store lists a one-minute video with sound, whose first frame the system reads.
        String video = "/sdcard/DCIM/walk.mp4";
        DartSide.mediaStoreHolds(video);
        MediaFormat sound = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        sound.setLong(MediaFormat.KEY_DURATION, 60_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), sound, new byte[16]);
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video), 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        Map.Entry<String, e.b_2.a_2> route = e.routes().entrySet().iterator().next();
        route.getValue().a(route.getKey(), new HashMap<>(), 0, new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        FlutterContainerFragment page = (FlutterContainerFragment) FragmentLauncher.getTopFragment();
        DartSide.Reply reply = DartSide.call("selectVideo", pageArgs(page));
        shadowOf(Looper.getMainLooper()).idle();
        // The user taps the video, goes on from the cut page and confirms the first frame as cover.
        SelectVideoUploadFragment list = (SelectVideoUploadFragment) FragmentLauncher.getTopFragment();
        ViewGroup grid = list.getView().findViewById(R.id.j6m);
        DartSide.await(() -> grid.getChildCount() > 0);
        assertTrue(((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        EditVideoFragment cut = (EditVideoFragment) FragmentLauncher.getTopFragment();
        assertTrue(cut.getView().findViewById(R.id.hb_).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        EditVideoCoverFragment cover = (EditVideoCoverFragment) FragmentLauncher.getTopFragment();
        ViewGroup frames = cover.getView().findViewById(R.id.hb1);
        DartSide.await(() -> frames.getChildCount() > 0);
        assertTrue(cover.getView().findViewById(R.id.hb_).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The cut clip's path, its chosen cover and its length reach Dart; the page is back on top.
        Map media = (Map) reply.get();
        assertTrue((String) media.get("localPath"), ((String) media.get("localPath")).endsWith(".mp4"));
        assertTrue(new java.io.File((String) media.get("coverPath")).length() > 0);
        assertEquals(60000L, media.get("duration"));
        assertSame(page, FragmentLauncher.getTopFragment());
    }

    @Test
    public void aVideoWhoseFirstFrameIsUnreadableStillShowsItsOtherFrames() {
        // The system reads no frame at the video's start, only six seconds in.
        String video = "/sdcard/DCIM/dusk.mp4";
        DartSide.mediaStoreHolds(video);
        MediaFormat sound = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        sound.setLong(MediaFormat.KEY_DURATION, 60_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), sound, new byte[16]);
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video), 6_000_000L, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        Map.Entry<String, e.b_2.a_2> route = e.routes().entrySet().iterator().next();
        route.getValue().a(route.getKey(), new HashMap<>(), 0, new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        DartSide.call("selectVideo", pageArgs((FlutterContainerFragment) FragmentLauncher.getTopFragment()));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = FragmentLauncher.getTopFragment().getView().findViewById(R.id.j6m);
        DartSide.await(() -> grid.getChildCount() > 0);
        assertTrue(((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The cut page's strip and then the cover page's strip show the one readable frame.
        ViewGroup strip = FragmentLauncher.getTopFragment().getView().findViewById(R.id.hb1);
        DartSide.await(() -> strip.getChildCount() == 1);
        assertTrue(FragmentLauncher.getTopFragment().getView().findViewById(R.id.hb_).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        EditVideoCoverFragment cover = (EditVideoCoverFragment) FragmentLauncher.getTopFragment();
        ViewGroup frames = cover.getView().findViewById(R.id.hb1);
        DartSide.await(() -> frames.getChildCount() == 1);
    }

    private static Map<String, Object> pageArgs(FlutterContainerFragment page, Object... pairs) {
        Map<String, Object> args = new HashMap<>();
        args.put("uniqueId", page.getFlutterFragment().do__3().getUniqueId());
        for (int i = 0; i < pairs.length; i += 2) {
            args.put((String) pairs[i], pairs[i + 1]);
        }
        return args;
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void imagePickerAnswersThePickedImages() {
        MainFragmentContainer container = (MainFragmentContainer) FragmentLauncher.getTopFragment();
        FlutterContainerFragment page = (FlutterContainerFragment) container.getCurrentFragment();
        Map<String, Object> args = new HashMap<>();
        args.put("uniqueId", page.getFlutterFragment().do__3().getUniqueId());
        args.put("max", 3);
        DartSide.Reply reply = DartSide.call("selectImages", args);
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(KGImagePickerAlbumActivity.class.getName(), picker.getComponent().getClassName());
        // The user picks two images in the album; the host hands the album's result back.
        Intent picked = DartSide.pickInAlbum(picker, "/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.png");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.png"), reply.get());
    }

    @Test
    public void theAlbumClosesWhatItReadsOfTheMediaStore() {
        MainFragmentContainer container = (MainFragmentContainer) FragmentLauncher.getTopFragment();
        DartSide.call("selectImages", pageArgs((FlutterContainerFragment) container.getCurrentFragment()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(main).getNextStartedActivity();
        DartSide.MediaRows.given.clear();
        DartSide.mediaStoreHolds("/sdcard/DCIM/a.jpg");
        Activity album = Robolectric.buildActivity(KGImagePickerAlbumActivity.class, picker).setup().get();
        GridView grid = album.findViewById(R.id.images_gridView);
        // the album lists its folders and the image: each read of the media store is closed once read
        DartSide.await(() -> grid.getCount() > 0 && DartSide.MediaRows.given.size() >= 2);
        DartSide.await(() -> DartSide.MediaRows.given.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void leavingTheImagePickerWithoutAPickAnswersNoImages() {
        MainFragmentContainer container = (MainFragmentContainer) FragmentLauncher.getTopFragment();
        FlutterContainerFragment page = (FlutterContainerFragment) container.getCurrentFragment();
        DartSide.Reply reply = DartSide.call("selectImages", pageArgs(page));
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(main).getNextStartedActivity();
        // The user backs out of the album.
        shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(new ArrayList<String>(), reply.get());
    }

    @Test
    public void pickPhotoOpensThePickerForOnePhotoAndAnswersIt() throws Exception {
        MainFragmentContainer container = (MainFragmentContainer) FragmentLauncher.getTopFragment();
        FlutterContainerFragment page = (FlutterContainerFragment) container.getCurrentFragment();
        File photo = new File(main.getFilesDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DartSide.Reply reply = DartSide.call("pickPhoto", pageArgs(page));
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(KGImagePickerAlbumActivity.class.getName(), picker.getComponent().getClassName());
        Intent picked = DartSide.pickInAlbum(picker, photo.getPath());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals(Arrays.asList(photo.getPath()), reply.get());
    }

    @Test
    public void aWebPageWithoutAnAddressDoesNotOpen() {
        AbsFrameworkFragment top = FragmentLauncher.getTopFragment();
        Map<String, Object> args = new HashMap<>();
        args.put("title", "No address");
        DartSide.call("openWebPage", args);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(top, FragmentLauncher.getTopFragment());
    }

    private static com.tencent.smtt.sdk.WebView webView(View view) {
        if (view instanceof com.tencent.smtt.sdk.WebView) {
            return (com.tencent.smtt.sdk.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                com.tencent.smtt.sdk.WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
