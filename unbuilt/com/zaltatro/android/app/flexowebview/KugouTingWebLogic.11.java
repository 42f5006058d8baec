package com.zaltatro.android.app.flexowebview;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import com.zaltatro.android.app.flexowebview.entity.ShareVisibilityEvent;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.SongHashUtil;
import com.zaltatro.android.mv.ChildMVPlaybackFragment;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.bills.newsongselect.NewSongSelectHistoryListFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.discovery.UgcUserInfo;
import com.zaltatro.android.netmusic.discovery.video.MyVideoMainFragment;
import com.zaltatro.android.netmusic.discovery.video.UgcArticleMainFragment;
import com.zaltatro.android.netmusic.discovery.video.UgcVideoListFragment;
import com.zaltatro.android.netmusic.mv.MVDetailFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.ChildModeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.SecureSignShareUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.web.BaseWebLogic;
import com.zaltatro.common.web.WebCallback;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.framework.common.entity.FileNameInfo;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistSongTable;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles web-bridge calls from H5 pages. Most take a JSON string, and parse failures are logged
 * or swallowed rather than reported back to the page.
 */
public class KugouTingWebLogic extends BaseWebLogic implements
        CustomMultiPartEntity.ProgressListener, WebSegueListener, WebCallback, RadioSongLoader.RadioSongLoadListener {
    private final static String TAG = KugouTingWebLogic.class.getSimpleName();
    private BroadcastReceiver mReceiver;
    private TitleDelegate.OnBackClickListener mOnBackClickListener;
    public boolean enabled = false;
    private DelegateFragment mDelegateFragment;
    private Context mContext;

    /**
     * 打开指定链接里的视频的用户个人中心
     */
    @Override
    public void openVideoUserPage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            UgcUserInfo ugcUserInfo = new UgcUserInfo();
            ugcUserInfo.uid = jsonObject.optLong("uid");
            ugcUserInfo.fansTotal = jsonObject.optInt("fans_total");
            ugcUserInfo.playTotal = jsonObject.optInt("play_total");
            ugcUserInfo.photo = jsonObject.optString("photo");
            ugcUserInfo.userName = jsonObject.optString("username");
            ugcUserInfo.authInfo = jsonObject.optString("auth_info");
            Bundle bundle = new Bundle();
            // Opening your own uid goes to MyVideoMainFragment with dynamic type 0. Other uids
            // open UgcVideoListFragment carrying the parsed user info.
            if (ugcUserInfo.uid == UserPrefs.getValidUserId()) {
                bundle.putLong("userid", UserPrefs.getValidUserId());
                bundle.putInt("dynamic_entry_dynamic_type", 0);
                mDelegateFragment.startFragment(MyVideoMainFragment.class, bundle);
            } else {
                bundle.putLong("userid", ugcUserInfo.uid);
                bundle.putSerializable("bean", ugcUserInfo);
                mDelegateFragment.startFragment(UgcVideoListFragment.class,
                        bundle);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 打开指定链接里的专栏的用户个人中心
     */
    @Override
    public void openArticleUserPage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            UgcUserInfo ugcUserInfo = new UgcUserInfo();
            // Unlike openVideoUserPage, the article payload uses "userid" for the uid and
            // "read_total" for the play total.
            ugcUserInfo.uid = jsonObject.optLong("userid");
            ugcUserInfo.fansTotal = jsonObject.optInt("fans_total");
            ugcUserInfo.playTotal = jsonObject.optInt("read_total");
            ugcUserInfo.photo = jsonObject.optString("photo");
            ugcUserInfo.userName = jsonObject.optString("username");
            ugcUserInfo.authInfo = jsonObject.optString("auth_info");
            Bundle bundle = new Bundle();
            bundle.putLong("userid", ugcUserInfo.uid);
            bundle.putBoolean("isArticle", true);
            bundle.putSerializable("bean", ugcUserInfo);
            if (UserPrefs.getValidUserId() == ugcUserInfo.uid) {
                mDelegateFragment.startFragment(
                        UgcArticleMainFragment.class, bundle);
            } else {
                mDelegateFragment.startFragment(UgcVideoListFragment.class, bundle);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取当前皮肤颜色
     */
    @Override
    public String getSkinColors() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("st", colorToRgba(SkinColorType.SECONDARY_TEXT));
            jsonObject.put("ht", colorToRgba(SkinColorType.HEADLINE_TEXT));
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }

    /**
     * Alpha is written as 0–255, not the 0–1 that CSS uses. Opaque 0xFF336699 gives
     * "rgba(51,102,153,255)".
     */
    private String colorToRgba(SkinColorType colorType) {
        int color = SkinManager2.getInstance().getColor(colorType);
        int alpha = Color.alpha(color);
        String rgbaStr = "rgba(" + Color.red(color) + "," + Color.green(color)
                + "," + Color.blue(color) + "," + alpha + ")";
        return rgbaStr;
    }

    @Override
    public String getWebFragmentsInfo() {
        String jsonString = "";
        try {
            JSONArray jsonArray = new JSONArray();
            List<WeakReference<AbsBaseFlexoWebFragment>> list =
                    FragmentStack.getInstance().getFragments();
            WeakReference<AbsBaseFlexoWebFragment> reference;
            Iterator iterator = list.iterator();

            // Fragments already collected behind their weak references are skipped. An empty stack
            // gives "[]", and any exception gives "", not "[]".
            while (iterator.hasNext()) {
                reference = (WeakReference) iterator.next();
                AbsBaseFlexoWebFragment fragment = (AbsBaseFlexoWebFragment) reference.get();
                if (fragment != null) {
                    JSONObject jobj = new JSONObject();
                    jobj.put("fragmentHash", fragment.getContainerId());
                    jobj.put("url", fragment.getPageTag());
                    // "title" is left out for fragments that have no title delegate.
                    if (fragment.getTitleDelegate() != null) {
                        jobj.put("title", fragment.getTitleDelegate().getTitleText());
                    }

                    jsonArray.put(jobj);
                }
            }

            jsonString = jsonArray.toString();
        } catch (Exception e) {
            DebugLog.printException(e);
        }

        return jsonString;
    }

    /**
     * web回调前端方法
     */
    public static void notifyReturnStatus(WebViewBridge bridge, String url) {
        try {
            JSONObject result = new JSONObject();
            // Status is always 1. The url is echoed back so the page can match the reply.
            result.put("status", 1);
            result.put("url", url);

            bridge.loadUrl("javascript:KgWebMobileCall.returnStatus(" +
                    result.toString() + ")");
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "javascript:KgWebMobileCall.returnStatus(" +
                        result.toString() + ")");
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * 是否显示右侧分享
     */
    @Override
    public void showHideRightTopShareBar(String webdata) {
        try {
            JSONObject obj = new JSONObject(webdata);
            int ishow = obj.optInt("isShow", 0);
            // getJSONObject throws when "shareInfo" is absent. That skips the preference write for
            // show and hide alike, so the stored value stays as it was.
            JSONObject body = obj.getJSONObject("shareInfo");
            String linkUrl = body.optString("linkUrl");
            String picUrl = body.optString("picUrl");
            String content = body.optString("content");
            String title = body.optString("title");
            StringBuilder builder = new StringBuilder();
            // Stored as "title,content,picUrl,linkUrl", e.g. "T,C,P,L". Hiding stores "" instead.
            builder.append(title).append(",").append(content).append(",").append
                    (picUrl).append(",").append(linkUrl);
            if (ishow == 1) {
                //show
                PreferenceUtils.putString(mDelegateFragment.getActivity(),
                        "kg_felxo_web_fragment_show_hide_share",
                        builder.toString());
            } else {
                //hide
                PreferenceUtils.putString(mDelegateFragment.getActivity(),
                        "kg_felxo_web_fragment_show_hide_share", "");
            }

        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * 控制视频拉起分享
     */
    public void showHideShareForSv(String webData) {
        try {
            JSONObject obj = new JSONObject(webData);
            boolean ishow = obj.optBoolean("isShow");
            // A missing "shareData" throws before the preference write, so no ShareVisibilityEvent
            // is posted either.
            JSONObject body = obj.getJSONObject("shareData");
            if (ishow) {
                PreferenceUtils.putString(mDelegateFragment.getActivity(),
                        "kg_felxo_web_fragment_show_hide_share_for_sv",
                        body.toString());
            } else
                PreferenceUtils.putString(mDelegateFragment.getActivity(),
                        "kg_felxo_web_fragment_show_hide_share_for_sv",
                        "");
            // Posted after the preference write, so listeners that read the preference see the new
            // value.
            EventBus.getDefault().post(new ShareVisibilityEvent(ishow));
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * 电台播放
     */
    public void categoryPlayFM(String webData) {
        // Null or empty input does nothing, with no callback to the page.
        if (!TextUtils.isEmpty(webData)) {
            String sourcepath = mDelegateFragment != null ?
                    mDelegateFragment.getSourcePath() : "";
            try {
                JSONObject json = new JSONObject(webData);
                int fmId = json.optInt("fmId");
                int fmType = json.optInt("fmType");

                String path = SourcePathTracer.getInstance()
                        .append(sourcepath)
                        .append("电台").build();
                // Tapping the channel that is already current toggles it. Playing means pause,
                // paused means resume. Any other state, or another fmId, loads the channel fresh.
                // A missing fmId reads as 0.
                if (PlaybackServiceUtil.isPlayChannelMusic()
                        && PlaybackServiceUtil.isPlaying()
                        && PlaybackServiceUtil.getChannelId() == fmId) {
                    PlaybackServiceUtil.pause(31);
                } else if (PlaybackServiceUtil.isPlayChannelMusic() &&
                        PlaybackServiceUtil.isPaused()
                        && PlaybackServiceUtil.getChannelId() == fmId) {
                    PlaybackServiceUtil.play();
                } else {
                    RadioSongLoader radioSongLoader = new RadioSongLoader
                            (mDelegateFragment, this, path);
                    radioSongLoader.load(null, fmId, fmType, 5);

                }
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
        }
    }



    @Override
    public void categoryPlayMV(String webData) {
        try {
            JSONObject json = new JSONObject(webData);
            String mvHash = json.optString("mvHash");
            String mvFileName = json.optString("mvFilename");
            String mvSinger = json.optString("mvSinger");
            String mvImgUrl = json.optString("mvImgUrl");
            String mvSpecialId = json.optString("mv_special_id");
            String sourcepath = mDelegateFragment != null ?
                    mDelegateFragment.getSourcePath() : "";
            String path = SourcePathTracer.getInstance().append(sourcepath).append("MV").build();
            ArrayList<MV> tmp = new ArrayList<MV>();
            // The fields go into MV setters by this fixed mapping: hash to singer name, file name
            // to genre, singer to song name, image to file name. categoryPlayMVList uses the same
            // mapping.
            MV mv1 = new MV("");
            mv1.setSingerName(mvHash);
            mv1.setGenre(mvFileName);
            mv1.setFileName(mvImgUrl);
            mv1.setSongName(mvSinger);
            mv1.setAlbumId(mvSpecialId);
            tmp.add(mv1);
            MvBatchDownloader downloader = new MvBatchDownloader(mDelegateFragment);
            downloader.playMvList(tmp, path, 0, 0);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * 播放MV列表
     */
    @Override
    public void categoryPlayMVList(String webData) {
        try {
            JSONObject json = new JSONObject(webData);
            int selectedPosition = json.optInt("index");
            JSONArray mvList = json.optJSONArray("mvList");
            // A missing or empty "mvList" starts no playback. "index" defaults to 0 and picks the
            // MV that reorderByIndex puts first.
            if (mvList != null && mvList.length() > 0) {
                ArrayList<MV> mvArrayList = new ArrayList<MV>();
                for (int i = 0; i < mvList.length(); i++) {
                    JSONObject mvObj = mvList.optJSONObject(i);
                    MV mv = new MV(mDelegateFragment.getSourcePath());

                    mv.setGenre(mvObj.optString("name"));
                    mv.setSongName(mvObj.optString("singer"));
                    mv.setSingerName(mvObj.optString("mv_hash"));
                    mv.setFileName(mvObj.optString("pic"));
                    mv.setType(mvObj.optInt("history_heat"));
                    mv.setSizeLow(mvObj.optInt("id"));
                    mv.setAlbum(mvObj.optString("description"));
                    mv.setFilePath(mvObj.optString("publish"));
                    mvArrayList.add(mv);
                }
                String pageTag = mDelegateFragment.getIdentifier();
                // The "未知来源" identifier is passed on as an empty page tag.
                if (!TextUtils.isEmpty(pageTag) && pageTag.equals("未知来源"))
                    pageTag = "";
                MvBatchDownloader downloader = new MvBatchDownloader();
                downloader.playMvListWithHistory(MvBatchDownloader.reorderByIndex(mvArrayList,
                        selectedPosition),
                        mDelegateFragment.getSourcePath(), 0, pageTag,
                        2);
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * 榜单跳转
     */
    @Override
    public void categoryJumpRanklistPage(String webData) {
        try {
            JSONObject json = new JSONObject(webData);
            int rankid = json.optInt("rankId");
            int ranktype = json.optInt("rankType");
            String rankName = json.optString("rankName");
            String rankBannerImg = json.optString("rankBannerImg");
            String rankImage = json.optString("rankImage");
            String rankDesc = json.optString("rankDesc");
            Bundle bundle = new Bundle();
            bundle.putString("rank_name", rankName);
            bundle.putInt("rank_id", rankid);
            bundle.putInt("rank_type", ranktype);
            bundle.putString("rank_description_intro", rankDesc);
            bundle.putString("list_image_url", rankBannerImg);
            bundle.putString("detail_image_url", rankImage);
            // Marks the current fragment's own arguments before navigating, so its identifier
            // reads as the ranking list from now on.
            mDelegateFragment.getArguments().putString("key_custom_identifier", "排行榜");
            mDelegateFragment.startFragment(RankingSongListFragment.class,
                    bundle);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * MV歌单跳转
     */
    @Override
    public void categoryJumpMVlistPage(String webData) {
        try {
            JSONObject json = new JSONObject(webData);
            int mvListId = json.optInt("mvListId");
            String mvListTitle = json.optString("mvListTitle");

            Bundle bundle = new Bundle();
            bundle.putInt("vid", mvListId);
            bundle.putString("title", mvListTitle);
            bundle.putInt("mv_page_entry_key", 1);
            mDelegateFragment.getArguments().putString("key_custom_identifier", "MV歌单");
            // Child mode opens ChildMVPlaybackFragment with the same bundle instead of
            // MVDetailFragment.
            mDelegateFragment.startFragment(ChildModeUtils.isChildModeEnabled() ? ChildMVPlaybackFragment.class : MVDetailFragment.class, bundle);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * 分类标签页跳转
     */
    @Override
    public void categoryJumpCategoryPage(String webData) {
        try {
            JSONObject json = new JSONObject(webData);
            int tagId = json.optInt("tagId");
            int songTagId = json.optInt("songTagId");
            int specialTagId = json.optInt("specialTagId");
            int albumTagId = json.optInt("albumTagId");
            String bannerUrl = json.optString("bannerUrl");
            String tagName = json.optString("tagName");

            Bundle bundle = new Bundle();
            bundle.putString("title_key", tagName);
            bundle.putInt("current_tag_id", tagId);
            bundle.putString("current_banner_url", bannerUrl);
            bundle.putInt("current_song_tag", songTagId);
            bundle.putInt("current_special_tag", specialTagId);
            bundle.putInt("current_album_tag", albumTagId);
            mDelegateFragment.startFragment(TagDetailFragment.class, bundle);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * 为酷群请求参数生成签名，返回带签名的参数 json
     */
    private String enlargeKuqunGroupSign(String wwData) {
        String returnStr = "";
        JSONObject body;
        try {
            if (DebugLog.isDebug)
                DebugLog.debug("kim", "return json:" + wwData);
            body = new JSONObject(wwData);
            String groupid = body.optString("groupid");
            String callback = body.optString("callback");
            String format = body.optString("format");
            String memberId = body.optString("memberid");
            // The signed params and the returned JSON must hold the same keys. groupid and
            // memberid are added to both only when non-empty, while callback and format are always
            // added, even as "". optString yields "" rather than null, which matters because
            // Hashtable rejects null values.
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            if (!TextUtils.isEmpty(groupid))
                params.put("groupid", groupid);
            params.put("callback", callback);
            params.put("format", format);
            if (!TextUtils.isEmpty(memberId))
                params.put("memberid", memberId);
            Long timeStamp = System.currentTimeMillis() / 1000;
            String timeStampStr = timeStamp.toString();
            params.put("_t", timeStampStr);

            // The same timestamp string goes into both the signed params and the returned JSON, so
            // the page sends exactly the values that were signed. Seconds, not millis: 12345678 ms
            // gives "12345".
            String signStr = SecureSignShareUtils.getSign("SIGN_KEY_PLACEHOLDER", params,
                    null);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sign", signStr);
            jsonObject.put("_t", timeStampStr);
            if (!TextUtils.isEmpty(groupid))
                jsonObject.put("groupid", groupid);
            jsonObject.put("callback", callback);
            jsonObject.put("format", format);
            if (!TextUtils.isEmpty(memberId))
                jsonObject.put("memberid", memberId);
            jsonObject.put("version", 2);
            // An empty sign still returns a full JSON with status 0 and the "sign is null" error,
            // so the page can tell a signing failure from a parse failure (which returns "").
            jsonObject.put("status", TextUtils.isEmpty(signStr) ? 0
                    : 1);
            jsonObject.put("error", TextUtils.isEmpty(signStr) ? "sign is null" : "");

            returnStr = jsonObject.toString();
            if (DebugLog.isDebug)
                DebugLog.debug("kim", "return str:" + returnStr);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return returnStr;
    }

    /**
     * 返回是否是第一次进入h5，并附带状态栏和标题栏高度
     */
    @Override
    public String isFirstEnter(String data) {
        String result = "";
        try {
            JSONObject json = new JSONObject(data);
            String url = json.optString("url");
            // The preference key is the raw page url, so each url has its own first-visit flag. An
            // unseen url reads the default 1, and the put below stores 0, so only the first call
            // for a url reports 1.
            int isFirstEnter = PreferenceUtils.getInt(mContext, url, 1);
            JSONObject resultObj = new JSONObject();
            resultObj.put("isFirst", isFirstEnter);
            resultObj.put("statusBarHeight", DisplayUtils.getStatusBarHeight(mContext));
            // The dimension is a float in pixels. The cast truncates it, e.g. 48.75 becomes 48.
            resultObj.put("titleBarHeight", (int) mContext.getResources().getDimension(com.zaltatro.android.remix.R.dimen.oh));
            PreferenceUtils.putInt(mContext, url, 0);// 已经进入过H5，不再是第一次
            result = resultObj.toString();
            if (DebugLog.isDebug) {
                DebugLog.log("tom log: " + result);
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return result;

    }

    /**
     * 前端统计
     */
    @Override
    public void statistics(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int code = json.optInt("id", 0);
            String label = json.optString("name");
            String kv1 = json.optString("category");
            String source = json.optString("source", "");
            String dest = json.optString("dest", "");

            // Event 450 also counts its own occurrences in a preference. The count starts at 0, so
            // the first event stores 1.
            if (code == 450) {
                int higholdcount = 0;
                higholdcount = PreferenceUtils.getInt(mDelegateFragment.getContext(), "kugou_high_listen_select_new_song", 0);
                higholdcount++;
                PreferenceUtils.putInt(mDelegateFragment.getContext(), "kugou_high_listen_select_new_song", higholdcount);
            }

            EasyTraceTask easyTraceTask = null;
            // With no source, the four-argument task is used. Otherwise the source is passed on as
            // well. dest defaults to "" and is always set.
            if (StringUtils.isEmpty(source)) {
                easyTraceTask = new EasyTraceTask(
                        mContext,
                        code,
                        label, kv1);
            } else {
                easyTraceTask = new EasyTraceTask(
                        mContext, code,
                        label, kv1, source);
            }
            easyTraceTask.setDest(dest);

            BackgroundServiceUtil.trace(easyTraceTask);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * 添加高潮挑歌中的歌曲到挑歌历史列表
     */
    @Override
    public void addSongToHistory(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String source = mDelegateFragment != null ?
                    mDelegateFragment.getPreviousSourcePath() : "";

            JSONObject songObj = json;
            String path = SourcePathTracer.getInstance().append(source).build();
            KGSong addSong = new KGSong(path);
            FileNameInfo fileNameInfo = SongHashUtil.parseFileName(StringUtils.cleanText(songObj.optString("name")));

            addSong.setSourceType(1);
            addSong.setSid(songObj.optLong("sid"));
            addSong.setDisplayName(fileNameInfo.getDisplayName());
            String hashValue = songObj.optString("hash");
            if (hashValue != null) {
                addSong.setHashValue(hashValue.toLowerCase());
                addSong.setHashQuality(300);
            }
            addSong.setSize(songObj.optInt("size"));
            addSong.setExtName(songObj.optString("ext"));
            addSong.setDuration(songObj.optInt("time"));
            addSong.setBitrate(songObj.optInt("bitrate"));
            addSong.setSourceCode("10");
            addSong.setTrac(songObj.optInt("trac"));
            // Hashes are stored lower-case so they match the lower-cased main hash when rows are
            // compared and looked up by hash.
            addSong.setM4aHash(songObj.optString("m4ahash").toLowerCase());
            addSong.setM4aSize(songObj.optInt("m4asize"));
            addSong.setHash320(songObj.optString("320hash").toLowerCase());
            addSong.setSize320(songObj.optInt("320size"));
            addSong.setApeHash(songObj.optString("hash_ape").toLowerCase());
            addSong.setApeSize(songObj.optInt("filesize_ape"));
            addSong.setMvHash(songObj.optString("mvhash").toLowerCase());
            addSong.setVip(songObj.optInt("vip"));
            addSong.setFailProcess(songObj.optInt("fail_process"));
            addSong.setPayType(songObj.optInt("pay_type"));
            addSong.setType(songObj.optString("type"));
            addSong.setAlbumAudioId(songObj.optLong("album_audio_id", 0L));
            addSong.setPrivilege(songObj.optInt("privilege"));
            addSong.setOldCpy(songObj.optInt("old_cpy", -1));
            addSong.setClientVersion(DisplayUtils.getClientVersion());
            MusicFeeUtils.applyFeeFields(songObj, addSong);

            // Nested so that a missing "privilege", "320privilege" or "sqprivilege" key only skips
            // these detailed privileges. The song is still added, with the single privilege set
            // above.
            try {
                addSong.setPrivileges(songObj.getInt("privilege"), songObj.getInt("320privilege"), songObj.getInt("sqprivilege"));
                DebugLog.trace("jdoe", "privilege:" + songObj.getInt("privilege") + "320privilege:" + songObj.getInt("320privilege") + "sqprivilege:" + songObj.getInt("sqprivilege"));
            } catch (Exception e) {
            }

            addSong.setPic(songObj.optString("pic"));
            Playlist addList = null;
            List<Playlist> playlistList = KGPlayListDao.getPlaylists(-1);
            if (playlistList != null && playlistList.size() > 0) {
                // The history playlist is found only by its exact name. The first match wins.
                for (Playlist playlist : playlistList) {
                    if (playlist.getName().equals("高潮挑歌历史log")) {
                        addList = playlist;
                        break;
                    }
                }
            }
            // On first use the history playlist is created with list type -1 before any song is
            // added, so the count and insert below always have a list id to use.
            if (addList == null) {
                addList = new Playlist();
                addList.setName("高潮挑歌历史log");
                addList.setTag("NewSongSelectHistoryFake");
                addList.setListType(-1);
                KGPlayListDao.insertPlaylist(addList, false);
            }
            boolean needUpdatePlayListFirst = false;

            // A song counts as already in history when its hash and audio id match a row of the
            // history playlist. Such a song only has its addtime refreshed and is not added a
            // second time.
            if ((PlaylistSongDao.countSongsInPlaylist(addList.getListId(), addSong.getHashValue(),
                    addSong.getAudioId())) > 0) {
                needUpdatePlayListFirst = true;
            }

            if (!needUpdatePlayListFirst) {
                List songList = new ArrayList<>();
                songList.add(addSong.toMusic());
                CloudMusicUtil.getInstance().favoriteMusics(createInitiator(null), false,
                        songList, addList, false,
                        false, null, NewSongSelectHistoryListFragment.class.getName(),
                        false, mDelegateFragment.getContext().getMusicFeesDelegate(), "其他");
            } else {//update
                ContentValues values = new ContentValues();
                Long addTime = System.currentTimeMillis();
                values.put("addtime", addTime);

                long songId = 0;
                KGMusic music = KGMusicDao.queryMusic(addSong.getHashValue(), addSong.getAudioId());
                if (music != null) {
                    songId = music.getSongId();
                } else {
                    songId = PlaylistSongDao.queryPlaylistSong(addList.getListId(), addSong.getHashValue(),
                            addSong.getAudioId()).getMusic().getSongId();
                }

                int updateCount = KGCommonApplication.getContext().getContentResolver().update(PlaylistSongTable.playlistSongUri, values, "songid = ?",
                        new String[]{String.valueOf(songId)});
                if (DebugLog.isDebug)
                    DebugLog.log("tom log 挑歌历史更新歌曲数据addtime:" + updateCount);
            }


        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        // Runs after the catch, so the flag is set to 1 even when the JSON cannot be parsed.
        PreferenceUtils.putInt(mContext, "high_listen_fav", 1);
    }

}
