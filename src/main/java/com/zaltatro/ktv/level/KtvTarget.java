package com.zaltatro.ktv.level;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.dto.sing.match.AssignKingPkLevelInfo;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.helper.Marker2;
import com.zaltatro.ktv.android.kroom.entity.Room;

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

    /**
     * Enters the room that a user is singing in, as a listener: the user's id, name and avatar
     * show who is followed into it; from names the list it was opened from.
     */
    void playOpus(Context context, int roomId, long roomCode, long userId, String userName, String userAvatar,
                  String from);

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

    /** The karaoke home page's view exists: the module adds its own parts to it. */
    void onMainFragmentCreated(KtvBaseFragment fragment, View view);

    /** Shares a sung work from a list (listType: which list it was shown in). */
    void shareOpus(Activity activity, Initiator initiator, int listType, OpusBaseInfo opusInfo);

    /** Opens a work's detail page for its singer (playerId); from: the page that opens it. */
    void startPlayOpusDetailed(Context context, long opusId, long playerId, int from, boolean showComment);

    /** Joins the room of a room list; source names the list for the module's statistics. */
    void joinRoom(KtvBaseFragment fragment, Room room, int tabIndex, String source);

    void showFreeTicketDialog(Context context);

    /** Makes the dialog that offers the K-song app's download, for pages that can't open a room themselves. */
    com.zaltatro.ktv.android.playopus.OpusCallback createDownloadDialog(Context context);

    /** Readies the King PK match entry of the page. */
    void initKingPkGoMatchDelegate(KtvBaseFragment fragment);

    /** Readies the King PK battle entry of the page. */
    void initKingPkGoBattleEntranceDelegate(KtvBaseFragment fragment);

    void jumpDefiniteMatchFragment(KtvBaseFragment fragment, int matchType, int from);

    void jumpFriendBattleMatchFragment(KtvBaseFragment fragment, int from, int matchType);

    /** Opens the King PK battle room with the user, from the tapped view. */
    void openKingPkBattleRoom(KtvBaseFragment fragment, View view, long userId);

    /**
     * Downloads a song's accompaniment (its best hash) into the K-song folders; how it goes comes
     * back as KtvDownloadInfo events on the EventBus.
     */
    void downloadSong(Context context, com.zaltatro.ktv.framework.common.entity.SongInfo song);

    /** Downloads the file of the hash under the file name into the segue folder. */
    void downloadByHash(Context context, String hash, String fileName);

    /** Downloads the file of the hash of a kind (hashType: the accompaniment, the lyric ...). */
    void startDownload(Context context, String hashType, String hashId);

    /** The module's comment input for an opus. */
    com.zaltatro.ktv.delegate.AbsCommentFragment getInputFragment(Activity activity, KtvCommentInputCallback callback);

    /** The module's "more" menu of a feed opus, with these items. */
    com.zaltatro.ktv.android.dynamic.dialog.OpusMoreMenuDialog getDynamicOpusMoreMenuDialog(Activity activity, CharSequence[] items);

    /** The module's dialog that invites friends to sing, for a page of the K-song part. */
    com.zaltatro.ktv.android.dynamic.InviteFriendDialog getInviteFriendDialog(Activity activity, com.zaltatro.ktv.android.common.activity.KtvBaseFragment fragment);
}
