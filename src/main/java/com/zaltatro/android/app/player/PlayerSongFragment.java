/*
 * A player page fragment that inflates its layout and keeps itself registered in MvpRegistry under
 * its class. Registration happens before super.onCreate, and unregistration before
 * super.onDestroy, so the base class's lifecycle work runs while the instance is registered.
 */
package com.zaltatro.android.app.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.mvp.MvpRegistry;

@FragmentId(id = 243939592)
public class PlayerSongFragment extends DelegateFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MvpRegistry.register(getClass(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c6b, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        MvpRegistry.unregister(this);
        super.onDestroy();
    }

}
