package com.zaltatro.android.app.remixflutter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.idlefish.flutterboost.FlutterBoost;
import com.zaltatro.android.gallery.albums.KGImagePickerAlbumActivity;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.remix.R;
import com.idlefish.flutterboost.c_2;
import com.sun.net.httpserver.HttpServer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays Dart's part, and no more: takes what the app registered under a channel's name on the engine's Dart
 * executor and calls it, or listens on it, as a Flutter page would.
 */
public final class DartSide {
    /** The channel that Flutter pages call the app on. */
    public static final String MAIN_CHANNEL = "kg_brige_main_project_plugin";

    private DartSide() {
    }

    public static Object handlerOf(String channel) {
        Object handler = FlutterBoost.instance().engineProvider().getDartExecutor().getMessageHandler(channel);
        assertNotNull("the app registered nothing on " + channel, handler);
        return handler;
    }

    /** The unique id of the Flutter page in front, which Dart's pages send with their calls. */
    public static String pageId() {
        return c_2.do__3().for__2().getContainer().getUniqueId();
    }

    /**
     * The server's part: a local server that remix.http.base points at, answering each path with its JSON from
     * answers (404 for others) and noting each request as "uri body" in requests.
     */
    public static HttpServer serve(Map<String, String> answers, List<String> requests) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String json = answers.get(exchange.getRequestURI().getPath());
            byte[] reply = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(json == null ? 404 : 200, json == null ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("remix.http.base", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** A call on the main channel. */
    public static Reply call(String method, Object arguments) {
        return call(MAIN_CHANNEL, method, arguments);
    }

    public static Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        ((MethodChannel.MethodCallHandler) handlerOf(channel)).onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Listens on an event channel, as Dart does; the events that reach the sink are collected in the list. */
    public static List<Object> listen(String channel) {
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());
        ((EventChannel.StreamHandler) handlerOf(channel)).onListen(null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                events.add("error:" + errorCode);
            }

            @Override
            public void endOfStream() {
                events.add("end");
            }
        });
        return events;
    }

    /**
     * Listens for the events the app sends Flutter pages under the name (the page library's "__event__" calls on
     * its channel "flutter_boost"), as a Dart page's event listener does; the arguments of each are collected.
     */
    public static List<Object> listenEvents(String name) {
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());
        BinaryMessenger dart = FlutterBoost.instance().engineProvider().getDartExecutor();
        MethodChannel.MethodCallHandler before = dart.getDartHandler("flutter_boost");
        dart.setDartHandler("flutter_boost", (call, result) -> {
            if (before != null) {
                before.onMethodCall(call, result);
            }
            if ("__event__".equals(call.method) && name.equals(((Map<?, ?>) call.arguments).get("name"))) {
                events.add(((Map<?, ?>) call.arguments).get("arguments"));
            }
        });
        return events;
    }

    /** Runs the main looper, and lets the app's own threads answer, until the condition holds (30 s at most). */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Android's and the user's part of a pick in the app's album: the system's media store holds the images, the
     * album activity that the app started lists them, the user ticks each and confirms. Returns the album's result.
     */
    public static Intent pickInAlbum(Intent album, String... paths) {
        mediaStoreHolds(paths);
        Activity activity = Robolectric.buildActivity(KGImagePickerAlbumActivity.class, album).setup().get();
        GridView grid = activity.findViewById(R.id.images_gridView);
        for (String path : paths) {
            await(() -> imageOf(grid, path) != null);
            assertTrue(imageOf(grid, path).findViewById(R.id.image_item_select_container).performClick());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.btn_select_ok).performClick());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        return shadowOf(activity).getResultIntent();
    }

    /** Android's part: the system's media store holds these files (images, or .mp4 videos of a minute), readable. */
    public static void mediaStoreHolds(String... paths) {
        MediaRows.paths = paths;
        Robolectric.setupContentProvider(MediaRows.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The grid's cell that shows the image of the path, or null while it isn't shown. */
    private static View imageOf(GridView grid, String path) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            if (item instanceof MediaItem && path.equals(((MediaItem) item).getPath())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The system's media store, as far as the album asks it: one row per image, all in one folder. */
    public static final class MediaRows extends ContentProvider {
        static String[] paths = {};
        /** Every cursor handed out, so that a test can see the app close what it read. */
        public static final List<Cursor> given = Collections.synchronizedList(new ArrayList<>());

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "_data", "mime_type", "_size", "width", "height",
                    "bucket_display_name", "cnt", "title", "album", "artist", "_display_name", "duration"});
            for (int i = 0; i < paths.length; i++) {
                String name = paths[i].substring(paths[i].lastIndexOf('/') + 1);
                String mime = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg";
                rows.addRow(new Object[] {i + 1, paths[i], mime, 4096L + i, 640, 480, "DCIM", paths.length, name, "", "", name, 60000});
            }
            given.add(rows);
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** What the app answers to one call. */
    public static final class Reply implements MethodChannel.Result {
        private volatile boolean answered;
        private volatile Object value;
        private volatile String errorCode;
        private volatile boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }

        /** Waits for the answer, which must be a success, and returns its value. */
        public Object get() {
            await(() -> answered);
            if (notImplemented || errorCode != null) {
                fail(notImplemented ? "not implemented" : "error " + errorCode);
            }
            return value;
        }

        /** Waits for the answer, which must be an error, and returns its code. */
        public String error() {
            await(() -> answered);
            assertNotNull("answered " + value, errorCode);
            return errorCode;
        }

        public boolean isNotImplemented() {
            await(() -> answered);
            return notImplemented;
        }
    }
}
