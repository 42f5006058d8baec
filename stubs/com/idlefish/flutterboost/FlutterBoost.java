// Stand-in for the Flutter page-container library's entry point (com.idlefish.flutterboost.FlutterBoost), which
// can't be had here with its Flutter engine. No engine starts: its Dart executor delivers nothing, events sent to
// Flutter pages go nowhere, and handlers registered for calls from Flutter are kept but never called.
package com.idlefish.flutterboost;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlutterBoost {
    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private final BoostChannel channel = new BoostChannel();
    private final EngineProvider engineProvider = new EngineProvider();

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    public BoostChannel channel() {
        return channel;
    }

    public EngineProvider engineProvider() {
        return engineProvider;
    }

    public static class BoostChannel {
        private final List<MethodChannel.MethodCallHandler> handlers = new ArrayList<>();

        /** Sends an event to the Flutter pages; with no engine there is no page to receive it. */
        public void sendEvent(String name, Map<?, ?> args) {
        }

        /** sendEvent under its obfuscated name. */
        public void do__7(String name, Map<?, ?> args) {
            sendEvent(name, args);
        }

        /** Adds a handler for calls that Flutter pages make (under its obfuscated name). */
        public void do__6(MethodChannel.MethodCallHandler handler) {
            handlers.add(handler);
        }
    }

    public static class EngineProvider {
        private final BinaryMessenger dartExecutor = new BinaryMessenger() {
        };

        public BinaryMessenger getDartExecutor() {
            return dartExecutor;
        }
    }
}
