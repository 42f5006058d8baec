package com.zaltatro.android.app.remixflutter.model;

/**
 * Every field starts at its Java default: null strings, zero numbers and false flags.
 */
public class UploadParams {
    /**
     * 要上传的文件路径
     */
    public String path;

    /**
     * 上传服务器
     */
    public String type;

    /**
     * 上传文件名称
     */
    public String name;

    /*
     * 上传的媒体文件所属的id
     */
    public String id;

	/**
	 * 上传的媒体文件的被举报次数
	 */
	public int count;

	public boolean enabled;

	/**
	 * 被封禁的媒体文件封禁原因
	 */
	public String extra;

	/**
	 * 媒体文件标题
	 */
	public String title;

	/**
	 * 媒体文件是否收藏
	 */
	public boolean flagged;

	/**
	 * 媒体文件大小
	 */
	public int size;

	/**
	 * 媒体文件添加时间
	 */
	public long timestamp;

	/**
	 * 播放列表的封面图片地址
	 */
	public String coverUrl;

	/** The share card of an activity (the Flutter "ugcActivityShare" call): its colour, cover and texts. */
	public String color;
	public String cover;
	public String content;
	public String songTitle;
	public String userAvatar;
	public int favCount;
	public int commentCount;
	public long userId;
	public String objectId;
	public String nickName;
	public boolean hideSaveImage;
	public int isMixesMusician;
}
