/*
 * Shows a fee badge on song rows, and only rows whose part list was built through addIfEnabled
 * with uikit_attribute_showdhtagvip equal to 1 get one. collectLazyViews registers the badge from
 * the row layout. updateViews builds a FeeSongBean for each song and picks the image and
 * visibility, with different rules in simple mode than outside it.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.common.R;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 付费标签
 */
public class VipTagPart extends SongItemAction {

    /**
     * The constructor is private, so addIfEnabled is the only way to create this part; a missing
     * parameter leaves showDhFav at 0.
     */
    private VipTagPart(SongListDelegate host, HashMap<String, Integer> uiKitParams) {
        super(host);
        Integer mode4 = uiKitParams.get("uikit_attribute_showdhtagvip");
        showDhFav = mode4 != null ? mode4 : 0;
    }

    /**
     * Only a value of exactly 1 adds the part; null or any other value leaves out unchanged.
     */
    static void addIfEnabled(List<SongItemAction> out, SongListDelegate host, HashMap<String, Integer> uiKitParams) {
        Integer mode = uiKitParams.get("uikit_attribute_showdhtagvip");
        if (mode != null && mode == 1) {
            out.add(new VipTagPart(host, uiKitParams));
        }
    }

    @Override
    public void collectLazyViews(View itemView, HashMap<Class, List<View>> uiKitViews) {
        final ImageView tag_vip = itemView.findViewById(R.id.imagetag_vip);
        uiKitViews.put(getClass(), new ArrayList<View>() {{
            add(tag_vip);
        }});
    }

    @Override
    public void updateViews(List<View> viewsGroup, KGMusic music, int position) {
        try {
            int visible = 0;
            int res = 0;
            // In simple mode, free songs hide the badge, paid songs without a VIP fee show exp,
            // and VIP-fee songs show e9d. Otherwise, songs needing purchase show elo, VIP songs
            // show e9d and the rest are hidden; need-buy wins when both checks hold.
            boolean chekType = com.zaltatro.common.environment.UserPrefs.isSimpleMode();
            ImageView tag_vip = (ImageView) viewsGroup.get(0);
            if (chekType) {
                FeeSongBean feeSongBean = FeeInfoFactory.buildFeeSongBean(music);
                if (MusicFeeUtils.isFree(feeSongBean)) {
                    visible = View.GONE;
                } else if (!MusicFeeUtils.isVipFee(feeSongBean)) {
                    res = com.zaltatro.android.remix.R.drawable.exp;
                    visible = View.VISIBLE;
                } else {
                    res = com.zaltatro.android.remix.R.drawable.e9d;
                    visible = View.VISIBLE;
                }
            } else {
                FeeSongBean songFee = FeeInfoFactory.buildFeeSongBean(music);
                if (MusicFeeUtils.isNeedBuy(songFee)) {
                    res = com.zaltatro.android.remix.R.drawable.elo;
                    visible = View.VISIBLE;
                } else if (MusicFeeUtils.isVipSong(songFee)) {
                    res = com.zaltatro.android.remix.R.drawable.e9d;
                    visible = View.VISIBLE;
                } else {
                    visible = View.GONE;
                }
            }
            // The image is set only when the badge is shown, so a hidden badge keeps whatever
            // image it had before.
            if (visible == View.VISIBLE) {
                tag_vip.setImageResource(res);
            }
            tag_vip.setVisibility(visible);
        } catch (Exception e) {
            // Any exception is printed and swallowed, which can leave the badge as the previous
            // bind set it.
            e.printStackTrace();
        }
    }
}
