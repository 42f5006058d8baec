/*
 * Routes screens into the K-song part. Most methods pack their arguments into a Bundle and pass a
 * fragment name to startFragment3, or subscribe to KtvModuleManager.observeModule with a tag and
 * call the matching KtvTarget method of the emitted KtvDialogFactory. Work placed in a subscriber
 * runs only when that observable emits, and errors go to an EmptyCallback. The opus-play entry
 * points first run KtvEnterInitUtil.initKtv, and some of them record a statistics event chosen by
 * a from code. The only per-instance state is the King PK level dialog: showGetKingPkLevelDialog2
 * writes it on the singleton and getKingPkLevelDialog2 reads it.
 */
package com.zaltatro.ktv.android.common.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.event.VideoInfo;
import com.zaltatro.dto.sing.match.AssignKingPkLevelInfo;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.user.LoginGuard;
import com.zaltatro.ktv.android.main.activity.KtvXMainFragment;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.segue.fragment.SegueMainFragment;

import java.util.ArrayList;

import rx.functions.Action1;

public class FragmentStartHelper {

    /**
     * The singleton is needed only for the two instance methods that track the King PK level
     * dialog; every other entry point is static.
     */
    private static volatile FragmentStartHelper instance;

    /**
     * From codes compared in playOpusWithReport, startPlayOpusWithSource, startOpusPlay and
     * startRecordFragment to choose a statistics event; any other value records nothing.
     */
    public static int PLAY_FROM_TING_MUSIC_CIRCLE = 1;
    public static int PLAY_FROM_MUSIC_SEARCH = 2;

    private FragmentStartHelper() {
    }

    /**
     * Creates the instance lazily on the first call while holding the class lock; every call takes
     * that lock.
     */
    public static FragmentStartHelper getInstance() {
        synchronized (FragmentStartHelper.class) {
            if (instance == null) {
                synchronized (FragmentStartHelper.class) {
                    instance = new FragmentStartHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Ids of 0 or less do nothing. The logged-in user's own id opens ZoneHomeFragment through the
     * module with flag_new_instance set. Any other id opens the user center from the current
     * fragment, with guest_user_id and source 3.
     */
    public static void startUserZone(long kugouId) {
        if (kugouId > 0) {
            Bundle args = new Bundle();
            args.putLong("zone_player_id", kugouId);
            if (kugouId == GlobalUser2.getKugouUserId()) {
                args.putBoolean("flag_new_instance", true);
                startFragment3("ZoneHomeFragment", args);
            } else {
                Bundle userArgs = new Bundle();
                userArgs.putLong("guest_user_id", kugouId);
                userArgs.putInt("source", 3);
                NavigationUtils.openUserCenter(FragmentLauncher.getCurrentFragment(), userArgs);
            }
        }
    }

    /**
     * Opens the K-song main page (KtvXMainFragment) with the arguments (e.g. page_source), once
     * the K-song part is set up.
     */
    public static void startKtvPage(Activity activity, Bundle bundle) {
        // Falls back to the application context when activity is null, because initKtv returns
        // early without doing anything when given a null context.
        KtvEnterInitUtil.initKtv(activity != null ? activity : KGCommonApplication.getContext());
        FragmentLauncher.startFragment(KtvXMainFragment.class, bundle);
    }

    /**
     * Shared launcher for screens inside the K-song module. The fragment is named by a string and
     * resolved by the KtvTarget, and the bundle is handed over as given. Nothing opens until the
     * module observable emits.
     */
    public static void startFragment3(final String fragmentName,final Bundle bundle) {
        KtvModuleManager.observeModule("FragmentStartHelper#startFragment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                ktvDialogFactory.getKtvTarget().startFragment(fragmentName, bundle);
            }
        }, new EmptyCallback());
    }


    public static void startLiveRoomFragment(final Context context, final long roomId, final long roomCode, final int roomMode, final boolean enterByString) {
        KtvModuleManager.observeModule("FragmentStartHelper:startLiveRoomFragment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                // All five arguments are forwarded unchanged to the target's live-room starter.
                ktvDialogFactory.getKtvTarget().startLiveRoomFragment(context,roomId,roomCode,roomMode,enterByString);//直播
            }
        }, new EmptyCallback());
    }

