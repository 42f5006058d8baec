/*
 * Carries the full description of a local song file and its recording: file and audio format data,
 * lyric and playback settings, extra and remark text, counters, sharing, owner, tag, genre and
 * version fields. It moves across Android components as a Parcelable and answers
 * SongHelperCallback through getSongId. writeToParcel flattens every field except the Gson
 * instance, and the private Parcel constructor, reached from outside the class only through
 * CREATOR, reads them back in exactly the same order and with the same types.
 */
package com.zaltatro.ktv.android.song.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.zaltatro.ktv.android.song.helper.SongHelperCallback;

/**
 * 本地的歌曲信息
 *
 */
public class LocalSongInfo implements Parcelable, SongHelperCallback {
	
	/** 来源  */
	private int sourceType;
	/** 长度  */
	private long fileLength;
	/** 文件路径  */
	private String filePath;
	/** 歌曲ID  */
	private int songId;
	/** 专辑ID  */
	private long albumId;
	/** 专辑名  */
	private String albumName;
	/** 歌手ID  */
	private long artistId;
	/** 歌手名  */
	private String artistName;
	/** 歌曲的比特率  */
	private int bitrate;
	/** 歌曲的通道数  */
	private int channelCount;
	/** 歌曲的采样率  */
	private int sampleRate;
	/** 歌曲的编码类型  */
	private int codecType;
	/** 歌曲的HASH值 */
	private String fileHash;
	/** 品质值  */
	private int quality;
	/** 封面地址 */
	private String coverUrl;
	/** 创建时间  */
	private long createTime;
	/** 更新时间  */
	private long updateTime;
	/** 歌词路径  */
	private String lyricPath;
	/** 歌词偏移量  */
	private long lyricOffset;
	
	/** 音量等级  */
	private int level;
	/** 增益  */
	private int gain;
	/** 录音的原音量 */
	private float volume;
	/** 音调 */
	private float pitch;
	/** 歌曲开始的时间 */
	private int startTime;
	/** 歌曲结束的时间 */
	private int endTime;
	/** 歌曲的速度 */
	private int tempo;
	/** 歌曲的音调 */
	private int pitchShift;
	
	/** 描述信息  */
	private String extraInfo;
	/** 描述类型  */
	private int extraType;
	/** 描述路径  */
	private String extraPath;
	/** 描述ID  */
	private long extraId;
	/** 描述名称  */
	private String extraName;
	/** 描述标记  */
	private int extraFlag;
	/** 描述URL  */
	private String extraUrl;
	/** 描述大小  */
	private long extraSize;
	/** 描述时间 */
	private long extraDuration;
	/** 描述等级 */
	private int extraLevel;
	/** 描述文字  */
	private String extraText;
	/** 扩展个数  */
	private int extraCount;
	
	/** 备注 */
	private String remark;
	/** 扩展备注 */
	private String remarkExtra;
	/** 短备注 */
	private String remarkShort;
	
	/** 类型 */
	private int mode;
	/** 录制的时间  */
	private long recordTime;
	/** 修改时间  */
	private long lastModifyTime;
	/** 状态 */
	private int status;
	
	/** 播放次数  */
	private long playCount;
	
	/** 标签名  */
	private String tagName;
	/** 标签值  */
	private String tagValue;
	
	/** 评分  */
	private int rating;
	/** 比率  */
	private double ratio;
	/** 比率类型  */
	private int ratioType;
	/** 缩略图地址  */
	private String thumbnailUrl;
	/** 缩略图路径  */
	private String thumbnailPath;
	
	/** 宽 px  */
	private int widthPx;
	/** 高 px  */
	private int heightPx;
	/** 帧数 */
	private int frameCount;
	/** 预览URL  */
	private String previewUrl;
	/** 预览类型 */
	private int previewType;
	
	/** 下载地址 */
	private String downloadUrl;
	/** 下载路径 */
	private String downloadPath;
	/** 上传地址 */
	private String uploadUrl;
	/** 上传路径 */
	private String uploadPath;
	/** 分享地址  */
	private String shareUrl;
	/** 分享标题  */
	private String shareTitle;
	/** 分享内容  */
	private String shareText;
	
