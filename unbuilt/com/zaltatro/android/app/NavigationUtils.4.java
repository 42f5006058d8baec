package com.zaltatro.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltatro.android.aiRead.api.AlbumAudioLoader;
import com.zaltatro.android.aiRead.entity.AIOpusBgMusicListModel;
import com.zaltatro.android.aiRead.entity.AIResponse;
import com.zaltatro.android.aiRead.util.AIResponseParser;
import com.zaltatro.android.app.constant.AppConstants;
import com.zaltatro.android.app.dialog.MusicFeeCountDialog;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.player.comment.CommentBackable;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.app.player.comment.CommentMediaJumpEntity;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.remixflutter.bridge2.JsonConverter;
import com.zaltatro.android.app.remixflutter.model.SongListState;
import com.zaltatro.android.app.remixflutter.model.Task;
import com.zaltatro.android.app.remixflutter.view.player_fragment.RemixPlayerPageFragment;
import com.zaltatro.android.app.usergrade.RouteConfig;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AlbumTypeChecker;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.radio.util.RadioStatistics;
import com.zaltatro.android.useraccount.UserAccountSettingActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.network.state.NetworkChecker;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.opus.PBOpusInfo;
import com.zaltatro.framework.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.VipJumpIntegrationUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

// Helpers that turn route JSON, song-share and comment payloads, and singer or web-page requests
// into fragment and activity launches.
public class NavigationUtils {
    public static String lastSource;
    public static String lastExtra;
    public static boolean lastFlag;

