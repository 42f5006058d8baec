/*
 * Lets a Flutter page open a native video or folder picker and sends the chosen path back through
 * the pending MethodChannel.Result. openVideoPicker and openFoldPicker only start the picker
 * fragments. The path returns later through onActivityResult as the pathResult extra, and then the
 * result is answered and the handler released.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.netmusic.discovery.video.RemixSelectFoldFragment;
import com.zaltatro.android.netmusic.discovery.video.SelectVideoFragment;
import com.zaltatro.common.base.FragmentLauncher;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class VideoPickerHandler extends FlutterPageBase {

    private MethodChannel.Result result;
    private MethodCall methodCall;

    public VideoPickerHandler(FlutterContainerFragment fragmentRef,
            MethodChannel.Result result,
            MethodCall methodCall) {
        super(fragmentRef);
        this.result = result;
        this.methodCall = methodCall;

    }

    /**
     * The picker is started with no arguments; the Flutter call stays open until onActivityResult
     * sees a path.
     */
    public void openVideoPicker() {
        FragmentLauncher.startFragment(SelectVideoFragment.class, null);
    }

    public void openFoldPicker() {
        FragmentLauncher.startFragment(RemixSelectFoldFragment.class, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data or without pathResult are ignored and leave the call unanswered.
        // Neither requestCode nor resultCode is checked.
        if (result != null && data != null && data.hasExtra("pathResult")) {
            result.success(data.getStringExtra("pathResult"));
            // Released right after replying, since this handler serves a single picker request.
            release();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(Activity activity) {
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
