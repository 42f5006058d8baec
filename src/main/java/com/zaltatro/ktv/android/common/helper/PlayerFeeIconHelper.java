/*
 * Shows a fee icon beside a player's name. updateIcon passes the player's music-pack, VIP and year
 * types to FeeIconFactory, turns the name red for VIPs, and shows or hides the icon. Tapping the
 * icon records the click, sends a MusicFeeReporter event and opens the fee dialog from the
 * fragment's activity. The fragment and both views are fixed at construction.
 */
package com.zaltatro.ktv.android.common.helper;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.framework.musicfees.download.FeeIconFactory;
import com.zaltatro.framework.musicfees.download.FeeIconInfo;
import com.zaltatro.framework.musicfees.download.MusicFeeDialogLauncher;
import com.zaltatro.framework.musicfees.download.MusicFeeReporter;

/**
 * 播放器音质会员标识
 */
public class PlayerFeeIconHelper {
    private TextView textView;
    private ImageView iconView;
    private Fragment fragment;

    public PlayerFeeIconHelper(Fragment fragment, TextView textView, ImageView iconView) {
        this.fragment = fragment;
        this.textView = textView;
        this.iconView = iconView;
    }

    public void updateIcon(PlayerBase playerBase, boolean singer) {
        // For channel id 2860, every later step is skipped.
        if (DisplayUtil.getChannelId() == 2860) {
            return;
        }
        // Each early return leaves the views exactly as they were.
        if (textView == null || iconView == null) {
            return;
        }

        if (playerBase == null) {
            return;
        }

        if (playerBase.getPlayerId() == 0) {
            return;
        }

        // For non-singers with all three types 0, the icon is hidden without consulting the
        // factory. singer=true always asks the factory.
        if (!singer) {
            if (playerBase.getMusicpackType() == 0 && playerBase.getVipType() == 0 && playerBase.getYearType() == 0) {
                iconView.setVisibility(View.GONE);
                return;
            }
        }

        FeeIconInfo feeIconInfo = FeeIconFactory.getFeeIcon(playerBase.getMusicpackType(),
                playerBase.getVipType(),playerBase.getYearType(), playerBase.getPlayerId());
        // The text color is only ever set to red here and is never reset.
        if (feeIconInfo.isVip()) {
            textView.setTextColor(0xFFFF0000);
        }
        // An icon resource of -1 means there is no icon to show.
        if (feeIconInfo.getIconRes() != -1) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(feeIconInfo.getIconRes());
            iconView.setOnClickListener(clickListener);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public void updateIcon(PlayerBase playerBase) {
        updateIcon(playerBase, false);
    }

    /**
     * A field initializer runs before the constructor body, so this listener already exists
     * whenever updateIcon attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {

            }
            onFeeIconClick(v);
        }

        public void onFeeIconClick(View v) {
            MusicFeeReporter.report(2058, 3009, 4000);
            MusicFeeDialogLauncher.show(fragment.getActivity(), 2058);
        }
    };
}
