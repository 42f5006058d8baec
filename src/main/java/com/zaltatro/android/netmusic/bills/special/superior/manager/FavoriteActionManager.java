/*
 * Runs the favourite (collect) and unfavourite actions for a playlist detail page and reports each
 * result to a listener and to EventBus. favorite() is the single entry point. A logged-out user is
 * sent to login and the request is parked in the pending fields for resumePendingFavorite to
 * replay. When logged in and online, a positive local list id from getFavoriteCount means the list
 * is already stored, so the click becomes an unfavourite: either a confirmation dialog, or a
 * direct delete that also closes the page. Otherwise the list is collected on an IO thread through
 * OtherCollectManager, or uploaded as a copy through CloudPlaylistManager.
 */
package com.zaltatro.android.netmusic.bills.special.superior.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.dialog.MusicFeeGuideDialog;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.model.ListItemInfo;
import com.zaltatro.android.netmusic.bills.special.superior.ui.BaseSpecialDetailFragment;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.recommend.report.EverydayRecReporter;
import com.zaltatro.android.userCenter.collect.OtherCollectManager;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.app.LoginFinishEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.ui.MusicFeesDelegate;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudRequestHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.FavoriteTraceTask;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Bound to one fragment for its whole life. The pending fields are the only state that carries a
 * request from one favorite call to a later one.
 */
public class FavoriteActionManager {

    /**
     * Read once from the fragment at construction. It is used for the guide dialog, the login
     * start, the confirmation dialog and string lookups.
     */
    private Context context;
    /**
     * Only one confirmation dialog is kept; showUnfavoriteDialog dismisses a showing one before it
     * builds a new one.
     */
    private MessageDialog dialog;
    private BaseSpecialDetailFragment fragment;
    /**
     * Set by favorite when the user is logged out. resumePendingFavorite clears it before
     * replaying, so a parked request runs at most once per login round trip.
     */
    private boolean pendingFavorite;
    private String pendingPlaylistId;
    /**
     * Optional; every call site checks for null, so leaving it unset only silences the callbacks.
     */
    private FavoriteCallback listener;

    /**
     * Both methods receive the playlistId argument that favorite was given, not a value read from
     * the fragment.
     */
    public interface FavoriteCallback {
        void onFavorited(String specialKey);

        void onUnfavorited(String specialKey);
    }

    /**
     * The fragment is stored as BaseSpecialDetailFragment; all later calls go through that type.
     */
    public FavoriteActionManager(SpecialDetailFragment fragment){
        this.fragment = fragment;
        this.context = fragment.getContext();
    }

    public void setListener(FavoriteCallback listener){
        this.listener = listener;
    }

    /**
     * ListItemInfo is reused as the bus event, so subscribers must read its fields with these
     * meanings: title is the key, selected the new state, type the period and timestamp the count.
     * Example: favouriting "abc" with period 7 and count 12 posts title "abc", selected true, type
     * 7 and timestamp 12.
     */
    public void postFavoriteEvent(String specialKey, boolean favorited, int period, long favCount) {
        ListItemInfo event = new ListItemInfo();
        event.title = specialKey;
        event.selected = favorited;
        event.type = period;
        event.timestamp = favCount;
        EventBus.getDefault().post(event);
    }

    private Context getContext(){
        return context;
    }

