/*
 * Holds the app's shared settings as public static fields: server host prefixes, local storage
 * paths and a few flags. applyServerUrls fills the host prefixes once, at class initialization,
 * choosing a set by serverIndex, and the getters in KtvConfigUrls read them. Field initializers
 * first build the storage paths from StoragePaths.externalRoot, and refreshPaths rebuilds most of
 * them when that root changes. Java runs static initializers in textual order, so each path field
 * must be declared after every field it concatenates.
 */
package com.zaltatro.ktv.android.common.constant;

import android.os.Environment;

import com.zaltatro.common.constant.StoragePaths;

import java.util.HashMap;

public class KtvConstants {
	/**
	 * The host prefix fields have no initializer. Each stays null until applyServerUrls assigns
	 * it, and a field that the chosen case leaves out keeps whatever it held before.
	 */
	public static String baseUrl;
	public static String nsongBaseUrl;
	public static String nsongSongUrl;
	public static String sing7Url;
	public static String nAcsingUrl;
	public static String liveRoomUrl;
	public static String rankUrl;
	public static String songUrl;
	public static String larkUrl;
	public static String relationUrl;
	public static String rechargeUrl;
	public static String chatUrl;
	public static String competitionUrl;
	public static String withdrawUrl;
	public static String pushStreamUrl;
	public static String homepageUrl;
	public static String webUrl;
	public static String lbsUrl;
	public static String singleMatchUrl;
	public static String listenGuideUrl;
	/**
	 * Case 0 points voiceGatewayUrl at a speech host instead of the api host. As with
	 * nsongBaseUrl, nsongSongUrl, nAcsingUrl and larkUrl, only case 0 assigns it.
	 */
	public static String voiceGatewayUrl;
	/**
	 * 服务器地址选择，0 为正式服务器
	 */
	public static int serverIndex;
	/** Where the expression config is fetched from when no other address is given. */
	public static final String DEFAULT_CONFIG_URL = "http://res.ktv.example/Assets/ktvgame/ktv_260/KtvBiaoqing.json";

	static {
		// Runs once, when the class is first initialized. serverIndex has no initializer, and
		// nothing can write to it before this point, so it still holds 0 and the case 0 hosts are
		// applied. Writing to serverIndex later does not run this again, because applyServerUrls
		// is private and is called only here.
		applyServerUrls(serverIndex);
	}

	/**
	 * Recomputes every path from StoragePaths.externalRoot. For example, a root of "/sdcard" gives
	 * ktvRoot "/sdcard/musicapp/ktv" and downloadDir "/sdcard/musicapp/ktv/download/".
	 * externalStoragePath and kaldiDir are not reassigned here, so they keep their class-init
	 * values.
	 */
	public static void refreshPaths() {
		storageRoot = StoragePaths.externalRoot;
		// ktvRoot must be assigned before the lines below, because most of the paths are
		// concatenated from it. If the order changed, those paths would be built from the previous
		// root.
		ktvRoot = storageRoot + "/musicapp/ktv";
		downloadDir = ktvRoot + "/download/";
		apkDir = ktvRoot + "/apk/";
		// apkFileName, tempVoiceName, otherSuffix and imageDirName do not depend on the root. They
		// are reset here to the same literals their initializers use.
		apkFileName = "changchang.apk";
		soundDir = ktvRoot + "/sound/";
		featDir = ktvRoot + "/feat/";
		partDownloadDir = ktvRoot + "/partdownload/";
		giftDir = ktvRoot + "/gift/";
		hiddenGiftDir = ktvRoot + "/.gift/";
		krcDir = ktvRoot + "/krc/";
		pitchDir = ktvRoot + "/pitch/";
		onekeyDir = ktvRoot + "/onekey/";
		recordDir = ktvRoot + "/record/";
		recordFeatureDir = ktvRoot + "/recordfeature/";
		tempVoiceName = "musicappktvrecordtemp_voice";
		// The onekey-based paths here and below read onekeyDir, which was reassigned a few lines
		// above. Moving them ahead of it would keep the old root.
		userSectionPath = onekeyDir + "usersection";
		userDeepPath = onekeyDir + "userdeep";
		fixVoicePath = onekeyDir + "fix_voice";
		otherSuffix = "_other";
		// originVoicePath is built from recordDir, not onekeyDir. For example, a root of "/sdcard"
		// gives "/sdcard/musicapp/ktv/record/origin_voice".
		originVoicePath = recordDir + "origin_voice";
		fixVoiceMergePath = onekeyDir + "fix_voice_merge";
		bannerDir = ktvRoot + "/.images/.banner/";
		// This path and the share-image paths below are built from storageRoot under the hidden
		// "/musicapp/.ktv" folder. That folder sits beside ktvRoot, not inside it.
		pitchCacheDir = storageRoot + "/musicapp/.ktv/.pitchcache/";
		hiddenKtvDir = storageRoot + "/musicapp/.ktv";
		hiddenKingPkDir = storageRoot + "/musicapp/.ktv/.kingpk/";
		scoreShareImage = storageRoot + "/musicapp/.ktv/scoreshareimage.jpg";
		matchResultShareImage = storageRoot + "/musicapp/.ktv/matchresultshareimage";
		matchMvpHistoryShareImage = storageRoot + "/musicapp/.ktv/matchmvphistoryshareimage";
		judgeShareImage = storageRoot + "/musicapp/.ktv/judgeshareimage";
		kroomShareImage = storageRoot + "/musicapp/.ktv/kroomshareimage";
		kingPkShareImage = storageRoot + "/musicapp/.ktv/kingpkshareimage";
		kingPkDir = ktvRoot + "/kingpk/";
		opusRankShareImage = storageRoot + "/musicapp/.ktv/opusrankshareimage";
		kroomRecordDir = ktvRoot + "/kroom/record/";
		kroomTempDir = ktvRoot + "/kroom/temp/";
		kroomSoundDir = ktvRoot + "/kroom/sound/";
		kroomImagePath = ktvRoot + "/kroom/room.jpg";
		imageDirName = "ktv_image";
		notificationDir = ktvRoot + "/ktv_notification/";
		// segueDir, segueRecordDir and segueFilePath form a chain, each built from the one before.
		// They must be assigned in this order so that segueFilePath picks up the new root.
		segueDir = ktvRoot + "/segue/";
		segueRecordDir = segueDir + "/record/";
		segueFilePath = segueRecordDir + "segue";
	}

