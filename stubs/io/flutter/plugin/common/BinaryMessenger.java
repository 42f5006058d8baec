// Stand-in for the Flutter engine's BinaryMessenger (io.flutter.plugin.common), which can't be had here: the
// channel that a platform channel is built on. It keeps, by channel name, what the app registers on its channels
// (a MethodChannel's MethodCallHandler, an EventChannel's StreamHandler): what Dart's side would reach under that
// name. No Dart side runs: a call the app makes on a channel reaches Dart only where a handler is set on Dart's side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Keeps a channel's handler under the channel's name; null takes it away. */
    default void setMessageHandler(String channel, Object handler) {
    }

    /** The handler that the app registered under the channel's name, or null. */
    default Object getMessageHandler(String channel) {
        return null;
    }

    /** Sets what Dart's side answers the app's calls on the channel with, as a Dart page does; null takes it away. */
    default void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
    }

    /** What Dart's side answers the app's calls on the channel with, or null. */
    default MethodChannel.MethodCallHandler getDartHandler(String channel) {
        return null;
    }
}