    /**
     * Returns the id of the stored local list that matches this page, or 0 when none is found;
     * favorite treats any positive value as "already favourited". The lookup key depends on the
     * source type.
     */
    private int getFavoriteCount() {
        int listId = 0;
        // Source type 3 needs a playlist. Type 3 without a playlist, and type 5 with an empty
        // title, both fall to the generic query in the else branch (fav count, period, fixed 2,
        // source type).
        if (fragment.getPlaylist() != null &&
                fragment.getSourceType() == 3) {
            listId = KGPlayListDao.findPlaylistIdByFixedId(fragment.getPlaylist().getFavoriteCount());
        } else if (fragment.getSourceType() == 5 &&
                !TextUtils.isEmpty(fragment.getTitle())) {
            Playlist playlist = KGPlayListDao.findByName(fragment.getTitle());
            if (playlist != null) {
                listId = playlist.getListId();
            }
        } else {
            listId = KGPlayListDao.findPlaylistId(
                    fragment.getFavCount(),
                    fragment.getPeriod(),
                    2,
                    fragment.getSourceType());
        }
        // Whichever branch ran, a result of 0 gets one more try with getCount2 as a fixed id. An
        // exception there is only logged, and the method still returns 0.
        if (listId == 0) {
            try {
                listId = KGPlayListDao.findPlaylistIdByFixedId(fragment.getCount2());
            } catch (Exception e) {
                DebugLog.error(e);
            }
        }
        return listId;
    }

    /**
     * Replays a parked request with finished and isMenuClicked both false. The pending fields are
     * cleared before the call, so if the user is still logged out, favorite parks the same id
     * again instead of looping.
     */
    public void resumePendingFavorite(View view) {
        if (pendingFavorite) {
            pendingFavorite = false;
            String playlistId = pendingPlaylistId;
            pendingPlaylistId = "";
            favorite(view, false, playlistId, false);
        }
    }

    /**
     * finished forces the unfavourite branch even when no stored list is found. isMenuClicked
     * chooses a direct delete that closes the page over the confirmation dialog. playlistId is
     * only carried through to the pending state, callbacks, bus events and the upload.
     */
    public void favorite(final View view, final boolean finished, final String playlistId, final boolean isMenuClicked) {
        // Logged-out users never reach the network. The request is parked and login is opened,
        // either at once or after the guide dialog is confirmed. Dismissing the guide leaves the
        // pending fields as they were.
        if (!UserPrefs.hasValidUser()) {
            StatisticsReporter.report(EasyTraceKeys.FAV_CLICK_NOT_LOGGED_IN);
            if (MusicFeeGuideDialog.isGuideEnabled()) {
                MusicFeeGuideDialog dialog = new MusicFeeGuideDialog(this.context);
                dialog.setListener(new MusicFeeGuideDialog.MusicFeeGuideListener() {
                    @Override
                    public void onConfirm() {
                        KGSystemUtil.startLoginFragment(context, LoginFinishEvent.FROM_FAVORITE, "收藏");
                        pendingPlaylistId = playlistId;
                        pendingFavorite = true;
                    }
                });
                dialog.show();
            } else {
                KGSystemUtil.startLoginFragment(context, LoginFinishEvent.FROM_FAVORITE, "收藏");
                this.pendingPlaylistId = playlistId;
                this.pendingFavorite = true;
            }
            return;
        }
        // Reached only when logged in. It drops any older parked request so that a later
        // resumePendingFavorite cannot repeat it.
        this.pendingFavorite = false;

        SearchPlayManager.getInstance().stop();
        // Search playback has already been stopped at this point. When offline, the method returns
        // without any message.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            return;
        }

