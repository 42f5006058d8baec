/*
 * Static entry points that turn a caller's arguments into a Bundle, Intent or JSON payload, then
 * open a page, player, dialog or web view, or record click statistics. Many methods wait on
 * FanxingModule.getInstanceAsynchronous(), cast the emitted object to a wrapper manager and call
 * one method on its target wrapper. They do this either directly in subscribe or through flatMap
 * when that call itself returns an observable, and nothing in such a chain runs until subscribe is
 * called. Other methods route by numeric id through ActivityRouter or SvPlayJumper, start
 * activities with an explicit Intent, or load fragment and activity classes by name at run time.
 * The push-message handlers parse a JSON string that holds a second JSON string under "extras",
 * branch on its type and report the click afterwards; the class keeps no state of its own between
 * calls.
 */
package com.zaltatro.fanxing.livelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.device.DeviceCapability;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.delegate.Fanxing2Module;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.event.FxSwitchTabEvent;
import com.zaltatro.fanxing.ShortVideoConfig;
import com.zaltatro.fanxing.main.entity.CityChangeEvent;
import com.zaltatro.fanxing.router.ActivityRouter;
import com.zaltatro.fanxing.shortvideo.helper.ActivityStackHelper;
import com.zaltatro.fanxing.shortvideo.choosestar.ui.ChooseStarPlayerActivity;
import com.zaltatro.fanxing.shortvideo.player.mvp.playlist.PlaylistCache;
import com.zaltatro.fanxing.shortvideo.player.ui.ShortVideoPlayerActivity;
import com.zaltatro.fanxing.stat.EventNames;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.UmsInitHelper;
import com.zaltatro.fanxing.util.HookLauncher;
import com.zaltatro.shortvideo.play.SvPlayJumper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Func1;

public class LiveListNavigator {

