package com.zaltatro.android.app.flexowebview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.entitiy.FeedBackLoginInfo;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.android.common.constants.ArrayConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.SongNameUtils;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mv.MvPlayHelper;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.userinfo.session.UserLabelManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UserDataStore;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.vip.VipBuyEvent;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.netmusic.SearchHistoryUtils;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.kpi.PgcUtils;
import com.zaltatro.framework.statistics.source.SourcePathBuilder;

import de.greenrobot.event.EventBus;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KugouTingWebLogic extends com.zaltatro.common.web.BaseWebLogic implements CustomMultiPartEntity.ProgressListener, com.zaltatro.common.websegue.WebSegueListener, com.zaltatro.common.web.WebLogicCallback, RadioSongLoader.RadioSongLoadListener {
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    private BroadcastReceiver receiver;
    public int currentType = -1;
    public boolean flag = false;
    private HashMap<Integer, Integer> mFaceCodeMap = new HashMap<>();
    private DelegateFragment mDelegateFragment;
    private Context mContext;

    public String callLogin(String args) {
        if (DebugLog.isDebug) {
            DebugLog.debug("WebLogin", "内嵌页点击登录");
        }
        NavigationUtils.startLoginFragment(mContext, "手动登录");
        return "";
    }

    public String getLoginInfo(String randomKey) {
        final FeedBackLoginInfo feedBackLoginInfo = new FeedBackLoginInfo();
        UserInfo2 userInfo2 = CommonEnvManager.getUserInfo();
        if (userInfo2.userId != 0) {
            feedBackLoginInfo.setStatus(1);
            feedBackLoginInfo.setKugouId(userInfo2.userId);
            feedBackLoginInfo.setUserName(CommonEnvManager.getUserName());
            feedBackLoginInfo.setNickName(CommonEnvManager.getNickName());
            feedBackLoginInfo.setKey(encryptToken(randomKey, userInfo2.token));
            feedBackLoginInfo.setMail(CommonEnvManager.getMail());
            feedBackLoginInfo.setPhone(CommonEnvManager.getPhone());
            feedBackLoginInfo.setPhoto(UserDataStore.getInstance().getPhotoUrl());
            feedBackLoginInfo.setIsVIP(CommonEnvManager.isVip() ? 1 : 0);
            feedBackLoginInfo.setWechat(UserDataStore.getInstance().getWechat());
            feedBackLoginInfo.setUserLabel(UserLabelManager.getInstance().getUserLabel());
        } else {
            feedBackLoginInfo.setStatus(0);
            feedBackLoginInfo.setKugouId(0L);
            feedBackLoginInfo.setUserName("");
            feedBackLoginInfo.setNickName("");
            feedBackLoginInfo.setKey("");
            feedBackLoginInfo.setMail("");
            feedBackLoginInfo.setPhone("");
            feedBackLoginInfo.setPhoto("");
            feedBackLoginInfo.setIsVIP(0);
            feedBackLoginInfo.setWechat("");
            feedBackLoginInfo.setUserLabel("");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", feedBackLoginInfo.getStatus());
            jsonObject.put("kugouID", feedBackLoginInfo.getKugouId());
            jsonObject.put("nickName", feedBackLoginInfo.getNickName());
            jsonObject.put("userName", feedBackLoginInfo.getUserName());
            jsonObject.put("token", feedBackLoginInfo.getKey());
            jsonObject.put("photo", feedBackLoginInfo.getPhoto());
            jsonObject.put("mail", feedBackLoginInfo.getMail());
            jsonObject.put("isVIP", feedBackLoginInfo.getIsVIP());
            jsonObject.put("phone", feedBackLoginInfo.getPhone());
            jsonObject.put("wechat", feedBackLoginInfo.getWechat());
            jsonObject.put("userLabel", feedBackLoginInfo.getUserLabel());
            jsonObject.put("appid", ConfigManager.getInstance().getConfig(ConfigKeys.APP_ID));
            jsonObject.put("uniqid", PreferenceManager2.getInstance().getUniqueId());
            int musicType = CommonEnvManager.getMusicType();
            // 环境中没有类型时使用本地保存的类型
            if (0 == musicType) {
                musicType = PreferenceManager2.getInstance().getMusicType();
            }

            if (musicType > 0 && musicType < 5) {
                int downlimit = CommonEnvManager.getDownloads();
                if (downlimit <= 0) {
                    downlimit = PreferenceManager2.getInstance().getDownloads();
                }
                jsonObject.put("downloads", downlimit);
                jsonObject.put("package", 1);
                jsonObject.put("musicType", musicType);

            } else {
                jsonObject.put("downloads", CommonEnvManager.getDownloads());
                jsonObject.put("package", 0);
            }
            jsonObject.put("coupon_batch_number", ListenBookTicketUtils.getCouponBatchNumber());
            jsonObject.put("download_coupon_batch_number", MusicFeeUtils.getDownloadCouponBatchNumber());
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return jsonObject.toString();
    }

    /**
     * 播放 MV
     */
    public void playMvByWeb(String args) {
        if (!TextUtils.isEmpty(args)) {
            try {
                ArrayList<MV> mList = new ArrayList<MV>(0);
                JSONObject josnObj = new JSONObject(args);
                JSONArray mvInfoArray = new JSONArray(josnObj.getString("info"));
                int len = mvInfoArray.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        JSONObject infoObj = mvInfoArray.getJSONObject(i);
                        String path = "/内嵌页/" + getIdentifier();
                        MV mv = new MV(path);
                        mv.setFileName(infoObj.getString("filename"));
                        mv.setSingerName(infoObj.getString("singername"));
                        mv.setHash(infoObj.getString("hash"));
                        mv.setImgUrl(infoObj.getString("imgurl"));
                        mList.add(mv);
                    }
                }
                if (mList.size() > 0) {
                    MvPlayHelper mvDownloader = new MvPlayHelper(mDelegateFragment);
                    String source = getIdentifier();
                    if (!TextUtils.isEmpty(source) && source.equals("未知来源")) {
                        source = "";
                    }
                    mvDownloader.playMvList(mList, "/内嵌页/" + getIdentifier(), 0, source, -1);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 播放电台
     */
    public void playRadio(String args) {
        if (!TextUtils.isEmpty(args)) {
            String sourcePath = "";
            if (null != mDelegateFragment) {
                sourcePath = mDelegateFragment.getSourcePath();
            }
            try {
                JSONObject josnObj = new JSONObject(args);
                int fmID = josnObj.getInt("fmID");
                int fmType = josnObj.getInt("fmType");
                String sb = SourcePathBuilder.create()
                        .append(sourcePath).append("电台").build();
                RadioSongLoader radioLoader = new RadioSongLoader(mDelegateFragment, this, sb);
                radioLoader.load(null, fmID, fmType, 5);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 下载歌曲
     */
    public void downloadMusic(String args) {
        if (TextUtils.isEmpty(args)) {
            return;
        }
        final List<KGMusic> kgSongs = parseKGSongs(args, true);
        boolean showSelectDlg = true;
        //是否使用下载券的开关
        boolean isUseDownloadCoupon = false;
        try {
            JSONObject josnObj = new JSONObject(args);
            if (josnObj.has("showSelectDlg")) {
                showSelectDlg = josnObj.optBoolean("showSelectDlg", true);
            }
            if (josnObj.has("useDownloadCoupon")) {
                isUseDownloadCoupon = josnObj.optBoolean("useDownloadCoupon", false);
            }
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        if (null == kgSongs) {
            return;
        }
        for (KGMusic item : kgSongs) {
            item.setSourceCode(2730);
        }
        final String save_path = "/mixes/down_c/default/";
        String root_save_path = DownloadPaths.getFullPath(save_path);

        DownloadTraceModel model = new DownloadTraceModel();
        model.setSourceType(kgSongs.size() == 1 ? DownloadTraceTypes.EasyTraceSourceType.Single : DownloadTraceTypes.EasyTraceSourceType.Mutil);
        model.setCategory("单曲");
        model.setEntrance("下载弹窗");
        model.setSongCount(kgSongs.size());
        int mOuterPGC = -1;
        if (mDelegateFragment != null) {
            mOuterPGC = PgcUtils.parsePgc(mDelegateFragment.getPagePath());
        }
        if (mOuterPGC > 0) {
            model.setOuterPgc(mOuterPGC);
        }
        if (kgSongs.size() > 0) {
            model.setSongSource(kgSongs.get(0).getSongSource());
        }
        if (kgSongs.size() > 0 && mDelegateFragment != null) {
            if (isUseDownloadCoupon) {//用券下载需求
                if (DebugLog.isDebug) {
                    DebugLog.info("trace-log-download", "isUseDownloadCoupon");
                }
                //下载券只支持单首下载,传入的歌曲数量超过一首时不触发下载
                if (kgSongs.size() == 1 && kgSongs.get(0) != null && !TextUtils.isEmpty(kgSongs.get(0).getDownloadCouponId())) {
                    VipBuyEvent vipBuyEvent = new VipBuyEvent(
                            getKGSongArray(kgSongs)[0], model, (short) 1);
                    EventBus.getDefault().post(vipBuyEvent);
                }

            } else {
                if (showSelectDlg) {
                    mDelegateFragment.downloadMusicWithSelector(getKGSongArray(kgSongs), root_save_path, model,
                            kgSongs.size() > 1);
                } else {
                    KGFile kgSong = kgSongs.get(0).toKGFile(com.zaltatro.common.entity.QualityLevel.QUALITY_LOW);
                    FileHolder holder = new FileHolder();
                    holder.setName(com.zaltatro.common.filemanager.entity.FileHolderType.FILE_HOLDER_TYPE_MUSIC_EXT
                            .getName());
                    holder.setId(com.zaltatro.common.filemanager.entity.FileHolderType.FILE_HOLDER_TYPE_MUSIC_EXT
                            .getId());
                    DownloadManager2.addListener(com.zaltatro.common.filemanager.entity.FileHolderType.FILE_HOLDER_TYPE_MUSIC_EXT
                            .getId(), new DownloadStateListener(), true);
                    KGDownloadJob job = DownloadManager2.download(kgSong, holder, true);
                    if (DebugLog.isDebug) {
                        DebugLog.info(TAG, "job:" + job);
                    }
                }

            }
        }
    }

    /**
     * 获取页面路径，参数非负时追加在末尾
     *
     * @param filteredAlbumType
     * @return
     */
    private String getPagePath(int filteredAlbumType) {
        if (mDelegateFragment != null) {
            String pagePath = mDelegateFragment.getPagePath();
            if (filteredAlbumType >= 0) {
                pagePath = pagePath + "," + filteredAlbumType;
            }
            return pagePath;
        }
        return "82";
    }

    /**
     * 立即播放
     */
    public void playNetMusicAndClearQueue(String args) {
        if (TextUtils.isEmpty(args)) {
            return;
        }
        List<KGMusic> kgSongs = inflateKGSong(args);
        if (null != kgSongs && kgSongs.size() > 0) {
            boolean isSameSong = PlaybackServiceUtil.comparePlaySongAndInputSong(kgSongs.get(0));
            if (isSameSong) {// 如果是同一首歌，直接播放或暂停，不需要去改变队列
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause(32);
                } else {
                    PlaybackServiceUtil.play();
                }
            } else {
                PlaybackServiceUtil.playAll(mContext, getKGSongArray(kgSongs), 0, -3L,
                        createInitiator("82"), mDelegateFragment.getContext().getMusicFeesDelegate());
            }
        }

    }

    /**
     * 添加到下一首
     */
    public void insertMusic(String args) {
        if (TextUtils.isEmpty(args)) {
            return;
        }
        List<KGMusic> kgSongs = inflateKGSong(args);
        if (null != kgSongs && kgSongs.size() > 0) {
            PlaybackServiceUtil.insertPlay(mContext, getKGSongArray(kgSongs),
                    false, createInitiator("82"), mDelegateFragment.getContext().getMusicFeesDelegate());
        }
    }

    /**
     * 添加到下一首并播放
     */
    public void insertAndPlay(String args) {
        if (TextUtils.isEmpty(args)) {
            return;
        }
        WebSongParser parser = new WebSongParser();
        List<KGMusic> kgSongs = parser.parse(mDelegateFragment.getSourcePath(), args);
        if (kgSongs != null && kgSongs.size() > 0) {
            if (kgSongs.size() == 1) { //只有一首歌的情况，先查找当前播放队列中是否已存在，如果存在则直接播放此歌曲，如果不存在则插队播放
                KGMusic newSong = kgSongs.get(0);
                if (newSong == null) return;
                String hashOfNewSong = newSong.getHash(); //获取歌曲hash
                long mixIdOfNewSong = newSong.getMixId(); //获取歌曲mixId
                KGMusicWrapper[] kgMusicWrappers = PlaybackServiceUtil.getQueueWrapper();
                int curIndex = PlaybackServiceUtil.getPlayPos();
                int index = -1;
                if (kgMusicWrappers != null) {
                    for (int i = 0; i < kgMusicWrappers.length; i++) {
                        KGMusicWrapper entity = kgMusicWrappers[i];
                        if (entity != null) {
                            if (TextUtils.equals(hashOfNewSong, entity.getHash()) || (mixIdOfNewSong == entity.getMixId())) {
                                index = i;
                                break;
                            }
                        }
                    }
                }
                String logStr = "newInsertPlay - hash: " + hashOfNewSong + ", mixId: " + mixIdOfNewSong + ", curIndex: " + curIndex + ", index: " + index + ". ";
                if (index >= 0) {
                    if (index == curIndex) {//如果是当前播放中的歌曲，直接重新播放
                        PlaybackServiceUtil.replayCurrent();
                        if (DebugLog.isDebug) {
                            DebugLog.debug(TAG, logStr + "replayCurrent");
                        }
                    } else {
                        PlaybackServiceUtil.playByIndex(index);
                        if (DebugLog.isDebug) {
                            DebugLog.debug(TAG, logStr + "openByIndex");
                        }
                    }
                } else {
                    PlaybackServiceUtil.insertPlay(mContext, new KGMusic[]{newSong}, true, createInitiator("82"), mDelegateFragment.getContext().getMusicFeesDelegate());
                    if (DebugLog.isDebug) {
                        DebugLog.debug(TAG, logStr + "insertPlay");
                    }
                }
            } else {//(kgSongs.size() > 1)
                PlaybackServiceUtil.insertPlay(mContext, kgSongs.toArray(new KGMusic[0]), true, createInitiator("82"), mDelegateFragment.getContext().getMusicFeesDelegate());
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "newInsertPlay - kgSongs.size(): " + kgSongs.size() + ", insertPlay");
                }
            }
        }
    }

    /**
     * 添加到列表
     */
    public void addToPlaylist(String args) {
        if (TextUtils.isEmpty(args)) {
            return;
        }
        List<KGMusic> kgSongs = inflateKGSong(args);
        if (null != kgSongs && kgSongs.size() > 0) {
            CloudMusicUtil.getInstance().addToPlayList(mDelegateFragment.getContext(), createInitiator((String) null), kgSongs, -2L, null, "");
        }
    }

    private List<KGMusic> inflateKGSong(String args) {
        return parseKGSongs(args, false);
    }

    /**
     * 解析json获取歌曲对象
     */
    private List<KGMusic> parseKGSongs(String args, boolean isDownload) {
        if (TextUtils.isEmpty(args)) {
            return null;
        }
        String sourcePath = "";
        if (mDelegateFragment != null) {
            sourcePath = mDelegateFragment.getSourcePath();
        }
        try {
            final JSONObject josnObj = new JSONObject(args);
            final JSONArray songInfoArray = new JSONArray(josnObj.getString("info"));
            final List<KGMusic> list = new ArrayList<KGMusic>(0);
            int len = songInfoArray.length();

            String isFromH5PageUrl = josnObj.optString("isFromH5PageUrl");
            String sendKPISource = josnObj.optString("sendKPISource");
            int sourceId = josnObj.optInt("sourceId", -1);
            if (isDownload && sourceId != -1) {
                CommonEnvManager.setSourceId(sourceId);
            } else {
                CommonEnvManager.setSourceId(2006);
            }
            //解析当前类型
            parseCurrentType(sendKPISource);
            String belong = "";
            if (!TextUtils.isEmpty(isFromH5PageUrl)) {
                String[] split = isFromH5PageUrl.split("/");
                if (null != split && split.length > 0) {
                    for (int i = split.length - 1; i >= 0; i--) {
                        if (!TextUtils.isEmpty(split[i])) {
                            belong = split[i];
                            break;
                        }
                    }
                }
                if (belong.contains("歌单")) {
                    belong = "歌单";
                } else if (belong.contains("专辑")) {
                    belong = "专辑";
                } else if (belong.contains("排行榜")) {
                    belong = "排行榜";
                }
                sourcePath = SourcePathBuilder.create().
                        append(sourcePath).
                        append(belong).build();
            }
            final int specialID = josnObj.optInt("specialId");
            final String global_collection_id = josnObj.optString("global_collection_id");
            String listName = null;
            if ("歌单".equals(belong) || "专辑".equals(belong)) {
                listName = josnObj.optString("listName");
            }
            if (len <= 0) {
                return null;
            }
            for (int i = 0; i < len; i++) {
                JSONObject songObj = songInfoArray.getJSONObject(i);
                final KGMusic song = new KGMusic();

                String sourceType = parseSourceType(sendKPISource);
                song.setSourceType(sourceType);

                String filename = "";
                if (songObj.has("filename")) {
                    filename = songObj.getString("filename");
                    filename = StringUtils.filterName(filename);
                }
                SongNameInfo songNameInfo = SongNameUtils.parse(filename);
                song.setSingerName(songNameInfo.getSingerName());
                song.setSongName(songNameInfo.getSongName());
                if (songObj.has("filesize")) {
                    song.setFileSize((long) songObj.getLong("filesize"));
                }
                if (songObj.has("hash")) {
                    String hashRatesStr = songObj.getString("hash");
                    song.setHash(hashRatesStr);
                }
                song.setFromType(300);
                if (songObj.has("bitrate")) {
                    song.setBitrate((int) songObj.getInt("bitrate"));
                }
                if (songObj.has("duration")) {
                    song.setDuration((long) (songObj.getLong("duration") * 1000));
                }
                if (songObj.has("mvhash")) {
                    song.setMvHash(songObj.getString("mvhash"));
                }

                song.setM4aFileSize((long) songObj.optInt("m4afilesize"));
                if (songObj.has("320hash")) {
                    song.setHqHash(songObj.getString("320hash"));
                }
                if (songObj.has("320filesize")) {
                    song.setHqFileSize((long) songObj.getInt("320filesize"));
                }

                if (songObj.has("sqhash")) {
                    song.setSqHash(songObj.getString("sqhash"));
                }

                song.setSqFileSize((long) songObj.optInt("sqfilesize"));
                song.setFeeType(songObj.optInt("feetype"));

                song.setAlbumId(songObj.optString("album_id"));
                song.setAlbumSource(josnObj.optInt("album_source"));
                song.setDownloadCouponId(songObj.optString("download_coupon_id"));
                song.setAudition(songObj.optInt("audition"));
                if (songObj.has("mixId")) {
                    song.setMixId(songObj.optLong("mixId"));
                }
                if (currentType == 24) {
                    song.setListId((long) josnObj.optInt("listId"));
                }

                song.setQualityFlag(16);
                song.setSourcePath(sourcePath);
                song.setSpecialId(specialID);
                song.setGlobalCollectionId(global_collection_id);
                switch (currentType) {
                    case 2:// 歌单
                        song.setListName(listName);
                        song.listSource = 1013;
                        break;
                    case 24:// 专辑
                        song.setListName(listName);
                        song.listSource = 1017;
                        break;
                }
                if (TextUtils.isEmpty(sendKPISource) && 1 == josnObj.optInt("type")) {
                    song.setListName(listName);
                    song.listSource = 1013;
                }

                try {
                    int price_128 = songObj.optInt("privilege");
                    int price_320 = songObj.optInt("320privilege");
                    int price_flac = songObj.optInt("sqprivilege");
                    song.setPrivileges(price_128, price_320, price_flac);
                    if (DebugLog.isDebug) {
                        DebugLog.info("inflateKGSong", "privilege:" + song.getPrivilege());
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        DebugLog.error("inflateKGSong", Log.getStackTraceString(e));
                    }
                }

                MusicFeeUtils.applyFeeInfo(songObj, song);

                list.add(song);
            }
            return list;
        } catch (Exception e) {
            DebugLog.printException(e);
        }

        return null;
    }

    public String parseSourceType(String sendKPISource) {
        if (TextUtils.isEmpty(sendKPISource)) {
            return "3";
        }
        if ("single".equals(sendKPISource)) {
            return "3";
        } else if ("album".equals(sendKPISource)) {
            return "4";
        } else if ("special".equals(sendKPISource)) {
            return "1";
        } else if ("rankList".equals(sendKPISource)) {
            return "5";
        } else {
            return "3";
        }
    }

    //解析类型
    public void parseCurrentType(String sendKPISource) {
        if (TextUtils.isEmpty(sendKPISource)) {
            currentType = -1;
        }
        if ("single".equals(sendKPISource)) {
            currentType = -1;
        } else if ("album".equals(sendKPISource)) {
            currentType = 24;
        } else if ("special".equals(sendKPISource)) {
            currentType = 2;
        } else if ("rankList".equals(sendKPISource)) {
            currentType = 23;
        }
    }

    public KGMusic[] getKGSongArray(List<KGMusic> kgSongs) {
        if (null != kgSongs && kgSongs.size() > 0) {
            KGMusic[] kgSongArray = new KGMusic[kgSongs.size()];
            for (int i = 0; i < kgSongs.size(); i ++) {
                kgSongArray[i] = kgSongs.get(i);
            }
            return kgSongArray;
        }
        return ArrayConstants.EMPTY_KGMUSIC_ARRAY;
    }

    /**
     * web页搜索
     */
    public void searchByWeb(String args) {
        if (TextUtils.isEmpty(args))
            return;
        try {
            JSONObject josnObj = new JSONObject(args);
            String searchKeyWord = josnObj.getString("keywords");
            searchKeyWord = URLDecoder.decode(searchKeyWord);
            SearchHistoryUtils.saveHistory(StoragePaths.historyDir, searchKeyWord);
            Bundle data = new Bundle();
            data.putString("search_key", searchKeyWord);
            data.putInt("search_key_source", 3);
            mDelegateFragment.startFragment(SearchMainFragment.class, data, false);
        } catch (Exception e) {
        }
    }
}
