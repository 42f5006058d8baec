package com.zaltatro.ktv.level;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zaltatro.dto.sing.match.AssignKingPkLevelInfo;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.helper.Marker2;

/**
 * What the karaoke plug-in module offers the app: its pages and dialogs. Implemented by the module
 * (not part of this build; see KtvModuleManager).
 */
public interface KtvTarget {
    void onKtvCreate();

    void onDownloadViewShown();

    void checkGiftResourceUpdate();

    void handleEnterUrl(String enterUrl);

    void startFragment(String fragmentName, Bundle args);

    /** Opens the named page from the recent list; false when the module has no such page. */
    boolean startFragmentFromRecent(String fragmentName, Bundle args);

    Class getFragmentClass(String name);

    Class<?> getKtvSecondBaseFragmentClass(String name);

    Dialog getKingPkLevelDialog();

    /** Shows the dialog of the King PK level just assigned; getKingPkLevelDialog returns it after. */
    void showGetKingPkLevelDialog(AssignKingPkLevelInfo info, Context context);

    void startKRoomFragment(Activity activity, long roomCode, int from, long avrmuId, String userName,
                            String userAvatar, String roomName);

    void startKRoomCenterFragment(Bundle args, Context context);

    void startLiveRoomFragment(Context context, long roomId, long roomCode, int roomMode, boolean fromFloat);

    void enterKRoom(Context context, int roomId, long roomCode, int from, boolean join);

    void enterKRoomByInvite(Context context, int roomId, int inviteType, long inviterId, String inviterName,
                            String inviterAvatar, String from);

    void enterRecordRoom(Context context, int cate, int hashCode);

    void startRecordFromTingCommit(Activity activity, String type, String hash, String itemId, String singer,
                                   boolean commit, Marker2 marker);

    void startLocalFromTingCommit(Activity activity, String type, String hash, String itemId, String singer,
                                  Marker2 marker);

    void cancelUpload(Context context, String hashCode);

    void retryUpload(Context context, String hashCode);

    void startKingPkMainFragment(Context context);

    void startKingPkBattleFragment(Context context, Bundle args);

    /** Opens the song choice of a King PK, over currentFragment; stranger: matched with a stranger. */
    void startKingPkSelectSongFragment(Context context, KtvBaseFragment currentFragment, Bundle args, boolean stranger);
}
