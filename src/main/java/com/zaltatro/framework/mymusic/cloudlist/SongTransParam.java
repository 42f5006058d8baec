/*
 * Describes one song being transferred and implements CloudSongInfo. The constructor fixes its
 * identity, list and format values. Progress, retries, error text, task id, timing, mode and extra
 * audio details change through setters after construction. SongBatch and SongUploadBatch build
 * these entries and then apply their setters.
 */
package com.zaltatro.framework.mymusic.cloudlist;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.mymusic.cloud.entity.CloudSongInfo;
import com.zaltatro.framework.musicfees.feesmgr.flowzone.FlowZoneUtils;

public class SongTransParam implements CloudSongInfo {
	/**
	 * hash is not set by the constructor and is null until setHash is called.
	 */
	private String hash;
	private int listId,sourceType,count,sort,listVer,timeout,lowBitrate,hqBitrate;
	/**
	 * nameLength is derived from songName's length and cast to short, which keeps the low 16 bits:
	 * a 40000-character name is stored as -25536.
	 */
	private short quality,nameLength;
	private String name,songName,album,mixHash;
	
	private MusicTransParamEnenty transParam;
	private long createTime;
	private boolean ready;
	/**
	 * progress and retryCount start at 0 until set.
	 */
	private int progress,retryCount;
	private String errorMsg;
	/**
	 * The mode stays at FlowZoneUtils.DEFAULT_TRANS_MODE unless setTransMode changes it.
	 */
	private int transMode = FlowZoneUtils.DEFAULT_TRANS_MODE;
	
	/**
	 * -1 means no task id has been assigned yet.
	 */
	private int taskId = -1;
	
	/**
	 * SongBatch.addSong sets startTime to DisplayUtils.getCurrentTime() when it builds an entry.
	 * endTime is taken from the caller.
	 */
	private long startTime;
	private long endTime;
	
	private String extraInfo;
	private int duration,sampleRate,bitrate;
	
	/**
	 * vip is only written here. No getter reads it in this class.
	 */
	private boolean vip;
	public void setVip(boolean vip){
		this.vip = vip;
	}
	
	private boolean selected;

	public MusicTransParamEnenty getTransParam() {
		return transParam;
	}
	
	public void setTransParam(MusicTransParamEnenty param){
		this.transParam = param;
	}
	
	public int getBitrate(){
		return bitrate;
	}
	
	public void setBitrate(int bitrate){
		this.bitrate = bitrate;
	}
	
	public String getMixHash() {
		return mixHash;
	}

	public int getListId() {
		return listId;
	}

	public int getSourceType() {
		return sourceType;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public int getSort() {
		return sort;
	}

	public int getListVer() {
		return listVer;
	}

	public short getQuality() {
		return quality;
	}

	public String getSongName() {
		return songName;
	}

	public String getAlbum() {
		return album;
	}

	public int getLowBitrate() {
		return lowBitrate;
	}

	public int getHqBitrate() {
		return hqBitrate;
	}

	public long getCreateTime() {
		return createTime;
	}

	public boolean isReady() {
		return ready;
	}

	public int getProgress() {
		return progress;
	}
	
	public int getRetryCount(){
		return retryCount;
	}
	
	public String getErrorMsg(){
		return errorMsg;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public void setRetryCount(int retryCount){
		this.retryCount = retryCount;
	}
	
	public void setErrorMsg(String errorMsg){
		this.errorMsg = errorMsg;
	}

	/**
	 * songName must not be null, because its length is read to fill nameLength and would throw
	 * NullPointerException.
	 */
	public SongTransParam(int listId,int sourceType,String name,int count,int sort,int listVer,short quality,String songName,int timeout,String album,int lowBitrate,int hqBitrate,String mixHash,long createTime,boolean ready){
		this.listId = listId;
		this.sourceType = sourceType;
		this.name = name;
		this.count = count;
		this.sort = sort;
		this.listVer = listVer;
		this.quality = quality;
		this.songName = songName;
		this.nameLength = (short)this.songName.length();
		this.timeout = timeout;
		this.album = album;
		this.lowBitrate = lowBitrate;
		this.hqBitrate = hqBitrate;
		this.mixHash = mixHash;
		this.createTime = createTime;
		this.ready = ready;
		
	}

	public int getTransMode() {
		return transMode;
	}

	public void setTransMode(int transMode) {
		this.transMode = transMode;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
	
	/**
	 * Wraps this entry and the given group name in a new CloudMusicItem each time it is called.
	 */
	@Deprecated
	public CloudMusicItem createTask(String groupName){
		CloudMusicItem item = new CloudMusicItem(this,groupName);
		return item;
	}
	
	public String getExtraInfo(){
		return extraInfo;
	}
	
	public void setExtraInfo(String extraInfo){
		this.extraInfo = extraInfo;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	public void setSelected(boolean selected){
		this.selected = selected;
	}
}
