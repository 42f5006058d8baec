/*
 * Passes fee-checked songs from a FeeTask on to the playback queue. enqueue and insert remember
 * the first wrapper, mark each wrapper, and then append it to the queue, or insert it at the
 * position a subclass chooses. registerFeeInfos stores fee info by fee key and sends the wrappers
 * that need checking to ListenFeeChecker. setFeeTask starts playback of a single song. initMaps
 * must run before getFeeInfo, registerFeeInfos or markWrappers with a fee-tracked wrapper, because
 * all three use the maps it creates.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.check.ListenFeeChecker;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public abstract class CommonListenFeeTask extends FeeTask<KGMusicWrapper>
{

	protected KGMusicWrapper[] queuedWrappers; 																				// 当前缓冲队列中的任务wrapper
	private HashMap<String, SongInfo2> feeInfoMap;
	protected List<Integer> pendingSongIds; 																					// 免费但需要转码的单曲id

	private KGMusicWrapper currentWrapper;
	private KGMusicWrapper firstWrapper;

	/**
	 * Holds the hash codes of wrappers that were fee-tracked when they were marked, the same
	 * values written as their fee task tags.
	 */
	HashSet<Integer> pendingHashes;

	public KGMusicWrapper getCurrentWrapper()
	{
		return currentWrapper;
	}

	public void setCurrentWrapper(KGMusicWrapper currentWrapper)
	{
		this.currentWrapper = currentWrapper;
	}

	/**
	 * 该FeeTask提交的所有歌曲中的第一首
	 */
	public KGMusicWrapper getFirstWrapper()
	{
		return firstWrapper;
	}

	/**
	 * Only the earliest non-null wrapper is kept, and later calls never replace it.
	 */
	protected void setFirstWrapperIfAbsent(KGMusicWrapper wrapper)
	{
		if (firstWrapper == null && wrapper != null)
			firstWrapper = wrapper;
	}

	public void initMaps()
	{
		feeInfoMap = new HashMap<String, SongInfo2>();
		pendingHashes = new HashSet<Integer>();
	}

	/**
	 * Gives the index in the playback queue where insert places its songs.
	 */
	protected abstract int getInsertPosition();

	public void enqueue(KGMusicWrapper[] wrappers, boolean refresh)
	{
		if (DebugLog.isDebug)
			DebugLog.log("CommonListenFeeTask", "enqueue songs count=" + (wrappers == null ? 0 : wrappers.length));
		if (wrappers != null && wrappers.length > 0)
			setFirstWrapperIfAbsent(wrappers[0]);
		markWrappers(wrappers);
		PlaybackServiceUtil.enqueueAfterFees(wrappers, refresh);
	}

	public void insert(KGMusicWrapper[] trackings, boolean refresh)
	{
		if (DebugLog.isDebug)
			DebugLog.log("CommonListenFeeTask", "insert songs count=" + (trackings == null ? 0 : trackings.length));
		if (trackings != null && trackings.length > 0)
			setFirstWrapperIfAbsent(trackings[0]);
		markWrappers(trackings);
		int pos = getInsertPosition();
		PlaybackServiceUtil.insertAfterFees(pos, trackings, refresh);
	}

	@Override
	public List<QueueItem<KGMusicWrapper>> fetchItems()
	{
		ArrayList<QueueItem<KGMusicWrapper>> result = new ArrayList<QueueItem<KGMusicWrapper>>();

		if (queuedWrappers == null)
			return result;

		for (KGMusicWrapper wrapper : queuedWrappers) {
			if (null != wrapper)
				result.add(new QueueItem<KGMusicWrapper>(wrapper));
		}
		return result;
	}

	protected void markWrappers(KGMusicWrapper[] trackings)
	{
		if (trackings == null) {
			return;
		}
		for (KGMusicWrapper wrapper : trackings) {
			// Elements must be non-null, although the array itself may be null.
			int hashCode = wrapper.hashCode();
			if (wrapper.isFeeTracked()) {
				pendingHashes.add(hashCode);
			}
			wrapper.setFeeProcessed(true);
			wrapper.setFeeTaskTag(hashCode);
		}
	}

	/**
	 * Finds targetArray[targetIndex] in searchingInArray by identity. For example, targets [a,b]
	 * with searching [c,b] and index 1 give 1. Any invalid input or a missing item also returns 0,
	 * so 0 does not prove a match.
	 */
	protected int indexOfWrapper(KGMusicWrapper[] targetArray, KGMusicWrapper[] searchingInArray, int targetIndex)
	{
		if (targetArray == null || targetArray.length == 0 || targetIndex < 0 || targetIndex > targetArray.length - 1 || searchingInArray == null || searchingInArray.length == 0)
			return 0;

		KGMusicWrapper target = targetArray[targetIndex];

		for (int i = 0; i < searchingInArray.length; i++) {
			if (searchingInArray[i] == target)
				return i;
		}
		return 0;
	}

	/**
	 * pendingSongIds is not created in this class, so it has to be set before this runs. Items
	 * whose setFeeInfo fails, or whose fee is non-music, are skipped.
	 */
	protected void collectFreeSongIds()
	{
		if (backupItems != null)
			for (QueueItem<KGMusicWrapper> queueItem : backupItems) {
				if (!setFeeInfo(queueItem)) {
					continue;
				}
				if (MusicFeeUtils.isNonMusicFee(queueItem.getFeeTask())) {
					continue;
				}
				if (MusicFeeUtils.isFreeTranscode(queueItem.getFeeTask())) {
					if (queueItem.getPosition() == 1)
						pendingSongIds.add(queueItem.getFeeTask().getSongId());
				}
			}
	}

	/**
	 * Matches the fee task by identity, and the last matching item wins. A wrapper with a queue
	 * position plays there. Otherwise it plays at the index of the first queue entry with an equal
	 * song key, for example key k2 in [k1,k2,k3] gives 1. Failing both, it is inserted and played.
	 * Returns whether a match was found.
	 */
	public boolean setFeeTask(SongInfo2 song)
	{
		KGMusicWrapper wrapper = null;
		for (QueueItem<KGMusicWrapper> item : items) {
			if (item != null && item.getFeeTask() == song) {
				wrapper = item.getItem();
			}
		}

		if (wrapper != null) {
			setFirstWrapperIfAbsent(wrapper);
			KGMusicWrapper[] temp = new KGMusicWrapper[1];
			temp[0] = wrapper;
			markWrappers(temp);
			if (wrapper.getQueuePosition() >= 0) {
				PlaybackServiceUtil.playAtIndex(wrapper.getQueuePosition());
			} else {
				KGMusicWrapper[] queueWrappers = PlaybackServiceUtil.getQueueWrapper();
				int index = 0;
				int realIndex = 0;
				boolean isValid = false;
				if (queueWrappers != null) {
					for (KGMusicWrapper queueMusicWrapper : queueWrappers) {
						if (wrapper.getSongKey().equals(queueMusicWrapper.getSongKey())) {
							isValid = true;
							realIndex = index;
							break;
						}
						index++;
					}
					if (isValid) {
						PlaybackServiceUtil.playAtIndex(realIndex);
					} else {
						PlaybackServiceUtil.insertPlayAfterFees(temp, true);
					}
				} else {
					PlaybackServiceUtil.insertPlayAfterFees(temp, true);
				}

			}
			return true;
		}
		return false;
	}

	SongInfo2 getFeeInfo(String tag)
	{
		return feeInfoMap.get(tag);
	}

	/**
	 * Null items, and items missing a wrapper or a fee task, are skipped, and a repeated fee key
	 * overwrites the earlier entry. checkWrappers runs even when the list is empty.
	 */
	void registerFeeInfos(List<QueueItem<KGMusicWrapper>> result)
	{
		ArrayList<KGMusicWrapper> wrappers = new ArrayList<KGMusicWrapper>();
		for (QueueItem<KGMusicWrapper> item : result) {
			if (item == null)
				continue;
			if (item.getItem() == null || item.getFeeTask() == null)
				continue;

			feeInfoMap.put(item.getItem().getFeeKey(), item.getFeeTask());
			if (ListenFeeChecker.shouldCheck(item.getItem(), item.getFeeTask())) {
				wrappers.add(item.getItem());
			}
		}
		ListenFeeChecker.checkWrappers(wrappers);
	}

}
