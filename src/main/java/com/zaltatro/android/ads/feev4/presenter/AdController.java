package com.zaltatro.android.ads.feev4.presenter;

import com.zaltatro.android.ads.feev4.model.FeeV4Models;
import com.zaltatro.android.advertise.AdvertiseUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * What a reward-video page does around the ad it plays: tells the ad's addresses of its show and
 * its clicks, and asks the user, once the video ended, whether to leave.
 */
public class AdController {

    private final DelegateFragment parentFragment;
    private final AdEndListener listener;

    public AdController(DelegateFragment parentFragment, AdEndListener listener) {
        this.parentFragment = parentFragment;
        this.listener = listener;
    }

    public void onAdShow(FeeV4Models.AdResult.AdItem adInfo) {
        AdvertiseUtils.send(adInfo.getExposeUrl());
    }

    public void onAdClick(FeeV4Models.AdResult.AdItem adInfo) {
        AdvertiseUtils.send(adInfo.getClickUrl());
    }

    /** The dialog shown when the video ended: confirming tells the listener the ad is done. */
    public BaseDialog2 buildCloseDialog() {
        return new MessageDialog.Builder(parentFragment.getContext())
                .setMessage("视频已播放完毕，奖励已发放")
                .setPositiveHint("知道了")
                .setOnDialogClickListener(new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        listener.onAdEnd();
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onOptionClick(DialogOption option) {
                    }
                })
                .create();
    }
}
