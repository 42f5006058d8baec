/*
 * Holds one channel as a plain record of text, numeric and flag fields, plus a song list and an
 * Initiator object that each channel owns. It passes between components as a Parcelable through
 * writeToParcel and CREATOR, which must handle the same fields in the same order; fields outside
 * that set, such as key, position, group, selection and the hint and tip texts, are dropped on the
 * way. Several accessors are aliases: getFmId, getFmName and getName return the channel id and
 * name, getChannelType returns fmType, and getChannelIndex returns pageIndex. clone gives a
 * shallow copy that shares the song list and the Initiator.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;

public class Channel implements Parcelable, Serializable, Cloneable {

	private static boolean enabled;
	/**
	 * Android uses this creator to rebuild a Channel from a parcel and to allocate typed arrays;
	 * createFromParcel and newArray only delegate to the helpers below.
	 */
	public final static Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {

		public Channel createFromParcel(Parcel paramParcel) {
			return readFromParcel(paramParcel);
		}

		public Channel[] newArray(int paramInt) {
			return createArray(paramInt);
		}

		public Channel[] createArray(int size) {
			return new Channel[size];
		}

		// Reads fields strictly in the order writeToParcel writes them; a field added to one
		// method must go in at the same place in the other, or every later read picks up the wrong
		// bytes.
		public Channel readFromParcel(Parcel source) {
			Channel mChannel = new Channel();
			mChannel.channelId = source.readInt();
			mChannel.categoryId = source.readInt();
			mChannel.channelName = source.readString();
			mChannel.sortIndex = source.readInt();
			mChannel.channelTag = source.readString();
			mChannel.sourceType = source.readInt();
			mChannel.itemCount = source.readInt();
			mChannel.imageUrl = source.readString();
			mChannel.description = source.readString();
			mChannel.status = source.readInt();
			mChannel.ownerName = source.readString();
			mChannel.ownerId = source.readString();
			mChannel.coverUrl = source.readString();
			// The flag travels as an int: 1 comes back true and any other value false.
			mChannel.published = source.readInt() == 1;
			mChannel.weight = source.readInt();
			mChannel.updateTime = source.readLong();
			mChannel.shareUrl = source.readString();
			mChannel.shareTitle = source.readString();
			mChannel.shareContent = source.readString();
			mChannel.playCount = source.readInt();
			mChannel.subscribeCount = source.readInt();
			mChannel.level = source.readInt();
			mChannel.title = source.readString();
			mChannel.subtitle=source.readString();
			mChannel.author = source.readString();
			mChannel.summary = source.readString();
			mChannel.thumbUrl = source.readString();
			mChannel.bannerUrl = source.readString();
			mChannel.iconUrl = source.readString();
			mChannel.logoUrl = source.readString();
			mChannel.orderType = source.readInt();
			mChannel.pageIndex = source.readInt();
			mChannel.detailText = source.readString();
			// readList appends into the empty list the new Channel already owns, so the songs
			// arrive in their written order; KGSong's class loader lets the parcel find the
			// element class.
			source.readList(mChannel.songs, KGSong.class.getClassLoader());
			mChannel.extra = source.readString();
			mChannel.fmType = source.readInt();
			// The channel's initiator field is final, so the parceled Initiator is copied into the
			// channel's own instance instead of replacing it.
			Initiator initiator = source.readParcelable(Initiator.class.getClassLoader());
			mChannel.initiator.copyFrom(initiator);
			return mChannel;
		}
	};
	/**
	 * Not parceled: a channel rebuilt from a parcel has a null key.
	 */
	private String key;// 频道标识
	private int level = 0; //分类级别
	public String title;
	public String subtitle;
	public String author;
	public String summary;
	public String thumbUrl;
	public String bannerUrl;
	public String iconUrl;
	public String logoUrl;
	/**
	 * Starts as an empty list, so getSongs returns a list rather than null until setSongs stores
	 * something else; readFromParcel fills this same list.
	 */
	private ArrayList<KGSong> songs = new ArrayList<KGSong>(0);
	private int categoryId;
	/** 频道名称 */
	private String channelName;
	/** 排序 */
	private int sortIndex;
	/** 频道标签 */
	private String channelTag;
	private int channelId;
	private int fmType;
	/** 频道来源类型 */
	private int sourceType;
	/** 包含条目数量 */
	private int itemCount;
	/** 频道封面地址 */
	private String imageUrl;
	/** 频道描述 */
	private String description;
	/** 频道状态 */
	private int status;
	/** 频道拥有者 */
	private String ownerName;
	/** 拥有者id */
	private String ownerId;
	private String coverUrl;
	private boolean published;
	/** 频道权重 */
	private int weight;
	/** 频道更新时间 */
	private long updateTime;
	/** 分享地址 */
	private String shareUrl;
	private String shareTitle;
	private String shareContent;
	/** 播放次数 **/
	private int playCount;
	private int subscribeCount;
	private int orderType;
	private String detailText;
	private int pageIndex;
	/**
	 * The fields from here down to rank, other than initiator, are not parceled, so a rebuilt
	 * channel has them at their defaults: null texts, zero numbers, false for selected and rank
	 * "0".
	 */
	private String linkUrl;
	private int flags;
	private String iconName;
	private String extra;
    private int position;
    private int lastPosition;
	private int groupId;
	private boolean selected;
	private String hint;
	private String tipText;
	private String secondaryText;
	private String titleFormat;
	/**
	 * Made once per channel and never replaced; getInitiator hands out this same object, so
	 * changes made through it stay with the channel and are written by writeToParcel.
	 */
	private final Initiator initiator = Initiator.create(1024L);
	/**
	 * Kept as text, defaulting to "0" rather than null.
	 */
	private String rank = "0";

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * @param subtitle the subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @param author the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @param summary the summary to set
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * @return the thumbUrl
	 */
	public String getThumbUrl() {
		return thumbUrl;
	}

	/**
	 * @param thumbUrl the thumbUrl to set
	 */
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	/**
	 * @return the bannerUrl
	 */
	public String getBannerUrl() {
		return bannerUrl;
	}

	/**
	 * @param bannerUrl the bannerUrl to set
	 */
	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * @param iconUrl the iconUrl to set
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * @return the logoUrl
	 */
	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * @param logoUrl the logoUrl to set
	 */
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	/**
	 * @return the songs
	 */
	public ArrayList<KGSong> getSongs() {
		// Returns the channel's own list, not a copy, so adding or removing songs through it
		// changes the channel.
		return songs;
	}

	/**
	 * @param songs the songs to set
	 */
	public void setSongs(ArrayList<KGSong> songs) {
		this.songs = songs;
	}
	
	/**
	 * Same list as getSongs.
	 */
	public ArrayList<KGSong> getSongList() {
		return songs;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelTag() {
		return channelTag;
	}

	public void setChannelTag(String channelTag) {
		this.channelTag = channelTag;
	}

	public String getImageUrl() {
		// For a null or empty image URL this returns the four-letter text "null", so callers never
		// get a null reference; for example setImageUrl("") followed by getImageUrl() gives
		// "null". writeToParcel writes the raw field, so an empty value stays empty after
		// parceling.
		if (TextUtils.isEmpty(imageUrl)) {
			return "null";
		}
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public int getSubscribeCount() {
		return subscribeCount;
	}

	public void setSubscribeCount(int subscribeCount) {
		this.subscribeCount = subscribeCount;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public boolean isPublished() {
		return published;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getDescription() {
		// Like getImageUrl: a null or empty description reads back as the text "null", while the
		// parcel carries the raw field.
		if (TextUtils.isEmpty(description)) {
			return "null";
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setTitleFormat(String titleFormat) {
		this.titleFormat = titleFormat;
	}

	public void setSecondaryText(String secondaryText) {
		this.secondaryText = secondaryText;
	}

	public void setTipText(String tipText) {
		this.tipText = tipText;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getDetailText() {
		return detailText;
	}

	public void setDetailText(String detailText) {
		this.detailText = detailText;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	@Override
	public int describeContents() {
		// 0 tells Android the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This write order is the contract that readFromParcel follows value for value; published
		// goes as 1 or 0.
		parcel.writeInt(channelId);
		parcel.writeInt(categoryId);
		parcel.writeString(channelName);
		parcel.writeInt(sortIndex);
		parcel.writeString(channelTag);
		parcel.writeInt(sourceType);
		parcel.writeInt(itemCount);
		parcel.writeString(imageUrl);
		parcel.writeString(description);
		parcel.writeInt(status);
		parcel.writeString(ownerName);
		parcel.writeString(ownerId);
		parcel.writeString(coverUrl);
		parcel.writeInt(published ? 1 : 0);
		parcel.writeInt(weight);
		parcel.writeLong(updateTime);
		parcel.writeString(shareUrl);
		parcel.writeString(shareTitle);
		parcel.writeString(shareContent);
		parcel.writeInt(playCount);
		parcel.writeInt(subscribeCount);
		parcel.writeInt(level);
		parcel.writeString(title);
		parcel.writeString(subtitle);
		parcel.writeString(author);
		parcel.writeString(summary);
		parcel.writeString(thumbUrl);
		parcel.writeString(bannerUrl);
		parcel.writeString(iconUrl);
		parcel.writeString(logoUrl);
		parcel.writeInt(orderType);
		parcel.writeInt(pageIndex);
		parcel.writeString(detailText);
		// writeList writes the list size and then each song through Parcel.writeValue, so every
		// element has to be a type Parcel can write.
		parcel.writeList(songs);
		parcel.writeString(extra);
		parcel.writeInt(fmType);
		// writeParcelable writes the Initiator's class name and contents so readParcelable can
		// rebuild it on the other side; the flags pass straight through.
		parcel.writeParcelable(initiator, flags);
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			DebugLog.e(e);
		}
		return null;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Initiator getInitiator() {
		return initiator;
	}

	/** The radio's id, as the radio lists and their records name the channel id. */
	public int getFmId() {
		return channelId;
	}

	/** The radio's name, as the radio lists and their records name the channel name. */
	public String getFmName() {
		return channelName;
	}

	/**
	 * Another alias of the channel name, like getFmName.
	 */
	public String getName() {
		return channelName;
	}

	public int getFmType() {
		return fmType;
	}

	/**
	 * fmType is parceled, so the value set here survives the trip, unlike position or selection.
	 */
	public void setFmType(int fmType) {
		this.fmType = fmType;
	}

	/** The radio's type (the fm type; 9 is the guess-you-like radio), as the player names it. */
	public int getChannelType() {
		return fmType;
	}

	/** The page of the channel's songs that plays, which survives parceling as pageIndex. */
	public int getChannelIndex() {
		return pageIndex;
	}
}
