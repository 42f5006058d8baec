package com.zaltatro.android.app.eq.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.EqStateEvent;
import com.zaltatro.android.app.eq.entity.ViperCarEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.prefs.AudioEffectPreferences;

/**
 * The sound-effect settings: one switch for each effect (viper EQ, car, normal EQ, ambient sound).
 * Opened at a car brand, it names that brand and switching the car effect on picks that car. Only
 * one effect is on at a time.
 */
public class EQSettingFragment extends DelegateFragment {

    public static final String ARG_BRAND_NAME = "brand_name";
    public static final String ARG_BRAND_ID = "brand_id";
    public static final String ARG_CAR_INDEX = "car_index";
    public static final String ARG_FROM_SETTING = "from_setting";
    public static final String ARG_CAR_OPEN = "car_open";
    public static final String ARG_CAR_LIST = "car_list";

    /** The page is in front; the song-change EQ switching waits meanwhile. */
    public static volatile boolean isShowing;

    private static final int[] TYPES = {0, 2, 3, 4};
    private static final String[] LABELS = {"Viper EQ", "Car", "Equalizer", "Ambient sound"};

    private final Switch[] switches = new Switch[TYPES.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Bundle args = getArguments();
        String brand = args != null ? args.getString(ARG_BRAND_NAME) : null;
        if (brand != null) {
            TextView title = new TextView(inflater.getContext());
            title.setText(brand);
            root.addView(title);
        }
        for (int i = 0; i < TYPES.length; i++) {
            final int type = TYPES[i];
            Switch view = new Switch(inflater.getContext());
            view.setText(LABELS[i]);
            view.setChecked(isOpen(type));
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onSwitch(type, isChecked);
                }
            });
            switches[i] = view;
            root.addView(view);
        }
        return root;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isShowing = true;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isShowing = false;
    }

    void onSwitch(int type, boolean open) {
        if (open) {
            for (int i = 0; i < TYPES.length; i++) {
                if (TYPES[i] != type && switches[i].isChecked()) {
                    switches[i].setChecked(false);
                }
            }
            Bundle args = getArguments();
            if (type == 2 && args != null && args.getString(ARG_BRAND_NAME) != null) {
                ViperCarEntity.setCurrentCarInfo(new ViperCarEntity.CarInfo(args.getString(ARG_BRAND_NAME),
                        args.getString(ARG_BRAND_NAME), args.getInt(ARG_CAR_INDEX)));
            }
        }
        setOpen(type, open);
        EqBroadcaster.send(new EqStateEvent(open, type));
    }

    static boolean isOpen(int type) {
        AudioEffectPreferences prefs = AudioEffectPreferences.getInstance();
        switch (type) {
            case 0:
                return prefs.isViperEqOpen();
            case 2:
                return prefs.isViperCarOpen();
            case 3:
                return prefs.isNormalEqOpen();
            default:
                return prefs.isViperAmbientSoundOpen();
        }
    }

    static void setOpen(int type, boolean open) {
        AudioEffectPreferences prefs = AudioEffectPreferences.getInstance();
        switch (type) {
            case 0:
                prefs.setViperEqOpen(open);
                break;
            case 2:
                prefs.setViperCarOpen(open);
                break;
            case 3:
                prefs.setNormalEqOpen(open);
                break;
            default:
                prefs.setViperAmbientSoundOpen(open);
                break;
        }
    }
}