    public static void startKRoomFragment(Activity activity, final long roomCode,String roomName) {
        // The parameters are copied into final locals so the anonymous Action1 can capture them.
        final Activity activity1 = activity;
        final long roomCode1 = roomCode;
        final String roomName1 = roomName;
        KtvModuleManager.observeModule("FragmentStartHelper:startKRoomFragment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                // The chorus/user fields that startKRoomWithInfo fills are passed here as 0, 0L
                // and empty strings.
                ktvDialogFactory.getKtvTarget().startKRoomFragment(activity1,roomCode1,0,0l, "", "", roomName1);//K歌
            }
        }, new EmptyCallback());
    }

    /**
     * Opens the same K-room starter as startKRoomFragment and uses the same module tag, but also
     * passes avrmuId, userName and userAvatar.
     */
    public static void startKRoomWithInfo(Activity activity,final long roomCode,String roomName, final long avrmuId,String userName,String userAvatar) {
        final Activity activity1=activity;
        final long roomCode1 = roomCode;
        final long avrmuId1 = avrmuId;
        final String roomName1 = roomName;
        final String userName1 = userName;
        final String userAvatar1 = userAvatar;
        KtvModuleManager.observeModule("FragmentStartHelper:startKRoomFragment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                ktvDialogFactory.getKtvTarget().startKRoomFragment(activity1,roomCode1,0,avrmuId1, userName1, userAvatar1, roomName1);//K歌
            }
        }, new EmptyCallback());
    }

    /**
     * 直接跳转到指定作品 带统计 from - 1-> 从听tab的乐圈统计进入, 2 -> 从搜索进入
     */
    public static void playOpusWithReport(long opusId, String opusName, long opusOwnerId, String ownerName, final int from) {
        // Initializes the K-song part, records the event for from 1 or 2 (nothing for other
        // values), then opens the opus. The from value itself is not put into the bundle.
        KtvEnterInitUtil.initKtv(KGCommonApplication.getContext());
        if (PLAY_FROM_TING_MUSIC_CIRCLE == from){
            EventTracker.onEvent(KGCommonApplication.getContext(),"ktv_ting_musiccircle_goplay");
        } else if(PLAY_FROM_MUSIC_SEARCH == from){
            EventTracker.onEvent(KGCommonApplication.getContext(),"ktv_enter_music_search_song_play");
        }
        startPlayOpusFragment(opusId, opusName, opusOwnerId, ownerName);
    }

    /**
     * 直接跳转到指定作品 带来源
     */
    public static void startPlayOpusWithFromType(final long opusId, final String opusName, final long opusOwnerId, final String ownerName, final int from) {
        // Unlike playOpusWithReport, this records no event; from is stored in the bundle under
        // PLAY_OPUS_FROM_TYPE.
        KtvEnterInitUtil.initKtv(KGCommonApplication.getContext());
        final Bundle bundle = new Bundle();
        bundle.putLong("PLAY_OPUS_ID_KEY", opusId);
        bundle.putLong("PLAY_OWNER_ID_KEY", opusOwnerId);
        bundle.putString("PLAY_OPUS_NAME_KEY", opusName);
        // ownerName goes in under PLAY_OPUS_HASH_KEY, the same key every opus starter in this
        // class uses for it.
        bundle.putString("PLAY_OPUS_HASH_KEY", ownerName);
        bundle.putInt("PLAY_OPUS_FROM_TYPE",from);//添加来源参数
        startFragment3("PlayOpusFragment", bundle);
    }

    /**
     * 直接跳转到指定作品
     */
    public static void startPlayOpusFragment(final long opusId, final String opusName, final long opusOwnerId, final String ownerName) {
        Bundle bundle = new Bundle();
        bundle.putLong("PLAY_OPUS_ID_KEY", opusId);
        bundle.putLong("PLAY_OWNER_ID_KEY", opusOwnerId);
        bundle.putString("PLAY_OPUS_NAME_KEY", opusName);
        bundle.putString("PLAY_OPUS_HASH_KEY", ownerName);
        startFragment3("PlayOpusFragment", bundle);
    }

    public static void startPlayOpusDetailed(Activity activity, final long opusId, final String opusName,final long opusOwnerId, final String ownerName,
                                             final int playMode, final String orinHash, final String display, final Bundle bundle) {
        Bundle localBundle = new Bundle();
        // The caller's extras are copied first, so the explicit keys below overwrite any entries
        // with the same name. A null or empty bundle is skipped.
        if(bundle != null && !bundle.isEmpty()){
            localBundle.putAll(bundle);
        }
        localBundle.putLong("PLAY_OPUS_ID_KEY", opusId);
        localBundle.putLong("PLAY_OWNER_ID_KEY", opusOwnerId);
        localBundle.putString("PLAY_OPUS_NAME_KEY", opusName);
        localBundle.putString("PLAY_OPUS_HASH_KEY", ownerName);
        localBundle.putInt("PLAY_MODE", playMode);
        localBundle.putString("PLAY_ORIN_HASH", orinHash);
        localBundle.putString("PLAY_DISPLAY", display);
        // Goes through startPlayOpusWithComment, so a recommend-type report is sent before the
        // play page opens.
        startPlayOpusWithComment(activity, opusId, localBundle);
    }

    /**
     * 推荐作品
     */
    public static void startPlayOpusWithComment(final Activity activity, final long opusId, final Bundle bundle) {
        // bundle must not be null, because the callback reads the comment ids from it.
        KtvModuleManager.observeModule("FragmentStartHelper#startFragment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                // Missing comment ids default to empty strings before being passed to
                // reportRecommendType.
                String specialID = bundle.getString("CMT_SPECIAL_ID", "");
                String specialChildID = bundle.getString("CMT_SPECIAL_CHILD_ID", "");
                String specialCMTID = bundle.getString("CMT_ID", "");
                // The report (type 2) and the page start run in the same callback, and the report
                // is always sent first.
                ktvDialogFactory.getGlobalPlayDelegate(activity).reportRecommendType(opusId, 2, specialID, specialChildID, specialCMTID);
                ktvDialogFactory.getKtvTarget().startFragment("PlayOpusFragment", bundle);
            }
        }, new EmptyCallback());
    }


    /**
     * 直接跳转到指定作品 带来源
     * @param from  1-> 从听tab的乐圈统计进入, 2 -> 从搜索进入
     */
    public static void startPlayOpusWithSource(final long opusId, final String opusName, final long opusOwnerId, final String ownerName, final int from, final String source) {
        // Records the same events as playOpusWithReport. The source string is stored under
        // KtvIntent.KEY_SOURCE, but from itself is not stored.
        KtvEnterInitUtil.initKtv(KGCommonApplication.getContext());
        if (PLAY_FROM_TING_MUSIC_CIRCLE == from){
            EventTracker.onEvent(KGCommonApplication.getContext(),"ktv_ting_musiccircle_goplay");
        } else if(PLAY_FROM_MUSIC_SEARCH == from){
            EventTracker.onEvent(KGCommonApplication.getContext(),"ktv_enter_music_search_song_play");
        }
        final Bundle bundle = new Bundle();
        bundle.putLong("PLAY_OPUS_ID_KEY", opusId);
        bundle.putLong("PLAY_OWNER_ID_KEY", opusOwnerId);
        bundle.putString("PLAY_OPUS_NAME_KEY", opusName);
        bundle.putString("PLAY_OPUS_HASH_KEY", ownerName);
        bundle.putString(KtvIntent.KEY_SOURCE, source);//添加来源参数
        startFragment3("PlayOpusFragment", bundle);
    }

    /**
     * Opens the play page of an opus from a list (songId: the song it sings, ownerId: the singer,
     * 0 when unknown); from is counted like in {@link #playOpusWithReport}.
     */
    public static void startOpusPlay(long songId, long opusId, long ownerId, int from) {
        // This variant carries the song id and from type but no opus name or owner name.
        KtvEnterInitUtil.initKtv(KGCommonApplication.getContext());
        if (PLAY_FROM_TING_MUSIC_CIRCLE == from){
            EventTracker.onEvent(KGCommonApplication.getContext(),"ktv_ting_musiccircle_goplay");
        } else if(PLAY_FROM_MUSIC_SEARCH == from){
            EventTracker.onEvent(KGCommonApplication.getContext(),"ktv_enter_music_search_song_play");
        }
        Bundle bundle = new Bundle();
        bundle.putLong("PLAY_OPUS_ID_KEY", opusId);
        bundle.putLong("PLAY_OWNER_ID_KEY", ownerId);
        bundle.putLong("PLAY_SONG_ID_KEY", songId);
        bundle.putInt("PLAY_OPUS_FROM_TYPE", from);
        startFragment3("PlayOpusFragment", bundle);
    }

    /** The same as {@link #startPlayOpusDetailed}. */
    public static void startOpusPlay(Activity activity, long opusId, String opusName, long opusOwnerId, String ownerName,
                                     int playMode, String orinHash, String display, Bundle bundle) {
        // Forwards all arguments unchanged to startPlayOpusDetailed.
        startPlayOpusDetailed(activity, opusId, opusName, opusOwnerId, ownerName, playMode, orinHash, display, bundle);
    }

    /** Opens the video container on a video that a music-circle dynamic shares. */
    public static void startVideoContainer(com.zaltatro.android.musiccircle.bean.DynamicVideoInfo video, String source) {
        // A null video opens nothing.
        if (video == null) {
            return;
        }
        VideoInfo info = new VideoInfo();
        // Only the video id and comment count are carried over into the VideoInfo.
        info.setVideoId(video.getVideoId());
        info.setCommentNum(video.getCommentNum());
        startVideoContainer(info, source);
    }

    /**
     * 直接跳转到视频容器
     */
    public static void startVideoContainer(VideoInfo video,String source) {
        final Bundle bundle = new Bundle();
        // videoIndex 0 points at the only entry of the one-item videoList built below.
        bundle.putInt("videoIndex",0);
        ArrayList<VideoInfo> list = new ArrayList<>(1);
        list.add(video);
        bundle.putParcelableArrayList("videoList", list);
        bundle.putString(KtvIntent.KEY_SOURCE, source);
        startFragment3("VideoContainerFragment", bundle);
    }

    public static void startFeedBack(final int reportCate, final long opusId, final int videoId){
        final Bundle bundle = new Bundle();
        bundle.putInt("report_cate", reportCate);
        // Category 5 puts only the video id; any other category puts only the opus id.
        if(reportCate == 5){
            bundle.putInt("videoId", videoId);
        } else {
            bundle.putLong("PLAY_OPUS_ID_KEY", opusId);
        }
        startFragment3("FeedBackFragment", bundle);

    }

    /**
     * 跳转到添加好友
     */
    public static boolean startAddFriendFragment(Context context) {
        try {
            // Loads the fragment class by name at run time. Any exception, including a missing
            // class, is reported to CrashReporter and makes the method return false.
            Class clasz = Class.forName("com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment");
            Bundle localBundle = new Bundle();
            localBundle.putInt("source", 2);
            FragmentLauncher.startFragment(clasz, localBundle);
            return true;
        } catch (Exception e) {
            CrashReporter.getInstance(context).report();
            return false;
        }
    }

    public static void startKRoomCenterFragment2(final Bundle bundle, final Context context){
        KtvModuleManager.observeModule("FragmentStartHelper:startKRoomCenterFragment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                ktvDialogFactory.getKtvTarget().startKRoomCenterFragment(bundle,context);
            }
        }, new EmptyCallback());
    }

    /**
     * Both checks run inside the module callback. Without a network connection it shows a toast
     * and stops. chrous 1 needs a positive objectId, so chrous 1 with objectId 0 shows a toast and
     * opens nothing.
     */
    public static void startRecordFragment(final int startMode, final long objectId, final int chrous, final int from){
        KtvModuleManager.observeModule("FragmentStartHelper:startRecordFragment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                if(!DisplayUtil.isNetworkAvailable(KGCommonApplication.getContext())){
                    ToastUtils.show(KGCommonApplication.getContext(),R.string.ktv_no_network);
                    return;
                }
                if(chrous == 1 && objectId <= 0){
                    ToastUtils.show(KGCommonApplication.getContext(),"进入合唱需要传被合唱的作品id");
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putInt(KtvIntent.KEY_START_MODE,startMode);
                bundle.putLong(KtvIntent.KEY_OPUS_ID, objectId);//作品ID
                bundle.putInt(KtvIntent.KEY_CHORUS, chrous);//0:独唱，1:合唱
                // chrous 1 opens the chorus prepare page; any other value opens the solo prepare
                // page.
                if(1 == chrous){
                    startFragment3("ChorusAccompanyPrepareFramgent", bundle);
                }else{
                    startFragment3("AccompanyPrepareFragment", bundle);
                }
                // The circle event is recorded only for from 1, and only after the fragment start
                // has been requested.
                if (PLAY_FROM_TING_MUSIC_CIRCLE == from){
                    EventTracker.onEvent(KGCommonApplication.getContext(),"ktv_ting_musiccircle_gochorus");
                }
            }
        }, new EmptyCallback(true));
    }

    public static void enterRecordRoom2(final Context context,final int cate,final int hashCode){
        KtvModuleManager.observeModule("FragmentStartHelper:enterRecordRoom").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                // Forwards to the target's enterRecordRoom unchanged.
                ktvDialogFactory.getKtvTarget().enterRecordRoom(context,cate,hashCode);
            }
        }, new EmptyCallback());
    }


    /**
     * 从听的评论进入录音页面
     */
    public static void startRecordFromTingCommit2(final Activity frgContext, final String type, final String hash,
                                                         final String itemId, final String singer, final boolean commit,final Marker2 marker) {
        KtvModuleManager.observeModule("FragmentStartHelper:startRecordFromTingCommit").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                // Forwards all arguments, including the Marker2, to the target's
                // startRecordFromTingCommit.
                ktvDialogFactory.getKtvTarget().startRecordFromTingCommit(frgContext,type,hash,itemId,singer,commit,marker);
            }
        }, new EmptyCallback());
    }

    /**
     * 从听的评论进入本地作品页面
     */
    public static void startLocalFromTingCommit2(final Activity frgContext, final String type, final String hash,
                                                    final String itemId, final String singer,final Marker2 marker) {
        KtvModuleManager.observeModule("FragmentStartHelper:startLocalFromTingCommit").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                // Forwards all arguments, including the Marker2, to the target's
                // startLocalFromTingCommit.
                ktvDialogFactory.getKtvTarget().startLocalFromTingCommit(frgContext,type,hash,itemId,singer,marker);
            }
        }, new EmptyCallback());
    }

    public static void cancelUpload2(final Context context,final String hashCode){
        KtvModuleManager.observeModule("FragmentStartHelper:cancelUpload").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                // Forwards to the target's cancelUpload for the given hashCode.
                ktvDialogFactory.getKtvTarget().cancelUpload(context,hashCode);
            }
        }, new EmptyCallback());
    }

    public static void retryUpload2(final Context context,final String hashCode){
        KtvModuleManager.observeModule("FragmentStartHelper:retryUpload").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                // Forwards to the target's retryUpload for the given hashCode.
                ktvDialogFactory.getKtvTarget().retryUpload(context,hashCode);
            }
        }, new EmptyCallback());
    }

    public static void startSegueMainFragment(Context context, Bundle bundle) {
        // Opens SegueMainFragment directly through FragmentLauncher, without waiting for the
        // K-song module.
        FragmentLauncher.startFragment(SegueMainFragment.class, bundle);
    }

    public static void startKingPkMainFragment2(final Context context) {
        KtvModuleManager.observeModule("FragmentStartHelper:startKingPkMainFragment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                // Forwards to the target's startKingPkMainFragment.
                ktvDialogFactory.getKtvTarget().startKingPkMainFragment(context);
            }
        }, new EmptyCallback());
    }

    /**
     * Written only inside the callback of showGetKingPkLevelDialog2. It is null until that
     * callback has run and afterwards holds the last dialog the target returned.
     */
    private Dialog kingPkLevelDialog;
    public void showGetKingPkLevelDialog2(final AssignKingPkLevelInfo info, final Context context) {
        KtvModuleManager.observeModule("FragmentStartHelper:showGetKingPkLevelDialog").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                ktvDialogFactory.getKtvTarget().showGetKingPkLevelDialog(info, context);
                // Read back from the target right after the show call, so the field refers to the
                // dialog that call created.
                kingPkLevelDialog = ktvDialogFactory.getKtvTarget().getKingPkLevelDialog();
            }
        }, new EmptyCallback());
    }

    /**
     * Returns null, or an earlier dialog, if called before the module callback of
     * showGetKingPkLevelDialog2 has run.
     */
    public Dialog getKingPkLevelDialog2(){
        return kingPkLevelDialog;
    }

    public static void startKingPkBattleFragment2(final Context context,final Bundle bundle) {
        KtvModuleManager.observeModule("FragmentStartHelper:startKingPkBattleFragment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                // Forwards to the target's startKingPkBattleFragment; startKingPkInvite and
                // startAutoPopupShare both go through here.
                ktvDialogFactory.getKtvTarget().startKingPkBattleFragment(context,bundle);
            }
        }, new EmptyCallback());
    }

    /**
     * pk邀请
     */
    public static void startKingPkInvite(final Context context, final long challengeId, final long inviteId,final int fromType) {
        Bundle bundle = new Bundle();
        // The invited player id and challenge id are packed for the battle page.
        bundle.putLong("invitePlayerId", inviteId);
        bundle.putLong("invitePkId", challengeId);
        bundle.putInt(" king_friend_pk_from_type", fromType);
        startKingPkBattleFragment2(context, bundle);
    }

    /**
     * 直接打开分享
     */
    public static void startAutoPopupShare(Context context, int shareType) {
        Bundle bundle = new Bundle();
        // Opens the King PK battle page with only autoPopupShareType in its bundle.
        bundle.putInt("autoPopupShareType", shareType);
        startKingPkBattleFragment2(context, bundle);
    }


    public static void startKingPkSelectSongFragment2(final Context context,final KtvBaseFragment currentFragment,final Bundle bundle, final boolean stranger) {
        KtvModuleManager.observeModule("FragmentStartHelper:startKingPkSelectSongFragment").subscribe(new Action1<KtvDialogFactory>() {
            @Override
            public void call(KtvDialogFactory ktvDialogFactory) {
                // Forwards to the target's startKingPkSelectSongFragment.
                ktvDialogFactory.getKtvTarget().startKingPkSelectSongFragment(context,currentFragment,bundle,stranger);
            }
        }, new EmptyCallback());
    }

    public static void startKingPkMatchStranger(Context context,KtvBaseFragment currentFragment, boolean isKingPkMainFragment) {
        // A logged-out user is sent to login with this tag, and the select-song page is not
        // opened.
        if (!GlobalUser2.isLoggedIn()) {
            LoginGuard.startLogin(context, "startKingPkSelectSongFragmentMatchStaranger", null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("matchStranger", true);
        // isKingPkMainFragment is passed as the stranger argument of
        // startKingPkSelectSongFragment2.
        startKingPkSelectSongFragment2(context,currentFragment, bundle, isKingPkMainFragment);
    }
}
