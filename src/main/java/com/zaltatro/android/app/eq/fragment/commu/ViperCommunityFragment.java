package com.zaltatro.android.app.eq.fragment.commu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The sound-effect community page, which recommends the effects shared for the output the user
 * listens through: the connected car, else the headset or phone that plays.
 */
public class ViperCommunityFragment extends DelegateFragment {

    /** The Bluetooth name of the connected car, kept by the main screen. */
    public static volatile String carName = "";
    /** The headset or phone maker that plays now, kept by the main screen. */
    public static volatile String deviceName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(getListeningDevice());
        return view;
    }

    /** The device whose effects are recommended: the car first. */
    public static String getListeningDevice() {
        return !TextUtils.isEmpty(carName) ? carName : deviceName;
    }
}
