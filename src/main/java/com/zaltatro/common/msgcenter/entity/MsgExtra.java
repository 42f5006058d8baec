/*
 * Carries the uid, tag, msgid, time, owner uid and type of a message across Parcels. Its nested
 * TimeRange holds a span and can merge two spans, reporting whether they overlapped and which span
 * to keep.
 */
package com.zaltatro.common.msgcenter.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

public class MsgExtra implements Parcelable {
	public long extraUid;
	public String extraTag;
	public long extraMsgid;
	public long extraAddtime;
	public long extraMyuid;
	public int extraMsgtype;

	public MsgExtra() {
	}

	/**
	 * Reads in the same order writeToParcel writes; both must change together.
	 */
	private MsgExtra(Parcel in) {
		extraUid = in.readLong();
		extraTag = in.readString();
		extraMsgid = in.readLong();
		extraAddtime = in.readLong();
		extraMyuid = in.readLong();
		extraMsgtype = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(extraUid);
		dest.writeString(extraTag);
		dest.writeLong(extraMsgid);
		dest.writeLong(extraAddtime);
		dest.writeLong(extraMyuid);
		dest.writeInt(extraMsgtype);
	}

	public static final Creator<MsgExtra> CREATOR = new Creator<MsgExtra>() {
		public MsgExtra createFromParcel(Parcel in) {
			return new MsgExtra(in);
		}

		public MsgExtra[] newArray(int size) {
			return new MsgExtra[size];
		}
	};

	/**
	 * 时间段
	 */
	public static class TimeRange {
		public long start;
		public long end;
		public int flags;
		/**
		 * flags is left at 0.
		 */
		public TimeRange(long start, long end) {
			super();
			this.start = start;
			this.end = end;
		}

		public boolean overlaps(TimeRange other) {
			// Inclusive ends, so spans that only touch count: [1,5] and [5,9] overlap.
			return end >= other.start && other.end >= start;
		}

		/**
		 * 融合两次时间段,合并新,旧时间段 若无新,旧时间段则不合并
		 *
		 * @param newTimeRange
		 *            new
		 * @param oldTimeRange
		 *            old
		 * @return 返回一个Pair 前一个参数是合并结果 true为合并成功 false为合并失败 后一个参数是最后要保持的界限
		 */
		public static Pair<Boolean, MsgExtra.TimeRange> merge(MsgExtra.TimeRange newTimeRange, MsgExtra.TimeRange oldTimeRange) {
			// E.g. new [10,20] with old [15,30] gives (true, [10,30]); new [40,50] with old
			// [10,20] gives (false, new); both null gives (false, null).
			boolean canMerge = false;
			MsgExtra.TimeRange lastTimeRange = null;
			if (newTimeRange == null && oldTimeRange != null) {// 无新消息不合并
				lastTimeRange = oldTimeRange;
			} else if (newTimeRange != null && oldTimeRange == null) {// 无旧消息不合并
					lastTimeRange = newTimeRange;
			} else if (newTimeRange != null && oldTimeRange != null) {// 新旧消息都有
				if (newTimeRange.overlaps(oldTimeRange)) {// 新旧判断是否相互重叠
					canMerge = true;
					// The merged span is a new object, so flags from either input are not carried
					// over.
					lastTimeRange = new MsgExtra.TimeRange(Math.min(newTimeRange.start, oldTimeRange.start),Math.max(newTimeRange.end, oldTimeRange.end));
				}
				if (!canMerge) {// 合并失败
					// Without overlap, keeps whichever span ends later; on equal ends the old one
					// wins.
					lastTimeRange= newTimeRange.end > oldTimeRange.end ? newTimeRange : oldTimeRange;
				}
			}
			return new Pair<Boolean, MsgExtra.TimeRange>(canMerge, lastTimeRange);
		}

		@Override
		public String toString() {
			return start + "-" + end;
		}
	}

}