	/**
	 * Assigns the host prefix fields for one server index. Case 0 sets all 21 prefix fields. Cases
	 * 1 to 6 set the same 16 sing7 fields on another host and leave nsongBaseUrl, nsongSongUrl,
	 * nAcsingUrl, voiceGatewayUrl and larkUrl untouched. An index outside 0 to 6 matches no case
	 * and changes nothing.
	 */
	private static void applyServerUrls(int index) {
		switch (index) {
			// Except for the nsong, nAcsing and voice gateway prefixes, each value is the api host
			// plus a segment. For example, rankUrl is sing7Url followed by "/rank".
			case 0:
				nsongBaseUrl = "http://song-api.example";
				nsongSongUrl = "http://song-api.example/sing7/song";
				nAcsingUrl = "http://alt-api.example/sing7";
				baseUrl = "http://api.example";
				sing7Url = "http://api.example/sing7";
				rankUrl = "http://api.example/sing7/rank";
				songUrl = "http://api.example/sing7/song";
				relationUrl = "http://api.example/sing7/relation";
				rechargeUrl = "http://api.example/sing7/recharge";
				chatUrl = "http://api.example/sing7/chat";
				competitionUrl = "http://api.example/sing7/competition";
				withdrawUrl = "http://api.example/sing7/withdraw";
				liveRoomUrl = "http://api.example/sing7/liveroom";
				pushStreamUrl = "http://api.example/sing7/pushstream";
				homepageUrl = "http://api.example/sing7/homepage";
				webUrl = "http://api.example/sing7/web";
				lbsUrl = "http://api.example/sing7/lbs";
				singleMatchUrl = "http://api.example/sing7/singlematch";
				listenGuideUrl = "http://api.example/sing7/listenguide";
				voiceGatewayUrl = "http://speech.example";
				larkUrl = "http://api.example/sing7/lark";
				break;
			// Cases 1 to 6 differ only in the host. Each one keeps the "/sing7/..." path layout of
			// case 0, so a key's relative path from ServerUrlConfig fits any of them.
			case 1:
				baseUrl = "http://172.17.12.129";
				sing7Url = "http://172.17.12.129/sing7";
				rankUrl = "http://172.17.12.129/sing7/rank";
				songUrl = "http://172.17.12.129/sing7/song";
				relationUrl = "http://172.17.12.129/sing7/relation";
				rechargeUrl = "http://172.17.12.129/sing7/recharge";
				chatUrl = "http://172.17.12.129/sing7/chat";
				competitionUrl = "http://172.17.12.129/sing7/competition";
				withdrawUrl = "http://172.17.12.129/sing7/withdraw";
				liveRoomUrl = "http://172.17.12.129/sing7/liveroom";
				pushStreamUrl = "http://172.17.12.129/sing7/pushstream";
				homepageUrl = "http://172.17.12.129/sing7/homepage";
				webUrl = "http://172.17.12.129/sing7/web";
				lbsUrl = "http://172.17.12.129/sing7/lbs";
				singleMatchUrl = "http://172.17.12.129/sing7/singlematch";
				listenGuideUrl = "http://172.17.12.129/sing7/listenguide";
				break;
			case 2:
				baseUrl = "http://172.17.13.41";
				sing7Url = "http://172.17.13.41/sing7";
				rankUrl = "http://172.17.13.41/sing7/rank";
				songUrl = "http://172.17.13.41/sing7/song";
				relationUrl = "http://172.17.13.41/sing7/relation";
				rechargeUrl = "http://172.17.13.41/sing7/recharge";
				chatUrl = "http://172.17.13.41/sing7/chat";
				competitionUrl = "http://172.17.13.41/sing7/competition";
				withdrawUrl = "http://172.17.13.41/sing7/withdraw";
				liveRoomUrl = "http://172.17.13.41/sing7/liveroom";
				pushStreamUrl = "http://172.17.13.41/sing7/pushstream";
				homepageUrl = "http://172.17.13.41/sing7/homepage";
				webUrl = "http://172.17.13.41/sing7/web";
				lbsUrl = "http://172.17.13.41/sing7/lbs";
				singleMatchUrl = "http://172.17.13.41/sing7/singlematch";
				listenGuideUrl = "http://172.17.13.41/sing7/listenguide";
				break;
			case 3:
				baseUrl = "http://10.16.4.102";
				sing7Url = "http://10.16.4.102/sing7";
				rankUrl = "http://10.16.4.102/sing7/rank";
				songUrl = "http://10.16.4.102/sing7/song";
				relationUrl = "http://10.16.4.102/sing7/relation";
				rechargeUrl = "http://10.16.4.102/sing7/recharge";
				chatUrl = "http://10.16.4.102/sing7/chat";
				competitionUrl = "http://10.16.4.102/sing7/competition";
				withdrawUrl = "http://10.16.4.102/sing7/withdraw";
				liveRoomUrl = "http://10.16.4.102/sing7/liveroom";
				pushStreamUrl = "http://10.16.4.102/sing7/pushstream";
				homepageUrl = "http://10.16.4.102/sing7/homepage";
				webUrl = "http://10.16.4.102/sing7/web";
				lbsUrl = "http://10.16.4.102/sing7/lbs";
				singleMatchUrl = "http://10.16.4.102/sing7/singlematch";
				listenGuideUrl = "http://10.16.4.102/sing7/listenguide";
				break;
			case 4:
				baseUrl = "http://10.16.4.158";
				sing7Url = "http://10.16.4.158/sing7";
				rankUrl = "http://10.16.4.158/sing7/rank";
				songUrl = "http://10.16.4.158/sing7/song";
				relationUrl = "http://10.16.4.158/sing7/relation";
				rechargeUrl = "http://10.16.4.158/sing7/recharge";
				chatUrl = "http://10.16.4.158/sing7/chat";
				competitionUrl = "http://10.16.4.158/sing7/competition";
				withdrawUrl = "http://10.16.4.158/sing7/withdraw";
				liveRoomUrl = "http://10.16.4.158/sing7/liveroom";
				pushStreamUrl = "http://10.16.4.158/sing7/pushstream";
				homepageUrl = "http://10.16.4.158/sing7/homepage";
				webUrl = "http://10.16.4.158/sing7/web";
				lbsUrl = "http://10.16.4.158/sing7/lbs";
				singleMatchUrl = "http://10.16.4.158/sing7/singlematch";
				listenGuideUrl = "http://10.16.4.158/sing7/listenguide";
				break;
			case 5:
				baseUrl = "http://10.16.4.101";
				sing7Url = "http://10.16.4.101/sing7";
				rankUrl = "http://10.16.4.101/sing7/rank";
				songUrl = "http://10.16.4.101/sing7/song";
				relationUrl = "http://10.16.4.101/sing7/relation";
				rechargeUrl = "http://10.16.4.101/sing7/recharge";
				chatUrl = "http://10.16.4.101/sing7/chat";
				competitionUrl = "http://10.16.4.101/sing7/competition";
				withdrawUrl = "http://10.16.4.101/sing7/withdraw";
				liveRoomUrl = "http://10.16.4.101/sing7/liveroom";
				pushStreamUrl = "http://10.16.4.101/sing7/pushstream";
				homepageUrl = "http://10.16.4.101/sing7/homepage";
				webUrl = "http://10.16.4.101/sing7/web";
				lbsUrl = "http://10.16.4.101/sing7/lbs";
				singleMatchUrl = "http://10.16.4.101/sing7/singlematch";
				listenGuideUrl = "http://10.16.4.101/sing7/listenguide";
				break;
			case 6:
				baseUrl = "http://10.16.4.161";
				sing7Url = "http://10.16.4.161/sing7";
				rankUrl = "http://10.16.4.161/sing7/rank";
				songUrl = "http://10.16.4.161/sing7/song";
				relationUrl = "http://10.16.4.161/sing7/relation";
				rechargeUrl = "http://10.16.4.161/sing7/recharge";
				chatUrl = "http://10.16.4.161/sing7/chat";
				competitionUrl = "http://10.16.4.161/sing7/competition";
				withdrawUrl = "http://10.16.4.161/sing7/withdraw";
				liveRoomUrl = "http://10.16.4.161/sing7/liveroom";
				pushStreamUrl = "http://10.16.4.161/sing7/pushstream";
				homepageUrl = "http://10.16.4.161/sing7/homepage";
				webUrl = "http://10.16.4.161/sing7/web";
				lbsUrl = "http://10.16.4.161/sing7/lbs";
				singleMatchUrl = "http://10.16.4.161/sing7/singlematch";
				listenGuideUrl = "http://10.16.4.161/sing7/listenguide";
				break;
		}
	}