        // intro ends up in the uploaded copy and stays empty when the fragment has no playlist.
        Playlist playlist = fragment.getPlaylist();
        String intro = "";
        if (playlist != null) {
            intro = playlist.getIntro();

            if (TextUtils.isEmpty(playlist.getSongsJson())) {
                List<Playlist.GlobalEntry> list = playlist.getGlobalEntries();
                if (list != null && !list.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (Playlist.GlobalEntry entry : list) {
                        builder.append(entry.getName()).append(",");
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    builder.toString();
                }
            }
        }

        int listId;
        // The assignment runs before the OR, so listId is always set. With finished true and no
        // stored list, the dialog receives 0. A null view skips both actions but still returns, so
        // nothing is favourited.
        if ((listId = getFavoriteCount()) > 0 || finished) {
            if (view != null) {
                if (isMenuClicked) {
                    // Passes the global id rather than listId; unfavoriteAndFinish looks up the
                    // stored list again itself.
                    unfavoriteAndFinish(playlist.getGlobalId());

                } else {
                    showUnfavoriteDialog(listId, playlistId);
                }
            }
            return;
        }

        // 收藏隐藏歌单时，需要上报当前的曝光歌单
        if (playlist != null) {
            if (playlist.isHidden()) {
                EverydayRecReporter.reportBasic(
                        playlist.getExtraInfo(),
                        playlist.getGlobalId(),
                        playlist.getSpecialId());
            }
        }

        // A null or empty song list only shows a toast, so an empty playlist can never be
        // favourited.
        if (fragment.getSongList() != null && fragment.getSongList().size() > 0) {
            // Default-favourite lists (see isDefaultFavorite) are collected as another user's list
            // by reference. All other lists are uploaded as a copy together with their songs.
            if (isDefaultFavorite()) {
                // The collect request runs on an IO thread. The result is handled on the main
                // thread because it shows messages and reads from the fragment.
                rx.Observable.just((Object) null)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Object, OtherCollectManager.OtherCollectResult>() {
                            @Override
                            public OtherCollectManager.OtherCollectResult call(Object o) {
                                OtherCollectManager collectManager = new OtherCollectManager();
                                // The list name is the localized favourite name, passed through
                                // KGPlayListDao.getUniqueName together with the rename template
                                // string and the special key.
                                return collectManager.addOtherCollect(
                                        PreferenceManager2.getInstance().getTotalVer(),
                                        KGPlayListDao.getUniqueName(
                                                PlaylistActions.localizeFavName(fragment,
                                                        fragment.getOriginName(),
                                                        fragment.getSpecialKey()),
                                                fragment.getContext().getString(
                                                        R.string.fav_other_playlist_rename),
                                                fragment.getSpecialKey()),
                                        fragment.getPlaylist().getListType(),
                                        fragment.getSourcePath(),
                                        fragment.getPlaylist().getObjectId(),
                                        fragment.getPlaylist().getOriginId());
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<OtherCollectManager.OtherCollectResult>() {
                            @Override
                            public void call(OtherCollectManager.OtherCollectResult result) {
                                // A null result is treated as a network failure and shown to the
                                // user.
                                if (result == null) {
                                    fragment.showMessage(fragment.getString(R.string.fav_net_error));
                                    return;
                                }
                                // A result marked failed shows nothing to the user; its code and
                                // message are printed only when debug logging is on.
                                if (result.failed) {
                                    if (result.errorCode != 30235) {
                                        int errorCode = result.errorCode;
                                    }

                                    if (DebugLog.enabled) {
                                        DebugLog.print("fav_debug",
                                                "收藏失败，错误码： " + result.errorCode + "  错误信息：" +
                                                        result.errorMessage);
                                    }
                                } else {
                                    // On success, in this order: show a message, notify the
                                    // listener, post the bus event, refresh cloud lists, send a
                                    // cloud request for this page, then report a trace.
                                    fragment.showMessage(fragment.getString(
                                            R.string.kg_collect_guest_playlist_success));
                                    if (listener != null) {
                                        listener.onFavorited(playlistId);//收藏歌单
                                    }
                                    postFavoriteEvent(playlistId, true, fragment.getPeriod(), fragment.getFavCount());
                                    CloudPlaylistHelper.refreshPlaylists(null, true, true);
                                    Initiator initiator = Initiator.fromPageKey(fragment.getPageKey());
                                    CloudRequestHelper.CloudRequest request = new CloudRequestHelper.CloudRequest
                                            (initiator,
                                                    UserPrefs.getValidUserId(), fragment.getRequestId());
                                    CloudRequestHelper.send(request);

                                    if (DebugLog.enabled) {
                                        DebugLog.print("fav_debug", "收藏成功");
                                    }
                                    EasyTraceEvent traceEvent = new EasyTraceEvent(12382, "歌单", "收藏", "收藏歌单");
                                    FavoriteTraceTask task = new FavoriteTraceTask(
                                            KGCommonApplication.getContext(), traceEvent);
                                    // The trace source is the page's source path with a fixed
                                    // suffix appended before DownloadTraceTypes maps it.
                                    task.withSource(DownloadTraceTypes.fromSource(
                                            fragment.getSourcePath() + "$%&客态"));
                                    if (fragment.getAdapter() != null) {
                                        task.setIvar1(String.valueOf(fragment.getAdapter().getCount()));
                                    }

                                    // The trace's specialId is getCount2, the same value
                                    // getFavoriteCount falls back to as a fixed id.
                                    task.specialId = String.valueOf(fragment.getCount2());
                                    task.setIvar4(fragment.getSpecialKey());
                                    task.specialAlias = fragment.getTitle();
                                    StatisticsReporter.report(task);
                                }
                            }
                        });
            } else {
                // The view is throttled for 1000 ms so repeated taps do not start several uploads.
                DisplayUtils.throttleClick(view, 1000);
                // playlist1 is the copy sent to the cloud list. Several setters take fragment
                // values with different names, e.g. the global id comes from getTitle and the list
                // name from getSpecialKey.
                Playlist playlist1 = new Playlist();
                playlist1.setSpecialId(fragment.getCount2());
                playlist1.setGlobalId(fragment.getTitle());
                playlist1.setListName(fragment.getSpecialKey());
                playlist1.setOname(fragment.getOriginName());
                playlist1.setTypeFlag(fragment.getCount2());
                playlist1.setIntro(intro);
                playlist1.setOrderType(fragment.getPlaylist().getOrderType());
                playlist1.setSource(fragment.getSourceType());
                playlist1.setPosition(fragment.getPosition());
                playlist1.setObjectId(fragment.getFavCount());
                // While the page is still on its first load, the upload is refused with a message,
                // even though the copy has already been built.
                if (fragment.isFirstLoad()) {
                    fragment.showMessage("收藏失败，请重新刷新页面");
                    return;
                }
                playlist1.setObjectId(fragment.getFavCount());
                // isFirstLoad is already known to be false here, so only the source type decides:
                // 3 takes getCount2 as the origin id, anything else takes getPeriod.
                if (!fragment.isFirstLoad() && fragment.getSourceType() == 3) {
                    playlist1.setOriginId(fragment.getCount2());
                } else {
                    playlist1.setOriginId(fragment.getPeriod());
                }

                // The upload needs an attached activity, which is cast to AbsBaseActivity to get
                // the fees delegate. Any exception, including a failed cast, is logged and
                // swallowed.
                try {
                    if (fragment.getActivity() != null) {
                        Initiator initiator = Initiator.fromPageKey(fragment.getPageKey());
                        MusicFeesDelegate delegate = ((AbsBaseActivity) fragment.getActivity()).getMusicFeesDelegate();
                        CloudPlaylistManager.getInstance().uploadPlaylistSongsWithSource(
                                initiator, playlist1, fragment.getContext(), fragment.getSongList(),
                                delegate, "歌单封面", playlistId);
                    }
                } catch (Exception e) {
                    DebugLog.error(e);
                }
            }
        } else {
            fragment.showToast(R.string.all_favorite_song_is_empty);
        }
    }

    /**
     * The header's collect button (its source tag names where the favourite came from): favourites
     * the playlist, or asks to unfavourite it when it is already favourited, as favorite decides
     * from the favourite list itself.
     */
    public void showPopupMenu(View view, boolean favorited, String source, boolean ownPlaylist) {
        favorite(view, false, source, false);
    }

    /**
     * Only the positive button acts. The listener and bus hear of the removal only when
     * deletePlaylistFromFav returns true; cancelling changes nothing.
     */
    private void showUnfavoriteDialog(final int listId, final String playlistId) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MessageDialog(getContext());
        // Touching outside does not close the dialog, so the user must choose a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisible(false);
        dialog.setMessage(getContext().getString(R.string.kg_tip_delete_playlist));
        dialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                boolean isAlbum = false;
                Playlist p = fragment.getPlaylist();
                // A playlist source of 2 marks an album, which switches the type and cover labels
                // in the trace model.
                if (null != p && p.getSource() == 2) {
                    isAlbum = true;
                }
                Initiator initiator = Initiator.fromPageKey(fragment.getPageKey());
                CloudFavTraceModel traceModel = CloudFavTraceModel.create("收藏歌单",
                        fragment.getSourcePath(), isAlbum ? "专辑" : "歌单",
                        DownloadTraceTypes.EasyTraceSourceType.ALl,
                        fragment.getSongList() == null ? 0 : fragment.getSongList().size(),
                        isAlbum ? "专辑封面" : "歌单封面");
                if (CloudPlaylistManager.getInstance().deletePlaylistFromFav(getContext(), initiator,
                        listId, getContext().getString(R.string.kg_tip_unfoucusplaylist_success),
                        getContext().getString(R.string.fav_unfocus_bill_failed),
                        traceModel)) {
                    if (listener != null) {
                        listener.onUnfavorited(playlistId);//取消收藏歌单
                    }
                    postFavoriteEvent(playlistId, false, fragment.getPeriod(), fragment.getFavCount());
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show();
    }

    /**
     * Shows progress, deletes the stored list found by globalId on an IO thread, then hides
     * loading and finishes the fragment on the main thread. The page closes whatever the deletion
     * returned, and unlike the dialog path, no listener call or bus event is made.
     */
    private void unfavoriteAndFinish(final String globalId) {
        fragment.showProgressDialog();
        rx.Observable.just(globalId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(final String globalId) {
                        // The lookup runs off the main thread because it queries the local
                        // database.
                        final Playlist playlist = KGPlayListDao.queryPlaylist(true, globalId);
                        if (playlist != null) {
                            boolean isAlbum = false;
                            Playlist p = playlist;
                            if (null != p && p.getSource() == 2) {
                                isAlbum = true;
                            }
                            Initiator initiator = Initiator.fromPageKey(fragment.getPageKey());
                            CloudFavTraceModel traceModel = CloudFavTraceModel.create("收藏歌单",
                                    fragment.getSourcePath(), isAlbum ? "专辑" : "歌单",
                                    DownloadTraceTypes.EasyTraceSourceType.ALl,
                                    fragment.getSongList() == null ? 0 : fragment.getSongList().size(),
                                    isAlbum ? "专辑封面" : "歌单封面");
                            return CloudPlaylistManager.getInstance()
                                    .deletePlaylistFromFav(getContext(), initiator, playlist.getListId(),
                                            getContext().getString(R.string.kg_tip_unfoucusplaylist_success),
                                            getContext().getString(R.string.fav_unfocus_bill_failed),
                                            traceModel);
                        }
                        // No stored list matching the global id counts as success, so the page
                        // still closes.
                        return true;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        fragment.hideLoading();
                        fragment.finish();
                    }
                });
    }

    /**
     * True when the special key ends with or equals one of the fixed default-list names and also
     * starts with the playlist's Oname. It is also true when the page has free or paid VIP info,
     * the playlist's list type is 0, and getFavCount differs from the logged-in user id. Example:
     * Oname "Ann" with a key of "Ann" plus a listed suffix matches; the same suffix after another
     * prefix fails the name test.
     */
    private boolean isDefaultFavorite() {
        String name = fragment.getSpecialKey();
        boolean isName = (name.endsWith("喜欢的音乐") || name.endsWith("喜欢的歌") || name.equals("我喜欢") || name.endsWith("的默认收藏") || name.equals("默认收藏")) && name.startsWith(fragment.getPlaylist().getOname());
        boolean cond = fragment.vipInfo != null && (fragment.vipInfo.isFreeVip() || fragment.vipInfo.isPaidVip()) && fragment.getPlaylist().getListType() == 0 && fragment.getFavCount() != UserPrefs.getValidUserId();
        return isName || cond;
    }

}
