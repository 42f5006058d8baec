/*
 * Holds one live room entry of a list. This covers its identity (roomId, roomType), display data
 * such as title and cover, and list state such as selected and index. Two entries are equal when
 * roomId and roomType match, whatever the other fields hold. The entry crosses a Parcel through
 * writeToParcel and the Parcel constructor, which carry only part of the fields. roomType must
 * stay non-null, because hashCode and writeToParcel dereference it.
 */
package com.zaltatro.fanxing.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.enterproxy.LiveRoomType;

public class MobileLiveRoomListItemEntity implements Parcelable
{
	private String title = "";
	private long roomId;
	/**
	 * The PC default means roomType starts non-null. The two setters below differ in how they keep
	 * it that way.
	 */
	private LiveRoomType roomType = LiveRoomType.PC;
	private boolean living = false;
	private boolean landscape = false;
	private String cover;
	private int layout = 2;
	private int sourceType = 0;
	private long roomOwnerId;
	private int rank;
	private boolean hot = false;
	private int priority;
	private int groupId;

	private int sortIndex;

	private boolean replay = false;
	private int onlineCount;

	private String extra;

	private int seatNum = -1;

	private String extraInfo;
	private boolean visible;
	private long startTime;
	private int fansCount;
	private int version = 1;

	private String tag;
	private String roomName = "";
	private boolean hasLink = false;
	private boolean follow;
	private boolean channelRoom;
	private boolean specialBusiness;
	private boolean selected;
	private int index;

	public MobileLiveRoomListItemEntity()
	{
	}

	public void setLandscape(boolean landscape)
	{
		this.landscape = landscape;
	}

	public String getCover()
	{
		return cover;
	}

	public void setLayout(int layout)
	{
		this.layout = layout;
	}

	public void setSourceType(int sourceType)
	{
		this.sourceType = sourceType;
	}

	public void setRoomOwnerId(long roomOwnerId)
	{
		this.roomOwnerId = roomOwnerId;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public long getRoomId()
	{
		return roomId;
	}

	public void setRoomId(long roomId)
	{
		this.roomId = roomId;
	}

	public void setRoomType(LiveRoomType roomType)
	{
		// A null argument is ignored, so roomType keeps its previous value instead of breaking
		// hashCode and writeToParcel.
		if (roomType != null)
		{
			this.roomType = roomType;
		}
	}

	public void setRoomTypeFromCode(int roomTypeCode)
	{
		// LiveRoomType.from decides the mapping. Its result replaces roomType without the null
		// check that setRoomType makes.
		this.roomType = LiveRoomType.from(roomTypeCode);
	}

	public void setLiving(boolean living)
	{
		this.living = living;
	}

	public void setHot(boolean hot)
	{
		this.hot = hot;
	}

	public void setRank(int rank)
	{
		this.rank = rank;
	}

	/** The room's picture in the list is its cover. */
	public void setImgPath(String imgPath)
	{
		this.cover = imgPath;
	}

	public boolean isFollow()
	{
		return follow;
	}

	public void setFollow(boolean follow)
	{
		this.follow = follow;
	}

	public boolean isChannelRoom()
	{
		return channelRoom;
	}

	public void setChannelRoom(boolean channelRoom)
	{
		this.channelRoom = channelRoom;
	}

	/** The current room is a recommended song's room. */
	public boolean isSpecialBusiness()
	{
		return specialBusiness;
	}

	public void setSpecialBusiness(boolean specialBusiness)
	{
		this.specialBusiness = specialBusiness;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	/** The place of the list (an official pick) the room came from. */
	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	@Override
	public boolean equals(Object o)
	{
		// Only roomId and roomType count. For example, two entries for room 1001 of the same type
		// but with different titles or covers are equal. So contains or indexOf on a list finds an
		// entry by room even after its display fields change.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MobileLiveRoomListItemEntity that = (MobileLiveRoomListItemEntity) o;
		if (roomId != that.roomId) return false;
		// Enum constants are single instances, so reference comparison is exact.
		if (roomType != that.roomType) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// This folds the 64-bit id into 32 bits by XOR of its two halves. For example, roomId 5
		// gives 5, and roomId 2^32 gives 0x1_0000_0001, which casts to 1.
		int result = (int) (roomId ^ (roomId >>> 32));
		// This uses the same two fields as equals, so equal entries always hash alike. Enum
		// hashCode is identity-based, so the value can change between process runs and should not
		// be stored.
		result = 31 * result + roomType.hashCode();
		return result;
	}

	public static final Parcelable.Creator<MobileLiveRoomListItemEntity> CREATOR = new Parcelable.Creator<MobileLiveRoomListItemEntity>()
	{
		@Override
		public MobileLiveRoomListItemEntity createFromParcel(Parcel source)
		{
			return new MobileLiveRoomListItemEntity(source);
		}

		@Override
		public MobileLiveRoomListItemEntity[] newArray(int size)
		{
			return new MobileLiveRoomListItemEntity[size];
		}
	};

	/**
	 * The read order must mirror writeToParcel exactly. rank, hot, priority, groupId,
	 * tag, roomName, hasLink and version are not parcelled, so after unparcelling they keep their
	 * declared defaults (0, false, null, "", version 1).
	 */
	protected MobileLiveRoomListItemEntity(Parcel in)
	{
		this.roomOwnerId = in.readLong();
		this.title = in.readString();
		this.roomId = in.readLong();
		// Booleans travel as one byte each, and any nonzero byte reads back as true.
		this.living = in.readByte() != 0;
		this.landscape = in.readByte() != 0;
		this.cover = in.readString();
		this.layout = in.readInt();
		this.sourceType = in.readInt();
		this.sortIndex = in.readInt();
		this.replay = in.readByte() != 0;
		this.onlineCount = in.readInt();
		this.extraInfo = in.readString();
		this.visible = in.readByte() != 0;
		this.startTime = in.readLong();
		this.fansCount = in.readInt();
		this.seatNum = in.readInt();
		this.extra = in.readString();
		// This reads back the constant name written last. valueOf throws IllegalArgumentException
		// for a name that matches no constant.
		this.roomType = LiveRoomType.valueOf(in.readString());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Any new field to parcel must be added at the same position here and in the Parcel
		// constructor, or every later read shifts.
		dest.writeLong(this.roomOwnerId);
		dest.writeString(this.title);
		dest.writeLong(this.roomId);
		dest.writeByte(this.living ? (byte) 1 : (byte) 0);
		dest.writeByte(this.landscape ? (byte) 1 : (byte) 0);
		dest.writeString(this.cover);
		dest.writeInt(this.layout);
		dest.writeInt(this.sourceType);
		dest.writeInt(this.sortIndex);
		dest.writeByte(this.replay ? (byte) 1 : (byte) 0);
		dest.writeInt(this.onlineCount);
		dest.writeString(this.extraInfo);
		dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
		dest.writeLong(this.startTime);
		dest.writeInt(this.fansCount);
		dest.writeInt(this.seatNum);
		dest.writeString(this.extra);
		// The enum is written by name rather than ordinal. Reordering LiveRoomType constants
		// therefore keeps parcels readable, while renaming one does not.
		dest.writeString(this.roomType.name());
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