	/******************************************** 存储路径 ********************************************************/
	/**
	 * 软件存储结构
	 */
	public static String storageRoot = StoragePaths.externalRoot;

	/**
	 * ktv 主目录
	 */
	public static String ktvRoot = storageRoot + "/musicapp/ktv";

	/**
	 * 下载文件夹
	 */
	public static String downloadDir = ktvRoot + "/download/";

	/**
	 * apk目录
	 */
	public static String apkDir = ktvRoot + "/apk/";

	/**
	 * apk文件名
	 */
	public static String apkFileName = "changchang.apk";

	/**
	 * A bare directory name, not a path. No root is added to it, and refreshPaths does not change
	 * it.
	 */
	public static String soLibsDirName = "ktv_so_libs";

	/**
	 * A bare file name, not a path. refreshPaths does not change it.
	 */
	public static String kaldiTestLibName = "libkalditest.so";

	/**
	 * Read from Environment, not from StoragePaths, and refreshPaths never updates it. It must
	 * stay declared above kaldiDir, whose initializer reads it. Moving it below would be an
	 * illegal forward reference.
	 */
	public static String externalStoragePath = Environment.getExternalStorageDirectory().toString();

	/**
	 * 原唱文件夹
	 */
	public static String soundDir = ktvRoot + "/sound/";

