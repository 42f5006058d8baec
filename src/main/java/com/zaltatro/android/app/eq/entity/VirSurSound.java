/*
 * Represents a virtual surround sound built from a server SoundItem, adding a local vis file path,
 * a display type and a state. It can be passed through a Parcel. fromList turns a response list
 * into sounds and classifies each with updateType against the player's current playback list. A
 * sound whose vis file is present on disk is kept only after that file is probed for audio info.
 * Static helpers sort a path into the custom scene folder or the effects folder by prefix, and
 * toSoundItem and toModel hand the sound to scene and list code.
 */
package com.zaltatro.android.app.eq.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.android.app.eq.EqFileHelper;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VirSurSound implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Creator<VirSurSound> CREATOR = new Creator<VirSurSound>() {
        @Override
        public VirSurSound createFromParcel(Parcel source) {
            return new VirSurSound(source);
        }

        @Override
        public VirSurSound[] newArray(int size) {
            return new VirSurSound[size];
        }
    };

    private String soundId;
    private String title;
    private String filePath;        // 原始路径
    private String fileNameOnly;    // 原始文件名
    private String visPath;
    private int visState;
    private int bitrate;
    private String artist;
    private int duration;
    private String albumName;
    private int quality;
    private long uid;
    private String coverUrl;
    private String lyricUrl;
    private String hash;
    private String source;
    private long timestamp;
    private String dateText;
    private String format;
    private int channelCount;

    /**
     * Stays -1 until updateType assigns 0, 2 or 3, so item-built sounds stay -1 unless fromList or
     * a caller classifies them.
     */
    private int type = -1;          // 类型
    private int mode;
    private String extraText;

    public VirSurSound() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. type is not parcelled, so a rebuilt sound
     * has type -1 until updateType runs again.
     */
    public VirSurSound(Parcel in) {
        soundId = in.readString();
        title = in.readString();
        filePath = in.readString();
        fileNameOnly = in.readString();
        bitrate = in.readInt();
        artist = in.readString();
        duration = in.readInt();
        albumName = in.readString();
        quality = in.readInt();
        uid = in.readLong();
        coverUrl = in.readString();
        lyricUrl = in.readString();
        hash = in.readString();
        source = in.readString();
        timestamp = in.readLong();
        dateText = in.readString();
        format = in.readString();
        channelCount = in.readInt();
        extraText = in.readString();
        mode = in.readInt();
        visPath = in.readString();
        visState = in.readInt();
    }

    /**
     * visPath is computed by SoundScene.getFilePath from the file name under the "custom" scene
     * rather than taken from the item. timestamp and dateText are left unset, and mode stays 0.
     */
    public VirSurSound(VirSurSoundResponse.Data.SoundItem item) {
        soundId = String.valueOf(item.getId());
        title = item.getTitle();
        filePath = item.getFilePath();
        fileNameOnly = item.getFileName();
        visPath = SoundScene.getFilePath("custom", fileNameOnly, "vis");
        bitrate = item.getBitrate();
        artist = item.getArtist();
        duration = item.getDuration();
        albumName = item.getAlbumName();
        quality = item.getQuality();
        uid = item.getUid();
        coverUrl = item.getCoverUrl();
        lyricUrl = item.getLyricUrl();
        hash = item.getHash();
        source = item.getSource();
        format = item.getFormat();
        channelCount = item.getChannelCount();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getVisPath() {
        return visPath;
    }

    public void setVisPath(String visPath) {
        this.visPath = visPath;
    }

    public int getVisState() {
        return visState;
    }

    public void setVisState(int visState) {
        this.visState = visState;
    }

    public String getSoundId() {
        return soundId;
    }

    public String getTitle() {
        return title;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileNameOnly() {
        return fileNameOnly;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getArtist() {
        return artist;
    }

    public int getDuration() {
        return duration;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getQuality() {
        return quality;
    }

    public long getUid() {
        return uid;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public String getHash() {
        return hash;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDateText() {
        return dateText;
    }

    public String getFormat() {
        return format;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Keeps dateText in step with the timestamp. The date is formatted in the device's default
     * time zone, so timestamp 0 reads "1970/01/01" where the offset is zero or positive and
     * "1969/12/31" where it is negative.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        this.dateText = sdf.format(new Date(timestamp));
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    /** The sound as the custom scene holds it: chosen, playing its vis file. */
    public SoundItem toSoundItem() {
        return new SoundItem(getSoundId(), getTitle(), getVisPath(), true);
    }

    /** A sound fetched from the sound square (it lies in the custom scene's folder). */
    public static boolean isOnlineSound(String path) {
        return isCustomPath(path);
    }

    /** A sound the user recorded (it lies in the effects' folder). */
    public static boolean isRecordSound(String path) {
        return isEqDirPath(path) && !isCustomPath(path);
    }

    public VirSurModel toModel() {
        // The second argument is true only for type 3, the sound found in the playback list.
        return new VirSurModel(getSoundId(), (getType() == 3), getTitle(), getArtist(), getVisPath(), getVisState());
    }

    /**
     * Mode 0 makes updateType decide by whether the vis file exists on disk.
     */
    private static VirSurSound fromItem(VirSurSoundResponse.Data.SoundItem item) {
        VirSurSound sound = new VirSurSound(item);
        sound.setMode(0);
        return sound;
    }

    /**
     * Fetches the playback list once and reuses it for every item. A type 2 sound is kept only if
     * audio info can be read from its vis file and the duration is at most 32000; that duration is
     * then stored as visState. Type 0 and type 3 sounds are added without probing. A null input
     * and an empty result both yield null, so callers must check for null rather than an empty
     * list.
     */
    public static List<VirSurSound> fromList(List<VirSurSoundResponse.Data.SoundItem> list) {
        if (list == null)
            return null;

        List<VirSurSound> virSur = new ArrayList<>();
        String[] playback = PlaybackServiceUtil.getPlaybackList();
        for (VirSurSoundResponse.Data.SoundItem item : list) {
            VirSurSound sound = fromItem(item);
            sound.updateType(playback);
            if (sound.getType() == 2) {
                // 先判断音效的有效性
                AudioInfo audioInfo = PlaybackServiceUtil.getFileAudioInfo(sound.getVisPath());
                if (audioInfo == null || audioInfo.getDuration() > 32000l) {
                    // 音效不合法，不予显示
                } else {
                    sound.setVisState(audioInfo.getDuration());
                    virSur.add(sound);
                }
            } else {
                virSur.add(sound);
            }
        }

        if (virSur.isEmpty())
            return null;
        return virSur;
    }

    /**
     * Plain prefix test against the custom scene directory; a null or empty path gives false.
     */
    public static boolean isCustomPath(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        return path.startsWith(SoundScene.getDirectory("custom"));
    }

    /**
     * Same prefix test, against EQ_DIR.
     */
    public static boolean isEqDirPath(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        return path.startsWith(EqFileHelper.EQ_DIR);
    }

    /**
     * The argument is compared against FileUtils2.getNameWithoutExtension of each entry in EQ_DIR. It returns
     * false when the directory cannot be listed.
     */
    public static boolean existsInEqDir(String path) {
        String[] list = new File(EqFileHelper.EQ_DIR).list();
        if (list == null)
            return false;

        // TextUtils.equals compares exactly and case-sensitively, so the argument must be a bare
        // name without its extension.
        for (String e : list) {
            String name = FileUtils2.getNameWithoutExtension(e);
            if (TextUtils.equals(path, name))
                return true;
        }
        return false;
    }

    /**
     * Mode 0 gives 2 when the vis file exists and 0 otherwise. Modes 1 and 2 give 2 without
     * checking the disk, and any other mode gives 0. A 2 becomes 3 when some playback entry equals
     * visPath exactly, so mode 1 with visPath in the list gives 3. A null playback array leaves 2
     * unchanged.
     */
    public void updateType(String[] playback) {
        int type = 0;
        switch (getMode()) {
            case 0:
                if (FileUtils2.isFileExist(getVisPath()))
                    type = 2;
                else
                    type = 0;
                break;
            case 1:
            case 2:
                type = 2;
                break;
        }

        if (type == 2 && playback != null) {
            for (String e : playback) {
                if (TextUtils.equals(e, getVisPath())) {
                    type = 3;
                    break;
                }
            }
        }
        setType(type);
    }

    /**
     * Uses the same exact match as updateType, but reads a fresh playback list on each call and
     * ignores type and mode.
     */
    public boolean isInPlaybackList() {
        String[] playback = PlaybackServiceUtil.getPlaybackList();
        if (playback == null)
            return false;

        for (String e : playback) {
            if (TextUtils.equals(e, getVisPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(soundId);
        dest.writeString(title);
        dest.writeString(filePath);
        dest.writeString(fileNameOnly);
        dest.writeInt(getBitrate());
        dest.writeString(artist);
        dest.writeInt(duration);
        dest.writeString(albumName);
        dest.writeInt(quality);
        dest.writeLong(uid);
        dest.writeString(coverUrl);
        dest.writeString(lyricUrl);
        dest.writeString(hash);
        dest.writeString(source);
        dest.writeLong(timestamp);
        dest.writeString(dateText);
        dest.writeString(format);
        dest.writeInt(channelCount);
        dest.writeString(extraText);
        dest.writeInt(mode);
        dest.writeString(visPath);
        dest.writeInt(visState);
    }
}
