/*
 * Stand-in for the Flutter engine, which can't be had here: no Dart code runs. It hands out the
 * system channels that the app's code tells the app's state to.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.systemchannels.LifecycleChannel;

public class FlutterEngine {
    private final LifecycleChannel lifecycleChannel = new LifecycleChannel();

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }
}