    private static void openFlutterRoute(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            String routeName = jSONObject.optString("routeName");
            if (RouteConfig.getInstance().isSupported(routeName)) {
                // A route that needs login opens the Flutter main page while the user is logged
                // out, instead of the requested route.
                if (RouteConfig.getInstance().needsLogin(routeName) && !UserPrefs.isLoggedIn()) {
                    startFlutterMainPage();
                } else {
                    // The tab bar and play bar are shown unless the payload sets isShowTabBar or
                    // isShowPlayBar to false.
                    startFlutterContainer(routeName, JsonConverter.toMap(jSONObject.optJSONObject("params")), 100,
                            jSONObject.optBoolean("isShowTabBar", true), jSONObject.optBoolean("isShowPlayBar", true),
                            new HashMap<>());
                }
            } else {
                // An unknown route name only shows a toast. Malformed JSON is only logged.
                ToastUtils.show(KGApplication.getContext(), "不支持的跳转，请尝试更新到最新版本");
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    private static void startSongSingleBuy(JSONObject jSONObject) {
        int optInt = jSONObject.optInt("coin_price");
        // Falls back to a price of 200 when none is given
        int coinPrice = optInt <= 0 ? 200 : optInt;
        VipJumpIntegrationUtils.SongSingleBuyIntegrationEntity entity = new VipJumpIntegrationUtils.SongSingleBuyIntegrationEntity();
        entity.setGoodId(jSONObject.optInt("good_id"));
        entity.setHash(jSONObject.optString("hash"));
        // The id is read as an int and sent as a string, so a missing key becomes "0".
        entity.setFunnelSourceId("" + jSONObject.optInt("funnel_source_id"));
        entity.setSongName(jSONObject.optString("song_name"));
        entity.setCoinPrice(coinPrice);
        entity.setMixSongId(jSONObject.optLong("mix_song_id"));
        entity.setAlbumId(jSONObject.optString("album_id"));
        entity.setDialogText(jSONObject.optString("dialog_text"));
        entity.setSelected(false);
        VipJumpIntegrationUtils.jumpToSongSingleBuy(entity);
    }

    private static void openAccountSetting(MediaActivity mediaActivity) {
        if (!UserPrefs.isLoggedIn()) {
            // The login page is not opened again while the login activity is already active.
            if (!KgUserLoginAndRegActivity.isActive) {
                startLoginFragment(mediaActivity, "其他");
            }
        } else {
            // A logged-in user without a network gets a toast and no settings screen.
            if (!checkNetwork((Context) mediaActivity)) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mediaActivity, UserAccountSettingActivity.class);
            mediaActivity.startActivity(intent);
        }
    }

    private static boolean checkNetwork(Context context) {
        if (!DisplayUtils.isNetworkAvailable(context)) {
            ToastUtils.show(KGCommonApplication.getContext(), com.zaltatro.android.remix.R.string.c2a);
            return false;
        }
        return true;
    }

    // Shows the dialog two seconds later when the given user is not the logged-in one
    public static void showOtherUserDialog(final AbsBaseActivity absBaseActivity, long userId) {
        // Zero on either side means an unknown or logged-out user, and no dialog is shown in that
        // case. The dialog also never appears for the logged-in user's own id.
        if (userId != 0L && UserPrefs.getUserId() != 0L
                && userId != UserPrefs.getUserId()) {
            // The two-second delay runs off the main thread, so the result is moved back to the
            // main thread before the dialog is built.
            Observable.just(Long.valueOf(userId)).delay(2000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long id) {
                            new MusicFeeCountDialog(absBaseActivity, id).show();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    public static void startWebFragment(AbsFrameworkFragment absFrameworkFragment, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("web_title", title);
        bundle.putString("web_url", url);
        absFrameworkFragment.startFragment(KGFelxoWebFragment.class, bundle);
    }

    private static boolean isOwnHostUrl(String str) {
        if (TextUtils.isEmpty(str)) return false;
        try {
            URI uri = new URI(str);
            String host = uri.getHost();
            return host != null && host.endsWith(".music.example");
        } catch (Exception e) {
            return false;
        }
    }

    private static void applySpecialCollectionArgs(JSONObject jSONObject, Bundle bundle) {
        // A null payload opens nothing.
        if (jSONObject != null) {
            int optInt = jSONObject.optInt("specialId");
            String optString = jSONObject.optString("globalCollectionId");
            String optString2 = jSONObject.optString("sourcePage");
            try {
                final long optLong = jSONObject.optLong("roomId");
                final long optLong2 = jSONObject.optLong("kugouId");
                // The live-room back handler is attached only for a positive roomId. The special
                // page is opened in every case, with specialId 0 when the key is missing.
                if (optLong > 0) {
                    bundle.putSerializable("key_cmt_backable", new CommentBackable() {
                        @Override
                        public boolean onBack(DelegateFragment delegateFragment, boolean z) {
                            NavigationUtils.openFanxingLiveRoom(optLong2, optLong, delegateFragment, z);
                            return true;
                        }
                    });
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
            SpecialPageLauncher.open(optInt, optString, optString2, bundle);
        }
    }

    private static void startSongRecognitionFragment(MediaActivity mediaActivity, int from) {
        // Being offline only triggers a notification, and the song recognition page opens
        // regardless.
        if (!NetworkChecker.isOnline()) {
            NetworkChecker.notifyOffline(1009);
        }
        Bundle bundle = new Bundle();
        bundle.putString("from_source", "/功能入口/听歌识曲");
        bundle.putInt("from_type", from);
        NavigationMoreUtils.startSongRecognition(mediaActivity.getCurrentFragment(), bundle);
    }

    private static void startSearchFromActivity(MediaActivity mediaActivity) {
        RadioStatistics.recordSource("搜索");
        startRunningMode(mediaActivity.getCurrentFragment(), false, "搜索");
    }

    private static KGSong buildWeixinShareSong(JSONObject jSONObject, Bundle bundle) {
        if (jSONObject == null) {
            return null;
        } else {
            KGSong kgSong = new KGSong("微信分享歌曲");
            if (bundle != null) {
                // A non-empty extra_source from the caller's bundle becomes the song's source
                // path.
                String string = bundle.getString("extra_source");
                if (!StringUtils.isEmpty(string))
                    kgSong.setSourcePath(string);
            }
            if (AlbumTypeChecker.check(jSONObject))
                kgSong.setSongType(2);
            kgSong.setHash(jSONObject.optString("hash"));
            kgSong.setDisplayName(jSONObject.optString("filename"));

            String optString = jSONObject.optString("image_url");
            kgSong.setImageUrl(optString);

            // The payload duration is in seconds and is stored in milliseconds, so "duration":
            // "215" becomes 215000. A missing or empty field leaves the duration unset.
            if (!TextUtils.isEmpty(jSONObject.optString("duration")))
                kgSong.setDuration(jSONObject.optLong("duration") * 1000);

            long optLong = jSONObject.optLong("album_audio_id");


            // Only positive ids are copied, so a missing or zero id keeps the song's defaults.
            if (optLong > 0)
                kgSong.setMixId(optLong);

            long optLong3 = jSONObject.optLong("album_id");
            // The album id is narrowed to int, so values beyond the int range are truncated.
            if (optLong3 > 0)
                kgSong.setAlbumId((int) optLong3);

            // A failure while setting privileges is only logged in debug builds, and the song is
            // still returned.
            try {
                kgSong.setPrivileges(jSONObject.optInt("privilege"), jSONObject.optInt("320privilege"),
                        jSONObject.optInt("sqprivilege"));

                if (DebugLog.isDebug) {
                    DebugLog.trace("inflateKGSong", "privilege:" + kgSong.getPrivilege());
                }
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.print("inflateKGSong", Log.getStackTraceString(e));
                }
            }

            return kgSong;

        }
    }

    private static void playSharedSongWithAi(final AbsFrameworkFragment absFrameworkFragment,
                                             final JSONObject jSONObject,
                                             final MusicFeesListener musicFeesListener, Bundle bundle) {
        final KGSong buildWeixinShareSong = buildWeixinShareSong(jSONObject, bundle);
        // A null payload produces no song, and in that case nothing is fetched or posted.
        if (buildWeixinShareSong == null) return;

        List<AIOpusBgMusicListModel.BGSongSummaryInfo> arrayList = new ArrayList<>(1);
        AIOpusBgMusicListModel.BGSongSummaryInfo bGSongInfo = new AIOpusBgMusicListModel.BGSongSummaryInfo();
        bGSongInfo.setMixsongid(String.valueOf(buildWeixinShareSong.getMixId()));
        arrayList.add(bGSongInfo);

        AlbumAudioLoader.fetchAlbumAudio(arrayList)
                .map(new Func1<c.s<d.ab>, KGSong>() {
                    @Override
                    public KGSong call(c.s<d.ab> response) {
                        AIResponse parseResponse = AIResponseParser.parseResponse(response, "");
                        // A failed or unparseable response maps to null, which makes the
                        // subscriber fall back to the song built from the share payload. On
                        // success the first data item is taken.
                        return (parseResponse == null || !parseResponse.isSuccess()) ? null : (KGSong) parseResponse.getData().get(0);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<KGSong>() {
            @Override
            public void call(final KGSong kGSong) {
                // If the shared song is already current in a non-empty queue, no new song list is
                // posted. The player page opens directly when playing. Otherwise playback resumes
                // and opening the page is deferred to a Task posted on the event bus.
                if (CollectionUtils.isNotEmpty(PlaybackServiceUtil.getQueue())
                        && PlaybackServiceUtil.getCurrentMixId() == buildWeixinShareSong.getMixId()) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        FragmentLauncher.startFragment(RemixPlayerPageFragment.class, (Bundle) null, true);
                    } else {
                        PlaybackServiceUtil.play(1);
                        UserPrefs.setKey188Enabled(true);
                        EventBus.getDefault().post(new Task(new Runnable() {

                            @Override
                            public void run() {
                                FragmentLauncher.startFragment(RemixPlayerPageFragment.class, (Bundle) null, true);
                            }
                        }));
                    }

                } else if (kGSong != null) {
                    // The fetched song keeps the share payload's image rather than its own.
                    kGSong.setImageUrl(buildWeixinShareSong.getImageUrl());
                    SongListState fVar = new SongListState();
                    fVar.song = kGSong;
                    fVar.favorite = true;
                    EventBus.getDefault().post(fVar);
                } else {
                    SongListState fVar = new SongListState();
                    fVar.song = buildWeixinShareSong;
                    fVar.favorite = true;
                    EventBus.getDefault().post(fVar);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any error from the fetch or the mapping still posts the share-built song, so the
                // request always ends in a song list update.
                SongListState fVar = new SongListState();
                fVar.song = buildWeixinShareSong;
                fVar.favorite = true;
                EventBus.getDefault().post(fVar);
            }
        });

    }

    private static void openUserCenter(final AbsFrameworkFragment absFrameworkFragment, JSONObject jSONObject, Bundle bundle) {
        if (jSONObject != null && absFrameworkFragment != null) {
            int optInt = jSONObject.optInt("type", 0);
            // Integer.MIN_VALUE is the missing-userid sentinel. Without a userid nothing is
            // opened, and a real id equal to -2147483648 would be skipped too.
            long optLong = jSONObject.optLong("userid", Integer.MIN_VALUE);
            String optString = jSONObject.optString("source", "");
            if (optLong != -2147483648) {
                Bundle bundle2 = new Bundle();
                if (bundle != null) {
                    // The caller's extras are copied first, so every key set below overrides a
                    // caller key with the same name.
                    bundle2.putAll(bundle);
                }
                bundle2.putLong("guest_user_id", optLong);
                if ("article".equals(optString)) {
                    bundle2.putString("user_info_source_page", "乐库/音乐号/文章");
                    bundle2.putInt("extra_ucenter_jump_tab", 3);
                }
                // This runs after the article check, so type 1 replaces tab 3 with tab 5 when both
                // apply.
                if (optInt == 1) {
                    bundle2.putInt("extra_ucenter_jump_tab", 5);
                    bundle2.putBoolean("flag_new_instance", true);
                }
                bundle2.putInt("source", 14);
                bundle2.putBoolean("need_follow", jSONObject.optBoolean("needfollow"));
                openUserCenter(absFrameworkFragment, bundle2);
            }
        }
    }

    public static void openAlbumComments(AbsFrameworkFragment absFrameworkFragment, String str, long j, String str2, String str3, boolean z, boolean z2) {
        Bundle bundle = new Bundle();
        bundle.putLong("key_album_audio_id", j);
        // The page expects an int flag, so true is sent as 1 and false as 0.
        bundle.putInt("auto_play_banner_music", z ? 1 : 0);
        if (z2) {
            bundle.putInt("key_jump_to_commentlist_page", 1);
        }
        CommentsListFragment.start("fc4be23b4e972707f36b8a828a93ba8a", absFrameworkFragment, str3, "", str, 0, "", str2, null, bundle);
    }

    /**
     * Navigates only when every check passes and silently does nothing otherwise. commentType must
     * be 1, 2 or 3, pageType must be 1 (comment list) or 2 (comment detail), and childrenName must
     * be non-empty. A detail page also needs a tid of at least 1.
     */
    public static void startCommentRelated(final AbsFrameworkFragment absFrameworkFragment, JSONObject jSONObject, String str) {
        if (absFrameworkFragment != null) {
            if (jSONObject != null) {
                int optInt = jSONObject.optInt("commentType");
                if (optInt >= 1 && optInt <= 3) {
                    int optInt2 = jSONObject.optInt("pageType");
                    if (optInt2 == 1 || optInt2 == 2) {
                        String optString = jSONObject.optString("childrenName");
                        if (!TextUtils.isEmpty(optString)) {
                            long optLong = jSONObject.optLong("tid");
                            if (optInt2 != 2 || optLong >= 1) {
                                String optString2 = jSONObject.optString("cover");
                                // autoClose closes the page only when it equals exactly 1, and it
                                // defaults to 0.
                                boolean z = 1 == jSONObject.optInt("autoClose", 0);
                                String str2;
                                String str3;
                                // commentType 1 needs childrenId of at least 1 and a non-empty
                                // hash. commentType 2 needs a specialId of at least 1 or a
                                // globalCollectionId. commentType 3 needs an albumId of at least
                                // 1.
                                if (optInt != 1) {
                                    long optLong2;
                                    if (optInt != 2) {
                                        if (optInt == 3 && (optLong2 = jSONObject.optLong("albumId")) >= 1) {
                                            if (optInt2 == 1) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("special_cover", optString2);
                                                bundle.putString("request_children_name", optString);
                                                bundle.putString("request_children_id", String.valueOf(optLong2));
                                                bundle.putString("entry_name", str);
                                                bundle.putBoolean("KEY_AUTO_CLOSE_PAGE", z);
                                                CommentsListFragment.start("94f1792ced1df89aa68a7939eaf2efca", absFrameworkFragment, String.valueOf(optLong2), optString, bundle);
                                            } else {
                                                Bundle bundle2 = new Bundle();
                                                bundle2.putString("special_cover", optString2);
                                                bundle2.putString("request_children_name", optString);
                                                bundle2.putString("request_children_id", String.valueOf(optLong2));
                                                bundle2.putString("entry_name", str);
                                                bundle2.putBoolean("KEY_AUTO_CLOSE_PAGE", z);
                                                CommentDetailFragment.start("94f1792ced1df89aa68a7939eaf2efca", absFrameworkFragment, String.valueOf(optLong), 0, null, optString, String.valueOf(optLong2), bundle2, "0");
                                            }
                                        }
                                    } else {
                                        long optLong3 = jSONObject.optLong("specialId");
                                        String optString3 = jSONObject.optString("globalCollectionId");
                                        if (optLong3 >= 1 || !TextUtils.isEmpty(optString3)) {
                                            String valueOf = String.valueOf(optLong3);
                                            // A non-empty globalCollectionId takes priority over
                                            // specialId and is passed through withZeroSuffix.
                                            // specialId is only used when no collection id is
                                            // given.
                                            if (!TextUtils.isEmpty(optString3)) {
                                                valueOf = GlobalIdUtils.withZeroSuffix(optString3);
                                            }
                                            if (optInt2 == 1) {
                                                Bundle bundle3 = new Bundle();
                                                bundle3.putString("special_cover", optString2);
                                                bundle3.putString("request_children_name", optString);
                                                bundle3.putString("request_children_id", valueOf);
                                                bundle3.putString("entry_name", str);
                                                bundle3.putBoolean("KEY_AUTO_CLOSE_PAGE", z);
                                                CommentsListFragment.start("ca53b96fe5a1d9c22d71c8f522ef7c4f", absFrameworkFragment, valueOf, optString, bundle3);
                                            } else {
                                                Bundle bundle4 = new Bundle();
                                                bundle4.putString("special_cover", optString2);
                                                bundle4.putString("request_children_name", optString);
                                                bundle4.putString("request_children_id", valueOf);
                                                bundle4.putString("entry_name", str);
                                                bundle4.putBoolean("KEY_AUTO_CLOSE_PAGE", z);
                                                CommentDetailFragment.start("ca53b96fe5a1d9c22d71c8f522ef7c4f", absFrameworkFragment, String.valueOf(optLong), 0, null, optString, valueOf, bundle4, "0");
                                            }
                                        }
                                    }
                                } else {
                                    long optLong4 = jSONObject.optLong("childrenId");
                                    if (optLong4 >= 1) {
                                        str2 = jSONObject.optString("hash");
                                        if (!TextUtils.isEmpty(str2)) {
                                            str3 = jSONObject.optString("mixsongid");
                                            // mixsongid is preferred, and album_audio_id is the
                                            // fallback key. If both are empty, no
                                            // key_album_audio_id is put in the bundle.
                                            if (TextUtils.isEmpty(str3)) {
                                                str3 = jSONObject.optString("album_audio_id");
                                            }
                                            int optInt3 = jSONObject.optInt("privilege");
                                            int optInt4 = jSONObject.optInt("autoPlay");
                                            // Only isNewSong == 1 makes the list jump to its
                                            // comment list section.
                                            boolean z2 = true == (jSONObject.optInt("isNewSong", 0) == 1);
                                            if (optInt2 == 1) {
                                                Bundle bundle5 = new Bundle();
                                                if (!TextUtils.isEmpty(str3)) {
                                                    bundle5.putLong("key_album_audio_id", NumberParser2.parseLong(str3));
                                                }
                                                bundle5.putInt("host_music_privilege", optInt3);
                                                bundle5.putInt("auto_play_banner_music", optInt4);
                                                bundle5.putBoolean("KEY_AUTO_CLOSE_PAGE", z);
                                                bundle5.putBoolean("flag_new_instance", true);
                                                if (z2) {
                                                    bundle5.putInt("key_jump_to_commentlist_page", 1);
                                                }
                                                String optString4 = jSONObject.optString("opusInfo");
                                                if (DebugLog.isDebug) {
                                                    DebugLog.debug("opusInfo", optString4);
                                                }
                                                if (!TextUtils.isEmpty(optString4)) {
                                                    PBOpusInfo pBOpusInfo = (PBOpusInfo) new Gson().fromJson(optString4, PBOpusInfo.class);
                                                    // The opus info is attached only when the parsed
                                                    // object has a positive ktv opus id. fromKtvApp
                                                    // counts only when it equals exactly 1.
                                                    if (pBOpusInfo != null && pBOpusInfo.getKtvOpusId() > 0) {
                                                        bundle5.putParcelable("key_opus_info", pBOpusInfo);
                                                        boolean z3 = 1 == jSONObject.optInt("fromKtvApp", 0);
                                                        bundle5.putBoolean("key_opus_from_ktv_app", z3);
                                                    }
                                                }
                                                try {

                                                    final long optLong5 = jSONObject.optLong("roomId");
                                                    final long optLong6 = jSONObject.optLong("kugouId");
                                                    // The back handler is attached only when roomId is
                                                    // positive. On back it opens the live room instead
                                                    // and returns true. Any exception while building it
                                                    // is swallowed, so the comment list still opens.
                                                    if (optLong5 > 0) {
                                                        bundle5.putSerializable("key_cmt_backable", new CommentBackable() {
                                                            @Override
                                                            public boolean onBack(DelegateFragment delegateFragment, boolean z) {
                                                                // The arguments are passed as kugouId first and
                                                                // roomId second, which is the reverse of the order
                                                                // they were read in.
                                                                NavigationUtils.openFanxingLiveRoom(optLong6, optLong5, delegateFragment, z);
                                                                return true;
                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                }

                                                CommentsListFragment.start("fc4be23b4e972707f36b8a828a93ba8a", absFrameworkFragment, str2, String.valueOf(optLong4), optString, 0, optString2, str, null, bundle5);
                                            } else {
                                                CommentMediaJumpEntity commentMediaJumpEntity = new CommentMediaJumpEntity();
                                                commentMediaJumpEntity.setHash(str2);
                                                commentMediaJumpEntity.setCover(optString2);
                                                commentMediaJumpEntity.setName(optString);
                                                Bundle bundle6 = new Bundle();
                                                if (!TextUtils.isEmpty(str3)) {
                                                    bundle6.putLong("key_album_audio_id", NumberParser2.parseLong(str3));
                                                }
                                                bundle6.putSerializable("cmt_media_data", commentMediaJumpEntity);
                                                bundle6.putString("entry_name", str);
                                                bundle6.putInt("host_music_privilege", optInt3);
                                                bundle6.putInt("auto_play_banner_music", optInt4);
                                                bundle6.putBoolean("KEY_AUTO_CLOSE_PAGE", z);
                                                CommentDetailFragment.start("fc4be23b4e972707f36b8a828a93ba8a", absFrameworkFragment, String.valueOf(optLong), 0, str2, optString, String.valueOf(optLong4), bundle6, "0");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static void gotoVipFragment(AbsBaseActivity absBaseActivity) {
        // The VIP page is started from the activity's base context rather than the activity
        // itself.
        startVipInfoFragmetn(absBaseActivity.getBaseContext());
    }

    public static void openSingerDetail(AbsFrameworkFragment absFrameworkFragment, int i, String str, String str2) {
        Bundle bundle = new Bundle();
        // The singer id is put in only when positive. Otherwise the page has just the name in
        // singer_search and title_key.
        if (i > 0) {
            bundle.putLong("singer_id", (long) i);
        }
        bundle.putString("title_key", str);
        bundle.putInt("title_type_key", 2);
        bundle.putString("singer_search", str);
        bundle.putParcelable("singer_info", null);
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("singer_web_url", str2);
        absFrameworkFragment.startFragment(SingerDetailFragment.class, bundle);
    }

    public static void startSingerDetailFragment(DelegateFragment delegateFragment, String str, long j, long j2, boolean z) {
        Bundle bundle = new Bundle();
        SingerInfo singerInfo = new SingerInfo();
        singerInfo.singerName = str;
        singerInfo.singerId = j;
        bundle.putString("title_key", str);
        bundle.putInt("title_type_key", 2);
        bundle.putInt("activity_index_key", 36);
        bundle.putParcelable("singer_info", singerInfo);
        bundle.putLong("singer_id", j);
        bundle.putLong("singer_fans", j2);
        bundle.putBoolean("is_from_my_fav", z);
        delegateFragment.startFragment(SingerDetailFragment.class, bundle);
    }

    public static boolean isMarketModuleVisible() {
        boolean c2 = ConfigManager.getInstance().getBoolean(AppConstants.MARKET_MODULE_KEY);
        if (DebugLog.isDebug) {
            DebugLog.print("market_module", "market key = " + c2);
        }
        return c2;
    }

    public static boolean isAdvertiseVisible() {
        if (DisplayUtils.getChannelInfo().isNoShowAdvertiseByChannel()) {
            return false;
        }
        int d = MiniConfigManager.getInstance().getInt(ConfigKeys.Advertise.SHOW_MODE);
        // Ads are shown for show mode 1, or for mode 3 on channels outside the list in
        // isSpecialDevice. Any other mode hides them. A channel flagged to hide ads overrides
        // every mode.
        if (d == 1 || (d == 3 && !isSpecialDevice())) {
            return true;
        }
        return false;
    }

    private static boolean isSpecialDevice() {
        try {
            // A channel id that is not numeric throws and counts as not listed.
            int intValue = Integer.valueOf(DisplayUtils.getChannelId(KGCommonApplication.getContext())).intValue();
            if (intValue == 58 || intValue == 60 || intValue == 76 || intValue == 238) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void startSearchFeedbackFragment(DelegateFragment delegateFragment, String str, int i) {
        startFelxoWebWithParams(delegateFragment, "https://h5.music.example/apps/searchFB/index.html", str, i, "搜索反馈");
    }

    public static void startFelxoWebWithParams(DelegateFragment delegateFragment, String str, String str2, int i, String str3) {
        Bundle bundle = new Bundle();
        try {
            // The keyword is sent URL-encoded as UTF-8, so "a b" arrives as "a+b". UTF-8 is always
            // supported, so the empty catch is never reached.
            bundle.putString("keyName", URLEncoder.encode(str2, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        bundle.putString("web_title", str3);
        bundle.putString("web_url", str);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putInt("searchNumber", i);
        delegateFragment.startFragment(KGFelxoWebFragment.class, bundle);
    }
}