    /**
     * Hands the song name to the target wrapper's songNameChecker once the manager is emitted;
     * nothing is returned, and errors in the chain go to SimpleErrorAction1.
     */
    public static void checkSongName(final String songName){
        FanxingModule.getInstanceAsynchronous()
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ((com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager)o)
                                .getFanxingTargetWrapper().songNameChecker(songName);
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Reports a home click synchronously, then opens the rank component through the chained
     * observable. The fx_live_rank event is sent only when that component observable emits, so a
     * failure in either step reaches SimpleErrorAction1 and sends no rank event.
     */
    public static void openRankPage(final AbsFrameworkFragment fragment, final String songId) {
        reportHomeClick();
        final Bundle bundle = new Bundle();
        // With a null or empty songId the bundle stays empty, so the "title" key is absent rather
        // than stored as null.
        if (!TextUtils.isEmpty(songId)) {
            bundle.putString("title", songId);
        }
        // flatMap swaps the emitted manager for the observable returned by
        // startFanxingComponentAsObservable, so the success action below runs on that observable's
        // items, not on the manager.
        FanxingModule.getInstanceAsynchronous()
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return ((com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager)o)
                                .getFanxingTargetWrapper()
                                .startFanxingComponentAsObservable("看-排行页", fragment, bundle);
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        UmsAgent.onEventWithId(KGCommonApplication.getContext(), "fx_live_rank");
                    }
                },
                        new SimpleErrorAction1());
    }

    /**
     * Shared by openRankPage, openTopicList, openUnionList and openPkZone; the statistics helper
     * is initialised before the two events are sent, and all of it runs before those methods start
     * their asynchronous chain.
     */
    private static void reportHomeClick() {
        UmsInitHelper.initialize(KGCommonApplication.getContext());
        UmsAgent.onEventWithId(KGCommonApplication.getContext(), EventNames.dau);
        UmsAgent.onEventWithId(KGCommonApplication.getContext(), "fx_click_home_all_buttons");
    }

    /**
     * Every argument is put unconditionally, so null strings are stored as null values under their
     * keys; the fragment is then opened by a fixed numeric route id through ActivityRouter.
     */
    public static void openSearchPage(AbsFrameworkFragment fragment, boolean isFromOut, String keyWord, String hint, String defaultKeywordTabType, int jumpSrc) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromOut", isFromOut);
        bundle.putString("KEY_WORD", keyWord);
        bundle.putString("HINT", hint);
        bundle.putString("DEFAULT_KEYWORD_TABTYPE", defaultKeywordTabType);
        bundle.putInt("JUMP_SRC", jumpSrc);

        ActivityRouter.getInstance().startFragment(fragment, 968285754, bundle);
    }

    /**
     * The caller's bundle goes to ActivityRouter unchanged with a fixed route id; no key is added
     * here.
     */
    public static void openPage(Context context, Bundle bundle) {
        ActivityRouter.getInstance().startActivity(context, 843868783, bundle);
    }

    /**
     * Uses Fanxing2Module and its own manager interface rather than FanxingModule;
     * fragment.getActivity() is read only inside the subscriber, so it is whatever activity the
     * fragment is attached to when the manager is emitted.
     */
    public static void openSongSquare(final AbsFrameworkFragment fragment) {
        Fanxing2Module.getInstanceAsynchronous()
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ((com.zaltatro.fanxing.delegate.IFanxing2TargetWrapperManager)o)
                                .getFanxingTargetWrapper()
                                .openSongSquare(fragment.getActivity());
                    }
                });
    }

    /**
     * Reports a home click, then starts the component keyed by the Chinese name string with the
     * topic id, title and isFromOut flag; the empty success action is there because subscribing is
     * what starts the chain.
     */
    public static void openTopicList(final AbsFrameworkFragment fragment, int id, String title, boolean isFromOut) {
        reportHomeClick();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isFromOut", isFromOut);
        bundle.putInt("TOPIC_ID", id);
        bundle.putString("TOPIC_TITLE", title);
        FanxingModule.getInstanceAsynchronous()
                .flatMap(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return ((IFanxingTargetWrapperManager)o)
                                    .getFanxingTargetWrapper()
                                    .startFanxingComponentAsObservable("看-话题列表", fragment, bundle);
                        }
                    })
                        .subscribe(new Action1<Object>() {
                          @Override
                          public void call(Object o) {
                          }
                     },
                     new SimpleErrorAction1());
    }

    /**
     * Same flow as openTopicList; only the component name string differs, and the id and title go
     * under UNION_ID and UNION_TITLE.
     */
    public static void openUnionList(final AbsFrameworkFragment fragment, int id, String title, boolean isFromOut) {
        reportHomeClick();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isFromOut", isFromOut);
        bundle.putInt("UNION_ID", id);
        bundle.putString("UNION_TITLE", title);
        FanxingModule.getInstanceAsynchronous()
                .flatMap(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return ((IFanxingTargetWrapperManager)o)
                                    .getFanxingTargetWrapper()
                                    .startFanxingComponentAsObservable("看-话题合集", fragment, bundle);
                        }
                    })
                        .subscribe(new Action1<Object>() {
                          @Override
                          public void call(Object o) {
                          }
                     },
                    new SimpleErrorAction1());
    }

    /**
     * Same flow as openTopicList, but only a title and isFromOut are carried; no id is stored.
     */
    public static void openPkZone(final AbsFrameworkFragment fragment, String title, boolean isFromOut) {
        reportHomeClick();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isFromOut", isFromOut);
        bundle.putString("PK_TITLE", title);
        FanxingModule.getInstanceAsynchronous()
                .flatMap(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return ((IFanxingTargetWrapperManager)o)
                                    .getFanxingTargetWrapper()
                                            .startFanxingComponentAsObservable("看-PK 专区", fragment, bundle);
                        }
                    })
                        .subscribe(new Action1<Object>() {
                          @Override
                          public void call(Object o) {
                          }
                     },
                              new SimpleErrorAction1());
    }

    public static void openCategoryPlayer(AbsFrameworkFragment fragment, int categoryType, int pageType, CityChangeEvent changeEvent) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_CATEGORY_TYPE", pageType);
        bundle.putInt("KEY_ENTRANCE_FROM", categoryType);
        // A null changeEvent leaves KEY_CATEGORY_CITY out of the bundle rather than storing null;
        // putParcelable requires CityChangeEvent to be Parcelable.
        if (changeEvent != null) {
            bundle.putParcelable("KEY_CATEGORY_CITY", changeEvent);
        }
        SvPlayJumper.start(5, fragment, bundle);
    }

    /**
     * Uses the startFanxingComponentAsObservable overload that takes a Context and a trailing 0
     * instead of a fragment, so it can be called from code that has no fragment.
     */
    public static void jumpGeneral(final Context context, final Bundle bundle) {
        FanxingModule.getInstanceAsynchronous().flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return ((IFanxingTargetWrapperManager) o)
                                .getFanxingTargetWrapper()
                                .startFanxingComponentAsObservable("MallSwipeBackActivity中包含fragment的通用跳转",
                                        context, bundle, 0);
                    }
                }).subscribe(new Action1<Object>() {
                      @Override
                      public void call(Object o) {
                      }
                  },
                new SimpleErrorAction1());
    }

    /**
     * Passes a Context rather than a fragment to SvPlayJumper.start, with the caller's bundle
     * unchanged.
     */
    public static void openShortVideoPlayer(Context context, Bundle bundle) {
        SvPlayJumper.start(2, context, bundle);
    }

    /**
     * Builds {"extra": {"kanchangid": videoId, plus each non-empty key of extra}} and sends its
     * string form to enterByJson. For example, videoId "v1" and extra {"src":3} give
     * {"extra":{"kanchangid":"v1","src":3}}.
     */
    public static void openKanchangVideo(Context context, String videoId, JSONObject extra) {
        try {
            // An empty videoId or a null extra ends the call before any JSON is built, with no
            // navigation.
            if (TextUtils.isEmpty(videoId) || extra == null)
                return;

            JSONObject kanExtra = new JSONObject();
            kanExtra.put("kanchangid", videoId);
            Iterator<String> iterator = extra.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Keys are copied after kanchangid is set, so a "kanchangid" key inside extra
                // replaces videoId in the payload.
                if (!TextUtils.isEmpty(key)) {
                    kanExtra.put(key, extra.get(key));
                }
            }
            JSONObject json = new JSONObject();
            json.put("extra", kanExtra);
            enterByJson(context, json.toString());

        } catch (Exception e) {
           // JSONException from put, for example on a non-finite double value, ends here and
           // nothing is opened.
           e.printStackTrace();
        }
    }


    /**
     * Hands context and the raw JSON string to handleEnterJson once the manager is emitted; the
     * string is not parsed or checked in this method.
     */
    public static void enterByJson(final Context context, final String json){
        FanxingModule.getInstanceAsynchronous()
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ((com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager) o)
                                .getFanxingTargetWrapper().handleEnterJson(context, json);
                    }
                });
    }

    /**
     * 根据json启动音频合集
     *
     * @param fragment
     * @param jsonObject
     * @param sourceType
     */
    public static void playAudioFromJson(AbsFrameworkFragment fragment, JSONObject jsonObject, int sourceType, int fromType) {
        // A "params" entry that is missing or not an object makes optJSONObject return null, so
        // such input is ignored with no feedback.
        if (fragment == null || jsonObject == null || jsonObject.optJSONObject("params") == null) {
            return;
        }
        JSONObject searchObject = jsonObject.optJSONObject("params");
        String audioId = searchObject.optString("audioId");
        String songName = searchObject.optString("displayName");
        long mixId = searchObject.optLong("mixId");
        String trackName = searchObject.optString("trackName");
        String hash = searchObject.optString("hash");
        String singer = searchObject.optString("singer");
        String url = searchObject.optString("singerAlbumUrl");
        // optString yields "" and optLong yields 0 for absent keys, so any missing field except
        // audioId stops the call. For example, params holding displayName, trackName, hash, singer
        // and singerAlbumUrl but no mixId give mixId 0 and nothing opens, while an absent audioId
        // still passes through as "".
        if (!TextUtils.isEmpty(songName) && !TextUtils.isEmpty(trackName) && !TextUtils.isEmpty(hash) && !TextUtils.isEmpty(singer) && !TextUtils.isEmpty(url) && mixId != 0) {
            openMusicCollectionWithType(fragment, audioId, mixId, songName, trackName, hash, singer, url, sourceType, fromType);
        }
    }

    /**
     * 进入音乐页
     *
     * @param audioId        音频Id
     * @param mixId          mixId
     * @param mSongName      歌名
     * @param mCardName      音频标题
     * @param mHash          音频的hash
     * @param mSinger        歌手名
     * @param mSingerHeadImg 头像
     * @param from           哪里跳转过来的
     */
    public static void openMusicCollection(AbsFrameworkFragment fragment, String audioId, long mixId, String mSongName, String mCardName, String mHash, String mSinger, String mSingerHeadImg, int from) {
        // Fixes fromType at 0, so it builds the same bundle as openMusicCollectionWithType called
        // with the same arguments and 0.
        openMusicCollectionWithType(fragment, audioId, mixId, mSongName, mCardName, mHash, mSinger, mSingerHeadImg, from, 0);
    }

    /**
     * Uses the same keys as openMusicCollectionWithType plus "vid", with fromType fixed at 0; the
     * key names in both builders must stay in step because both feed openMusicCollectionFragment.
     */
    public static void openMusicCollectionWithVid(AbsFrameworkFragment fragment, String audioId, long mixId, String mSongName, String mCardName, String mHash, String mSinger, String mSingerHeadImg, int from, String Vid) {
        Bundle bundle = new Bundle();
        bundle.putString("audio_id", audioId);
        bundle.putLong("mix_id", mixId);
        bundle.putString("songName", mSongName);
        bundle.putString("trackName", mCardName);
        bundle.putString("hash", mHash);
        bundle.putString("singer", mSinger);
        bundle.putString("albumUrl", mSingerHeadImg);
        bundle.putInt("sourceType", from);
        bundle.putInt("fromType", 0);
        bundle.putString("vid", Vid);
        openMusicCollectionFragment(fragment, bundle);
    }

    /**
     * Every value is stored as given, nulls included; unlike playAudioFromJson, no field is
     * checked here.
     */
    public static void openMusicCollectionWithType(AbsFrameworkFragment fragment, String audioId, long mixId, String mSongName, String mCardName, String mHash, String mSinger, String mSingerHeadImg, int from, int fromType) {
        Bundle bundle = new Bundle();
        bundle.putString("audio_id", audioId);
        bundle.putLong("mix_id", mixId);
        bundle.putString("songName", mSongName);
        bundle.putString("trackName", mCardName);
        bundle.putString("hash", mHash);
        bundle.putString("singer", mSinger);
        bundle.putString("albumUrl", mSingerHeadImg);
        bundle.putInt("sourceType", from);
        bundle.putInt("fromType", fromType);
        openMusicCollectionFragment(fragment, bundle);
    }

    public static void openMusicCollectionFragment(AbsFrameworkFragment fragment, Bundle bundle) {
        try {
            // On a device that DeviceCapability reports as unable to play short video, a toast is
            // shown and nothing else happens, even when fragment is null.
            if (DeviceCapability.isShortVideoUnsupported()) {
                ToastUtils.show(KGCommonApplication.getContext(), "您的机器不支持短视频播放功能");
                return;
            }
            // The fragment class is looked up by name at run time, so when it is not on the
            // classpath the ClassNotFoundException is printed and no page opens.
            Class<?> mv = Class.forName("com.zaltatro.android.app.fanxing.fxshortvideo.ui.FxSvMusicCollectionMainFragment");
            // A null fragment skips the start only after the class lookup has already succeeded.
            if (fragment != null)
                fragment.startFragment(mv, bundle);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * A fresh bundle carries only the entrance source into SvPlayJumper.start.
     */
    public static void openPlayerByEntrance(AbsFrameworkFragment fragment, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ENTRANCE_FROM", from);
        SvPlayJumper.start(1, fragment, bundle);
    }

    /**
     * The caller's bundle is passed through unchanged.
     */
    public static void openPlayer(AbsFrameworkFragment fragment, Bundle bundle) {
        SvPlayJumper.start(0, fragment, bundle);

    }

    /**
     * 图集分享
     *
     * @param fragment
     */
    public static void openImageShare(final AbsFrameworkFragment fragment, final Bundle bundle) {
        // The caller's bundle is handed to the component as is; errors from getting the manager or
        // starting the component go to SimpleErrorAction1.
        FanxingModule.getInstanceAsynchronous()
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return ((IFanxingTargetWrapperManager) o)
                                .getFanxingTargetWrapper()
                                .startFanxingComponentAsObservable("图片分享", fragment, bundle);
                    }
                }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        },
                new SimpleErrorAction1());
    }

    /**
     * Turns params.videoId into a one-item OpusInfo list and opens the player at position 0
     * through openOpusList; an empty videoId does nothing. For example, params
     * {"videoId":"9","source":3} give one OpusInfo with id "9", key.page.index 1 and
     * KEY_ADVERTIS_FROM 3.
     */
    public static void openOpusListFromJson(AbsFrameworkFragment fragment, JSONObject jsonObject, int from) {
        if (fragment == null || jsonObject == null || jsonObject.optJSONObject("params") == null) {
            return;
        }
        JSONObject obj = jsonObject.optJSONObject("params");
        if (obj != null) {
            String videoId = obj.optString("videoId");
            if (!TextUtils.isEmpty(videoId)) {
                String gif = obj.optString("gif");
                // optInt gives 0 when "source" is absent, so KEY_ADVERTIS_FROM is 0 in that case.
                int advFrom = obj.optInt("source");
                Bundle bundle = new Bundle();
                bundle.putInt("key.from", 44);
                ArrayList<OpusInfo> list = new ArrayList<OpusInfo>();
                OpusInfo info = new OpusInfo();
                info.id = videoId;
                // gif keeps OpusInfo's default value when it is absent or empty.
                if (!TextUtils.isEmpty(gif)) {
                    info.gif = gif;
                }
                list.add(info);
                bundle.putParcelableArrayList("key.videos.list", list);
                bundle.putInt("key.position", 0);
                bundle.putInt("key.page.index", 1);
                bundle.putInt("key.from", from);//是哪里跳转过来的
                bundle.putInt("KEY_ADVERTIS_FROM", advFrom);
                openOpusList(fragment, bundle);
            }
        }
    }


    /**
     * Uses the fragment's host activity to build the Intent in startShortVideoPlayerActivity.
     */
    public static void openOpusList(final AbsFrameworkFragment fragment, final Bundle bundle) {
        startShortVideoPlayerActivity(fragment.getActivity(), bundle);
    }

    public static void startShortVideoPlayerActivity(Activity mActivity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(mActivity, ShortVideoPlayerActivity.class);
        if (bundle != null) {
            // The video list is taken out of the caller's bundle and stored in PlaylistCache
            // against that bundle, so the Intent extras carry every other key but not the list.
            // Removing it before putExtras is what keeps it out, and the caller's bundle is
            // changed by this call.
            if (bundle.containsKey("key.videos.list")) {
                ArrayList<OpusInfo> list = bundle.getParcelableArrayList("key.videos.list");
                bundle.remove("key.videos.list");
                PlaylistCache.putListForBundle(bundle, list);
            }
            intent.putExtras(bundle);
        }
        ActivityStackHelper.getInstance();
        // When hasActivity with argument 2 reports the player on the stack,
        // FLAG_ACTIVITY_CLEAR_TOP makes the launch close the activities above the existing
        // instance. setFlags replaces any flags set earlier on the Intent.
        if (ActivityStackHelper.hasActivity(ShortVideoPlayerActivity.class, 2))
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

    /**
     * Follows the same launch rule as startShortVideoPlayerActivity but for
     * ChooseStarPlayerActivity, and the bundle is copied into the extras whole, with no list moved
     * to a cache.
     */
    public static void startChooseStarPlayerActivity(Activity mActivity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(mActivity, ChooseStarPlayerActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ActivityStackHelper.getInstance();
        if (ActivityStackHelper.hasActivity(ChooseStarPlayerActivity.class, 2))
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }


    /**
     * Parses msg.message as JSON, parses its "extras" string as a second JSON object and branches
     * on its type; the click event is reported afterwards for every type that did not return
     * early.
     */
    public static void handlePushMessage(String tip, Context context, MsgEntity msg) {
        // A null msg or context, or an empty tag, drops the message without reporting anything.
        if (msg != null && !TextUtils.isEmpty(msg.tag) && context != null) {
            try {
                JSONObject obj = new JSONObject(msg.message);
                // optString gives "" for a missing "extras", and new JSONObject("") throws, so
                // such a message lands in the catch block and no click is reported.
                String extras = obj.optString("extras");
                JSONObject extra = new JSONObject(extras);
                // optInt gives 0 for an absent type or push_type; type 0 matches no branch but
                // still reaches the click report.
                final int type = extra.optInt("type");
                int push_type = extra.optInt("push_type");
                String msgid = extra.optString("msgid");
                // Type 110 acts only from an AbsFrameworkActivity whose current fragment has a
                // main container. It calls switchTab(2), posts FxSwitchTabEvent("shortvideo") on
                // the default EventBus, then starts MainFragmentContainer with no arguments.
                if (type == 110) {
                    if (context instanceof AbsFrameworkActivity) {
                        AbsFrameworkFragment delegateFragment = FragmentLauncher.getCurrentFragment();
                        if (delegateFragment != null) {
                            MainFragmentContainer mainFragmentContainer = delegateFragment.getMainFragmentContainer();
                            if (mainFragmentContainer != null) {
                                mainFragmentContainer.switchTab(2);
                                EventBus.getDefault().post(new FxSwitchTabEvent("shortvideo"));
                                FragmentLauncher.startFragment(MainFragmentContainer.class, null);
                            }
                        }
                    }
                } else if (type == 111) {
                    String topicId = extra.optString("topicId");
                    // An empty topicId returns before the statistics below, so no click is
                    // reported for it.
                    if (TextUtils.isEmpty(topicId))
                        return;
                    final Bundle bundle = new Bundle();
                    bundle.putString("videoTopicId", topicId);
                    FanxingModule.getInstanceAsynchronous()
                            .subscribe(new Action1() {
                                @Override
                                public void call(Object o) {
                                     ((com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager) o)
                                            .getFanxingTargetWrapper().toSVTopicFromNotificationMsg(context, bundle);
                                }
                            }, new SimpleErrorAction1());
                } else if (type == 112) {
                    String videoId = extra.optString("videoId");
                    if (TextUtils.isEmpty(videoId))
                        return;
                    OpusInfo opusInfo = new OpusInfo();
                    opusInfo.setId(videoId);
                    ArrayList<OpusInfo> list = new ArrayList<OpusInfo>();
                    list.add(opusInfo);
                    final Bundle bundle = new Bundle();
                    // Pushes with push_type 2 are tagged 18 and all others 17. For example,
                    // push_type 2 with videoId "v" opens a one-item list at position 0 and page
                    // index 0, with key.from 18.
                    bundle.putInt("key.from", (push_type == 2) ? 18 : 17);
                    bundle.putParcelableArrayList("key.videos.list", list);
                    bundle.putInt("key.position", 0);
                    bundle.putInt("key.page.index", 0);
                    FanxingModule.getInstanceAsynchronous()
                            .subscribe(new Action1() {
                                @Override
                                public void call(Object o) {
                                    ((IFanxingTargetWrapperManager)o).getFanxingTargetWrapper().toSVPlayerFromNotificationMsg(context, bundle);
                                }
                            }, new SimpleErrorAction1());
                } else if (type == 103) {
                    // The title comes from the outer message object, not from extras, and falls
                    // back to the given string when absent.
                    String title = obj.optString("title", "酷狗短视频");
                    String url = extra.optString("activityUrl");
                    HookLauncher.startWebActivity2(context, url, title);
                }

                // push_type 2 selects the operation push event name; the same tip, msgid and type
                // are sent either way, for example type 112 as the string "112".
                if (push_type == 2) {
                    UmsAgent.onEventWithTwoParams(context, "fx_shortvideo_operate_push_click", tip, msgid, String.valueOf(type));
                } else {
                    UmsAgent.onEventWithTwoParams(context, "fx_shortvideo_push_click", tip, msgid, String.valueOf(type));
                }
            } catch (Exception e) {
                // Any parse or launch exception ends here and is only logged, so when it happens
                // before the report no click is counted.
                DebugLog.e(e);
            }
        }
    }

    /**
     * A null emission is ignored; otherwise the wrapper shows the sign notice on the given
     * activity.
     */
    public static void showSignNotice(final Activity activity) {
        FanxingModule.getInstanceAsynchronous().
                subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if(o == null){
                    return;
                }
                ((IFanxingTargetWrapperManager)(o))
                        .getFanxingTargetWrapper()
                        .fxSignNotice(activity);
            }
        }, new SimpleErrorAction1());
    }

    /**
     * The current user id is read from GlobalUser when this method runs and stored next to the
     * target id; the activity is started by route id from the fragment's host activity.
     */
    public static void openUserShortVideos(final AbsFrameworkFragment fragment , long targetUserId , String shortVideoId,int tabIndex,int kanInfoSource) {
        final Bundle bundle = new Bundle();
        bundle.putLong("cur_user_id", GlobalUser.getFanxingUserId());
        bundle.putLong("target_user_id", targetUserId);
        bundle.putInt("KEY_TAB_SELECTED_INDEX", tabIndex);
        bundle.putString("cur_short_video_id", shortVideoId);
        bundle.putInt("kan_info_source", kanInfoSource);

        ActivityRouter.getInstance().startActivity(fragment.getActivity(), 364476874, bundle);
    }



    /**
     * Same flow as showSignNotice, but it calls fxNewSignNotice.
     */
    public static void showNewSignNotice(final Activity activity) {
        FanxingModule.getInstanceAsynchronous().
                subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if(o == null){
                    return;
                }
                ((IFanxingTargetWrapperManager)(o))
                        .getFanxingTargetWrapper()
                        .fxNewSignNotice(activity);
            }
        }, new SimpleErrorAction1());
    }


    /**
     * The message and room id are passed through unchanged once the manager is emitted.
     */
    public static void enterRoomFromNotification(final MsgEntity msg, final String roomId) {
        FanxingModule.getInstanceAsynchronous().
                subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ((com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager) o)
                                .getFanxingTargetWrapper().enterRoomFromNotificationBar(msg, roomId);
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * All four values go unchanged to jump2FanxingLive; roomidsOrLiveCategory is not parsed or
     * split here.
     */
    public static void jumpToLive(final int playpageFrom, final String roomidsOrLiveCategory, final long starKugouId, final int liveFrom){
        FanxingModule.getInstanceAsynchronous().
                subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ((com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager) o)
                                .getFanxingTargetWrapper().jump2FanxingLive(playpageFrom, roomidsOrLiveCategory, starKugouId, liveFrom);
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * Also the fallback that openOpusListBySwitch takes when its switch is not 1; the caller's
     * bundle is handed to the component unchanged.
     */
    public static void openMyOpus(final AbsFrameworkFragment fragment , final Bundle bundle) {
        FanxingModule.getInstanceAsynchronous().
                flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return ((com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager)o).getFanxingTargetWrapper().startFanxingComponentAsObservable("短视频-我的作品", fragment, bundle);
                    }
                })
                 .subscribe(new Action1<Object>() {
                          @Override
                          public void call(Object o) {
                          }
                    },
                new SimpleErrorAction1());
    }

    /**
     * Uses the same two-level parse as handlePushMessage without branching. extras.activityUrl
     * opens in a web fragment titled by the outer title or the default string, and context is only
     * checked, not passed on.
     */
    public static void handleSongCouponMessage(Context context, MsgEntity message) {
        if (message == null || TextUtils.isEmpty(message.tag) || context == null) return;
        try {
            JSONObject obj = new JSONObject(message.message);
            String infos = obj.optString("extras");
            // A missing "extras" makes new JSONObject("") throw, so nothing opens and the error is
            // logged.
            JSONObject example = new JSONObject(infos);
            String title = obj.optString("title", "点歌券");
            String targetUrl = example.optString("activityUrl");
            HookLauncher.openWebFragment2(targetUrl, title);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * The bundle is built inside the subscriber from the captured arguments, only after a non-null
     * manager is emitted; the title key is fixed and not taken from the caller.
     */
    public static void openMyGuardian(final AbsFrameworkFragment fragment,final long userId, final int type, final long toKugouId, final int roomId,
                                      final int expireDays, final String starNickName){
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        if(o == null){
                            return;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putLong("userId", userId);
                        bundle.putString("title", "豆粉/守护");
                        bundle.putLong("toKugouId", toKugouId);
                        bundle.putInt("expireDays", expireDays);
                        bundle.putInt("roomId", roomId);
                        bundle.putString("starNickName", starNickName);

                        ((IFanxingTargetWrapperManager)(o)).getFanxingTargetWrapper().startMyGuardianActivity(fragment, bundle);
                    }
                }, new SimpleErrorAction1());

    }

    /**
     * A null emission is ignored; otherwise the wrapper shows the profile for the given id in the
     * given context.
     */
    public static void showUserInfo(final Context context, final long kugouId){
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if(o == null){
                    return;
                }
                ((IFanxingTargetWrapperManager)(o)).getFanxingTargetWrapper().showUserInfoByKugou(context, kugouId);
            }
        },new SimpleErrorAction1());

    }

    /**
     * The switch is read inside the callback passed to ShortVideoConfig.initWithCallback. A
     * missing key reads as 0, so openMyOpus is used unless the value is exactly 1, in which case
     * SvPlayJumper opens with the same fragment and bundle.
     */
    public static void openOpusListBySwitch(AbsFrameworkFragment fragment,  Bundle bundle){
        ShortVideoConfig.initWithCallback(KGCommonApplication.getContext(), new Runnable() {
            @Override
            public void run() {
                if (ShortVideoConfig.getInt("sv_enable_new_opus_list", 0) == 1) {
                    SvPlayJumper.start(8, fragment, bundle);
                } else
                    openMyOpus(fragment, bundle);
            }
        });
    }

    /**
     * The activity class is loaded by name and started with a fixed EXTRA_ENTER_ROOM_EVENT_ID
     * extra; any exception, including a missing class or a failed start, is printed and nothing
     * opens.
     */
    public static void openHistoryRecord(Context context){
        try {
            Class<?> c = Class.forName("com.zaltatro.fanxing.livehall.activity.HistoryRecordActivity");
            Intent intent = new Intent();
            intent.putExtra("EXTRA_ENTER_ROOM_EVENT_ID", "fx_click_myhistorypage_room");
            intent.setClass(context, c);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** openSongSquare from a page or from none (a chat message): without one, the page in front opens it. */
    public static void openSongSquare2(AbsFrameworkFragment fragment) {
        AbsFrameworkFragment host = fragment != null ? fragment : FragmentLauncher.getCurrentFragment();
        // When both the argument and the current fragment are null, nothing opens and no error is
        // raised.
        if (host != null) {
            openSongSquare(host);
        }
    }
}
