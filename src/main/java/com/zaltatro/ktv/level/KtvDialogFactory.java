package com.zaltatro.ktv.level;

import android.app.Activity;

import com.zaltatro.ktv.android.song.listener.SongReleaseListener;
import com.zaltatro.ktv.android.song.listener.SongStateListener;
import com.zaltatro.ktv.android.song.listener.SongTag;
import com.zaltatro.ktv.dialog.PopupView;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The entry of the karaoke (sing) plug-in module, handed out by KtvModuleManager once the module
 * is loaded. The module is not part of this build (see KtvModuleManager), so nothing here
 * implements it; the app calls the module only through this interface.
 */
public interface KtvDialogFactory {
    KtvTarget getKtvTarget();

    GlobalPlayDelegate getGlobalPlayDelegate(Activity activity);

    KtvImp getKtvImp();

    PopupView createKtvInputDialog(Activity activity, PopupView.Callback callback);

    /** Takes the WeChat answers of the module's own requests (their transaction starts with "KTV"). */
    IWXAPIEventHandler getEventHandler();

    /** The module's replies to the K-song comments of the message centre. */
    MsgChatHelper getMsgChatHelper();

    /** The state of the K-song PK playback that the activity's list follows. */
    SongStateListener createSongStateListener(Activity activity);

    /** Tells the tagged list item when the module lets its PK song go. */
    SongReleaseListener createSongReleaseListener(Activity activity, SongTag tag);

    /** The module's list of people nearby, for a page of the K-song part. */
    NearbyPeopleAdapter getLbsNearbyPeopleAdapter(com.zaltatro.ktv.android.common.activity.KtvBaseFragment fragment);
}
