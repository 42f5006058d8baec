/*
 * Drives a song row's download button and its local or cloud status icon. bindViews picks the
 * button drawable and right margin from the song's downloaded flag and fee info, tints the button
 * with the skin widget color, and wires taps to startDownload. updateViews sets the lazily
 * collected status icon according to the config value showDhFav. Taps on three menu ids also reach
 * startDownload, so both paths end in the fragment's downloadMusicWithSelector with a save path
 * and a trace model.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.playing.PlayingViewDimens;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicAlphaTransBtn;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载按钮
 */
public class DownloadBtnHolder extends SongItemAction {
    /**
     * showDhFav comes from the config key "uikit_attribute_showdhtaglocal" and defaults to 1 when
     * the key is absent. In updateViews, 0 hides the status icon and 2 allows the cloud mark; with
     * the default of 1, a song that has a local file shows the success icon and one that does not
     * shows nothing.
     */
    DownloadBtnHolder(SongListDelegate host, HashMap<String, Integer> dhConfig) {
        super(host);
        Integer showDhFav = dhConfig.get("uikit_attribute_showdhtaglocal");
        this.showDhFav = showDhFav != null ? showDhFav : 1;
    }

    @Override
    public void collectViews(View rootView, HashMap<Class, List<View>> result) {
        // The button (id ky) is stored as the only entry of this class's list, which bindViews
        // reads at index 0.
        final SkinBasicAlphaTransBtn button = rootView.findViewById(R.id.ky);
        result.put(getClass(), new ArrayList<View>() {
            {
                add(button);
            }
        });
    }

    @Override
    public void collectLazyViews(View rootView, HashMap<Class, List<View>> result) {
        // When isModeOn(showDhFav) is false, no icon is registered for this class; updateViews
        // checks the same condition before it reads the list, so the two guards must stay in step.
        if (!isModeOn(showDhFav)) return;
        final ImageView imageView = rootView.findViewById(R.id.mbf);
        result.put(getClass(), new ArrayList<View>() {
            {
                add(imageView);
            }
        });
    }

