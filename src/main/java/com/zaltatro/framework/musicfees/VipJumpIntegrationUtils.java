/*
 * Opens the single-song purchase web page. The fields of a SongSingleBuyIntegrationEntity are
 * copied into an explicit intent, which is started from the application context. The entity is
 * Parcelable, so it can also travel inside intents and bundles.
 */
package com.zaltatro.framework.musicfees;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

/**
 * 跳转整合工具类
 */
public class VipJumpIntegrationUtils {

    /**
     * 单曲购买
     *
     * @param entity
     */
    public static void jumpSongSingleBuy(SongSingleBuyIntegrationEntity entity) {
        Intent intent = new Intent();
        // The activity is named by a string within the app's own package, so the class needs no
        // compile-time reference to it.
        intent.setClassName(KGCommonApplication.getAppPackageName(), "com.zaltatro.framework.musicfees.ui.MusicBuyWebActivity");
        // The song id travels under the extra key good_id.
        intent.putExtra("good_id", entity.getSongId());
        intent.putExtra("hash", entity.getHash());
        intent.putExtra("funnel_source_id", entity.getSourceId());
        intent.putExtra("song_name", entity.getSongName());
        // This extra is always false, whatever canShowMusic holds in the entity.
        intent.putExtra("can_show_music", false);
        intent.putExtra("coin_price", entity.getPrice());
        intent.putExtra("mix_song_id", entity.getMixId());
        intent.putExtra("album_id", entity.getAlbumId());
        intent.putExtra("dialog_text", entity.getDialogText());
        // A start from the application context, which is not an Activity, needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        KGCommonApplication.getContext().startActivity(intent);
        if (DebugLog.isDebug)
            DebugLog.print("VipJumpIntegrationUtils", "songSingleBuyJump---" + entity.toString());
    }

    /**
     * 实体
     */
    public static class SongSingleBuyIntegrationEntity implements Parcelable {
        private int songId;//单曲id
        private String hash;//hash
        private String sourceId;//流程标识
        private String songName;//歌名
        /**
         * Only set and parceled here, as no getter reads it.
         */
        private boolean canShowMusic;
        private int price;//价格
        private long mixId;//混合id
        private String albumId;//专辑id
        private String dialogText;//弹窗文案

        public String getDialogText() {
            return dialogText;
        }

        public void setDialogText(String dialogText) {
            this.dialogText = dialogText;
        }

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public int getSongId() {
            return songId;
        }

        public void setSongId(int songId) {
            this.songId = songId;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public void setCanShowMusic(boolean canShowMusic) {
            this.canShowMusic = canShowMusic;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public long getMixId() {
            return mixId;
        }

        public void setMixId(long mixId) {
            this.mixId = mixId;
        }

        public String getAlbumId() {
            return albumId;
        }

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(songId);
            dest.writeString(hash);
            dest.writeString(songName);
            dest.writeString(sourceId);
            // The boolean is stored as a byte of 1 or 0 and read back with != 0.
            dest.writeByte((byte) (canShowMusic ? 1 : 0));
            dest.writeInt(price);
            dest.writeLong(mixId);
            dest.writeString(albumId);
        }

        /**
         * Android looks up this static CREATOR field to rebuild entities from a parcel.
         */
        public static final Parcelable.Creator<SongSingleBuyIntegrationEntity> CREATOR = new Parcelable.Creator<SongSingleBuyIntegrationEntity>() {
            @Override
            public SongSingleBuyIntegrationEntity createFromParcel(Parcel source) {
                // The no-argument constructor leaves every field at its default, and each field is
                // then filled straight from the parcel.
                SongSingleBuyIntegrationEntity entity = new SongSingleBuyIntegrationEntity();
                entity.songId = source.readInt();
                entity.hash = source.readString();
                entity.songName = source.readString();
                entity.sourceId = source.readString();
                entity.canShowMusic = source.readByte() != 0;
                entity.price = source.readInt();
                entity.mixId = source.readLong();
                entity.albumId = source.readString();
                return entity;
            }

            @Override
            public SongSingleBuyIntegrationEntity[] newArray(int size) {
                return new SongSingleBuyIntegrationEntity[size];
            }
        };

        @Override
        public String toString() {
            // Used by the debug log in jumpSongSingleBuy to show every field, including
            // dialogText.
            return "SongSingleBuyIntegrationEntity{" +
                    "songId=" + songId +
                    ", hash='" + hash + '\'' +
                    ", sourceId='" + sourceId + '\'' +
                    ", name='" + songName + '\'' +
                    ", canShowMusic=" + canShowMusic +
                    ", price=" + price +
                    ", mixId=" + mixId +
                    ", albumid='" + albumId + '\'' +
                    ", dialogText='" + dialogText + '\'' +
                    '}';
        }
    }
}
