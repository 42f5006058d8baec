// Stand-in for the Flutter page-container library's entry point (com.idlefish.flutterboost.FlutterBoost), which
// can't be had here with its Flutter engine. No engine starts: its Dart executor keeps the channels' handlers by
// name, where Dart's side would reach them; an event for the Flutter pages goes, as the library sends it, as the
// call "__event__" on the library's channel, which reaches what Dart's side listens with there.
package com.idlefish.flutterboost;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterBoost {
    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private final EngineProvider engineProvider = new EngineProvider();
    private final BoostChannel channel = new BoostChannel(engineProvider.getDartExecutor());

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
        private final MethodChannel channel;

        /** The library's own channel on the engine's Dart executor: a call from a page goes to each added handler. */
        BoostChannel(BinaryMessenger messenger) {
            channel = new MethodChannel(messenger, "flutter_boost");
            channel.setMethodCallHandler((call, result) -> {
                for (MethodChannel.MethodCallHandler handler : new ArrayList<>(handlers)) {
                    handler.onMethodCall(call, result);
                }
            });
        }

        /** Sends an event to the Flutter pages: its name and arguments, as the call "__event__" on the channel. */
        public void sendEvent(String name, Map<?, ?> args) {
            Map<String, Object> event = new HashMap<>();
            event.put("name", name);
            event.put("arguments", args);
            channel.invokeMethod("__event__", event);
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
            private final Map<String, Object> handlers = new java.util.concurrent.ConcurrentHashMap<>();
            private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new java.util.concurrent.ConcurrentHashMap<>();

            @Override
            public void setMessageHandler(String channel, Object handler) {
                if (handler == null) {
                    handlers.remove(channel);
                } else {
                    handlers.put(channel, handler);
                }
            }

            @Override
            public Object getMessageHandler(String channel) {
                return handlers.get(channel);
            }

            @Override
            public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
                if (handler == null) {
                    dartHandlers.remove(channel);
                } else {
                    dartHandlers.put(channel, handler);
                }
            }

            @Override
            public MethodChannel.MethodCallHandler getDartHandler(String channel) {
                return dartHandlers.get(channel);
            }
        };

        public BinaryMessenger getDartExecutor() {
            return dartExecutor;
        }
    }
}