	/** 分享类型 */
	private int shareType;
	/** 分享次数 */
	private int shareCount;
	/** 喜欢次数   */
	private int likeCount;
	/** 评论次数  */
	private int commentCount;
	/** 查看次数  */
	private int viewCount;
	
	/** 所属人名称 */
	private String ownerName;
	/** 所属人ID */
	private String ownerId;
	/** VIP等级  */
	private int vipLevel;
	/** VIP类型  */
	private int vipType;
	
	/** 地区 */
	private String region;
	/** 语言 */
	private String language;
	
	/** 风格ID */
	private int genreId;
	/** 风格类型 */
	private int genreType;
	/** 风格心情  */
	private int moodId;
	/** 风格样式  */
	private int styleId;
	
	/** 版本号 */
	private int versionCode;
	/** 版本名称 */
	private String version;
	
	/**
	 * Not part of the parceled state; every instance, including one rebuilt by the Parcel
	 * constructor, gets its own new Gson from this initializer, since field initializers run in
	 * each constructor.
	 */
	private Gson gson = new Gson();
	
	/**
	 * Leaves every field at its Java default: zero for numbers, null for strings.
	 */
	public LocalSongInfo() {
	}
	
	/**
	 * Satisfies SongHelperCallback; songId is an int here, while albumId and artistId are long.
	 */
	@Override
	public int getSongId() {
		return songId;
	}

