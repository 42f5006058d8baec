package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.TagInfo;

import com.zaltatro.android.netmusic.bills.singer.detail.data.SingerMedalEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.model.item.SingerMedalItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The medal tags of the singer's honours section: turns each kind of medal the server answers into
 * the medals a row shows (name and icon), leaving out those without a name.
 */
public class TagViewHolder {

    /** The tag row of the singer detail list (SingerDetailAdapter keeps the holder in its tag). */
    private View rootView;
    private TagInfo tagInfo;

    public TagViewHolder(DelegateFragment fragment) {
        rootView = new View(fragment.getActivity());
    }

    public View getRootView() {
        return rootView;
    }

    /** Keeps the tag item the row shows; the item carries no fields of its own. */
    public void bind(TagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public static List<SingerMedalItem.MedalInfo> toEnergyMedals(List<SingerMedalEntity.DataBean.EnergyBean> energy) {
        List<SingerMedalItem.MedalInfo> medals = new ArrayList<>();
        if (energy != null) {
            for (SingerMedalEntity.DataBean.EnergyBean bean : energy) {
                if (bean != null && !TextUtils.isEmpty(bean.getMedal_name())) {
                    medals.add(new SingerMedalItem.MedalInfo(bean.getMedal_name(), bean.getMedal_icon()));
                }
            }
        }
        return medals;
    }

    public static List<SingerMedalItem.MedalInfo> toAlbumMedals(List<SingerMedalEntity.DataBean.AlbumBean> albums) {
        List<SingerMedalItem.MedalInfo> medals = new ArrayList<>();
        if (albums != null) {
            for (SingerMedalEntity.DataBean.AlbumBean bean : albums) {
                if (bean != null && !TextUtils.isEmpty(bean.getMedia_name())) {
                    medals.add(new SingerMedalItem.MedalInfo(bean.getMedia_name(), bean.getAlbum_cover()));
                }
            }
        }
        return medals;
    }

    public static List<SingerMedalItem.MedalInfo> toTop500Medals(List<SingerMedalEntity.DataBean.Top500Bean> songs) {
        List<SingerMedalItem.MedalInfo> medals = new ArrayList<>();
        if (songs != null) {
            for (SingerMedalEntity.DataBean.Top500Bean bean : songs) {
                if (bean != null && !TextUtils.isEmpty(bean.getAudio_name())) {
                    medals.add(new SingerMedalItem.MedalInfo(bean.getAudio_name(), bean.getAudio_pic()));
                }
            }
        }
        return medals;
    }
}
