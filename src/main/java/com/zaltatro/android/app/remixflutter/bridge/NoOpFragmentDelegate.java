/*
 * A FlutterPageBase in which every overridden lifecycle and result hook has an empty body, so it
 * adds nothing beyond what the base class does with the fragment.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;

public class NoOpFragmentDelegate extends FlutterPageBase {
    public NoOpFragmentDelegate(FlutterContainerFragment fragment) {
        // Only hands the fragment to the base class.
        super(fragment);
    }

    @Override
    public void onAttach(Activity activity) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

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
    public void onStart() {

    }

    /**
     * Activity results delivered to this delegate are discarded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void showProgress() {

    }
}