	/**
	 * No file descriptors are written, so zero.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The sequence of writes is the wire format and must match the Parcel constructor one to one,
	 * by position and by type. Adding a field means inserting a write here and a read there at the
	 * same position; otherwise every later value is read from the wrong place.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sourceType);
		dest.writeLong(fileLength);
		dest.writeString(filePath);
		dest.writeInt(songId);
		dest.writeLong(albumId);
		dest.writeString(albumName);
		dest.writeLong(artistId);
		dest.writeString(artistName);
		dest.writeInt(bitrate);
		dest.writeInt(channelCount);
		dest.writeInt(sampleRate);
		dest.writeInt(codecType);
		dest.writeString(fileHash);
		dest.writeInt(quality);
		dest.writeString(coverUrl);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeString(lyricPath);
		dest.writeLong(lyricOffset);
		dest.writeInt(level);
		dest.writeInt(gain);
		// volume and pitch are the only float fields, written with writeFloat and therefore read
		// back with readFloat at the same positions.
		dest.writeFloat(volume);
		dest.writeFloat(pitch);
		// startTime and endTime are ints, unlike long time fields such as createTime, so the
		// constructor must use readInt for them.
		dest.writeInt(startTime);
		dest.writeInt(endTime);
		dest.writeInt(tempo);
		dest.writeInt(pitchShift);
		dest.writeString(extraInfo);
		dest.writeInt(extraType);
		dest.writeString(extraPath);
		dest.writeLong(extraId);
		dest.writeString(extraName);
		dest.writeInt(extraFlag);
		dest.writeString(extraUrl);
		dest.writeLong(extraSize);
		dest.writeLong(extraDuration);
		dest.writeInt(extraLevel);
		dest.writeString(extraText);
		dest.writeInt(extraCount);
		dest.writeString(remark);
		dest.writeString(remarkExtra);
		dest.writeString(remarkShort);
		dest.writeInt(mode);
		dest.writeLong(recordTime);
		dest.writeLong(lastModifyTime);
		dest.writeInt(status);
		dest.writeLong(playCount);
		dest.writeString(tagName);
		dest.writeString(tagValue);
		dest.writeInt(rating);
		// ratio is the only double in the layout and pairs with readDouble at the same position in
		// the constructor.
		dest.writeDouble(ratio);
		dest.writeInt(ratioType);
		dest.writeString(thumbnailUrl);
		dest.writeString(thumbnailPath);
		dest.writeInt(widthPx);
		dest.writeInt(heightPx);
		dest.writeInt(frameCount);
		dest.writeString(previewUrl);
		dest.writeInt(previewType);		
		dest.writeString(downloadUrl);
		dest.writeString(downloadPath);
		dest.writeString(uploadUrl);
		dest.writeString(uploadPath);
		dest.writeString(shareUrl);
		dest.writeString(shareTitle);
		dest.writeString(shareText);
		dest.writeInt(shareType);
		dest.writeInt(shareCount);
		dest.writeInt(likeCount);
		dest.writeInt(commentCount);
		dest.writeInt(viewCount);
		dest.writeString(ownerName);
		dest.writeString(ownerId);
		dest.writeInt(vipLevel);
		dest.writeInt(vipType);
		dest.writeString(region);
		dest.writeString(language);
		dest.writeInt(genreId);
		dest.writeInt(genreType);
		dest.writeInt(moodId);
		dest.writeInt(styleId);
		dest.writeInt(versionCode);
		// version is the last value written; the constructor's final read must be the same String.
		dest.writeString(version);
	}
	
	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<LocalSongInfo> CREATOR = new Parcelable.Creator<LocalSongInfo>() {
		public LocalSongInfo createFromParcel(Parcel source) {
			return new LocalSongInfo(source);
		}

		@Override
		public LocalSongInfo[] newArray(int size) {
			// Only allocates the array; every element starts as null.
			return new LocalSongInfo[size];
		}
	};

	/**
	 * Reads each value back in the order writeToParcel wrote it, so the Parcel must hold data
	 * written by this class, positioned at its first value.
	 */
	private LocalSongInfo(Parcel in) {
		sourceType = in.readInt();
		fileLength = in.readLong();
		// A null string written by writeString comes back as null from readString, so null strings
		// survive the round trip.
		filePath = in.readString();
		songId = in.readInt();
		albumId = in.readLong();
		albumName = in.readString();
		artistId = in.readLong();
		artistName = in.readString();
		bitrate = in.readInt();
		channelCount = in.readInt();
		sampleRate = in.readInt();
		codecType = in.readInt();
		fileHash = in.readString();
		quality = in.readInt();
		coverUrl = in.readString();
		createTime = in.readLong();
		updateTime = in.readLong();
		lyricPath = in.readString();
		lyricOffset = in.readLong();
		level = in.readInt();
		gain = in.readInt();
		volume = in.readFloat();
		pitch = in.readFloat();
		startTime = in.readInt();
		endTime = in.readInt();
		tempo = in.readInt();
		pitchShift = in.readInt();
		extraInfo = in.readString();
		extraType = in.readInt();
		extraPath = in.readString();
		extraId = in.readLong();
		extraName = in.readString();
		extraFlag = in.readInt();
		extraUrl = in.readString();
		extraSize = in.readLong();
		extraDuration = in.readLong();
		extraLevel = in.readInt();
		extraText = in.readString();
		extraCount = in.readInt();
		remark = in.readString();
		remarkExtra = in.readString();
		remarkShort = in.readString();
		mode = in.readInt();
		recordTime = in.readLong();
		lastModifyTime = in.readLong();
		status = in.readInt();
		playCount = in.readLong();
		tagName = in.readString();
		tagValue = in.readString();
		rating = in.readInt();
		ratio = in.readDouble();
		ratioType = in.readInt();
		thumbnailUrl = in.readString();
		thumbnailPath = in.readString();
		widthPx = in.readInt();
		heightPx = in.readInt();
		frameCount = in.readInt();		
		previewUrl = in.readString();
		previewType = in.readInt();
		downloadUrl = in.readString();
		downloadPath = in.readString();
		uploadUrl = in.readString();
		uploadPath = in.readString();
		shareUrl = in.readString();
		shareTitle = in.readString();
		shareText = in.readString();
		shareType = in.readInt();
		shareCount = in.readInt();
		likeCount = in.readInt();
		commentCount = in.readInt();
		viewCount = in.readInt();
		ownerName = in.readString();
		ownerId = in.readString();
		vipLevel = in.readInt();
		vipType = in.readInt();
		region = in.readString();
		language = in.readString();
		genreId = in.readInt();
		genreType = in.readInt();
		moodId = in.readInt();
		styleId = in.readInt();
		// versionCode then version, matching the tail of writeToParcel.
		versionCode = in.readInt();
		version = in.readString();
	}
}