    /** 过腔原唱 */
    public static String segueDir = ktvRoot + "/segue/";

    /** 过腔原特征 */
    public static String featDir = ktvRoot + "/feat/";

    /** kaldi引擎文件路径 */
    public static final String kaldiDir = externalStoragePath + "/kaldi/";

    /**
	 * 歌曲部分下载文件夹
	 */
	public static String partDownloadDir = ktvRoot + "/partdownload/";

	/**
	 * 道具文件夹
	 */
	public static String giftDir = ktvRoot + "/gift/";

	/**
	 * 道具隐藏文件夹  相当于缓存
	 */
	public static String hiddenGiftDir = ktvRoot + "/.gift/";

	/**
	 * 歌词 krc文件夹
	 */
	public static String krcDir = ktvRoot + "/krc/";

	/**
	 * Pitch图片文件夹
	 */
	public static String pitchDir = ktvRoot + "/pitch/";

	/**
	 * 修音目录
	 */
	public static String onekeyDir = ktvRoot + "/onekey/";

	/**
	 * 保存本地录音目录
	 */
	public static String recordDir = ktvRoot + "/record/";

    /** 过腔录唱文件目录 */
    public static String segueRecordDir = segueDir + "/record/";

    /** 过腔录唱文件路径 */
    public static String segueFilePath = segueRecordDir + "segue";

