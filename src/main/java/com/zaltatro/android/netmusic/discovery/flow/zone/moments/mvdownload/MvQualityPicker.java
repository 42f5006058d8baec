/*
 * Shows an inline list of MV qualities under a text label and reports the chosen one to a host.
 * Tapping the label fetches the MV from the host's quality state, and showQualityMenu toggles the
 * list, listing each quality whose entity size is positive. Picking a row highlights it, hides the
 * list and calls the host's onQualitySelected only when the pick differs from the host's current
 * quality. updateQuality carries the playing quality back: it stores it for the next highlight and
 * sets the label text.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MvQualityPickerContract.MvQualityPickerCallback;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.entity.QualityItem;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.adapter.MomentsQualityAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.config.quality.MvQualityHelper;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.ArrayList;

public class MvQualityPicker implements MvQualityPickerCallback {
    private MvQualityHost callback;
    private TextView qualityText;
    private ListView listView;
    private MomentsQualityAdapter adapter;
    /**
     * Set only by updateQuality; until then the menu highlights the last MV quality saved in
     * settings.
     */
    private AudioQuality currentQuality;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
            try {
                DataCollector.getInstance().trackItemClick(adapterView, view, position, itemId);
            } catch (Throwable ignored) {
            }
            QualityItem item = (QualityItem) view.getTag();
            adapter.setSelectedQuality(item.quality);
            selectQuality(item.quality);
            listView.setVisibility(View.GONE);
        }
    };

    public MvQualityPicker(View contentView, MvQualityHost callback) {
        this.callback = callback;
        initViews(contentView);
    }

    private void initViews(View contentView) {
        qualityText = (TextView) ViewUtils.findView(contentView, R.id.f5u);
        listView = (ListView) ViewUtils.findView(contentView, R.id.f5f);

        adapter = new MomentsQualityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        qualityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // The MV is fetched from the host at tap time, so the menu always reflects the
                // host's current MV.
                showQualityMenu(callback.getQualityState().findMv(""));
            }
        });
    }

    /**
     * Checks run in order: network, any hash, then sizes; only after all pass does a visible list
     * get hidden, so a second tap closes the menu. Rows follow the order LE, SD, HD, SQ, RQ. For
     * example, sizes le 0, sd 20, hd 40, sq 0, rq 0 give SD and HD rows.
     */
    public void showQualityMenu(MV mv) {
        if (!NetworkChecker.isConnected()) {
            NetworkChecker.showNoNetworkTip(1008);
            return;
        }
        if (!hasAnyQuality(mv)) {
            return;
        }
        MvSelectDialog.MvSelectEntity entity = buildEntity(mv);
        if (!entity.hasQuality()) {
            // 无可选品质，不进行处理
            return;
        }
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
            return;
        }
        ArrayList<QualityItem> items = new ArrayList<>();
        if (entity.leSize > 0) {
            items.add(new QualityItem(AudioQuality.LE));
        }
        if (entity.sdSize > 0) {
            items.add(new QualityItem(AudioQuality.SD));
        }
        if (entity.hdSize > 0) {
            items.add(new QualityItem(AudioQuality.HD));
        }
        if (entity.sqSize > 0) {
            items.add(new QualityItem(AudioQuality.SQ));
        }
        if (entity.rqSize > 0) {
            items.add(new QualityItem(AudioQuality.RQ));
        }
        // The highlight is the quality last set by updateQuality, or the saved setting converted
        // by AudioQuality.fromInt when none was set.
        int lastMvQuality = SettingPreferences.getInstance().getLastUpdateMvQuality();
        adapter.setData(items);
        adapter.setSelectedQuality(currentQuality == null ? AudioQuality.fromInt(lastMvQuality) : currentQuality);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowing() {
        return listView != null && listView.getVisibility() == View.VISIBLE;
    }

    /**
     * True when the MV has at least one of these hashes or the SQ URL; it stops the menu early
     * before any sizes are read.
     */
    private boolean hasAnyQuality(MV mv) {
        return mv != null && (!TextUtils.isEmpty(mv.getHashSq()) || !TextUtils.isEmpty(mv.getHashSd()) || !TextUtils.isEmpty(mv.getHashHdLow()) || !TextUtils.isEmpty(mv.getUrlSq()) || !TextUtils.isEmpty(mv.getHashLqValue()));
    }

    /**
     * Same size rules as the download helper's builder, except that leSize depends on whether high qualities are allowed
     * alone and no small-screen limit is applied.
     */
    private MvSelectDialog.MvSelectEntity buildEntity(MV mv) {
        MvSelectDialog.MvSelectEntity entity = new MvSelectDialog.MvSelectEntity();
        if (mv != null) {
            String genre;
            if (mv.getGenre() == null) {
                genre = "";
            } else {
                genre = mv.getGenre();
            }
            entity.genre = genre;
            if (MvQualityHelper.isHighQualityAllowed()) {
                entity.leSize = mv.getSizeSq();
            }
            entity.sdSize = mv.getSizeSd();
            entity.hdSize = mv.getSizeHd();
            if (!MvQualityHelper.isHighQualityAllowed()) {
                entity.sqSize = mv.getSizeUrl();
                entity.rqSize = mv.getSizeLq();
            }
            if (!entity.hasQuality()) {
                if (!MvQualityHelper.isHighQualityAllowed()) {
                    entity.leSize = mv.getSizeSq();
                } else {
                    entity.sqSize = mv.getSizeUrl();
                    if (entity.sqSize <= 0) {
                        entity.rqSize = mv.getSizeLq();
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Null and UNKNOWN are ignored. A pick equal to the host's current quality only changes the
     * highlight and causes no callback.
     */
    private void selectQuality(AudioQuality quality) {
        if (quality == null || quality.equals(AudioQuality.UNKNOWN)) {
            return;
        }

        if (!quality.equals(callback.getQualityState().currentQuality)) {
            callback.onQualitySelected(quality);
        }
    }

    @Override
    public void updateQuality(AudioQuality audioQuality) {
        if (qualityText == null || audioQuality == null) {
            return;
        }

        currentQuality = audioQuality;
        switch (audioQuality) {
            case LE: {
                qualityText.setText("流畅");
                break;
            }
            case SD: {
                qualityText.setText("标清");
                break;
            }
            case HD: {
                qualityText.setText("高清");
                break;
            }
            case SQ: {
                qualityText.setText("超清");
                break;
            }
            case RQ: {
                qualityText.setText("蓝光");
                break;
            }
        }
    }

}
