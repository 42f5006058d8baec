// Stand-in for the Flutter engine's BinaryMessenger (io.flutter.plugin.common), which can't be had here: the
// channel that a platform channel is built on. No Dart side runs, so nothing is ever delivered to it.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
