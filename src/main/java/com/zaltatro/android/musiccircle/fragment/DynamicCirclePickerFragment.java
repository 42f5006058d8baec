/*
 * Bottom-sheet-style dialog for choosing a circle. It embeds DynamicCircleMainFragment in picker
 * mode (key_mode 1) over the skin's dialog bitmap, which is scaled to the screen and drawn with
 * rounded top corners. Two views simply dismiss the dialog. A third posts a ResultHolder with code
 * 1 on EventBus, and a fourth dismisses the dialog and opens SearchDynamicCircleFragment with mode
 * 1. While its view exists the dialog is registered on EventBus, and any ResultHolder with code 1,
 * including the one it posts itself, dismisses it.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.musiccircle.event.ResultHolder;
import com.zaltatro.android.musiccircle.event.DynamicCircleItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.RoundedBitmapDrawable;

import de.greenrobot.event.EventBus;

@com.zaltatro.common.base.FragmentId(id=214126741)
public class DynamicCirclePickerFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, combined with the bc theme.
        setStyle(0, R.style.bc);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.s7, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run after super.onActivityCreated, where the dialog gets its window content.
        // The transparent window background lets only the rounded drawable show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // only the top corners are rounded
        RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(getResources(), blurBackground());
        // The radii are converted from dp, so the corner size scales with screen density.
        drawable.setRadii(DisplayUtils.dipToPx(8.0F), DisplayUtils.dipToPx(8.0F), 0.0F, 0.0F);
        this.getView().findViewById(R.id.fvh).setBackground(drawable);

        Bundle arguments = getArguments();
        Bundle newArguments;
        if(arguments == null) {
            newArguments = new Bundle();
        } else {
            // Works on a copy so the dialog's own arguments keep no key_mode.
            newArguments = new Bundle(arguments);
        }
        // key_mode 1 makes DynamicCircleMainFragment.loadTabs request mode 2 instead of 1.
        newArguments.putInt("key_mode", 1);

        // instantiate here is the static Fragment.instantiate, so this creates a plain
        // DynamicCircleMainFragment, hosted by this dialog's child fragment manager.
        this.getChildFragmentManager().beginTransaction().replace(R.id.fun, com.zaltatro.android.musiccircle.fragment.DynamicCircleMainFragment.instantiate(getActivity(), DynamicCircleMainFragment.class.getName(), newArguments)).commit();
        this.getView().findViewById(R.id.ay_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                    ;
                }

                DynamicCirclePickerFragment.this.dismiss();
            }
        });
        this.getView().findViewById(R.id.fvg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                    ;
                }

                DynamicCirclePickerFragment.this.dismiss();
            }
        });
        // The check keeps a single registration if the view is created again; onDestroyView undoes
        // it.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        this.getView().findViewById(R.id.fvi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                    ;
                }

                // Goes out to every registered subscriber; this dialog's own onEventMainThread
                // receives code 1 and dismisses itself.
                EventBus.getDefault().post(new ResultHolder(1, DynamicCircleItem.of(1, null)));
            }
        });
        this.getView().findViewById(R.id.fvj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                    ;
                }

                // The dialog is dismissed before the search page is launched with a copy of its
                // arguments plus mode 1.
                DynamicCirclePickerFragment.this.dismiss();
                Bundle arguments = DynamicCirclePickerFragment.this.getArguments();
                Bundle newArguments;
                if(arguments == null) {
                    newArguments = new Bundle();
                } else {
                    newArguments = new Bundle(arguments);
                }

                newArguments.putInt("mode", 1);
                FragmentLauncher.startFragment(SearchDynamicCircleFragment.class, newArguments);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * Takes the current skin's DIALOG bitmap and scales it to the screen width (result[0]) and
     * height (result[1]); no other processing happens here.
     */
    public Bitmap blurBackground() {
        Bitmap b = SkinManager2.getInstance().getBitmap(SkinResourceType.DIALOG);
        int[] result = DisplayUtils.getScreenSize(this.getActivity());
        return BitmapUtil.scale(b, result[0], result[1]);
    }

    /**
     * Follows EventBus's onEventMainThread naming, so it is called on the main thread. Codes other
     * than 1 are ignored.
     */
    public void onEventMainThread(ResultHolder entry) {
        if(entry.getCode() == 1) {
            this.dismiss();
        }

    }
}
