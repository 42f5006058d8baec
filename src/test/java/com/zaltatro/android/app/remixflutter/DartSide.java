package com.zaltatro.android.app.remixflutter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
