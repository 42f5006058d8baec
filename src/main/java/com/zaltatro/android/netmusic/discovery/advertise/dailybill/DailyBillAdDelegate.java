package com.zaltatro.android.netmusic.discovery.advertise.dailybill;

import android.graphics.Bitmap;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.advertise.dailybill.protocol.DailyBillAdEntity;

/**
 * Stand-in for the daily recommendation page's header ad: ad services are not rebuilt, so load()
 * finds no ad and the listener is never told of one; the page keeps its own header.
 */
public class DailyBillAdDelegate {

    /** An ad ready to show: what it is and its image. */
    public static class AdData {
        private final DailyBillAdEntity.DataBean.AdsBean adBean;
        private final Bitmap bitmap;

        public AdData(DailyBillAdEntity.DataBean.AdsBean adBean, Bitmap bitmap) {
            this.adBean = adBean;
            this.bitmap = bitmap;
        }

        public DailyBillAdEntity.DataBean.AdsBean getAdBean() {
            return adBean;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public interface OnAdLoadedListener {
        void onAdLoaded(AdData ad);
    }

    private DelegateFragment fragment;
    private OnAdLoadedListener listener;

    public DailyBillAdDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(OnAdLoadedListener listener) {
        this.listener = listener;
    }

    /** Asks for the header ad; without an ad service there is none, so nothing is delivered. */
    public void load() {
    }

    public void release() {
        listener = null;
        fragment = null;
    }
}