	/**
	 * 录音特征目录
	 */
	public static String recordFeatureDir = ktvRoot + "/recordfeature/";
	/**
	 * 存储正在录制的临时音频文件名
	 */
	public static String tempVoiceName = "musicappktvrecordtemp_voice";

	/**
	 * 演唱片段地址
	 */
	public static String userSectionPath = onekeyDir + "usersection";

	/**
	 * 演唱心得地址
	 */
	public static String userDeepPath = onekeyDir + "userdeep";

	/**
	 * 修音后的临时文件地址
	 */
	public static String fixVoicePath = onekeyDir + "fix_voice";

	/**
	 * 修音后的源文件
	 */
	public static String originVoicePath = recordDir + "origin_voice";

	/**
	 * 分享后的文件名后缀
	 */
	public static String otherSuffix = "_other";

	/**
	 * 修音录音拼接文件地址
	 */
	public static String fixVoiceMergePath = onekeyDir + "fix_voice_merge";

	/**
	 * 歌曲列表头部的 banner
	 */
	public static String bannerDir = ktvRoot + "/.images/.banner/";

	/**
	 * 用户唱歌时获取的实时频率缓存目录
	 */
	public static String pitchCacheDir = storageRoot + "/musicapp/.ktv/.pitchcache/";

	/**
	 * 唱聊隐藏目录 用来存放一些分享图片
	 */
	public static String hiddenKtvDir = storageRoot + "/musicapp/.ktv";

	/**
	 * 歌王PK隐藏目录
	 */
	public static String hiddenKingPkDir = storageRoot + "/musicapp/.ktv/.kingpk/";

	/**
	 * 歌王PK分享结果图片
	 */
	public static String kingPkShareImage = storageRoot + "/musicapp/.ktv/kingpkshareimage";

	/**
	 * 散唱 录歌分享
	 */
	public static String scoreShareImage = storageRoot + "/musicapp/.ktv/scoreshareimage.jpg";

	/**
	 * 唱区赛 分享结果图片保存路径
	 */
	public static String matchResultShareImage = storageRoot + "/musicapp/.ktv/matchresultshareimage";

	/**
	 * 唱区赛 历史冠军分享图片保存路径
	 */
	public static String matchMvpHistoryShareImage = storageRoot + "/musicapp/.ktv/matchmvphistoryshareimage";

	/**
	 * 评审团 分享结果图片保存路径
	 */
	public static String judgeShareImage = storageRoot + "/musicapp/.ktv/judgeshareimage";

	/**
	 * 歌房 分享结果图片保存路径
	 */
	public static String kroomShareImage = storageRoot + "/musicapp/.ktv/kroomshareimage";

	/**
	 * 歌王PK文件目录
	 */
	public static String kingPkDir = ktvRoot + "/kingpk/";

	/**
	 * 单曲排行分享图片保存路径
	 */
	public static String opusRankShareImage = storageRoot + "/musicapp/.ktv/opusrankshareimage";

	/**
	 * 唱歌房录音文件夹
	 */
	public static String kroomRecordDir = ktvRoot + "/kroom/record/";

	/**
	 * 唱歌房跳出界面之后的临时文件夹
	 */
	public static String kroomTempDir = ktvRoot + "/kroom/temp/";

	/**
	 * 唱歌房音效文件夹
	 */
	public static String kroomSoundDir = ktvRoot + "/kroom/sound/";

	/**
	 * 唱歌房背景图片
	 */
	public static String kroomImagePath = ktvRoot + "/kroom/room.jpg";

	/**
	 * 图片目录名
	 */
	public static String imageDirName = "ktv_image";
	/**
	 * 通知存放路径
	 */
	public static String notificationDir = ktvRoot + "/ktv_notification/";

	/******************************************** 通用配置 ********************************************************/
	public static boolean enableDebugLog = false;

	/**
	 * Starts false. Like enableDebugLog it is a plain public static, so any caller can change it
	 * at runtime.
	 */
	public static boolean skipCheck = false;

	/**
	 * Created empty at class initialization. Because it is static, every user of the class shares
	 * the same map.
	 */
	public static HashMap<Integer, Integer> intCache = new HashMap<>();

}
