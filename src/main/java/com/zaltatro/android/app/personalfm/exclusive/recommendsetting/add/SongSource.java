/*
 * Contract for a place that songs can be added from: a title, an icon loader, two numbers, and a
 * loader that returns songs as SongItem2 rows with a mutable status.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import android.content.Context;
import android.widget.ImageView;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingModel;
import com.zaltatro.android.common.delegate.DelegateFragment;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable because AddSongFragment reads the source back from its arguments with
 * getSerializable.
 */
public interface SongSource extends Serializable {

    String getTitle();

    void loadIcon(Context context, ImageView imageView);

    int getType();

    int getId();

    List<SongItem2> loadSongItems(DelegateFragment fragment);

    interface SongItem2 {
        String getSongHash();

        String getName();

        boolean isAvailable();

        void setStatus(int i);

        int getStatus();

        String getSubtitle();

        RecommendSettingModel.RecommendSettingRecord getRecord();

        String getExtra();
    }
}
