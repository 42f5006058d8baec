/*
 * Requests one native unified ad from the ad SDK once the view exists. When the load returns data,
 * the first item is wrapped in a TecentNativeUnifiedAdLayout and appended to the inner container.
 * The loaded ad object is kept so it can be resumed and destroyed along with the fragment. A no-ad
 * result is only logged, and this fragment never reports a reward to its host.
 */
package com.zaltatro.android.ads.feev4.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ads.tecent_ad.TecentNativeUnifiedAdLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.nativ.NativeADUnifiedListener;
import com.qq.e.tg.nativ.NativeUnifiedAD;
import com.qq.e.tg.nativ.NativeUnifiedADData;

import java.util.List;

@FragmentId(value = 176327152)
public class FeeV4GdtNativeVideoFragment extends FeeV4CommonFragment {
    private ViewGroup container;
    private NativeUnifiedADData nativeAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ahi, container, false);
        // Ads are added to this inner container later, which is why loading starts in
        // onViewCreated, after this lookup.
        this.container = (ViewGroup) view.findViewById(R.id.a0p);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //加载广告
        NativeADUnifiedListener listener = new NativeADUnifiedListener() {
            @Override
            public void onNoAD(AdError adError) {
                DebugLog.info("NativeUnifiedAD", "onNoAd error code: " + adError.getErrorCode() + ", error msg: " + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // A null or empty list counts as no ad, so the container stays empty and nativeAd
                // stays null.
                if (list == null || list.size() <= 0) {
                    return;
                }

                // Only the first entry is used, matching the count of 1 requested in loadData.
                nativeAd = list.get(0);
                TecentNativeUnifiedAdLayout layout = new TecentNativeUnifiedAdLayout(getContext());
                layout.bindAd(FeeV4GdtNativeVideoFragment.this, nativeAd, null);
                container.addView(layout);
            }
        };
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(getContext(),
                "YOUR_GDT_APP_ID", "YOUR_GDT_NATIVE_POS_ID",
                listener);
        // Asks for a single ad with the shared parameters from SplashUtils; results arrive in the
        // listener above.
        nativeUnifiedAD.loadData(1, SplashUtils.buildAdParams());
    }

    @Override
    boolean isRewarded() {
        // Native ads here grant nothing, so a host asking isRewarded always gets false from this
        // fragment.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // nativeAd is set only after a successful load, hence the null checks before resume and
        // destroy.
        if (nativeAd != null) {
            nativeAd.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
