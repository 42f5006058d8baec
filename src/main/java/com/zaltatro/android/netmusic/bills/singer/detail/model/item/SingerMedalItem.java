package com.zaltatro.android.netmusic.bills.singer.detail.model.item;

import android.view.View;

import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SingerItem;

import java.util.List;

/**
 * A row of the singer's honours section: one kind of medal (1 energy rank, 2 album, 3 Top 500 song)
 * with its medals, the title and cover it shows, the song it plays (for a Top 500 row), the singer
 * it belongs to and what a tap on it does.
 */
public class SingerMedalItem extends SingerItem {

    /** The row type of the singer detail list that shows a kind of medal. */
    public static final int TYPE = 23;

    /** One medal as the row shows it: its name and its icon. */
    public static class MedalInfo {
        private final String name;
        private final String iconUrl;

        public MedalInfo(String name, String iconUrl) {
            this.name = name;
            this.iconUrl = iconUrl;
        }

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }

    private long singerId;
    private String singerName;
    private String sourceExtra;
    private int medalType;
    private List<MedalInfo> medals;
    private String title;
    private String coverUrl;
    private String hash;
    private String fileName;
    private long albumAudioId;
    private View.OnClickListener onClickListener;

    @Override
    public int getType() {
        return TYPE;
    }

    public long getSingerId() {
        return singerId;
    }

    public void setSingerId(long singerId) {
        this.singerId = singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getSourceExtra() {
        return sourceExtra;
    }

    public void setSourceExtra(String sourceExtra) {
        this.sourceExtra = sourceExtra;
    }

    public int getMedalType() {
        return medalType;
    }

    public void setMedalType(int medalType) {
        this.medalType = medalType;
    }

    public List<MedalInfo> getMedals() {
        return medals;
    }

    public void setMedals(List<MedalInfo> medals) {
        this.medals = medals;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getAlbumAudioId() {
        return albumAudioId;
    }

    public void setAlbumAudioId(long albumAudioId) {
        this.albumAudioId = albumAudioId;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }
}
