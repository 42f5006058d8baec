/*
 * Lets Flutter pick a local video: openVideoSelector launches SelectVideoUploadFragment, and the
 * choice comes back through onActivityResult, which answers the stored MethodChannel result with a
 * map or null. The result gets at most one reply and is then cleared, and the handler removes
 * itself from the fragment's plugin hooks whenever it answers.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.netmusic.discovery.video.SelectVideoUploadFragment;
import com.zaltatro.common.utils.ToastUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/** 打开视频选择页，并把选中的视频信息回传给 Flutter。 */
public class VideoPickHandler extends FlutterPageBase {
  /**
   * Set to null after the single reply, so later callbacks send nothing.
   */
  private MethodChannel.Result result;
  private MethodCall methodCall;

  public VideoPickHandler(
      FlutterContainerFragment fragment, MethodCall call, MethodChannel.Result result) {
    super(fragment);
    this.result = result;
    this.methodCall = call;
  }

  /**
   * 打开视频选择器
   */
  public void openVideoSelector() {
    // API 22 and below are refused: Flutter gets null, the result is cleared and the hook is
    // removed, so no activity result is awaited.
    if (Build.VERSION.SDK_INT <= 22) {
      ToastUtils.show(KGApplication.getContext(), "安卓6.0以下的设备不支持选择视频");
      if (result != null) {
        result.success(null);
        result = null;
      }
      if (getFragment() != null) {
        getFragment().removePluginHook(this);
      }
      return;
    }

    // Launched with no arguments; the reply is sent later from onActivityResult.
    com.zaltatro.common.base.FragmentLauncher.startFragment(SelectVideoUploadFragment.class, null);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The selection is sent when the returned intent carries "localPath"; otherwise null is sent.
    // Missing duration, width or height extras are sent as 0.
    if (result != null && data != null && data.hasExtra("localPath")) {
      // Example: localPath "/v.mp4" with width 720 and no height extra sends height 0.
      HashMap<String, Object> media = new HashMap<>();
      media.put("coverPath", data.getStringExtra("coverPath"));
      media.put("duration", data.getLongExtra("duration", 0));
      media.put("localPath", data.getStringExtra("localPath"));
      media.put("width", data.getIntExtra("width", 0));
      media.put("height", data.getIntExtra("height", 0));
      result.success(media);
      result = null;
      // The handler unregisters itself once it has answered.
      if (getFragment() != null) {
        getFragment().removePluginHook(this);
      }
    } else if (result != null) {
      result.success(null);
      result = null;
      if (getFragment() != null) {
        getFragment().removePluginHook(this);
      }
    }
  }

  /**
   * This and the remaining lifecycle overrides do nothing in this handler.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {}

  @Override
  public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {}

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {}

  @Override
  public void onShow() {}

  @Override
  public void onHide() {}

  @Override
  public void onAttach(Activity activity) {}

  @Override
  public void onRestoreState(Bundle bundle) {}

  @Override
  public void showProgress() {}

  @Override
  public void onStart() {}

  @Override
  public void onStop() {}
}
