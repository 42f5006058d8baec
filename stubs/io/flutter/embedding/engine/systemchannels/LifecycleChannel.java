/*
 * Stand-in for the Flutter engine's lifecycle channel, which tells the Dart side whether the app is
 * in front. The Flutter engine can't be had here, so there is no Dart side to tell.
 */
package io.flutter.embedding.engine.systemchannels;

public class LifecycleChannel {
    public void appIsResumed() {
    }

    public void appIsPaused() {
    }
}
