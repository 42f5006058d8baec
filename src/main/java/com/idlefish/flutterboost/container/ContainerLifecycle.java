/*
 * Declares the callbacks a Flutter container receives: start, stop, create, destroy, saving state,
 * memory trimming, back presses, new intents, activity and permission results, and a Flutter-side
 * result carried as a map.
 */
package com.idlefish.flutterboost.container;

import android.content.Intent;

import java.util.Map;

/**
 * This interface defines the lifecycle of FlutterContainer
 */
public interface ContainerLifecycle {
  void onStart();

  void onStop();

  void onDestroy();

  void onTrimMemory(int level);

  void onActivityResult(int requestCode, int resultCode, Intent data);

  void onFlutterResult(int requestCode, int resultCode, Map<String, Object> result);

  void onRequestPermissionsResult(int requestCode, String[] strings, int[] grantResults);

  void onNewIntent(Intent intent);

  void onBackPressed();

  void onCreate();

  void onSaveInstanceState();
}
