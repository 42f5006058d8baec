// Stand-in for the Flutter engine's BinaryMessenger (io.flutter.plugin.common), which can't be had here: the
// channel that a platform channel is built on. No Dart side runs, so nothing is ever delivered to it. It keeps,
// by channel name, what the app registers on its channels (a MethodChannel's MethodCallHandler, an EventChannel's
// StreamHandler): what Dart's side would reach under that name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Keeps a channel's handler under the channel's name; null takes it away. */
    default void setMessageHandler(String channel, Object handler) {
    }

    /** The handler that the app registered under the channel's name, or null. */
    default Object getMessageHandler(String channel) {
        return null;
    }
}
