/*
 * Decides whether to offer a dialog for picking one of the user's KTV opus entries for the current
 * song, at most once per song per day, and shows it. checkAndShow checks the user, the fragment
 * state, the block check and a daily record in SettingPreferences before anything is requested. An
 * Rx chain on io threads then fetches a string for the song and user and checks it against the KTV
 * server. On the main thread it either notifies the Callback or loads up to 30 entries and opens
 * KtvOpusPickDialog. The dialog's pick, done and dismiss events go to the Callback, and
 * CommentUtils.pendingFlag is true while it is open.
 */
package com.zaltatro.android.app.player.comment.ktv;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.common.comment.helper.CommentCheckHelper;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.request.KtvOpusCheckProtocol;
import com.zaltatro.android.app.player.comment.entity.KtvOpusQuickSelectCheck;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.dto.sing.opus.SGetOpusList_V2;
import com.zaltatro.dto.sing.opus.ZoneHomeOpusInfo;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.opus.OpusListRequest;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class KtvOpusQuickSelector {
    private DelegateFragment fragment;
    private String songHash;
    private String userId;
    private String ktvUserId;
    private String opusId;

    /**
     * Kept after showing so showIfPending can reopen the same dialog.
     */
    public KtvOpusPickDialog dialog;
    /**
     * Set when the dialog reports its selection done, cleared when showIfPending reopens it.
     */
    private boolean pendingShow = false;
    private long albumId;
    private Subscription subscription;
    /**
     * Holds the Callback given to setListener; it is null until then and each use checks for that.
     */
    private Callback opusAdapter;

    public KtvOpusQuickSelector(DelegateFragment fragment, String songHash, String userId) {
        this.fragment = fragment;
        this.userId = userId;
        this.songHash = songHash;


    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    private boolean canShow() {
        // The preference-backed daily check runs last, after the cheaper user, fragment and block
        // checks.
        return UserPrefs.hasValidUser() && isFragmentActive() && !isBlocked() && shouldShowQuickSelect();
    }

    private boolean isBlocked() {
        return CommentCheckHelper.isBlockedByCheck();
    }

    /**
     * Reads the JSON record, adds songHash once and stamps the current time before writing it
     * back. A same-day record of [a] saved for song b becomes [a, b] with the new time.
     */
    private void saveCheckRecord() {
        String s = SettingPreferences.getInstance().getQuickSelectOpusShowedDatas();
        KtvOpusQuickSelectCheck check = null;
        if (TextUtils.isEmpty(s)) {
            check = new KtvOpusQuickSelectCheck();
        } else {
            check = new Gson().fromJson(s, KtvOpusQuickSelectCheck.class);
        }
        // Covers a parse that yields no object, so a fresh record is written instead.
        if (check == null) {
            check = new KtvOpusQuickSelectCheck();
        }
        ArrayList<String> hashs = check.getHashs();
        if (hashs == null) {
            hashs = new ArrayList<>();
            check.setHashs(hashs);
        }
        if (!hashs.contains(songHash)) {
            hashs.add(songHash);
        }
        check.setTime(System.currentTimeMillis());
        SettingPreferences.getInstance().setQuickSelectOpusShowedDatas(new Gson().toJson(check));
    }

    /**
     * True with no record, with a record from another day (which is also erased), or when songHash
     * is not among the same-day hashes. A record made earlier today holding [a] gives false for
     * song a and true for song b.
     */
    private boolean shouldShowQuickSelect() {
        String s = SettingPreferences.getInstance().getQuickSelectOpusShowedDatas();
        if (TextUtils.isEmpty(s)) {
            return true;
        } else {
            KtvOpusQuickSelectCheck check = new Gson().fromJson(s, KtvOpusQuickSelectCheck.class);
            if (check == null) {
                return true;
            } else {
                if (!DateUtils2.isSameDay(check.getTime(), System.currentTimeMillis())) {
                    SettingPreferences.getInstance().setQuickSelectOpusShowedDatas("");
                    return true;
                } else {
                    if (CollectionUtils.isNotEmpty(check.getHashs())) {
                        return !check.getHashs().contains(songHash);
                    } else {
                        return true;
                    }
                }
            }
        }
    }

    private boolean isFragmentActive() {
        // Checked again at several steps because the requests finish asynchronously and the page
        // may have gone or been hidden.
        return fragment != null && fragment.isAlive() && fragment.getUserVisibleHint();
    }

    public void checkAndShow() {
        if (!canShow()) {
            return;
        }
        requestQuickSelect();
    }

    public void showIfPending() {
        // Reopens only an existing, closed dialog whose selection was done, and counts it as
        // another show.
        if (dialog != null && !dialog.isShowing() && pendingShow) {
            dialog.show();
            pendingShow = false;
            reportShowEvent();
        }
    }

    private void requestQuickSelect() {
        // ktvUserId is taken from the first element SongNameParser.parse returns for userId and
        // kept in a field for the later steps and the dialog.
        subscription = rx.Observable.just(songHash).subscribeOn(Schedulers.io()).flatMap(new Func1<String, rx.Observable<String>>() {
            @Override
            public rx.Observable<String> call(String songHash) {
                String[] parse = SongNameParser.parse(userId);
                ktvUserId = parse[0];
                return fetchCommentOpus(userId, songHash);
            }
        }).
                filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String fetched) {
                // An empty fetch result, or a fragment no longer active, ends the chain silently.
                if (TextUtils.isEmpty(fetched)) {
                    return false;
                } else {
                    return isFragmentActive();
                }
            }
        }).flatMap(
                new Func1<String, rx.Observable<CheckHaveKtvOpusResult>>() {
                    @Override
                    public rx.Observable<CheckHaveKtvOpusResult> call(String fetched) {
                        // Stored for the list request and the dialog.
                        opusId = fetched;
                        return checkKtvOpus(opusId, ktvUserId);
                    }
                }
        ).filter(new Func1<CheckHaveKtvOpusResult, Boolean>() {
            @Override
            public Boolean call(CheckHaveKtvOpusResult result) {
                // Only a check result whose isData is true, with the fragment still active,
                // reaches the main thread.
                if (result == null) {
                    return false;
                } else if (result.isData()) {
                    return isFragmentActive();
                } else {
                    return false;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CheckHaveKtvOpusResult>() {
            @Override
            public void call(CheckHaveKtvOpusResult ckHaveKtvOpusResult) {
                // Nothing is done while CommentUtils.pendingFlagTwo is set.
                if (CommentUtils.pendingFlagTwo) {
                    return;
                }
                // When the fragment is inactive or a check is pending, only the listener is
                // notified. The record is saved only if a listener is set. Otherwise the first 30
                // opus entries are requested and the dialog opens if any exist. A failed request
                // is ignored.
                if (!isFragmentActive() || CommentCheckHelper.isCheckPending()) {
                    if (opusAdapter != null) {
                        saveCheckRecord();
                        opusAdapter.onQuickSelectReady();
                    }
                } else {
                    OpusListRequest opusListRequest = new OpusListRequest(fragment.getContext());
                    opusListRequest.requestOpusList(UserPrefs.getValidUserId(), 1, 30, opusId, ktvUserId, 1, new OpusListRequest.OpusListCallback() {
                        @Override
                        public void onSuccess(SGetOpusList_V2 opusList) {
                            if (opusList != null) {
                                // The dialog opens only for a non-empty list and a fragment still
                                // active when the list arrives.
                                if (CollectionUtils.isNotEmpty(opusList.getOpusInfo()) && isFragmentActive()) {
                                    showDialog(opusList);
                                }
                            }
                        }

                        @Override
                        public void onFail(int i, String s, ProtocolError error) {
                        }
                    });
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failure in any step is only printed; no retry is made and no Callback method
                // runs.
                throwable.printStackTrace();
            }
        });
    }

    private void showDialog(SGetOpusList_V2 opusList) {
        // The record is written before the dialog opens, so the same song will not offer the
        // dialog again that day.
        saveCheckRecord();
        dialog = new KtvOpusPickDialog(fragment, opusList, opusId, songHash, ktvUserId, userId);
        dialog.setAlbumId(albumId);
        dialog.setOnOpusPickListener(new KtvOpusPickDialog.OnOpusPickListener() {
            @Override
            public void onOpusPicked(ZoneHomeOpusInfo opusInfo) {
                if (opusAdapter != null) {
                    opusAdapter.onOpusSelected(opusInfo);
                }
            }

            @Override
            public void onSelectionDone() {
                pendingShow = true;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reads the result code from the field dialog; a code of 0 counts as no pick and
                // reports onNoSelection.
                if (KtvOpusQuickSelector.this.dialog.getResultCode() == 0) {
                    if (opusAdapter != null) {
                        opusAdapter.onNoSelection();
                    }
                }
                CommentUtils.pendingFlag = false;
            }
        });
        dialog.show();
        // Stays true until the dismiss listener clears it.
        CommentUtils.pendingFlag = true;
        reportShowEvent();
    }

    private void reportShowEvent() {
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.KTV_QUICK_SELECT_OPUS_SHOW);
        // The album id is attached as scid_albumid only when positive; the default of 0 adds
        // nothing.
        if (albumId > 0) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("scid_albumid", albumId);
            task.setCustomParamMap(map);
        }
        StatisticsReporter.report(task);
    }

    /**
     * The request runs inside map on an io thread, so it starts only on subscription; it is sent
     * with both parameters and the "ting_comment" type, and its string, which may be empty, is
     * passed to the empty check in requestQuickSelect.
     */
    private rx.Observable<String> fetchCommentOpus(final String songHash, final String cacheKey) {
        return Observable.just(cacheKey).subscribeOn(Schedulers.io()).map(new Func1<String, String>() {
            public String call(String key) {
                com.zaltatro.android.netmusic.protocol.song.SongCommentRequest netRequest = new com.zaltatro.android.netmusic.protocol.song.SongCommentRequest();
                String comment = netRequest.requestComment(songHash, cacheKey, "ting_comment");
                return comment;
            }
        });
    }

    private rx.Observable<CheckHaveKtvOpusResult> checkKtvOpus(String opusId, String ktvUserId) {
        KtvOpusCheckProtocol protocol = new KtvOpusCheckProtocol();
        return protocol.checkKtvOpus(opusId, ktvUserId);
    }

    /**
     * Stops only the Rx chain; an open dialog is left as it is.
     */
    public void unsubscribe() {
        SubscriptionUtils.unsubscribe(new Subscription[]{subscription});
    }

    public void setListener(Callback listener){
        opusAdapter = listener;
    }

    /**
     * onQuickSelectReady runs when a check passed but no dialog was opened, onOpusSelected on each
     * pick, and onNoSelection when the dialog closes with result code 0.
     */
    public interface Callback {
        void onQuickSelectReady();
        void onOpusSelected(ZoneHomeOpusInfo opusInfo);
        void onNoSelection();
    }
}