    @Override
    public void bindViews(List<View> viewList, final KGMusic music, final int position) {
        SkinBasicAlphaTransBtn button = (SkinBasicAlphaTransBtn) viewList.get(0);
        Drawable drawable;
        int rightMargin;
        // There are four cases, each pairing a drawable with its own right margin from
        // PlayingViewDimens: downloaded, free to download, VIP song, or any other paid song.
        if (music.isDownloaded()) {
            drawable = host.getFragment().getResources().getDrawable(com.zaltatro.common.R.drawable.svg_kg_common_btn_downloaded_new);
            rightMargin = PlayingViewDimens.getSize22(host.getFragment().getContext());
        } else {
            FeeSongBean feeSongBean = FeeInfoFactory.buildFeeSongBean(music);
            if (feeSongBean == null) {
                feeSongBean = FeeInfoFactory.buildFeeSongBean(music);
            }
            if (MusicFeeUtils.isFreeDownload(feeSongBean)) {
                rightMargin = PlayingViewDimens.getSize25(host.getFragment().getContext());
                drawable = host.getFragment().getResources().getDrawable(com.zaltatro.common.R.drawable.svg_kg_common_btn_download_new2);
            } else {
                if (MusicFeeUtils.isVipSong(feeSongBean)) {
                    rightMargin = PlayingViewDimens.getSize14_5(host.getFragment().getContext());
                    drawable = host.getFragment().getResources().getDrawable(com.zaltatro.common.R.drawable.svg_kg_common_btn_download_vip_new);
                } else {
                    rightMargin = PlayingViewDimens.getSize22_5(host.getFragment().getContext());
                    drawable = host.getFragment().getResources().getDrawable(com.zaltatro.common.R.drawable.svg_kg_common_btn_download_fee_new);
                }
            }
        }

        // The margin is applied through RelativeLayout.LayoutParams, so the button's parent must
        // be a RelativeLayout or this cast throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.rightMargin = rightMargin;
        button.setLayoutParams(params);

        // The skin color is looked up on every bind, so a skin change shows on the next bind.
        ColorFilter filter = SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET));

        button.setImageDrawable(drawable);
        button.setColorFilter(filter); // 此处乘上指定颜色

        // A listener is built on every bind so that it captures this row's song and position. A
        // tap on the button always passes IsSingleBuy as false.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                    // 统计失败不影响点击
                }
                startDownload(music, position, BundleBuilder.create().put("IsSingleBuy", false));
            }
        });
    }

    @Override
    public void updateViews(List<View> viewList, KGMusic song, int position) {
        if (!isModeOn(showDhFav)) return;
        ImageView imageView = (ImageView) viewList.get(0);
        if (imageView == null) return;

        // A value of 0 keeps the icon hidden; visibility is written only when it is not already
        // GONE.
        if (showDhFav == 0) {
            if (imageView.getVisibility() != View.GONE) {
                imageView.setVisibility(View.GONE);
            }
            return;
        }

        // When the song has a local file (downloaded or cached), the icon is always shown, as
        // cloud icon en5 when the cloud mark applies and as ico_download_success otherwise. When
        // there is no local file, en6 is shown only when the cloud mark applies; otherwise the
        // icon is hidden.
        if (DownloadStateUtils.hasLocalFile(song.isDownloaded(),
                song.isCached())) {
            if (!setDownloadIcon(imageView, song, position, R.drawable.en5)) {
                imageView.setImageResource(com.zaltatro.common.R.drawable.ico_download_success);
            }
            imageView.setVisibility(View.VISIBLE);
        } else {
            if (setDownloadIcon(imageView, song, position, R.drawable.en6)) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 歌曲在云盘中时显示云盘标记
     *
     * @param normalSource 要显示的图标资源
     * @return 是否显示
     */
    private boolean setDownloadIcon(ImageView imageView, KGMusic song, int position, int normalSource) {
        // Returns true only when showDhFav is 2 and MusicCloudManager reports the song as in the
        // cloud. In that case it loads normalSource, tints it with the data provider's
        // widgetColorFilter and sets it on the view. In every other case it leaves the view
        // untouched.
        boolean isShowFirstDh =
                showDhFav == 2;

        boolean showOrNot = isShowFirstDh && MusicCloudManager.getInstance().isInCloud(song);
        if (showOrNot) {
            Drawable drawable =
                    host.getFragment().getResources().getDrawable(normalSource);
            drawable.setColorFilter(host.getDataProvider().widgetColorFilter);
            imageView.setImageDrawable(drawable);
            return true;
        }
        return false;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item, View parent, KGMusic musicInfo, int position, Bundle extraData) {
        // Only these three ids start a download and return true; any other id returns false.
        if (item.getItemId() == R.id.czv
                || item.getItemId() == R.id.cz5
                || item.getItemId() == R.id.cz4) {
            startDownload(musicInfo, position, extraData);
            return true;
        }
        return false;
    }

    // 开始下载
    private void startDownload(KGMusic music, int position, Bundle data) {
        // A null song returns at once, so no download or trace record is made.
        if (music == null) {
            return;
        }

        String savePath = DownloadPaths.getFullPath("/mixes/down_c/default/");

        DownloadTraceModel singleTraceModel = new DownloadTraceModel();
        // The sub type is copied into the trace record only when it is positive; zero or negative
        // values leave the model's own value in place.
        if (music.getExtra().getSubType() > 0) {
            singleTraceModel.setSubType(music.getExtra().getSubType());
        }
        singleTraceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
        singleTraceModel.setMediaType("单曲");
        singleTraceModel.setExtraInfo("下载弹窗");
        singleTraceModel.setItemType(1);
        singleTraceModel.setObjectName(music.getDisplayName());

        // IsSingleBuy is read from the bundle with false as the default. The bundle must be
        // non-null here, because extraData from onMenuItemClick is passed through unchecked.
        host.getFragment().downloadMusicWithSelector(music, savePath, data.getBoolean("IsSingleBuy", false), singleTraceModel);
    }
}
