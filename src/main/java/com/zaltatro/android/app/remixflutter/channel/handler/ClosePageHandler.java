/*
 * Handles the "closePage" method-channel call from Flutter. It looks up the container fragment
 * registered for the given unique id and passes the optional result map to the topmost native
 * fragment as an activity result. It then finishes the container, with or without animation. Any
 * other method name gets no reply, and failures go back to Dart through result.error with the
 * stack trace.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class ClosePageHandler implements MethodChannel.MethodCallHandler {

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only "closePage" is handled; other methods fall through without touching result, so the
        // Dart side never gets an answer for them.
        switch (call.method) {
            case "closePage":
                try {
                    com.idlefish.flutterboost.e_2 lastStack = com.idlefish.flutterboost.c_2.do__3().for__2();
                    String uniqueId = call.argument("uniqueId");
                    Map map = call.argument("result");
                    Map exts = call.argument("exts");
                    FlutterContainerFragment flutterContainerFragment = FlutterContainerFragment.
                            findByRoute(uniqueId);
                    // When no container matches the id, or it has no Flutter fragment, nothing is
                    // closed, yet the call still reports success below.
                    if (flutterContainerFragment != null && flutterContainerFragment.getFlutterFragment() != null) {
                        AbsFrameworkFragment fragment = FragmentLauncher.getTopFragment();
                        if (fragment != null) {
                            // A container at the top is not the real receiver; its current child
                            // gets the result instead, and that child can be null, hence the
                            // second check.
                            if (fragment instanceof MainFragmentContainer) {
                                fragment = ((MainFragmentContainer) fragment).getCurrentFragment();
                            }
                            if (fragment != null) {
                                Intent i = new Intent();
                                if (map != null) {
                                    // The raw map is copied into a HashMap so it can be stored as
                                    // a Serializable extra under "_flutter_result_"; with no
                                    // result map an empty Intent is still delivered.
                                    i.putExtra("_flutter_result_", new HashMap<String, Object>(map));
                                }
                                fragment.onActivityResult(0, Activity.RESULT_OK, i);
                            }
                        }

                        // Animation defaults to on and only a Boolean "animated" entry can turn it
                        // off, so {"animated": false} takes finishWithoutAnimation while a string
                        // "false" is ignored.
                        boolean animated = true;
                        if (exts != null && exts.containsKey("animated")) {
                            Object obj = exts.get("animated");
                            if (obj instanceof Boolean) {
                                animated = (boolean) obj;
                            }
                        }
                        if (!animated) {
                            flutterContainerFragment.finishWithoutAnimation();
                        } else {
                            flutterContainerFragment.finish();
                        }
                    }
                    result.success(true);
                } catch (Throwable t) {
                    // Catching Throwable turns any failure, including a ClassCastException from a
                    // mistyped argument, into a channel error rather than a crash.
                    result.error("close page error", t.getMessage(), Log.getStackTraceString(t));
                }
                break;
        }

    }
}
